/*
 * Binds vehicle listings into list rows showing route, title, address, time, view count, type
 * name, summary and a first attachment image, and opens DetailMessageActivity with type "1" when a
 * row is tapped. getView recycles rows through a ViewHolder kept as the row tag. The image arrives
 * through a ThreadPoolUtil callback, which is matched to its row by the position stored in the
 * ImageView's tag.
 */
package com.solnonia.secondlevel;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnonia.detail.DetailMessageActivity;
import com.solnonia.nservice.R;
import com.solnonia.utils.ThreadPoolUtil;
import com.solnonia.utils.TimeUtil;

import java.util.List;

/**
 * 车辆信息adapter
 */

public class JcCarInfoAdapter extends ArrayAdapter<JcCarInfoModel> {

	private List<JcCarInfoModel> jcInfos;
	
	private Context context;

	public JcCarInfoAdapter(Context context, int textViewResourceId,
			List<JcCarInfoModel> jcInfos) {
		// The resource id passed to super does not decide the row layout, since getView always
		// inflates item_view_jccarinfo.
		super(context, textViewResourceId, jcInfos);
		this.context = context;
		this.jcInfos = jcInfos;
	}

	@Override
	public int getCount() {
		return jcInfos.size();
	}

	@Override
	public long getItemId(int position) {
		// Item ids are list positions, so an id refers to a different listing once the list is
		// reordered or changed.
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		
		ViewHolder viewHolder;
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.item_view_jccarinfo, null);
			viewHolder.tvTitle = (TextView) view.findViewById(R.id.title);
			viewHolder.tvClassification = (TextView) view.findViewById(R.id.classification);
			viewHolder.tvAddress = (TextView) view.findViewById(R.id.address);
			viewHolder.tvCreatetime = (TextView) view.findViewById(R.id.createtime);
			viewHolder.tvHits = (TextView) view.findViewById(R.id.hits);
			viewHolder.tvSummary = (TextView) view.findViewById(R.id.summary);
			viewHolder.tvDeparturename = (TextView)view.findViewById(R.id.tvdeparturename);
			viewHolder.tvDestinationname = (TextView)view.findViewById(R.id.tvdestinationname);
			viewHolder.imageView = (ImageView)view.findViewById(R.id.imageView1);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		// Each endpoint is shown as its two name parts joined by a hyphen: departurename A and
		// departurenamereal B give "A-B".
		viewHolder.tvDeparturename.setText(jcInfos.get(position).getDeparturename() + "-" + jcInfos.get(position).getDeparturenamereal());
		viewHolder.tvDestinationname.setText(jcInfos.get(position).getDestinationname() + "-" + jcInfos.get(position).getDestinationnamereal());
		
		viewHolder.tvTitle.setText(jcInfos.get(position).getTitle());
		viewHolder.tvAddress.setText(jcInfos.get(position).getAddressName());
		viewHolder.tvCreatetime.setText(TimeUtil.subTime(jcInfos.get(position).getUpdateTimeString()));
		// A hits value of 5 shows as 已有5人浏览.
		viewHolder.tvHits.setText("已有" + jcInfos.get(position).getHits() + "人浏览");
		viewHolder.tvClassification.setText(jcInfos.get(position).getTypeName());
		viewHolder.tvSummary.setText(jcInfos.get(position).getContent());
			Log.e("", "go ------------ " + position);
		// The placeholder is set before loading so a recycled row does not keep the previous
		// listing's picture; it also stays if the callback delivers a null bitmap.
		viewHolder.imageView.setImageResource(R.drawable.wutu);
		final ImageView imageView = viewHolder.imageView;
		
		// the callback may arrive after the row was recycled; only apply it if the view still shows that index
		imageView.setTag(position);
		ThreadPoolUtil.getInstance().loadImage(jcInfos.get(position).getFirstAttachmentUrl(), position, new ThreadPoolUtil.ImageCallBack() {
				@Override
				public void callBack(Bitmap bitmap, int index) {
					Log.e("", "Come ------------ " + index);
					// The tag holds a boxed Integer and equals boxes index too, so this compares
					// values; if a later bind has overwritten the tag, this older result is
					// dropped.
					if(imageView.getTag().equals(index) && bitmap != null){
						imageView.setImageBitmap(bitmap);
					}
				}
			});
		
		// The listener is replaced on every bind, so a recycled row opens the listing for its
		// current position.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				Intent intent = new Intent();
				intent.putExtra("id", jcInfos.get(position).getSysGuid());
				intent.putExtra("type", "1");
				intent.putExtra("dafenleiId", jcInfos.get(position).getTypeId());
				intent.setClass(context, DetailMessageActivity.class);
				context.startActivity(intent);
			}
		});
		
		return view;
	}
	
	final static class ViewHolder {
		TextView tvDeparturename;
		TextView tvDestinationname;
		TextView tvTitle;
		TextView tvAddress;
		TextView tvContactperson;
		TextView tvSummary;
		TextView tvContacttel;
		TextView tvCreatetime;
		TextView tvHits;
		TextView tvClassification;
		ImageView imageView;
	}
}

package com.solnonia.inhome.search;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnonia.detail.DetailMessageActivity;
import com.solnonia.mine.MinePostsActivity;
import com.solnonia.nservice.R;
import com.solnonia.utils.ThreadPoolUtil;

import java.util.List;

/**
 * Binds SearchJcInfo items to item_view_jcinfo rows. A ViewHolder is cached in each row's tag so
 * the child views are looked up only once per inflated row. The list passed to the constructor is
 * kept and read directly, so changes the caller makes to it appear after notifyDataSetChanged.
 * Thumbnails are loaded asynchronously only inside MinePostsActivity. Tapping a row opens
 * DetailMessageActivity with the item's id and a type derived from tbtype.
 */
public class SearchJcInfoAdapter extends ArrayAdapter<SearchJcInfo> {
	private List<SearchJcInfo> jcInfos;
	private Context context;

	public SearchJcInfoAdapter(Context context, int textViewResourceId, List<SearchJcInfo> objects) {
		super(context, textViewResourceId, objects);
		this.context = context;
		this.jcInfos = objects;
	}

	public int getCount() {
		// Reads the caller's list, which is the same instance given to the superclass.
		return jcInfos.size();
	}

	public long getItemId(int position) {
		// The row position is used as the id, so ids are not stable when items shift.
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// A new row is inflated and its views are cached in a holder; a recycled row gets its
		// holder back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_view_jcinfo, null);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.hits = (TextView) convertView.findViewById(R.id.hits);
			holder.summary = (TextView) convertView.findViewById(R.id.summary);
			holder.type_name = (TextView) convertView.findViewById(R.id.classification);
			holder.address_name = (TextView) convertView.findViewById(R.id.address);
			holder.updateTime = (TextView) convertView.findViewById(R.id.createtime);
			holder.imageView = (ImageView) convertView.findViewById(R.id.imageView1);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.title.setText(jcInfos.get(position).getTitle());

		holder.hits.setText(jcInfos.get(position).getHits() + "次浏览");

		holder.summary.setText(jcInfos.get(position).getSummary());
		holder.type_name.setText(jcInfos.get(position).getType_name());

		// An empty address is set to GONE so that it takes no space in the row.
		if (!jcInfos.get(position).getAddress_name().equals("")) {
			holder.address_name.setVisibility(View.VISIBLE);
			holder.address_name.setText(jcInfos.get(position).getAddress_name());
		} else {
			holder.address_name.setVisibility(View.GONE);
		}

		holder.updateTime.setText(jcInfos.get(position).getUpdateTimeString() + "");

		// The image is hidden first so that only the MinePostsActivity branch can show it.
		holder.imageView.setVisibility(View.GONE);
		final ImageView imageView = holder.imageView;
		if (context instanceof MinePostsActivity) {
			holder.imageView.setVisibility(View.VISIBLE);

			// The view keeps the position it shows now, so a load for a row it showed before is dropped.
			imageView.setTag(position);
			ThreadPoolUtil.getInstance().loadImage(jcInfos.get(position).getFirstAttachmentUrl(), position, new ThreadPoolUtil.ImageCallBack() {
				public void callBack(Bitmap bitmap, int index) {
					// The bitmap is set only if the view still shows the row of the returned index
					// and a bitmap was produced.
					if (imageView.getTag().equals(index) && bitmap != null) {
						imageView.setImageBitmap(bitmap);
					}
				}
			});
		}

		// A new listener is set on every bind, so a recycled row opens the item for its current
		// position rather than an earlier one.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("id", jcInfos.get(position).getSys_guid());
				// For example, a tbtype of "1" sends type "0", and "2" sends type "1".
				if (jcInfos.get(position).getTbtype().equals("1")) {
					intent.putExtra("type", "0");
				} else {
					intent.putExtra("type", "1");
				}
				intent.setClass(context, DetailMessageActivity.class);
				context.startActivity(intent);
			}
		});

		return convertView;
	}

	/**
	 * Holds the row's child views so that getView can skip findViewById when it reuses a row.
	 */
	static final class ViewHolder {
		TextView title;
		TextView hits;
		TextView summary;
		TextView type_name;
		TextView address_name;
		TextView updateTime;
		ImageView imageView;
	}
}

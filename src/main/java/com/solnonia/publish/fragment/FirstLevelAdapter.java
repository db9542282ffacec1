/*
 * Fills a list of first-level categories, each row showing a name, an entry count and a remote
 * icon, and turns a tap on a row into the start of a publishing screen. getView reuses recycled
 * rows through a ViewHolder stored as the row's tag. It reads the same list that was given to the
 * ArrayAdapter superclass, so getCount and getItem stay in step with it.
 */
package com.solnonia.publish.fragment;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnonia.fragment.inhome.classification.FirstLevelModel;
import com.solnonia.nservice.R;
import com.solnonia.publish.PublishCarActivity;
import com.solnonia.publish.PublishMsgActivity;
import com.solnonia.utils.ThreadPoolUtil;

import java.util.List;

public class FirstLevelAdapter extends ArrayAdapter<FirstLevelModel>{

	private List<FirstLevelModel> firstLevelModels;
	private Context context;
	public FirstLevelAdapter(Context context, List<FirstLevelModel> firstLeveModels) {
		// The resource id -1 is never used for inflation, because getView inflates
		// item_view_firstlevel itself.
		super(context, -1, firstLeveModels);
		this.firstLevelModels = firstLeveModels;
		this.context	 = context;
	}
	
	@Override
	public int getCount(){
		return firstLevelModels.size();
	}
	
	@Override
	public FirstLevelModel getItem(int position){
		return firstLevelModels.get(position);
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent){
		
		ViewHolder viewHolder;
		// A non-null convertView was produced here earlier, so its tag is already a ViewHolder; a
		// fresh row inflates the layout and caches its three child views once.
		if(convertView != null){
			viewHolder = (ViewHolder)convertView.getTag();
		}else{
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_view_firstlevel, null);
			viewHolder.img = (ImageView)convertView.findViewById(R.id.imageView1);
			viewHolder.infoNum = (TextView)convertView.findViewById(R.id.textView2);
			viewHolder.tx = (TextView)convertView.findViewById(R.id.textView1);
			convertView.setTag(viewHolder);
		}
		
        viewHolder.tx.setText(firstLevelModels.get(position).getName());
		// The count gets a unit suffix, so an infoNum of 12 shows as 12条.
		viewHolder.infoNum.setText(firstLevelModels.get(position).getInfoNum() + "条");
				
		// Resetting to the placeholder first keeps a recycled row from showing the previous item's
		// icon while the new one loads.
		viewHolder.img.setImageResource(R.drawable.wutu);
		ThreadPoolUtil.getInstance().loadImage(viewHolder.img, firstLevelModels.get(position).getLink());

		final int itemPosition = position;
		
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Type 0 opens PublishMsgActivity and every other type opens PublishCarActivity;
				// both carry the same extras, with the type sent as a string, so 3 becomes "3".
				if(firstLevelModels.get(itemPosition).getType() == 0){
					Intent intent = new Intent();
					intent.putExtra("title", firstLevelModels.get(itemPosition).getName());
					intent.putExtra("dafenleiId", firstLevelModels.get(itemPosition).getId());
					intent.putExtra("infotype", firstLevelModels.get(itemPosition).getType() + "");
					intent.setClass(context, PublishMsgActivity.class);
					context.startActivity(intent);
				}else{
					Intent intent = new Intent();
					intent.putExtra("title", firstLevelModels.get(itemPosition).getName());
					intent.putExtra("dafenleiId", firstLevelModels.get(itemPosition).getId());
					intent.putExtra("infotype", firstLevelModels.get(itemPosition).getType() + "");
					intent.setClass(context, PublishCarActivity.class);
					context.startActivity(intent);
				}
			}
		});
		
		return convertView;
	}
	
	private class ViewHolder{
		ImageView img;
		TextView tx;
		TextView infoNum;
	}
}

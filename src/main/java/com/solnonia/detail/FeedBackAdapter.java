/*
 * Binds FeedBackModel items to rows built from item_view_feedback. getView inflates a row only
 * when the list passes no recycled one, then fills its three text views from the item at that
 * position.
 */
package com.solnonia.detail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.solnonia.nservice.R;
import com.solnonia.utils.TimeUtil;

import java.util.List;

/**
 * One row per reply: who wrote it, when, and what.
 */
public class FeedBackAdapter extends ArrayAdapter<FeedBackModel> {

	public FeedBackAdapter(Context context, int textViewResourceId, List<FeedBackModel> models) {
		super(context, textViewResourceId, models);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(getContext()).inflate(R.layout.item_view_feedback, null);
		}
		// ArrayAdapter reads from the list given to the constructor, so a change to that list
		// shows after notifyDataSetChanged.
		FeedBackModel model = getItem(position);
		((TextView) view.findViewById(R.id.person)).setText(model.getUserName());
		((TextView) view.findViewById(R.id.createtime)).setText(TimeUtil.subTime(model
				.getCreateTimeString()));
		((TextView) view.findViewById(R.id.content)).setText(model.getContent());
		return view;
	}
}

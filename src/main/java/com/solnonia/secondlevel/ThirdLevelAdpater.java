/*
 * Lists third-level classifications by name in item_viewclassification rows, with no row marked.
 */
package com.solnonia.secondlevel;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.solnonia.nservice.R;

import java.util.List;

/**
 * The third level of the classification picked in SecondLevelAdpater.
 */
public class ThirdLevelAdpater extends ArrayAdapter<ThirdLevelModel> {

	/**
	 * textViewResourceId is not used; the layout and text view are fixed.
	 */
	public ThirdLevelAdpater(Context context, int textViewResourceId, List<ThirdLevelModel> models) {
		super(context, R.layout.item_viewclassification, R.id.text, models);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		((TextView) view.findViewById(R.id.text)).setText(getItem(position).getName());
		return view;
	}
}

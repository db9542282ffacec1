/*
 * Lists second-level classifications by name and paints the row at selectedItem in
 * classificationbg, every other row white.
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
 * The second level of a classification; the picked row is marked.
 */
public class SecondLevelAdpater extends ArrayAdapter<SecondLevelTypeModel> {
	/**
	 * -1 matches no position, so no row is marked until setSelectedItem runs.
	 */
	private int selectedItem = -1;

	public SecondLevelAdpater(Context context, int textViewResourceId,
			List<SecondLevelTypeModel> models) {
		// textViewResourceId is ignored; rows always use item_viewclassification and its text
		// view.
		super(context, R.layout.item_viewclassification, R.id.text, models);
	}

	public void setSelectedItem(int selectedItem) {
		this.selectedItem = selectedItem;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		((TextView) view.findViewById(R.id.text)).setText(getItem(position).getName());
		// Each row gets a background, so a recycled view that was marked before turns white again.
		view.setBackgroundResource(position == selectedItem ? R.color.classificationbg
				: R.color.white);
		return view;
	}
}

/*
 * Adapts a list of first-level models to grid cells. Each cell is inflated once, given a fixed
 * height and a ClassificationItemView holder kept in its tag, and then refilled for each position.
 * Tapping a cell opens SecondLevelActivity with that model's id, type and name.
 */
package com.solnonia.fragment.inhome.classification;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.solnonia.nservice.R;
import com.solnonia.secondlevel.SecondLevelActivity;

import java.util.List;

public class InsideGridViewAdapter extends BaseAdapter {
	private List<FirstLevelModel> firstLevelModels;
	private LayoutInflater inflater;
	private Context context;
	private int width;

	public InsideGridViewAdapter(List<FirstLevelModel> firstLevelModels,
			Context context, int width) {
		this.width = width;
		this.firstLevelModels = firstLevelModels;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// The list must not be null; ClassificationFragment only builds this adapter with a
		// non-null list.
		return firstLevelModels.size();
	}

	@Override
	public Object getItem(int position) {
		return firstLevelModels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int p, View convertView, ViewGroup parent) {
		ClassificationItemView classificationItemView = null;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_view_inhome_classification,
					null);
			// The fixed height equals the width argument, for example 270 px on a display 1080 px
			// wide.
			AbsListView.LayoutParams param = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, width);
			convertView.setLayoutParams(param);
			classificationItemView = new ClassificationItemView(convertView, context);
			convertView.setTag(classificationItemView);
		} else {
			// A recycled cell already carries its holder, so only the data is rebound.
			classificationItemView = (ClassificationItemView) convertView.getTag();
		}

		classificationItemView.setModel(firstLevelModels.get(p));
		// The listener is replaced on each bind, so a recycled cell opens the item at its current
		// position p.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Log.e("", "firstLevelModels.get(p).getId() ="
						+ firstLevelModels.get(p).getId());
				intent.putExtra("id", firstLevelModels.get(p).getId());
				intent.putExtra("type", firstLevelModels.get(p).getType());
				intent.putExtra("title", firstLevelModels.get(p).getName());
				intent.setClass(context, SecondLevelActivity.class);
				context.startActivity(intent);
			}
		});

		return convertView;
	}

}

/*
 * An ArrayAdapter over the given list of past search texts, each shown in the text view of
 * item_view_serach_record.
 */
package com.solnonia.inhome.search;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.solnonia.nservice.R;

import java.util.List;

/**
 * One row per text searched before.
 */
public class SearchHistoryAdapter extends ArrayAdapter<String> {

	public SearchHistoryAdapter(Context context, int textViewResourceId, List<String> texts) {
		super(context, R.layout.item_view_serach_record, R.id.text, texts);
	}
}

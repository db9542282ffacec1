/*
 * A LinearLayout that inflates its content into itself and switches between a loading indicator
 * and a text label. Each setter shows exactly one of the two: setLoading shows the loading layout,
 * and the other setters show the label, some also replacing its text.
 */
package com.solnonia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnonia.nservice.R;

public class LoadMoreView extends LinearLayout {
	LinearLayout loadingLayout;
	TextView loadMore;
	View view;

	public  LoadMoreView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(context);
	}

	public LoadMoreView(Context context) {
		super(context);
		inflate(context);
	}

	private void inflate(Context context){
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService
				(Context.LAYOUT_INFLATER_SERVICE);
		// Passing this as the root attaches the inflated content here, and the returned view is
		// this layout, so the lookups below search the inflated children.
		view = inflater.inflate(R.layout.view_load_more, this);

		loadingLayout =(LinearLayout)view.findViewById(R.id.loadingLayout);
		loadMore = (TextView)view.findViewById(R.id.loadMore);

	}

	public void setLoading(){
		loadMore.setVisibility(GONE);
		loadingLayout.setVisibility(VISIBLE);
	}

	/**
	 * The label keeps its current text, including the end message from setEnd.
	 */
	public void setFinish(){
		loadMore.setVisibility(VISIBLE);
		loadingLayout.setVisibility(GONE);
	}

	public void setEnd(){
		loadMore.setText("没有数据了！");
		loadMore.setVisibility(VISIBLE);
		loadingLayout.setVisibility(GONE);

	}

	public void setText(String s){
		loadMore.setText(s);
		loadMore.setVisibility(VISIBLE);
		loadingLayout.setVisibility(GONE);
	}




}

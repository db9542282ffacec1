/*
 * onCreateView must run before setAttach, since setAttach uses the inflater and the views that
 * onCreateView stores. setAttach inflates one page per attachment up front and starts each picture
 * loading through ThreadPoolUtil. The pager's adapter only adds and removes those prebuilt views,
 * while a page listener keeps the count text in step.
 */
package com.solnonia.fragment.inhome.slider;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solnonia.detail.AttachModel;
import com.solnonia.nservice.R;
import com.solnonia.utils.ThreadPoolUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The attachments of a post full size, in a pager, inside the popup of SliderFragmentNormal.
 */
public class SliderFragmentPopup extends Fragment {
	private ViewPager viewPager;
	private TextView tvCount;
	/**
	 * Kept from onCreateView so setAttach can build page views later.
	 */
	private LayoutInflater inflater;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		// Reuses the normal slider layout, which supplies the count text and the pager.
		View view = inflater.inflate(R.layout.fragment_slider_normal, null);
		tvCount = (TextView) view.findViewById(R.id.count);
		viewPager = (ViewPager) view.findViewById(R.id.viewpager);
		return view;
	}

	/**
	 * Shows the pictures of attachModels and opens the pager at position.
	 */
	public void setAttach(List<AttachModel> attachModels, int position) {
		// Final locals let the anonymous adapter and listener read them after setAttach returns.
		final int count = attachModels.size();
		final List<View> views = new ArrayList<View>();
		for (AttachModel attachModel : attachModels) {
			View view = inflater.inflate(R.layout.item_view_sliderpopup, null);
			ThreadPoolUtil.getInstance().loadImage((ImageView) view.findViewById(R.id.imgscroll),
					attachModel.getAccessurl(), (ProgressBar) view.findViewById(R.id.progressBar1));
			views.add(view);
		}
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return views.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the page view itself, so the view and its key object are
				// the same.
				return view == object;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Each position always maps to the same prebuilt view, so the view can be found
				// again by index.
				container.removeView(views.get(position));
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(views.get(position));
				return views.get(position);
			}
		});
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int page) {
				// Pages count from 0, so the text is one-based: page 2 of 5 shows "3/5".
				tvCount.setText((page + 1) + "/" + count);
			}
		});
		viewPager.setCurrentItem(position);
		// Set directly because setCurrentItem need not fire onPageSelected, for example when
		// position is already the current item; position 0 with four attachments shows "1/4".
		tvCount.setText((position + 1) + "/" + count);
	}
}

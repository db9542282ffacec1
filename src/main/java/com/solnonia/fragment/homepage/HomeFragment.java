/*
 * Home tab that holds the classification fragment, a loading GIF and a search button. The inflated
 * view is kept and reused when the fragment's view is rebuilt. The classification fragment's
 * loading callback switches the ViewSwitcher from the GIF to the content on success, or shows a
 * "no message" GIF on failure. The scroll offsets are saved when the tab is hidden and restored
 * when it is shown again or resumed.
 */
package com.solnonia.fragment.homepage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ViewSwitcher;

import com.solnonia.fragment.inhome.classification.ClassificationFragment;
import com.solnonia.fragment.inhome.slider.SliderFragment;
import com.solnonia.inhome.search.SearchActivity;
import com.solnonia.nservice.R;
import com.solnonia.widget.ScrollViewExtend;

import pl.droidsonroids.gif.GifImageView;

public class HomeFragment extends Fragment {
	private ClassificationFragment classificationFragment;
	private GifImageView gifView;
	private ViewSwitcher viewSwitcher;
	/**
	 * Kept across onCreateView calls; onDestroyView detaches it from its parent so it can be
	 * attached again.
	 */
	private View view;
	private Button btnSearch;
	private SliderFragment sliderFragment;
	/**
	 * Last saved scroll offsets; both start at 0, so the first restore scrolls to the top.
	 */
	private int scrollY = 0;
	private int scrollX = 0;
	private ScrollViewExtend scrollViewExtend;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_home, null);
		}
		initViews();
		return view;
	}

	private void initViews() {
		classificationFragment = (ClassificationFragment) getFragmentManager()
				.findFragmentById(R.id.classificationfragment);
		// The callback reads viewSwitcher and gifView when it fires, not when it is registered;
		// they are assigned just below.
		classificationFragment
				.setOnLodingFinishedListener(new ClassificationFragment.LoadingFinishedListener() {

					@Override
					public void finish(boolean success) {
						if (success) {
							viewSwitcher.setDisplayedChild(1);
							// After a success the GIF reference is dropped, so a later failure
							// only switches the child and does not set the image.
							gifView = null;
							System.gc();
						} else {
							viewSwitcher.setDisplayedChild(0);
							if (gifView != null) {
								gifView.setImageResource(R.drawable.gif_nomessage);
							}
						}
					}
				});
		viewSwitcher = (ViewSwitcher) view.findViewById(R.id.viewSwicher);
		gifView = (GifImageView) view.findViewById(R.id.gif);
		btnSearch = (Button) view.findViewById(R.id.search);
		scrollViewExtend = (ScrollViewExtend) view
				.findViewById(R.id.scrollView);
		btnSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), SearchActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		if (hidden) {
			// Saved while hiding so that showing the tab again scrolls back to the same spot.
			scrollY = scrollViewExtend.getScrollY();
			scrollX = scrollViewExtend.getScrollX();
		} else {
			scrollViewExtend.smoothScrollTo(scrollX, scrollY);
		}
	}

	@Override
	public void onResume() {
		// Also restores after returning from another screen, such as the search screen opened
		// below.
		scrollViewExtend.smoothScrollTo(scrollX, scrollY);
		super.onResume();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		try {
			((ViewGroup) view.getParent()).removeView(view);
			if (sliderFragment != null) {
				FragmentTransaction ft = getActivity()
						.getSupportFragmentManager().beginTransaction();
				ft.remove(sliderFragment);
				ft.commit();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes the slider fragment only if one is set and not already detached.
		if (sliderFragment != null && !sliderFragment.isDetached()) {
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.remove(sliderFragment).commit();
		}
	}

	/**
	 * Empty body: nothing is written to outState.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
	}
}

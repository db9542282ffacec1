/*
 * Shows attachment images in a pager with a "current/total" counter. Tapping an image opens a
 * full-screen popup and hands the attachment list and current index to a SliderFragmentPopup found
 * by id in the host activity. onCreateView must run before setAttach, because setAttach uses
 * tvCount, inflater and viewPager set there. The popup is created on the first tap, reused
 * afterwards, and dismissed in onDestroy if it is showing.
 */
package com.solnonia.fragment.inhome.slider;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solnonia.detail.AttachModel;
import com.solnonia.nservice.R;
import com.solnonia.utils.ThreadPoolUtil;
import com.solnonia.widget.InsideViewPager;

import java.util.ArrayList;
import java.util.List;

public class SliderFragmentNormal extends Fragment implements ViewPager.OnPageChangeListener{
	private View view;
	private InsideViewPager viewPager;
	
	private TextView tvCount;
	private LayoutInflater inflater;
	
	private PopupWindow popupWindow; // 大图浏览
	private SliderFragmentPopup sliderFragmentPopup;
	
	/**
	 * Total shown by the counter; a null list gives 0.
	 */
	private int count = 0;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater=inflater;
		view=inflater.inflate(R.layout.fragment_slider_normal, null);
		initViews();
				
		return view;
	}
	
	public void setAttach(final List<AttachModel> attachModels){
		// For example, 4 attachments show "1/4"; a null list shows "1/0".
		this.count = attachModels == null ? 0 : attachModels.size();
		tvCount.setText("1/" + count);
		List<View> views = new ArrayList<View>();
		// With no attachments the pager keeps whatever adapter it had before.
		if (attachModels==null||attachModels.size()==0) {
		} else {
			for (int i = 0; i < attachModels.size(); i++) {
				View view = inflater.inflate(R.layout.item_view_slider, null);
				ImageView imageView = (ImageView) view
						.findViewById(R.id.imgscroll);
				ProgressBar progressBar = (ProgressBar) view
						.findViewById(R.id.progressBar1);
				ThreadPoolUtil.getInstance().loadImage(imageView,
						attachModels.get(i).getAccessurl(),progressBar);
				// Holds the same list reference, so the popup receives the caller's list.
				final List<AttachModel> temp = attachModels;
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The popup and its fragment lookup are built only on the first tap and
						// reused for later taps.
						if(popupWindow == null){
							View popupWindowLayout = getActivity().getLayoutInflater().inflate(R.layout.view_slider_popupwindow, null);
							sliderFragmentPopup = (SliderFragmentPopup) getActivity().getSupportFragmentManager().findFragmentById(R.id.popupSliderFragment);
							popupWindow= new PopupWindow(popupWindowLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
							// 点击空白界面关闭
							popupWindow.setBackgroundDrawable(new BitmapDrawable());
							popupWindow.setOutsideTouchable(true);
							// Focusable, so the popup takes key input such as back while it is
							// showing.
							popupWindow.setFocusable(true);
						}
						// Passes the pager's current page, not the loop index, so the popup opens
						// on the image currently shown.
						sliderFragmentPopup.setAttach(temp, viewPager.getCurrentItem());
						// tvCount serves only as the anchor that supplies the window; CENTER with
						// zero offsets centres the popup.
						popupWindow.showAtLocation(tvCount, Gravity.CENTER, 0, 0);
					}
				});

				views.add(view);
			}

			viewPager.setAdapter(new MyPagerAdapter(views));
			viewPager.setOnPageChangeListener(this);
		}
	}
	
	private void initViews(){
		tvCount = (TextView) view.findViewById(R.id.count);
		viewPager = (InsideViewPager) view.findViewById(R.id.viewpager);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageSelected(int arg0) {
		// For example, page index 2 of 5 shows "3/5".
		tvCount.setText((arg0+1) + "/" + count);

	}
	
	@Override
	public void onDestroy() {
		// Dismissed before super so the popup is not left on the activity's window.
		if(popupWindow != null && popupWindow.isShowing()){
			popupWindow.dismiss();
		}
		super.onDestroy();
	}
	
	/**
	 * Pages are prebuilt views, and each position's object is the view itself, so identity decides
	 * isViewFromObject.
	 */
	private class MyPagerAdapter extends PagerAdapter{
		List<View> views;
		
		public MyPagerAdapter(List<View> views) {
			this.views = views;
		}
		
		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0==arg1;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position,
				Object object) {
			container.removeView(views.get(position));
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(views.get(position));
			return views.get(position);
		}
	}
}

/*
 * Shows a carousel of banner images fetched in the background, with a row of small indicator
 * images that tracks the selected page. Tapping a banner opens WebActivity with that banner's link
 * and title. The root view is inflated once and kept in a field. A fetch runs on first view
 * creation, on each setTypeCode or setAddressCode call, and on each NetChangeTask notification.
 * Every fetch goes through LoadSliderListTask into setDatas, which rebuilds the indicators and the
 * pages together so their indexes match.
 */
package com.solnonia.fragment.inhome.slider;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.solnonia.api.DarhadApiImpl;
import com.solnonia.common.Contract;
import com.solnonia.global.NetChangeTask;
import com.solnonia.global.OnNetChangeListener;
import com.solnonia.nservice.R;
import com.solnonia.utils.ThreadPoolUtil;
import com.solnonia.web.WebActivity;
import com.solnonia.widget.InsideViewPager;

import java.util.ArrayList;
import java.util.List;

//轮播图
public class SliderFragment extends Fragment implements ViewPager.OnPageChangeListener, OnNetChangeListener{
	/**
	 * Cached root view, kept across onCreateView calls so the layout, pager and network listener
	 * are set up only once.
	 */
	private View view;
	private InsideViewPager viewPager;
	private LinearLayout rollerLayout;
	/**
	 * Inflater from the latest onCreateView; setDatas uses it to build pages, so it must be set
	 * before any fetch result arrives.
	 */
	private LayoutInflater inflater;
	
	/**
	 * Slider type sent with every fetch: "0" by default, or "1" once initViews finds an "id" extra
	 * in the host intent.
	 */
	private String sliderType = "0";
	private String addressCode = "";		//当前选择的地区
	
	/**
	 * Column code sent with every fetch, taken from the intent's "id" extra or from setTypeCode.
	 */
	private String typeCode = "";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater=inflater;
		
		// Only the first call builds the view and starts a fetch; later calls return the same
		// cached view.
		if(view==null){
			view=inflater.inflate(R.layout.fragment_inhome_slider, null);
			initViews();
			LoadSliderListTask loadSliderListTask = new LoadSliderListTask();
			loadSliderListTask.execute();
			
			
			// This registration is undone by the removeListener call in onDestroy.
			NetChangeTask.getInstance().addListener(this);
		}
		return view;
	}
	
	/**
	 * Builds indicator i and page i from the same model, which onPageSelected relies on. On a null
	 * or empty list the indicators are cleared, but the pager keeps the adapter it already had.
	 */
	private void setDatas(List<SliderModel> sliderModels){
		rollerLayout.removeAllViews();
		List<View> views = new ArrayList<View>();
		if(sliderModels==null||sliderModels.size()==0){
			
		}else{
			
			for (int i = 0; i < sliderModels.size(); i++) {
				// An ImageView needs a Context, so building stops once the fragment is detached;
				// the pager then gets only the pages built so far.
				if(getActivity()==null){
					break;
				}
				ImageView roller = new ImageView(getActivity());
				// Each indicator is 25 by 5 raw pixels with 5-pixel side margins.
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(25, 5);
				layoutParams.setMargins(5, 0, 5, 0);
				roller.setLayoutParams(layoutParams);
				roller.setScaleType(ImageView.ScaleType.FIT_XY);
				// The first indicator starts selected because a new adapter shows page 0.
				if (i == 0) {
					roller.setImageResource(R.drawable.roller_selected);
				}else {
					roller.setImageResource(R.drawable.roller);
				}
				
				rollerLayout.addView(roller);
				View view = inflater.inflate(R.layout.item_view_inhome_slider, null);
				ImageView imageView = (ImageView) view.findViewById(R.id.imgscroll);
				ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
				ThreadPoolUtil.getInstance().loadImage(imageView,  sliderModels.get(i).getImgUrl(),progressBar);
				
				// Copied into finals so each click listener keeps its own banner's link and title.
				final String linkurl = sliderModels.get(i).getLinkUrl();
				final String sliderTitle = sliderModels.get(i).getSliderTitle();
				imageView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.putExtra("url", linkurl);
						intent.putExtra("title", sliderTitle);
						intent.setClass(getActivity(), WebActivity.class);
						startActivity(intent);
					}
				});
				
				views.add(view);
			}
			
			// Each fetch replaces the whole adapter, and the new adapter keeps this list of views.
			viewPager.setAdapter(new MyPagerAdapter(views));
			viewPager.setOnPageChangeListener(this);
		}
	}
	
	/**
	 * Reads "id" from the host activity's intent, where -1 means the extra is absent; for example,
	 * id 7 gives typeCode "7" and sliderType "1". Any exception is swallowed and the defaults
	 * stay. This must run after the view is inflated, because it looks up children of view.
	 */
	private void initViews(){
		try {
			int typeCodeInt = getActivity().getIntent().getIntExtra("id", -1);
			if(typeCodeInt != -1){
				typeCode = typeCodeInt + "";
				sliderType = "1";
			}
		} catch (Exception e) {
			
		}
		
		viewPager = (InsideViewPager) view.findViewById(R.id.viewpager);
		rollerLayout = (LinearLayout) view.findViewById(R.id.rollerLayout);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageSelected(int arg0) {
		// For example, with 3 indicators and page 1 selected, indicator 1 gets roller_selected and
		// indicators 0 and 2 get roller.
		for (int i = 0; i < rollerLayout.getChildCount(); i++) {
			if(arg0 == i){
				((ImageView) rollerLayout.getChildAt(i)).setImageResource(R.drawable.roller_selected);
			} else {
				((ImageView) rollerLayout.getChildAt(i)).setImageResource(R.drawable.roller);
			}
		}

	}
	
	/**
	 * 轮播图的栏目代码
	 * @param typeCode
	 */
	public void setTypeCode(String typeCode){
		this.typeCode = typeCode;
		// Each call starts its own fetch, and every result is applied when it arrives.
		LoadSliderListTask loadSliderListTask = new LoadSliderListTask();
		loadSliderListTask.execute();
	}
	
	public void setAddressCode(String addressCode){
		this.addressCode = addressCode;
		Log.e("", "setAddressCode");
		LoadSliderListTask loadSliderListTask = new LoadSliderListTask();
		loadSliderListTask.execute();
	}
		
	/**
	 * The background call reads sliderType, addressCode and typeCode when it runs, not when the
	 * task was created; onPostExecute runs on the main thread.
	 */
	private class LoadSliderListTask extends AsyncTask<Void, Void, List<SliderModel>>{
				
		@Override
		protected List<SliderModel> doInBackground(Void... params) {
			List<SliderModel> sliderModels = DarhadApiImpl.getInstance().getSliderModels(sliderType, addressCode, typeCode);
			return sliderModels;
		}

		@Override
		protected void onPostExecute(List<SliderModel> result) {
			super.onPostExecute(result);
			// A null result counts as failure and shows a toast only if still attached; an empty
			// list still goes to setDatas.
			if (result != null) {
				setDatas(result);
			} else if (getActivity() != null) {
				Toast.makeText(getActivity(), Contract.ERROR_MESSAGE, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Pages are prebuilt views, and the object returned for each position is the view itself, so
	 * isViewFromObject compares identity.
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
			// Removes by position from the list; that is the same view that instantiateItem
			// returned for that position.
			container.removeView(views.get(position));
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(views.get(position));
			return views.get(position);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistered in onDestroy rather than onDestroyView, so notifications keep arriving
		// while the cached view is alive.
		NetChangeTask.getInstance().removeListener(this);
	}
	
	// 网络状态改变
	@Override
	public void onNetChangeListener(boolean isNetWorking) {
			// Refetches on each notification; NetChangeTask only notifies when the network is
			// available.
			LoadSliderListTask loadSliderListTask = new LoadSliderListTask();
			loadSliderListTask.execute();
	}
}

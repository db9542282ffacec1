/*
 * Publish tab that lists first-level publish categories. The view, its list, footer and adapter
 * are built once and reused. Each onCreateView and each network change starts
 * LoadFirstLevelListTask. On success the rows are replaced, the ViewSwitcher shows the list, the
 * loading footer is removed and the GIF is released. On failure the "no message" GIF is shown. The
 * fragment listens for network changes from creation until onDestroy.
 */
package com.solnonia.fragment.homepage;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ViewSwitcher;

import com.solnonia.api.DarhadApiImpl;
import com.solnonia.fragment.inhome.classification.FirstLevelModel;
import com.solnonia.global.NetChangeTask;
import com.solnonia.global.OnNetChangeListener;
import com.solnonia.nservice.R;
import com.solnonia.publish.fragment.FirstLevelAdapter;
import com.solnonia.widget.LoadMoreView;

import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

public class PublishFragment extends Fragment implements OnNetChangeListener {
	private View view;
	private ViewSwitcher viewSwitcher;
	private GifImageView gifView;
	private ListView classificationListView;
	private FirstLevelAdapter adapter;
	/**
	 * Bound to the adapter in initViews, so setDatas must change this list in place.
	 */
	private List<FirstLevelModel> firstLevelModels;
	private LoadMoreView loadMoreView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is reused with its list, footer and adapter, and the listener that onDestroy
		// removes is added once with it; each load replaces the list's rows.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_publish, null);
			initViews();
			NetChangeTask.getInstance().addListener(this);
		} else if (view.getParent() != null) {
			// The old view still sits in the frame that held it before.
			((ViewGroup) view.getParent()).removeView(view);
		}
		// Runs even when the view is reused, so the categories are fetched again each time the
		// tab's view is created.
		LoadFirstLevelListTask loadFirstLevelListTask = new LoadFirstLevelListTask();
		loadFirstLevelListTask.execute();
		return view;
	}

	private void setDatas(List<FirstLevelModel> firstLevelModels) {
		// Cleared before the null check, so the old rows are dropped before the new ones are
		// added.
		this.firstLevelModels.clear();
		if (firstLevelModels != null) {
			this.firstLevelModels.addAll(firstLevelModels);
			adapter.notifyDataSetChanged();
		}
	}

	private void initViews() {
		viewSwitcher = (ViewSwitcher) view.findViewById(R.id.viewSwitcher1);
		gifView = (GifImageView) view.findViewById(R.id.gifView1);
		loadMoreView = new LoadMoreView(getActivity());
		firstLevelModels = new ArrayList<FirstLevelModel>();
		classificationListView = (ListView) view
				.findViewById(R.id.classificationListView);
		// The footer is added before setAdapter, which older ListView versions require.
		classificationListView.addFooterView(loadMoreView);
		adapter = new FirstLevelAdapter(getActivity(), firstLevelModels);
		classificationListView.setAdapter(adapter);
	}

	@Override
	public void onNetChangeListener(boolean isNetWorking) {
		LoadFirstLevelListTask loadFirstLevelListTask = new LoadFirstLevelListTask();
		loadFirstLevelListTask.execute();
	}

	private class LoadFirstLevelListTask extends
			AsyncTask<Void, Void, List<FirstLevelModel>> {

		@Override
		protected List<FirstLevelModel> doInBackground(Void... arg0) {
			List<FirstLevelModel> firstLevelModels = DarhadApiImpl
					.getInstance().getfirstLevelPublishTypeList();
			return firstLevelModels;
		}

		@Override
		protected void onPostExecute(List<FirstLevelModel> result) {
			super.onPostExecute(result);
			if (result != null) {
				setDatas(result);
				viewSwitcher.setDisplayedChild(1);
				// After the first success the loading footer is gone and later loads do not add it
				// back.
				classificationListView.removeFooterView(loadMoreView);
				// A later failure finds gifView null and leaves the list shown as it is.
				gifView = null;
				System.gc();
			} else {
				if (gifView != null) {
					gifView.setImageResource(R.drawable.gif_nomessage);
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes the listener added in onCreateView so network changes no longer reach this
		// fragment.
		NetChangeTask.getInstance().removeListener(this);
		gifView = null;
		System.gc();
	}
}

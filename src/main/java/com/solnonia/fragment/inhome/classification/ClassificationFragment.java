/*
 * Shows the first-level categories in a grid. onCreateView starts a background load, which on
 * success builds an InsideGridViewAdapter and on failure shows a toast, and it reports either
 * outcome to the LoadingFinishedListener. The fragment also subscribes to NetChangeTask so that
 * every network change reloads the list, and it unsubscribes in onDestroy.
 */
package com.solnonia.fragment.inhome.classification;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.solnonia.api.DarhadApiImpl;
import com.solnonia.common.Contract;
import com.solnonia.global.NetChangeTask;
import com.solnonia.global.OnNetChangeListener;
import com.solnonia.nservice.R;
import com.solnonia.widget.InsideGridView;

import java.util.List;

/**
 * 分类
 * 
 */
public class ClassificationFragment extends Fragment implements
		OnNetChangeListener{
	private View view;
	private InsideGridView gridView;
	private LoadingFinishedListener loadingFinishedListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Views must be looked up before the load is started, because setDatas writes into
		// gridView when the load finishes.
		view = inflater.inflate(R.layout.fragment_inhome_classification,null);
		initViews();
		LoadFirstLevelListTask loadFirstLevelListTask = new LoadFirstLevelListTask();
		loadFirstLevelListTask.execute();

		NetChangeTask.getInstance().addListener(this);
		return view;
	}

	/**
	 * 初始化视图
	 */
	private void initViews() {
		gridView = (InsideGridView) view
				.findViewById(R.id.classificationGridView);
	}
	

	/**
	 * 设置数据
	 * 
	 */
	private void setDatas(List<FirstLevelModel> firstLevelModels) {
		// Each cell's height in pixels is a quarter of the display width, for example 1080 / 4 =
		// 270; if the activity or display cannot be read, the default of 1000 is kept.
		int width = 1000;
		try {
			width = getActivity().getWindowManager().getDefaultDisplay()
					.getWidth() / 4;
		} catch (Exception e) {

		}
		Log.e("", "width = " + width);
		if (firstLevelModels != null) {
			InsideGridViewAdapter insideGridViewAdapter = new InsideGridViewAdapter(
					firstLevelModels, getActivity(), width);
			gridView.setAdapter(insideGridViewAdapter);
		}
		// Returns the grid to its top after each load or reload.
		gridView.scrollTo(0, 0);
	}


	/**
	 * 访问网络获取第一级别列表
	 * 
	 */
	private class LoadFirstLevelListTask extends
			AsyncTask<Void, Void, List<FirstLevelModel>> {
		@Override
		protected List<FirstLevelModel> doInBackground(Void... arg0) {
			List<FirstLevelModel> firstLevelModels = DarhadApiImpl
					.getInstance().getFirstLevelList();
			return firstLevelModels;
		}

		@Override
		protected void onPostExecute(List<FirstLevelModel> result) {
			super.onPostExecute(result);
			// A null result counts as failure: the listener gets false and a short error toast is
			// shown. setOnLodingFinishedListener must have been called before any load finishes.
			// A fragment already taken from its activity has nothing to show it in.
			if (getActivity() == null) {
				return;
			}
			if (result != null) {
				setDatas(result);
				loadingFinishedListener.finish(true);
			} else {
				loadingFinishedListener.finish(false);
				Toast.makeText(getActivity(), Contract.ERROR_MESSAGE,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Reloads whether isNetWorking is true or false. Each call starts a new task, so the listener
	 * and the toast can fire once for each change.
	 */
	@Override
	public void onNetChangeListener(boolean isNetWorking) {
		LoadFirstLevelListTask loadFirstLevelListTask = new LoadFirstLevelListTask();
		loadFirstLevelListTask.execute();
	}
	

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Without this, the shared NetChangeTask would keep calling a destroyed fragment.
		NetChangeTask.getInstance().removeListener(this);
	}

	/**
	 * Receives true after the grid has been filled and false when the load returned null.
	 */
	public static interface LoadingFinishedListener {
		/**
		 * 
		 * @param isSuccess
		 *            是否加载成功
		 */
		void finish(boolean isSuccess);
	}

	public void setOnLodingFinishedListener(
			LoadingFinishedListener loadingFinishedListener) {
		this.loadingFinishedListener = loadingFinishedListener;
	}

}

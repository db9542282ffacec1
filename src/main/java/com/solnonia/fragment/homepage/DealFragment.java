/*
 * Shows feedback items as a list that grows one page at a time. Each new view starts at page 0 and
 * loads it at once. A tap on the footer view loads the next page. GetJcInfoTask fetches the page
 * in the background and appends the rows. It moves the page counter only after a non-null result
 * and marks the footer as ended when fewer than 10 rows arrive.
 */
package com.solnonia.fragment.homepage;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.solnonia.api.DarhadApiImpl;
import com.solnonia.inhome.search.SearchJcInfo;
import com.solnonia.inhome.search.SearchJcInfoAdapter;
import com.solnonia.nservice.R;
import com.solnonia.widget.LoadMoreView;

import java.util.ArrayList;
import java.util.List;

public class DealFragment extends Fragment {
	private ListView msgListview;
	private SearchJcInfoAdapter jcinfoAdapter;
	private LoadMoreView loadMoreView;
	private List<SearchJcInfo> jcInfos;
	/**
	 * Zero-based index of the next page to request; it advances only after a fetch returns a list.
	 */
	private int page = 0;
	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_deal, null);
		initViews();
		GetJcInfoTask getJcInfoTask = new GetJcInfoTask();
		getJcInfoTask.execute();
		return view;
	}

	private void initViews() {
		// The adapter is bound to this exact list, so setDatas adds into it rather than replacing
		// it.
		jcInfos = new ArrayList<SearchJcInfo>();
		// A new view starts its list from the first page again.
		page = 0;
		msgListview = (ListView) view.findViewById(R.id.msgListView);
		jcinfoAdapter = new SearchJcInfoAdapter(getActivity(),
				ViewGroup.LayoutParams.MATCH_PARENT, jcInfos);
		loadMoreView = new LoadMoreView(getActivity());
		msgListview.addFooterView(loadMoreView);
		msgListview.setAdapter(jcinfoAdapter);
		loadMoreView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				loadMoreView.setLoading();
				GetJcInfoTask getJcInfoTask = new GetJcInfoTask();
				getJcInfoTask.execute();
			}
		});
	}

	private void setDatas(List<SearchJcInfo> jcInfos) {
		this.jcInfos.addAll(jcInfos);
		jcinfoAdapter.notifyDataSetChanged();
	}

	private class GetJcInfoTask extends AsyncTask<Void, Void, List<SearchJcInfo>> {

		@Override
		protected List<SearchJcInfo> doInBackground(Void... params) {
			// page is read when the task runs and incremented in onPostExecute, so the next task
			// asks for the following page.
			List<SearchJcInfo> jcInfos = DarhadApiImpl.getInstance().getFeedbackList(page);
			return jcInfos;
		}

		@Override
		protected void onPostExecute(List<SearchJcInfo> result) {
			super.onPostExecute(result);
			if (result != null) {
				setDatas(result);
				// With 10 rows, page goes from 0 to 1 and the footer can still load more; with 7
				// rows it also goes to 1, but setEnd marks the end. A null result leaves page as
				// it is, so the next tap asks for the same page again.
				page++;
				if (result.size() < 10) {
					loadMoreView.setEnd();
				}
			}
			// Runs after success and failure alike, so the footer always leaves its loading state.
			loadMoreView.setFinish();
		}
	}
}

/*
 * Lists the posts tied to the stored account phone number, one page at a time. onCreate builds the
 * list and starts the first fetch, and each tap on the footer starts another. Each fetch runs a
 * background task that asks the API singleton for that phone number and the current page. Back on
 * the UI thread, the task appends the rows, advances the page counter and sets the footer to
 * finished or to its end state. Because page is shared between fetches, it advances only after a
 * non-null result.
 */
package com.solnonia.mine;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ListView;

import com.solnonia.api.DarhadApiImpl;
import com.solnonia.inhome.search.SearchJcInfo;
import com.solnonia.inhome.search.SearchJcInfoAdapter;
import com.solnonia.nservice.R;
import com.solnonia.utils.GetUserAccountInfo;
import com.solnonia.widget.LoadMoreView;

import java.util.ArrayList;
import java.util.List;

public class MinePostsActivity extends Activity{

	private ListView minePostsListView;
	/**
	 * Zero-based page index sent with the next request. A failed fetch leaves it unchanged, so the
	 * next footer tap asks for the same page again.
	 */
	private int page = 0;
	private List<SearchJcInfo> jcInfos;
	private SearchJcInfoAdapter jcinfoAdapter;
	private LoadMoreView loadMoreView;
	private String phoneNumber;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mine_posts);
		initViews();
		GetMinePostsTask getJcInfoTask = new GetMinePostsTask();
		getJcInfoTask.execute();
	}
	
	private void initViews(){
		
		phoneNumber = GetUserAccountInfo.getInstance().getPhoneNumber(this);
		
		findViewById(R.id.back).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		jcInfos = new ArrayList<SearchJcInfo>();
		minePostsListView = (ListView) findViewById(R.id.minePostsListView);
		// The adapter wraps the same jcInfos list that setDatas appends to, so
		// notifyDataSetChanged is enough to show new rows.
		jcinfoAdapter = new SearchJcInfoAdapter(this, -1, jcInfos);
		loadMoreView = new LoadMoreView(this);
		// The footer is added before setAdapter because older Android versions only accept footer
		// views added before an adapter is set.
		minePostsListView.addFooterView(loadMoreView);
		minePostsListView.setAdapter(jcinfoAdapter);
		loadMoreView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				loadMoreView.setLoading();
				GetMinePostsTask getJcInfoTask = new GetMinePostsTask();
				getJcInfoTask.execute();
			}
		});
	}
	
	private void setDatas(List<SearchJcInfo> jcInfos){
		this.jcInfos.addAll(jcInfos);
		jcinfoAdapter.notifyDataSetChanged();
		loadMoreView.setFinish();
	}
	
	
	
	private class GetMinePostsTask extends AsyncTask<Void, Void, List<SearchJcInfo>>{

		@Override
		protected List<SearchJcInfo> doInBackground(Void... params) {
			List<SearchJcInfo> jcInfos = DarhadApiImpl.getInstance().myIssueInfo(phoneNumber,page);
			return jcInfos;
		}

		@Override
		protected void onPostExecute(List<SearchJcInfo> result) {
			super.onPostExecute(result);
			// A null result skips setDatas, so the footer is not reset and page stays where it
			// was.
			if(result != null){
				setDatas(result);
				page++;
				// a short page means there is nothing more to load
				if(result.size() < 10){
					// For example, a page of 7 rows shows the end state. Exactly 10 rows leaves
					// the footer clickable, and the next page, if it comes back empty, ends it.
					loadMoreView.setEnd();
				}
			}
		}
		
		
	}
}

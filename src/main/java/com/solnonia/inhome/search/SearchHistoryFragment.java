/*
 * Keeps a local SQLite list of past search terms and switches between showing that history list
 * and a paged list of remote search results. onCreateView opens the database, wires the views and
 * then loads the stored terms into historyStrings, newest first. The search button, a tap on a
 * history row and the load-more footer each start a GetJcInfoTask. That task reads the current box
 * text and page and appends what it gets to jcInfos. Typing while results are shown clears the
 * results, resets page and brings the history list back.
 */
package com.solnonia.inhome.search;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.solnonia.api.DarhadApiImpl;
import com.solnonia.common.Contract;
import com.solnonia.nservice.R;
import com.solnonia.widget.LoadMoreView;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索界面
 * 
 */
public class SearchHistoryFragment extends Fragment {

	private View view;
	private EditText etSearch;
	private LayoutInflater inflater;

	private ListView historyListView;
	/**
	 * The same list instance is handed to adapter, so each change here is followed by
	 * adapter.notifyDataSetChanged().
	 */
	private List<String> historyStrings;
	private SearchHistoryAdapter adapter;

	private View footerView;// 清空历史记录时的底部View

	private ListView msgListView;
	/**
	 * Shared by reference with jcinfoAdapter; results are appended, and the list is cleared only
	 * by the search button or by typing.
	 */
	private List<SearchJcInfo> jcInfos;
	private SearchJcInfoAdapter jcinfoAdapter;
	private LoadMoreView loadMoreView;

	private Button btnSearch;
	private SQLiteDatabase db;// 创建或打开已存在的数据库文件
	/**
	 * The page that the next GetJcInfoTask requests. It starts at 0 and goes up by one only after
	 * a page arrives without error.
	 */
	private int page = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		view = inflater.inflate(R.layout.fragment_search_history, null);
		historyStrings = new ArrayList<String>();

		// createDB must run first because both later calls use db, and initViews must run before
		// selectDB because selectDB notifies the adapter that initViews creates.
		createDB();
		initViews();
		selectDB();
		return view;
	}

	private void initViews() {
		loadMoreView = new LoadMoreView(getActivity());
		jcInfos = new ArrayList<SearchJcInfo>();

		msgListView = (ListView) view.findViewById(R.id.msgListView);
		msgListView.addFooterView(loadMoreView);
		jcinfoAdapter = new SearchJcInfoAdapter(getActivity(), -1, jcInfos);
		msgListView.setAdapter(jcinfoAdapter);

		etSearch = (EditText) view.findViewById(R.id.etSearch);
		loadMoreView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMoreView.setLoading();
				GetJcInfoTask getJcInfoTask = new GetJcInfoTask();
				getJcInfoTask.execute();
			}
		});

		etSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Acts only while results are shown. The setText in the history row click fires
				// this while history is still visible, so that click does not clear anything.
				if (historyListView.getVisibility() == View.GONE) {
					jcInfos.clear();
					page = 0;
					historyListView.setVisibility(View.VISIBLE);
					msgListView.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		btnSearch = (Button) view.findViewById(R.id.search);
		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Resets paging and results before the task runs, so a new term starts again from
				// page 0.
				page = 0;
				jcInfos.clear();
				loadMoreView.setLoading();
				historyListView.setVisibility(View.GONE);
				msgListView.setVisibility(View.VISIBLE);
				insertDB(etSearch.getText().toString());
				GetJcInfoTask getJcInfoTask = new GetJcInfoTask();
				getJcInfoTask.execute();
			}
		});

		footerView = inflater.inflate(R.layout.view_delete_history, null);
		historyListView = (ListView) view.findViewById(R.id.historyListView);
		adapter = new SearchHistoryAdapter(getActivity(), -1, historyStrings);
		historyListView.addFooterView(footerView);
		historyListView.setAdapter(adapter);

		footerView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				deleteDB();
			}
		});

		historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				String text = (String) adapter.getItem(position);
				etSearch.setText(text);
				historyListView.setVisibility(View.GONE);
				msgListView.setVisibility(View.VISIBLE);
				loadMoreView.setLoading();
				GetJcInfoTask getJcInfoTask = new GetJcInfoTask();
				getJcInfoTask.execute();
				// Puts the cursor at the end of the text that was just filled in.
				etSearch.setSelection(text.length());
			}
		});

	}

	/**
	 * 创建数据库并创建表
	 */
	private void createDB() {
		db = getActivity().openOrCreateDatabase("HistorySearchTexts.db", Context.MODE_APPEND, null);

		db.execSQL("CREATE TABLE IF NOT EXISTS history "//
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT, "//
				+ "text VERVHAR)");
	}

	/**
	 * 插入数据表
	 */
	private void insertDB(String text) {
		// Empty text is not stored, and a term already in the table is not stored twice. A new
		// term is prepended to match the newest-first order; for example, [b, a] plus c gives [c,
		// b, a].
		if (text != null && !"".equals(text)) {
			if (!selectDB(text)) {
				db.execSQL("INSERT INTO history VALUES (NULL, ?)", new Object[] { text });

				historyStrings.add(0, text);
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * 判断是否存在该词汇
	 */
	private boolean selectDB(String text) {
		// True on the first row whose text equals the argument exactly.
		Cursor cursor = db.rawQuery("SELECT text FROM history WHERE text = ?", new String[] { text });
		while (cursor.moveToNext()) {
			String dbText = cursor.getString(cursor.getColumnIndex("text"));
			if (text.equals(dbText)) {
				cursor.close();
				return true;
			}
		}
		cursor.close();
		return false;
	}

	/**
	 * 查询数据库
	 */
	private void selectDB() {
		Cursor cursor = db.rawQuery("SELECT * FROM history", null);
		// 光标移动
		while (cursor.moveToNext()) {
			cursor.getInt(cursor.getColumnIndex("_id"));
			String text = cursor.getString(cursor.getColumnIndex("text"));

			// Each row is inserted at index 0, so the last row the cursor returns is listed first.
			historyStrings.add(0, text);
		}
		cursor.close();
		adapter.notifyDataSetChanged();
	}

	public void deleteDB() {
		// 清空历史记录
		db.delete("history", null, null);
		db.close();
		// 重新打开数据库
		createDB();
		historyStrings.clear();
		adapter.notifyDataSetChanged();
	}

	private void setDatas(List<SearchJcInfo> jcInfos) {
		// Appends rather than replaces, so each loaded page follows the previous one; setFinish
		// takes the footer out of its loading state.
		this.jcInfos.addAll(jcInfos);
		jcinfoAdapter.notifyDataSetChanged();
		loadMoreView.setFinish();
	}

	private class GetJcInfoTask extends AsyncTask<Void, Void, List<SearchJcInfo>> {

		@Override
		protected List<SearchJcInfo> doInBackground(Void... params) {
			// The text and page are read when the task runs, and the text is trimmed here, unlike
			// the value passed to insertDB.
			List<SearchJcInfo> jcInfos = DarhadApiImpl.getInstance().searchJcInfos(etSearch.getText().toString().trim(), page);
			return jcInfos;
		}

		@Override
		protected void onPostExecute(List<SearchJcInfo> result) {
			super.onPostExecute(result);
			// A null result counts as a failure. page is not advanced then, so the next load-more
			// asks for the same page again.
			if (result != null) {
				setDatas(result);
				page++;
				// 不足一页时说明已无更多数据
				if (result.size() < 10) {
					loadMoreView.setEnd();
				}
			} else if (getActivity() != null) {
				loadMoreView.setFinish();
				Toast.makeText(getActivity(), Contract.ERROR_MESSAGE, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Closes the database that onCreateView opened for this view.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		db.close();
	}

}

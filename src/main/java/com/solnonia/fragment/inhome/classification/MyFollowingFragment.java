/*
 * Keeps the user's three most recently followed items, stores them in the SQLite table myfollow
 * and shows them as tappable labels in followLayout. onCreateView opens the database, reads the
 * saved rows into myfollowingModels and draws them. It then registers with MyFollowingChangeTask,
 * so each new item is pushed to the front of the list. After every change the whole table is
 * cleared and rewritten from the list, so the list and the table hold the same rows in the same
 * order.
 */
package com.solnonia.fragment.inhome.classification;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnonia.nservice.R;
import com.solnonia.secondlevel.SecondLevelActivity;

import java.util.ArrayList;
import java.util.List;

public class MyFollowingFragment extends Fragment implements
		OnMyFollowingChangeListener {
	private View view;
	/**
	 * In-memory copy of the saved rows, newest first; initViews replaces it with an empty list for
	 * each new view.
	 */
	List<MyFollowingModel> myfollowingModels;
	private Button btnDelete;
	private SQLiteDatabase db;
	private String tag = "DB";
	private LinearLayout followLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_inhome_myfollow, null);
		initViews();
		// createDB must run before selectDB, because selectDB queries the db that createDB opens.
		createDB();
		selectDB();
		MyFollowingChangeTask.getInstance().addListener(this);
		return view;
	}

	private void initViews() {
		myfollowingModels = new ArrayList<MyFollowingModel>();
		btnDelete = (Button) view.findViewById(R.id.delete);
		btnDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clears the table, the list and the labels together, then hides the button until
				// showText adds a label again.
				deleteDB();
				myfollowingModels.clear();
				followLayout.removeAllViews();
				btnDelete.setVisibility(View.GONE);

			}
		});
		followLayout = (LinearLayout) view.findViewById(R.id.followLayout);
	}

	@Override
	public void onMyFollowChange(MyFollowingModel myFollowingModel) {
		// An item is ignored if it has no parent name or if its childId is already in the list.
		if (myFollowingModel.getParentName() != null
				&& !myFollowingModel.getParentName().equals("")
				&& !isFinded(myFollowingModel)) {
			// Caps the list at three: with [A, B, C] and a new D, C at index 2 is dropped and D is
			// inserted first, giving [D, A, B].
			if (myfollowingModels.size() >= 3) {
				myfollowingModels.remove(2);
			}
			myfollowingModels.add(0, myFollowingModel);
			// deleteDB closes and reopens db, so the inserts that follow run on a fresh
			// connection.
			deleteDB();
			followLayout.removeAllViews();
			for (MyFollowingModel mfm : myfollowingModels) {
				insertDB(mfm);
				showText(mfm);
			}
		}
	}

	private void showText(final MyFollowingModel myFollowingModel) {
		if (myFollowingModel != null) {
			TextView textView = new TextView(getActivity());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// Three pixels on each side keep adjacent labels apart.
			params.setMargins(3, 0, 3, 0);
			textView.setLayoutParams(params);
			textView.setBackgroundResource(R.drawable.following_bg);
			textView.setTextColor(Color.WHITE);
			textView.setText(myFollowingModel.getChildName());
			textView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("id", myFollowingModel.getParentId());
					intent.putExtra("childId", myFollowingModel.getChildId());
					intent.putExtra("title", myFollowingModel.getParentName());
					intent.putExtra("childTitle", myFollowingModel.getChildName());
					// If type is not a number, the type extra is left out.
					try {
						intent.putExtra("type",
								Integer.parseInt(myFollowingModel.getType()));
					} catch (Exception e) {
					}
					intent.setClass(getActivity(), SecondLevelActivity.class);
					startActivity(intent);
				}
			});
			followLayout.addView(textView);
			btnDelete.setVisibility(View.VISIBLE);
		}
	}

	private void createDB() {
		db = getActivity().openOrCreateDatabase("Myfollowing.db",
				Context.MODE_APPEND, null);
		// The column order here must match the positional VALUES in insertDB.
		db.execSQL("CREATE TABLE IF NOT EXISTS myfollow (_id INTEGER PRIMARY KEY AUTOINCREMENT, parentId INTEGER,childId INTEGER,firstId INTEGER,parentName VERCHAR,childName VERCHAR,firstName VERCHAR,type VERCHAR)");
	}

	private void selectDB() {
		Cursor c = db.rawQuery("SELECT * FROM myfollow", null);
		while (c.moveToNext()) {
			MyFollowingModel myFollowingModel = new MyFollowingModel();
			myFollowingModel.setChildId(c.getInt(c
					.getColumnIndex("childId")));
			myFollowingModel.setChildName(c.getString(c
					.getColumnIndex("childName")));
			myFollowingModel.setParentId(c.getInt(c
					.getColumnIndex("parentId")));
			myFollowingModel.setParentName(c.getString(c
					.getColumnIndex("parentName")));
			myFollowingModel.setType(c.getString(c.getColumnIndex("type")));
			myFollowingModel.setFirstId(c.getInt(c
					.getColumnIndex("firstId")));
			myFollowingModel.setFirstName(c.getString(c
					.getColumnIndex("firstName")));
			myfollowingModels.add(myFollowingModel);
		}
		c.close();
		if (myfollowingModels.size() > 0) {
			for (MyFollowingModel mfm : myfollowingModels) {
				showText(mfm);
			}
		}
	}

	/**
	 * Matches on childId alone; parent and type are not compared.
	 */
	private boolean isFinded(MyFollowingModel myFollowingModel) {
		for (MyFollowingModel mfm : myfollowingModels) {
			if (mfm.getChildId() == myFollowingModel.getChildId()) {
				return true;
			}
		}
		return false;
	}

	private void insertDB(MyFollowingModel myFollowingModel) {
		if (myFollowingModel != null) {
			// NULL lets SQLite assign _id; the other seven values follow the table's column order.
			db.execSQL(
					"INSERT INTO myfollow VALUES (NULL, ?,?,?,?,?,?,?)",
					new Object[] { myFollowingModel.getParentId(),
							myFollowingModel.getChildId(),
							myFollowingModel.getFirstId(),
							myFollowingModel.getParentName(),
							myFollowingModel.getChildName(),
							myFollowingModel.getFirstName(),
							myFollowingModel.getType() });
		}
	}

	/**
	 * 删除数据
	 */
	public void deleteDB() {
		// Removes every row, then reopens the database through createDB, so db stays usable for
		// the caller.
		db.delete("myfollow", null, null);
		db.close();
		createDB();
	}

	/**
	 * Pairs with onCreateView, which registers the listener and opens the database again for each
	 * new view.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		MyFollowingChangeTask.getInstance().removeListener(this);
		// Closes the connection opened by the last call to createDB.
		db.close();
	}
}

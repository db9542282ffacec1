/*
 * Two-column picker for the sub-types of one category. Picking a type in the left list either
 * fills and shows a right-hand list of its sub entries or, when it has none, reports the choice at
 * once. A final pick is reported twice: to the classification change broadcaster, flagged by
 * whether the host context is a publish screen, and to the my-following broadcaster as a model of
 * the pick. The host should call setContent with the types and setParentContent before any pick,
 * since both reports carry the parent values.
 */
package com.solnonia.secondlevel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.solnonia.fragment.inhome.classification.MyFollowingChangeTask;
import com.solnonia.fragment.inhome.classification.MyFollowingModel;
import com.solnonia.nservice.R;
import com.solnonia.publish.PublishCarActivity;
import com.solnonia.publish.PublishMsgActivity;

import java.util.ArrayList;
import java.util.List;

public class SecondLevelView extends LinearLayout {

	private ListView childListView, subListView;
	private SecondLevelAdpater childAdpater;
	private ThirdLevelAdpater thirdLevelAdpater;
	private List<SecondLevelTypeModel> childTypeModels;
	private List<ThirdLevelModel> thirdLevelModels;
	/**
	 * The context the view was built with; its class decides whether picks are flagged as made on
	 * a publish screen.
	 */
	private Context context;

	/**
	 * classificationName holds the left pick's name; after a sub pick, "-" and the sub entry's
	 * name are appended to it.
	 */
	private String parentName, classificationName, parentType;
	private int parentId;

	public SecondLevelView(Context context) {
		super(context);
		classificationName = "";
		inflate(context);
	}

	public SecondLevelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		classificationName = "";
		inflate(context);
	}

	private void inflate(Context context) {
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_childclasification, this);
		initViews(inflater);
	}

	private void initViews(LayoutInflater inflater) {
		// Each adapter holds one of these lists, so the lists change by editing them and then
		// notifying the adapter.
		thirdLevelModels = new ArrayList<ThirdLevelModel>();
		childTypeModels = new ArrayList<SecondLevelTypeModel>();
		childListView = (ListView) findViewById(R.id.childListView);
		subListView = (ListView) findViewById(R.id.subListview);

		childAdpater = new SecondLevelAdpater(context, -1, childTypeModels);
		thirdLevelAdpater = new ThirdLevelAdpater(context, -1, thirdLevelModels);
		subListView.setAdapter(thirdLevelAdpater);
		childListView.setAdapter(childAdpater);
		childListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				thirdLevelModels.clear();
				SecondLevelTypeModel slt = (SecondLevelTypeModel) childAdpater
						.getItem(position);
				// The name is kept so that a following sub pick can append to it.
				classificationName = slt.getName();
				if (slt.getThirdLevelModels().size() > 0) {
					thirdLevelModels.addAll(slt.getThirdLevelModels());
					thirdLevelAdpater.notifyDataSetChanged();
					subListView.setVisibility(View.VISIBLE);
				} else {
					// A type without sub entries closes the sub list of an earlier pick.
					thirdLevelAdpater.notifyDataSetChanged();
					subListView.setVisibility(View.GONE);
					boolean isFromPublish = false;
					if (context instanceof PublishMsgActivity
							|| context instanceof PublishCarActivity) {
						isFromPublish = true;
					}
					// Ids go out as text, and the parent id is the one given to setParentContent.
					ClassificationChangeTask.getInstance().fireMessage(
							classificationName, parentId + "", slt.getId() + "", isFromPublish);
				
					
					MyFollowingModel myFollowingModel = new MyFollowingModel();
					myFollowingModel.setChildId(slt.getId());
					myFollowingModel.setParentId(parentId);
					myFollowingModel.setParentName(parentName);
					myFollowingModel.setType(parentType);
					myFollowingModel.setChildName(slt.getName());
					MyFollowingChangeTask.getInstance().fireMsg(myFollowingModel);
				}

				// Stores the picked position in the adapter, then redraws the list so the adapter
				// can render the chosen row.
				childAdpater.setSelectedItem(position);
				childAdpater.notifyDataSetInvalidated();

			}
		});

		subListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ThirdLevelModel tlm = (ThirdLevelModel) thirdLevelAdpater
						.getItem(position);
				// Joins the left pick's name with the sub entry's name: for example "A" and "B"
				// give "A-B". This joined name is also the child name in the follow model.
				classificationName += "-" + tlm.getName();
				subListView.setVisibility(View.GONE);
				MyFollowingModel myFollowingModel = new MyFollowingModel();
				myFollowingModel.setChildId(tlm.getId());
				myFollowingModel.setParentId(parentId);
				myFollowingModel.setParentName(parentName);
				myFollowingModel.setType(parentType);
				myFollowingModel.setChildName(classificationName);
				MyFollowingChangeTask.getInstance().fireMsg(myFollowingModel);
				
				boolean isFromPublish = false;
				if (context instanceof PublishMsgActivity
						|| context instanceof PublishCarActivity) {
					isFromPublish = true;
				}
				ClassificationChangeTask.getInstance().fireMessage(
						classificationName, parentId + "", tlm.getId() + "", isFromPublish);
			}
		});
		
		// Any change of scroll state in the left list empties and hides the sub list.
		childListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				thirdLevelModels.clear();
				thirdLevelAdpater.notifyDataSetChanged();
				subListView.setVisibility(View.GONE);
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	/**
	 * Replaces the types in place, inside the list the adapter already holds.
	 */
	public void setContent(List<SecondLevelTypeModel> models) {
		childTypeModels.clear();
		childTypeModels.addAll(models);
		childAdpater.notifyDataSetChanged();
	}

	/**
	 * These values are only stored here and are read later to fill the messages sent on a pick.
	 */
	public void setParentContent(String content, int id, String parentType) {
		parentId = id;
		parentName = content;
		this.parentType = parentType;
	}
}

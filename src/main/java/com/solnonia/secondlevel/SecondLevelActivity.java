/*
 * Shows a second-level listing screen whose list lives in a content fragment. The screen has a
 * title bar, a search field and three drop-down filters: sort order, city and sub-type. onCreate
 * wires the views, starts two background loads (cities and sub-types) and registers with the city
 * and classification change broadcasters; onDestroy removes both registrations. Each loader builds
 * its popup once, and a flag given to the loader decides whether that popup opens as soon as the
 * data arrives. So the startup loads only prepare the popups, while a tap on a filter with no
 * popup yet loads and then shows it. City and sub-type picks come back through onCityChange and
 * onClassificationChangeListener, which close the popup and relabel the filter.
 */
package com.solnonia.secondlevel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.solnonia.api.DarhadApiImpl;
import com.solnonia.common.Contract;
import com.solnonia.fragment.homepage.inhome.address.AddressView;
import com.solnonia.fragment.homepage.inhome.address.CityChangeTask;
import com.solnonia.fragment.homepage.inhome.address.CityModel;
import com.solnonia.fragment.homepage.inhome.address.OnCityChangedListener;
import com.solnonia.nservice.R;
import com.solnonia.publish.PublishCarActivity;
import com.solnonia.publish.PublishMsgActivity;

import java.util.List;

public class SecondLevelActivity extends FragmentActivity implements
		OnCityChangedListener, OnClassificationChangeListener {

	private Button btnPublish;
	private Button btnQurey;
	private Button btnBack;
	private TextView tvTitle;
	private String titleName;
	/**
	 * Category id from the launching intent, or -1 when the extra is absent. It is sent as the
	 * parent id for the sub-type load and to the publish screens, and the value 108 hides the
	 * publish button.
	 */
	private int id = -1;
	/**
	 * Info type as text, built from the intent's int extra. "0" opens the message publish screen
	 * and any other value opens the car publish screen; a missing extra gives "-1".
	 */
	private String type = "0";
	/**
	 * Passed to the startup city load, so that load builds the city popup without showing it.
	 */
	private boolean fromBtn = false;
	private int sortlayoutHeihgt = 0;

	private LinearLayout sortLayout;
	private SecondLeveLContentFragment secondlevelcontentfragment;
	private TextView tvSort, tvAddress, tvClassification;
	private AddressView addressView;
	private SecondLevelView childView;
	/**
	 * Each popup stays null until it is first built and is then reused. A null popup is what makes
	 * a filter tap start a load instead of showing the popup.
	 */
	private PopupWindow popupWindow;
	private PopupWindow popupWindowSort;
	private PopupWindow popupWindowClassification;
	private EditText etSort;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_child);
		initVews();
		// Both loads start with the show flag off, so the popups are ready before the first tap.
		// On failure a toast appears and the popup stays null, so a later tap retries the load.
		LoadCityTask loadCityTask = new LoadCityTask(fromBtn);
		loadCityTask.execute();
		LoadChildType loadChildType = new LoadChildType(false);
		loadChildType.execute();

		// Registering here lets this screen receive the city and sub-type picks made in the popup
		// views; onDestroy removes both registrations.
		CityChangeTask.getInstance().addMessage(this);
		ClassificationChangeTask.getInstance().addListener(this);
	}

	@SuppressLint("NewApi")
	private void initVews() {
		etSort = (EditText) findViewById(R.id.sort);
		etSort.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				InputMethodManager manager = (InputMethodManager) v
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				// Returning false below lets the EditText still handle every key, including Enter.
				// Enter searches once, on its key down.
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) { // 回车键
					// The trimmed text is handed to the fragment; an empty field passes an empty
					// string.
					secondlevelcontentfragment.setSortTitle(etSort.getText()
							.toString().trim());
				}

				return false;
			}
		});
		sortLayout = (LinearLayout) findViewById(R.id.sortLayout);
		// The fragment is declared in the layout, so it exists once setContentView has run. The
		// search and sort calls rely on this reference.
		secondlevelcontentfragment = (SecondLeveLContentFragment) getSupportFragmentManager()
				.findFragmentById(R.id.secondlevelcontentfragment);
		btnPublish = (Button) findViewById(R.id.publish);
		btnQurey = (Button) findViewById(R.id.query);
		btnBack = (Button) findViewById(R.id.back);
		tvTitle = (TextView) findViewById(R.id.title);

		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btnQurey.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		tvSort = (TextView) findViewById(R.id.tvsort);
		tvAddress = (TextView) findViewById(R.id.tvaddress);
		tvClassification = (TextView) findViewById(R.id.tvclassification);

		// A missing or empty title finishes the activity, but finish only schedules the close, so
		// the rest of setup still runs.
		titleName = this.getIntent().getStringExtra("title");
		if (titleName == null || titleName.equals("")) {
			finish();
		}

		id = this.getIntent().getIntExtra("id", -1);
		// Concatenation turns the int into text: for example 2 becomes "2", and a missing extra
		// becomes "-1".
		type = this.getIntent().getIntExtra("type", -1) + "";

		String childTitle = "";
		try {
			childTitle = (String) this.getIntent().getStringExtra("childTitle");
		} catch (Exception e) {

		}
		// With no childTitle extra, the classification label falls back to the main title.
		if (childTitle == null) {
			tvClassification.setText(titleName);
		} else {
			tvClassification.setText(childTitle);
		}
		tvTitle.setText(titleName);
		
		
		if(id == 108){
			btnPublish.setVisibility(View.GONE);
		}

		btnPublish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both branches send the same three extras; only the target screen differs.
				if (type.equals("0")) {
					Intent intent = new Intent();
					intent.putExtra("title", titleName);
					intent.putExtra("dafenleiId", id);
					intent.putExtra("infotype", type);
					intent.setClass(SecondLevelActivity.this,
							PublishMsgActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent();
					intent.putExtra("title", titleName);
					intent.putExtra("dafenleiId", id);
					intent.putExtra("infotype", type);
					intent.setClass(SecondLevelActivity.this,
							PublishCarActivity.class);
					startActivity(intent);
				}
			}
		});

		tvAddress.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The arrow turns up on tap and turns back down in the popup's dismiss listener.
				tvAddress.setCompoundDrawablesWithIntrinsicBounds(
						null,
						null,
						getResources().getDrawable(
								R.drawable.dropup), null);

				// With no popup yet, a new load starts with the show flag set, so the list opens
				// when the data arrives. If the startup load finishes first, this second result
				// reuses that popup and only shows it.
				if (popupWindow == null) {
					LoadCityTask loadCityTask = new LoadCityTask(true);
					loadCityTask.execute();
				} else {
					if (popupWindow != null && !popupWindow.isShowing()) {
						popupWindow.showAsDropDown(tvAddress);
					}
				}
			}
		});

		tvSort.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The sort popup needs no data, so it is built on the first tap and reused
				// afterwards.
				initSortPopupWindow();
				tvSort.setCompoundDrawablesWithIntrinsicBounds(
						null,
						null,
						getResources().getDrawable(
								R.drawable.dropup), null);

				popupWindowSort.showAsDropDown(tvSort);
			}
		});
		tvClassification.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tvClassification.setCompoundDrawablesWithIntrinsicBounds(
						null,
						null,
						getResources().getDrawable(
								R.drawable.dropup), null);
				if (popupWindowClassification == null) {
					LoadChildType loadChildType = new LoadChildType(true);
					loadChildType.execute();
				} else {
					if (popupWindowClassification != null
							&& !popupWindowClassification.isShowing()) {
						popupWindowClassification.showAsDropDown(tvClassification);
					}
				}
			}
		});
	}

	private void initSortPopupWindow() {
		if (popupWindowSort == null) {
			View view = getLayoutInflater().inflate(R.layout.view_sort, null);
			TextView tvPublish = (TextView) view.findViewById(R.id.publish);
			TextView tvTime = (TextView) view.findViewById(R.id.time);
			TextView hitView = (TextView) view.findViewById(R.id.hit);

			tvPublish.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Each option closes the popup, passes a sort code to the fragment and
					// relabels the filter. The codes 0, 1 and 2 go with the three options in
					// order.
					if (popupWindowSort.isShowing()) {
						popupWindowSort.dismiss();
					}
					secondlevelcontentfragment.setSort(0);
					tvSort.setText("智能排序");
				}
			});
			tvTime.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (popupWindowSort.isShowing()) {
						popupWindowSort.dismiss();
					}
					secondlevelcontentfragment.setSort(1);
					tvSort.setText("时间优先");
				}
			});
			hitView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (popupWindowSort.isShowing()) {
						popupWindowSort.dismiss();
					}
					secondlevelcontentfragment.setSort(2);
					tvSort.setText("人气优先");
				}
			});

			// The BitmapDrawable background, outside touch and focus let a tap outside the popup
			// or Back dismiss it. Dismissal fires the listener that turns the arrow back down.
			popupWindowSort = new PopupWindow(view, LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT);

			popupWindowSort
					.setBackgroundDrawable(new BitmapDrawable());
			popupWindowSort.setOutsideTouchable(true);
			popupWindowSort.setAnimationStyle(R.style.popwin_anim_style);
			popupWindowSort.setFocusable(true);
			popupWindowSort.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					tvSort.setCompoundDrawablesWithIntrinsicBounds(
							null,
							null,
							getResources().getDrawable(
									R.drawable.dropdown), null);
				}
			});
		}

	}

	/**
	 * Builds the city popup only on the first successful load. Later calls do not refresh its
	 * content; they show the popup when fromBtn is set and the activity is not finishing.
	 */
	private void initAddressView(List<CityModel> models, boolean fromBtn) {
		if (popupWindow == null) {
			addressView = new AddressView(SecondLevelActivity.this);
			popupWindow = new PopupWindow(addressView, LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT);

			addressView.setContent(models);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setOutsideTouchable(true);
			popupWindow.setAnimationStyle(R.style.popwin_anim_style);
			popupWindow.setFocusable(true);
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					tvAddress.setCompoundDrawablesWithIntrinsicBounds(
							null,
							null,
							getResources().getDrawable(
									R.drawable.dropdown), null);
				}
			});
		}
		// The load may end after the screen has begun closing, and isFinishing keeps the popup
		// from being shown then.
		if (fromBtn && popupWindow != null && !isFinishing()) {
			popupWindow.showAsDropDown(tvAddress);
		}
		// This listener is set again on every call, each time replacing the previous one.
		addressView.getBackBtn().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
			}
		});
	}

	/**
	 * Uses the same build-once pattern as the city popup. The view also receives the title, id and
	 * type, which it puts into the messages it sends on a pick.
	 */
	private void initClassification(List<SecondLevelTypeModel> childTypeModels,
			boolean isFromClas) {
		if (popupWindowClassification == null) {
			childView = new SecondLevelView(SecondLevelActivity.this);
			popupWindowClassification = new PopupWindow(childView,
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			childView.setContent(childTypeModels);
			childView.setParentContent(titleName, id, type);
			popupWindowClassification.setBackgroundDrawable(new BitmapDrawable());
			popupWindowClassification.setOutsideTouchable(true);
			popupWindowClassification.setAnimationStyle(R.style.popwin_anim_style);
			popupWindowClassification.setFocusable(true);
			popupWindowClassification.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					tvClassification.setCompoundDrawablesWithIntrinsicBounds(
							null,
							null,
							getResources().getDrawable(
									R.drawable.dropdown), null);
				}
			});
		}
		if (isFromClas && popupWindowClassification != null && !isFinishing()) {
			popupWindowClassification.showAsDropDown(tvClassification);
		}
		
	}

	public void hidSortLayout(boolean hid) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Open popups are dismissed here so that no popup window stays up over the destroyed
		// activity.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		
		if (popupWindowClassification != null
				&& popupWindowClassification.isShowing()) {
			popupWindowClassification.dismiss();
		}
		if (popupWindowSort != null && popupWindowSort.isShowing()) {
			popupWindowSort.dismiss();
		}
		
		// The two removals pair with the registrations in onCreate.
		CityChangeTask.getInstance().removeMessage(this);
		ClassificationChangeTask.getInstance().removeListener(this);
	}

	/**
	 * Picks made from a publish screen are ignored here. Other picks close the city popup and set
	 * the label to name, dash, code: for example "A" and "01" show "A-01".
	 */
	@Override
	public void onCityChange(String sCode, String cityName, String countryCode,
			boolean isFromPublish) {
		if(!isFromPublish){
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			tvAddress.setText(cityName + "-" + countryCode);
		}
	}

	@Override
	public void onClassificationChangeListener(String classification,
			String fenlei, String fenleiChildId, boolean isFromPublish) {
		// Picks flagged as coming from a publish screen are ignored. Other picks close the
		// sub-type popup and show the chosen name.
		if(!isFromPublish){
			if (popupWindowClassification != null && popupWindowClassification.isShowing()) {
				popupWindowClassification.dismiss();
			}
			tvClassification.setText(classification);
		}
	}

	/**
	 * Fetches the city models off the main thread and builds the popup in onPostExecute on the
	 * main thread. Its own fromBtn field is separate from the activity's field.
	 */
	private class LoadCityTask extends
			AsyncTask<Void, Void, List<CityModel>> {
		boolean fromBtn = false;

		public LoadCityTask(boolean fromBtn) {
			this.fromBtn = fromBtn;
		}

		@Override
		protected List<CityModel> doInBackground(Void... params) {
			List<CityModel> cityModels = DarhadApiImpl.getInstance()
					.getCityModels();
			return cityModels;
		}

		@Override
		protected void onPostExecute(List<CityModel> result) {
			super.onPostExecute(result);
			// A null result is the failure case and only shows a toast, leaving the popup null.
			if (result != null) {
				initAddressView(result, fromBtn);
			} else {
				Toast.makeText(SecondLevelActivity.this, Contract.ERROR_MESSAGE,
						Toast.LENGTH_SHORT).show();
			}
		}

	}
	
	
	/**
	 * Loads the sub-types for this screen's category, passing id as text: for example -1 becomes
	 * "-1".
	 */
	private class LoadChildType extends AsyncTask<Void, Void, List<SecondLevelTypeModel>>{

		  boolean fromBtnChild = false;
		
		public LoadChildType(boolean fromBtn) {
			this.fromBtnChild = fromBtn;
		}
		
		@Override
		protected List<SecondLevelTypeModel> doInBackground(Void... params) {
			List<SecondLevelTypeModel> childTypeModels = DarhadApiImpl.getInstance().getChildTypeModels(id + "");
			return childTypeModels;
		}

		@Override
		protected void onPostExecute(List<SecondLevelTypeModel> result) {
			super.onPostExecute(result);
			
			// On null, a toast is shown and popupWindowClassification stays null, so the next tap
			// on the label loads again.
			if(result != null){
				initClassification(result, fromBtnChild);
			}else{
				Toast.makeText(SecondLevelActivity.this, Contract.ERROR_MESSAGE, Toast.LENGTH_SHORT).show();
			}
		}
	
		
	}
}

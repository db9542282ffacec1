/*
 * Hosts the app's four bottom-bar sections (home, deal, publish, mine) in one frame layout and
 * checks for an app update on start. HomeFragment is placed with replace in onCreate. The other
 * three fragments are created on their first tap and added to the same container, after which
 * switching only shows and hides them, so each keeps its views and state. Each click opens a fresh
 * transaction in the shared fragmentTransaction field and may add fragments to it.
 * showAndHideFragments then sets the slide direction, toggles visibility, commits, recolors the
 * bar and records cuurentID. The back key sends the app to the home screen instead of finishing
 * this activity.
 */
package com.solnonia.nservice;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solnonia.api.DarhadApiImpl;
import com.solnonia.common.Contract;
import com.solnonia.fragment.homepage.DealFragment;
import com.solnonia.fragment.homepage.HomeFragment;
import com.solnonia.fragment.homepage.MineFragment;
import com.solnonia.fragment.homepage.PublishFragment;
import com.solnonia.mine.AppVersionModel;

import java.io.File;
import java.util.List;

public class MainActivity extends FragmentActivity implements OnClickListener {

	private FragmentManager fragmentManager;
	/**
	 * Transaction for the current tab switch. onClick begins it and showAndHideFragments commits
	 * it, so on each click they must run in that order.
	 */
	private FragmentTransaction fragmentTransaction;

	private RelativeLayout home;
	private RelativeLayout deal;
	private RelativeLayout publish;
	private RelativeLayout mine;

	private TextView txDeal;
	private TextView txHome;
	private TextView txPublish;
	private TextView txMine;

	private ImageView imgDeal;
	private ImageView imgHome;
	private ImageView imgPublish;
	private ImageView imgMine;

	/**
	 * Container id set in setDefaultFragmentAndInitFragment; every section fragment is added to
	 * it.
	 */
	private int layoutID;
	/**
	 * Section shown now, starting at HOME. It is compared with the tapped section's Contract value
	 * to choose left or right slide animations.
	 */
	private int cuurentID = Contract.HOME;

	private String versionName;

	/**
	 * Deal, mine and publish stay null until their tab is first tapped. onClick uses that null to
	 * decide whether to create and add them.
	 */
	private DealFragment dealFragment;
	private HomeFragment homeFragment;
	private MineFragment mineFragment;
	private PublishFragment publishFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		initBottomBar();
		// Runs before any tap can arrive, so layoutID and homeFragment are set before onClick
		// relies on them.
		setDefaultFragmentAndInitFragment();
		// Read before the update task starts because its onPostExecute compares against this
		// value.
		versionName = getAppVersionName();
		updateTask task = new updateTask();
		task.execute();
	}

	/**
	 * Super is not called, so no view or fragment state is written to outState.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	private List<File> files;

	private void setDefaultFragmentAndInitFragment() {
		layoutID = R.id.framlayout;
		// 获取fragmentManager
		fragmentManager = getSupportFragmentManager();
		fragmentTransaction = fragmentManager.beginTransaction();
		homeFragment = new HomeFragment();
		// replace rather than add, so the container starts holding only the home fragment.
		fragmentTransaction.replace(layoutID, homeFragment);
		fragmentTransaction.commit();

	}

	private void initBottomBar() {
		home = (RelativeLayout) findViewById(R.id.home);
		deal = (RelativeLayout) findViewById(R.id.deal);
		publish = (RelativeLayout) findViewById(R.id.publish);
		mine = (RelativeLayout) findViewById(R.id.mine);

		home.setOnClickListener(this);
		deal.setOnClickListener(this);
		publish.setOnClickListener(this);
		mine.setOnClickListener(this);

		txDeal = (TextView) findViewById(R.id.tx_deal);
		txHome = (TextView) findViewById(R.id.tx_home);
		txMine = (TextView) findViewById(R.id.tx_mine);
		txPublish = (TextView) findViewById(R.id.tx_publish);

		imgDeal = (ImageView) findViewById(R.id.img_deal);
		imgHome = (ImageView) findViewById(R.id.img_home);
		imgMine = (ImageView) findViewById(R.id.img_mine);
		imgPublish = (ImageView) findViewById(R.id.img_publish);

	}

	@Override
	public void onClick(View v) {
		// A new transaction is begun for every click because a committed transaction cannot be
		// reused.
		fragmentManager = getSupportFragmentManager();
		fragmentTransaction = fragmentManager.beginTransaction();
		switch (v.getId()) {
		case R.id.home:
			showAndHideFragments(Contract.HOME);
			break;
		case R.id.deal:
			if (dealFragment == null) {
				// These animations apply to the add operations queued next. If Contract.DEAL is
				// lower than the current section's value, the new fragment slides in from the
				// left; otherwise it slides in from the right. showAndHideFragments sets them
				// again for its own show and hide operations.
				if (Contract.DEAL < cuurentID) {
					fragmentTransaction.setCustomAnimations(
							R.anim.slide_in_left, R.anim.slide_out_right);
				} else {
					fragmentTransaction.setCustomAnimations(
							R.anim.slide_in_right, R.anim.slide_out_left);
				}
				if (homeFragment == null) {
					homeFragment = new HomeFragment();
					fragmentTransaction.add(layoutID, homeFragment);
				}
				// Added without hiding the others, because showAndHideFragments hides every
				// visible fragment in this same transaction.
				dealFragment = new DealFragment();
				fragmentTransaction.add(layoutID, dealFragment);
			}
			showAndHideFragments(Contract.DEAL);
			break;
		case R.id.publish:
			if (publishFragment == null) {

				if (Contract.PUBLISH < cuurentID) {
					fragmentTransaction.setCustomAnimations(
							R.anim.slide_in_left, R.anim.slide_out_right);
				} else {
					fragmentTransaction.setCustomAnimations(
							R.anim.slide_in_right, R.anim.slide_out_left);
				}

				if (homeFragment == null) {
					homeFragment = new HomeFragment();
					fragmentTransaction.add(layoutID, homeFragment);
				}
				publishFragment = new PublishFragment();
				fragmentTransaction.add(layoutID, publishFragment);
			}
			showAndHideFragments(Contract.PUBLISH);

			break;
		case R.id.mine:
			if (mineFragment == null) {
				if (Contract.MINE < cuurentID) {
					fragmentTransaction.setCustomAnimations(
							R.anim.slide_in_left, R.anim.slide_out_right);
				} else {
					fragmentTransaction.setCustomAnimations(
							R.anim.slide_in_right, R.anim.slide_out_left);
				}
				if (homeFragment == null) {
					homeFragment = new HomeFragment();
					fragmentTransaction.add(layoutID, homeFragment);
				}
				mineFragment = new MineFragment();
				fragmentTransaction.add(layoutID, mineFragment);
			}
			showAndHideFragments(Contract.MINE);
			break;
		default:
			break;
		}
	}

	/**
	 * Marks one tab as selected by giving it the selected drawable and color, while the other
	 * three get their plain drawable and grey text. The deal tab uses the feedback drawables, and
	 * an unknown id changes nothing.
	 */
	private void replaceBarBacgruand(int id) {
		switch (id) {
		case Contract.HOME:
			imgHome.setImageResource(R.drawable.home_selected);
			imgDeal.setImageResource(R.drawable.feedback);
			imgPublish.setImageResource(R.drawable.publish);
			imgMine.setImageResource(R.drawable.mine);
			txHome.setTextColor(getResources().getColor(R.color.selected));
			txDeal.setTextColor(getResources().getColor(R.color.grey));
			txPublish.setTextColor(getResources().getColor(R.color.grey));
			txMine.setTextColor(getResources().getColor(R.color.grey));
			break;
		case Contract.DEAL:
			imgHome.setImageResource(R.drawable.home);
			imgDeal.setImageResource(R.drawable.feedback_selected);
			imgPublish.setImageResource(R.drawable.publish);
			imgMine.setImageResource(R.drawable.mine);
			txHome.setTextColor(getResources().getColor(R.color.grey));
			txDeal.setTextColor(getResources().getColor(R.color.selected));
			txPublish.setTextColor(getResources().getColor(R.color.grey));
			txMine.setTextColor(getResources().getColor(R.color.grey));
			break;

		case Contract.PUBLISH:
			imgHome.setImageResource(R.drawable.home);
			imgDeal.setImageResource(R.drawable.feedback);
			imgPublish.setImageResource(R.drawable.publish_selected);
			imgMine.setImageResource(R.drawable.mine);
			txHome.setTextColor(getResources().getColor(R.color.grey));
			txDeal.setTextColor(getResources().getColor(R.color.grey));
			txPublish.setTextColor(getResources().getColor(R.color.selected));
			txMine.setTextColor(getResources().getColor(R.color.grey));
			break;
		case Contract.MINE:
			imgHome.setImageResource(R.drawable.home);
			imgDeal.setImageResource(R.drawable.feedback);
			imgPublish.setImageResource(R.drawable.publish);
			imgMine.setImageResource(R.drawable.mine_selected);
			txHome.setTextColor(getResources().getColor(R.color.grey));
			txDeal.setTextColor(getResources().getColor(R.color.grey));
			txPublish.setTextColor(getResources().getColor(R.color.grey));
			txMine.setTextColor(getResources().getColor(R.color.selected));
			break;
		default:
			break;
		}
	}

	/**
	 * Finishes the transaction begun in onClick. A target id lower than cuurentID slides in from
	 * the left. Any other id, including tapping the tab already shown, slides in from the right
	 * and still commits, even with no show or hide operation.
	 */
	private void showAndHideFragments(int id) {
		if (id < cuurentID) {
			fragmentTransaction.setCustomAnimations(R.anim.slide_in_left,
					R.anim.slide_out_right);
		} else {
			fragmentTransaction.setCustomAnimations(R.anim.slide_in_right,
					R.anim.slide_out_left);
		}
		switch (id) {
		case Contract.HOME:

			// isHidden and isVisible report the state before this commit, so only fragments that
			// need a change get an operation. A fragment added earlier in this transaction is not
			// yet visible, so it is neither hidden nor shown and appears as added.
			if (homeFragment != null && homeFragment.isHidden()) {
				fragmentTransaction.show(homeFragment);
			}
			if (dealFragment != null && dealFragment.isVisible()) {
				fragmentTransaction.hide(dealFragment);
			}
			if (publishFragment != null && publishFragment.isVisible()) {
				fragmentTransaction.hide(publishFragment);
			}
			if (mineFragment != null && mineFragment.isVisible()) {
				fragmentTransaction.hide(mineFragment);
			}
			break;
		case Contract.DEAL:

			if (homeFragment != null && homeFragment.isVisible()) {
				fragmentTransaction.hide(homeFragment);
			}
			if (dealFragment != null && dealFragment.isHidden()) {
				fragmentTransaction.show(dealFragment);
			}
			if (publishFragment != null && publishFragment.isVisible()) {
				fragmentTransaction.hide(publishFragment);
			}
			if (mineFragment != null && mineFragment.isVisible()) {
				fragmentTransaction.hide(mineFragment);
			}
			break;
		case Contract.PUBLISH:

			if (homeFragment != null && homeFragment.isVisible()) {
				fragmentTransaction.hide(homeFragment);
			}
			if (dealFragment != null && dealFragment.isVisible()) {
				fragmentTransaction.hide(dealFragment);
			}
			if (publishFragment != null && publishFragment.isHidden()) {
				fragmentTransaction.show(publishFragment);
			}
			if (mineFragment != null && mineFragment.isVisible()) {
				fragmentTransaction.hide(mineFragment);
			}
			break;
		case Contract.MINE:

			if (homeFragment != null && homeFragment.isVisible()) {
				fragmentTransaction.hide(homeFragment);
			}
			if (dealFragment != null && dealFragment.isVisible()) {
				fragmentTransaction.hide(dealFragment);
			}
			if (publishFragment != null && publishFragment.isVisible()) {
				fragmentTransaction.hide(publishFragment);
			}
			if (mineFragment != null && mineFragment.isHidden()) {
				fragmentTransaction.show(mineFragment);
			}
			break;
		default:
			break;
		}

		fragmentTransaction.commit();
		replaceBarBacgruand(id);
		// Updated last, after the direction check above has used the previous section.
		cuurentID = id;

	}

	/**
	 * Returns the installed versionName, or null if the package lookup throws; null or empty makes
	 * updateTask skip the comparison.
	 */
	private String getAppVersionName() {
		String versionName = null;
		int versionCode = 0;
		try {
			String pkName = getPackageName();
			versionName = getPackageManager().getPackageInfo(pkName, 0).versionName;
			versionCode = getPackageManager().getPackageInfo(pkName, 0).versionCode;
		} catch (Exception e) {
		}
		return versionName;
	}

	/**
	 * Same check as the settings screen, but silent when versions match. A non-null model with a
	 * different version string opens UpdateActivity, and a null model shows
	 * Contract.ERROR_MESSAGE.
	 */
	private class updateTask extends AsyncTask<Void, Void, AppVersionModel> {

		@Override
		protected AppVersionModel doInBackground(Void... arg0) {
			AppVersionModel appVersionModel = DarhadApiImpl.getInstance()
					.update();
			return appVersionModel;
		}

		@Override
		protected void onPostExecute(AppVersionModel result) {
			super.onPostExecute(result);
			if (result != null) {
				Log.e("getVersionNum()", result.getVersionNum());
				if (versionName == null || "".equals(versionName)) {
					return;
				}
				// Plain string inequality, not an ordering, so server 1.2 against installed 1.3
				// also opens UpdateActivity.
				if (!result.getVersionNum().equals(versionName)) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putSerializable("AppVersionModel", result);
					intent.putExtras(bundle);
					
					intent.setClass(MainActivity.this, UpdateActivity.class);
					startActivity(intent);
				}
			} else {
				Toast.makeText(MainActivity.this, Contract.ERROR_MESSAGE,
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 返回键
			// send the app to the background by opening the home screen
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
			// Returning true consumes the key, so the default back handling never finishes this
			// activity.
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}

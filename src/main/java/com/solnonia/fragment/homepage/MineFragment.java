/*
 * "Mine" tab with the login avatar and entries for editing profile, changing the password, own
 * posts, settings, help and about. It registers for login and user-info change events. Both events
 * start GetUserInfoTask, which fetches the profile for the stored phone number, keeps it and loads
 * the avatar. Help and About show a popup while the notice URL is fetched, then open it in
 * WebActivity or show the error message. onDestroy removes both listeners.
 */
package com.solnonia.fragment.homepage;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.solnonia.api.DarhadApiImpl;
import com.solnonia.common.Contract;
import com.solnonia.mine.MinePostsActivity;
import com.solnonia.mine.SettingActivity;
import com.solnonia.nservice.R;
import com.solnonia.useraccount.ChangePassWrodActivity;
import com.solnonia.useraccount.LoginActivity;
import com.solnonia.useraccount.LoginListenerTask;
import com.solnonia.useraccount.OnLoginListener;
import com.solnonia.useraccount.OnUserInfoChanged;
import com.solnonia.useraccount.OnUserInfoChangedTask;
import com.solnonia.useraccount.UpdateUserInfoActivity;
import com.solnonia.useraccount.UserInfoModel;
import com.solnonia.utils.GetUserAccountInfo;
import com.solnonia.utils.PublicPopupWindow;
import com.solnonia.utils.ThreadPoolUtil;
import com.solnonia.web.WebActivity;
import com.solnonia.widget.CircleImageView;

public class MineFragment extends Fragment implements OnLoginListener, OnUserInfoChanged {
	private RelativeLayout loginLayout;
	private CircleImageView login;
	private LinearLayout minePostsLayout;
	private LinearLayout helpLayout;
	private LinearLayout aboutLayout;
	private LinearLayout changePasswordLayout;
	private LinearLayout settingLayout;
	private LinearLayout updateUserInfoLayout;
	private View view;
	/**
	 * Phone number that GetUserInfoTask sends; it is refreshed in initViews and logined.
	 */
	private String phoneNumber;
	/**
	 * Latest profile from the server; it stays null until a fetch succeeds and is passed to the
	 * edit screen.
	 */
	private UserInfoModel userInfoModel;
	private OnUserInfoChanged mOnUserInfoChanged;
	private PublicPopupWindow publicPopupWindow;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_mine, null);
		}
		initViews();
		// Registered on every onCreateView; onDestroy removes it.
		LoginListenerTask.getInstace().addListener(this);
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Any exception from registering is swallowed, so attaching never fails because of it.
			OnUserInfoChangedTask.getInstance().addListener(this);
		} catch (Exception e) {

		}
	}

	private void initViews() {
		publicPopupWindow = new PublicPopupWindow(getActivity(), view.findViewById(R.id.baseLayout));
		loginLayout = (RelativeLayout) view.findViewById(R.id.loginLayout);
		// The field set here is what GetUserInfoTask reads; the local copy below only decides
		// whether to start the fetch.
		phoneNumber = GetUserAccountInfo.getInstance().getPhoneNumber(getActivity());
		// 此处为用户已登录的判断
		String phoneNumber = GetUserAccountInfo.getInstance().getPhoneNumber(getActivity());
		if (phoneNumber != null) {
			// 登录状态下，初始化界面时加载用户信息
			GetUserInfoTask getUserInfoTask = new GetUserInfoTask();
			getUserInfoTask.execute();
		}
		updateUserInfoLayout = (LinearLayout) view.findViewById(R.id.updateUserInfoLayout);
		updateUserInfoLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 此处为用户已登录的判断
				String phoneNumber = GetUserAccountInfo.getInstance().getPhoneNumber(getActivity());
				// A null phone number means no one is signed in, so the login screen opens instead
				// of the edit screen.
				if (phoneNumber == null) {
					startActivity(new Intent().setClass(getActivity(), LoginActivity.class));
				} else {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					// If no fetch has succeeded yet, this puts a null "user" into the bundle.
					bundle.putSerializable("user", userInfoModel);
					intent.putExtras(bundle);
					intent.setClass(getActivity(), UpdateUserInfoActivity.class);
					startActivity(intent);
				}
			}
		});
		login = (CircleImageView) view.findViewById(R.id.login);
		// Opens the login screen whether or not a user is already signed in.
		loginLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), LoginActivity.class);
				startActivity(intent);
			}
		});
		helpLayout = (LinearLayout) view.findViewById(R.id.helpLayout);
		aboutLayout = (LinearLayout) view.findViewById(R.id.aboutLayout);
		helpLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The popup stays up until getHelp's onPostExecute dismisses it.
				publicPopupWindow.show();
				new getHelp().execute();
			}
		});
		aboutLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				publicPopupWindow.show();
				new getAbout().execute();
			}
		});
		changePasswordLayout = (LinearLayout) view.findViewById(R.id.changePasswordLayout);
		changePasswordLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), ChangePassWrodActivity.class);
				startActivity(intent);
			}
		});
		minePostsLayout = (LinearLayout) view.findViewById(R.id.myPostsLayout);
		minePostsLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), MinePostsActivity.class);
				startActivity(intent);
			}
		});
		settingLayout = (LinearLayout) view.findViewById(R.id.settingLayout);
		settingLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent().setClass(getActivity(), SettingActivity.class));
			}
		});
	}

	@Override
	public void logined() {
		// Reads the phone number again because login has just stored a new one.
		phoneNumber = GetUserAccountInfo.getInstance().getPhoneNumber(getActivity());
		if (phoneNumber != null) {
			// 登录状态下加载用户信息
			GetUserInfoTask getUserInfoTask = new GetUserInfoTask();
			getUserInfoTask.execute();
		}
	}

	private class GetUserInfoTask extends AsyncTask<Void, Void, UserInfoModel> {

		@Override
		protected UserInfoModel doInBackground(Void... arg0) {
			// Uses the phoneNumber field as it is when the task runs.
			UserInfoModel temp = DarhadApiImpl.getInstance().getUserInfo(phoneNumber);
			return temp;
		}

		@Override
		protected void onPostExecute(UserInfoModel result) {
			super.onPostExecute(result);
			if (result != null) {
				// 此处为展示头像
				userInfoModel = result;
				// The getColumn5() value is passed to loadImage for the circular login image.
				ThreadPoolUtil.getInstance().loadImage(login, result.getColumn5());
			} else if (getActivity() != null) {
				Toast.makeText(getActivity(), Contract.ERROR_MESSAGE, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Fetches again with the current phoneNumber field; it does not check again whether a user is
	 * signed in.
	 */
	@Override
	public void onChange() {
		// 用户信息修改后更新用户头像
		GetUserInfoTask getUserInfoTask = new GetUserInfoTask();
		getUserInfoTask.execute();
	}

	/**
	 * Fetches the help page URL; a null result means the fetch failed and leads to the error
	 * toast.
	 */
	private class getHelp extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... arg0) {
			String result = DarhadApiImpl.getInstance().getHelpNotice();
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The popup is dismissed before the attachment check, so it closes even when no page
			// can be opened.
			if (publicPopupWindow != null && publicPopupWindow.isShowing()) {
				publicPopupWindow.dismiss();
			}
			// A tab already left has no screen to open the page from.
			if (getActivity() == null) {
				return;
			}
			if (result != null) {
				Intent intent = new Intent();
				intent.putExtra("url", result);
				intent.putExtra("title", "帮助");
				intent.setClass(getActivity(), WebActivity.class);
				startActivity(intent);
			} else {
				Toast.makeText(getActivity(), Contract.ERROR_MESSAGE, Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * Same flow as getHelp, but it uses the about notice and the about page title.
	 */
	private class getAbout extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... arg0) {
			String result = DarhadApiImpl.getInstance().getAboutNotice();
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (publicPopupWindow != null && publicPopupWindow.isShowing()) {
				publicPopupWindow.dismiss();
			}
			// A tab already left has no screen to open the page from.
			if (getActivity() == null) {
				return;
			}
			if (result != null) {
				Intent intent = new Intent();
				intent.putExtra("url", result);
				intent.putExtra("title", "关于城乡之间");
				intent.setClass(getActivity(), WebActivity.class);
				startActivity(intent);
			} else {
				Toast.makeText(getActivity(), Contract.ERROR_MESSAGE, Toast.LENGTH_SHORT).show();
			}
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LoginListenerTask.getInstace().removeListener(this);
		// Removed here rather than in onDetach, the counterpart of onAttach, where it was added.
		OnUserInfoChangedTask.getInstance().removeListener(this);
	}

}

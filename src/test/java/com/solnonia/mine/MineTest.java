/*
 * Tests the mine tab and the screens it leads to: profile editing, my posts, settings with the
 * version check, cache cleaning and logout, and the help and about pages. NATIVE graphics mode
 * makes Robolectric encode and decode real bitmaps, which the avatar test needs in order to see a
 * picked picture change the image. mine opens the tab and waits for its entries to exist. The last
 * test holds background tasks so screens can be left before their answers come back.
 */
package com.solnonia.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solnonia.AppTestBase;
import com.solnonia.api.DarhadApiImpl;
import com.solnonia.nservice.MainActivity;
import com.solnonia.nservice.R;
import com.solnonia.nservice.UpdateActivity;
import com.solnonia.secondlevel.SecondLevelTest;
import com.solnonia.useraccount.ChangePassWrodActivity;
import com.solnonia.useraccount.LoginActivity;
import com.solnonia.useraccount.LoginListenerTask;
import com.solnonia.useraccount.UpdateUserInfoActivity;
import com.solnonia.useraccount.UserInfoModel;
import com.solnonia.utils.DataCache;
import com.solnonia.web.WebActivity;

import org.junit.Test;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MineTest extends AppTestBase {
	private static final String PHONE = "13300000001";

	private MainActivity mine() {
		MainActivity main = start(MainActivity.class, new Intent());
		click(main, R.id.mine);
		waitFor(() -> main.findViewById(R.id.myPostsLayout) != null);
		return main;
	}

	@Test
	public void theEntriesOpenTheirScreensAndNoticePages() {
		MainActivity main = mine();
		click(main, R.id.updateUserInfoLayout);
		// Logged out, both the profile and the login entries lead to LoginActivity.
		next(main, LoginActivity.class);
		click(main, R.id.loginLayout);
		next(main, LoginActivity.class);
		click(main, R.id.myPostsLayout);
		next(main, MinePostsActivity.class);
		click(main, R.id.changePasswordLayout);
		next(main, ChangePassWrodActivity.class);
		click(main, R.id.settingLayout);
		next(main, SettingActivity.class);
		click(main, R.id.helpLayout);
		// Help and about open WebActivity only after a wait, so the test polls for the started
		// activity before taking it.
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		WebActivity help = next(main, WebActivity.class);
		assertEquals("帮助", ((TextView) help.findViewById(R.id.title)).getText());
		assertEquals(backendUrl("page/help"), shadowOf((android.webkit.WebView) help.findViewById(R.id.webView)).getLastLoadedUrl());
		click(main, R.id.aboutLayout);
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		assertEquals("关于城乡之间", ((TextView) next(main, WebActivity.class).findViewById(R.id.title)).getText());
	}

	@Test
	public void afterLoginTheProfileLoadsAndAnUpdateReloadsTheAvatar() throws Exception {
		DarhadApiImpl.getInstance().regist(PHONE, "pw");
		MainActivity main = mine();
		ImageView avatar = (ImageView) main.findViewById(R.id.login);
		Drawable placeholder = avatar.getDrawable();
		loggedIn(PHONE);
		LoginListenerTask.getInstace().fireMsg();
		settle();
		// This user has no avatar picture, so loading the profile keeps the placeholder drawable.
		assertSame(placeholder, avatar.getDrawable());
		click(main, R.id.updateUserInfoLayout);
		Intent intent = shadowOf(main).getNextStartedActivity();
		UserInfoModel user = (UserInfoModel) intent.getSerializableExtra("user");
		assertEquals(PHONE, user.getMobilePhone());

		UpdateUserInfoActivity update = start(UpdateUserInfoActivity.class, intent);
		assertEquals(PHONE, ((EditText) update.findViewById(R.id.mobile)).getText().toString());
		click(update, R.id.headLayout);
		// Item 1 starts an activity for result whose EXTRA_OUTPUT names a file; the test writes a
		// 300 by 300 PNG there itself before delivering RESULT_OK.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		IntentForResult request = shadowOf(update).getNextStartedActivityForResult();
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, request.intent.getData());
		File picked = new File(((Uri) request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		picked.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(picked);
		Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		ImageView head = (ImageView) update.findViewById(R.id.imageView);
		Drawable before = head.getDrawable();
		shadowOf(update).receiveResult(request.intent, Activity.RESULT_OK, null);
		// The head image is reloaded from that file once the result arrives.
		assertNotSame(before, head.getDrawable());
		((EditText) update.findViewById(R.id.name)).setText("Bayar");
		click(update, R.id.ok);
		// Saving sends the picture and the mine tab then shows a new avatar.
		waitFor(() -> avatar.getDrawable() != placeholder);
		UserInfoModel saved = DarhadApiImpl.getInstance().getUserInfo(PHONE);
		assertEquals("Bayar", saved.getName());
		// column5 holds the saved picture's address under the backend's files path.
		assertTrue(saved.getColumn5().startsWith(backendUrl("files/")));
	}

	@Test
	public void myPostsListsTheUsersPostsInPagesWithTheirFirstPicture() {
		for (int i = 1; i <= 11; i++) {
			message(PHONE, "mine" + i, "201", "");
		}
		// The other user's post must not appear among these.
		message("13300000002", "someone else's", "201", "");
		loggedIn(PHONE);
		MinePostsActivity posts = start(MinePostsActivity.class, new Intent());
		ListView list = (ListView) posts.findViewById(R.id.minePostsListView);
		waitFor(() -> rows(list) == 10);
		SecondLevelTest.loadMore(list);
		waitFor(() -> rows(list) == 11);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("mine11", ((TextView) row.findViewById(R.id.title)).getText());
		// Each row shows the post's first picture.
		assertEquals(View.VISIBLE, row.findViewById(R.id.imageView1).getVisibility());
	}

	@Test
	public void settingsCheckTheVersionCleanTheCacheAndLogOut() {
		loggedIn(PHONE);
		SettingActivity settings = start(SettingActivity.class, new Intent());
		click(settings, R.id.update);
		// While the backend's version matches, the button text changes to the up-to-date message;
		// raising backend.version to "1.1" makes the next check open UpdateActivity instead.
		waitFor(() -> "已经是最新版本".contentEquals(((TextView) settings.findViewById(R.id.update)).getText()));
		backend.version = "1.1";
		click(settings, R.id.update);
		waitFor(() -> shadowOf(settings).peekNextStartedActivity() != null);
		next(settings, UpdateActivity.class);

		// The NService folder must exist before cleaning, so its removal is really observed.
		File cache = new File(DataCache.getInstance().sdCardPath + "/NService");
		assertTrue(cache.exists());
		click(settings, R.id.clean);
		waitFor(() -> !cache.exists());

		click(settings, R.id.logout);
		// Logout asks through a popup, and that popup's own logout button confirms it.
		PopupWindow alert = latestPopup();
		assertTrue(alert.isShowing());
		alert.getContentView().findViewById(R.id.logout).performClick();
		assertEquals("成功退出！", ShadowToast.getTextOfLatestToast());
		// After logging out no phone number is stored.
		assertEquals(null, com.solnonia.utils.GetUserAccountInfo.getInstance().getPhoneNumber(settings));
	}

	@Test
	public void screensLeftBeforeTheirAnswersShowNothingMore() {
		DarhadApiImpl.getInstance().regist(PHONE, "pw");
		loggedIn(PHONE);
		UserInfoModel user = DarhadApiImpl.getInstance().getUserInfo(PHONE);
		// From here on background tasks wait in tasks until runHeld.
		PausedExecutorService tasks = heldTasks();
		UpdateUserInfoActivity update = start(UpdateUserInfoActivity.class, new Intent().putExtra("user", user));
		click(update, R.id.headLayout);
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		click(update, R.id.ok);
		PopupWindow progress = latestPopup();
		leave(update);
		// Leaving the screen dismisses the picture chooser.
		assertFalse(chooser.isShowing());
		runHeld(tasks);
		// Finishing the held save on the left screen opens no further popup.
		assertSame(progress, latestPopup());

		MainActivity main = mine();
		click(main, R.id.helpLayout);
		leave(main);
		// The help request runs only after its screen is gone and the backend is stopped, so its
		// failing answer arrives with no screen to update.
		backend.stop();
		runHeld(tasks);
	}
}

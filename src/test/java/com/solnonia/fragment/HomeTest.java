/*
 * Tests the home tab of MainActivity: the category grid, the slider, search, the strip of followed
 * categories and recovery from a failed load. home waits until viewSwicher shows child 1, the
 * loaded content. The followed strip is fed through the MyFollowingChangeTask singleton and read
 * back as the text of each child of followLayout, which also shows that it lasts into a new
 * MainActivity. The failed-load test starts a new backend on a new port and broadcasts a
 * connectivity change to make the screen load again.
 */
package com.solnonia.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.solnonia.AppTestBase;
import com.solnonia.common.Contract;
import com.solnonia.fragment.inhome.classification.MyFollowingChangeTask;
import com.solnonia.fragment.inhome.classification.MyFollowingModel;
import com.solnonia.inhome.search.SearchActivity;
import com.solnonia.nservice.MainActivity;
import com.solnonia.nservice.R;
import com.solnonia.secondlevel.SecondLevelActivity;
import com.solnonia.web.WebActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

public class HomeTest extends AppTestBase {

	private MainActivity home() {
		MainActivity main = start(MainActivity.class, new Intent());
		waitFor(() -> ((ViewSwitcher) main.findViewById(R.id.viewSwicher)).getDisplayedChild() == 1);
		return main;
	}

	/**
	 * Builds a follow entry under parent 1 with type "0"; only the child id and name vary.
	 */
	private static MyFollowingModel followed(int childId, String name) {
		MyFollowingModel model = new MyFollowingModel();
		model.setParentId(1);
		model.setParentName("信息");
		model.setChildId(childId);
		model.setChildName(name);
		model.setType("0");
		return model;
	}

	/**
	 * Joins the strip's labels with spaces, so an empty strip gives "".
	 */
	private static String following(MainActivity main) {
		LinearLayout layout = (LinearLayout) main.findViewById(R.id.followLayout);
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < layout.getChildCount(); i++) {
			names.append(((TextView) layout.getChildAt(i)).getText()).append(' ');
		}
		return names.toString().trim();
	}

	@Test
	public void theGridListsTheCategoriesAndOpensOne() {
		MainActivity main = home();
		GridView grid = (GridView) main.findViewById(R.id.classificationGridView);
		// The adapter count is ready at once, but the tile views exist only after layout, hence
		// the wait.
		assertEquals(4, grid.getAdapter().getCount());
		waitFor(() -> grid.getChildCount() == 4);
		assertEquals("拼车", ((TextView) grid.getChildAt(1).findViewById(R.id.tx_item_name_classification)).getText());
		grid.getChildAt(1).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(SecondLevelActivity.class.getName(), intent.getComponent().getClassName());
		// The second tile opens SecondLevelActivity with id 2 and type 1.
		assertEquals(2, intent.getIntExtra("id", -1));
		assertEquals(1, intent.getIntExtra("type", -1));
		assertEquals("拼车", intent.getStringExtra("title"));
	}

	@Test
	public void aFailedLoadShowsNoMessageAndTheNetworkComingBackReloads() {
		backend.stop();
		MainActivity main = start(MainActivity.class, new Intent());
		click(main, R.id.publish);
		ImageView gif = (ImageView) main.findViewById(R.id.gif);
		// Both the home and publish tabs show the nomessage image once their loads fail.
		waitFor(() -> shadowOf(gif.getDrawable()).getCreatedFromResId() == R.drawable.gif_nomessage);
		waitFor(() -> shadowOf(((ImageView) main.findViewById(R.id.gifView1)).getDrawable())
				.getCreatedFromResId() == R.drawable.gif_nomessage);
		// Child 0 stays shown, since loaded content never arrives.
		assertEquals(0, ((ViewSwitcher) main.findViewById(R.id.viewSwicher)).getDisplayedChild());
		assertEquals(Contract.ERROR_MESSAGE, ShadowToast.getTextOfLatestToast());
		ListView publishList = (ListView) main.findViewById(R.id.classificationListView);
		// One row here, against three once the reload below succeeds.
		assertEquals(1, publishList.getCount());

		try {
			// Port 0 takes any free port, so Contract.SERVER must be pointed at the new backend
			// before reloading.
			backend = new BackendServer(0);
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
		Contract.SERVER = backendUrl("");
		// The connectivity broadcast alone makes the tabs load again, with no user action.
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitFor(() -> ((ViewSwitcher) main.findViewById(R.id.viewSwicher)).getDisplayedChild() == 1);
		waitFor(() -> publishList.getCount() == 3);
		ViewPager slider = (ViewPager) main.findViewById(R.id.viewpager);
		waitFor(() -> slider.getAdapter() != null && slider.getAdapter().getCount() == 2);
	}

	@Test
	public void aSlideOpensItsLinkAndSearchOpensSearch() {
		MainActivity main = home();
		ViewPager slider = (ViewPager) main.findViewById(R.id.viewpager);
		waitFor(() -> slider.getChildCount() > 0);
		slider.getChildAt(0).findViewById(R.id.imgscroll).performClick();
		WebActivity web = next(main, WebActivity.class);
		assertEquals("欢迎使用城乡之间", ((TextView) web.findViewById(R.id.title)).getText());
		assertEquals(backendUrl("page/slide0"),
				shadowOf((android.webkit.WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
		click(main, R.id.search);
		next(main, SearchActivity.class);
	}

	@Test
	public void myFollowingKeepsThreeNewestFirstAcrossStartsAndDeleteClears() {
		MainActivity main = home();
		for (int i = 1; i <= 4; i++) {
			MyFollowingChangeTask.getInstance().fireMsg(followed(200 + i, "c" + i));
		}
		// Re-following child 203 under a new name changes nothing: the strip stays "c4 c3 c2", so
		// a repeated child id is neither renamed nor moved.
		MyFollowingChangeTask.getInstance().fireMsg(followed(203, "again"));
		// Four follows keep only the three newest, newest first; c1 drops out.
		assertEquals("c4 c3 c2", following(main));

		MainActivity again = home();
		assertEquals("c4 c3 c2", following(again));
		((LinearLayout) again.findViewById(R.id.followLayout)).getChildAt(1).performClick();
		// Position 1 is c3, so its extras carry child id 203, parent id 1 and type 0.
		Intent intent = shadowOf(again).getNextStartedActivity();
		assertEquals(SecondLevelActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(203, intent.getIntExtra("childId", -1));
		assertEquals(1, intent.getIntExtra("id", -1));
		assertEquals("c3", intent.getStringExtra("childTitle"));
		assertEquals(0, intent.getIntExtra("type", -1));

		click(again, R.id.delete);
		assertEquals("", following(again));
		// The cleared strip also stays empty on a fresh home screen.
		assertEquals("", following(home()));
	}
}

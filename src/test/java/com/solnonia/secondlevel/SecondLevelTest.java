/*
 * Tests SecondLevelActivity, which lists one category's posts. It covers paging through a
 * load-more footer, message and car rows, and filtering by area, sort order and keyword. It also
 * covers a third-level category pick that notifies MyFollowingChangeTask listeners, failures after
 * the backend stops, and changes that arrive before the first load ends. Posts are seeded through
 * AppTestBase helpers and DarhadApiImpl. Each screen starts from an id, type and title, and its
 * rows are read back through the list adapter. pickArea is public static so the publish tests
 * reuse it for their own area popups.
 */
package com.solnonia.secondlevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.solnonia.AppTestBase;
import com.solnonia.api.DarhadApiImpl;
import com.solnonia.fragment.homepage.inhome.address.AddressView;
import com.solnonia.fragment.homepage.inhome.address.CityChangeTask;
import com.solnonia.fragment.inhome.classification.MyFollowingChangeTask;
import com.solnonia.fragment.inhome.classification.OnMyFollowingChangeListener;
import com.solnonia.nservice.R;
import com.solnonia.publish.PublishCarActivity;
import com.solnonia.publish.PublishCarModel;
import com.solnonia.publish.PublishMsgActivity;

import org.junit.Test;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class SecondLevelTest extends AppTestBase {

	private SecondLevelActivity category(int id, int type, String title) {
		SecondLevelActivity activity = start(SecondLevelActivity.class,
				new Intent().putExtra("id", id).putExtra("type", type).putExtra("title", title));
		// settle runs the work queued while the screen started, so the first load is under way
		// before the test waits on it.
		settle();
		return activity;
	}

	private static ListView list(SecondLevelActivity activity) {
		return (ListView) activity.findViewById(R.id.listView1);
	}

	/** The titles the list shows, in order. */
	private static String titles(SecondLevelActivity activity) {
		// The list has a header and a footer, so titles come from the wrapped adapter and those
		// rows are not counted.
		ListAdapter rows = ((HeaderViewListAdapter) list(activity).getAdapter()).getWrappedAdapter();
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < rows.getCount(); i++) {
			Object row = rows.getItem(i);
			// Rows are message models in message categories and car models otherwise; any other
			// type would fail the cast.
			out.append(row instanceof JcInfoModel ? ((JcInfoModel) row).getTitle() : ((JcCarInfoModel) row).getTitle()).append(' ');
		}
		// trim drops the trailing space, and an empty list gives "".
		return out.toString().trim();
	}

	/** Taps the list's LoadMoreView footer. */
	public static void loadMore(ListView listView) {
		((View) listView.findViewById(R.id.loadMore).getParent().getParent()).performClick();
	}

	private static View popup() {
		PopupWindow popup = latestPopup();
		// Unlike the publish tests' version, this one does not wait: a popup must already be
		// showing.
		assertTrue(popup.isShowing());
		return popup.getContentView();
	}

	private static void pick(ListView listView, int position) {
		// The position indexes laid-out child views and doubles as the row id.
		listView.performItemClick(listView.getChildAt(position), position, position);
	}

	/** Picks the first area of the first city in the AddressView on screen. */
	public static void pickArea(View addressView) {
		ListView cities = (ListView) addressView.findViewById(R.id.country_lvcountry);
		ListView areas = (ListView) addressView.findViewById(R.id.countryListView);
		// Each list fills asynchronously, so each wait comes before its pick.
		waitFor(() -> cities.getChildCount() > 0);
		pick(cities, 0);
		waitFor(() -> areas.getChildCount() > 0);
		pick(areas, 0);
	}

	@Test
	public void theCategoryListsItsMessagesAndLoadsMore() {
		for (int i = 1; i <= 12; i++) {
			// Even posts go to 201 and odd ones to 3001; category 1 lists both but not the 206
			// post.
			message("13900000001", "m" + i, i % 2 == 0 ? "201" : "3001", "150102");
		}
		message("13900000001", "other", "206", "150102");
		SecondLevelActivity activity = category(1, 0, "信息");
		waitFor(() -> titles(activity).split(" ").length == 10);
		// The first page holds 10 posts, newest first: m12 down to m3.
		assertEquals("m12 m11 m10 m9 m8 m7 m6 m5 m4 m3", titles(activity));
		loadMore(list(activity));
		// The second page brings the last two, after which the footer says there is no more data.
		waitFor(() -> titles(activity).endsWith("m2 m1"));
		assertEquals("没有数据了！", ((TextView) list(activity).findViewById(R.id.loadMore)).getText());
		// Position 0 is the header, so position 1 is the newest post, m12.
		list(activity).getAdapter().getView(1, null, list(activity)).performClick();
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(idOf("m12"), detail.getStringExtra("id"));
		assertEquals("0", detail.getStringExtra("type"));
	}

	@Test
	public void aCarCategoryListsCarPosts() {
		DarhadApiImpl.getInstance().regist("13900000002", "pw");
		PublishCarModel car = new PublishCarModel();
		car.setUserId("13900000002");
		car.setTitle("to town");
		car.setTypeId("204");
		car.setDepartureName("呼和浩特-新城区");
		car.setDeparturenamereal("station");
		assertTrue(DarhadApiImpl.getInstance().postPublishCar(car));
		// A message post must not show up in the car category.
		message("13900000002", "not a car", "201", "");
		SecondLevelActivity activity = category(2, 1, "拼车");
		waitFor(() -> titles(activity).equals("to town"));
		View row = list(activity).getAdapter().getView(1, null, list(activity));
		// A car row joins the departure name and the real departure name with "-".
		assertEquals("呼和浩特-新城区-station", ((TextView) row.findViewById(R.id.tvdeparturename)).getText());
	}

	@Test
	public void areaSortAndKeywordFilterTheList() {
		message("13900000003", "north", "201", "150102");
		message("13900000003", "south", "201", "150203");
		message("13900000003", "popular", "201", "150102");
		String popular = idOf("popular");
		// Opening details counts views: north gets 2, popular 1 and south 0, and the default order
		// follows those counts.
		DarhadApiImpl.getInstance().getDetailJcInfoById(idOf("north"));
		DarhadApiImpl.getInstance().getDetailJcInfoById(idOf("north"));
		DarhadApiImpl.getInstance().getDetailJcInfoById(popular);
		SecondLevelActivity activity = category(1, 0, "信息");
		waitFor(() -> titles(activity).equals("north popular south"));

		click(activity, R.id.tvaddress);
		// The first city's first area keeps the two 150102 posts and drops south.
		pickArea(popup());
		waitFor(() -> titles(activity).equals("north popular"));
		assertEquals("呼和浩特-新城区", ((TextView) activity.findViewById(R.id.tvaddress)).getText());

		click(activity, R.id.tvsort);
		popup().findViewById(R.id.time).performClick();
		// The time sort puts popular, created later, ahead of north.
		waitFor(() -> titles(activity).equals("popular north"));
		assertEquals("时间优先", ((TextView) activity.findViewById(R.id.tvsort)).getText());

		EditText keyword = (EditText) activity.findViewById(R.id.sort);
		keyword.setText("nor");
		// Enter runs the keyword search; "nor" matches only north.
		keyword.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		waitFor(() -> titles(activity).equals("north"));
	}

	@Test
	public void aThirdLevelPickFiltersAndJoinsMyFollowing() {
		message("13900000004", "fulltime", "3001", "");
		message("13900000004", "parttime", "3002", "");
		message("13900000004", "house", "202", "");
		List<String> followed = new ArrayList<>();
		// Records parent name, child id and child name for each change to the followed categories.
		OnMyFollowingChangeListener listener = model -> followed.add(model.getParentName() + ":" + model.getChildId() + ":" + model.getChildName());
		MyFollowingChangeTask.getInstance().addListener(listener);
		SecondLevelActivity activity = category(1, 0, "信息");
		waitFor(() -> titles(activity).split(" ").length == 3);
		click(activity, R.id.tvclassification);
		View view = popup();
		ListView seconds = (ListView) view.findViewById(R.id.childListView);
		ListView thirds = (ListView) view.findViewById(R.id.subListview);
		// Row 0 has third-level children and shows the sub-list; row 1 has none and is applied at
		// once, leaving only the 202 post.
		waitFor(() -> seconds.getChildCount() == 3);
		pick(seconds, 0);
		assertEquals(View.VISIBLE, thirds.getVisibility());
		pick(seconds, 1);
		assertEquals(View.GONE, thirds.getVisibility());
		waitFor(() -> titles(activity).equals("house"));
		click(activity, R.id.tvclassification);
		pick(seconds, 0);
		// Row 0's sub-list has two entries, and entry 1 picks 3002.
		waitFor(() -> thirds.getChildCount() == 2);
		pick(thirds, 1);
		// The listener is removed so the singleton keeps no reference into this test; the list
		// read below must already hold both events.
		MyFollowingChangeTask.getInstance().removeListener(listener);
		waitFor(() -> titles(activity).equals("parttime"));
		assertEquals("求职招聘-兼职", ((TextView) activity.findViewById(R.id.tvclassification)).getText());
		// One entry for each applied pick: the house category and then part-time jobs.
		assertEquals("[信息:202:房屋租售, 信息:3002:求职招聘-兼职]", followed.toString());
	}

	@Test
	public void failedLoadsShowTheErrorAndTheListAgain() {
		for (int i = 1; i <= 12; i++) {
			message("13900000005", "m" + i, "201", "");
		}
		SecondLevelActivity activity = category(1, 0, "信息");
		waitFor(() -> titles(activity).split(" ").length == 10);
		// From here every load fails, and each failure must add one toast.
		backend.stop();
		int toasts = ShadowToast.shownToastCount();
		loadMore(list(activity));
		waitFor(() -> ShadowToast.shownToastCount() > toasts);
		// After a failed page the footer stays visible, so more can be tried again.
		assertEquals(View.VISIBLE, list(activity).findViewById(R.id.loadMore).getVisibility());
		click(activity, R.id.tvsort);
		popup().findViewById(R.id.time).performClick();
		waitFor(() -> ShadowToast.shownToastCount() > toasts + 1);
		// After a failed re-sort the switcher shows child 1, the list again.
		assertEquals(1, ((ViewSwitcher) activity.findViewById(R.id.viewSwitcher1)).getDisplayedChild());
	}

	@Test
	public void changesBeforeTheListsLoadAndLeavingBeforeTheyEndCrashNothing() {
		// Holding background tasks keeps the first loads pending while the city and category
		// events fire and while the screen is left; running them afterwards must not throw.
		PausedExecutorService tasks = heldTasks();
		SecondLevelActivity activity = start(SecondLevelActivity.class,
				new Intent().putExtra("id", 1).putExtra("type", 0).putExtra("title", "信息"));
		CityChangeTask.getInstance().fireMsg("150102", "呼和浩特", "新城区", false);
		ClassificationChangeTask.getInstance().fireMessage("房屋租售", "1", "202", false);
		// The area label changes right away, before any load has finished.
		assertEquals("呼和浩特-新城区", ((TextView) activity.findViewById(R.id.tvaddress)).getText());
		leave(activity);
		runHeld(tasks);
	}

	@Test
	public void publishOpensTheScreenOfTheCategorysType() {
		SecondLevelActivity messages = category(1, 0, "信息");
		click(messages, R.id.publish);
		Intent intent = shadowOf(messages).getNextStartedActivity();
		assertEquals(PublishMsgActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("0", intent.getStringExtra("infotype"));
		// The -1 default would show if the category id extra were missing.
		assertEquals(1, intent.getIntExtra("dafenleiId", -1));
		SecondLevelActivity cars = category(2, 1, "拼车");
		click(cars, R.id.publish);
		assertEquals(PublishCarActivity.class.getName(), shadowOf(cars).getNextStartedActivity().getComponent().getClassName());
		// Category 108 hides its publish button.
		assertFalse(category(108, 0, "便民电话").findViewById(R.id.publish).isShown());
	}
}

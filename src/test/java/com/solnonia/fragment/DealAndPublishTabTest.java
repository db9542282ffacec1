/*
 * Checks two tabs of MainActivity. The deal tab lists only posts that have replies, ten to a page,
 * newest first, and opens a post's detail by id; the publish tab lists three categories and opens
 * the message or car publish screen with its infotype. viewMadeAgain detaches and reattaches the
 * tab so its view is rebuilt on the same fragment, which checks that the list refills and that a
 * failed load does not leave a second footer.
 */
package com.solnonia.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solnonia.AppTestBase;
import com.solnonia.api.DarhadApiImpl;
import com.solnonia.detail.DetailMessageActivity;
import com.solnonia.nservice.MainActivity;
import com.solnonia.nservice.R;
import com.solnonia.publish.PublishCarActivity;
import com.solnonia.publish.PublishMsgActivity;
import com.solnonia.secondlevel.SecondLevelTest;

import org.junit.Test;

public class DealAndPublishTabTest extends AppTestBase {

	@Test
	public void theDealTabListsPostsWithRepliesInPages() {
		DarhadApiImpl.getInstance().regist("13500000002", "pw");
		// Eleven replied posts plus one without replies: the first page shows ten, load more adds
		// the eleventh, and "unanswered" never appears, so the count stops at 11.
		for (int i = 1; i <= 11; i++) {
			message("13500000001", "asked" + i, "201", "");
			DarhadApiImpl.getInstance().saveFeedback("1", idOf("asked" + i), "reply", "13500000002");
		}
		message("13500000001", "unanswered", "201", "");
		MainActivity main = start(MainActivity.class, new Intent());
		click(main, R.id.deal);
		waitFor(() -> main.findViewById(R.id.msgListView) != null);
		ListView list = (ListView) main.findViewById(R.id.msgListView);
		waitFor(() -> rows(list) == 10);
		SecondLevelTest.loadMore(list);
		waitFor(() -> rows(list) == 11);
		View row = list.getAdapter().getView(0, null, list);
		// Newest first: the last replied post heads the list.
		assertEquals("asked11", ((TextView) row.findViewById(R.id.title)).getText());
		row.performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(DetailMessageActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(idOf("asked11"), intent.getStringExtra("id"));

		View view = viewMadeAgain(main);
		// The rebuilt view loads from the first page again, ten rows, rather than keeping the
		// eleven shown before.
		waitFor(() -> rows((ListView) view.findViewById(R.id.msgListView)) == 10);
	}

	/** Takes the tab's view away and has the tab make it again, as a fragment kept aside does. */
	private static View viewMadeAgain(MainActivity main) {
		FragmentManager manager = main.getSupportFragmentManager();
		Fragment tab = manager.findFragmentById(R.id.framlayout);
		// Each executePendingTransactions makes the detach or attach take effect at once, so
		// getView below returns the rebuilt view.
		manager.beginTransaction().detach(tab).commit();
		manager.executePendingTransactions();
		manager.beginTransaction().attach(tab).commit();
		manager.executePendingTransactions();
		return tab.getView();
	}

	@Test
	public void thePublishTabListsThePublishCategoriesAndOpensTheirScreens() {
		MainActivity main = start(MainActivity.class, new Intent());
		click(main, R.id.publish);
		waitFor(() -> main.findViewById(R.id.classificationListView) != null);
		ListView list = (ListView) main.findViewById(R.id.classificationListView);
		waitFor(() -> list.getAdapter().getCount() == 3);
		View messages = list.getAdapter().getView(0, null, list);
		assertEquals("信息", ((TextView) messages.findViewById(R.id.textView1)).getText());
		messages.performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(PublishMsgActivity.class.getName(), intent.getComponent().getClassName());
		// Row 0 opens the message form with infotype "0" and category 1; row 1 opens the car form
		// with "1".
		assertEquals("0", intent.getStringExtra("infotype"));
		assertEquals(1, intent.getIntExtra("dafenleiId", -1));
		assertEquals("信息", intent.getStringExtra("title"));
		list.getAdapter().getView(1, null, list).performClick();
		intent = shadowOf(main).getNextStartedActivity();
		assertEquals(PublishCarActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("1", intent.getStringExtra("infotype"));
	}

	@Test
	public void thePublishTabMadeAgainAfterAFailedLoadKeepsOneFooter() {
		// With the backend down the category load fails, leaving the list with only its footer.
		backend.stop();
		MainActivity main = start(MainActivity.class, new Intent());
		click(main, R.id.publish);
		settle();
		ListView again = (ListView) viewMadeAgain(main).findViewById(R.id.classificationListView);
		settle();
		// Rebuilding after that failure must still leave exactly one footer.
		assertEquals(1, again.getFooterViewsCount());
	}
}

/*
 * Tests SearchActivity: a search fills the results list ten at a time, a result opens its detail,
 * and each term is kept in a history that outlives the screen. history reads entries through the
 * wrapped adapter so header and footer rows are not counted, and search types into the box and
 * presses the button as a user would. The second test also covers searching from a history entry,
 * clearing the history and searching with the backend down.
 */
package com.solnonia.inhome;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solnonia.AppTestBase;
import com.solnonia.detail.DetailMessageActivity;
import com.solnonia.inhome.search.SearchActivity;
import com.solnonia.inhome.search.SearchJcInfo;
import com.solnonia.nservice.R;
import com.solnonia.secondlevel.SecondLevelTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SearchTest extends AppTestBase {

	private static String history(SearchActivity search) {
		// Unwraps the header adapter so only entries count; each is followed by a comma, so no
		// history gives "".
		ListAdapter rows = ((HeaderViewListAdapter) ((ListView) search.findViewById(R.id.historyListView)).getAdapter()).getWrappedAdapter();
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < rows.getCount(); i++) {
			out.append(rows.getItem(i)).append(',');
		}
		return out.toString();
	}

	private static int results(SearchActivity search) {
		return rows((ListView) search.findViewById(R.id.msgListView));
	}

	private static void search(SearchActivity search, String text) {
		((EditText) search.findViewById(R.id.etSearch)).setText(text);
		((Button) search.findViewById(R.id.search)).performClick();
	}

	@Test
	public void searchPagesResultsKeepsHistoryAndOpensAResult() {
		for (int i = 1; i <= 11; i++) {
			message("13700000001", "apple" + i, "201", "");
		}
		message("13700000001", "pear", "201", "");
		SearchActivity search = start(SearchActivity.class, new Intent());
		search(search, "apple");
		ListView list = (ListView) search.findViewById(R.id.msgListView);
		assertEquals(View.VISIBLE, list.getVisibility());
		waitFor(() -> results(search) == 10);
		SecondLevelTest.loadMore(list);
		waitFor(() -> results(search) == 11);
		// After the eleventh result the footer reports that no more data remains.
		assertEquals("没有数据了！", ((TextView) list.findViewById(R.id.loadMore)).getText());

		View row = list.getAdapter().getView(0, null, list);
		// Newest first: apple11 heads the results.
		assertEquals("apple11", ((TextView) row.findViewById(R.id.title)).getText());
		row.performClick();
		Intent detail = shadowOf(search).getNextStartedActivity();
		assertEquals(DetailMessageActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(idOf("apple11"), detail.getStringExtra("id"));
		assertEquals("0", detail.getStringExtra("type"));

		search(search, "pear");
		search(search, "apple");
		search(search, "");
		// The searches were apple, pear, apple, then empty: the empty one is not recorded and
		// apple is kept once, giving "pear,apple,".
		assertEquals("pear,apple,", history(search));
		// the history lasts beyond the screen
		assertEquals("pear,apple,", history(start(SearchActivity.class, new Intent())));
	}

	@Test
	public void aHistoryEntrySearchesAgainAndClearEmptiesIt() {
		message("13700000002", "melon", "201", "");
		SearchActivity search = start(SearchActivity.class, new Intent());
		search(search, "melon");
		waitFor(() -> results(search) == 1);
		EditText text = (EditText) search.findViewById(R.id.etSearch);
		text.setText("");
		ListView history = (ListView) search.findViewById(R.id.historyListView);
		// Emptying the box brings the history list back, and the results are gone.
		assertEquals(View.VISIBLE, history.getVisibility());
		assertEquals(0, results(search));
		// Clicking an entry puts its term back in the box and runs the search.
		history.performItemClick(history.getAdapter().getView(0, null, history), 0, 0);
		assertEquals("melon", text.getText().toString());
		waitFor(() -> results(search) == 1);
		assertEquals("melon", ((SearchJcInfo) ((ListView) search.findViewById(R.id.msgListView)).getAdapter().getItem(0)).getTitle());

		text.setText("x");
		// With one entry, position 1 of the wrapped adapter is the clear row after it.
		View clear = ((HeaderViewListAdapter) history.getAdapter()).getView(1, null, history);
		clear.performClick();
		assertEquals("", history(search));
		assertEquals("", history(start(SearchActivity.class, new Intent())));

		backend.stop();
		int toasts = ShadowToast.shownToastCount();
		search(search, "kiwi");
		waitFor(() -> ShadowToast.shownToastCount() > toasts);
		// A failed search shows a toast and leaves the load-more footer visible.
		assertEquals(View.VISIBLE, search.findViewById(R.id.msgListView).findViewById(R.id.loadMore).getVisibility());
	}
}

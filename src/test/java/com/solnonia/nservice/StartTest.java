/*
 * Checks the start-up path of the app. The splash hands over to MainActivity, and the four bottom
 * tabs swap which fragment is visible. The version check against the test backend either opens
 * UpdateActivity or shows a toast on failure. The application also installs a crash handler. Each
 * case is picked by setting backend.version or stopping the backend before a screen starts.
 */
package com.solnonia.nservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnonia.AppTestBase;
import com.solnonia.api.CrashHandler;
import com.solnonia.common.Contract;
import com.solnonia.mine.AppVersionModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class StartTest extends AppTestBase {

	/** Whether the tab whose layout holds the view id is on screen. */
	private static boolean shown(MainActivity main, int id) {
		// findViewById gives null for a tab whose layout was never added, and isShown is false
		// when the view or any ancestor is hidden, so both count as not on screen.
		return main.findViewById(id) != null && main.findViewById(id).isShown();
	}

	/**
	 * Checks that the label has the selected colour and the icon was loaded from iconRes, then
	 * counts the four labels in that colour; exactly one must match, so a tab left highlighted
	 * from before fails.
	 */
	private void assertTab(MainActivity main, int label, int icon, int iconRes) {
		int selected = main.getResources().getColor(R.color.selected);
		assertEquals(selected, ((TextView) main.findViewById(label)).getCurrentTextColor());
		// The shadow drawable remembers the resource id it was created from.
		assertEquals(iconRes, shadowOf(((ImageView) main.findViewById(icon)).getDrawable())
				.getCreatedFromResId());
		int highlighted = 0;
		for (int id : new int[] { R.id.tx_home, R.id.tx_deal, R.id.tx_publish, R.id.tx_mine }) {
			highlighted += ((TextView) main.findViewById(id)).getCurrentTextColor() == selected ? 1 : 0;
		}
		assertEquals(1, highlighted);
	}

	@Test
	public void welcomeHandsOverToMainWithHomeSelected() {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// the timer's thread starts MainActivity, then finishes the splash
		waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null && welcome.isFinishing());
		MainActivity main = next(welcome, MainActivity.class);
		assertTab(main, R.id.tx_home, R.id.img_home, R.drawable.home_selected);
		// viewSwicher belongs to the home tab's layout, so seeing it means the home fragment is
		// the visible one.
		assertTrue(shown(main, R.id.viewSwicher));
	}

	@Test
	public void leavingTheSplashEarlyOpensNothing() {
		WelcomeActivity welcome = start(WelcomeActivity.class, new Intent());
		// Leaving before the timer fires must keep the splash from starting MainActivity.
		leave(welcome);
		// Waits 1.5 s of wall time so a timer still running would have had time to queue an
		// intent; the check relies on this being longer than the splash delay.
		long end = System.currentTimeMillis() + 1500;
		waitFor(() -> System.currentTimeMillis() > end);
		assertNull(shadowOf(welcome).peekNextStartedActivity());
	}

	@Test
	public void tabsSwitchByShowAndHide() {
		MainActivity main = start(MainActivity.class, new Intent());
		click(main, R.id.deal);
		// msgListView belongs to the deal tab; the wait covers its layout being added after the
		// click.
		waitFor(() -> shown(main, R.id.msgListView));
		assertTab(main, R.id.tx_deal, R.id.img_deal, R.drawable.feedback_selected);
		// The home tab stays out of sight once another tab is chosen; a hidden fragment and a
		// removed one both read false.
		assertFalse(shown(main, R.id.viewSwicher));
		click(main, R.id.mine);
		// Both conditions must hold, so the mine tab is visible and the deal tab hidden again.
		waitFor(() -> shown(main, R.id.myPostsLayout) && !shown(main, R.id.msgListView));
		assertTab(main, R.id.tx_mine, R.id.img_mine, R.drawable.mine_selected);
		click(main, R.id.home);
		waitFor(() -> shown(main, R.id.viewSwicher) && !shown(main, R.id.myPostsLayout));
		assertTab(main, R.id.tx_home, R.id.img_home, R.drawable.home_selected);
	}

	@Test
	public void anotherServerVersionOpensUpdate() {
		// A backend version that differs from the app's triggers the update screen.
		backend.version = "2.0";
		MainActivity main = start(MainActivity.class, new Intent());
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(UpdateActivity.class.getName(), intent.getComponent().getClassName());
		// The model travels as a Serializable extra under the key UpdateActivity reads.
		assertEquals("2.0", ((AppVersionModel) intent.getSerializableExtra("AppVersionModel")).getVersionNum());
	}

	@Test
	public void sameVersionOpensNothingAndAFailedCheckToasts() {
		MainActivity main = start(MainActivity.class, new Intent());
		// settle lets the version check finish first; without it, the null check could pass only
		// because the answer had not arrived.
		settle();
		assertNull(shadowOf(main).peekNextStartedActivity());
		assertEquals(0, ShadowToast.shownToastCount());
		// With the backend down, the next MainActivity's check fails and must toast
		// Contract.ERROR_MESSAGE.
		backend.stop();
		start(MainActivity.class, new Intent());
		waitFor(() -> Contract.ERROR_MESSAGE.equals(ShadowToast.getTextOfLatestToast()));
		// Makes sure the expected text is a real message, so the match above means the error toast
		// appeared.
		assertFalse(Contract.ERROR_MESSAGE.isEmpty());
	}

	@Test
	public void applicationRecordsCrashesAndSetsTheCachePath() throws Exception {
		// The application set the cache path and the default handler at start-up, before any test
		// code ran.
		assertFalse(Contract.DATACACHEPATH.isEmpty());
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
		List<Throwable> handedOn = new ArrayList<>();
		// Installing a recording handler before init lets CrashHandler pick it up as the previous
		// default; the list then shows the exception was passed on to it.
		Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> handedOn.add(ex));
		CrashHandler.getInstance().init(app());
		RuntimeException crash = new RuntimeException("boom");
		// Goes through the current default handler, which init has just made the CrashHandler.
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
		assertSame(crash, handedOn.get(0));
		// The handler also writes the exception message to crash.log in the app's files dir.
		String log = new String(Files.readAllBytes(new File(app().getFilesDir(), "crash.log").toPath()));
		assertTrue(log.contains("boom"));
	}
}

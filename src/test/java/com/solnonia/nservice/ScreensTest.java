/*
 * Drives four screens under Robolectric through helpers inherited from AppTestBase. The update
 * test hands UpdateActivity a version model in its intent and taps download against the test
 * backend. It then checks the install intent and the downloaded file, and finally that the
 * screen's background threads stop once it is left. The other tests start WebActivity,
 * AboutActivity, DraftboxActivity and EditActivity from intents alone, then read back their views
 * or their result.
 */
package com.solnonia.nservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.solnonia.AppTestBase;
import com.solnonia.common.Contract;
import com.solnonia.common.EditActivity;
import com.solnonia.mine.AppVersionModel;
import com.solnonia.mine.DraftboxActivity;
import com.solnonia.mine.SystemParamsModel;
import com.solnonia.web.WebActivity;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

public class ScreensTest extends AppTestBase {

	/** Whether a thread of UpdateActivity's is running. */
	private static boolean polling() {
		// Looks at every live thread's stack for a frame whose class name starts with
		// UpdateActivity's name plus "$", so only nested or anonymous classes of it count, not
		// UpdateActivity's own methods.
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement frame : stack) {
				if (frame.getClassName().startsWith(UpdateActivity.class.getName() + "$")) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void updateShowsTheVersionDownloadsTheFileAndAsksToInstallIt() throws Exception {
		// The download target in the cache dir; the old copy written below is twice the size the
		// test later expects, so a length of 4096 means the old bytes were replaced, not kept or
		// appended to.
		File apk = new File(Contract.DATACACHEPATH + "nservice.apk");
		// an earlier, longer copy
		Files.write(apk.toPath(), new byte[8192]);
		AppVersionModel version = new AppVersionModel();
		version.setVersionNum("2.0");
		version.setVersionExplain("faster");
		version.setCreateTimeString("2026-12-01");
		version.setDownloadUrl(backendUrl("download/nservice.apk"));
		// UpdateActivity takes its version from the "AppVersionModel" extra, the same key
		// MainActivity uses when it opens this screen.
		UpdateActivity update = start(UpdateActivity.class, new Intent().putExtra("AppVersionModel", version));
		assertEquals("2.0", text(update, R.id.versionName));
		assertEquals("最新版本：faster", text(update, R.id.versionExplain));
		click(update, R.id.btndownload);
		// The download runs off the main thread, so the test polls until the install intent has
		// been queued.
		waitFor(() -> shadowOf(update).peekNextStartedActivity() != null);
		Intent install = shadowOf(update).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("file://" + apk, install.getDataString());
		assertEquals(4096, apk.length());

		// A second download; the intent from the first tap was taken off the queue above, so this
		// wait needs a fresh one.
		click(update, R.id.btndownload);
		waitFor(() -> shadowOf(update).peekNextStartedActivity() != null);
		assertTrue(polling());
		leave(update);
		// Returns only once no UpdateActivity thread is left after leaving the screen.
		waitFor(() -> !polling());
	}

	@Test
	public void webShowsTheUrlUnderTheTitle() {
		WebActivity web = start(WebActivity.class, new Intent().putExtra("url", backendUrl("page/help")).putExtra("title", "帮助"));
		assertEquals("帮助", text(web, R.id.title));
		// The shadow WebView records the last URL handed to it, which must be the "url" extra
		// unchanged.
		assertEquals(backendUrl("page/help"), shadowOf((android.webkit.WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
		click(web, R.id.back);
		assertTrue(web.isFinishing());
	}

	@Test
	public void screensThatOnlyAnIntentStarts() {
		SystemParamsModel about = new SystemParamsModel();
		about.setTitle("关于");
		about.setDes("城乡之间");
		AboutActivity aboutActivity = start(AboutActivity.class, new Intent().putExtra("about", about));
		assertEquals("关于", text(aboutActivity, R.id.title));
		assertEquals("城乡之间", text(aboutActivity, R.id.des));
		// DraftboxActivity only has to start from a bare intent without failing.
		start(DraftboxActivity.class, new Intent());

		// The "id" extra comes back as the result code, and back returns the edited text under
		// "content".
		EditActivity edit = start(EditActivity.class, new Intent().putExtra("content", "old").putExtra("title", "内容").putExtra("id", EditActivity.CONTENT));
		((EditText) edit.findViewById(R.id.content)).setText("new");
		click(edit, R.id.back);
		assertEquals(EditActivity.CONTENT, shadowOf(edit).getResultCode());
		assertEquals("new", shadowOf(edit).getResultIntent().getStringExtra("content"));
	}
}

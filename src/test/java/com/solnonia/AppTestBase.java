package com.solnonia;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solnonia.api.DarhadApiImpl;
import com.solnonia.common.Contract;
import com.solnonia.publish.PublishMsgModel;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * Runs the app in Robolectric against the backend stand-in, started on a free port.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected BackendServer backend;

	@Before
	public void startBackend() throws Exception {
		backend = new BackendServer(0);
		Contract.SERVER = "http://127.0.0.1:" + backend.getPort() + "/";
	}

	private final List<ActivityController<?>> started = new ArrayList<>();

	@After
	public void stopBackend() {
		// destroys what the test started, so the app's listeners leave the shared notifiers
		for (ActivityController<?> controller : started) {
			try {
				controller.pause().stop().destroy();
			} catch (RuntimeException e) {
				// already finished
			}
		}
		backend.stop();
	}

	protected String backendUrl(String path) {
		return "http://127.0.0.1:" + backend.getPort() + "/" + path;
	}

	/** Lets the app's background work and the main looper run until condition holds. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		fail("timed out waiting");
	}

	/** Gives the app's background work a moment to finish. */
	public static void settle() {
		long end = System.currentTimeMillis() + 500;
		waitFor(() -> System.currentTimeMillis() > end);
	}

	protected static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The popup the app showed last. */
	protected static PopupWindow latestPopup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Registers phone and publishes a message of the classification typeId in the area. */
	protected static PublishMsgModel message(String phone, String title, String typeId, String area) {
		DarhadApiImpl.getInstance().regist(phone, "pw");
		PublishMsgModel model = new PublishMsgModel();
		model.setUserId(phone);
		model.setTitle(title);
		model.setContent(title + " content");
		model.setTypeId(typeId);
		model.setTypeName("type " + typeId);
		model.setAddressId(area);
		model.setAddressName("area " + area);
		model.setContactPerson("person");
		model.setContactTel(phone);
		if (!DarhadApiImpl.getInstance().postPublishMsg(model)) {
			fail(Contract.ERROR_MESSAGE);
		}
		return model;
	}

	/** Publishes a message of phone in classification 207 with picture attached; returns its id. */
	protected static String messageWithPicture(String phone, String title, File picture) {
		PublishMsgModel model = message(phone, title, "207", "150102");
		model.setId(idOf(title));
		model.setFileNames(DarhadApiImpl.getInstance().postImg(Collections.singletonList(picture)));
		assertTrue(DarhadApiImpl.getInstance().postPublishMsg(model));
		return model.getId();
	}

	/** The id the stand-in gave the newest post titled title. */
	protected static String idOf(String title) {
		return DarhadApiImpl.getInstance().searchJcInfos(title, 0).get(0).getSys_guid();
	}

	/** Stores the account as a login does. */
	protected static void loggedIn(String phone) {
		app().getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit()
				.putString("USER_NAME", phone).commit();
	}

	protected <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type,
				intent == null ? null : intent.setClass(app(), type));
		started.add(controller);
		return controller.setup().get();
	}

	/** Leaves the screen as the back key does: it finishes and is destroyed. */
	protected void leave(Activity activity) {
		for (ActivityController<?> controller : started) {
			if (controller.get() == activity) {
				activity.finish();
				controller.pause().stop().destroy();
				started.remove(controller);
				return;
			}
		}
	}

	/** Holds the app's AsyncTask work from now on, until the returned executor runs it. */
	protected static PausedExecutorService heldTasks() {
		PausedExecutorService tasks = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(tasks);
		return tasks;
	}

	/** Runs the held work, and what it starts, on this thread and their results on the main looper. */
	protected static void runHeld(PausedExecutorService tasks) {
		while (tasks.runAll() > 0) {
			shadowOf(Looper.getMainLooper()).idle();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the screen the activity asked for last, as Android would. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
			fail("expected " + type.getSimpleName() + " to start, got " + intent);
		}
		return start(type, intent);
	}

	/** The rows a list shows, leaving out its header and footer views. */
	protected static int rows(ListView list) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		view.performClick();
	}
}

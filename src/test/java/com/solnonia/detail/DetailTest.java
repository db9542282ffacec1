/*
 * Drives DetailMessageActivity under Robolectric. A post opened by nobody logged in waits behind
 * the login screen, then shows its text, pictures and replies in one list whose row 0 is the post
 * itself. The owner gets an edit entry that hands the post to the matching publish screen, while
 * readers get call and SMS. Replies are written through ReplyActivity and read back from that
 * list, and held background tasks check screens left before their loads finish.
 */
package com.solnonia.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.solnonia.AppTestBase;
import com.solnonia.fragment.inhome.slider.SliderFragmentNormal;
import com.solnonia.api.DarhadApiImpl;
import com.solnonia.nservice.R;
import com.solnonia.publish.PublishCarActivity;
import com.solnonia.publish.PublishCarModel;
import com.solnonia.publish.PublishMsgActivity;
import com.solnonia.publish.PublishMsgModel;
import com.solnonia.useraccount.LoginActivity;
import com.solnonia.useraccount.LoginListenerTask;

import org.junit.Test;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

public class DetailTest extends AppTestBase {
	private static final String OWNER = "13600000001";
	private static final String READER = "13600000002";

	/** Publishes a message with one picture attached and returns its id. */
	private String messageWithPicture() throws Exception {
		File picture = new File(app().getCacheDir(), "p.png");
		Files.write(picture.toPath(), new byte[] { 1, 2, 3 });
		return messageWithPicture(OWNER, "cow for sale", picture);
	}

	/**
	 * Opens a detail screen and returns once viewSwitcher1 shows child 1; the caller must be
	 * logged in already, or the login screen comes first as in the first test.
	 */
	private DetailMessageActivity detail(String id, String type) {
		DetailMessageActivity detail = start(DetailMessageActivity.class,
				new Intent().putExtra("id", id).putExtra("type", type));
		waitFor(() -> ((ViewSwitcher) detail.findViewById(R.id.viewSwitcher1)).getDisplayedChild() == 1);
		return detail;
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** A text of the post, shown in the list's header, or of the bar below it. */
	private static String text(DetailMessageActivity detail, int id) {
		// The header is built fresh from adapter position 0 on each call, so it reflects the
		// current data.
		View header = replies(detail).getAdapter().getView(0, null, replies(detail));
		// Ids the header lacks are looked up in the window's decor view instead.
		return text(header.findViewById(id) != null ? header : detail.getWindow().getDecorView(), id);
	}

	private static ListView replies(DetailMessageActivity detail) {
		return (ListView) detail.findViewById(R.id.replyListView);
	}

	@Test
	public void detailAsksForLoginThenShowsThePostItsPicturesAndReplies() throws Exception {
		String id = messageWithPicture();
		DarhadApiImpl.getInstance().regist(READER, "pw");
		assertTrue(DarhadApiImpl.getInstance().saveFeedback("1", id, "still there?", READER));
		DetailMessageActivity detail = start(DetailMessageActivity.class,
				new Intent().putExtra("id", id).putExtra("type", "0"));
		// Nobody is logged in, so the screen first opens LoginActivity; logging in and firing the
		// login listener is what lets it go on to load.
		next(detail, LoginActivity.class);
		loggedIn(READER);
		LoginListenerTask.getInstace().fireMsg();
		waitFor(() -> ((ViewSwitcher) detail.findViewById(R.id.viewSwitcher1)).getDisplayedChild() == 1);
		// The reply row sits at adapter position 1, after the header row.
		waitFor(() -> rows(replies(detail)) == 1);

		assertEquals("cow for sale", text(detail, R.id.title));
		assertEquals("地区：area 150102", text(detail, R.id.address));
		assertEquals("联系人：person", text(detail, R.id.person));
		// After this single opening the hit line shows 1.
		assertEquals("已有1人浏览", text(detail, R.id.hits));
		// One picture gives "1/1": the shown position, counted from 1, over the total.
		assertEquals("1/1", text(detail, R.id.count));
		assertTrue(detail.findViewById(R.id.imgscroll).getHeight() > 0);
		View reply = replies(detail).getAdapter().getView(1, null, replies(detail));
		assertEquals("still there?", text(reply, R.id.content));
		assertEquals(READER, text(reply, R.id.person));
		// A reader sees no edit entry.
		assertFalse(detail.findViewById(R.id.tvEdit).isShown());

		click(detail, R.id.call);
		Intent call = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + OWNER, call.getDataString());
		click(detail, R.id.sms);
		assertEquals("smsto:" + OWNER, shadowOf(detail).getNextStartedActivity().getDataString());

		// Tapping the picture opens a popup carrying the same position count.
		click(detail, R.id.imgscroll);
		PopupWindow popup = latestPopup();
		assertTrue(popup.isShowing());
		assertEquals("1/1", text(popup.getContentView(), R.id.count));
	}

	@Test
	public void editOnOnesOwnPostOpensThePublishScreenFilledIn() throws Exception {
		String id = messageWithPicture();
		loggedIn(OWNER);
		DetailMessageActivity detail = detail(id, "0");
		// For the owner the edit entry shows and the call button hides.
		assertTrue(detail.findViewById(R.id.tvEdit).isShown());
		assertFalse(detail.findViewById(R.id.call).isShown());
		click(detail, R.id.tvEdit);
		// The detail screen finishes itself as it hands over to the publish screen.
		assertTrue(detail.isFinishing());
		Intent intent = shadowOf(detail).getNextStartedActivity();
		assertEquals(PublishMsgActivity.class.getName(), intent.getComponent().getClassName());
		PublishMsgModel model = (PublishMsgModel) intent.getSerializableExtra("publish");
		assertEquals(id, model.getId());
		assertEquals("cow for sale", model.getTitle());
		// The category id and title travel as extras beside the model, and imgs carries the one
		// picture.
		assertEquals(3, intent.getIntExtra("dafenleiId", -1));
		assertEquals(1, intent.getStringArrayListExtra("imgs").size());
		assertEquals("农产品", intent.getStringExtra("title"));
	}

	@Test
	public void aCarPostOpenedBeforeLoginShowsItsRouteRepliesAndEditsInTheCarScreen() {
		// Car posts are built by hand here and saved through postPublishCar.
		DarhadApiImpl.getInstance().regist(OWNER, "pw");
		PublishCarModel car = new PublishCarModel();
		car.setUserId(OWNER);
		car.setTitle("ride");
		car.setTypeId("205");
		car.setEndDate("2026-12-20 08:00:00");
		car.setDepartureName("包头-东河区");
		car.setDeparturenamereal("square");
		car.setDestinationName("呼和浩特-新城区");
		car.setDestinationnamereal("gate");
		assertTrue(DarhadApiImpl.getInstance().postPublishCar(car));
		DarhadApiImpl.getInstance().regist(READER, "pw");
		assertTrue(DarhadApiImpl.getInstance().saveFeedback("2", idOf("ride"), "room for two?", READER));
		// Type "1" selects the car form of the detail screen.
		DetailMessageActivity detail = start(DetailMessageActivity.class,
				new Intent().putExtra("id", idOf("ride")).putExtra("type", "1"));
		next(detail, LoginActivity.class);
		loggedIn(OWNER);
		LoginListenerTask.getInstace().fireMsg();
		waitFor(() -> rows(replies(detail)) == 1);
		assertTrue(detail.findViewById(R.id.tvEdit).isShown());
		// Each end shows its area name and its free-text place joined by '-': "包头-东河区" and
		// "square" give "包头-东河区-square".
		assertEquals("包头-东河区-square", text(detail, R.id.tvdeparturename));
		assertEquals("呼和浩特-新城区-gate", text(detail, R.id.tvdestinationname));
		// For car posts the time line shows endDate.
		assertEquals("发车时间：2026-12-20 08:00:00", text(detail, R.id.updateTime));
		click(detail, R.id.tvEdit);
		Intent intent = shadowOf(detail).getNextStartedActivity();
		assertEquals(PublishCarActivity.class.getName(), intent.getComponent().getClassName());
		// The car model passed on keeps its free-text departure place.
		assertEquals("square", ((PublishCarModel) intent.getSerializableExtra("publish")).getDeparturenamereal());
	}

	@Test
	public void aReplyIsSavedAndShowsInThePostsReplies() {
		message(OWNER, "lost dog", "201", "");
		String id = idOf("lost dog");
		DarhadApiImpl.getInstance().regist(READER, "pw");
		loggedIn(READER);
		ReplyActivity reply = start(ReplyActivity.class, new Intent().putExtra("infoType", "0").putExtra("infoId", id));
		// With an empty box the send is refused with a toast and the button stays usable.
		click(reply, R.id.btnOk);
		waitFor(() -> "请输入回复内容".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(reply.isFinishing());
		assertTrue(reply.findViewById(R.id.btnOk).isClickable());
		((EditText) reply.findViewById(R.id.etContent)).setText(" found it ");
		click(reply, R.id.btnOk);
		// The button stops being clickable as soon as the send starts.
		assertFalse(reply.findViewById(R.id.btnOk).isClickable());
		waitFor(reply::isFinishing);
		assertEquals("发送成功！", ShadowToast.getTextOfLatestToast());
		DetailMessageActivity detail = detail(id, "0");
		waitFor(() -> rows(replies(detail)) == 1);
		// The saved reply is trimmed: " found it " becomes "found it".
		assertEquals("found it", text(replies(detail).getAdapter().getView(1, null, replies(detail)), R.id.content));
		// The reply button opens another ReplyActivity for the same post id.
		click(detail, R.id.btnReply);
		Intent again = shadowOf(detail).getNextStartedActivity();
		assertEquals(id, again.getStringExtra("infoId"));
	}

	@Test
	public void leavingBeforeAMissingPostLoadsAndEmptyPicturesShowNothing() {
		loggedIn(OWNER);
		// Held tasks let both screens be left before their loads run; the test passes only if
		// finishing those loads afterwards throws nothing.
		PausedExecutorService tasks = heldTasks();
		leave(start(DetailMessageActivity.class, new Intent().putExtra("id", "missing").putExtra("type", "0")));
		leave(start(DetailMessageActivity.class, new Intent().putExtra("id", "missing").putExtra("type", "1")));
		runHeld(tasks);

		SliderFragmentNormal slider = (SliderFragmentNormal) start(DetailMessageActivity.class,
				new Intent().putExtra("id", "missing").putExtra("type", "0")).getSupportFragmentManager()
				.findFragmentById(R.id.sliderNormalDetailjc);
		// With null attachments the slider shows "1/0", the first position over zero pictures.
		slider.setAttach(null);
		assertEquals("1/0", text(slider.getView(), R.id.count));
	}
}

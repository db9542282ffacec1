/*
 * Drives the message and car publish screens end to end against the test backend, which is reached
 * through DarhadApiImpl. Text fields go through EditActivity round trips, category and area
 * through popups, and pictures through a camera the test fakes. The stored post is then read back
 * through the same API. A MediaProvider is registered before each test under the media store
 * authority and answers the camera's request, so the picture lands in the file the screen named.
 * Other tests cover the login gate, the phone field after login, the ten-picture limit, editing an
 * existing post from its model or its detail screen, and the car form's date, time and two area
 * picks.
 */
package com.solnonia.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;

import com.solnonia.AppTestBase;
import com.solnonia.api.DarhadApiImpl;
import com.solnonia.common.EditActivity;
import com.solnonia.detail.AttachModel;
import com.solnonia.detail.DetailJcInfoModel;
import com.solnonia.detail.DetailMessageActivity;
import com.solnonia.fragment.homepage.inhome.address.AddressView;
import com.solnonia.inhome.search.SearchJcInfo;
import com.solnonia.nservice.R;
import com.solnonia.secondlevel.JcCarInfoModel;
import com.solnonia.secondlevel.SecondLevelTest;
import com.solnonia.secondlevel.SecondLevelView;
import com.solnonia.useraccount.LoginActivity;
import com.solnonia.useraccount.LoginListenerTask;
import com.solnonia.web.WebActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.List;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PublishTest extends AppTestBase {
	/**
	 * One account serves as both the login and the contact number the screens fill in.
	 */
	private static final String PHONE = "13400000001";

	/**
	 * The phone's media provider, as far as a camera request of an app targeting SDK 22 reaches it:
	 * Android has it scan the file:// output and hands the camera the URI it answers. This one
	 * answers the file's own URI, so the camera of takePicture writes the file.
	 */
	public static class MediaProvider extends ContentProvider {
		@Override
		public Bundle call(String method, String path, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return out;
		}

		/**
		 * The remaining overrides return empty results; onCreate returns true so the provider
		 * counts as loaded.
		 */
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	@Before
	public void mediaProvider() {
		// Runs before every test so each camera request finds the provider.
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
	}

	/** The content of the popup on screen, once the screen has shown one of type. */
	private static View popup(Class<?> type) {
		// Polls because the popup may open after an async load, or after an earlier popup of
		// another type.
		waitFor(() -> {
			PopupWindow popup = latestPopup();
			return popup != null && popup.isShowing() && type.isInstance(popup.getContentView());
		});
		// Reads latestPopup again; this is the popup the wait accepted unless another one opened
		// in between.
		return latestPopup().getContentView();
	}

	private static void pick(View popup, int list, int position) {
		ListView listView = (ListView) popup.findViewById(list);
		// getChildAt only covers laid-out rows, so the wait lasts until the row at that position
		// exists; the position is also passed as the row id.
		waitFor(() -> listView.getChildCount() > position);
		listView.performItemClick(listView.getChildAt(position), position, position);
	}

	/** Taps the field, edits its text in EditActivity and brings the result back. */
	private void edit(PublishMsgActivity publish, int field, String name, int code, String text) {
		// Each field must open EditActivity with its own request code, its label as "title" and
		// its current text as "content".
		click(publish, field);
		IntentForResult request = shadowOf(publish).getNextStartedActivityForResult();
		assertEquals(code, request.requestCode);
		assertEquals(name, request.intent.getStringExtra("title"));
		assertEquals(text(publish, field), request.intent.getStringExtra("content"));
		// Runs EditActivity on the very intent the publish screen sent, as Android would.
		EditActivity edit = start(EditActivity.class, request.intent);
		assertEquals(name, text(edit, R.id.back));
		((EditText) edit.findViewById(R.id.content)).setText(text);
		click(edit, R.id.back);
		assertTrue(edit.isFinishing());
		// Hands EditActivity's result code and intent back to the publish screen's
		// onActivityResult, in place of the system doing it after finish.
		shadowOf(publish).receiveResult(request.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		assertEquals(text, text(publish, field));
	}

	/** Takes a square picture with the camera the screen asks for; it comes in at half its size. */
	private static void takePicture(Activity publish, int thumbnails) throws Exception {
		click(publish, R.id.addimg);
		// The add button opens a chooser dialog, and item 0 is the camera.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		IntentForResult request = shadowOf(publish).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());
		File photo = new File(((Uri) request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		photo.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(photo);
		Bitmap.createBitmap(1200, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// The result carries no data, so the screen must read the picture from the output path it
		// chose.
		shadowOf(publish).receiveResult(request.intent, Activity.RESULT_OK, null);
		LinearLayout addLayout = (LinearLayout) publish.findViewById(R.id.addLayout);
		// The count can be reached before the newest thumbnail is complete, so the wait also needs
		// a tag on the last child.
		waitFor(() -> addLayout.getChildCount() == thumbnails && addLayout.getChildAt(thumbnails - 1).getTag() != null);
		ImageView thumbnail = (ImageView) addLayout.getChildAt(thumbnails - 1);
		waitFor(() -> thumbnail.getDrawable() != null);
		// The 1200 px square photo must come back 600 px wide, which is half its size.
		assertEquals(600, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth());
	}

	private PublishMsgActivity messageScreen(Intent intent) {
		// Every message screen here uses category id 1 and infotype "0", the values the category
		// list passes for messages.
		return start(PublishMsgActivity.class, intent.putExtra("title", "信息").putExtra("dafenleiId", 1).putExtra("infotype", "0"));
	}

	@Test
	public void publishAMessageWithClassificationAreaAndPicture() throws Exception {
		// Registering creates the account on the backend, and loggedIn makes it the app's current
		// user.
		DarhadApiImpl.getInstance().regist(PHONE, "pw");
		loggedIn(PHONE);
		PublishMsgActivity publish = messageScreen(new Intent());
		// The default end date is one month ahead, without zero padding; Calendar.MONTH counts
		// from 0, so month index 0 shows as 1.
		Calendar monthAhead = Calendar.getInstance();
		monthAhead.add(Calendar.MONTH, 1);
		assertEquals(monthAhead.get(Calendar.YEAR) + "-" + (monthAhead.get(Calendar.MONTH) + 1) + "-"
				+ monthAhead.get(Calendar.DAY_OF_MONTH), text(publish, R.id.tvEndtime));
		assertEquals(PHONE, text(publish, R.id.etContactTel));

		// Title and content edits use request codes 0 and 1.
		edit(publish, R.id.etTitle, "标题", 0, "sheep");
		edit(publish, R.id.et_content, "内容", 1, "ten sheep");
		click(publish, R.id.tvclassification);
		// Row 1 of the second-level list, which the screen then shows as its category name.
		pick(popup(SecondLevelView.class), R.id.childListView, 1);
		assertEquals("房屋租售", text(publish, R.id.tvclassification));
		click(publish, R.id.tvaddress);
		SecondLevelTest.pickArea(popup(AddressView.class));
		assertEquals("新城区", text(publish, R.id.tvaddress));
		((EditText) publish.findViewById(R.id.etContactPerson)).setText("Wang");
		// Two pictures are taken, then tapping the second thumbnail removes it, so exactly one
		// attachment must reach the backend.
		takePicture(publish, 1);
		takePicture(publish, 2);
		LinearLayout addLayout = (LinearLayout) publish.findViewById(R.id.addLayout);
		addLayout.getChildAt(1).performClick();
		assertEquals(1, addLayout.getChildCount());

		click(publish, R.id.publish);
		// On a successful post the screen finishes itself, which marks the save as done.
		waitFor(publish::isFinishing);
		SearchJcInfo row = DarhadApiImpl.getInstance().searchJcInfos("sheep", 0).get(0);
		assertEquals("房屋租售", row.getType_name());
		assertEquals("新城区", row.getAddress_name());
		assertEquals("1", row.getTbtype());
		DetailJcInfoModel detail = DarhadApiImpl.getInstance().getDetailJcInfoById(row.getSys_guid());
		assertEquals("ten sheep", detail.getJcInfoModel().getContent());
		assertEquals("Wang", detail.getJcInfoModel().getContactperson());
		assertEquals(1, detail.getAttachModels().size());
		// The contact person's name is kept by PublishNameUtil for later posts.
		assertEquals("Wang", com.solnonia.utils.PublishNameUtil.getInstance().getPublishName(app()));
	}

	@Test
	public void publishingNeedsLoginAndTheReleaseNotesOpen() {
		PublishMsgActivity publish = messageScreen(new Intent());
		// Without a logged-in user, starting the screen already sends the user to LoginActivity,
		// and so does publish.
		next(publish, LoginActivity.class);
		click(publish, R.id.publish);
		next(publish, LoginActivity.class);
		click(publish, R.id.releaseNotes);
		waitFor(() -> shadowOf(publish).peekNextStartedActivity() != null);
		WebActivity web = next(publish, WebActivity.class);
		assertEquals("发布须知", text(web, R.id.title));
	}

	@Test
	public void afterLoggingInFromAPublishScreenThePhoneFieldAsksNoMore() {
		DarhadApiImpl.getInstance().regist(PHONE, "pw");
		PublishMsgActivity message = messageScreen(new Intent());
		PublishCarActivity car = start(PublishCarActivity.class,
				new Intent().putExtra("title", "拼车").putExtra("dafenleiId", 2).putExtra("infotype", "1"));
		// Both screens asked for login when they started; those intents are taken off the queue so
		// the later peeks see only new ones.
		shadowOf(message).getNextStartedActivity();
		shadowOf(car).getNextStartedActivity();
		loggedIn(PHONE);
		// fireMsg tells the login listeners of both screens, and settle lets them update before
		// the checks.
		LoginListenerTask.getInstace().fireMsg();
		settle();
		assertEquals(PHONE, text(message, R.id.etContactTel));
		click(message, R.id.etContactTel);
		click(car, R.id.etContactTel);
		// Once logged in, tapping the phone field opens nothing on either screen.
		assertNull(shadowOf(message).peekNextStartedActivity());
		assertNull(shadowOf(car).peekNextStartedActivity());
	}

	@Test
	public void tenPicturesHideTheAddButtonUntilOneIsRemoved() throws Exception {
		loggedIn(PHONE);
		PublishMsgActivity publish = messageScreen(new Intent());
		for (int i = 1; i <= 10; i++) {
			// takePicture checks the thumbnail count after each shot, from 1 up to 10.
			takePicture(publish, i);
		}
		assertFalse(publish.findViewById(R.id.addimg).isShown());
		((LinearLayout) publish.findViewById(R.id.addLayout)).getChildAt(3).performClick();
		assertTrue(publish.findViewById(R.id.addimg).isShown());
	}

	@Test
	public void thePublishExtraEditsTheExistingMessage() {
		PublishMsgModel model = message(PHONE, "old title", "201", "150102");
		// Giving the model the stored post's id makes publishing change that post; the search
		// below then finds exactly one row.
		model.setId(idOf("old title"));
		loggedIn(PHONE);
		PublishMsgActivity publish = messageScreen(new Intent().putExtra("publish", model));
		assertEquals("old title", text(publish, R.id.etTitle));
		assertEquals("area 150102", text(publish, R.id.tvaddress));
		edit(publish, R.id.etTitle, "标题", 0, "new title");
		click(publish, R.id.publish);
		waitFor(publish::isFinishing);
		// "title" matches both the old and the new title, so a single row means the post was
		// replaced, not duplicated.
		List<SearchJcInfo> rows = DarhadApiImpl.getInstance().searchJcInfos("title", 0);
		assertEquals(1, rows.size());
		assertEquals("new title", rows.get(0).getTitle());
	}

	/** Opens the owner's 编辑 on the post's detail, once its pictures have loaded as thumbnails. */
	private PublishMsgActivity editFromTheDetail(String id) {
		// Type "0" marks a message post, as in the category list's detail intents.
		DetailMessageActivity detail = start(DetailMessageActivity.class, new Intent().putExtra("id", id).putExtra("type", "0"));
		// The edit control appears only after the detail has loaded asynchronously.
		waitFor(() -> detail.findViewById(R.id.tvEdit).isShown());
		click(detail, R.id.tvEdit);
		PublishMsgActivity publish = next(detail, PublishMsgActivity.class);
		LinearLayout addLayout = (LinearLayout) publish.findViewById(R.id.addLayout);
		waitFor(() -> addLayout.getChildAt(addLayout.getChildCount() - 1).getTag() != null);
		return publish;
	}

	@Test
	public void editingAPostKeepsExactlyThePicturesShown() throws Exception {
		// A 40×30 PNG in the cache dir becomes the stored post's only picture.
		File picture = new File(app().getCacheDir(), "old.png");
		FileOutputStream out = new FileOutputStream(picture);
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		String id = messageWithPicture(PHONE, "old title", picture);
		loggedIn(PHONE);

		PublishMsgActivity publish = editFromTheDetail(id);
		// The existing picture is child 0, so the camera picture becomes the second thumbnail.
		takePicture(publish, 2);
		click(publish, R.id.publish);
		waitFor(publish::isFinishing);
		List<AttachModel> both = DarhadApiImpl.getInstance().getDetailJcInfoById(id).getAttachModels();
		assertEquals(2, both.size());
		String added = both.get(1).getAccessurl();

		publish = editFromTheDetail(id);
		((LinearLayout) publish.findViewById(R.id.addLayout)).getChildAt(0).performClick();
		click(publish, R.id.publish);
		waitFor(publish::isFinishing);
		List<AttachModel> left = DarhadApiImpl.getInstance().getDetailJcInfoById(id).getAttachModels();
		assertEquals(1, left.size());
		// Only the file name after the last '/' is compared, so the check holds whatever prefix
		// the stored URL carries.
		assertTrue(left.get(0).getAccessurl().endsWith(added.substring(added.lastIndexOf('/') + 1)));
	}

	@Test
	public void publishACarTrip() throws Exception {
		DarhadApiImpl.getInstance().regist(PHONE, "pw");
		loggedIn(PHONE);
		PublishCarActivity publish = start(PublishCarActivity.class,
				new Intent().putExtra("title", "拼车").putExtra("dafenleiId", 2).putExtra("infotype", "1"));
		// The default start time has the date plus a two-digit hour and minute.
		assertTrue(text(publish, R.id.tvEndtime).matches("\\d{4}-\\d{1,2}-\\d{1,2} \\d{2}:\\d{2}"));
		click(publish, R.id.tvEndtime);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) dialog.findViewById(R.id.datepicker)).updateDate(2027, 2, 9);
		((TimePicker) dialog.findViewById(R.id.timepicker)).setCurrentHour(14);
		((TimePicker) dialog.findViewById(R.id.timepicker)).setCurrentMinute(5);
		// DatePicker months count from 0, so month 2 shows as 3 in the field.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> text(publish, R.id.tvEndtime).equals("2027-3-9 14:05"));

		click(publish, R.id.tvaddressdeparture);
		// Departure takes the first city and its first area.
		SecondLevelTest.pickArea(popup(AddressView.class));
		click(publish, R.id.tvaddressdestination);
		View addressView = popup(AddressView.class);
		pick(addressView, R.id.country_lvcountry, 1);
		// Waits until the area list has reloaded for the second city, so the pick below hits that
		// city's areas and not stale ones.
		waitFor(() -> "东河区".equals(((ListView) addressView.findViewById(R.id.countryListView)).getItemAtPosition(0)));
		pick(addressView, R.id.countryListView, 0);
		assertEquals("呼和浩特-新城区", text(publish, R.id.tvaddressdeparture));
		assertEquals("包头-东河区", text(publish, R.id.tvaddressdestination));
		((EditText) publish.findViewById(R.id.et_departureRealName)).setText("station");
		((EditText) publish.findViewById(R.id.et_destinationName)).setText("square");
		click(publish, R.id.tvclassification);
		pick(popup(SecondLevelView.class), R.id.childListView, 0);
		((EditText) publish.findViewById(R.id.etTitle)).setText("to baotou");
		takePicture(publish, 1);
		click(publish, R.id.publish);
		waitFor(publish::isFinishing);

		// Looks the trip up with the category id and type from the screen's extras and an area
		// code.
		JcCarInfoModel car = DarhadApiImpl.getInstance().getJcCarInfos("2", "1", "150202", "", 0, "").get(0);
		assertEquals("to baotou", car.getTitle());
		assertEquals("车找人", car.getTypeName());
		assertEquals("呼和浩特-新城区", car.getDeparturename());
		assertEquals("square", car.getDestinationnamereal());
		// The stored start time has seconds added as ":00".
		assertEquals("2027-3-9 14:05:00", car.getStartDateString());
		// The picture was uploaded and is served from the backend's files path.
		assertTrue(car.getFirstAttachmentUrl().startsWith(backendUrl("files/")));
	}
}

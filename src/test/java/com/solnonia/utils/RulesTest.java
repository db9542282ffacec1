package com.solnonia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.solnonia.AppTestBase;
import com.solnonia.api.DarhadApiImpl;
import com.solnonia.fragment.homepage.inhome.address.AddressView;
import com.solnonia.fragment.homepage.inhome.address.CityChangeTask;
import com.solnonia.fragment.homepage.inhome.address.OnCityChangedListener;
import com.solnonia.global.NetChangeTask;
import com.solnonia.global.OnNetChangeListener;
import com.solnonia.fragment.inhome.classification.FirstLevelModel;
import com.solnonia.inhome.search.SearchJcInfoAdapter;
import com.solnonia.mine.DraftboxActivity;
import com.solnonia.mine.MinePostsActivity;
import com.solnonia.nservice.R;
import com.solnonia.publish.PublishCarModel;
import com.solnonia.publish.PublishMsgActivity;
import com.solnonia.secondlevel.JcCarInfoAdapter;
import com.solnonia.secondlevel.JcInfoAdapter;
import com.solnonia.secondlevel.SecondLevelAdpater;
import com.solnonia.secondlevel.SecondLevelTypeModel;
import com.solnonia.widget.InsideViewPager;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class RulesTest extends AppTestBase {

	@Test
	public void stringAndTimeRules() {
		assertEquals("12-17 10:26", TimeUtil.subTime("2026-12-17 10:26:56"));
		assertEquals("2026-12", TimeUtil.subTime("2026-12"));
		assertEquals("", TimeUtil.subTime(null));
		assertEquals("", StringUtils.trimToEmpty(null));
		assertEquals("a b", StringUtils.trimToEmpty(" a b "));
		assertTrue(StringUtils.isEmpty(null));
		assertTrue(StringUtils.isEmpty(""));
		assertFalse(StringUtils.isEmpty(" "));
	}

	@Test
	public void anAreaPickTellsTheListenersWhetherItCameFromAPublishScreen() {
		List<String> events = new ArrayList<>();
		OnCityChangedListener listener = (code, city, area, fromPublish) -> events.add(code + " " + city + " " + area + " " + fromPublish);
		CityChangeTask.getInstance().addMessage(listener);
		loggedIn("13100000001");
		for (Context context : Arrays.<Context>asList(start(PublishMsgActivity.class, new Intent()), start(DraftboxActivity.class, new Intent()))) {
			AddressView view = new AddressView(context);
			view.setContent(DarhadApiImpl.getInstance().getCityModels());
			ListView areas = (ListView) view.findViewById(R.id.countryListView);
			((ListView) view.findViewById(R.id.country_lvcountry)).performItemClick(null, 1, 1);
			waitFor(() -> areas.getAdapter().getCount() == 2);
			areas.performItemClick(null, 1, 1);
		}
		CityChangeTask.getInstance().removeMessage(listener);
		assertEquals("[150203 包头 昆都仑区 true, 150203 包头 昆都仑区 false]", events.toString());
	}

	@Test
	public void theSecondLevelMarksThePickedRow() {
		SecondLevelTypeModel first = new SecondLevelTypeModel();
		first.setName("a");
		SecondLevelTypeModel second = new SecondLevelTypeModel();
		second.setName("b");
		SecondLevelAdpater adapter = new SecondLevelAdpater(app(), -1, Arrays.asList(first, second));
		adapter.setSelectedItem(1);
		FrameLayout parent = new FrameLayout(app());
		int picked = app().getResources().getColor(R.color.classificationbg);
		assertEquals(picked, ((ColorDrawable) adapter.getView(1, null, parent).getBackground()).getColor());
		assertEquals(app().getResources().getColor(R.color.white),
				((ColorDrawable) adapter.getView(0, null, parent).getBackground()).getColor());
	}

	@Test
	public void onlyAConnectedNetworkIsPassedOn() {
		List<Boolean> heard = new ArrayList<>();
		OnNetChangeListener listener = heard::add;
		NetChangeTask.getInstance().addListener(listener);
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		settle();
		shadowOf(cm).setActiveNetworkInfo(null);
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		settle();
		NetChangeTask.getInstance().removeListener(listener);
		assertEquals("[true]", heard.toString());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aPhotoIsTurnedUprightByItsExifOrientation() throws Exception {
		File photo = new File(app().getCacheDir(), "photo.jpg");
		FileOutputStream out = new FileOutputStream(photo);
		Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		assertEquals(0, PictureHelper.readPictureDegree(photo.getPath()));
		ExifInterface exif = new ExifInterface(photo.getPath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
		exif.saveAttributes();
		assertEquals(90, PictureHelper.readPictureDegree(photo.getPath()));
		Bitmap upright = PictureHelper.rotaingImageView(90, Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888));
		assertEquals(20, upright.getWidth());
		assertEquals(40, upright.getHeight());
	}

	@Test
	public void aSliderKeepsOnlySidewaysDragsFromThePageAroundIt() {
		List<Boolean> disallowed = new ArrayList<>();
		FrameLayout page = new FrameLayout(app()) {
			@Override
			public void requestDisallowInterceptTouchEvent(boolean disallow) {
				disallowed.add(disallow);
			}
		};
		InsideViewPager slider = new InsideViewPager(app());
		page.addView(slider);
		slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0));
		slider.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 55, 90, 0));
		assertEquals("[]", disallowed.toString());
		slider.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_DOWN, 50, 50, 0));
		slider.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_MOVE, 90, 55, 0));
		assertEquals("[true]", disallowed.toString());
	}

	@Test
	public void modelsAreFilledInAnyLanguage() {
		Locale locale = Locale.getDefault();
		Locale.setDefault(new Locale("tr", "TR"));
		try {
			FirstLevelModel first = DarhadApiImpl.getInstance().getFirstLevelList().get(0);
			assertEquals(1, first.getId());
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void savingAPictureReportsWhatItCouldNotSave() throws Exception {
		DataCache cache = DataCache.getInstance();
		File picture = new File(app().getCacheDir(), "p.png");
		FileOutputStream out = new FileOutputStream(picture);
		Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		assertTrue(cache.SavePictur(picture.getPath()));
		// a drawable of no size after a picture that was saved
		File drawn = new File(app().getCacheDir(), "c.png");
		assertFalse(cache.SaveTempPictur(new ColorDrawable(Color.RED), drawn.getPath()));
		assertFalse(drawn.exists());
		File notes = new File(app().getCacheDir(), "notes.txt");
		Files.write(notes.toPath(), "keep".getBytes());
		assertFalse(cache.SavePictur(notes.getPath()));
		assertEquals("keep", new String(Files.readAllBytes(notes.toPath())));
		assertFalse(cache.SaveMyPictur(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), "no/folder/p.png"));

		// a later start finds the folders there already
		ReflectionHelpers.setStaticField(DataCache.class, "dataCahe", null);
		DataCache.DownLoadPath = null;
		DataCache.getInstance();
		assertEquals(DataCache.sdCardPath + "/NService/DownLoad", DataCache.DownLoadPath);
	}

	@Test
	public void aSuccessPopupShownAgainStaysTwoSecondsFromThen() {
		DraftboxActivity activity = start(DraftboxActivity.class, new Intent());
		PublicPopupWindowSuccess popup = new PublicPopupWindowSuccess(activity, activity.getWindow().getDecorView());
		popup.show();
		long again = System.currentTimeMillis() + 1000;
		waitFor(() -> System.currentTimeMillis() > again);
		popup.show();
		long firstTimerDone = System.currentTimeMillis() + 1300;
		waitFor(() -> System.currentTimeMillis() > firstTimerDone);
		assertTrue(popup.isShowing());
		waitFor(() -> !popup.isShowing());
	}

	/** Binds row 0, then recycles its view for row 1, which has no picture. */
	private static void recycledRowKeepsOnlyItsOwnPicture(Adapter rows) {
		ListView parent = new ListView(app());
		View row = rows.getView(0, null, parent);
		rows.getView(1, row, parent);
		ImageView image = (ImageView) row.findViewById(R.id.imageView1);
		Drawable shown = image.getDrawable();
		ImageView control = (ImageView) rows.getView(0, null, parent).findViewById(R.id.imageView1);
		Drawable before = control.getDrawable();
		waitFor(() -> control.getDrawable() != before);
		settle();
		assertSame(shown, image.getDrawable());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aRecycledRowShowsNoPictureOfTheRowItShowedBefore() throws Exception {
		String phone = "13100000002";
		File picture = new File(app().getCacheDir(), "row.png");
		FileOutputStream out = new FileOutputStream(picture);
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		message(phone, "row plain", "207", "150102");
		messageWithPicture(phone, "row picture", picture);
		DarhadApiImpl api = DarhadApiImpl.getInstance();
		PublishCarModel car = new PublishCarModel();
		car.setUserId(phone);
		car.setTitle("car plain");
		car.setTypeId("205");
		assertTrue(api.postPublishCar(car));
		car.setTitle("car picture");
		car.setFileNames(api.postImg(Collections.singletonList(picture)));
		assertTrue(api.postPublishCar(car));
		loggedIn(phone);
		MinePostsActivity mine = start(MinePostsActivity.class, new Intent());

		recycledRowKeepsOnlyItsOwnPicture(new SearchJcInfoAdapter(mine, -1, api.searchJcInfos("row", 0)));
		recycledRowKeepsOnlyItsOwnPicture(new JcInfoAdapter(mine, -1, api.getJcInfos("3", "1", "", "", 0, "")));
		recycledRowKeepsOnlyItsOwnPicture(new JcCarInfoAdapter(mine, -1, api.getJcCarInfos("2", "1", "", "", 0, "")));
	}
}

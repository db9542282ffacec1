package com.solnonia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.solnonia.AppTestBase;
import com.solnonia.api.DarhadApiImpl;
import com.solnonia.fragment.homepage.inhome.address.AddressView;
import com.solnonia.fragment.homepage.inhome.address.CityChangeTask;
import com.solnonia.fragment.homepage.inhome.address.OnCityChangedListener;
import com.solnonia.global.NetChangeTask;
import com.solnonia.global.OnNetChangeListener;
import com.solnonia.mine.DraftboxActivity;
import com.solnonia.nservice.R;
import com.solnonia.publish.PublishMsgActivity;
import com.solnonia.secondlevel.SecondLevelAdpater;
import com.solnonia.secondlevel.SecondLevelTypeModel;
import com.solnonia.widget.InsideViewPager;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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
}

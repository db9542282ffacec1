package com.solnonia.useraccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.solnonia.AppTestBase;
import com.solnonia.api.DarhadApiImpl;
import com.solnonia.nservice.R;
import com.solnonia.web.WebActivity;

import org.junit.Test;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AccountTest extends AppTestBase {
	private static final String PHONE = "13800000001";

	private static void type(android.app.Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static String stored(String key) {
		return app().getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString(key, "");
	}

	@Test
	public void loginStoresTheAccountAndTellsTheListeners() {
		DarhadApiImpl.getInstance().regist(PHONE, "secret");
		boolean[] told = new boolean[1];
		OnLoginListener listener = () -> told[0] = true;
		LoginListenerTask.getInstace().addListener(listener);
		LoginActivity login = start(LoginActivity.class, new Intent());
		type(login, R.id.phoneNumber, PHONE);
		type(login, R.id.passWord, "secret");
		click(login, R.id.login);
		assertTrue(latestPopup().isShowing());
		waitFor(login::isFinishing);
		LoginListenerTask.getInstace().removeListener(listener);
		assertTrue(told[0]);
		assertEquals(PHONE, stored("USER_NAME"));
		assertEquals("secret", stored("PASSWORD"));
	}

	@Test
	public void aWrongPasswordShowsTheServersReason() {
		DarhadApiImpl.getInstance().regist(PHONE, "secret");
		LoginActivity login = start(LoginActivity.class, new Intent());
		type(login, R.id.phoneNumber, PHONE);
		type(login, R.id.passWord, "wrong");
		click(login, R.id.login);
		waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		assertEquals("", stored("USER_NAME"));
	}

	@Test
	public void loginLinksToRegisterAndReset() {
		LoginActivity login = start(LoginActivity.class, new Intent());
		click(login, R.id.findpasword);
		next(login, ChangeDefaultPasswordActivity.class);
		click(login, R.id.regist);
		next(login, RegistActivity.class);
	}

	@Test
	public void registerRefusesMismatchAndEmptyPasswordsOnScreen() {
		RegistActivity regist = start(RegistActivity.class, new Intent());
		type(regist, R.id.phoneNumber, PHONE);
		click(regist, R.id.ok);
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		type(regist, R.id.passWord, "abc");
		type(regist, R.id.confirmPassword, "abd");
		click(regist, R.id.ok);
		assertEquals("密码与确认密码不一致", ShadowToast.getTextOfLatestToast());
		type(regist, R.id.confirmPassword, "abc");
		click(regist, R.id.ok);
		waitFor(regist::isFinishing);
		assertTrue(DarhadApiImpl.getInstance().login(PHONE, "abc"));
		assertEquals(PHONE, stored("USER_NAME"));
	}

	@Test
	public void registerWithTheDefaultPasswordShownAndATakenNumber() {
		RegistActivity regist = start(RegistActivity.class, new Intent());
		type(regist, R.id.phoneNumber, PHONE);
		CheckBox box = (CheckBox) regist.findViewById(R.id.checkBox1);
		box.setChecked(true);
		String password = box.getText().toString().replace("使用默认密码 ", "");
		assertTrue(password.matches("\\d{6}"));
		assertNotEquals("000000", password);
		click(regist, R.id.ok);
		waitFor(regist::isFinishing);
		assertTrue(DarhadApiImpl.getInstance().login(PHONE, password));
		assertEquals(password, stored("PASSWORD"));
		RegistActivity again = start(RegistActivity.class, new Intent());
		type(again, R.id.phoneNumber, PHONE);
		((CheckBox) again.findViewById(R.id.checkBox1)).setChecked(true);
		click(again, R.id.ok);
		waitFor(() -> "该号码已注册".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void registerShowsTheAgreementNotice() {
		RegistActivity regist = start(RegistActivity.class, new Intent());
		click(regist, R.id.agreement);
		waitFor(() -> shadowOf(regist).peekNextStartedActivity() != null);
		WebActivity web = next(regist, WebActivity.class);
		assertEquals(backendUrl("page/register"), shadowOf((android.webkit.WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	@Test
	public void changePasswordChecksTheNewPairAndTheOldPassword() {
		DarhadApiImpl.getInstance().regist(PHONE, "old");
		ChangePassWrodActivity change = start(ChangePassWrodActivity.class, new Intent());
		type(change, R.id.phone, PHONE);
		type(change, R.id.pass, "old");
		type(change, R.id.newPass, "new1");
		type(change, R.id.newPass1, "new2");
		click(change, R.id.ok);
		assertEquals("新密码两次输入的不一致", ShadowToast.getTextOfLatestToast());
		type(change, R.id.pass, "bad");
		type(change, R.id.newPass1, "new1");
		click(change, R.id.ok);
		waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
		type(change, R.id.pass, "old");
		click(change, R.id.ok);
		waitFor(() -> DarhadApiImpl.getInstance().login(PHONE, "new1"));
	}

	@Test
	public void resetSetsAShownRandomPasswordForTheNumberOnTheLoginScreen() {
		DarhadApiImpl.getInstance().regist(PHONE, "forgotten");
		LoginActivity login = start(LoginActivity.class, new Intent());
		type(login, R.id.phoneNumber, PHONE);
		click(login, R.id.findpasword);
		ChangeDefaultPasswordActivity reset = next(login, ChangeDefaultPasswordActivity.class);
		String shown = text(reset, R.id.pass);
		assertTrue(shown.matches("\\d{8}"));
		assertNotEquals(new SimpleDateFormat("yyyyMMdd").format(new Date()), shown);
		click(reset, R.id.ok);
		waitFor(() -> DarhadApiImpl.getInstance().login(PHONE, shown));
	}

	@Test
	public void leavingTheResetBeforeItsAnswerLeavesNoPopup() {
		DarhadApiImpl.getInstance().regist(PHONE, "forgotten");
		PausedExecutorService tasks = heldTasks();
		ChangeDefaultPasswordActivity reset = start(ChangeDefaultPasswordActivity.class, new Intent().putExtra("mobile", PHONE));
		click(reset, R.id.ok);
		PopupWindow progress = latestPopup();
		assertTrue(progress.isShowing());
		leave(reset);
		assertFalse(progress.isShowing());
		runHeld(tasks);
		assertSame(progress, latestPopup());
	}

	@Test
	public void aShortLineNumberFillsThePhoneFieldsWhole() {
		TelephonyManager telephony = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setLine1Number("12345");
		assertEquals("12345", text(start(LoginActivity.class, new Intent()), R.id.phoneNumber));
		assertEquals("12345", text(start(RegistActivity.class, new Intent()), R.id.phoneNumber));
		assertEquals("12345", text(start(ChangePassWrodActivity.class, new Intent()), R.id.phone));
		start(ChangeDefaultPasswordActivity.class, new Intent());
	}
}

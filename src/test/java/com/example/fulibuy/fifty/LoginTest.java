/*
 * Signs in through LoginActivity three ways and checks both the screen and the test server's
 * records. Password login first checks for empty fields, and then a wrong password leaves no auth
 * in the "user" preferences. The right password stores a token that the server maps back to the
 * user, and the LOAD broadcast goes out. QQ login with an unknown openid goes through
 * BindPhoneActivity and an SMS code. A later QQ login with the now-bound openid signs in without
 * starting any screen. The static helpers are imported by other test classes.
 */
package com.example.fulibuy.fifty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvobex.R;
import com.example.fulibuy.TestSupport;
import com.tencent.tauth.Tencent;

import shopserver.Store;

/** Signing in with a password, with QQ (binding a phone the first time) and with WeChat. */
public class LoginTest extends TestSupport {

	/**
	 * Reads the "user" preferences where the app keeps its auth. A missing key reads as "", which
	 * the tests take to mean signed out.
	 */
	static String prefs(String key) {
		return RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE)
				.getString(key, "");
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Asserts that the last started activity is of cls, then builds it from that same intent so
	 * its extras arrive. Taking the intent consumes it, so a second call sees the next one.
	 */
	static Activity next(Activity from, Class<? extends Activity> cls) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	@Test
	public void passwordLoginChecksFieldsAndTheServerAnswer() {
		Store.User u = server.createUser("13912340001", "secret1");
		Activity a = Robolectric.setupActivity(LoginActivity.class);
		// The username is checked before the password, so with both empty this toast comes first.
		a.findViewById(R.id.btnload).performClick();
		assertEquals("请输入用户名", lastToast());
		type(a, R.id.edit_loadnumber, "13912340001");
		a.findViewById(R.id.btnload).performClick();
		assertEquals("请输入密码", lastToast());

		type(a, R.id.edit_password, "wrong11");
		a.findViewById(R.id.btnload).performClick();
		waitFor("refusal", () -> "用户名或密码错误".equals(lastToast()));
		// The refused attempt must not store any token.
		assertEquals("", prefs("auth"));

		type(a, R.id.edit_password, "secret1");
		a.findViewById(R.id.btnload).performClick();
		waitFor("login", a::isFinishing);
		assertEquals("登录成功", lastToast());
		// The stored token must resolve to the created user on the server, not merely be
		// non-empty.
		assertEquals(u.uid, server.store.userByAuth(prefs("auth")).uid);
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> "COM.EXAMPLE.DORVOBEX.LOAD".equals(i.getAction())));
	}

	@Test
	public void qqLoginBindsAPhoneFirstThenSignsInAtOnce() {
		Tencent.setTestOpenId("qq-open-7");
		Activity login = Robolectric.setupActivity(LoginActivity.class);
		login.findViewById(R.id.layout_qqload).performClick();
		waitFor("bind screen", () -> shadowOf(login).peekNextStartedActivity() != null);
		Activity bind = next(login, BindPhoneActivity.class);
		type(bind, R.id.edit_phonenumber, "13912340002");
		bind.findViewById(R.id.but_getcode).performClick();
		TextView getcode = (TextView) bind.findViewById(R.id.but_getcode);
		// A label ending in 秒 shows the countdown has started, so the server should hold a code
		// for this mobile to read back.
		waitFor("code sent", () -> getcode.getText().toString().endsWith("秒"));
		type(bind, R.id.edit_code, server.lastSmsCode("13912340002"));
		bind.findViewById(R.id.but_bind).performClick();
		waitFor("bound and signed in", bind::isFinishing);
		Store.User u = server.userByMobile("13912340002");
		assertEquals("qq-open-7", u.qqOpenid);
		assertEquals(u.uid, server.store.userByAuth(prefs("auth")).uid);
		assertTrue("the LOAD broadcast closes the login screen", login.isFinishing());

		// the openid is known now: signed in at once
		RuntimeEnvironment.getApplication().getSharedPreferences("user", 0).edit().clear().commit();
		// The preferences cleared above sign the app out, and the same openid is set again so this
		// attempt presents the account bound above.
		Tencent.setTestOpenId("qq-open-7");
		Activity again = Robolectric.setupActivity(LoginActivity.class);
		again.findViewById(R.id.layout_qqload).performClick();
		waitFor("signed in", again::isFinishing);
		assertEquals(u.uid, server.store.userByAuth(prefs("auth")).uid);
		// The openid is known, so no bind screen or any other screen is started.
		assertEquals(null, shadowOf(again).getNextStartedActivity());
	}

	@Test
	public void qqCancelledAndWeChatMissing() {
		Activity a = Robolectric.setupActivity(LoginActivity.class);
		// No test openid is set in this test, and the QQ attempt is expected to end in the cancel
		// toast.
		a.findViewById(R.id.layout_qqload).performClick();
		waitFor("cancel", () -> "取消登录".equals(lastToast()));
		// WeChat is absent in the test environment, so the tap only toasts and stores no auth.
		a.findViewById(R.id.layout_vxload).performClick();
		assertEquals("未检测到微信，请先安装微信", lastToast());
		assertEquals("", prefs("auth"));
	}
}

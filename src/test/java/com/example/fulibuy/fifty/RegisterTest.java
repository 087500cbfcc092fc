/*
 * Drives the registration screen through its three steps against the test shop server. At each
 * step it checks the refusal toasts for bad input, then enters the input that moves the screen on.
 * It also checks the agreement link, the failure shown while the server is stopped, and the
 * forgotten-password reset followed by logins with the old and the new password. Helpers from
 * LoginTest open the next activity, type into fields and read saved preferences. After each stop
 * the server field is reassigned, so later calls reach the restarted instance.
 */
package com.example.fulibuy.fifty;

import static com.example.fulibuy.fifty.LoginTest.next;
import static com.example.fulibuy.fifty.LoginTest.prefs;
import static com.example.fulibuy.fifty.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.webkit.WebView;

import com.dorvobex.R;
import com.example.fulibuy.MainActivity;
import com.example.fulibuy.TestSupport;

import shopserver.ShopServer;
import shopserver.Store;

/** Registering in three steps, the agreement, and resetting a forgotten password. */
public class RegisterTest extends TestSupport {

	/**
	 * The lookup is checked for null first, so an id missing from the current layout counts as not
	 * shown instead of throwing.
	 */
	static boolean shown(Activity a, int id) {
		return a.findViewById(id) != null && a.findViewById(id).isShown();
	}

	/**
	 * Throws a NullPointerException when the id is not in the layout, so a click on a missing view
	 * fails the test at once.
	 */
	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** With the server stopped: the loading dialog goes and the failure shows. */
	static void noAnswer() {
		// The latest dialog is taken before waiting, so the check watches the dialog the failing
		// request opened, not one shown later.
		Dialog d = ShadowDialog.getLatestDialog();
		waitFor("the failure shown", () -> !d.isShowing() && "服务器连接失败，请稍后再试！".equals(lastToast()));
		// Clearing the toasts keeps this failure message from satisfying a later lastToast check.
		ShadowToast.reset();
	}

	@Test
	public void registerInThreeSteps() {
		// Starts from the main screen so the whole path through the cart tab and the login screen
		// is used, which lets the end of the test see the login screen close and the cart change.
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		((ViewGroup) main.findViewById(R.id.tab_widget)).getChildAt(MainActivity.SHOPCAR).performClick();
		click(main, R.id.btnLogin);
		Activity login = next(main, LoginActivity.class);
		click(login, R.id.text_goregister);
		Activity a = next(login, RegisterActivity.class);
		// The steps are told apart by which step's button is visible.
		waitFor("step 1", () -> shown(a, R.id.btn_firstnext));
		click(a, R.id.text_xieyi);
		Activity agreement = next(a, AgreementActivity.class);
		assertEquals("https://m.shop.example/Wap/Single/agreement",
				shadowOf((WebView) agreement.findViewById(R.id.webView)).getLastLoadedUrl());

		type(a, R.id.Edit_phonenumber, "13912340011");
		click(a, R.id.btn_firstnext);
		// A well-formed mobile is refused while the agreement box is unchecked, and the toast is
		// already there without waiting.
		assertEquals("请先阅读并同意一元福利购用户协议", lastToast());
		((CheckBox) a.findViewById(R.id.check_xieyi)).setChecked(true);
		// Ten digits, one fewer than the eleven-digit mobile before, so only the format check can
		// refuse it.
		type(a, R.id.Edit_phonenumber, "1391234001");
		click(a, R.id.btn_firstnext);
		assertEquals("您输入的手机号格式不正确，请重新输入", lastToast());
		// This mobile is expected to be refused by the server as already registered, so the toast
		// arrives only after a request and needs waitFor.
		type(a, R.id.Edit_phonenumber, "13800000001");
		click(a, R.id.btn_firstnext);
		waitFor("known mobile refused", () -> "该手机号已注册".equals(lastToast()));
		type(a, R.id.Edit_phonenumber, "13912340011");
		click(a, R.id.btn_firstnext);

		waitFor("step 2", () -> shown(a, R.id.but_secondnext));
		assertEquals("13912340011", ((TextView) a.findViewById(R.id.text_secondphone)).getText().toString());
		// Step 2 shows the mobile typed in step 1, and the code text uses the title colour.
		assertEquals(a.getResources().getColor(R.color.title),
				((TextView) a.findViewById(R.id.text_code)).getCurrentTextColor());
		click(a, R.id.but_secondnext);
		assertEquals("请输入验证码", lastToast());
		// The code the server recorded for this mobile; the wrong code typed is whichever of the
		// two fixed values differs from it, so it can never be right by chance.
		String code = server.lastSmsCode("13912340011");
		type(a, R.id.edit_secondcode, code.equals("111111") ? "222222" : "111111");
		click(a, R.id.but_secondnext);
		waitFor("wrong code refused", () -> "验证码错误".equals(lastToast()));
		// Without this reset the next waitFor would pass at once on the same toast.
		ShadowToast.reset();
		// The mobile itself typed as the code must also be refused.
		type(a, R.id.edit_secondcode, "13912340011");
		click(a, R.id.but_secondnext);
		waitFor("the mobile typed as code refused", () -> "验证码错误".equals(lastToast()));
		type(a, R.id.edit_secondcode, code);
		click(a, R.id.but_secondnext);

		waitFor("step 3", () -> shown(a, R.id.btn_complete));
		// Only the first password box is filled, which is refused before any request.
		type(a, R.id.edit_pass_one, "abc123");
		click(a, R.id.btn_complete);
		assertEquals("请先设置登录密码！", lastToast());
		type(a, R.id.edit_pass_two, "abc124");
		click(a, R.id.btn_complete);
		assertEquals("两次输入的密码不相同，请重新输入", lastToast());
		// Five characters, the same in both boxes, so only the length check can refuse them.
		type(a, R.id.edit_pass_one, "abc12");
		type(a, R.id.edit_pass_two, "abc12");
		click(a, R.id.btn_complete);
		assertEquals("密码长度应大于6位小于16位！", lastToast());
		type(a, R.id.edit_pass_one, "abc123");
		type(a, R.id.edit_pass_two, "abc123");
		click(a, R.id.btn_complete);
		// Success finishes the registration screen; then the toast, the stored password and the
		// auth saved in preferences are checked.
		waitFor("registered", a::isFinishing);
		assertEquals("注册成功", lastToast());
		Store.User u = server.userByMobile("13912340011");
		assertEquals("abc123", u.password);
		// The saved auth must resolve on the server to the new user, so the app is signed in as
		// them.
		assertEquals(u.uid, server.store.userByAuth(prefs("auth")).uid);
		// Registration also closes the login screen under it, and the main screen's cart then
		// shows the empty-cart button for the new user.
		waitFor("the login screen closes", login::isFinishing);
		waitFor("the new user's empty cart", () -> shown(main, R.id.btnGoCommodity));
	}

	@Test
	public void failuresSayWhyAndLeaveTheStepOpen() {
		Activity a = start(RegisterActivity.class, null);
		((CheckBox) a.findViewById(R.id.check_xieyi)).setChecked(true);
		type(a, R.id.Edit_phonenumber, "13912340013");
		// Stopping the server before the first step makes its request fail while the step stays
		// open for a retry.
		server.stop();
		click(a, R.id.btn_firstnext);
		noAnswer();
		server = ShopServer.start();
		click(a, R.id.btn_firstnext);
		waitFor("step 2", () -> shown(a, R.id.but_secondnext));
		type(a, R.id.edit_secondcode, server.lastSmsCode("13912340013"));
		server.stop();
		click(a, R.id.but_secondnext);
		noAnswer();
		server = ShopServer.start();
		// The restarted server has no code for this mobile yet, so the waitFor below sees one only
		// after the resend; the clock is moved a minute forward before that click.
		advance(60000);
		click(a, R.id.btn_secondagain);
		waitFor("code sent again", () -> server.lastSmsCode("13912340013") != null);
		type(a, R.id.edit_secondcode, server.lastSmsCode("13912340013"));
		click(a, R.id.but_secondnext);
		waitFor("step 3", () -> shown(a, R.id.btn_complete));
		// Another user takes the mobile after step 2, so the server refuses the final step and the
		// screen stays open.
		server.createUser("13912340013", "other12");
		type(a, R.id.edit_pass_one, "abc123");
		type(a, R.id.edit_pass_two, "abc123");
		click(a, R.id.btn_complete);
		waitFor("refused", () -> "该手机号已注册".equals(lastToast()));
		assertFalse(a.isFinishing());
	}

	@Test
	public void forgottenPasswordIsReplaced() {
		Activity login = Robolectric.setupActivity(LoginActivity.class);
		click(login, R.id.text_forget);
		Activity a = next(login, ForgetPassAvtivity.class);
		// Changing the password before asking for a code is refused before any request.
		click(a, R.id.btnchange);
		assertEquals("请先获取验证码", lastToast());
		type(a, R.id.edit_phone, "13912340012");
		server.stop();
		click(a, R.id.text_getcode);
		noAnswer();
		server = ShopServer.start();
		// The account to reset is created on the restarted server.
		server.createUser("13912340012", "oldpass1");
		click(a, R.id.text_getcode);
		// The code link's text ending in seconds marks its countdown as started, which happens
		// only after a successful send.
		waitFor("code sent", () -> ((TextView) a.findViewById(R.id.text_getcode)).getText().toString()
				.endsWith("秒"));
		type(a, R.id.edit_code, server.lastSmsCode("13912340012"));
		type(a, R.id.edit_password, "newpass1");
		click(a, R.id.btnchange);
		waitFor("changed", a::isFinishing);
		assertEquals("修改成功", lastToast());

		// A fresh login screen checks the change on the server: the old password is refused and
		// the new one signs in, finishing the screen.
		Activity again = Robolectric.setupActivity(LoginActivity.class);
		type(again, R.id.edit_loadnumber, "13912340012");
		type(again, R.id.edit_password, "oldpass1");
		click(again, R.id.btnload);
		waitFor("old password refused", () -> "用户名或密码错误".equals(lastToast()));
		type(again, R.id.edit_password, "newpass1");
		click(again, R.id.btnload);
		waitFor("new password works", again::isFinishing);
	}
}

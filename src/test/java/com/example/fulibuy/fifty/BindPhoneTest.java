/*
 * The first test signs in with an account whose mobile is then blanked and taps through the
 * unbound panel's checks in order. Those checks are code requested, number format, code entered
 * and code correct. The server's SMS code then binds the number, and the me tab opens the bound
 * panel. The second test starts the screen with the extras of a QQ sign-in that has no account. It
 * checks that both the bind and the code request close their progress dialog when the network
 * fails.
 */
package com.example.fulibuy.fifty;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dorvobex.R;
import com.example.fulibuy.TestSupport;

import shopserver.ShopServer;
import shopserver.Store;

/** layout_phonenumber on the me tab: binding a phone to an account that has none. */
public class BindPhoneTest extends TestSupport {
	@Test
	public void smsCodeBindsThePhoneThenTheBoundPanelShows() throws Exception {
		Store.User u = server.createUser("13900000041", "secret1");
		signIn("13900000041", "secret1");
		// The store is locked while the field changes, since the server answers requests on its
		// own threads.
		synchronized (server.store) {
			u.mobile = ""; // an account without a phone
		}
		MeTab me = new MeTab("139****0041");
		BindPhoneActivity a = me.tap(R.id.layout_phonenumber, BindPhoneActivity.class);
		assertEquals(View.VISIBLE, a.findViewById(R.id.layout_unbind).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.layout_bind).getVisibility());

		a.findViewById(R.id.but_bind).performClick();
		assertEquals("请先获取输入码", lastToast());
		MeTab.type(a, R.id.edit_phonenumber, "139000");
		a.findViewById(R.id.but_getcode).performClick();
		assertEquals("您输入的手机号格式不正确，请重新输入", lastToast());
		MeTab.type(a, R.id.edit_phonenumber, "13900000043");
		a.findViewById(R.id.but_getcode).performClick();
		TextView getcode = (TextView) a.findViewById(R.id.but_getcode);
		// Button text ending in 秒 marks that the code request went out and the countdown is
		// running.
		waitFor("code sent", () -> getcode.getText().toString().endsWith("秒"));
		a.findViewById(R.id.but_bind).performClick();
		assertEquals("请输入验证码", lastToast());
		MeTab.type(a, R.id.edit_code, "12345");
		a.findViewById(R.id.but_bind).performClick();
		waitFor("refusal", () -> "验证码错误".equals(lastToast()));
		// lastSmsCode returns the code the server sent to that number, so this bind succeeds where
		// 12345 was refused.
		MeTab.type(a, R.id.edit_code, server.lastSmsCode("13900000043"));
		a.findViewById(R.id.but_bind).performClick();
		waitFor("bound", a::isFinishing);
		assertEquals("手机号绑定成功！", lastToast());
		assertEquals("13900000043", server.user(u.uid).mobile);

		me.again("139****0041");
		BindPhoneActivity b = me.tap(R.id.layout_phonenumber, BindPhoneActivity.class);
		assertEquals(View.VISIBLE, b.findViewById(R.id.layout_bind).getVisibility());
		assertEquals(View.GONE, b.findViewById(R.id.layout_unbind).getVisibility());
	}

	@Test
	public void aRequestThatFailsOnTheNetworkTakesItsDialogDown() throws Exception {
		// a QQ sign-in without an account, as LoginActivity opens it
		BindPhoneActivity a = start(BindPhoneActivity.class, new Intent().putExtra("source", "1")
				.putExtra("type", "qq").putExtra("qq_openid", "qq-open-42"));
		MeTab.type(a, R.id.edit_phonenumber, "13900000042");
		a.findViewById(R.id.but_getcode).performClick();
		TextView getcode = (TextView) a.findViewById(R.id.but_getcode);
		waitFor("code sent", () -> getcode.getText().toString().endsWith("秒"));
		MeTab.type(a, R.id.edit_code, server.lastSmsCode("13900000042"));
		// Stopping the server after the code arrives makes both the bind and a second code request
		// fail on the network. The finally block stores a new server in the shared static for the
		// tests after this one.
		server.stop();
		try {
			a.findViewById(R.id.but_bind).performClick();
			waitFor("the bind fails", () -> !ShadowDialog.getLatestDialog().isShowing());
			assertEquals("服务器连接失败，请稍后再试！", lastToast());
			a.findViewById(R.id.but_getcode).performClick();
			waitFor("the code request fails", () -> !ShadowDialog.getLatestDialog().isShowing());
		} finally {
			server = ShopServer.start();
		}
	}
}

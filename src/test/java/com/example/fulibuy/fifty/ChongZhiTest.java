/*
 * Tests the recharge screen opened from the me tab and from home. user() makes a fresh signed-in
 * user for each call. segment and cell advance the looper 10 ms after a tap so that delayed posts
 * run. The online recharge is followed into ChongZhiWebActivity and the billing page it loads. The
 * card recharge checks a wrong card, the outside shop link and a card the server issued.
 */
package com.example.fulibuy.fifty;

import static com.example.fulibuy.fifty.WalletCalls.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.dorvobex.R;
import com.example.fulibuy.MainActivity;
import com.example.fulibuy.TestSupport;

import shopserver.Store;

/** 充值 on the me tab: its two segments, recharging online and by card. */
public class ChongZhiTest extends TestSupport {
	private static int users;

	private Store.User user() throws Exception {
		// ++users runs before formatting, so the first mobile is 13600000001 and the next
		// 13600000002; %04d pads to four digits, keeping every number the same length up to 9999
		// users.
		String mobile = "1360000" + String.format("%04d", ++users);
		Store.User u = server.createUser(mobile, "secret1");
		signIn(mobile, "secret1");
		return u;
	}

	private static ChongZhiActivity open(Store.User u) {
		return new MeTab(u.username).tap(R.id.layout_chongzhi, ChongZhiActivity.class);
	}

	private static void segment(Activity a, int k) {
		((ViewGroup) a.findViewById(R.id.tl_account)).getChildAt(k).performClick();
		advance(10);
	}

	/** Taps the amount cell k; the cell as the grid shows it then. */
	private static View cell(Activity a, int k) {
		GridView grid = shown(a, R.id.grid_money);
		grid.performItemClick(grid.getChildAt(k), k, k);
		advance(10);
		return grid.getChildAt(k);
	}

	private static void click(Activity a, int id) {
		shown(a, id).performClick();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) shown(a, id)).setText(text);
	}

	@Test
	public void segmentsSwitchBetweenOnlineAndCard() throws Exception {
		ChongZhiActivity a = open(user());
		String s = screen(a);
		assertTrue(s, s.contains("网银支付") && s.contains("充值卡充值") && s.contains("100元"));
		segment(a, 1);
		shown(a, R.id.edit_cardnumber);
		assertTrue(screen(a).contains("购买充值卡"));
		segment(a, 0);
		shown(a, R.id.grid_money);

		// Recreating and then destroying must leave the count of FLAG_CHONGZHI receivers where it
		// started, so nothing registered by either instance stays behind.
		long before = receivers();
		ActivityController<ChongZhiActivity> c = Robolectric.buildActivity(ChongZhiActivity.class).setup().recreate();
		shown(c.get(), R.id.grid_money); // as the system recreates it
		c.pause().stop().destroy();
		assertEquals(before, receivers());
	}

	static long receivers() {
		return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
				.filter(w -> w.getIntentFilter().hasAction("COM.EXAMPLE.DORVOBEX.FLAG_CHONGZHI")).count();
	}

	@Test
	public void onlineRechargeOpensTheUnpaidBillingPageWithAmountAndAuth() throws Exception {
		Store.User u = user();
		ChongZhiActivity a = open(u);
		click(a, R.id.btn_chongzhi);
		assertEquals("请选择充值方式", lastToast());
		click(a, R.id.check_huichao);
		EditText input = (EditText) cell(a, 4).findViewById(R.id.edit_money); // one tap, then typing
		assertTrue(input.hasFocus());
		// 0 and a lone dot fail different checks, each with its own toast, and start no activity;
		// 35.5 passes and goes out unchanged as the money extra.
		input.setText("0");
		click(a, R.id.btn_chongzhi);
		assertEquals("输入金额不正确", lastToast());
		input.setText(".");
		click(a, R.id.btn_chongzhi);
		assertEquals("金额格式不正确", lastToast());
		assertNull(shadowOf(a).getNextStartedActivity());
		input.setText("35.5");
		click(a, R.id.btn_chongzhi);
		assertEquals("35.5", shadowOf(a).getNextStartedActivity().getStringExtra("money"));

		// Cell 2 holds the 50 amount, as its info text and the money=50 in the loaded URL both
		// show.
		cell(a, 2);
		assertEquals("充值50元获得免费夺取60元福卡三次机会", ((TextView) shown(a, R.id.text_info)).getText().toString());
		click(a, R.id.btn_chongzhi);
		Intent i = shadowOf(a).getNextStartedActivity();
		// The intent that ChongZhiActivity started is fed to a built ChongZhiWebActivity, so the
		// URL checked is the one its WebView loads.
		ChongZhiWebActivity web = Robolectric.buildActivity(ChongZhiWebActivity.class, i).setup().get();
		String url = shadowOf((WebView) web.findViewById(R.id.web_chongzhi)).getLastLoadedUrl();
		assertEquals("https://m.shop.example/Wap/Tobits/toBitsMem?money=50&auth=" + u.auths.get(0), url);

		String page;
		try (InputStream in = new URL(url).openStream()) { // as the WebView loads it
			page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		assertTrue(page, page.contains("50元") && page.contains("未支付"));
		// The balance stays 0 until payOrder confirms the order number read from the page; then it
		// is 50, and fukaCards holds 3 under key 17.
		assertEquals(0, u.balance, 0);
		Matcher m = Pattern.compile("订单号：(\\w+)").matcher(page);
		assertTrue(m.find());
		server.payOrder(m.group(1)); // billing confirms
		assertEquals(50, u.balance, 0);
		assertEquals(3, (int) u.fukaCards.get("17"));

		// the next visit starts again on 10元: that cell is marked, and 10 is what is sent
		ChongZhiActivity again = open(u);
		GridView grid = shown(again, R.id.grid_money);
		// Only cell 0 has the red border drawable and the other four the gray one, compared
		// through the resource each background was created from.
		for (int k = 0; k < 5; k++) {
			assertEquals(k == 0 ? R.drawable.red_border_white_shape : R.drawable.gray_border, shadowOf(grid.getChildAt(k)
					.findViewById(R.id.layout_money).getBackground()).getCreatedFromResId());
		}
		click(again, R.id.check_huichao);
		click(again, R.id.btn_chongzhi);
		assertEquals("10", shadowOf(again).getNextStartedActivity().getStringExtra("money"));
	}

	@Test
	public void signedOutRechargeFromHomeAsksForSignIn() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.layout_paycenter).performClick();
		ChongZhiActivity a = MeTab.open(main, ChongZhiActivity.class);
		// No signIn runs in this test, so the recharge stops at the login toast and no billing
		// page starts.
		click(a, R.id.check_huichao);
		click(a, R.id.btn_chongzhi);
		assertEquals("请先登录", lastToast());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void cardRechargeTakesOnlyAnIssuedCard() throws Exception {
		Store.User u = user();
		ChongZhiActivity a = open(u);
		segment(a, 1);
		type(a, R.id.edit_cardnumber, "FK123456");
		type(a, R.id.edit_pass, "guess");
		click(a, R.id.btn_chongzhi2);
		waitFor("refusal", () -> "卡号或密码错误".equals(lastToast()));
		click(a, R.id.but_buycard); // an outside shop
		// The buy-card button starts an intent whose data URI has the taobao scheme; only the
		// scheme is checked.
		assertEquals("taobao", shadowOf(a).getNextStartedActivity().getData().getScheme());

		// issueCard(20) makes a card whose id and key the server accepts; charging it finishes the
		// screen, starts the result activity and adds 20 to the balance.
		Store.Card card = server.issueCard(20);
		type(a, R.id.edit_cardnumber, card.id);
		type(a, R.id.edit_pass, card.key);
		click(a, R.id.btn_chongzhi2);
		waitFor("charged", a::isFinishing);
		assertEquals(ChongZhiResultActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals(20, u.balance, 0);
	}
}

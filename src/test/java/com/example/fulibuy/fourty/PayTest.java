/*
 * Robolectric tests drive the cart payment flow, from the cart's pay button to the payment page,
 * red packets, paying from the balance or online, and the success page. Carts come from CartTest's
 * helpers and balances and packets from the server, after which the payment page is opened from
 * the cart tab. Results of screens started for a result are handed back by hand with
 * receiveResult.
 */
package com.example.fulibuy.fourty;

import static com.example.fulibuy.fourty.CartTest.add;
import static com.example.fulibuy.fourty.CartTest.cartTab;
import static com.example.fulibuy.fourty.CartTest.newUserSignedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvobex.R;
import com.example.fulibuy.MainActivity;
import com.example.fulibuy.TestSupport;
import com.example.fulibuy.fifty.ChongZhiResultActivity;

import shopserver.ShopServer;
import shopserver.Store;

/** Paying for the cart: the review, red packets, the balance, the online rest, the success page. */
public class PayTest extends TestSupport {

	/**
	 * Checks which activity was started, then builds it from that intent. getNextStartedActivity
	 * consumes the intent, so a caller that needs it afterwards takes it first with
	 * peekNextStartedActivity.
	 */
	static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static Store.User user(String auth) {
		return server.store.userByAuth(auth);
	}

	/** The cart tab with the cart filled, then 结算: the payment page once it has loaded. */
	static PaymentActivity pay(MainActivity main) {
		waitFor("cart", () -> main.findViewById(R.id.but_nowpay).isShown());
		main.findViewById(R.id.but_nowpay).performClick();
		PaymentActivity pay = next(main, PaymentActivity.class);
		// Tests here read a text_zhekou starting with "有", such as "有1个可用红包", as the sign that the
		// page has loaded.
		waitFor("payment page", () -> text(pay, R.id.text_zhekou).startsWith("有"));
		return pay;
	}

	@Test
	public void reviewShowsCountTotalBalanceAndWhatIsLeft() throws Exception {
		String auth = newUserSignedIn("13920000001");
		add(auth, "7", 40);
		add(auth, "12", 10);
		server.credit(user(auth).uid, 50);
		server.givePacket(user(auth).uid, 5, 10, 7);
		PaymentActivity pay = pay(cartTab());
		assertEquals("2件", text(pay, R.id.text_goodsnumber));
		assertEquals("140元", text(pay, R.id.text_totalmoney));
		// 40×1 + 10×10 = 140 in total, and 140 − 50 balance leaves 90.0 to pay online.
		assertEquals("（余额：50福币）", text(pay, R.id.text_remainfubi));
		assertEquals("50", text(pay, R.id.text_remainmoney));
		assertEquals("90.0元", text(pay, R.id.text_othermoney));
		// Only one of the packets given counts as usable here.
		assertEquals("有1个可用红包", text(pay, R.id.text_zhekou));
		assertEquals(2, ((ListView) pay.findViewById(R.id.list_detail)).getAdapter().getCount());
	}

	@Test
	public void aRedPacketLowersTheTotalUnlessItIsWorthMore() throws Exception {
		String auth = newUserSignedIn("13920000002");
		add(auth, "7", 30);
		server.credit(user(auth).uid, 20);
		server.givePacket(user(auth).uid, 5, 10, 7);
		server.givePacket(user(auth).uid, 50, 100, 7);
		PaymentActivity pay = pay(cartTab());

		pay.findViewById(R.id.layout_redpack).performClick();
		// The request is peeked before next() consumes it. A separately built RedPackActivity's
		// result does not reach the payment page on its own, so receiveResult hands it over.
		Intent asked = shadowOf(pay).peekNextStartedActivity();
		RedPackActivity red = next(pay, RedPackActivity.class);
		ListView list = (ListView) red.findViewById(R.id.list_redpack);
		waitFor("packets", () -> list.getAdapter().getCount() == 2);
		list.performItemClick(null, 0, 0);
		assertTrue(red.isFinishing());
		shadowOf(pay).receiveResult(asked, shadowOf(red).getResultCode(), shadowOf(red).getResultIntent());
		// The 5 packet takes the 30 total to 25, so 25 − 20 balance leaves 5.0 online.
		assertEquals("红包折扣5元", text(pay, R.id.text_zhekou));
		assertEquals("25.0元", text(pay, R.id.text_remainmoney));
		assertEquals("5.0元", text(pay, R.id.text_othermoney));

		pay.findViewById(R.id.layout_redpack).performClick();
		asked = shadowOf(pay).peekNextStartedActivity();
		RedPackActivity red2 = next(pay, RedPackActivity.class);
		ListView list2 = (ListView) red2.findViewById(R.id.list_redpack);
		waitFor("packets", () -> list2.getAdapter().getCount() == 2);
		list2.performItemClick(null, 1, 1);
		shadowOf(pay).receiveResult(asked, shadowOf(red2).getResultCode(), shadowOf(red2).getResultIntent());
		// The second packet is refused with a toast, and the online rest returns to 30 − 20 =
		// 10.0, with no discount left applied.
		assertEquals("红包价格不能低于总消费额", lastToast());
		assertEquals("10.0元", text(pay, R.id.text_othermoney));
	}

	@Test
	public void aFailedCartClosesTheLoadingAndAPacketThenChangesNothing() {
		// The server is down, so the cart request fails. The finally block restarts it for the
		// tests that follow.
		server.stop();
		try {
			PaymentActivity pay = start(PaymentActivity.class, null);
			waitFor("cart failed", () -> !ShadowDialog.getLatestDialog().isShowing());
			assertEquals("服务器连接失败，请稍后再试！", lastToast());
			pay.findViewById(R.id.layout_redpack).performClick(); // a red packet picked
			Intent asked = shadowOf(pay).peekNextStartedActivity();
			shadowOf(pay).receiveResult(asked, 1, new Intent().putExtra("money", "5").putExtra("id", "1"));
			// With no cart loaded, a packet result leaves the online amount empty.
			assertEquals("", text(pay, R.id.text_othermoney));
		} finally {
			server = ShopServer.start();
		}
	}

	@Test
	public void payingFromTheBalanceEmptiesTheCartAndGivesCodes() throws Exception {
		String auth = newUserSignedIn("13920000003");
		Store.Period p3 = server.currentPeriod("3");
		int sold = p3.sold, left = server.currentPeriod("11").remain();
		add(auth, "3", 12);
		// Buying every remaining share of goods 11 empties that period; both goods cost 1 per
		// share here.
		add(auth, "11", left);
		server.credit(user(auth).uid, 40);
		MainActivity main = cartTab();
		PaymentActivity pay = pay(main);
		pay.findViewById(R.id.btn_pay).performClick();
		waitFor("result page", () -> shadowOf(pay).peekNextStartedActivity() != null);
		assertEquals(ChongZhiResultActivity.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());
		assertTrue(pay.isFinishing());

		// 40 − (12 + left) = 28 − left, one code per share gives 12 + left codes, and goods 3's
		// sold count rises by 12.
		assertEquals(28 - left, user(auth).balance, 0);
		assertTrue(server.store.cart(user(auth)).isEmpty());
		int codes = 0;
		for (Store.Purchase b : server.store.purchases) {
			codes += b.uid.equals(user(auth).uid) ? b.codes.size() : 0;
		}
		assertEquals(12 + left, codes);
		assertEquals(sold + 12, p3.sold);
		waitFor("empty cart", () -> main.findViewById(R.id.btnGoCommodity) != null);
	}

	@Test
	public void theRestIsPaidOnlineOnThePaymentPageAndStaysUnpaid() throws Exception {
		String auth = newUserSignedIn("13920000004");
		add(auth, "7", 30);
		server.credit(user(auth).uid, 10);
		PaymentActivity pay = pay(cartTab());
		pay.findViewById(R.id.btn_pay).performClick();
		// The balance of 10 cannot cover 30, so paying without a payment way is refused.
		assertEquals("请先选择支付方式", lastToast());

		pay.findViewById(R.id.check_hchao).performClick();
		pay.findViewById(R.id.btn_pay).performClick();
		waitFor("payment page", () -> shadowOf(pay).peekNextStartedActivity() != null);
		PayWebActivity web = next(pay, PayWebActivity.class);
		assertEquals("订单支付", text(web, R.id.title));
		String url = shadowOf((WebView) web.findViewById(R.id.web_chongzhi)).getLastLoadedUrl();
		Store.Order order = server.store.orders.values().stream().filter(o -> o.uid.equals(user(auth).uid)).findFirst().get();
		// The gateway URL carries the 20 left to pay, the new order's number and the auth.
		assertEquals("https://m.shop.example/Wap/Pay/huichao?money=20&order_nos=" + order.orderNo + "&auth=" + auth, url);
		assertTrue(page(url).contains("未支付"));
		// Opening the gateway does not pay: the order stays unpaid, the balance stays at 10 and
		// the cart keeps its line.
		assertTrue(!order.paid && user(auth).balance == 10 && server.store.cart(user(auth)).size() == 1);
	}

	static String page(String url) throws Exception {
		// Reads the whole page from the test server as UTF-8; try-with-resources closes the
		// stream.
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void theSuccessPageClosesAfterThreeSecondsOrOnTheButtonAndHomeShows() {
		MainActivity main = cartTab();
		ChongZhiResultActivity done = Robolectric.setupActivity(ChongZhiResultActivity.class);
		// At 2100 the countdown text is shown and the screen is still open. At 3100 it has
		// finished, and the main screen has switched to the home tab.
		advance(2100);
		assertTrue(text(done, R.id.text_tips).matches("系统将在\\d秒后返回，如不想等待点击 ") && !done.isFinishing());
		advance(1000);
		assertTrue(done.isFinishing());
		ViewGroup tabs = (ViewGroup) main.findViewById(R.id.tab_widget);
		assertTrue(tabs.getChildAt(MainActivity.HOME).isSelected());

		tabs.getChildAt(MainActivity.SHOPCAR).performClick();
		ChongZhiResultActivity again = Robolectric.setupActivity(ChongZhiResultActivity.class);
		// The button closes the screen at once and also selects the home tab.
		again.findViewById(R.id.btn_jump).performClick();
		assertTrue(again.isFinishing());
		assertTrue(tabs.getChildAt(MainActivity.HOME).isSelected());
	}
}

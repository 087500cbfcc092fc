/*
 * Robolectric tests drive the zero-yuan group screens against a local shop server and check both
 * the screens and the server's store after each step. Each test restarts the server and signs a
 * fresh user into the app. Extra shoppers sign in only through the raw API, so the app stays on
 * the main user. Groups are set up by API calls before any screen opens, and the server clock is
 * moved forward to end them. Screens are reached by tapping home tiles or me-tab rows, and each
 * started activity is then built from the intent the previous one sent.
 */
package com.example.fulibuy.first;

import static com.example.fulibuy.first.Tiles.fromHome;
import static com.example.fulibuy.first.Tiles.fromMe;
import static com.example.fulibuy.first.Tiles.next;
import static com.example.fulibuy.first.Tiles.rows;
import static com.example.fulibuy.first.Tiles.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.content.Intent;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.dorvobex.R;
import com.example.fulibuy.TestSupport;
import com.example.fulibuy.fifty.ChongZhiResultActivity;
import com.example.fulibuy.fifty.ZeroZoneActivity;
import com.example.fulibuy.fourty.PayWebActivity;
import com.example.fulibuy.model.ShopCar;
import com.example.fulibuy.view.XListView;

import shopserver.ShopServer;
import shopserver.Store;

/** Zero-yuan groups (0元团): opening one, my groups in four tabs, joining and paying. */
public class ZeroTest extends TestSupport {
	/**
	 * Counts users across the whole run, so each test signs up a new mobile number: the 1st user
	 * gets "13900000001", the 12th "13900000012".
	 */
	private static int users;
	private Store.User me;
	private String auth;

	/** The tests name the groups by the order they are made in, so each starts from the data file again. */
	@Before
	public void signedIn() throws Exception {
		// Stopping and starting gives this test a store of its own, so groups.get(0) is the first
		// group the test makes and group ids in URLs count from 1.
		server.stop();
		server = ShopServer.start();
		// "%04d" pads the counter to four digits, which keeps the number at eleven digits up to
		// the 9999th user.
		me = server.createUser("1390000" + String.format("%04d", ++users), "secret1");
		auth = signIn(me.mobile, "secret1").getString("auth");
	}

	/** Another shopper, signed in on another phone: the auth. */
	private static String other(String mobile) throws Exception {
		// The shopper logs in through the API only, never through the app, so the app keeps me
		// signed in and the returned auth serves that shopper's own calls.
		server.createUser(mobile, "secret2");
		return call("Wap/Single/login", "username", mobile, "password", "secret2").getJSONObject("data")
				.getString("auth");
	}

	/**
	 * Sums the counts of my joins in the group; other shoppers' joins add nothing. My joins of 1
	 * and 3 give 4.
	 */
	private int shares(Store.Group g) {
		int n = 0;
		for (Store.Purchase b : g.joins) {
			n += b.uid.equals(me.uid) ? b.count : 0;
		}
		return n;
	}

	private static String url(View web) {
		// The tests follow the zero page's navigation through the URL the shadowed WebView loaded
		// last.
		return shadowOf((WebView) web).getLastLoadedUrl();
	}

	@Test
	public void zeroTileShowsThePageWithAuthAndOpensAGroupThenGoesToMyGroups() {
		ZeroActivity a = fromHome(R.id.layout_zero, ZeroActivity.class);
		// The zero page is loaded with the signed-in user's auth as a query parameter.
		assertEquals("https://m.shop.example/page/zero?auth=" + auth, url(a.findViewById(R.id.web_zero)));
		Button open = (Button) a.findViewById(R.id.btn_kaituan);
		// The button text is set only once the screen has asked the server, so the test waits for
		// it instead of reading it at once.
		waitFor("no group yet", () -> "立即开团".equals(open.getText().toString()));
		open.performClick();
		waitFor("a group open", () -> "已有开团".equals(open.getText().toString()));
		// In this test's store the group just opened is the first one, which is why its page is
		// group/1.
		Store.Group g = server.store.groups.get(0);
		assertEquals(me.uid, g.uid);
		assertEquals("detail", g.state);
		assertEquals(1, me.is_group_open);
		assertEquals("https://m.shop.example/Wap/Zero/group/1?auth=" + auth, url(a.findViewById(R.id.web_zero)));
		assertEquals(View.VISIBLE, a.findViewById(R.id.btn_request).getVisibility());
		assertEquals(View.GONE, open.getVisibility());
		// A second visit from home finds the open group, and the same button now starts
		// ZeroZoneActivity instead of opening another group.
		ZeroActivity again = fromHome(R.id.layout_zero, ZeroActivity.class);
		Button mine = (Button) again.findViewById(R.id.btn_kaituan);
		waitFor("my group open", () -> "已有开团".equals(mine.getText().toString()));
		mine.performClick();
		started(again, ZeroZoneActivity.class);
	}

	@Test
	public void zeroZoneListsMyGroupsByStateAndARowOpensItWithItsButtons() throws Exception {
		String b = other("13911110001"), c = other("13911110002");
		// The 12 credited is the sum of the 2 and 10 shares bought below.
		server.credit(me.uid, 12);
		call("Wap/Zero/feudally", "auth", c);
		call("Wap/zero/startBuy", "auth", auth, "id", "1", "num", "2");
		// The 25-hour jump falls between group 1 (c's, 2 of my shares) and group 2 (b's, 10
		// shares). The tabs then expect my own group 3 under 进行中, group 2 under 已揭晓 and group 1,
		// by elimination, under 已结束.
		server.advanceClock(25 * 3600000L);
		call("Wap/Zero/feudally", "auth", b);
		call("Wap/zero/startBuy", "auth", auth, "id", "2", "num", "10");
		call("Wap/Zero/feudally", "auth", auth);

		ZeroZoneActivity z = fromMe(R.id.layout_zoroarea, ZeroZoneActivity.class);
		ViewPager vp = (ViewPager) z.findViewById(R.id.vp_zero);
		// Index 0 is the all tab, which has no single state to check.
		String[] states = { "", "进行中", "已揭晓", "已结束" };
		ListView[] lists = new ListView[4];
		for (int k = 0; k < 4; k++) {
			// Switching without animation makes the pager create tab k's fragment. The fragment is
			// then found by the tag FragmentPagerAdapter gives it: "android:switcher:", then the
			// pager id and the position.
			vp.setCurrentItem(k, false);
			ListView list = (ListView) z.getSupportFragmentManager().findFragmentByTag(
					"android:switcher:" + R.id.vp_zero + ":" + k).getView().findViewById(R.id.list_fugourecord);
			// Tab 0 lists all three of my groups; tabs 1 to 3 each list one.
			int n = k == 0 ? 3 : 1;
			waitFor("tab " + k, () -> rows(list).size() == n);
			lists[k] = list;
			if (k > 0) {
				assertTrue(rows(list).get(0), rows(list).get(0).contains(states[k]));
			}
		}
		List<String> all = rows(lists[0]);
		// In the all tab the rows come 进行中 first, then 已揭晓, then 已结束.
		assertTrue(all.get(0).contains("进行中") && all.get(1).contains("已揭晓") && all.get(2).contains("已结束"));
		Store.Group formed = server.store.groups.get(1);
		// The 已揭晓 row carries group 2's code and my username.
		assertTrue(rows(lists[2]).get(0).contains(formed.code) && rows(lists[2]).get(0).contains(me.username));

		// Position 1 is the first group row, because position 0 is the list's header.
		lists[1].performItemClick(null, 1, 0);
		ZeroActivity mine;
		synchronized (server.store) { // the share text has not come yet
			mine = next(z, ZeroActivity.class);
			mine.findViewById(R.id.btn_request).performClick();
		}
		assertEquals("暂不能分享，请稍后再试", lastToast());
		// Tab 1's row opens group 3, the one still in progress, and its join button stays hidden.
		assertEquals("https://m.shop.example/Wap/Zero/group/3?auth=" + auth, url(mine.findViewById(R.id.web_zero)));
		assertEquals(View.GONE, mine.findViewById(R.id.btn_join).getVisibility());
		// After exactly one shareText request has reached the server, the tap is repeated,
		// advancing 10 each time, until the toast is " 取消分享" with its leading space.
		waitFor("the share text", () -> server.requestCount("Wap/Zero/shareText") == 1);
		waitFor("shared", () -> {
			mine.findViewById(R.id.btn_request).performClick();
			advance(10);
			return " 取消分享".equals(lastToast());
		});

		// The 已揭晓 group's screen shows the share button. Its btn_opentuan sends the web view back
		// to the zero page and shows the open button again.
		lists[2].performItemClick(null, 1, 0);
		ZeroActivity done = next(z, ZeroActivity.class);
		assertEquals(View.VISIBLE, done.findViewById(R.id.btn_share).getVisibility());
		done.findViewById(R.id.btn_opentuan).performClick();
		assertEquals("https://m.shop.example/page/zero?auth=" + auth, url(done.findViewById(R.id.web_zero)));
		assertEquals(View.VISIBLE, done.findViewById(R.id.btn_kaituan).getVisibility());

		// made again by the system (tabs through their no-arg constructors): a row still opens its group
		auth = signIn(me.mobile, "secret1").getString("auth");
		// Each tab is visited before recreate, so all four fragments exist and the system has to
		// rebuild every one of them.
		ActivityController<ZeroZoneActivity> made = Robolectric.buildActivity(ZeroZoneActivity.class).setup();
		for (int k = 0; k < 4; k++) {
			tab(made.get(), k);
		}
		ZeroZoneActivity again = made.recreate().get();
		((ViewPager) again.findViewById(R.id.vp_zero)).setOffscreenPageLimit(3); // each list stays on screen
		for (int k = 0; k < 4; k++) {
			ListView list = (ListView) tab(again, k).getView().findViewById(R.id.list_fugourecord);
			int n = k == 0 ? 3 : 1;
			waitFor("tab " + k + " again", () -> rows(list).size() == n);
			// Each rebuilt tab must still start ZeroActivity from its first row.
			list.performItemClick(null, 1, 0);
			started(again, ZeroActivity.class);
		}
		// signed out elsewhere: each tab's refresh answers 请先登录, and the list shows no row
		call("Wap/Single/loginout");
		// The groups here are for goods 7, so that title in a list's texts means rows are still
		// shown; each tab's wait ends once the title is gone.
		String title = server.store.goods.get("7").title;
		for (int k = 0; k < 4; k++) {
			Fragment f = tab(again, k);
			ListView list = (ListView) f.getView().findViewById(R.id.list_fugourecord);
			((XListView.IXListViewListener) f).onRefresh();
			waitFor("tab " + k + " emptied", () -> !String.join(" ", texts(list)).contains(title));
		}
	}

	/**
	 * Selects tab k without animation and returns its fragment by the pager's tag; the fragment
	 * exists only after the pager has shown that page.
	 */
	private static Fragment tab(ZeroZoneActivity z, int k) {
		((ViewPager) z.findViewById(R.id.vp_zero)).setCurrentItem(k, false);
		return z.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_zero + ":" + k);
	}

	@Test
	public void zeroPaymentJoinsAGroupFromFubiOrLeavesAnOnlineOrderUnpaid() throws Exception {
		call("Wap/Zero/feudally", "auth", other("13911110003"));
		server.credit(me.uid, 1);
		call("Wap/zero/startBuy", "auth", auth, "id", "1", "num", "1");
		server.credit(me.uid, 1);
		Store.Group g = server.store.groups.get(0);

		ZeroZoneActivity z = fromMe(R.id.layout_zoroarea, ZeroZoneActivity.class);
		ListView list = (ListView) z.getSupportFragmentManager().findFragmentByTag(
				"android:switcher:" + R.id.vp_zero + ":0").getView().findViewById(R.id.list_fugourecord);
		waitFor("my group", () -> rows(list).size() == 1);
		list.performItemClick(null, 1, 0);
		ZeroActivity a = next(z, ZeroActivity.class);
		assertTrue(screen(a).contains("可参与人次：9"));
		EditText count = (EditText) a.findViewById(R.id.edit_number);
		// Starting from 1, two adds and one decrease give 2. A typed 12 is cut to 10 when editing
		// is done, with a toast.
		a.findViewById(R.id.btn_add).performClick();
		a.findViewById(R.id.btn_add).performClick();
		a.findViewById(R.id.btn_decrease).performClick();
		assertEquals("2", count.getText().toString());
		count.setText("12");
		count.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals("10", count.getText().toString());
		assertEquals("最多可投10次", lastToast());
		count.setText("3");
		// Joining with 3 at a balance of 1: the payment page shows 3件 and 3元 and leaves 2.0元 to
		// pay online, which appears as money=2 in the gateway URL.
		a.findViewById(R.id.btn_join).performClick();

		ZeroPaymentActivity pay = next(a, ZeroPaymentActivity.class);
		waitFor("the balance", () -> screen(pay).contains("（余额：1福币）"));
		String s = screen(pay);
		assertTrue(s, s.contains("3件") && s.contains("3元") && s.contains("2.0元")
				&& s.contains(server.store.goods.get("7").title));
		pay.findViewById(R.id.btn_pay).performClick();
		// With no payment way chosen, paying only shows a toast.
		assertEquals("请选择支付方式", lastToast());
		((CheckBox) pay.findViewById(R.id.check_hchao)).setChecked(true);
		pay.findViewById(R.id.btn_pay).performClick();
		waitFor("the gateway", () -> shadowOf(pay).peekNextStartedActivity() != null);
		String gateway = started(pay, PayWebActivity.class).getStringExtra("url");
		assertTrue(gateway, gateway.startsWith("https://m.shop.example/Wap/Pay/huichao?money=2&order_nos=FL")
				&& gateway.endsWith("&auth=" + auth));
		// Until the order is paid the group holds only my first join. Paying it through the server
		// brings my shares to 1 + 3 = 4 and uses up the 1 fubi.
		assertEquals(1, g.joins.size());
		server.payOrder(gateway.replaceAll(".*order_nos=([^&]*).*", "$1"));
		assertEquals(4, shares(g));
		assertEquals(0.0, me.balance, 0);

		// With 5 fubi for 2 shares the balance covers everything. No payment way is chosen, the
		// result screen opens, my shares reach 6, and 5 − 2 leaves 3.
		server.credit(me.uid, 5);
		count.setText("2");
		a.findViewById(R.id.btn_join).performClick();
		ZeroPaymentActivity paid = next(a, ZeroPaymentActivity.class);
		waitFor("the balance", () -> screen(paid).contains("（余额：5福币）"));
		paid.findViewById(R.id.btn_pay).performClick();
		waitFor("paid", () -> shadowOf(paid).peekNextStartedActivity() != null);
		started(paid, ChongZhiResultActivity.class);
		assertEquals(6, shares(g));
		assertEquals(3.0, me.balance, 0);
	}

	@Test
	public void zeroPaymentForAnEndedGroupIsRefused() throws Exception {
		call("Wap/Zero/feudally", "auth", other("13911110004"));
		// The intent is built by hand, with a ShopCar under "zero" holding id "1" and 2 shares, so
		// the payment screen opens without going through the group screens.
		ShopCar two = new ShopCar();
		two.setTitle("0元团");
		two.setNumber(2);
		two.setGoodsid("1");
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ZeroPaymentActivity.class).putExtra("zero", two);
		// The clock jumps 25 hours before the screen is built, so the group has ended by the time
		// payment is tried. The server refuses, and no share is recorded.
		server.advanceClock(25 * 3600000L);
		ZeroPaymentActivity late = Robolectric.buildActivity(ZeroPaymentActivity.class, i).setup().get();
		waitFor("the balance", () -> screen(late).contains("（余额：0福币）"));
		((CheckBox) late.findViewById(R.id.check_hchao)).setChecked(true);
		late.findViewById(R.id.btn_pay).performClick();
		waitFor("refused", () -> "该团已结束".equals(lastToast()));
		assertEquals(0, shares(server.store.groups.get(0)));
	}
}

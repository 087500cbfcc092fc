/*
 * Drives the record screens reached from the me tab against the test shop server: purchase
 * records, prizes and their delivery, and share posts. Before every test a fresh user, numbered
 * from a static counter, is created and signed in. Helpers make a prize by selling a whole period
 * to that user and triggering the draw, and they add addresses or confirm and ship a prize through
 * direct server calls. Screens are reached by building MainActivity, tapping the personal tab and
 * a row, then setting up the started activity from its intent. Other tests cover footer paging,
 * pull-to-refresh and recreation. They also check that receivers are unregistered and that late
 * answers after leaving do not break anything.
 */
package com.example.fulibuy.fifty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dorvobex.R;
import com.dorvobex.uploadimage.PublishedActivity;
import com.example.fulibuy.MainActivity;
import com.example.fulibuy.TestSupport;
import com.example.fulibuy.adapter.FuGouRecordAdapter2;
import com.example.fulibuy.first.GoodsDetailsActivity;
import com.example.fulibuy.first.SunShareDetailActivity;
import com.example.fulibuy.model.FugouRecordCountDown;

import shopserver.Store;

/** Purchase records, prizes and their delivery, posting a share; each job from the me tab. */
public class RecordsTest extends TestSupport {
	/**
	 * Static because JUnit makes a new instance for each test method, and each test needs a mobile
	 * the server has not seen.
	 */
	private static int users;
	private Store.User user;
	private String auth;

	@Before
	public void newUser() throws Exception {
		// The mobile is 1370000 plus a four-digit counter, so the first test's user is
		// 13700000001. The number stays eleven digits up to 9999 users.
		String mobile = "1370000" + String.format("%04d", ++users);
		user = server.createUser(mobile, "secret1");
		auth = signIn(mobile, "secret1").getString("auth");
	}

	/** MainActivity, the me tab, a tap on the row: the screen it starts. */
	private static <T extends Activity> T fromMe(int row, Class<T> cls) {
		return open(me(), row, cls);
	}

	private static MainActivity me() {
		// Tapping the personal tab and advancing 10 shows the me tab. Unlike MeTab, this waits for
		// no text, so the rows are tapped straight away.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((ViewGroup) main.findViewById(R.id.tab_widget)).getChildAt(MainActivity.PERSONAL).performClick();
		advance(10);
		return main;
	}

	private static <T extends Activity> T open(MainActivity main, int row, Class<T> cls) {
		main.findViewById(row).performClick();
		return next(main, cls);
	}

	private static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		// Sets up the screen from the very intent that was started, so its extras arrive as the
		// app sent them.
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	/** The user buys out the goods' period, which is drawn at once: the user's prize. */
	private Store.Period win(String sid) throws Exception {
		// A zero countdown means the draw can follow the sellout at once.
		server.setCountdownMs(0);
		Store.Period p = server.currentPeriod(sid);
		// If anyone already bought into the current period, this user could not hold all of it. So
		// the seeded user 13800000001 buys it out and it is drawn, and the next period of the same
		// goods is used instead.
		if (p.sold > 0) {
			server.sellOut(server.userByMobile("13800000001").uid, p.gid);
			call("wap/Jason/nounceGoods", "fid", "" + p.gid);
			p = server.currentPeriod(sid);
		}
		server.sellOut(user.uid, p.gid);
		// The user holds every share of this period, so the draw that nounceGoods triggers can
		// only pick the user.
		call("wap/Jason/nounceGoods", "fid", "" + p.gid);
		return p;
	}

	private String address(String name) throws Exception {
		call("Wap/Single/inserAddres", "auth", auth, "name", name, "mobile", user.mobile, "province", "2",
				"city", "21", "area", "211", "address", "科技园1号", "alipay", "pay@example.com", "default", "0");
		// The new address is taken as the last in the store's list, and its name is checked to
		// make sure that is the one just added.
		Store.Address a = server.store.addresses.get(server.store.addresses.size() - 1);
		assertEquals(name, a.name);
		return a.id;
	}

	private static Store.Prize prize(Store.Period p) {
		// Prizes are keyed by the odid of the period's first purchase. Because win sells the whole
		// period to the user, that purchase is the user's.
		return server.store.prizes.get(p.purchases.get(0).odid);
	}

	/** The rows the list holds now, each as its texts. */
	private static List<String> rows(View list) {
		// Unwraps the header and footer wrapper, so header and footer rows are not counted. The
		// cast assumes the list has such a wrapper.
		Adapter a = ((HeaderViewListAdapter) ((ListView) list).getAdapter()).getWrappedAdapter();
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < a.getCount(); i++) {
			// Each row is built fresh with a null convert view, so rows that are off screen are
			// read too.
			out.add(String.join(" ", texts(a.getView(i, null, (ViewGroup) list))));
		}
		return out;
	}

	/** Page k of a ViewPager host (FragmentPagerAdapter's tag). */
	private static View page(FragmentActivity host, int pager, int k) {
		// FragmentPagerAdapter tags its pages android:switcher:<pager id>:<position>. The lookup
		// finds a fragment only once the pager has created that page.
		Fragment f = host.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager + ":" + k);
		return f.getView();
	}

	private static View button(View root, String text) {
		for (View v : all(root)) {
			// Only shown TextViews count, so a hidden view with the same label is skipped. The
			// first match in depth-first order wins.
			if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) {
				return v;
			}
		}
		throw new AssertionError("no button " + text);
	}

	private static List<View> all(View v) {
		// Pre-order: the view itself, then each child's subtree in index order.
		List<View> out = new ArrayList<View>(Arrays.asList(v));
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				out.addAll(all(((ViewGroup) v).getChildAt(i)));
			}
		}
		return out;
	}

	/** The screen a me-tab row opens, with its controller (to recreate or leave it). */
	private static <T extends Activity> ActivityController<T> controlFromMe(int row, Class<T> cls) {
		MainActivity main = me();
		main.findViewById(row).performClick();
		// Builds from the started intent but returns the controller, so the test can recreate or
		// destroy the screen.
		return Robolectric.buildActivity(cls, shadowOf(main).getNextStartedActivity()).setup();
	}

	private static long receivers(String action) {
		return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
				.filter(w -> w.getIntentFilter().hasAction(action)).count();
	}

	/** The user pulls the list down to refresh it. */
	private static void pull(View list) {
		// Down at y 10, then a move and an up at y 600, all with one timestamp. The list sees a
		// 590 pixel drag downward.
		long t = SystemClock.uptimeMillis();
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 600 },
				{ MotionEvent.ACTION_UP, 600 } }) {
			// MotionEvent.obtain takes the down time, event time, action, x, y and meta state.
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 10, e[1], 0));
		}
	}

	/** Lets the answers to requests already sent arrive. */
	private static void answersArrive() throws InterruptedException {
		// Ten rounds, each a real 100 ms sleep followed by an advance of 20. That gives about a
		// second for answers on other threads to come back and be handled.
		for (int k = 0; k < 10; k++) {
			Thread.sleep(100);
			advance(20);
		}
	}

	@Test
	public void fuGouRecordListsPeriodsByStateAndCountsDownToTheDraw() throws Exception {
		Store.Period open = server.currentPeriod("1");
		// Three states are set up: goods 1 open with two bought, goods 2 bought and then taken off
		// sale, and goods 11 bought into and then sold out below.
		server.buy(user.uid, open.gid, 2);
		Store.Period off = server.currentPeriod("2");
		server.buy(user.uid, off.gid, 1);
		server.takeOffSale("2");
		Store.Period counting = server.currentPeriod("11");
		server.buy(user.uid, counting.gid, 3);
		MainActivity main = me();
		// The 6000 ms countdown is set after the me tab opens, so the sold-out period's draw falls
		// due while the record screen is showing.
		server.setCountdownMs(6000);
		server.sellOut(server.userByMobile("13800000001").uid, counting.gid);

		FuGouRecordActivity a = open(main, R.id.layout_fugourecord, FuGouRecordActivity.class);
		ViewGroup tabs = (ViewGroup) a.findViewById(R.id.fl_change);
		ListView onSale = (ListView) tabs.getChildAt(0).findViewById(R.id.list_fugourecord);
		waitFor("periods on sale", () -> screen(a).contains("已下架"));
		assertTrue(screen(a).contains(open.goods.title));
		assertTrue(screen(a).contains("进行中"));
		// List positions count the header as 1, so a row's index in rows() is shifted by one.
		onSale.performItemClick(null, 1 + rows(onSale).indexOf(rows(onSale).stream()
				.filter(r -> r.contains("已下架")).findFirst().get()), 0);
		assertEquals("该商品已下架", lastToast());
		// Clicking an open period's row starts the goods page with that period's gid as fid.
		onSale.performItemClick(null, 2, 0);
		assertEquals("" + open.gid, shadowOf(a).getNextStartedActivity().getStringExtra("fid"));

		((ViewGroup) a.findViewById(R.id.tl_4)).getChildAt(1).performClick();
		waitFor("counting down", () -> screen(a).contains(counting.goods.title));
		// The third tab's list gets the period once the countdown reaches zero and it is drawn,
		// which the store marks with state "already".
		View drawn = tabs.getChildAt(2).findViewById(R.id.list_fugourecord);
		waitFor("the draw at zero", () -> rows(drawn).size() == 1);
		assertEquals("already", counting.state);
		String winner = server.user(counting.winners.get(0)).username;
		// The drawn row names the winner picked by the store and the winning code.
		assertTrue(rows(drawn).get(0), rows(drawn).get(0).contains(winner));
		assertTrue(rows(drawn).get(0).contains("" + counting.winCodes.get(0)));
	}

	@Test
	public void winRecordShowsPrizesInTabsAndARowOpensItsPeriod() throws Exception {
		Store.Period p = win("8");
		WinRecordActivity a = fromMe(R.id.layout_winrecord, WinRecordActivity.class);
		waitFor("prizes", () -> screen(a).contains(p.goods.title)
				&& texts(page(a, R.id.vp_win, 0)).contains("确认收货地址"));
		assertTrue(texts(page(a, R.id.vp_win, 0)).contains("" + p.winCodes.get(0)));
		ListView all = (ListView) page(a, R.id.vp_win, 0).findViewById(R.id.list_winrecord);
		// Position 1 is the first data row after the header.
		all.performItemClick(null, 1, 0);
		waitFor("goods page", () -> shadowOf(a).peekNextStartedActivity() != null);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(GoodsDetailsActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("" + p.gid, i.getStringExtra("fid"));
		// A drawn period's goods page is opened with goodstatus "already".
		assertEquals("already", i.getStringExtra("goodstatus"));
	}

	@Test
	public void winnerInfoChangeStoresThePickedAddressAndType() throws Exception {
		Store.Period p = win("14");
		WinRecordActivity list = fromMe(R.id.layout_winrecord, WinRecordActivity.class);
		waitFor("prizes", () -> screen(list).contains("确认收货地址")
				&& texts(page(list, R.id.vp_win, 0)).contains("确认收货地址"));
		button(page(list, R.id.vp_win, 0), "确认收货地址").performClick();
		// With no addresses, the change screen only toasts. It is finished by hand so it does not
		// linger.
		WinnerInfoChangeActivity none = next(list, WinnerInfoChangeActivity.class);
		waitFor("no address", () -> "没有可用的收货地址".equals(lastToast()));
		none.finish();

		address("张三");
		// Two addresses are added, and the first one added (张三) is expected to show before any
		// change.
		String other = address("李四");
		button(page(list, R.id.vp_win, 0), "确认收货地址").performClick();
		WinnerInfoChangeActivity a = next(list, WinnerInfoChangeActivity.class);
		RadioGroup ways = (RadioGroup) a.findViewById(R.id.radio_way);
		// The server's two delivery types arrive as two radio buttons.
		waitFor("delivery types", () -> ways.getChildCount() == 2);
		assertEquals("张三", ((TextView) a.findViewById(R.id.text_name)).getText().toString());
		a.findViewById(R.id.but_change).performClick();
		AddressActivity pick = next(a, AddressActivity.class);
		ListView addresses = (ListView) pick.findViewById(R.id.list_address);
		waitFor("addresses", () -> addresses.getAdapter().getCount() == 2);
		addresses.performItemClick(null, 1, 0);
		// The pick is delivered back by hand, using the intent the change screen started for
		// result.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, shadowOf(pick)
				.getResultCode(), shadowOf(pick).getResultIntent());
		assertEquals("李四", ((TextView) a.findViewById(R.id.text_name)).getText().toString());
		// Selects the second type, which the store later records as 折现到支付宝.
		ways.getChildAt(1).performClick();
		a.findViewById(R.id.but_ok).performClick();
		waitFor("confirmed", a::isFinishing);

		Store.Prize z = prize(p);
		// Confirming stores status "1", the chosen address and the type text, and the all tab then
		// shows 待发货.
		assertEquals("1", z.status);
		assertEquals(other, z.aid);
		assertEquals("折现到支付宝", z.receive_text);
		waitFor("lists reload", () -> texts(page(list, R.id.vp_win, 0)).contains("待发货"));

		// signed out meanwhile: the refused address list leaves no loading dialog, and confirm does nothing
		call("Wap/Single/loginout");
		// Builds the change screen directly with the prize's odid and gid extras, so it loads
		// while signed out.
		WinnerInfoChangeActivity out = start(WinnerInfoChangeActivity.class, new Intent(list,
				WinnerInfoChangeActivity.class).putExtra("odid", "" + z.odid).putExtra("gid", "" + p.gid));
		waitFor("refused", () -> "请先登录".equals(lastToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		out.findViewById(R.id.but_ok).performClick();
		// While signed out, confirm does nothing and the screen stays open.
		assertFalse(out.isFinishing());
	}

	/** The prize of a new win, its delivery confirmed and shipped by the shop. */
	private Store.Period shipped(String sid) throws Exception {
		Store.Period p = win(sid);
		call("Wap/Single/winnerLists", "auth", auth);
		call("Wap/Single/confirmAddres", "auth", auth, "odid", "" + prize(p).odid, "atype", "1", "aid",
				address("王五"));
		// Ships the prize with a courier text that the win list later shows.
		server.shipPrize(prize(p).odid, "顺丰 SF1001");
		return p;
	}

	@Test
	public void confirmingReceiptMovesThePrizeToTheTabToPost() throws Exception {
		Store.Period p = shipped("7");
		WinRecordActivity a = fromMe(R.id.layout_winrecord, WinRecordActivity.class);
		waitFor("prizes", () -> screen(a).contains("确认收货")
				&& texts(page(a, R.id.vp_win, 0)).contains("顺丰 SF1001"));
		button(page(a, R.id.vp_win, 0), "确认收货").performClick();
		// Status "3" is the received state, shown as 已签收.
		waitFor("received", () -> "3".equals(prize(p).status) && texts(page(a, R.id.vp_win, 0)).contains("已签收"));
		// the refresh leaves one receiver for each tab made (all, to ship), so the next asks once each
		assertEquals(2, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
				.filter(w -> w.getIntentFilter().hasAction("COM.EXAMPLE.DORVOBEX.WINRECORD_REFERESH")).count());
		((ViewPager) a.findViewById(R.id.vp_win)).setCurrentItem(2);
		waitFor("the tab to post", () -> page(a, R.id.vp_win, 2) != null
				&& texts(page(a, R.id.vp_win, 2)).contains("去晒单"));
		assertTrue(texts(page(a, R.id.vp_win, 2)).contains(p.goods.title));
	}

	@Test
	public void postingAShareSendsTitleTextAndPictureForReview() throws Exception {
		Store.Period p = shipped("11");
		// Marking the prize received is what puts it on the tab to post.
		call("Wap/Single/conReceive", "id", "" + prize(p).odid);
		WinRecordActivity list = fromMe(R.id.layout_winrecord, WinRecordActivity.class);
		((ViewPager) list.findViewById(R.id.vp_win)).setCurrentItem(2);
		waitFor("the tab to post", () -> page(list, R.id.vp_win, 2) != null
				&& screen(list).contains("去晒单"));
		button(page(list, R.id.vp_win, 2), "去晒单").performClick();
		PublishedActivity a = next(list, PublishedActivity.class);

		GridView grid = (GridView) a.findViewById(R.id.noScrollgridview);
		// Clicking the first grid cell starts a picker for result, which is answered below with a
		// temporary file.
		grid.performItemClick(null, 0, 0);
		File photo = File.createTempFile("sun", ".jpg");
		byte[] bytes = "jpeg bytes".getBytes(StandardCharsets.UTF_8);
		Files.write(photo.toPath(), bytes);
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(photo)));
		// After one picture is added, the grid holds two cells.
		assertEquals(2, grid.getAdapter().getCount());
		((TextView) a.findViewById(R.id.edit_title)).setText("中了！");
		((TextView) a.findViewById(R.id.edit_content)).setText("巧克力很好吃");
		a.findViewById(R.id.btn_send).performClick();
		waitFor("sent", a::isFinishing);

		Store.SharePost sp = server.store.posts.get(server.store.posts.size() - 1);
		// The post must carry the user, the period's gid, status 0 and the title and text exactly
		// as typed.
		assertEquals(Arrays.asList(user.uid, p.gid, 0, "中了！", "巧克力很好吃"), Arrays.asList(sp.uid, sp.gid,
				sp.status, sp.title, sp.content));
		// The uploaded bytes must equal the file's bytes. The picture URL minus BASE is the
		// uploads key.
		assertTrue(Arrays.equals(bytes, server.store.uploads.get(sp.pictures.get(0).replace(Store.BASE, ""))));
		waitFor("the prize leaves the tab", () -> !texts(page(list, R.id.vp_win, 2)).contains("去晒单"));
	}

	@Test
	public void sunRecordShowsPostsByReviewStateAndOpensAPublishedOne() throws Exception {
		Store.Period p = win("10");
		// The post is made directly on the server. The test expects it on the first tab and not on
		// the second.
		Store.SharePost sp = server.sharePost(user.uid, p.gid, "晒晒我的牛奶", "好喝", "img/sun/milk.png");
		SunRecordActivity a = fromMe(R.id.layout_shaidanrecord, SunRecordActivity.class);
		waitFor("published posts", () -> texts(page(a, R.id.vp_sun, 0)).contains("晒晒我的牛奶"));
		assertTrue(texts(page(a, R.id.vp_sun, 0)).contains(p.goods.title));
		assertFalse(texts(page(a, R.id.vp_sun, 1)).contains("晒晒我的牛奶"));
		((ListView) page(a, R.id.vp_sun, 0).findViewById(R.id.list_sun)).performItemClick(null, 1, 0);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(SunShareDetailActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(sp.id, i.getStringExtra("sid"));

		// the screen recreated (rotation) shows the posts again
		SunRecordActivity b = Robolectric.buildActivity(SunRecordActivity.class).setup().recreate().get();
		waitFor("published posts again", () -> texts(page(b, R.id.vp_sun, 0)).contains("晒晒我的牛奶"));
	}

	@Test
	public void fuGouRecordLoadsTheNextPageFromTheFooter() throws Exception {
		// Eleven purchases, one more than a first page of ten, so the footer must load an eleventh
		// row.
		for (String sid : "1 3 4 5 6 9 12 13 15 16 17".split(" ")) {
			server.buy(user.uid, server.currentPeriod(sid).gid, 1);
		}
		FuGouRecordActivity a = fromMe(R.id.layout_fugourecord, FuGouRecordActivity.class);
		ListView list = (ListView) ((ViewGroup) a.findViewById(R.id.fl_change)).getChildAt(0)
				.findViewById(R.id.list_fugourecord);
		waitFor("first page", () -> rows(list).size() == 10);
		// The footer is the last item of the wrapping adapter. Clicking its freshly made view
		// loads the next page.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		waitFor("second page", () -> rows(list).size() == 11);
	}

	@Test
	public void winRecordRowsFollowTheDeliveryState() throws Exception {
		Store.Period waiting = win("15");
		call("Wap/Single/winnerLists", "auth", auth);
		call("Wap/Single/confirmAddres", "auth", auth, "odid", "" + prize(waiting).odid, "atype", "1", "aid",
				address("赵六"));
		Store.Period done = shipped("4");
		call("Wap/Single/conReceive", "id", "" + prize(done).odid);
		WinRecordActivity a = fromMe(R.id.layout_winrecord, WinRecordActivity.class);
		View all = page(a, R.id.vp_win, 0).findViewById(R.id.list_winrecord);
		waitFor("prizes", () -> rows(all).size() == 2);
		// The received prize was won after the waiting one and is expected as row 0, so the list
		// is newest first.
		String w = rows(all).get(1), d = rows(all).get(0);
		// A prize waiting for shipment shows no courier line yet.
		assertTrue(w, w.contains(waiting.goods.title) && w.contains("待发货") && !w.contains("快递信息："));
		assertTrue(d, d.contains(done.goods.title) && d.contains("已签收") && d.contains("顺丰 SF1001"));
		View toConfirm = page(a, R.id.vp_win, 1).findViewById(R.id.list_winrecord);
		// The second tab holds only the prize whose address was confirmed and is still waiting.
		waitFor("prizes to confirm", () -> rows(toConfirm).size() == 1);
		assertTrue(rows(toConfirm).get(0).contains(waiting.goods.title));
	}

	@Test
	public void fuGouRecordAnswersAfterLeavingAndARecycledDrawnRow() throws Exception {
		Store.Period open = server.currentPeriod("5");
		server.buy(user.uid, open.gid, 1);
		ActivityController<FuGouRecordActivity> c = controlFromMe(R.id.layout_fugourecord, FuGouRecordActivity.class);
		FuGouRecordActivity a = c.get();
		ListView onSale = (ListView) ((ViewGroup) a.findViewById(R.id.fl_change)).getChildAt(0)
				.findViewById(R.id.list_fugourecord);
		waitFor("periods on sale", () -> screen(a).contains(open.goods.title));
		// Signing out on the server makes the pull's refresh come back as a refusal.
		call("Wap/Single/loginout");
		pull(onSale);
		// Counted relative to now, since other screens may hold receivers for the same action.
		// Destroying this one must remove two.
		long before = receivers("COM.EXAMPLE.DORVOBEX.ACTION_RECENTREFERESH");
		c.pause().stop().destroy();
		assertEquals(before - 2, receivers("COM.EXAMPLE.DORVOBEX.ACTION_RECENTREFERESH"));
		// These answers arrive after the screen is gone, and the test passes only if handling them
		// throws nothing.
		answersArrive();

		// a row of a drawn period, recycled for one still counting, hides the drawn overlay
		List<FugouRecordCountDown> items = new ArrayList<FugouRecordCountDown>();
		// Push times 0 and 60000 with end times now and a minute ahead: row 0 is already due and
		// row 1 is still counting.
		for (long ms : new long[] { 0, 60000 }) {
			FugouRecordCountDown d = new FugouRecordCountDown();
			d.setGoodid("" + open.gid);
			d.setPushTime(ms);
			d.setEndTime(System.currentTimeMillis() + ms);
			items.add(d);
		}
		FuGouRecordAdapter2 rows = new FuGouRecordAdapter2(items, a);
		View row = rows.getView(0, null, onSale);
		assertEquals(View.VISIBLE, row.findViewById(R.id.layout_tips).getVisibility());
		// Reusing row 0's view for row 1 must hide the drawn overlay that row 0 showed.
		assertEquals(View.GONE, rows.getView(1, row, onSale).findViewById(R.id.layout_tips).getVisibility());
		// Stops the adapter's refresh timer so it does not outlive the test.
		rows.cancelRefreshTime();
	}

	@Test
	public void winRecordComesBackRecreatedAndDropsAnswersAfterLeaving() throws Exception {
		Store.Period posted = shipped("12");
		call("Wap/Single/conReceive", "id", "" + prize(posted).odid);
		Store.Period waiting = win("13");
		ActivityController<WinRecordActivity> c = controlFromMe(R.id.layout_winrecord, WinRecordActivity.class);
		((ViewPager) c.get().findViewById(R.id.vp_win)).setCurrentItem(1);
		c.recreate();
		WinRecordActivity a = c.get();
		waitFor("prizes again", () -> page(a, R.id.vp_win, 2) != null
				&& texts(page(a, R.id.vp_win, 2)).contains(posted.goods.title)
				&& texts(page(a, R.id.vp_win, 1)).contains(waiting.goods.title));

		// the goods page asked for and a refresh (refused: signed out), both answered after the user left
		call("Wap/Single/loginout");
		ListView toConfirm = (ListView) page(a, R.id.vp_win, 1).findViewById(R.id.list_winrecord);
		// Opens a prize's goods page and starts a refresh, then leaves before either answer is
		// handled.
		toConfirm.performItemClick(null, 1, 0);
		pull(toConfirm);
		c.pause().stop().destroy();
		// Leaving must unregister every win-record refresh receiver, so the late answers reach
		// none.
		assertEquals(0, receivers("COM.EXAMPLE.DORVOBEX.WINRECORD_REFERESH"));
		answersArrive();
	}
}

/*
 * Drives MainActivity's all-goods tab under Robolectric against the shared test shop server,
 * checking what the list shows against the server's store. Helpers open the tab, read row titles,
 * and tap a view to reach the popup picker it opens. Each test first changes the server (buys,
 * takes goods off sale, sells out) and then polls with waitFor, because the app loads
 * asynchronously. Direct reads of server.store lock on the store.
 */
package com.example.fulibuy.second;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorvobex.R;
import com.example.fulibuy.MainActivity;
import com.example.fulibuy.TestSupport;
import com.example.fulibuy.first.GoodsDetailsActivity;

import shopserver.Store;

/** The all-goods tab: the list and its pages, the category and order pickers, a row and its cart icon. */
public class CommodityTest extends TestSupport {

	/** MainActivity with its all-goods tab tapped, once the first page shows. */
	static MainActivity openTab() {
		return openTab(start(MainActivity.class, null));
	}

	static MainActivity openTab(MainActivity a) {
		assertTrue(((ViewGroup) a.findViewById(R.id.tab_widget)).getChildAt(MainActivity.COMMODITY).performClick());
		// Waiting for the list view first matters: rows() dereferences list(a), so it would throw
		// while the tab's view does not exist yet.
		waitFor("the tab", () -> list(a) != null);
		waitFor("the goods list", () -> rows(a).size() > 0);
		return a;
	}

	static ListView list(MainActivity a) {
		return (ListView) a.findViewById(R.id.allgoods_list);
	}

	/** The titles the list's rows show, in order. */
	static List<String> rows(MainActivity a) {
		ListView l = list(a);
		HeaderViewListAdapter h = (HeaderViewListAdapter) l.getAdapter();
		List<String> out = new ArrayList<String>();
		// Before the first load there is no adapter; returning an empty list lets waitFor keep
		// polling instead of failing.
		if (h == null) {
			return out;
		}
		// The wrapped adapter's count leaves out the footer (the pull-up row), so only goods rows
		// are counted.
		for (int i = 0; i < h.getWrappedAdapter().getCount(); i++) {
			// A fresh row is built with a null convertView, so titles are read for every row,
			// including ones scrolled off screen.
			View row = h.getWrappedAdapter().getView(i, null, l);
			out.add(((TextView) row.findViewById(R.id.allgoods_title)).getText().toString());
		}
		return out;
	}

	static String text(MainActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The picker the tab shows after a tap on the view: its list of rows. */
	static ListView picker(MainActivity a, int id) {
		assertTrue(a.findViewById(id).performClick());
		// The popup is the latest one the application shadow has recorded, so the tap above must
		// be the one that opened it.
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(p.isShowing());
		return (ListView) p.getContentView().findViewById(R.id.list_popwindow);
	}

	/** The periods on sale that the tab lists (福卡 goods are bought with cards, elsewhere). */
	static int onSaleNotFuka() {
		synchronized (server.store) {
			// The lock keeps the count consistent while the server may be changing the store.
			return (int) server.store.onSale().stream().filter(p -> !p.goods.fuka).count();
		}
	}

	/** The receivers the tab has registered. */
	static long receivers() {
		// Matching by name prefix also counts the fragment's nested and anonymous receiver
		// classes, such as CommodityFragment$1.
		return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream().filter(
				w -> w.broadcastReceiver.getClass().getName().startsWith(CommodityFragment.class.getName())).count();
	}

	static String title(int gid) {
		return server.period(gid).goods.title;
	}

	@Test
	public void listsGoodsOnSaleMostSoldFirstPagesAndReloads() {
		Store.Period ear = server.currentPeriod("3");
		// 150 units bought in the sid "3" period put it at the top of page 0.
		server.buy("1001", ear.gid, 150);
		server.takeOffSale("6");
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity a = openTab(c.get());
		List<String> first = rows(a);
		// Page 0 holds 10 rows.
		assertEquals(10, first.size());
		assertEquals(ear.goods.title, first.get(0));

		// pull up (the footer): the second page holds the rest of the goods on sale (福卡 goods are not listed)
		ListView l = list(a);
		((HeaderViewListAdapter) l.getAdapter()).getView(l.getCount() - 1, null, l).performClick();
		int onSale = onSaleNotFuka();
		assertTrue(onSale > 10);
		waitFor("page 2", () -> rows(a).size() == onSale);
		// Page 2 is appended, so the first ten rows stay in their order.
		assertEquals(first, rows(a).subList(0, 10));
		assertTrue(!rows(a).contains(server.currentPeriod("17").goods.title));
		assertTrue("goods taken off sale leave the list", !rows(a).contains(server.currentPeriod("6").goods.title));

		// pull down: page 0 again, in the server's new order
		Store.Period power = server.currentPeriod("4");
		// The reload must show the server's order at the moment of the pull-down, not the list's
		// earlier order.
		server.buy("1002", power.gid, 95);
		long t = SystemClock.uptimeMillis();
		// A down, a 390-pixel downward move and an up, all at one timestamp, make the pull-down
		// gesture on the list.
		l.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		l.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 400, 0));
		l.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 400, 0));
		waitFor("the reload", () -> rows(a).size() == 10 && rows(a).get(0).equals(power.goods.title));
		assertEquals(ear.goods.title, rows(a).get(1));

		// pull up again, then the recharge-card broadcast: the card goods alone, from their first page
		((HeaderViewListAdapter) l.getAdapter()).getView(l.getCount() - 1, null, l).performClick();
		waitFor("page 2 again", () -> rows(a).size() == onSale);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(CommodityFragment.ACTION_FLAG_CHONGZHIKA));
		// The broadcast replaces the list with the two 充值卡 goods and renames the category label.
		waitFor("the card goods", () -> rows(a).size() == 2 && rows(a).contains("50元话费充值卡"));
		assertEquals("充值卡", text(a, R.id.sort_name));
		// the tab's one receiver, gone when the app closes
		assertEquals(1, receivers());
		// Destroying the activity must unregister the receiver, so the count drops back to 0.
		c.pause().stop().destroy();
		assertEquals(0, receivers());
	}

	@Test
	public void categoryPickerShowsOnlyThatCategoryAndAllAgain() {
		MainActivity a = openTab();
		ListView cats = picker(a, R.id.allgoods_sort);
		// The picker's adapter holds a header row plus 4 categories, so position 4 is the last
		// category.
		waitFor("the categories", () -> cats.getAdapter().getCount() == 5); // header + 4
		View row = cats.getAdapter().getView(4, null, cats);
		assertEquals("充值卡", ((TextView) row.findViewById(R.id.text_sortname)).getText().toString());
		cats.performItemClick(row, 4, 4);
		waitFor("the 充值卡 goods", () -> rows(a).size() == 2);
		assertEquals("充值卡", text(a, R.id.sort_name));
		assertTrue(rows(a).contains("50元话费充值卡") && rows(a).contains("100元话费充值卡"));

		ListView again = picker(a, R.id.allgoods_sort);
		assertTrue(again.getAdapter().getView(0, null, again).findViewById(R.id.layout_allcate)
				.performClick());
		waitFor("all goods", () -> rows(a).size() == 10);
		assertEquals("全部分类", text(a, R.id.sort_name));
	}

	@Test
	public void orderPickerListsTheServersOrdersAndSortsByThePickedOne() {
		MainActivity a = openTab();
		ListView orders = picker(a, R.id.alljiexiao_sort);
		waitFor("the orders", () -> orders.getAdapter().getCount() == 5);
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < 5; i++) {
			labels.add(((TextView) orders.getAdapter().getView(i, null, orders).findViewById(
					R.id.text_sortname)).getText().toString());
		}
		int down = labels.indexOf("价值由高到低");
		assertTrue(labels.toString(), labels.contains("即将揭晓") && down >= 0);
		// No row view is passed; the position alone selects the order.
		orders.performItemClick(null, down, down);
		waitFor("the dearest first", () -> rows(a).get(0).equals("笔记本电脑 14英寸"));
		assertEquals("智能手机 5.5英寸 64G", rows(a).get(1));
		assertEquals("价值由高到低", text(a, R.id.jiexiao_name));
	}

	@Test
	public void rowOpensTheGoodsAndItsCartIconAddsItForTheSignedInUserOnly() throws Exception {
		MainActivity a = openTab();
		ListView l = list(a);
		// Advancing the clock lets the ListView lay out its children, so getChildAt has something
		// to return.
		advance(20); // lays the rows out
		// Position 0 is a header, so position 1 is the first goods row and matches rows(a).get(0);
		// child indexes are offset by the first visible position.
		View row = l.getChildAt(1 - l.getFirstVisiblePosition());
		String first = rows(a).get(0);

		l.performItemClick(row, 1, 1);
		waitFor("the goods page", () -> shadowOf(a).peekNextStartedActivity() != null);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(GoodsDetailsActivity.class.getName(), i.getComponent().getClassName());
		// The goods page receives the period's gid as a string extra.
		int gid = Integer.parseInt(i.getStringExtra("fid"));
		assertEquals(first, title(gid));
		assertEquals("detail", i.getStringExtra("goodstatus"));

		assertTrue(row.findViewById(R.id.add_shopcar).performClick());
		// Without a signed-in user, the tap only shows this toast.
		assertEquals("您还未登陆，请先登录", lastToast());

		signIn("13800000003", "123456");
		assertTrue(row.findViewById(R.id.add_shopcar).performClick());
		waitFor("the answer", () -> "成功添加到购物车".equals(lastToast()));
		synchronized (server.store) {
			List<Store.CartItem> cart = server.store.cart(server.userByMobile("13800000003"));
			assertEquals(1, cart.size());
			assertEquals(gid, cart.get(0).gid);
			// One tap adds one unit of the period to the cart.
			assertEquals(1, cart.get(0).number);
		}
		// sold out meanwhile: the server refuses, and the app shows why
		server.sellOut("1001", gid);
		assertTrue(row.findViewById(R.id.add_shopcar).performClick());
		waitFor("the refusal", () -> "该商品已满员，请参与下一期".equals(lastToast()));
	}
}

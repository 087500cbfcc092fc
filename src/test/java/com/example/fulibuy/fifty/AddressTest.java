/*
 * Works through the address book reached from the me tab and from a WinnerInfo source. It covers
 * adding through the region picker and its validation toasts, editing, swipe-to-delete, and
 * leaving the book with and without a reachable server. pick opens a row's popup list and clicks a
 * named region once it has loaded. swipe feeds one touch sequence to the list at a row's height.
 */
package com.example.fulibuy.fifty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.dorvobex.R;
import com.example.fulibuy.TestSupport;

import shopserver.ShopServer;
/** layout_address on the me tab: the address book, adding, editing and deleting. */
public class AddressTest extends TestSupport {
	/** Opens the region picker of the row and taps the region called name. */
	private static void pick(Activity a, int row, String name) {
		a.findViewById(row).performClick();
		ListView l = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.list_city);
		waitFor(name, () -> texts(l).contains(name));
		// The name's place among the list's visible texts serves as both the child index and the
		// adapter position. This holds for one text per row and a list still at its top.
		int i = texts(l).indexOf(name);
		l.performItemClick(l.getChildAt(i), i, i);
	}

	private static void swipe(View list, View row, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		float y = row.getTop() + row.getHeight() / 2f;
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		// Down at fromX, a 20-pixel move to start the drag, a jump to toX, then lift there, all 10
		// ms apart at the row's vertical middle. For the delete, 250 to 40 is a leftward drag of
		// 210 pixels.
		float[] xs = { fromX, fromX - 20, toX, toX };
		for (int k = 0; k < 4; k++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * k, actions[k], xs[k], y, 0));
		}
	}

	@Test
	public void addEditAndSwipeDelete() throws Exception {
		server.createUser("13900000051", "secret1");
		signIn("13900000051", "secret1");
		MeTab me = new MeTab("139****0051");
		// A book created and destroyed before the real visit stays behind. The single delAddress
		// request counted at the end shows that this book sends nothing when the later delete
		// happens.
		Robolectric.buildActivity(AddressActivity.class, new Intent().putExtra("source", "Personal")).setup().destroy();
		AddressActivity book = me.tap(R.id.layout_address, AddressActivity.class);
		ListView list = (ListView) book.findViewById(R.id.list_address);
		waitFor("no addresses yet", () -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0, list.getCount());

		book.findViewById(R.id.but_add).performClick();
		AddAddressActivity add = MeTab.open(book, AddAddressActivity.class);
		add.findViewById(R.id.layout_city).performClick();
		assertEquals("请先选择省", lastToast());
		pick(add, R.id.layout_province, "广东省");
		pick(add, R.id.layout_city, "深圳市");
		pick(add, R.id.layout_district, "南山区");
		// Picking the city again after the district makes the next save ask for the regions, so
		// the district has to be picked once more before the save gets further.
		pick(add, R.id.layout_city, "深圳市");
		MeTab.type(add, R.id.edit_name, "张三");
		MeTab.type(add, R.id.edit_mobile, "13900000059");
		MeTab.type(add, R.id.edit_address, "科技园1号");
		((CheckBox) add.findViewById(R.id.check_default)).setChecked(true);
		add.findViewById(R.id.but_ok).performClick();
		waitFor("a city picked again wants its district", () -> "请选择省市区".equals(lastToast()));
		pick(add, R.id.layout_district, "南山区");
		add.findViewById(R.id.but_ok).performClick();
		// 13900000059 is not the signed-in account's number, so the save is refused with the code
		// error; the mobile is later set to the account's own 13900000051.
		waitFor("another mobile needs its code", () -> "验证码错误".equals(lastToast()));
		pick(add, R.id.layout_province, "广东省");
		add.findViewById(R.id.but_ok).performClick();
		waitFor("a province picked again wants its city", () -> "请选择省市区".equals(lastToast()));
		pick(add, R.id.layout_city, "深圳市");
		pick(add, R.id.layout_district, "南山区");
		MeTab.type(add, R.id.edit_mobile, "13900000051");
		add.findViewById(R.id.but_ok).performClick();
		waitFor("added", add::isFinishing);
		MeTab.result(book, add);
		waitFor("listed", () -> list.getChildCount() == 1);
		assertEquals("[默认] 张三 13900000051 广东省深圳市南山区科技园1号 删除", String.join(" ", texts(list)));

		list.getChildAt(0).findViewById(R.id.image_check).performClick();
		AddAddressActivity edit = MeTab.open(book, AddAddressActivity.class);
		assertTrue(texts(edit.findViewById(R.id.content)).contains("广东省深圳市南山区"));
		MeTab.type(edit, R.id.edit_name, "李四");
		edit.findViewById(R.id.but_ok).performClick();
		waitFor("edited", edit::isFinishing);
		MeTab.result(book, edit);
		waitFor("relisted", () -> texts(list).contains("李四"));
		// Only the name changed in the edit; the area field of the server's single stored address
		// is checked as 211.
		assertEquals("211", server.store.addresses.get(0).area);

		View row = list.getChildAt(0);
		swipe(list, row, 250, 40);
		// Advancing the main looper clock lets the row's delayed scroll run before scrollX is
		// read.
		advance(1000);
		assertTrue("the swipe shows the delete button", row.getScrollX() > 0);
		row.findViewById(R.id.but_del).performClick();
		waitFor("deleted", () -> list.getCount() == 0 && !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("地址删除成功", lastToast());
		assertEquals(0, server.store.addresses.size());
		assertEquals("the closed book no longer deletes", 1, server.requestCount("Wap/Single/delAddress"));
	}

	@Test
	public void backToTheWinnerInfoWithoutAddresses() throws Exception {
		server.createUser("13900000052", "secret1");
		signIn("13900000052", "secret1");
		Intent winner = new Intent().putExtra("source", "WinnerInfo").putExtra("infochange", "0");
		AddressActivity none = start(AddressActivity.class, winner);
		waitFor("no addresses", () -> !ShadowDialog.getLatestDialog().isShowing());
		none.findViewById(R.id.back).performClick();
		assertTrue(none.isFinishing());
		assertNull(shadowOf(none).getResultIntent());
		// With the server stopped the load fails, the dialog must close, and a back press still
		// finishes the screen. The finally block puts a new server into the shared static, so the
		// class's stopServer stops that one.
		server.stop();
		try {
			AddressActivity failed = start(AddressActivity.class, winner);
			waitFor("the load fails", () -> !ShadowDialog.getLatestDialog().isShowing());
			assertEquals("服务器连接失败，请稍后再试！", lastToast());
			failed.onBackPressed();
			assertTrue(failed.isFinishing());
		} finally {
			server = ShopServer.start();
		}
	}
}

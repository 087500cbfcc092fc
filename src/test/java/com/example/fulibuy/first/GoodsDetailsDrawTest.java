/*
 * Tests a period's details screen around and after its draw, against the test server. It covers a
 * countdown that ends in a request for the draw and then shows three winners, an announced period
 * linking to the newest period and to paged past draws, and the draw-detail numbers for each of
 * the three drawing ways. The draw helper draws a period directly in the server's store, and
 * drawDetails opens a period's details, taps a button and waits until the draw-detail numbers are
 * laid out. The server clock and the test clock are advanced together, so both agree on when a
 * countdown ends.
 */
package com.example.fulibuy.first;

import static com.example.fulibuy.first.GoodsDetailsTest.buy;
import static com.example.fulibuy.first.GoodsDetailsTest.click;
import static com.example.fulibuy.first.GoodsDetailsTest.next;
import static com.example.fulibuy.first.GoodsDetailsTest.open;
import static com.example.fulibuy.first.GoodsDetailsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvobex.R;
import com.example.fulibuy.TestSupport;

import shopserver.Store;

/** The draw: the countdown, the announced states, past draws, and how the code was found. */
public class GoodsDetailsDrawTest extends TestSupport {

	/** Draws a sold-out period whose countdown has ended, as the draw at nounceGoods does. */
	static Store.Period draw(int gid) {
		// Takes the store's monitor, so the draw does not interleave with any code that also
		// synchronizes on the store.
		synchronized (server.store) {
			server.store.draw(server.period(gid));
		}
		// The period is read again after the draw, so the caller sees its winners, codes and draw
		// numbers.
		return server.period(gid);
	}

	static OpenDetailActivity drawDetails(int gid, int button) {
		GoodsDetailsActivity a = open(gid, false);
		click(a, button);
		OpenDetailActivity d = next(a, OpenDetailActivity.class);
		assertEquals("" + gid, d.getIntent().getStringExtra("fid"));
		// The result view exists only once the draw details have loaded, so it is waited for
		// rather than read at once.
		waitFor("the numbers", () -> d.findViewById(R.id.text_a_result) != null);
		return d;
	}

	@Test
	public void countdownEndAsksForTheDrawAndShowsTheThreeWinners() throws Exception {
		// A 30-second countdown keeps the period counting down when the screen opens.
		server.setCountdownMs(30000);
		buy("1001", 112, 2000, 1);
		buy("1002", 112, 2000, 1);
		// Selling out the rest of the period ends its sale and starts the countdown.
		server.sellOut("1003", 112);
		GoodsDetailsActivity a = open(112, false);
		assertTrue(screen(a).contains("揭晓倒计时："));
		assertEquals("该商品暂无最新一期", text(a, R.id.text_tipinfo));
		assertFalse(a.findViewById(R.id.btn_godetail).isEnabled());
		click(a, R.id.btn_openinfo); // the draw's web page while it counts down
		Intent web = shadowOf(a).getNextStartedActivity();
		assertEquals(OpenDetailInternetActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("https://m.shop.example/page/kj/112", web.getStringExtra("opendetail"));

		// The lottery number is set before the countdown ends, so the draw uses it.
		server.setLotteryNumber(4321);
		// Both clocks move by the time left, so the server's period and the screen's countdown end
		// together.
		long left = server.store.msLeft(server.period(112)); // about what the page counts down
		server.advanceClock(left);
		advance(left);
		// Steps the test clock by half a second at a time, at most 30 times (15 seconds), until
		// the app has asked the server for the draw.
		for (int k = 0; k < 30 && server.requestCount("wap/Jason/nounceGoods") == 0; k++) {
			advance(500);
		}
		waitFor("the winners", () -> a.findViewById(R.id.text_more_winnumber) != null
				&& !text(a, R.id.text_more_winnumber).isEmpty());
		Store.Period p = server.period(112);
		assertEquals("" + p.winCodes.get(0), text(a, R.id.text_more_winnumber));
		assertEquals(server.user(p.winners.get(0)).username, text(a, R.id.text_firstname));
		assertEquals(server.user(p.winners.get(1)).username, text(a, R.id.text_secondname));
		assertEquals(server.user(p.winners.get(2)).username, text(a, R.id.text_thirtyname));
		assertEquals(1, ((ViewGroup) a.findViewById(R.id.layout_bottomcontent)).getChildCount());
		assertEquals("第2期火热进行中...", text(a, R.id.text_tipinfo));
		// Receiving the draw also broadcasts a refresh action for other screens.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> "COM.EXAMPLE.DORVOBEX.ACTION_RECENTREFERESH".equals(i.getAction())));
		OpenDetailInternetActivity page = start(OpenDetailInternetActivity.class, web);
		assertEquals("https://m.shop.example/page/kj/112", shadowOf((WebView) page.findViewById(
				R.id.web_detail)).getLastLoadedUrl());
		click(a, R.id.btn_more_info);
		assertEquals("112", next(a, OpenDetailActivity.class).getIntent().getStringExtra("fid"));

		// The second winning code, checked below as marked in its holder's code grid.
		int second = p.winCodes.get(1); // its holder sees it marked among the codes
		signIn(server.user(p.winners.get(1)).mobile, "123456");
		GoodsDetailsActivity mine = open(112, false);
		waitFor("codes", () -> text(mine, R.id.text_tips).startsWith("你当前拥有"));
		click(mine, R.id.text_tips);
		DisplayCodeActivity codes = next(mine, DisplayCodeActivity.class);
		GridView grid = (GridView) codes.findViewById(R.id.grid_code);
		// The grid lists the holder's codes in order from their first, so a code's position is its
		// distance from that first code: a holder starting at 10000001 sees 10000003 at position
		// 2.
		TextView cell = (TextView) grid.getAdapter().getView(second - p.holder(second).codes.get(0),
				null, grid).findViewById(R.id.text_code);
		assertEquals("" + second, cell.getText().toString());
		assertEquals(Color.rgb(255, 80, 80), cell.getCurrentTextColor());
	}

	@Test
	public void announcedPeriodLeadsToTheNewestAndToPastDraws() {
		// With no countdown, each sold-out period can be drawn at once; the loop draws ten periods
		// of goods 11 in a row.
		server.setCountdownMs(0);
		for (int k = 0; k < 10; k++) {
			int gid = server.currentPeriod("11").gid;
			server.sellOut("1001", gid);
			draw(gid);
		}
		// Period 110 is the goods' first period, already announced before the loop; with ten more
		// drawn, the twelfth is on sale.
		GoodsDetailsActivity a = open(110, false);
		Store.User winner = server.user(server.period(110).winners.get(0));
		assertEquals(winner.username, text(a, R.id.text_winnername));
		assertEquals("" + server.period(110).winCodes.get(0), text(a, R.id.text_winnumber));
		assertEquals("第12期火热进行中...", text(a, R.id.text_tipinfo));
		click(a, R.id.btn_godetail);
		waitFor("the newest period", () -> text(a, R.id.text_qishu).equals("(第12期)"));
		// The newest period has just opened, so all 20 of its shares remain.
		assertEquals("20", text(a, R.id.text_remainnumber));

		click(a, R.id.layout_sunshare);
		Intent sun = shadowOf(a).getNextStartedActivity();
		assertEquals(PastSunActivity.class.getName(), sun.getComponent().getClassName());
		assertEquals("11", sun.getStringExtra("sid"));

		click(a, R.id.layout_oldjiexiao);
		ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
		assertEquals("11", asked.intent.getStringExtra("sid"));
		PastWinActivity past = start(PastWinActivity.class, asked.intent);
		ListView list = (ListView) past.findViewById(R.id.list_past);
		BaseAdapter rows = (BaseAdapter) ((HeaderViewListAdapter) list.getAdapter())
				.getWrappedAdapter();
		// The first page holds ten rows, newest first, so the eleventh draw, the first period,
		// appears only after the footer tap loads the next page.
		waitFor("first page", () -> rows.getCount() == 10);
		assertTrue(texts(rows.getView(0, null, list)).contains("第11期"));
		((View) past.findViewById(R.id.footer_hint_text).getParent()).performClick();
		waitFor("second page", () -> rows.getCount() == 11);
		View first = rows.getView(10, null, list);
		assertTrue(texts(first).containsAll(java.util.Arrays.asList("第1期", winner.username, ""
				+ server.period(110).winCodes.get(0))));
		// Row index 10 is list position 11 because one header sits before the rows.
		list.performItemClick(first, 11, 10); // one header row before the rows
		assertTrue(past.isFinishing());
		Intent picked = shadowOf(past).getResultIntent();
		assertFalse(picked.getBooleanExtra("isDirectFinish", true));
		// Hands the picked period back to the details screen as its result, which then shows that
		// period.
		shadowOf(a).receiveResult(asked.intent, shadowOf(past).getResultCode(), picked);
		waitFor("the picked period", () -> text(a, R.id.text_qishu).equals("(第1期)"));
		assertEquals(winner.username, text(a, R.id.text_winnername));

		// the goods leaves the shop: a refresh is turned down and empties the list, and the list
		// view must hear of it, or it keeps showing the old rows
		synchronized (server.store) {
			server.store.goods.remove("11");
		}
		past.onRefresh();
		waitFor("refused", () -> "商品不存在".equals(lastToast()));
		assertEquals(0, rows.getCount());
		assertFalse(texts(list).contains("第11期"));
	}

	@Test
	public void drawDetailsOfWayTwoShowTheSumsAndTheFormulaOfTheDrawnCode() {
		server.setCountdownMs(0);
		buy("1001", 103, 60, 2);
		buy("1002", 103, 39, 1);
		server.setLotteryNumber(12345);
		Store.Period p = draw(103);
		OpenDetailActivity d = drawDetails(103, R.id.btn_info);
		waitFor("the formula", () -> screen(d).contains("开奖方式二"));
		// Number B is the lottery number, so for a countime of 100000 the value is 112345, 112345
		// % 99 = 79 and the code is 10000080.
		long v = p.countime + 12345;
		assertEquals("=" + p.countime, text(d, R.id.text_a_result));
		assertEquals("乘积：数值A + 数值B = " + p.countime + " + 12345 = " + v, text(d, R.id.text_count1));
		assertEquals("相加：10000001+" + v % 99 + "=" + p.winCodes.get(0), text(d, R.id.text_count3));

		ListView list = (ListView) d.findViewById(R.id.list_detail);
		// The list starts collapsed at five rows; the expand toggle shows every row of last50, and
		// a second tap collapses it again.
		assertEquals(5, list.getCount());
		click(d, R.id.text_expand);
		assertEquals(p.last50.size(), list.getCount());
		long sum = 0;
		// The values in all the rows must add up to number A, the period's countime.
		for (int k = 0; k < list.getCount(); k++) {
			sum += Long.parseLong(((TextView) list.getAdapter().getView(k, null, list).findViewById(
					R.id.text_value)).getText().toString());
		}
		assertEquals(p.countime, sum);
		click(d, R.id.text_expand);
		assertEquals(5, list.getCount());
	}

	@Test
	public void drawDetailsOfWaysOneAndThreeShowTheirNumbers() {
		// way 1: number A is the lottery number before, number B the newest, the one drawn with
		Store.Period one = server.period(110);
		OpenDetailActivity d1 = drawDetails(110, R.id.btn_info);
		waitFor("way one", () -> screen(d1).contains("开奖方式一"));
		assertEquals("=" + server.period(107).lottery, text(d1, R.id.text_a_result));
		assertEquals("=" + one.lottery, text(d1, R.id.text_b_result));

		// Way three has no sums: for a countime of 1000 the code is 10000001 + 1000 % 168 =
		// 10000161.
		server.setCountdownMs(0);
		buy("1003", 108, 168, 3);
		Store.Period three = draw(108);
		OpenDetailActivity d3 = drawDetails(108, R.id.btn_info);
		waitFor("way three", () -> screen(d3).contains("开奖方式三"));
		assertEquals(View.GONE, d3.findViewById(R.id.layout_count1).getVisibility());
		assertEquals("10000001+" + three.countime % 168 + "=" + three.winCodes.get(0), text(d3,
				R.id.text_count3));
	}
}

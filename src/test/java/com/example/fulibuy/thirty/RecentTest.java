package com.example.fulibuy.thirty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.dorvobex.R;
import com.example.fulibuy.MainActivity;
import com.example.fulibuy.TestSupport;

import shopserver.ShopServer;
import shopserver.Store;

/** The announcements tab: sold-out periods newest first, paging, and a countdown that ends in a draw. */
public class RecentTest extends TestSupport {

	/** The MainActivity with its announcements tab tapped. */
	static MainActivity openTab(MainActivity a) {
		assertTrue(((ViewGroup) a.findViewById(R.id.tab_widget)).getChildAt(MainActivity.RECENT).performClick());
		waitFor("the tab", () -> a.findViewById(R.id.list_AllNounce) != null);
		return a;
	}

	/** The texts of the list's n-th row (from 1), as shown now (the looper's clock moves on so it lays out). */
	static List<String> row(MainActivity a, int n) {
		advance(20);
		ListView l = (ListView) a.findViewById(R.id.list_AllNounce);
		return texts(l.getChildAt(n - l.getFirstVisiblePosition()));
	}

	static int rows(MainActivity a) {
		return ((HeaderViewListAdapter) ((ListView) a.findViewById(R.id.list_AllNounce))
				.getAdapter()).getWrappedAdapter().getCount();
	}

	/** The receivers the tab has registered. */
	static long receivers() {
		return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream().filter(
				w -> w.broadcastReceiver.getClass().getName().startsWith(RecentFragment.class.getName())).count();
	}

	/** 4 periods were drawn at the start; 7 more count down for long. */
	static void sellOutSeven() {
		server.setCountdownMs(600000);
		for (String sid : new String[] { "3", "4", "5", "9", "14", "15", "16" }) {
			server.sellOut("1002", server.currentPeriod(sid).gid);
		}
	}

	static String winner(Store.Period p) {
		return server.user(p.winners.get(0)).username;
	}

	@Test
	public void listsSoldOutPeriodsNewestFirstPagesAndDrawsWhenTheCountdownEnds() {
		sellOutSeven();
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity a = openTab(c.get());
		waitFor("the list", () -> rows(a) == 10);
		assertTrue(row(a, 1).contains(server.currentPeriod("16").goods.title)); // sold out last
		assertTrue(row(a, 2).contains(server.currentPeriod("15").goods.title));

		// pull up (the footer) with the server down: nothing; once it is back: the 11th, a period drawn at the start
		ListView l = (ListView) a.findViewById(R.id.list_AllNounce);
		View footer = ((HeaderViewListAdapter) l.getAdapter()).getView(l.getCount() - 1, null, l);
		server.stop();
		assertTrue(footer.performClick());
		waitFor("the failure", () -> footer.findViewById(R.id.footer_progressbar).getVisibility() == View.GONE);
		server = ShopServer.start();
		sellOutSeven();
		assertTrue(footer.performClick());
		waitFor("page 2", () -> rows(a) == 11);

		// another period sells out; pull down shows it first, counting down
		server.setCountdownMs(10000);
		Store.Period towel = server.currentPeriod("8");
		server.sellOut("1003", towel.gid);
		long t = SystemClock.uptimeMillis();
		l.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		l.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 400, 0));
		l.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 400, 0));
		waitFor("the reload", () -> rows(a) == 10 && row(a, 1).contains(towel.goods.title));
		List<String> first = row(a, 1);
		assertTrue(first.toString(), first.contains("即将揭晓") && first.contains("总需：30人次"));

		// the countdown ends: the app asks for the draw, reloads, and the row shows the winner
		waitFor("the draw", () -> !row(a, 1).isEmpty() && "already".equals(server.period(towel.gid).state));
		waitFor("the winner", () -> row(a, 1).contains(winner(towel)));
		first = row(a, 1);
		assertTrue(first.toString(), first.contains(towel.goods.title) && first.contains("总需30人次")
				&& first.contains(Integer.toString(server.period(towel.gid).winCodes.get(0))));

		// the app closes: the tab's one receiver goes with it
		assertEquals(1, receivers());
		c.pause().stop().destroy();
		assertEquals(0, receivers());
	}
}

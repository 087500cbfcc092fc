/*
 * Gives a user three packets: one usable, one spent on a purchase, and one that expires at once.
 * It then checks the three pages of 红包 (all, usable, and used or expired), and that tapping a row
 * on the last page starts ChongZhiActivity. It also checks that the first page lists its packets
 * once after its view is remade, whether by paging away and back or by the activity being
 * recreated.
 */
package com.example.fulibuy.fifty;

import static com.example.fulibuy.fifty.WalletCalls.rows;
import static com.example.fulibuy.fifty.WalletCalls.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dorvobex.R;
import com.example.fulibuy.TestSupport;

import shopserver.Store;

/** 红包 on the me tab: all, usable, and used or expired packets. */
public class BalletTest extends TestSupport {
	/**
	 * Goes through the adapter's fragment for that page. The result is null while the pager has
	 * not built that page's view, as for page 2 before its tab is tapped.
	 */
	private static ListView list(BalletActivity a, int page) {
		ViewPager vp = (ViewPager) a.findViewById(R.id.vp_ballet);
		View v = ((FragmentPagerAdapter) vp.getAdapter()).getItem(page).getView();
		return v == null ? null : (ListView) v.findViewById(R.id.list_ballet);
	}

	@Test
	public void packetsByStateFromWhatTheServerRecorded() throws Exception {
		Store.User u = server.createUser("13500000002", "secret1");
		String auth = signIn("13500000002", "secret1").getString("auth");
		WalletCalls.recharge(server, auth, 20);
		server.givePacket(u.uid, 5, 50, 7);
		// The second and third arguments appear in a row as the ¥ amount and the 满 threshold; the
		// check on the usable row traces 5 and 50 this way.
		Store.RedPacket spent = server.givePacket(u.uid, 3, 10, 7);
		WalletCalls.buy(server, auth, spent.id, "3", "4", "7", "8");
		server.givePacket(u.uid, 8, 100, 0); // expires at once
		BalletActivity a = new MeTab(u.username).tap(R.id.layout_redpack, BalletActivity.class);
		assertTrue(screen(a).contains("已用/过期"));
		waitFor("all", () -> rows(list(a, 0)).size() == 3);
		waitFor("usable", () -> rows(list(a, 1)).size() == 1);
		assertTrue(rows(list(a, 1)).get(0), rows(list(a, 1)).get(0).startsWith("¥ 5 购物红包 单笔充值金额满50元"));

		ViewGroup tabs = (ViewGroup) ((ViewGroup) a.findViewById(R.id.tl_ballet)).getChildAt(0);
		tabs.getChildAt(2).performClick();
		waitFor("used or expired", () -> list(a, 2) != null && rows(list(a, 2)).size() == 2);
		List<String> gone = rows(list(a, 2));
		assertTrue(gone.toString(), gone.get(0).contains("满10元") && gone.get(1).contains("满100元"));

		ListView l = list(a, 2);
		View row = l.getAdapter().getView(0, null, l);
		l.performItemClick(row, 0, 0);
		assertEquals(ChongZhiActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		BalletActivity b = start(BalletActivity.class, null);
		waitFor("all", () -> list(b, 0) != null && rows(list(b, 0)).size() == 3);
		ViewPager vp = (ViewPager) b.findViewById(R.id.vp_ballet);
		vp.setCurrentItem(2, false); // swiped away and back
		advance(10);
		vp.setCurrentItem(0, false); // the first page's view is made again, its packets once
		waitFor("all again", () -> list(b, 0) != null && !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(3, rows(list(b, 0)).size());

		// recreate() tears the activity down and builds it again from its saved state; the rebuilt
		// first page must still show three rows.
		BalletActivity again = Robolectric.buildActivity(BalletActivity.class).setup().recreate().get();
		waitFor("after the system recreates it", () -> rows(shown(again, R.id.list_ballet)).size() == 3);
	}
}

/*
 * Opens 账户明细 from the me tab after eleven recharges of 5 and one purchase. It checks the spending
 * segment, the recharge segment with its second page, the recharge button, and that the activity
 * adds and later removes its receivers. Both pages of fl_change are waited on together, because
 * they load the same spending list at start.
 */
package com.example.fulibuy.fifty;

import static com.example.fulibuy.fifty.WalletCalls.rows;
import static com.example.fulibuy.fifty.WalletCalls.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dorvobex.R;
import com.example.fulibuy.TestSupport;

import shopserver.Store;

/** 账户明细 on the me tab: what the user spent and recharged, as the server logged it. */
public class AccountDetailTest extends TestSupport {
	@Test
	public void spendingAndRechargesInTwoSegmentsPaged() throws Exception {
		Store.User u = server.createUser("13500000001", "secret1");
		String auth = signIn("13500000001", "secret1").getString("auth");
		// Eleven recharges is one more than the ten rows the first recharge page holds, so the
		// more call below has exactly one row to add on page 2.
		for (int k = 0; k < 11; k++) {
			WalletCalls.recharge(server, auth, 5);
		}
		WalletCalls.buy(server, auth, "", "3", "4");
		AccountDetailActivity a = new MeTab(u.username).tap(R.id.layout_account, AccountDetailActivity.class);
		// both segments load the spending first; the switch below must not race their answers
		ViewGroup pages = (ViewGroup) a.findViewById(R.id.fl_change);
		waitFor("spending", () -> pages.getChildCount() == 2
				&& rows(pages.getChildAt(0).findViewById(R.id.list_account)).size() == 1
				&& rows(pages.getChildAt(1).findViewById(R.id.list_account)).size() == 1);
		assertTrue(rows(shown(a, R.id.list_account)).get(0).endsWith(" 福币支付 2"));
		assertTrue(screen(a).contains("消费时间"));
		// The recharge button is hidden while the spending segment is shown; after the switch to
		// recharges it is clicked to open ChongZhiActivity.
		assertEquals(View.INVISIBLE, a.findViewById(R.id.but_chongzhi).getVisibility());

		((ViewGroup) a.findViewById(R.id.tl_account)).getChildAt(1).performClick();
		waitFor("recharges", () -> rows(shown(a, R.id.list_account)).size() == 10);
		ListView list = shown(a, R.id.list_account);
		assertTrue(screen(a).contains("充值时间"));
		assertTrue(rows(list).get(0).endsWith(" 充值卡充值 5"));
		WalletCalls.more(list);
		waitFor("page 2", () -> rows(list).size() == 11);

		shown(a, R.id.but_chongzhi).performClick();
		assertEquals(ChongZhiActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		// A fresh activity must add two receivers for the FLAG action and remove both when
		// destroyed. Counting before and after keeps receivers left by the earlier activity of
		// this test out of the sum.
		long before = receivers();
		ActivityController<AccountDetailActivity> c = Robolectric.buildActivity(AccountDetailActivity.class).setup();
		assertEquals(before + 2, receivers());
		c.pause().stop().destroy();
		assertEquals(before, receivers());
	}

	static long receivers() {
		return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
				.filter(w -> w.getIntentFilter().hasAction("COM.EXAMPLE.DORVOBEX.FLAG")).count();
	}
}

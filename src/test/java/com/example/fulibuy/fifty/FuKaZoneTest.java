/*
 * Drives the 福卡 zone screen, opened from the me tab, against the test shop server. A recharge of
 * 10 gives the signed-in user one 福卡 use. The row's button then opens the goods page flagged
 * isfuka, and buying there spends the use, after which the same button opens recharge instead. The
 * second test stops the server after the list has loaded and expects the loading dialog closed
 * with the connection-failure toast. It restarts the server in finally so later tests get a live
 * one.
 */
package com.example.fulibuy.fifty;

import static com.example.fulibuy.fifty.WalletCalls.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.dorvobex.R;
import com.example.fulibuy.TestSupport;
import com.example.fulibuy.first.GoodsDetailsActivity;

import shopserver.ShopServer;
import shopserver.Store;

/** 福卡专区 on the me tab: a recharge's 福卡 use, spent on the 福卡 goods; then none left. */
public class FuKaZoneTest extends TestSupport {
	/**
	 * Reads the first row's btn_chongzhi after advancing 10. getChildAt returns null on an empty
	 * list, so callers wait for a row before calling this.
	 */
	private static View button(ListView list) {
		advance(10);
		return list.getChildAt(0).findViewById(R.id.btn_chongzhi);
	}

	@Test
	public void rechargeGivesAUseThatOpensTheFukaGoodsThenRechargeAgain() throws Exception {
		Store.User u = server.createUser("13500000004", "secret1");
		String auth = signIn("13500000004", "secret1").getString("auth");
		WalletCalls.recharge(server, auth, 10);
		FuKaZoneActivity a = new MeTab(u.username).tap(R.id.layout_fukazone, FuKaZoneActivity.class);
		ListView list = (ListView) a.findViewById(R.id.list_fukazone);
		// The single recharge of 10 is the only tier, so exactly one row is expected, showing one
		// use.
		waitFor("tiers", () -> rows(list).size() == 1);
		assertEquals("￥10 剩余福卡： 1次 马上参与", rows(list).get(0));

		button(list).performClick();
		waitFor("goods page", () -> shadowOf(a).peekNextStartedActivity() != null);
		Intent i = shadowOf(a).getNextStartedActivity();
		// The 福卡 goods are the current period of goods 17. Its gid, as a string, is what the
		// intent's fid extra must carry.
		int gid = server.currentPeriod("17").gid;
		assertEquals(GoodsDetailsActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("" + gid, i.getStringExtra("fid"));
		assertTrue(i.getBooleanExtra("isfuka", false));
		GoodsDetailsActivity goods = Robolectric.buildActivity(GoodsDetailsActivity.class, i).setup().get();
		waitFor("uses", () -> screen(goods).contains("可参与人次：1"));
		goods.findViewById(R.id.btn_buy).performClick();
		// Waiting on "0次" as well as the size keeps the old one-use row from passing the check.
		waitFor("list again", () -> rows(list).size() == 1 && rows(list).get(0).contains("0次"));
		assertEquals("￥10 剩余福卡： 0次 充值抢福卡", rows(list).get(0));
		assertEquals(1, server.period(gid).sold);

		// With no uses left, the same button starts recharge rather than the goods page.
		button(list).performClick();
		assertEquals(ChongZhiActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aFailedGoodsLookupClosesTheLoading() throws Exception {
		Store.User u = server.createUser("13500000005", "secret1");
		WalletCalls.recharge(server, signIn("13500000005", "secret1").getString("auth"), 10);
		FuKaZoneActivity a = new MeTab(u.username).tap(R.id.layout_fukazone, FuKaZoneActivity.class);
		ListView list = (ListView) a.findViewById(R.id.list_fukazone);
		waitFor("tiers", () -> rows(list).size() == 1);
		// The server stops only after the tiers have loaded, so the only request that fails is the
		// goods lookup behind the tap.
		server.stop();
		try {
			button(list).performClick();
			waitFor("failure", () -> !ShadowDialog.getLatestDialog().isShowing());
			assertEquals("服务器连接失败，请稍后再试！", lastToast());
		} finally {
			// Restarting in finally means a failed assertion does not leave later tests without a
			// server.
			server = ShopServer.start();
		}
	}
}

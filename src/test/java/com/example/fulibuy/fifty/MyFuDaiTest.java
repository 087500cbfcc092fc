/*
 * Exercises the 我的福袋 wallet screen against the server's own records. A recharge of 50, eleven
 * purchases and one given packet should show as ￥39, 11分 and 1个. The 福币 and 福分 pages must repeat
 * these values, and the 福分 log pages ten rows and then one more. The failure paths either stop the
 * server or reroute getUser to a JSON array, and expect the loading dialog to close. Each failure
 * path restarts the server in finally.
 */
package com.example.fulibuy.fifty;

import static com.example.fulibuy.fifty.WalletCalls.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvobex.R;
import com.example.fulibuy.TestSupport;

import shopserver.ShopServer;
import shopserver.Store;

/** 我的福袋 on the me tab: balance, 福分 and packets, then 福币 and the 福分 log. */
public class MyFuDaiTest extends TestSupport {
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void walletShowsWhatTheServerRecordedAndOpensFuBiAndFuFen() throws Exception {
		Store.User u = server.createUser("13500000003", "secret1");
		String auth = signIn("13500000003", "secret1").getString("auth");
		WalletCalls.recharge(server, auth, 50);
		// Eleven purchases take the balance from 50 to the ￥39 asserted below, and they earn the
		// 11 福分.
		WalletCalls.buy(server, auth, "", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11");
		// One packet, shown below as 1个.
		server.givePacket(u.uid, 5, 10, 7);
		MyFuDaiActivity a = new MeTab(u.username).tap(R.id.layout_myfudai, MyFuDaiActivity.class);
		waitFor("wallet", () -> text(a, R.id.text_fubi).equals("￥39"));
		assertEquals("11分", text(a, R.id.text_fufen));
		assertEquals("1个", text(a, R.id.text_hongbao));

		a.findViewById(R.id.layout_fubi).performClick();
		FuBiActivity fubi = MeTab.open(a, FuBiActivity.class);
		assertEquals("39", text(fubi, R.id.text_fubi));
		fubi.findViewById(R.id.btn_chongzhi).performClick();
		assertEquals(ChongZhiActivity.class.getName(), shadowOf(fubi).getNextStartedActivity().getComponent().getClassName());

		a.findViewById(R.id.layout_fufen).performClick();
		FuFenActivity fufen = MeTab.open(a, FuFenActivity.class);
		assertEquals("11", text(fufen, R.id.text_fufen));
		ListView log = (ListView) fufen.findViewById(R.id.list_fufen);
		// The log pages ten rows at a time, so eleven entries fill the first page and leave one
		// over.
		waitFor("福分 log", () -> rows(log).size() == 10);
		assertTrue(rows(log).get(0), rows(log).get(0).startsWith("参与第2期「巧克力礼盒 200g」获得1福分"));
		WalletCalls.more(log);
		waitFor("page 2", () -> rows(log).size() == 11);
		// The oldest entry arrives as row 11 after the second page loads.
		assertTrue(rows(log).get(10).startsWith("参与第1期「智能手机 5.5英寸 64G」获得1福分"));

		server.stop();
		try {
			// With the server down, a freshly opened wallet screen must close its loading dialog
			// and toast the failure.
			Robolectric.buildActivity(MyFuDaiActivity.class).setup();
			waitFor("failure", () -> !ShadowDialog.getLatestDialog().isShowing());
			assertEquals("服务器连接失败，请稍后再试！", lastToast());
		} finally {
			server = ShopServer.start();
		}
	}

	@Test
	public void aJsonArrayAnswerClosesTheLoading() throws Exception {
		try {
			// A 500 with an array body must still end the loading with the failure toast.
			server.reroute("Wap/Single/getUser", r -> new ShopServer.Raw(500, "application/json", "[]".getBytes("UTF-8")));
			Robolectric.buildActivity(MyFuDaiActivity.class).setup();
			waitFor("error array", () -> !ShadowDialog.getLatestDialog().isShowing());
			assertEquals("服务器连接失败，请稍后再试！", lastToast());
			// A 200 with an array body only needs the dialog closed; no toast is checked.
			server.reroute("Wap/Single/getUser", r -> new ShopServer.Raw(200, "application/json", "[]".getBytes("UTF-8")));
			Robolectric.buildActivity(MyFuDaiActivity.class).setup();
			waitFor("success array", () -> !ShadowDialog.getLatestDialog().isShowing());
		} finally {
			server.stop();
			// A newly started server replaces the one carrying the reroutes, so later tests see
			// normal answers.
			server = ShopServer.start();
		}
	}
}

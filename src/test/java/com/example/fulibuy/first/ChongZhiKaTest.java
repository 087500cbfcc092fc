/*
 * Checks the recharge-card goods list opened from the home tile. Each row shows a current period's
 * total and remaining shares. A refresh drops a sold-out period, tapping a row opens that period's
 * details, and a row's cart button adds the period to the signed-in user's cart on the server.
 */
package com.example.fulibuy.first;

import static com.example.fulibuy.first.Tiles.fromHome;
import static com.example.fulibuy.first.Tiles.row;
import static com.example.fulibuy.first.Tiles.rows;
import static com.example.fulibuy.first.Tiles.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

import android.content.Intent;
import android.widget.ListView;

import com.dorvobex.R;
import com.example.fulibuy.TestSupport;

import shopserver.Store;

/** The recharge-card goods (充值卡) from the home tile. */
public class ChongZhiKaTest extends TestSupport {
	@Test
	public void chongZhiKaListsTheCardGoodsOpensAPeriodAndAddsToTheCart() throws Exception {
		Store.User u = server.createUser("13600000001", "secret1");
		signIn(u.mobile, "secret1");
		Store.Period fifty = server.currentPeriod("14"), hundred = server.currentPeriod("15");
		// Another user buys 30 of the hundred shares, so the second row reads 70 left while the
		// first keeps all 50.
		server.buy(server.userByMobile("13800000002").uid, hundred.gid, 30);
		ChongZhiKaActivity a = fromHome(R.id.layout_paycard, ChongZhiKaActivity.class);
		ListView list = (ListView) a.findViewById(R.id.allka_list);
		waitFor("the card goods", () -> rows(list).size() == 2);
		assertEquals(fifty.goods.title + " 总需 50 剩余 50", rows(list).get(0));
		assertEquals(hundred.goods.title + " 总需 100 剩余 70", rows(list).get(1));

		server.sellOut(u.uid, fifty.gid);
		// Once the fifty-share period is sold out, the refresh must leave the hundred-share period
		// as the only row.
		a.onRefresh();
		waitFor("the sold-out period gone", () -> rows(list).size() == 1);
		// Position 1 opens the hundred-share period, the only row left, so the list counts one
		// position ahead of its rows.
		list.performItemClick(null, 1, 0);
		waitFor("the period", () -> shadowOf(a).peekNextStartedActivity() != null);
		Intent details = started(a, GoodsDetailsActivity.class);
		// The details screen gets the period's gid as text under fid, opened in its detail state.
		assertEquals("" + hundred.gid, details.getStringExtra("fid"));
		assertEquals("detail", details.getStringExtra("goodstatus"));

		// Tapping the cart button in a row adds that row's period without opening it.
		row(list, 0).findViewById(R.id.add_shopcar).performClick();
		waitFor("added", () -> "成功添加到购物车".equals(lastToast()));
		assertEquals(hundred.gid, server.store.cart(u).get(0).gid);
	}
}

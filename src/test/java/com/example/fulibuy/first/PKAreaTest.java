/*
 * Checks the PK area screen opened from the home tile. It lists goods 16's period with its total
 * and remaining counts, and shows another user's purchase after a refresh. A row tap opens the
 * period, and the row's cart button adds it to the signed-in user's cart.
 */
package com.example.fulibuy.first;

import static com.example.fulibuy.first.Tiles.fromHome;
import static com.example.fulibuy.first.Tiles.row;
import static com.example.fulibuy.first.Tiles.rows;
import static com.example.fulibuy.first.Tiles.started;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

import android.content.Intent;
import android.widget.ListView;

import com.dorvobex.R;
import com.example.fulibuy.TestSupport;

import shopserver.Store;

/** The PK goods (PK专区) from the home tile. */
public class PKAreaTest extends TestSupport {
	@Test
	public void pkAreaListsThePkGoodsOpensAPeriodAndAddsItsPkShareToTheCart() throws Exception {
		Store.User u = server.createUser("13600000002", "secret1");
		signIn(u.mobile, "secret1");
		Store.Period pk = server.currentPeriod("16");
		PKAreaActivity a = fromHome(R.id.layout_pk, PKAreaActivity.class);
		ListView list = (ListView) a.findViewById(R.id.list_pk);
		waitFor("the PK goods", () -> rows(list).size() == 1);
		// 300 needed and 300 left before any purchase.
		assertEquals(pk.goods.title + " 总需 300 剩余 300", rows(list).get(0));
		// Another user takes 150; the list shows it only after onRefresh.
		server.buy(server.userByMobile("13800000002").uid, pk.gid, 150);
		a.onRefresh();
		waitFor("half taken", () -> rows(list).get(0).endsWith("剩余 150"));

		// Position 1 is row 0: the list counts one position before its rows.
		list.performItemClick(null, 1, 0);
		waitFor("the period", () -> shadowOf(a).peekNextStartedActivity() != null);
		Intent details = started(a, GoodsDetailsActivity.class);
		assertEquals("" + pk.gid, details.getStringExtra("fid"));
		assertEquals("detail", details.getStringExtra("goodstatus"));

		row(list, 0).findViewById(R.id.add_shopcar).performClick();
		waitFor("added", () -> "成功添加到购物车".equals(lastToast()));
		assertEquals(pk.gid, server.store.cart(u).get(0).gid);
		// The cart line carries 150, the amount still left in the period.
		assertEquals(150, server.store.cart(u).get(0).number);
	}
}

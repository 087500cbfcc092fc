/*
 * Covers the share-post screens: the list opened from the home tile, a goods' past posts, and one
 * post's detail with its comments. Each test restarts the server and works on its drawn periods.
 * post() makes the winner of a drawn period publish a share, and review status decides which posts
 * appear. Taps are checked through the intents they start, and comment submissions through the
 * store's comment list.
 */
package com.example.fulibuy.first;

import static com.example.fulibuy.first.Tiles.fromHome;
import static com.example.fulibuy.first.Tiles.next;
import static com.example.fulibuy.first.Tiles.row;
import static com.example.fulibuy.first.Tiles.rows;
import static com.example.fulibuy.first.Tiles.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dorvobex.R;
import com.example.fulibuy.TestSupport;
import com.example.fulibuy.thirty.OtherInfoActivity;

import shopserver.ShopServer;
import shopserver.Store;

/** Share posts (晒单): the list from the home tile, a goods' past posts, a post and its comments. */
public class SunShareTest extends TestSupport {
	/**
	 * Drawn periods of the fresh data, read once per test after the restart.
	 */
	private List<Store.Period> drawn;

	@Before
	public void freshShop() {
		server.stop();
		server = ShopServer.start();
		drawn = server.store.drawn();
	}

	/** The winner of the k-th drawn period of the data file posts a share of it. */
	private Store.SharePost post(int k, String title, String... pictures) {
		// k wraps by the number of drawn periods, so any k picks one.
		Store.Period p = drawn.get(k % drawn.size());
		return server.sharePost(p.winners.get(0), p.gid, title, "内容" + title, pictures);
	}

	@Test
	public void sunShareListsPublishedPostsNewestFirstPagedAndOpensPostProfileAndPeriod() {
		// Posts 晒单0 to 晒单10 on drawn periods 0 to 10, each with one picture.
		for (int k = 0; k < 11; k++) {
			post(k, "晒单" + k, "img/sun/" + k + ".png");
		}
		// A twelfth post on period 0 stays unreviewed and must not appear in the list.
		Store.SharePost waiting = post(0, "晒单11");
		waiting.status = 0; // as a post from a win waits for the shop's review
		SunShareActivity a = fromHome(R.id.layout_share, SunShareActivity.class);
		ListView list = (ListView) a.findViewById(R.id.list_share);
		waitFor("first page", () -> rows(list).size() == 10);
		// Newest first: 晒单10 heads page 1, and 晒单0 is the only row on page 2, 11 rows in all
		// without the waiting post.
		assertTrue(rows(list).get(0).contains("晒单10"));
		a.onLoadMore();
		waitFor("second page", () -> rows(list).size() == 11);
		assertTrue(rows(list).get(10).contains("晒单0"));

		server.reviewShare(waiting.id);
		// Once the post is reviewed, a refresh returns to page 0, with 晒单11 on top and 10 rows.
		a.onRefresh();
		waitFor("the reviewed post", () -> rows(list).get(0).contains("晒单11"));
		assertEquals(10, rows(list).size());
		Store.Period p = drawn.get(0);
		assertTrue(rows(list).get(0).contains("(第" + p.qishu + "期)" + p.goods.title));

		// Position 1 is row 0, the reviewed post.
		list.performItemClick(null, 1, 0);
		assertEquals(waiting.id, started(a, SunShareDetailActivity.class).getStringExtra("sid"));
		// The name opens the poster's profile; the period label opens the drawn period in already
		// state.
		row(list, 0).findViewById(R.id.text_name).performClick();
		assertEquals(waiting.uid, started(a, OtherInfoActivity.class).getStringExtra("fid"));
		row(list, 0).findViewById(R.id.text_qishu).performClick();
		Intent goods = started(a, GoodsDetailsActivity.class);
		assertEquals("" + p.gid, goods.getStringExtra("fid"));
		assertEquals("already", goods.getStringExtra("goodstatus"));

		// Past posts are fetched by the goods' sid, and each row shows the period label.
		Intent past = new Intent(a, PastSunActivity.class).putExtra("sid", p.goods.sid);
		PastSunActivity pa = Robolectric.buildActivity(PastSunActivity.class, past).setup().get();
		ListView pl = (ListView) pa.findViewById(R.id.list_share);
		waitFor("the goods' posts", () -> rows(pl).size() == 4);
		for (String r : rows(pl)) {
			assertTrue(r, r.contains("(第" + p.qishu + "期)") && r.contains("广东省深圳市"));
		}
	}

	@Test
	public void sunShareDetailShowsThePostAndApprovedCommentsAndStoresANewOneForReview() throws Exception {
		Store.SharePost sp = post(1, "好运来了", "img/sun/a.png", "img/sun/b.png");
		Store.Period p = drawn.get(1);
		Store.User fan = server.userByMobile("13800000003");
		signIn("13800000003", "123456");
		// The fan's comment goes straight into the store, then the post is reviewed, so the detail
		// page has one comment to show.
		Store.Comment c = new Store.Comment();
		c.uid = fan.uid;
		c.content = "恭喜恭喜";
		sp.comments.add(c);
		server.reviewShare(sp.id);

		SunShareActivity list = fromHome(R.id.layout_share, SunShareActivity.class);
		waitFor("the post", () -> screen(list).contains("好运来了"));
		((ListView) list.findViewById(R.id.list_share)).performItemClick(null, 1, 0);
		SunShareDetailActivity a = next(list, SunShareDetailActivity.class);
		waitFor("the post's details", () -> screen(a).contains("恭喜恭喜"));
		String s = screen(a);
		assertTrue(s, s.contains("商品期号：[第" + p.qishu + "期]") && s.contains(p.goods.title)
				&& s.contains(server.user(sp.uid).username) && s.contains("" + p.winCodes.get(0))
				&& s.contains("揭晓时间：") && s.contains("内容好运来了") && s.contains(fan.username));
		// Two pictures give two children in the picture area.
		assertEquals(2, ((LinearLayout) a.findViewById(R.id.layout_imagecontent)).getChildCount());
		ImageView badge = (ImageView) a.findViewById(R.id.image_jifen);
		waitFor("the 200 points badge", () -> badge.getDrawable() != null);

		View box = a.findViewById(R.id.layout_pingluncotent);
		// The comment box stays hidden until its row is tapped.
		assertEquals(View.GONE, box.getVisibility());
		a.findViewById(R.id.layout_pinglun).performClick();
		assertEquals(View.VISIBLE, box.getVisibility());
		((EditText) a.findViewById(R.id.edit_pinglun)).setText("我也想中");
		a.findViewById(R.id.btn_ok).performClick();
		waitFor("stored for review", () -> "评论成功，内容正在审核中".equals(lastToast()));
		// The new comment is stored unapproved; the page then reloads with a second detail request
		// and still does not show it.
		assertEquals(2, sp.comments.size());
		assertEquals("我也想中", sp.comments.get(1).content);
		assertFalse(sp.comments.get(1).approved);
		waitFor("reloaded", () -> server.requestCount("Wap/Single/sundetails") == 2);
		assertFalse(screen(a).contains("我也想中"));

		// Share answers with its toast text, leading space included.
		a.findViewById(R.id.layout_share).performClick();
		waitFor("the share's answer", () -> " 取消分享".equals(lastToast()));
	}

	@Test
	public void sunShareDetailTakesACommentOnlyFromASignedInUser() throws Exception {
		// No sign-in happens in this test, so the comment is refused and nothing is stored.
		Store.SharePost sp = post(0, "晒单");
		Intent i = new Intent(RuntimeEnvironment.getApplication(), SunShareDetailActivity.class).putExtra("sid", sp.id);
		SunShareDetailActivity out = Robolectric.buildActivity(SunShareDetailActivity.class, i).setup().get();
		waitFor("the post", () -> screen(out).contains("内容晒单"));
		((EditText) out.findViewById(R.id.edit_pinglun)).setText("好");
		out.findViewById(R.id.btn_ok).performClick();
		waitFor("refused", () -> "请先登录".equals(lastToast()));
		assertEquals(0, sp.comments.size());
		// a post without pictures is shared all the same
		out.findViewById(R.id.layout_share).performClick();
		waitFor("the share's answer", () -> " 取消分享".equals(lastToast()));
	}
}

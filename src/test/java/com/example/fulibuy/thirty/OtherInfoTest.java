package com.example.fulibuy.thirty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvobex.R;
import com.example.fulibuy.MainActivity;
import com.example.fulibuy.TestSupport;
import com.example.fulibuy.first.GoodsDetailsActivity;
import com.example.fulibuy.first.SunShareDetailActivity;
import com.example.fulibuy.fragment.OtherInfoFragment1;

import shopserver.Store;

/** Another user's page: reached from a winner's name; its header, and the purchases, wins and share posts tabs. */
public class OtherInfoTest extends TestSupport {
	static Store.User him;
	static int choco; // the period he bought out alone, so he wins it
	static Store.SharePost post;

	@BeforeClass
	public static void hisShopping() {
		him = server.createUser("13900000021", "123456");
		for (String sid : new String[] { "1", "2", "3", "4", "5", "6", "9", "10", "12", "13", "14", "15" }) {
			server.buy(him.uid, server.currentPeriod(sid).gid, 1);
		}
		server.setCountdownMs(0);
		choco = server.currentPeriod("11").gid;
		server.sellOut(him.uid, choco);
		post = server.sharePost(him.uid, choco, "很满意", "巧克力收到了", "img/share/1.png", "img/share/2.png");
	}

	/** The row at a list position (from 1), laid out as shown. */
	static View row(ListView l, int position) {
		advance(20);
		return l.getChildAt(position - l.getFirstVisiblePosition());
	}

	static int rows(ListView l) {
		return l.getAdapter() == null ? 0 : ((HeaderViewListAdapter) l.getAdapter()).getWrappedAdapter()
				.getCount();
	}

	/** The pager's fragment of the page, by its tag (also once the system has recreated it). */
	static Fragment page(OtherInfoActivity a, int page) {
		advance(20);
		return a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_otherinfo + ":" + page);
	}

	/** The list of the page's tab. */
	static ListView tab(OtherInfoActivity a, int page) {
		return (ListView) page(a, page).getView().findViewById(R.id.list_otherinfo);
	}

	static void tap(OtherInfoActivity a, int tab) {
		assertTrue(((ViewGroup) ((ViewGroup) a.findViewById(R.id.tl_otherinfo)).getChildAt(0)).getChildAt(tab)
				.performClick());
	}

	/** The receivers the purchases tab has registered. */
	static long receivers() {
		return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream().filter(
				w -> w.broadcastReceiver.getClass().getName().startsWith(OtherInfoFragment1.class.getName())).count();
	}

	/** The activity the screen started; asserts its class. */
	static Intent next(Activity from, Class<?> cls) {
		waitFor("the next screen", () -> shadowOf(from).peekNextStartedActivity() != null);
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return i;
	}

	@Test
	public void winnersNameOnTheAnnouncementsOpensHisPageWithNameAvatarAndLevel() {
		MainActivity m = start(MainActivity.class, null);
		assertTrue(((ViewGroup) m.findViewById(R.id.tab_widget)).getChildAt(MainActivity.RECENT).performClick());
		waitFor("the tab", () -> m.findViewById(R.id.list_AllNounce) != null);
		ListView l = (ListView) m.findViewById(R.id.list_AllNounce);
		// his period counted down to 0 at once: the app asks for the draw and shows him as the winner
		waitFor("the draw", () -> rows(l) > 0 && texts(row(l, 1)).contains(him.username));
		assertTrue(row(l, 1).findViewById(R.id.allnounce_name).performClick());
		Intent i = next(m, OtherInfoActivity.class);
		assertEquals(him.uid, i.getStringExtra("fid"));

		ActivityController<OtherInfoActivity> c = Robolectric.buildActivity(OtherInfoActivity.class, i).setup();
		OtherInfoActivity a = c.get();
		waitFor("his name", () -> him.username.equals(((TextView) a.findViewById(R.id.text_name))
				.getText().toString()));
		waitFor("his level badge", () -> ((ImageView) a.findViewById(R.id.image_dengji)).getDrawable() != null);
		assertTrue(texts(a.findViewById(R.id.tl_otherinfo)).containsAll(java.util.Arrays.asList("福购记录",
				"中奖记录", "TA的晒单")));

		// swiped to his posts and back: the purchases tab's view is put away and made again, its receiver with it
		ViewPager vp = (ViewPager) a.findViewById(R.id.vp_otherinfo);
		vp.setCurrentItem(2, false);
		assertNull(page(a, 0).getView());
		assertEquals(0, receivers());
		vp.setCurrentItem(0, false);
		waitFor("his purchases", () -> rows(tab(a, 0)) == 10);
		assertEquals(1, receivers());
		// the system recreates the page on his posts (its tabs through their no-argument constructors)
		vp.setCurrentItem(2, false);
		c.recreate();
		OtherInfoActivity b = c.get();
		waitFor("his posts again", () -> rows(tab(b, 2)) == 1);
		tap(b, 0);
		waitFor("his purchases again", () -> rows(tab(b, 0)) == 10);
		assertEquals(1, receivers());
		c.pause().stop().destroy();
		assertEquals(0, receivers());
	}

	@Test
	public void hisPurchasesWinsAndSharesPageAndOpenTheirPeriodsAndPosts() {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), OtherInfoActivity.class).putExtra("fid",
				him.uid);
		OtherInfoActivity a = start(OtherInfoActivity.class, in);

		// 福购记录: his latest period first, drawn (by the app, if it was still counting down), then pages
		ListView buys = tab(a, 0);
		waitFor("his purchases", () -> rows(buys) == 10 && texts(row(buys, 1)).contains("已揭晓"));
		List<String> won = texts(row(buys, 1));
		Store.Period next = server.currentPeriod("11");
		assertTrue(won.toString(), won.contains("获得者：" + him.username)
				&& won.contains("第" + next.qishu + "期正在进行中..."));
		assertTrue(row(buys, 1).findViewById(R.id.text_tipinfo).performClick());
		assertEquals("" + next.gid, next(a, GoodsDetailsActivity.class).getStringExtra("fid"));
		List<String> going = texts(row(buys, 2));
		assertTrue(going.toString(), going.contains("进行中") && going.contains("参与人数1人次"));
		buys.performItemClick(row(buys, 2), 2, 2);
		Intent goods = next(a, GoodsDetailsActivity.class);
		assertEquals("detail", goods.getStringExtra("goodstatus"));
		assertTrue(going.get(0).endsWith(server.period(Integer.parseInt(goods.getStringExtra("fid"))).goods.title));
		View footer = ((HeaderViewListAdapter) buys.getAdapter()).getView(buys.getCount() - 1, null, buys);
		assertTrue(footer.performClick());
		waitFor("page 2", () -> rows(buys) == 13);

		// the shop takes those goods off sale: his row says so and no longer opens them
		server.takeOffSale(server.period(Integer.parseInt(goods.getStringExtra("fid"))).goods.sid);
		ListView again = tab(start(OtherInfoActivity.class, in), 0);
		waitFor("his purchases again", () -> rows(again) == 10 && texts(row(again, 2)).contains("已下架"));
		again.performItemClick(row(again, 2), 2, 2);
		assertEquals("该商品已下架", lastToast());

		// 中奖记录: the period he won
		tap(a, 1);
		ListView wins = tab(a, 1);
		waitFor("his wins", () -> rows(wins) == 1);
		Store.Period p = server.period(choco);
		List<String> win = texts(row(wins, 1));
		assertTrue(win.toString(), win.contains("(第" + p.qishu + "期)") && win.contains("价值：￥20")
				&& win.contains(Integer.toString(p.winCodes.get(0))));
		wins.performItemClick(row(wins, 1), 1, 1);
		assertEquals("" + choco, next(a, GoodsDetailsActivity.class).getStringExtra("fid"));

		// TA的晒单: his post with its two pictures; the row opens the post, its period text the goods
		tap(a, 2);
		ListView shares = tab(a, 2);
		waitFor("his posts", () -> rows(shares) == 1);
		View postRow = row(shares, 1);
		List<String> shown = texts(postRow);
		assertTrue(shown.toString(), shown.contains("(第" + p.qishu + "期)巧克力礼盒 200g")
				&& shown.contains("很满意") && shown.contains("巧克力收到了"));
		assertEquals(2, ((LinearLayout) postRow.findViewById(R.id.layout_imagelist)).getChildCount());
		shares.performItemClick(postRow, 1, 1);
		assertEquals(post.id, next(a, SunShareDetailActivity.class).getStringExtra("sid"));
		assertTrue(postRow.findViewById(R.id.text_qishu).performClick());
		Intent fromPost = next(a, GoodsDetailsActivity.class);
		assertEquals("" + choco, fromPost.getStringExtra("fid"));
		assertNotNull(fromPost.getStringExtra("goodstatus"));
	}
}

/*
 * Drives the home tab of MainActivity under Robolectric. Each test gets a freshly started shop
 * server, builds the activity, and waits for the grid, ticker and banner to fill. It then acts by
 * taps, scrolls or touch drags, and checks intents, toasts and server records. grid() and all()
 * find the visible sort tab's GridView by walking the view tree. Server changes such as buys,
 * sell-outs and clock moves are made before or between actions, so the next load or reload shows
 * them.
 */
package com.example.fulibuy.first;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;

import com.dorvobex.R;
import com.example.fulibuy.MainActivity;
import com.example.fulibuy.TestSupport;
import com.example.fulibuy.fifty.ChongZhiActivity;
import com.example.fulibuy.thirty.RecentFragment;
import com.example.fulibuy.view.XScrollView;

import shopserver.ShopServer;
import shopserver.Store;

/** The home tab: each job from MainActivity, against the shop server stand-in. */
public class HomeTest extends TestSupport {
	/**
	 * Rebuilt in each test by openHome or by the test itself; the controller is kept for recreate
	 * and teardown.
	 */
	private MainActivity main;
	private ActivityController<MainActivity> controller;

	/** Each test changes the shop, so each starts from the data file again. */
	@Before
	public void freshShop() {
		// The old server is stopped before the new one is started and assigned, so every later
		// server call in the test reaches the fresh data.
		server.stop();
		server = ShopServer.start();
	}

	private void openHome() {
		// setup() takes the activity through create, start, resume and visible, so the home tab
		// begins loading.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		// Ready only when all three are in: 10 grid items, a winner line, and a banner adapter; so
		// no test reads a half-filled page.
		waitFor("home grid", () -> grid() != null && grid().getAdapter().getCount() == 10
				&& screen(main).contains("获得者：")
				&& ((ViewPager) main.findViewById(R.id.cbLoopViewPager)).getAdapter() != null);
	}

	/** The grid of the sort tab shown now. */
	private GridView grid() {
		// Grids of hidden tabs are skipped; the result is null until one is shown, so callers
		// check for null while waiting.
		for (View v : all(main.findViewById(R.id.fl_change))) {
			if (v instanceof GridView && v.isShown()) {
				return (GridView) v;
			}
		}
		return null;
	}

	private String firstTitle() {
		// The first text of the first grid cell is the goods title.
		return texts(grid().getChildAt(0)).get(0);
	}

	private static List<View> all(View v) {
		// Pre-order walk: the view itself, then each child's subtree in order.
		List<View> out = new ArrayList<View>();
		out.add(v);
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				out.addAll(all(((ViewGroup) v).getChildAt(i)));
			}
		}
		return out;
	}

	/** Scrolls the home page to its end: the next page of the grid is asked for. */
	private void pullUp() {
		XScrollView scroll = (XScrollView) main.findViewById(R.id.scroll_view);
		// Scrolling by the content's full height lands at the end, which is what asks for the next
		// page.
		scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
	}

	private Intent nextStarted() {
		return shadowOf(main).getNextStartedActivity();
	}

	private String uid(String mobile) {
		return server.userByMobile(mobile).uid;
	}

	@Test
	public void homePageShowsBannerTickerAnnouncementsAndGoods() {
		openHome();
		// drawn().get(0) is the period that the first slot and the ticker show.
		Store.Period last = server.store.drawn().get(0);
		String winner = server.user(last.winners.get(0)).username;
		String slot1 = String.join(" ", texts(main.findViewById(R.id.layout_recent1)));
		// The slot's texts, joined by spaces, read title, label and winner name.
		assertEquals(last.goods.title + " 获得者： " + winner, slot1);
		assertTrue(screen(main).contains("恭喜  " + winner + "  获得" + last.goods.title));
		assertEquals(3, texts(main.findViewById(R.id.layout_recent3)).size());
		ViewPager banner = (ViewPager) main.findViewById(R.id.cbLoopViewPager);
		assertEquals(3, banner.getAdapter().getCount());
		assertEquals("智能手机 5.5英寸 64G", firstTitle());
	}

	@Test
	public void pullUpLoadsTheNextPageAndPullDownReloads() {
		openHome();
		pullUp();
		// 10 + 6 = 16: page 1 held only 6, fewer than a full page, so no more is offered.
		waitFor("page 1", () -> grid().getAdapter().getCount() == 16);
		assertFalse("a short page stops loading more", screen(main).contains("查看更多"));

		XScrollView scroll = (XScrollView) main.findViewById(R.id.scroll_view);
		// Buying 100 codes of goods 3's period changes what page 0 shows, so a reload can be told
		// from a stale page.
		int gid = server.currentPeriod("3").gid;
		server.buy(uid("13800000002"), gid, 100);
		scroll.scrollTo(0, 0);
		long t = SystemClock.uptimeMillis();
		// A drag down from y 50 to 600 in steps of 50 at the top of the page, then a release, is
		// the pull-down that reloads page 0.
		scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
		for (int y = 100; y <= 600; y += 50) {
			scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 600, 0));
		waitFor("page 0 again", () -> grid().getAdapter().getCount() == 10
				&& firstTitle().equals("蓝牙耳机 无线运动款"));
		// The reload shows goods 3 first at 50%, and the more link is offered again.
		assertTrue(texts(grid().getChildAt(0)).contains("50%"));
		assertTrue(screen(main).contains("查看更多"));
	}

	@Test
	public void sortTabsOrderTheGoods() {
		// 90 codes bought on goods 4 before opening put it first on tab 0.
		server.buy(uid("13800000003"), server.currentPeriod("4").gid, 90);
		openHome();
		assertEquals("移动电源 10000mAh", firstTitle());
		ViewGroup tabs = (ViewGroup) main.findViewById(R.id.tl_home);
		String[] expected = { "移动电源 10000mAh", "巧克力礼盒 200g", "笔记本电脑 14英寸" };
		// Each of tabs 1 to 3 shows its own first goods, matched to expected[i - 1].
		for (int i = 1; i <= 3; i++) {
			tabs.getChildAt(i).performClick();
			String want = expected[i - 1];
			waitFor("tab " + i, () -> grid() != null && grid().getChildCount() > 0
					&& firstTitle().equals(want));
		}
		tabs.getChildAt(0).performClick();
		waitFor("tab 0", () -> firstTitle().equals("移动电源 10000mAh"));

		// 价值: a page pulled up, then back from another tab, starts from page 0 again
		server.buy(uid("13800000003"), server.currentPeriod("13").gid, 600);
		tabs.getChildAt(3).performClick();
		// 600 codes on goods 13 put it first on this tab at 10%.
		waitFor("价值", () -> firstTitle().equals("笔记本电脑 14英寸") && texts(grid().getChildAt(0)).contains("10%"));
		pullUp();
		waitFor("价值 page 1", () -> grid().getAdapter().getCount() == 16);
		// Leaving for tab 2 and coming back must reset 价值 to page 0, so the next pull-up again
		// brings 16.
		tabs.getChildAt(2).performClick();
		tabs.getChildAt(3).performClick();
		waitFor("价值 page 0", () -> grid().getAdapter().getCount() == 10);
		pullUp();
		// Waits for at least 16, then asserts exactly 16, so a page appended twice fails.
		waitFor("价值 page 1 again", () -> grid().getAdapter().getCount() >= 16);
		assertEquals(16, grid().getAdapter().getCount());
	}

	@Test
	public void aCountdownEndsInTheDrawAndShowsTheWinner() {
		// The server clock is paused so the draw cannot happen until the test moves it.
		server.pauseClock();
		server.setCountdownMs(10000);
		int gid = server.currentPeriod("5").gid;
		// Selling out goods 5's period starts the 10000 ms countdown set above.
		server.sellOut(uid("13800000004"), gid);
		openHome();
		pullUp();
		// The count is 15 here, not the 16 seen elsewhere, with one period sold out.
		waitFor("page 1", () -> grid().getAdapter().getCount() == 15);
		View slot = main.findViewById(R.id.layout_timedown1);
		assertEquals("电饭煲 4L 智能预约", texts(main.findViewById(R.id.text_content1)).get(0));
		assertFalse(screen(main).contains("正在揭晓"));

		int asked = server.requestCount("wap/Jason/nounceGoods");
		// 11000 ms passes the 10000 ms countdown: the slot turns to 正在揭晓 and asks the server once,
		// and on the paused server clock the period is still in countDown.
		advance(11000);
		assertTrue(String.join(" ", texts(slot)).contains("正在揭晓"));
		waitFor("the first ask", () -> server.requestCount("wap/Jason/nounceGoods") == asked + 1);
		assertEquals("countDown", server.period(gid).state);

		// Moving the server clock past the countdown lets the draw happen; each poll moves the app
		// another 5000 ms until the winner's name shows.
		server.advanceClock(10000);
		waitFor("winner", () -> {
			advance(5000);
			return texts(slot).contains("好运来");
		});
		assertEquals("already", server.period(gid).state);
		// The draw opens a new period of goods 5.
		assertNotEquals(gid, server.currentPeriod("5").gid);
		// the grid went back to page 0 with the draw, and so does pull-up
		waitFor("page 0 again", () -> grid().getAdapter().getCount() == 10);
		pullUp();
		waitFor("page 1 again", () -> grid().getAdapter().getCount() == 16);
	}

	@Test
	public void gridItemSlotAndTickerOpenTheGoodsDetails() {
		openHome();
		GridView g = grid();
		// Item 0 on tab 0 is goods 1's current period, opened in detail state.
		g.performItemClick(g.getChildAt(0), 0, 0);
		// peek leaves the intent queued; nextStarted then pops it.
		waitFor("details", () -> shadowOf(main).peekNextStartedActivity() != null);
		Intent i = nextStarted();
		assertEquals(GoodsDetailsActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(String.valueOf(server.currentPeriod("1").gid), i.getStringExtra("fid"));
		assertEquals("detail", i.getStringExtra("goodstatus"));

		// The recent slot and the ticker both open the last drawn period, in already state.
		Store.Period last = server.store.drawn().get(0);
		main.findViewById(R.id.layout_recent1).performClick();
		waitFor("slot details", () -> shadowOf(main).peekNextStartedActivity() != null);
		i = nextStarted();
		assertEquals(String.valueOf(last.gid), i.getStringExtra("fid"));
		assertEquals("already", i.getStringExtra("goodstatus"));

		main.findViewById(R.id.auto_name).performClick();
		waitFor("ticker details", () -> shadowOf(main).peekNextStartedActivity() != null);
		assertEquals(String.valueOf(last.gid), nextStarted().getStringExtra("fid"));
	}

	@Test
	public void theCartIconAddsTheGoodsToTheSignedInUsersCart() throws Exception {
		openHome();
		grid().getChildAt(1).findViewById(R.id.image_addshopcar).performClick();
		assertEquals("您还未登陆，请先登录", lastToast());

		signIn("13800000001", "123456");
		// Cell 1 is goods 2's current period; once the user is signed in, it becomes the first
		// line of the cart.
		grid().getChildAt(1).findViewById(R.id.image_addshopcar).performClick();
		waitFor("added", () -> "成功添加到购物车".equals(lastToast()));
		Store.User u = server.userByMobile("13800000001");
		assertEquals(server.currentPeriod("2").gid, server.store.cart(u).get(0).gid);

		// A sold-out period is refused, and the cart keeps its single line.
		server.sellOut(uid("13800000002"), server.currentPeriod("3").gid);
		grid().getChildAt(2).findViewById(R.id.image_addshopcar).performClick();
		waitFor("refused", () -> "该商品已满员，请参与下一期".equals(lastToast()));
		assertEquals(1, server.store.cart(u).size());
	}

	@Test
	public void bannerOpensTheZeroZoneOrTheBannersLink() {
		openHome();
		ViewPager banner = (ViewPager) main.findViewById(R.id.cbLoopViewPager);
		// Waits for the banner's data request before clicking pages.
		waitFor("topClass", () -> server.requestCount("Wap/Jason/topClass") > 0);
		List<Intent> started = new ArrayList<Intent>();
		for (int page = 0; page < 2; page++) {
			banner.setCurrentItem(page, false);
			waitFor("page", () -> true);
			for (View v : all(banner)) {
				// Only direct children of the pager are pages; the one whose left edge equals the
				// scroll offset is the one on screen.
				if (v.getParent() == banner && v.getLeft() == banner.getScrollX()) {
					v.performClick();
				}
			}
			// Each click is followed by one pop, so the list holds page 0's intent, then page 1's.
			started.add(nextStarted());
		}
		// Page 0 opens the zero zone with source "home" and its link; page 1 opens its link in a
		// web screen named by the banner.
		Intent zero = started.get(0);
		assertEquals(ZeroActivity.class.getName(), zero.getComponent().getClassName());
		assertEquals("home", zero.getStringExtra("source"));
		assertEquals("https://m.shop.example/page/zero", zero.getStringExtra("zerolink"));
		Intent link = started.get(1);
		assertEquals(WebLinkActivity.class.getName(), link.getComponent().getClassName());
		assertEquals("详情", link.getStringExtra("name"));
		assertEquals("https://m.shop.example/page/banner/2", link.getStringExtra("link"));
		// Built from the same intent, the web screen loads the link and shows the name.
		WebLinkActivity web = Robolectric.buildActivity(WebLinkActivity.class, link).setup().get();
		assertEquals("https://m.shop.example/page/banner/2",
				shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
		assertTrue(screen(web).contains("详情"));
	}

	@Test
	public void tilesOpenTheirScreens() {
		openHome();
		waitFor("topClass", () -> server.requestCount("Wap/Jason/topClass") > 0);
		waitFor("idle", () -> true);
		// The three page tiles open web screens, each loading its page path into web_find and
		// showing its title; the arrays are matched by index.
		int[] pages = { R.id.layout_find, R.id.layout_class, R.id.layout_gongping };
		List<Class<? extends Activity>> screens = Arrays.asList(FindActivity.class, ClassActivity.class,
				GongPingActivity.class);
		String[] urls = { "fx", "fgkt", "gpgz" };
		String[] titles = { "发现", "福购课堂", "公平公正" };
		for (int k = 0; k < 3; k++) {
			main.findViewById(pages[k]).performClick();
			Intent i = nextStarted();
			assertEquals(screens.get(k).getName(), i.getComponent().getClassName());
			Activity a = Robolectric.buildActivity(screens.get(k), i).setup().get();
			assertEquals("https://m.shop.example/page/" + urls[k],
					shadowOf((WebView) a.findViewById(R.id.web_find)).getLastLoadedUrl());
			assertTrue(screen(a).contains(titles[k]));
		}
		// The five other tiles each start their screen, and each screen must set up without
		// finishing.
		int[] tiles = { R.id.layout_paycenter, R.id.layout_paycard, R.id.layout_pk, R.id.layout_share,
				R.id.layout_zero };
		List<Class<? extends Activity>> others = Arrays.asList(ChongZhiActivity.class,
				ChongZhiKaActivity.class, PKAreaActivity.class, SunShareActivity.class, ZeroActivity.class);
		for (int k = 0; k < tiles.length; k++) {
			main.findViewById(tiles[k]).performClick();
			Intent i = nextStarted();
			assertEquals(others.get(k).getName(), i.getComponent().getClassName());
			assertFalse(Robolectric.buildActivity(others.get(k), i).setup().get().isFinishing());
		}
	}

	@Test
	public void aRecreatedHomeWorksAndItsReceiversGoWithIt() {
		openHome();
		controller.recreate(); // the sort tabs come back through their no-arg constructors
		main = controller.get();
		waitFor("home grid again", () -> grid() != null && grid().getAdapter().getCount() == 10);
		// After full teardown, no receiver of HomeFragment, of its nested classes, or of
		// HomeGoodsFragment may remain registered.
		controller.pause().stop().destroy();
		for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication())
				.getRegisteredReceivers()) {
			String name = w.broadcastReceiver.getClass().getName();
			assertFalse(name, name.startsWith(HomeFragment.class.getName())
					|| name.contains("HomeGoodsFragment"));
		}
	}

	@Test
	public void aShopWithTwoDrawsShowsItsHomePage() {
		// Keeps only the first two sold-out periods, removing the rest by gid under the store's
		// monitor.
		synchronized (server.store) {
			List<Store.Period> done = server.store.soldOut();
			for (Store.Period p : done.subList(2, done.size())) {
				server.store.periods.remove(p.gid);
			}
		}
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Waits for the announcements request, then two seconds of wall time for its answer,
		// before checking that the grid still loads.
		waitFor("asked", () -> server.requestCount("wap/Jason/newsNounce") > 0);
		long end = System.currentTimeMillis() + 2000;
		waitFor("answered", () -> System.currentTimeMillis() > end);
		waitFor("home grid", () -> grid() != null && grid().getAdapter().getCount() == 10);
	}

	@Test
	public void moreSwitchesToTheAnnouncementsTab() {
		openHome();
		// The more link hides the home fragment and shows RecentFragment.
		main.findViewById(R.id.text_more).performClick();
		waitFor("recent tab", () -> {
			Fragment f = main.getSupportFragmentManager().findFragmentByTag("RecentFragment");
			return f instanceof RecentFragment && !f.isHidden();
		});
		assertTrue(main.getSupportFragmentManager().findFragmentByTag(HomeFragment.TAG).isHidden());
	}
}

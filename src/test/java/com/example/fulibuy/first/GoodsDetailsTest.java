/*
 * Drives the goods-period detail screen under Robolectric against the shop server. Each test sets
 * purchases or user state directly in server.store, opens the screen through open(), then checks
 * views, toasts, broadcasts and the intents the screen starts. open() builds the same intent the
 * lists send and blocks until the goods title appears, so later reads see server data already
 * bound to the views. next() pops the started intent and builds that screen, so a chain of taps
 * can be followed screen by screen. State set before open() is what the first load shows.
 */
package com.example.fulibuy.first;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorvobex.R;
import com.dorvobex.photoview.ImagePagerActivity;
import com.example.fulibuy.MainActivity;
import com.example.fulibuy.TestSupport;
import com.example.fulibuy.fifty.LoginActivity;
import com.example.fulibuy.fifty.RegisterActivity;
import com.example.fulibuy.thirty.OtherInfoActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import shopserver.Store;

/** A goods period's page: its states, pictures, draw ways and cart, 福卡, codes and join list. */
public class GoodsDetailsTest extends TestSupport {

	/** Opens the period as the lists do: its state from the server, its id, and isfuka. */
	static GoodsDetailsActivity open(int gid, boolean isfuka) {
		// Guarded so that the many opens across tests init the process-wide ImageLoader singleton
		// only once.
		if (!ImageLoader.getInstance().isInited()) { // as MainActivity does first
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(
					RuntimeEnvironment.getApplication()));
		}
		// fid goes as a string ("" + gid), and goodstatus is the period's current state as the
		// server reports it, so the screen picks its layout as it does when reached from a list.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), GoodsDetailsActivity.class)
				.putExtra("goodstatus", server.period(gid).goodState()).putExtra("fid", "" + gid)
				.putExtra("isfuka", isfuka);
		GoodsDetailsActivity a = start(GoodsDetailsActivity.class, i);
		String title = server.period(gid).goods.title;
		// The title appears only once the server's answer is bound, so returning earlier would let
		// callers read empty or default views.
		waitFor("the page of " + gid, () -> texts(a.getWindow().getDecorView()).contains(title));
		return a;
	}

	/**
	 * The cast fails the test if the id names a view that is not a TextView.
	 */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The bottom bar on top: a rebuilt page adds its bar over the one before. */
	static void click(Activity a, int id) {
		// performClick returns true only when a click listener is set, so an unwired button fails
		// here instead of passing silently.
		assertTrue(a.findViewById(id).performClick());
	}

	/** The activity the screen started, built from its intent. */
	static <T extends Activity> T next(Activity from, Class<T> cls) {
		// getNextStartedActivity removes the intent from the shadow's queue, so each start is seen
		// once; if nothing was started, the getComponent call fails.
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		// The new screen is built from the very intent the page sent, so its extras are exercised
		// as the app passes them.
		return start(cls, i);
	}

	static Store.Purchase buy(String uid, int gid, int n, int ways) {
		// Holds the store's monitor while recording n codes bought by the given draw way.
		synchronized (server.store) {
			return server.store.buy(server.user(uid), server.period(gid), n, ways);
		}
	}

	static void signOut() {
		// commit writes the cleared "user" preferences at once, so a page opened next finds no
		// signed-in user.
		RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE).edit()
				.clear().commit();
	}

	static ListView joins(Activity a) {
		return (ListView) a.findViewById(R.id.list_join);
	}

	@Test
	public void openPeriodShowsTitleProgressWaysAndWhoJoined() {
		// Two buyers on period 102: 5 codes by way one and 7 by way two, 12 in all.
		buy("1001", 102, 5, 1);
		buy("1002", 102, 7, 2);
		GoodsDetailsActivity a = open(102, false);
		assertEquals("(第1期)", text(a, R.id.text_qishu));
		// Of 199, 12 joined and 199 - 12 = 187 remain; the bar shows 12 / 199, about 6.03, as 6.
		assertEquals("199", text(a, R.id.text_totalnumber));
		assertEquals("12", text(a, R.id.text_joinnumber));
		assertEquals("187", text(a, R.id.text_remainnumber));
		assertEquals(6, ((ProgressBar) a.findViewById(R.id.progress_goodsdetail)).getProgress());
		assertEquals("5人选择", text(a, R.id.text_way1));
		assertEquals("7人选择", text(a, R.id.text_way2));
		// The marker sits on way two, the way more buyers picked (7 against 5), and not on way
		// one.
		assertEquals(View.VISIBLE, a.findViewById(R.id.image_way2).getVisibility());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.image_way1).getVisibility());
		waitFor("join rows", () -> joins(a).getCount() == 2);
		// Row 0 is the later purchase: 7 codes by way two.
		List<String> row = texts(joins(a).getAdapter().getView(0, null, joins(a)));
		assertTrue(row.toString(), row.contains("福气满满") && row.contains("7") && row.contains("方式二"));
		assertTrue(screen(a).contains("立即福购"));

		GoodsDetailsActivity more = open(112, false); // three winners
		assertTrue(screen(more).contains("本期将揭晓3位一等奖获得者"));
	}

	@Test
	public void tappingAPictureOpensTheViewerAtThatPicture() {
		GoodsDetailsActivity a = open(100, false);
		ViewPager banner = (ViewPager) a.findViewById(R.id.cbLoopViewPager);
		// Waits until all three pictures are in the banner's adapter before paging.
		waitFor("pictures", () -> banner.getAdapter() != null && banner.getAdapter().getCount() == 3);
		banner.setCurrentItem(1, false);
		// Runs the main looper's queued work so the page change is laid out before children are
		// read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		View shown = null;
		// The page on screen is the child whose left edge equals the pager's scroll offset; the
		// others lie to its sides.
		for (int k = 0; k < banner.getChildCount(); k++) {
			if (banner.getChildAt(k).getLeft() == banner.getScrollX()) {
				shown = banner.getChildAt(k);
			}
		}
		assertTrue(shown.performClick());
		ImagePagerActivity viewer = next(a, ImagePagerActivity.class);
		// The viewer opens at index 1, and its indicator counts from one, hence 2/3.
		assertEquals(1, ((ViewPager) viewer.findViewById(R.id.pager)).getCurrentItem());
		assertEquals("2/3", text(viewer, R.id.indicator));
		assertEquals(server.period(100).goods.pictures, viewer.getIntent().getSerializableExtra(
				"image_urls"));
	}

	@Test
	public void pictureAndTextRowOpensTheDescriptionPage() {
		GoodsDetailsActivity a = open(101, false);
		click(a, R.id.layout_picinfo);
		WinInfoActivity info = next(a, WinInfoActivity.class);
		// The description screen loads the goods' own page into its WebView.
		assertEquals("https://m.shop.example/page/goods/2", shadowOf((WebView) info.findViewById(
				R.id.web_wininfo)).getLastLoadedUrl());
	}

	@Test
	public void chosenDrawWayGoesIntoTheCartLineAndSignedOutIsRefused() throws Exception {
		signIn("13800000001", "123456");
		MainActivity main = start(MainActivity.class, null); // takes the cart callback
		GoodsDetailsActivity a = open(104, false);
		// Picking way three before adding makes the cart line carry ways = 3.
		a.findViewById(R.id.radio_way3).performClick();
		click(a, R.id.btn_addlist);
		waitFor("added", () -> "加入成功".equals(lastToast()));
		// Adding to the list keeps the page open, unlike the buy-more button below.
		assertFalse(a.isFinishing());
		Store.CartItem line = server.store.cart(server.user("1001")).get(0);
		assertEquals(104, line.gid);
		assertEquals(3, line.ways);
		// Besides the store change, a cart-change broadcast goes out.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> "COM.EXAMPLE.DORVOBEX.ACTION_ADD_OR_DEL_SHOPCAR".equals(i.getAction())));

		// A second add of the same period and way raises the existing line to 2 instead of adding
		// a line, and it closes the page; line is the store's own object, so its number is read
		// after the change.
		click(a, R.id.btn_duofu);
		waitFor("added and gone", a::isFinishing);
		assertEquals(2, line.number);
		waitFor("the cart tab", () -> main.findViewById(R.id.shopcar_list) != null
				&& main.findViewById(R.id.shopcar_list).isShown());

		signOut();
		// Signed out, the same add is refused with a toast and the page stays open.
		GoodsDetailsActivity out = open(104, false);
		click(out, R.id.btn_addlist);
		waitFor("refusal", () -> "请先登录".equals(lastToast()));
		assertFalse(out.isFinishing());
	}

	@Test
	public void fukaGoodsAreBoughtWithCardsWithinWhatIsLeft() throws Exception {
		signIn("13800000002", "123456");
		server.user("1002").fukaCards.put("17", 3); // three 福卡 uses, as a recharge would give
		GoodsDetailsActivity a = open(116, true);
		// With 3 card uses left, the page caps the count at 3, and way two is not offered.
		assertEquals("可参与人次：3", text(a, R.id.text_fukaremain));
		assertFalse(a.findViewById(R.id.radio_way2).isEnabled());
		EditText number = (EditText) a.findViewById(R.id.edit_number);
		// Decrease at 1 stays at 1: the count never goes below 1.
		click(a, R.id.btn_decrease);
		assertEquals("1", number.getText().toString());
		// 1 + 3 taps would make 4, but the count stops at the 3 uses left.
		for (int k = 0; k < 3; k++) {
			click(a, R.id.btn_add);
		}
		assertEquals("3", number.getText().toString());
		// Typed values are clamped on done: 9 becomes the cap 3, and 0 becomes the floor 1.
		number.setText("9");
		number.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals("3", number.getText().toString());
		number.setText("0");
		number.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals("1", number.getText().toString());
		number.setText("");
		click(a, R.id.btn_decrease); // a cleared field counts as 1, as done makes it
		// Cleared again, add counts from 1 and leaves 2, the amount bought below.
		number.setText("");
		click(a, R.id.btn_add);
		click(a, R.id.btn_buy);
		waitFor("bought", () -> "购买成功".equals(lastToast()));
		// After buying 2 the page reloads: 3 - 2 = 1 use left, 2 sold, and the user's card count
		// drops to 1.
		waitFor("page again", () -> text(a, R.id.text_fukaremain).equals("可参与人次：1"));
		assertEquals("2", text(a, R.id.text_joinnumber));
		assertEquals(2, server.period(116).sold);
		assertEquals(1, (int) server.user("1002").fukaCards.get("17"));
	}

	@Test
	public void codesLineOpensTheUsersCodesOrOffersSignIn() throws Exception {
		// Period 109 is drawn; its first winner signs in, and that user's codes are gathered from
		// the period's purchases in their stored order.
		Store.Period drawn = server.period(109);
		Store.User winner = server.user(drawn.winners.get(0));
		signIn(winner.mobile, "123456");
		List<String> mine = new ArrayList<String>();
		for (Store.Purchase b : drawn.purchases) {
			if (b.uid.equals(winner.uid)) {
				b.codes.forEach(c -> mine.add("" + c));
			}
		}
		GoodsDetailsActivity a = open(109, false);
		waitFor("codes", () -> text(a, R.id.text_tips).equals("你当前拥有" + mine.size() + "个福购码"));
		click(a, R.id.text_tips);
		DisplayCodeActivity codes = next(a, DisplayCodeActivity.class);
		GridView grid = (GridView) codes.findViewById(R.id.grid_code);
		assertEquals(mine.size(), grid.getCount());
		String win = "" + drawn.winCodes.get(0);
		for (int k = 0; k < grid.getCount(); k++) {
			TextView cell = (TextView) grid.getAdapter().getView(k, null, grid).findViewById(
					R.id.text_code);
			// The grid keeps that code order, and only the winning code is drawn in rgb(255, 80,
			// 80).
			assertEquals(mine.get(k), cell.getText().toString());
			assertEquals(win.equals(mine.get(k)), cell.getCurrentTextColor() == Color.rgb(255, 80, 80));
		}

		// The same user has no codes on period 105, so the tip says so.
		GoodsDetailsActivity none = open(105, false);
		waitFor("no codes", () -> text(none, R.id.text_tips).equals("您还没有参加本期福利购哦！"));

		signOut();
		GoodsDetailsActivity out = open(105, false);
		// Signed out, the sign-in link starts LoginActivity and closes the page, and the register
		// link starts RegisterActivity.
		click(out, R.id.text_load);
		assertEquals(LoginActivity.class.getName(), shadowOf(out).getNextStartedActivity()
				.getComponent().getClassName());
		assertTrue(out.isFinishing());
		GoodsDetailsActivity out2 = open(105, false);
		click(out2, R.id.text_register);
		assertEquals(RegisterActivity.class.getName(), shadowOf(out2).getNextStartedActivity()
				.getComponent().getClassName());
	}

	@Test
	public void joinListPagesInAsThePageScrollsAndOpensAUser() {
		// Twelve single-code purchases cycle through users 1001 to 1004 (k % 4), so the last one,
		// k = 11, is by 1004.
		for (int k = 0; k < 12; k++) {
			buy("100" + (1 + k % 4), 101, 1, 1);
		}
		GoodsDetailsActivity a = open(101, false);
		// The join list loads 10 rows first; scrolling the page to its end fetches the remaining
		// 2.
		waitFor("first page", () -> joins(a).getCount() == 10);
		View scroll = a.findViewById(R.id.scroll_view);
		scroll.scrollTo(0, 100000);
		waitFor("second page", () -> joins(a).getCount() == 12);

		ListView list = joins(a);
		// Row 0 is the newest purchase, so tapping it opens the profile of 1004.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(OtherInfoActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("1004", i.getStringExtra("fid")); // the newest purchase first
	}
}

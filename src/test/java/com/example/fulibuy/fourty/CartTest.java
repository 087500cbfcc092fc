/*
 * Robolectric tests drive the main screen's cart tab against the local shop server. Cart lines are
 * set up through the raw API, and the test then opens the tab and finds rows by their goods title.
 * Each change made in a row is checked twice, in the row's text and in the server store's cart
 * line. The static helpers are shared with PayTest, which fills carts the same way.
 */
package com.example.fulibuy.fourty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvobex.R;
import com.example.fulibuy.MainActivity;
import com.example.fulibuy.TestSupport;
import com.example.fulibuy.fifty.LoginActivity;
import com.example.fulibuy.first.GoodsDetailsActivity;

import shopserver.Store;

/** The cart tab: signing in from it, its lines, changing and removing them, the draw way. */
public class CartTest extends TestSupport {

	/** A new user, its auth (the app is not signed in). */
	static String newUser(String mobile) throws Exception {
		// The user is logged in through the API only, so the app itself stays signed out;
		// newUserSignedIn below signs the app in instead.
		server.createUser(mobile, "123456");
		return call("Wap/Single/login", "username", mobile, "password", "123456").getJSONObject("data").getString("auth");
	}

	/** Puts n shares of the goods' current period into the cart; the period's gid. */
	static int add(String auth, String sid, int n) throws Exception {
		// Each goods has a current period, and the cart line is keyed by that period's gid, not by
		// the goods id.
		int gid = server.currentPeriod(sid).gid;
		call("wap/Jason/addToCart", "fid", "" + gid, "auth", auth);
		// Adding creates the line; the update then sets its count to n, and the server must answer
		// "y".
		assertEquals("y", call("Wap/Jason/updateCarts", "fid", "" + gid, "number", "" + n, "auth", auth).getString("ok"));
		return gid;
	}

	static Store.CartItem line(String auth, int gid) {
		// Scans the user's cart for the period; it returns null once the line has been deleted.
		for (Store.CartItem c : server.store.cart(server.store.userByAuth(auth))) {
			if (c.gid == gid) {
				return c;
			}
		}
		return null;
	}

	static MainActivity cartTab() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		((ViewGroup) main.findViewById(R.id.tab_widget)).getChildAt(MainActivity.SHOPCAR).performClick();
		// The list view exists only after the tab's content is built, so the helper waits for it
		// before returning.
		waitFor("cart tab", () -> main.findViewById(R.id.shopcar_list) != null);
		return main;
	}

	/** The cart row showing the title (waits for it). */
	static View row(Activity main, String title) {
		// A one-element array lets the waitFor lambda hand the matching row out, since the lambda
		// cannot assign a local.
		View[] found = new View[1];
		waitFor("row " + title, () -> {
			ListView list = (ListView) main.findViewById(R.id.shopcar_list);
			// Only the rows the ListView has laid out as children are searched.
			for (int i = 0; i < list.getChildCount(); i++) {
				View r = list.getChildAt(i);
				if (title.equals(((TextView) r.findViewById(R.id.shopcar_Title)).getText().toString())) {
					found[0] = r;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	static String number(View row) {
		return ((TextView) row.findViewById(R.id.edit_number)).getText().toString();
	}

	static String title(String sid) {
		return server.currentPeriod(sid).goods.title;
	}

	@Test
	public void signedOutShowsLoginAndSigningInShowsTheCart() throws Exception {
		add(newUser("13910000001"), "7", 3);
		MainActivity main = cartTab();
		assertEquals(View.GONE, main.findViewById(R.id.layout_pay).getVisibility());
		main.findViewById(R.id.btnLogin).performClick();
		Intent i = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("shopcar", i.getStringExtra("source"));

		Activity login = Robolectric.buildActivity(LoginActivity.class, i).setup().get();
		((EditText) login.findViewById(R.id.edit_loadnumber)).setText("13910000001");
		((EditText) login.findViewById(R.id.edit_password)).setText("123456");
		login.findViewById(R.id.btnload).performClick();
		waitFor("login", login::isFinishing);
		// After the login screen finishes, the cart tab on the same MainActivity shows the line
		// added earlier, with its count of 3.
		assertEquals("3", number(row(main, title("7"))));
		assertEquals(View.VISIBLE, main.findViewById(R.id.layout_pay).getVisibility());
	}

	@Test
	public void listsTheLinesWithCountAndTotalAndAnEmptyCartGoesShopping() throws Exception {
		String auth = newUserSignedIn("13910000002");
		add(auth, "7", 3);
		add(auth, "12", 20);
		MainActivity main = cartTab();
		assertEquals("20", number(row(main, title("12"))));
		assertEquals("3", number(row(main, title("7"))));
		assertEquals("2", ((TextView) main.findViewById(R.id.text_carnumber)).getText().toString());
		// The two totals asserted in this class and PayTest fit only goods 7 at 1 per share and
		// goods 12 at 10: 3×1 + 20×10 = 203, and 40×1 + 10×10 = 140.
		assertEquals("203", ((TextView) main.findViewById(R.id.text_money)).getText().toString());
		TextView badge = (TextView) ((ViewGroup) main.findViewById(R.id.tab_widget)).getChildAt(MainActivity.SHOPCAR)
				.findViewById(R.id.indicate_text);
		// The tab badge counts lines, not shares: two lines give "2".
		assertEquals("2", badge.getText().toString());

		// Signing a second, empty user into the app makes the next cart tab show the empty panel,
		// whose button switches to the commodity tab.
		newUserSignedIn("13910000003");
		MainActivity empty = cartTab();
		waitFor("empty panel", () -> empty.findViewById(R.id.btnGoCommodity) != null);
		empty.findViewById(R.id.btnGoCommodity).performClick();
		assertTrue(((ViewGroup) empty.findViewById(R.id.tab_widget)).getChildAt(MainActivity.COMMODITY).isSelected());
	}

	static String newUserSignedIn(String mobile) throws Exception {
		server.createUser(mobile, "123456");
		return signIn(mobile, "123456").getString("auth");
	}

	@Test
	public void theBarCountsTheCartFromTheStartAndAfterAnAddOnHome() throws Exception {
		String auth = newUserSignedIn("13910000008");
		add(auth, "7", 3);
		add(auth, "12", 10);
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		TextView badge = (TextView) ((ViewGroup) main.findViewById(R.id.tab_widget)).getChildAt(MainActivity.SHOPCAR)
				.findViewById(R.id.indicate_text);
		// The badge is filled at startup, before the cart tab is ever opened.
		waitFor("the count at the start", () -> badge.isShown() && "2".equals(badge.getText().toString()));

		waitFor("the home grid", () -> main.findViewById(R.id.grid_tab) != null
				&& main.findViewById(R.id.grid_tab).isShown() && ((GridView) main.findViewById(R.id.grid_tab)).getChildCount() > 0);
		((GridView) main.findViewById(R.id.grid_tab)).getChildAt(0).findViewById(R.id.image_addshopcar).performClick();
		// The badge counts lines, so "3" means the first grid item's add made a new line in the
		// cart.
		waitFor("the count after the add", () -> "3".equals(badge.getText().toString()));
	}

	@Test
	public void plusMinusAndATypedCountChangeTheLineWithinItsBounds() throws Exception {
		String auth = newUserSignedIn("13910000004");
		int gid = add(auth, "12", 10);
		int pk = add(auth, "16", 300);
		MainActivity main = cartTab();
		String t = title("12");
		// Goods 12 starts at 10; one add gives 11, and the server's line follows.
		row(main, t).findViewById(R.id.btn_add).performClick();
		waitFor("11", () -> "11".equals(number(row(main, t))));
		assertEquals(11, line(auth, gid).number);

		row(main, t).findViewById(R.id.btn_decrease).performClick();
		waitFor("10", () -> line(auth, gid).number == 10 && "10".equals(number(row(main, t))));
		// Below the minimum of 10 the decrease is refused with a toast, and the line stays at 10.
		row(main, t).findViewById(R.id.btn_decrease).performClick();
		waitFor("refusal", () -> "最少需购买10人次".equals(lastToast()));
		assertEquals(10, line(auth, gid).number);

		EditText edit = (EditText) row(main, t).findViewById(R.id.edit_number);
		edit.setText("999");
		edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
		// A typed 999 is cut down to 100, and a typed 3 is raised to the minimum of 10.
		waitFor("remain", () -> "100".equals(number(row(main, t))));
		assertEquals(100, line(auth, gid).number);
		edit = (EditText) row(main, t).findViewById(R.id.edit_number);
		edit.setText("3");
		edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
		waitFor("minimum", () -> "10".equals(number(row(main, t))));
		assertEquals(10, line(auth, gid).number);

		String pkTitle = title("16"); // PK goods: at least pknum (150) shares
		edit = (EditText) row(main, pkTitle).findViewById(R.id.edit_number);
		edit.setText("5");
		edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
		// Typing 5 on the PK goods raises the line to its pknum of 150.
		waitFor("PK minimum", () -> line(auth, pk).number == 150 && "150".equals(number(row(main, pkTitle))));
	}

	@Test
	public void aTypedCountStaysInBoundsAndDeletingALineRemovesIt() throws Exception {
		String auth = newUserSignedIn("13910000005");
		int gid = add(auth, "7", 2);
		add(auth, "8", 1);
		MainActivity main = cartTab();
		String t7 = title("7"); // a typed count of plain goods: at least 1, at most what is left
		EditText edit = (EditText) row(main, t7).findViewById(R.id.edit_number);
		edit.setText("0");
		edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
		// A typed 0 on goods 7 becomes 1.
		waitFor("1", () -> line(auth, gid).number == 1 && "1".equals(number(row(main, t7))));
		edit = (EditText) row(main, t7).findViewById(R.id.edit_number);
		// 99999999999 is beyond int range; it still ends as the period's remaining shares.
		edit.setText("99999999999");
		edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
		waitFor("all left", () -> line(auth, gid).number == server.currentPeriod("7").remain());

		row(main, title("7")).findViewById(R.id.btn_delete).performClick();
		waitFor("gone", () -> line(auth, gid) == null && !screen(main).contains(title("7")) && screen(main).contains(title("8")));
		// After deleting the goods 7 line, the count shows the one line left.
		assertEquals("1", ((TextView) main.findViewById(R.id.text_carnumber)).getText().toString());
		row(main, title("8")).findViewById(R.id.btn_delete).performClick(); // the last line
		// Deleting the last line brings up the empty panel.
		waitFor("empty", () -> main.findViewById(R.id.btnGoCommodity) != null && !screen(main).contains(title("8")));
	}

	@Test
	public void closingTheCartTabLetsGoOfItsReceiver() {
		long before = receivers();
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		((ViewGroup) c.get().findViewById(R.id.tab_widget)).getChildAt(MainActivity.SHOPCAR).performClick();
		waitFor("cart tab", () -> c.get().findViewById(R.id.shopcar_list) != null);
		// Opening the cart tab registers exactly one receiver for the add-or-delete action, and
		// destroying the activity must unregister it.
		assertEquals(before + 1, receivers());
		c.pause().stop().destroy();
		assertEquals(before, receivers());
	}

	static long receivers() {
		// Counts the application's registered receivers whose filter has the cart action.
		return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
				.filter(w -> w.getIntentFilter().hasAction("COM.EXAMPLE.DORVOBEX.ACTION_ADD_OR_DEL_SHOPCAR")).count();
	}

	@Test
	public void thePopoverSavesTheDrawWay() throws Exception {
		String auth = newUserSignedIn("13910000006");
		int gid = add(auth, "7", 2);
		MainActivity main = cartTab();
		View openways = row(main, title("7")).findViewById(R.id.openways);
		assertEquals("开奖方式一", ((TextView) openways).getText().toString());
		openways.performClick();
		main.findViewById(R.id.openway3).performClick();
		// Choosing a way closes the popover, so its option view is no longer found.
		assertEquals(null, main.findViewById(R.id.openway3));
		waitFor("saved", () -> "保存成功".equals(lastToast()));
		// The choice is saved on the server as 3, and the row's label follows.
		assertEquals(3, line(auth, gid).ways);
		waitFor("shown", () -> "开奖方式三".equals(((TextView) row(main, title("7")).findViewById(R.id.openways)).getText().toString()));
	}

	@Test
	public void thePictureOrTitleOpensTheGoods() throws Exception {
		String auth = newUserSignedIn("13910000007");
		int gid = add(auth, "7", 2);
		MainActivity main = cartTab();
		row(main, title("7")).findViewById(R.id.shopcar_image).performClick();
		waitFor("details", () -> shadowOf(main).peekNextStartedActivity() != null);
		Intent i = shadowOf(main).getNextStartedActivity();
		assertEquals(GoodsDetailsActivity.class.getName(), i.getComponent().getClassName());
		// The details intent carries the period's gid as "fid" and "detail" as the goods status.
		assertEquals("" + gid, i.getStringExtra("fid"));
		assertEquals("detail", i.getStringExtra("goodstatus"));
	}
}

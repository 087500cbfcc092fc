/*
 * Covers the me tab inside MainActivity and the screens it opens. openMeTab builds MainActivity,
 * taps the personal tab and waits until the logout row exists. meTab joins every text in that
 * window, and the tests search it for summary strings. The tests cover tiles asking for login
 * until sign-in shows the balance and name, and logout clearing the token on both sides and
 * returning to home. They also cover settings and about showing the version, the help list opening
 * an article whose URL serves its text, and the once-a-day sign-in.
 */
package com.example.fulibuy.fifty;

import static com.example.fulibuy.fifty.LoginTest.next;
import static com.example.fulibuy.fifty.LoginTest.prefs;
import static com.example.fulibuy.fifty.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvobex.R;
import com.example.fulibuy.MainActivity;
import com.example.fulibuy.TestSupport;

import shopserver.Store;

/** The me tab and what it opens: summary, logging out, settings, help and the day's sign-in. */
public class PersonalTest extends TestSupport {
	/**
	 * Kept so a test can pause and resume the activity to make the me tab reload, or destroy it to
	 * count receivers.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity main;

	private void openMeTab() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		tab(MainActivity.PERSONAL).performClick();
		// The logout row exists only once the me tab's layout is present, so finding it marks the
		// tab as ready.
		waitFor("me tab", () -> main.findViewById(R.id.layout_exitload) != null);
	}

	private ViewGroup tab(int i) {
		return (ViewGroup) ((ViewGroup) main.findViewById(R.id.tab_widget)).getChildAt(i);
	}

	private String meTab() {
		// Takes the root view, so the text covers the whole window, tabs included, not just the me
		// tab.
		return String.join("\n", texts(main.findViewById(R.id.layout_exitload).getRootView()));
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	@Test
	public void signedOutTilesAskForLoginThenTheSummaryShows() throws Exception {
		Store.User u = server.createUser("13912340021", "secret1");
		// The credit shows only after signing in: 0 before, 25 after.
		server.credit(u.uid, 25);
		openMeTab();
		assertTrue(meTab().contains("您还未登录"));
		assertTrue(meTab().contains("余额：0福币"));
		// While signed out, the record row starts login rather than the records.
		click(main, R.id.layout_fugourecord);
		Activity login = next(main, LoginActivity.class);
		type(login, R.id.edit_loadnumber, "13912340021");
		type(login, R.id.edit_password, "secret1");
		click(login, R.id.btnload);
		waitFor("the me tab after login", () -> meTab().contains("余额：25福币"));
		assertTrue(meTab().contains(u.username));
		assertTrue(meTab().contains("每日签到(未签到)"));
		assertFalse(meTab().contains("您还未登录"));
	}

	@Test
	public void logOutForgetsTheTokenAndShowsHome() throws Exception {
		String auth = signIn("13800000002", "123456").getString("auth");
		int asked = server.requestCount("Wap/Single/signIndex");
		openMeTab();
		// the tab asks getUser twice as it opens, and each answer then asks signIndex: both answers are in
		waitFor("signed in", () -> meTab().contains("福气满满") && meTab().contains("每日签到")
				&& server.requestCount("Wap/Single/signIndex") >= asked + 2);
		click(main, R.id.layout_exitload);
		waitFor("logged out", () -> "退出成功".equals(lastToast()));
		assertEquals("", prefs("auth"));
		// Logging out also drops the token on the server, so it no longer maps to a user.
		assertNull(server.store.userByAuth(auth));
		// After logging out, the app is expected to switch to the home tab.
		waitFor("home tab", () -> tab(MainActivity.HOME).isSelected());
		tab(MainActivity.PERSONAL).performClick();
		waitFor("signed out", () -> meTab().contains("您还未登录"));
		// While signed out, the logout row only toasts.
		click(main, R.id.layout_exitload);
		assertEquals("您还未登录", lastToast());
	}

	@Test
	public void settingsOpenSignedOutAndShowTheVersion() {
		openMeTab();
		click(main, R.id.image_setting);
		Activity setting = next(main, SettingActivity.class);
		click(setting, R.id.layout_aboutus);
		Activity about = next(setting, AboutUsActivity.class);
		assertEquals("福利购1.0", ((TextView) about.findViewById(R.id.text_version)).getText().toString());
		// Counted just before destroying, so the assertion checks that exactly one of these
		// receivers goes.
		long receivers = meReceivers();
		controller.pause().stop().destroy();
		assertEquals("the me tab lets go of its receiver", receivers - 1, meReceivers());
	}

	/**
	 * Picks out the me tab's receivers by their class being declared inside PersonalFragment.
	 */
	private static long meReceivers() {
		return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
				.filter(w -> w.getBroadcastReceiver().getClass().getEnclosingClass() == PersonalFragment.class).count();
	}

	@Test
	public void helpCenterListsArticlesAndOpensOne() throws Exception {
		signIn("13800000003", "123456");
		openMeTab();
		click(main, R.id.layout_helpcenter);
		Activity help = next(main, HelpCenterActivity.class);
		ListView list = (ListView) help.findViewById(R.id.list_helpcenter);
		// Four articles are expected. Item 1 is 怎样参与, checked on the opened screen.
		waitFor("help list", () -> list.getAdapter().getCount() == 4);
		// Clicks position 1 with a freshly made row view, so the click does not depend on the list
		// having laid out its children.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		Activity info = next(help, HelpCenterInfoActivity.class);
		assertEquals("怎样参与", ((TextView) info.findViewById(R.id.text_helptitle)).getText().toString());
		String url = shadowOf((WebView) info.findViewById(R.id.web_helpcenter)).getLastLoadedUrl();
		// Fetches the loaded URL directly, to check that the server actually serves the article's
		// text there.
		try (InputStream in = new URL(url).openStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("怎样参与"));
		}
	}

	@Test
	public void signInOnceADay() throws Exception {
		signIn("13800000004", "123456");
		openMeTab();
		waitFor("not signed", () -> meTab().contains("每日签到(未签到)"));
		click(main, R.id.layout_qiandao);
		Activity sign = next(main, SignInActivity.class);
		TextView days = (TextView) sign.findViewById(R.id.text_daynumber);
		// A new user starts the month at 0 days.
		waitFor("record", () -> "本月已签到0天".equals(days.getText().toString()));
		click(sign, R.id.btn_signin);
		waitFor("signed", () -> "本月已签到1天".equals(days.getText().toString()));
		assertEquals("签到成功", lastToast());
		// Once signed, the button is disabled for the rest of the day.
		assertFalse(sign.findViewById(R.id.btn_signin).isEnabled());
		assertEquals(1, server.userByMobile("13800000004").signDays.size());
		// Pausing and resuming makes the me tab ask the server again, so it picks up the signed
		// state.
		controller.pause().resume();
		waitFor("me tab shows it", () -> meTab().contains("每日签到(已签到)"));
	}
}

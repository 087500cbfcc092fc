package com.example.fulibuy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Application.ActivityLifecycleCallbacks;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import shopserver.ShopServer;

/** Base of the app's tests: a fresh shop server stand-in per test class, and the waits and reads the tests share. */
@RunWith(RobolectricTestRunner.class)
public abstract class TestSupport {

	protected static ShopServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = ShopServer.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	private static final List<ActivityController<?>> started = new ArrayList<>();

	/** Builds and shows the activity (intent may be null); start() screens close after the test. */
	public static <T extends Activity> T start(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		started.add(c);
		return c.get();
	}

	private final List<Activity> opened = new ArrayList<>();

	@Before
	public void trackScreens() {
		RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity a, Bundle b) { opened.add(a); }
			public void onActivityStarted(Activity a) {}
			public void onActivityResumed(Activity a) {}
			public void onActivityPaused(Activity a) {}
			public void onActivityStopped(Activity a) {}
			public void onActivitySaveInstanceState(Activity a, Bundle b) {}
			public void onActivityDestroyed(Activity a) {}
		});
	}

	/**
	 * Destroys the screens start() opened and takes every screen of this test off its window
	 * (list timers stop), and cancels image loads, so that nothing of this test posts into the
	 * next one's looper.
	 */
	@After
	public void closeScreens() {
		for (ActivityController<?> c : started) {
			c.pause().stop().destroy();
		}
		started.clear();
		for (Activity a : opened) {
			View decor = a.getWindow().peekDecorView();
			if (decor != null && decor.isAttachedToWindow()) {
				a.getWindowManager().removeViewImmediate(decor);
			}
		}
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().stop();
		}
		assertEquals("token or password sent over plain HTTP", "[]", server.plainSecrets.toString());
	}

	/** Runs the main looper until the condition holds (answers come from the HTTP threads), 30 s at most. */
	public static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out waiting for " + what);
	}

	/** Moves the main looper's clock on, for countdowns and delayed posts. */
	public static void advance(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Every text shown (visible) under the view, in order. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<>();
		collect(view, out);
		return out;
	}

	public static String screen(Activity activity) {
		return String.join("\n", texts(activity.getWindow().getDecorView()));
	}

	private static void collect(View view, List<String> out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}

	public static String lastToast() {
		CharSequence text = ShadowToast.getTextOfLatestToast();
		return text == null ? null : text.toString();
	}

	/** A request to the shop as the app makes it (form fields posted): the JSON answer. */
	public static JSONObject call(String path, String... kv) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int k = 0; k < kv.length; k += 2) {
			body.append(k == 0 ? "" : "&").append(kv[k]).append('=').append(URLEncoder.encode(kv[k + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL("https://m.shop.example/" + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream os = c.getOutputStream()) {
			os.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** Signs the user in as LoginActivity does: the same login request, the same prefs, the same broadcast. */
	public static JSONObject signIn(String username, String password) throws Exception {
		JSONObject res = call("Wap/Single/login", "username", username, "password", password).getJSONObject("data");
		SharedPreferences.Editor editor = RuntimeEnvironment.getApplication()
				.getSharedPreferences("user", Context.MODE_PRIVATE).edit();
		for (String key : new String[] { "uid", "username", "password", "reg_key", "last_time", "user_status", "auth" }) {
			editor.putString(key, res.getString(key));
		}
		editor.commit();
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("COM.EXAMPLE.DORVOBEX.LOAD"));
		return res;
	}
}

package com.example.fulibuy.fifty;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvobex.R;
import com.example.fulibuy.MainActivity;
import com.example.fulibuy.TestSupport;

/** MainActivity on its me tab (signed in already): where the profile tests start. */
final class MeTab {
	final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
	final MainActivity main = controller.get();

	MeTab(String shows) {
		((ViewGroup) main.findViewById(R.id.tab_widget)).getChildAt(MainActivity.PERSONAL).performClick();
		TestSupport.waitFor("me tab showing " + shows, () -> TestSupport.screen(main).contains(shows));
	}

	/** Back on the me tab: it asks the server again. */
	void again(String shows) {
		((TextView) main.findViewById(R.id.text_name)).setText("");
		controller.pause().resume();
		TestSupport.waitFor("me tab showing " + shows, () -> TestSupport.screen(main).contains(shows));
	}

	<T extends Activity> T tap(int id, Class<T> cls) {
		main.findViewById(id).performClick();
		return open(main, cls);
	}

	/** The screen the activity started last, set up. */
	static <T extends Activity> T open(Activity from, Class<T> cls) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	/** Hands the finished child's result to the screen that started it. */
	static void result(Activity parent, Activity child) {
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}
}

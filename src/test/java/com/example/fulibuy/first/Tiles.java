package com.example.fulibuy.first;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.dorvobex.R;
import com.example.fulibuy.MainActivity;
import com.example.fulibuy.TestSupport;

/** What the tile screens' tests share: the home tab's tiles, the next screen, list rows. */
class Tiles {
	/** MainActivity on its home tab, a tap on the tile: the screen it starts. */
	static <T extends Activity> T fromHome(int tile, Class<T> cls) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(tile).performClick();
		return next(main, cls);
	}

	/** MainActivity on its me tab, a tap on the row: the screen it starts. */
	static <T extends Activity> T fromMe(int row, Class<T> cls) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((ViewGroup) main.findViewById(R.id.tab_widget)).getChildAt(MainActivity.PERSONAL).performClick();
		TestSupport.advance(10);
		main.findViewById(row).performClick();
		return next(main, cls);
	}

	static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent i = started(from, cls);
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	static Intent started(Activity from, Class<?> cls) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return i;
	}

	/** The rows the list holds now (header and footer left out), each as its texts. */
	static List<String> rows(View list) {
		Adapter a = ((HeaderViewListAdapter) ((ListView) list).getAdapter()).getWrappedAdapter();
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < a.getCount(); i++) {
			out.add(String.join(" ", TestSupport.texts(a.getView(i, null, (ViewGroup) list))));
		}
		return out;
	}

	/** Row k as the list's adapter makes it, for taps on the views inside. */
	static View row(ListView list, int k) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(k, null, list);
	}
}

/*
 * Builds each countdown view on a context whose inflater supplies plain views under the ids the
 * views look up. It runs the view's private countDown by reflection and checks the hour unit digit
 * just after the hours roll over.
 */
package com.example.dorvobex.view;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.content.ContextWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dorvobex.R;

/** The hour digits of both countdown views stay while hours remain. */
@RunWith(RobolectricTestRunner.class)
public class RushBuyCountDownTest {
	private static final int[] DIGITS = { R.id.tv_hour_decade, R.id.tv_hour_unit, R.id.tv_min_decade,
			R.id.tv_min_unit, R.id.tv_sec_decade, R.id.tv_sec_unit, R.id.tv_mesc_decade, R.id.tv_mesc_unit,
			R.id.tv_mescpoint, R.id.tv_hourpoint };

	/** res/ holds no view_countdowntimer layouts: this context inflates their ids as plain views. */
	private static Context withDigits() {
		Context app = RuntimeEnvironment.getApplication();
		LayoutInflater inflater = new LayoutInflater(app) {
			@Override
			public LayoutInflater cloneInContext(Context c) {
				// Returning this keeps the replaced inflater when a clone for another context is
				// asked for.
				return this;
			}

			@Override
			public View inflate(int layout, ViewGroup root) {
				for (int id : DIGITS) {
					TextView t = new TextView(app);
					t.setId(id);
					root.addView(t);
				}
				FrameLayout jx = new FrameLayout(app);
				jx.setId(R.id.layout_jx);
				root.addView(jx);
				return root;
			}
		};
		return new ContextWrapper(app) {
			@Override
			public Object getSystemService(String name) {
				// Only the inflater service is replaced; every other service comes from the
				// application.
				return LAYOUT_INFLATER_SERVICE.equals(name) ? inflater : super.getSystemService(name);
			}
		};
	}

	/** Runs n ticks of one hundredth each, as the view's timer does. */
	private static void tick(View v, int n) throws Exception {
		// getDeclaredMethod looks only at the runtime class, so each view class must declare
		// countDown itself.
		Method m = v.getClass().getDeclaredMethod("countDown");
		m.setAccessible(true);
		for (int k = 0; k < n; k++) {
			m.invoke(v);
		}
	}

	@Test
	public void hoursStayShownWhileHoursRemain() throws Exception {
		RushBuyCountDownTimerView v = new RushBuyCountDownTimerView(withDigits(), null);
		v.setTime(11, 0, 0, 1);
		tick(v, 2); // 10:59:59.99
		v.setTime(10, 0, 0, 1);
		tick(v, 2); // 09:59:59.99
		v.setTime(9, 0, 0, 1);
		tick(v, 2); // 08:59:59.99
		assertEquals(View.VISIBLE, v.findViewById(R.id.tv_hour_unit).getVisibility());

		RushBuyCountDownTimerViewWhiteText w = new RushBuyCountDownTimerViewWhiteText(withDigits(), null);
		w.setTime(12, 0, 10, 1);
		// By the tick comments, the setTime arguments read as hours, minutes, seconds and
		// hundredths: 12:00:10.01 less 1002 hundredths (10.02 s) is 11:59:59.99.
		tick(w, 1002); // 11:59:59.99
		assertEquals("1", ((TextView) w.findViewById(R.id.tv_hour_unit)).getText().toString());
		assertEquals(View.VISIBLE, w.findViewById(R.id.tv_hour_unit).getVisibility());
	}
}

/*
 * Starts MainActivity and checks that it opens on the home tab. It then checks that clicking each
 * of the five children of the bottom bar shows the matching fragment and marks that child
 * selected. The helper shown() finds the page by looking up each tab's fragment tag in the support
 * fragment manager and keeping the one that is visible.
 */
package com.example.fulibuy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.dorvobex.R;
import com.example.fulibuy.fifty.PersonalFragment;
import com.example.fulibuy.first.HomeFragment;
import com.example.fulibuy.fourty.ShopCarFragment;
import com.example.fulibuy.second.CommodityFragment;
import com.example.fulibuy.thirty.RecentFragment;

public class MainActivityTest extends TestSupport {

	/** The one tab page shown; every page is added under the name it reports. */
	private static Fragment shown(MainActivity activity) {
		// Goes through the five tags in order. The assertion fails as soon as a second visible
		// fragment turns up, and null comes back when none is visible.
		Fragment visible = null;
		for (String name : new String[] { "HomeFragment", "CategoryFragment", "RecentFragment",
				"ShopCarFragment", "PersonnalFragment" }) {
			Fragment f = activity.getSupportFragmentManager().findFragmentByTag(name);
			if (f != null && f.isVisible()) {
				assertEquals("one tab shown at a time", null, visible);
				visible = f;
			}
		}
		return visible;
	}

	@Test
	public void startsOnHomeAndEachBottomLabelShowsItsTab() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(shown(activity) instanceof HomeFragment);
		ViewGroup bar = (ViewGroup) activity.findViewById(R.id.tab_widget);
		assertEquals(5, bar.getChildCount());
		Class<?>[] tabs = { HomeFragment.class, CommodityFragment.class, RecentFragment.class,
				ShopCarFragment.class, PersonalFragment.class };
		// Runs from the last label down to the first, so each click moves away from the tab then
		// shown; home starts shown and so comes last. executePendingTransactions applies the
		// fragment switch before the class check.
		for (int i = tabs.length - 1; i >= 0; i--) {
			bar.getChildAt(i).performClick();
			activity.getSupportFragmentManager().executePendingTransactions();
			assertEquals(tabs[i], shown(activity).getClass());
			assertTrue(bar.getChildAt(i).isSelected());
		}
	}
}

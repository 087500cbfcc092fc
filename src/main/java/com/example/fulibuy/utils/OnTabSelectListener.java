package com.example.fulibuy.utils;

/**
 * Told by CommonTabLayout, SegmentTabLayout and SlidingTabLayout when the user taps a tab:
 * onTabSelect for another tab, onTabReselect for the tab already shown.
 */
public interface OnTabSelectListener {
	void onTabSelect(int position);

	void onTabReselect(int position);
}

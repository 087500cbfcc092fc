/*
 * Base class for tabbed record screens. A subclass calls initTabs from onCreate, after
 * super.onCreate, passing its layout, pager and tab-bar ids, the page titles and one fragment per
 * page. initTabs puts a FragmentPagerAdapter over those arrays into the ViewPager and binds the
 * SlidingTabLayout to the pager; tapping a tab then moves the pager to that page.
 */
package com.example.fulibuy.fifty;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;

import com.example.fulibuy.utils.OnTabSelectListener;
import com.example.fulibuy.utils.ViewFindUtils;
import com.example.fulibuy.view.SlidingTabLayout;

/**
 * 中奖记录、晒单记录共用：上方标签栏，下方 ViewPager 里的各页
 */
public abstract class RecordTabsActivity extends FragmentActivity implements OnTabSelectListener {

	private ViewPager vp;
	private Fragment[] mFragments;
	private String[] mTitles;

	/** 设好布局、ViewPager 和标签栏（id），各页的标题和页面 */
	protected void initTabs(int layout, int pager, int tabs, String[] titles, Fragment... fragments) {
		// requestWindowFeature must run before setContentView, so initTabs does both in that
		// order.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(layout);
		mTitles = titles;
		// titles and fragments must have the same length: the pager adapter takes its count from
		// fragments and each page title from titles at the same index.
		mFragments = fragments;
		View decorView = getWindow().getDecorView();
		vp = (ViewPager) ViewFindUtils.find(decorView, pager);
		// The adapter reads mFragments and mTitles when the pager asks for pages, so both are
		// assigned above first.
		vp.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
		SlidingTabLayout tabLayout = (SlidingTabLayout) ViewFindUtils.find(decorView, tabs);
		tabLayout.setViewPager(vp);
		tabLayout.setOnTabSelectListener(this);
		vp.setCurrentItem(0);
	}

	private class MyPagerAdapter extends FragmentPagerAdapter {

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return mFragments.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return mTitles[position];
		}

		@Override
		public Fragment getItem(int position) {
			return mFragments[position];
		}
	}

	@Override
	public void onTabSelect(int position) {
		vp.setCurrentItem(position);
	}

	@Override
	public void onTabReselect(int position) {
	}

	public void back(View v) {
		finish();
	}

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}
}

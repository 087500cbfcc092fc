/*
 * Shows three fragment pages in a ViewPager paired with a SlidingTabLayout, each tab titled from
 * mTitles by position. onCreate fills mFragments once, then MyPagerAdapter serves page count and
 * pages straight from that list.
 */
package com.example.fulibuy.fifty;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;

import com.example.fulibuy.fragment.BalletFragment1;
import com.example.fulibuy.fragment.BalletFragment2;
import com.example.fulibuy.fragment.BalletFragment3;
import com.example.fulibuy.utils.OnTabSelectListener;
import com.example.fulibuy.utils.ViewFindUtils;
import com.example.fulibuy.view.SlidingTabLayout;
import com.dorvobex.R;

import java.util.ArrayList;

public class BalletActivity extends FragmentActivity implements
		OnTabSelectListener {

	private Context context;
	private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
	private MyPagerAdapter mAdapter;
	/**
	 * Must stay index-aligned with mFragments. getPageTitle indexes this array by position, so a
	 * fourth fragment without a fourth title would throw ArrayIndexOutOfBoundsException.
	 */
	private final String[] mTitles = { "全部", "可用", "已用/过期" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.personal_ballet);
		context = this;
		// Insertion order fixes tab order: index 0 appears under the first title.
		mFragments.add(BalletFragment1.getInstance(context));
		mFragments.add(BalletFragment2.getInstance(context));
		mFragments.add(BalletFragment3.getInstance(context));
		View decorView = getWindow().getDecorView();
		ViewPager vp = (ViewPager) ViewFindUtils.find(decorView,
				R.id.vp_ballet);
		mAdapter = new MyPagerAdapter(getSupportFragmentManager());
		vp.setAdapter(mAdapter);
		SlidingTabLayout tabLayout = (SlidingTabLayout) ViewFindUtils.find(decorView,
				R.id.tl_ballet);
		tabLayout.setViewPager(vp);
		tabLayout.setOnTabSelectListener(this);
		vp.setCurrentItem(0);
	}

	/**
	 * Returns the prebuilt instances from mFragments rather than creating fragments in getItem.
	 */
	private class MyPagerAdapter extends FragmentPagerAdapter {
		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return mFragments.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return mTitles[position];
		}

		@Override
		public Fragment getItem(int position) {
			return mFragments.get(position);
		}
	}

	public void back(View v) {
		finish();
	}

	@Override
	public void onBackPressed() {
		finish();
		// super.onBackPressed runs after finish(), so the activity closes either way.
		super.onBackPressed();
	}

	/**
	 * Both callbacks are empty; the interface requires them, and tab-to-page switching comes from
	 * setViewPager.
	 */
	@Override
	public void onTabSelect(int position) {

	}

	@Override
	public void onTabReselect(int position) {

	}
}

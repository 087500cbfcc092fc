/*
 * Shows four tabbed pages of the user's zero-price zone entries, one fragment per status title.
 * The fragments are built once in onCreate and kept in mFragments, which backs a
 * FragmentPagerAdapter on the ViewPager. A SlidingTabLayout is bound to the same pager, and its
 * tab-select callback moves the pager to the tapped page.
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

import com.example.fulibuy.fragment.ZeroZoneFragment1;
import com.example.fulibuy.fragment.ZeroZoneFragment2;
import com.example.fulibuy.fragment.ZeroZoneFragment3;
import com.example.fulibuy.fragment.ZeroZoneFragment4;
import com.example.fulibuy.utils.OnTabSelectListener;
import com.example.fulibuy.utils.ViewFindUtils;
import com.example.fulibuy.view.SlidingTabLayout;
import com.dorvobex.R;

import java.util.ArrayList;

/**
 * 我的0元区
 */
public class ZeroZoneActivity extends FragmentActivity implements OnTabSelectListener {

	// ViewPager
	private ViewPager vp;
	/**
	 * Page order here must match mTitles, because the adapter looks up both lists by the same
	 * position.
	 */
	private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();

	/**
	 * getCount comes from mFragments, so a fragment added without a matching title here would make
	 * getPageTitle index past this array.
	 */
	private final String[] mTitles = { "全部", "组团中", "已成团", "失败" };

	private Context mContext;
	
	private MyPagerAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.personal_zerozone);
		mContext = this;
		// Each fragment gets the title at its own position, so fragment n receives mTitles[n].
		mFragments.add(ZeroZoneFragment1.getInstance(mTitles[0], mContext));
		mFragments.add(ZeroZoneFragment2.getInstance(mTitles[1], mContext));
		mFragments.add(ZeroZoneFragment3.getInstance(mTitles[2], mContext));
		mFragments.add(ZeroZoneFragment4.getInstance(mTitles[3], mContext));

		// ViewPager
		View decorView = getWindow().getDecorView();
		vp = (ViewPager) ViewFindUtils.find(decorView, R.id.vp_zero);
		mAdapter = new MyPagerAdapter(getSupportFragmentManager());
		vp.setAdapter(mAdapter);
		// 滑动导航栏
		SlidingTabLayout tabLayout = (SlidingTabLayout) ViewFindUtils.find(decorView, R.id.tl_zero);
		// The tab layout takes its tabs from the pager's adapter, so the adapter must be set
		// before this call.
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

	@Override
	public void onTabSelect(int position) {

		vp.setCurrentItem(position);
	}

	/**
	 * Tapping the tab that is already selected does nothing.
	 */
	@Override
	public void onTabReselect(int position) {
	}

	public void back(View v) {
		this.finish();
	}

	@Override
	public void onBackPressed() {
		this.finish();
		super.onBackPressed();
	}
}

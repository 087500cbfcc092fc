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

import com.example.fulibuy.fragment.WinRecordFragment1;
import com.example.fulibuy.fragment.WinRecordFragment2;
import com.example.fulibuy.fragment.WinRecordFragment3;
import com.example.fulibuy.utils.OnTabSelectListener;
import com.example.fulibuy.utils.ViewFindUtils;
import com.example.fulibuy.view.SlidingTabLayout;
import com.dorvobex.R;

import java.util.ArrayList;

/**
 * 中奖记录
 */
public class WinRecordActivity extends FragmentActivity implements OnTabSelectListener {

	private ViewPager vp;
	private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
	private final String[] mTitles = { "全部", "待确认", "待晒单" };
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.personal_winrecord);
		mContext = this;
		mFragments.add(WinRecordFragment1.getInstance(mContext));
		mFragments.add(WinRecordFragment2.getInstance(mContext));
		mFragments.add(WinRecordFragment3.getInstance(mContext));
		View decorView = getWindow().getDecorView();
		vp = (ViewPager) ViewFindUtils.find(decorView, R.id.vp_win);
		vp.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
		SlidingTabLayout tabLayout = (SlidingTabLayout) ViewFindUtils.find(decorView, R.id.tl_win);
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

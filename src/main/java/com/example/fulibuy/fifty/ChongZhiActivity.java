/*
 * Hosts the top-up screen as two segmented tabs, each backed by its own ChongZhiWayFragment, which
 * SegmentTabLayout swaps inside the fl_change container. Selecting a tab broadcasts its index so
 * listeners can react, and then makes that tab current.
 */
package com.example.fulibuy.fifty;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;

import com.example.fulibuy.fragment.ChongZhiWayFragment;
import com.example.fulibuy.utils.OnTabSelectListener;
import com.example.fulibuy.utils.ViewFindUtils;
import com.example.fulibuy.view.SegmentTabLayout;
import com.dorvobex.R;

import java.util.ArrayList;

/**
 * 充值界面
 * 
 */
public class ChongZhiActivity extends FragmentActivity implements
		OnTabSelectListener {

	private ViewPager vp;
	private SegmentTabLayout tabLayout;
	private View mDecorView;
	private Context mContext;

	/**
	 * Holds one fragment per title in title order, so list index i matches tab i.
	 */
	private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
	private final String[] mTitles = { "网银支付", "充值卡充值" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.personal_chongzhi);
		mContext = this;

		// The loop variable is unused and only makes the fragment count match mTitles, which gives
		// two fragments.
		for (String title : mTitles) {
			mFragments.add(ChongZhiWayFragment.getInstance(mContext));
		}
		mDecorView = getWindow().getDecorView();
		// The tab layout is found through the window's decor view instead of the activity's
		// findViewById.
		tabLayout = (SegmentTabLayout) ViewFindUtils.find(mDecorView, R.id.tl_account);
		// Runs after mFragments is filled, because the tab layout receives that list to attach
		// into fl_change.
		tabLayout.setTabData(mTitles, this, R.id.fl_change, mFragments);
		tabLayout.setOnTabSelectListener(this);
		tabLayout.setCurrentTab(0);
	}

	@Override
	public void onTabSelect(int position) {
		// 广播当前选中的标签位置
		Intent mIntent = new Intent("COM.EXAMPLE.DORVOBEX.FLAG_CHONGZHI");
		// The position is sent as a string, so tab 1 becomes "1" and receivers must read it with
		// getStringExtra.
		mIntent.putExtra("position", position + "");
		sendBroadcast(mIntent);
		this.tabLayout.setCurrentTab(position);
	}

	@Override
	public void onTabReselect(int position) {
	}

	public void back(View v) {
		this.finish();
	}

	public void onBackPressed() {
		this.finish();
		super.onBackPressed();
	}

}

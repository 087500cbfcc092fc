/*
 * Hosts two account detail tabs, consumption and recharge, in a segmented tab bar that switches
 * one AccountDetailFragment per title inside the fl_change container. Selecting a tab sends a
 * broadcast carrying the tab position, then moves the tab bar to that tab.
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

import com.example.fulibuy.fragment.AccountDetailFragment;
import com.example.fulibuy.utils.OnTabSelectListener;
import com.example.fulibuy.utils.ViewFindUtils;
import com.example.fulibuy.view.SegmentTabLayout;
import com.dorvobex.R;

import java.util.ArrayList;

public class AccountDetailActivity extends FragmentActivity implements OnTabSelectListener {

	private ViewPager vp;
	private SegmentTabLayout tabLayout;
	private ArrayList<Fragment> mFragments = new ArrayList<>();
	private final String[] mTitles = {"消费明细", "充值明细"};
	private Context mContext;
	private View mDecorView;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.personal_accountdetail);
		mContext = AccountDetailActivity.this;
		// One fragment per title, in the same order, so tab index i shows the fragment built for
		// mTitles[i].
		for (String title : mTitles) {
			mFragments.add(AccountDetailFragment.getInstance(title));
		}
		mDecorView = getWindow().getDecorView();
		tabLayout = (SegmentTabLayout) ViewFindUtils.find(mDecorView, R.id.tl_account);
		tabLayout.setTabData(mTitles, this, R.id.fl_change, mFragments);
		tabLayout.setOnTabSelectListener(this);
		// Starts on the first tab, the consumption details.
		tabLayout.setCurrentTab(0);
	}

	public void back(View v) {
		finish();
	}
	
	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}
	
	@Override
	public void onTabSelect(int position) {
		//广播
		Intent mIntent = new Intent("COM.EXAMPLE.DORVOBEX.FLAG"); 
		// The position goes out as a string, for example tab 1 becomes "1", so receivers must read
		// it with getStringExtra.
		mIntent.putExtra("position", position+"");
		sendBroadcast(mIntent); 
		tabLayout.setCurrentTab(position);
	}


	@Override
	public void onTabReselect(int position) {
		
	}
	
}

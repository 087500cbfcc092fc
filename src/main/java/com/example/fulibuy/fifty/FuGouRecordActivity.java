/*
 * Shows the purchase records in three segments (not yet drawn, drawing, drawn), each a fragment
 * created from its title. The SegmentTabLayout is given the titles, the container id and the three
 * fragments, and this activity listens for tab taps and passes the tapped position back to
 * setCurrentTab. It opens on the first segment.
 */
package com.example.fulibuy.fifty;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;

import com.example.fulibuy.fragment.FuGouRecordFragment1;
import com.example.fulibuy.fragment.FuGouRecordFragment2;
import com.example.fulibuy.fragment.FuGouRecordFragment3;
import com.example.fulibuy.utils.OnTabSelectListener;
import com.example.fulibuy.utils.ViewFindUtils;
import com.example.fulibuy.view.SegmentTabLayout;
import com.dorvobex.R;

import java.util.ArrayList;

/**
 * 福购记录：未揭晓、揭晓中、已揭晓
 */
public class FuGouRecordActivity extends FragmentActivity implements OnTabSelectListener {

	private SegmentTabLayout tabLayout;
	private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
	/**
	 * The order must match mFragments: the i-th title labels the fragment added i-th in onCreate.
	 */
	private final String[] mTitles = { "未揭晓", "揭晓中", "已揭晓" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.personal_fugourecord);
		mFragments.add(FuGouRecordFragment1.getInstance(mTitles[0]));
		mFragments.add(FuGouRecordFragment2.getInstance(mTitles[1]));
		mFragments.add(FuGouRecordFragment3.getInstance(mTitles[2]));
		tabLayout = (SegmentTabLayout) ViewFindUtils.find(getWindow().getDecorView(), R.id.tl_4);
		tabLayout.setTabData(mTitles, this, R.id.fl_change, mFragments);
		tabLayout.setOnTabSelectListener(this);
		tabLayout.setCurrentTab(0);
	}

	@Override
	public void onTabSelect(int position) {
		tabLayout.setCurrentTab(position);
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

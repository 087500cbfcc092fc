/*
 * Order-sharing record screen with three tabs (published, under review, rejected), built by
 * RecordTabsActivity.initTabs from this screen's layout, pager and tab ids and one fragment per
 * tab.
 */
package com.example.fulibuy.fifty;

import android.os.Bundle;

import com.example.fulibuy.fragment.SunRecordFragment1;
import com.example.fulibuy.fragment.SunRecordFragment2;
import com.example.fulibuy.fragment.SunRecordFragment3;
import com.dorvobex.R;

/**
 * 晒单记录
 */
public class SunRecordActivity extends RecordTabsActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTabs(R.layout.personal_sunrecord, R.id.vp_sun, R.id.tl_sun, new String[] { "已发布", "审核中", "未通过" },
				SunRecordFragment1.getInstance(this), SunRecordFragment2.getInstance(this),
				SunRecordFragment3.getInstance(this));
	}
}

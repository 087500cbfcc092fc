/*
 * Winning record screen with three tabs (all, awaiting confirmation, awaiting sharing), built by
 * RecordTabsActivity.initTabs from this screen's layout, pager and tab ids and one fragment per
 * tab.
 */
package com.example.fulibuy.fifty;

import android.os.Bundle;

import com.example.fulibuy.fragment.WinRecordFragment1;
import com.example.fulibuy.fragment.WinRecordFragment2;
import com.example.fulibuy.fragment.WinRecordFragment3;
import com.dorvobex.R;

/**
 * 中奖记录
 */
public class WinRecordActivity extends RecordTabsActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTabs(R.layout.personal_winrecord, R.id.vp_win, R.id.tl_win, new String[] { "全部", "待确认", "待晒单" },
				WinRecordFragment1.getInstance(this), WinRecordFragment2.getInstance(this),
				WinRecordFragment3.getInstance(this));
	}
}

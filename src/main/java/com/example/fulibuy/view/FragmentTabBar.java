package com.example.fulibuy.view;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvobex.R;
import com.example.fulibuy.utils.OnTabSelectListener;

import java.util.ArrayList;

/**
 * What CommonTabLayout and SegmentTabLayout share: a row of tabs that switches between fragments.
 * setTabs adds every fragment (hidden) to the container, setCurrentTab shows one and hides the
 * others. A tap on a tab tells the listener; setCurrentTab itself does not.
 */
abstract class FragmentTabBar extends LinearLayout {
	private FragmentManager mFragmentManager;
	private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
	protected int mCurrentTab = -1;
	private OnTabSelectListener mListener;
	protected int mTextSelectColor;
	protected int mTextUnselectColor;
	protected float mTextsize;

	FragmentTabBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	/** The default title size, 13sp. */
	protected float defaultTextsize() {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13, getResources().getDisplayMetrics());
	}

	/** One tab (inflated from tabLayout, with tv_tab_title) per title, one fragment per tab. */
	protected void setTabs(CharSequence[] titles, int tabLayout, FragmentActivity fa, int containerViewId,
			ArrayList<Fragment> fragments) {
		mFragmentManager = fa.getSupportFragmentManager();
		mFragments = fragments;
		FragmentTransaction ft = mFragmentManager.beginTransaction();
		for (Fragment f : fragments) {
			ft.add(containerViewId, f);
			ft.hide(f);
		}
		ft.commit();

		removeAllViews();
		for (int i = 0; i < titles.length; i++) {
			View tab = LayoutInflater.from(getContext()).inflate(tabLayout, this, false);
			TextView title = (TextView) tab.findViewById(R.id.tv_tab_title);
			title.setText(titles[i]);
			title.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextsize);
			final int position = i;
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener == null) {
						setCurrentTab(position);
					} else if (position == mCurrentTab) {
						mListener.onTabReselect(position);
					} else {
						mListener.onTabSelect(position);
					}
				}
			});
			addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
		updateTabs();
	}

	/** Shows the tab's fragment and marks the tab; does not tell the listener. */
	public void setCurrentTab(int currentTab) {
		mCurrentTab = currentTab;
		FragmentTransaction ft = mFragmentManager.beginTransaction();
		for (int i = 0; i < mFragments.size(); i++) {
			if (i == currentTab) {
				ft.show(mFragments.get(i));
			} else {
				ft.hide(mFragments.get(i));
			}
		}
		ft.commit();
		updateTabs();
	}

	public void setOnTabSelectListener(OnTabSelectListener listener) {
		mListener = listener;
	}

	/** Marks the current tab. */
	protected abstract void updateTabs();
}

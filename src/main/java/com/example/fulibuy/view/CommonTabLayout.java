package com.example.fulibuy.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvobex.R;
import com.example.fulibuy.utils.OnTabSelectListener;

import java.util.ArrayList;

/**
 * A row of tabs, each an icon above a title, that switches between fragments: setTabData adds
 * every fragment (hidden) to the container, setCurrentTab shows one and hides the others.
 * A tap on a tab tells the listener; setCurrentTab itself does not.
 */
public class CommonTabLayout extends LinearLayout {
	private ArrayList<CustomTabEntity> mTabEntitys = new ArrayList<CustomTabEntity>();
	private FragmentManager mFragmentManager;
	private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
	private int mCurrentTab = -1;
	private OnTabSelectListener mListener;
	private int mTextSelectColor;
	private int mTextUnselectColor;
	private float mTextsize;

	public CommonTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CommonTabLayout);
		mTextSelectColor = a.getColor(R.styleable.CommonTabLayout_cl_textSelectColor, Color.RED);
		mTextUnselectColor = a.getColor(R.styleable.CommonTabLayout_cl_textUnselectColor, Color.DKGRAY);
		mTextsize = a.getDimension(R.styleable.CommonTabLayout_cl_textsize,
				TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13, getResources().getDisplayMetrics()));
		a.recycle();
	}

	public void setTabData(ArrayList<CustomTabEntity> tabEntitys, FragmentActivity fa, int containerViewId,
			ArrayList<Fragment> fragments) {
		mTabEntitys = tabEntitys;
		mFragmentManager = fa.getSupportFragmentManager();
		mFragments = fragments;
		FragmentTransaction ft = mFragmentManager.beginTransaction();
		for (Fragment f : fragments) {
			ft.add(containerViewId, f);
			ft.hide(f);
		}
		ft.commit();

		removeAllViews();
		for (int i = 0; i < tabEntitys.size(); i++) {
			View tab = LayoutInflater.from(getContext()).inflate(R.layout.layout_tab_top, this, false);
			TextView title = (TextView) tab.findViewById(R.id.tv_tab_title);
			title.setText(tabEntitys.get(i).getTabTitle());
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

	private void updateTabs() {
		for (int i = 0; i < getChildCount(); i++) {
			boolean selected = i == mCurrentTab;
			View tab = getChildAt(i);
			((TextView) tab.findViewById(R.id.tv_tab_title)).setTextColor(selected ? mTextSelectColor
					: mTextUnselectColor);
			((ImageView) tab.findViewById(R.id.iv_tab_icon)).setImageResource(selected ? mTabEntitys.get(i)
					.getTabSelectedIcon() : mTabEntitys.get(i).getTabUnselectedIcon());
		}
	}
}

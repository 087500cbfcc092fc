package com.example.fulibuy.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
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
 * A bar of text segments that switches between fragments: setTabData adds every fragment
 * (hidden) to the container, setCurrentTab shows one and hides the others, and fills that
 * segment with the indicator colour. A tap on a segment tells the listener; setCurrentTab
 * itself does not.
 */
public class SegmentTabLayout extends LinearLayout {
	private FragmentManager mFragmentManager;
	private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
	private int mCurrentTab = -1;
	private OnTabSelectListener mListener;
	private int mIndicatorColor;
	private int mTextSelectColor;
	private int mTextUnselectColor;
	private float mTextsize;

	public SegmentTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SegmentTabLayout);
		mIndicatorColor = a.getColor(R.styleable.SegmentTabLayout_sl_indicator_color, Color.RED);
		mTextSelectColor = a.getColor(R.styleable.SegmentTabLayout_sl_textSelectColor, Color.WHITE);
		mTextUnselectColor = a.getColor(R.styleable.SegmentTabLayout_sl_textUnselectColor, mIndicatorColor);
		mTextsize = a.getDimension(R.styleable.SegmentTabLayout_sl_textsize,
				TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13, getResources().getDisplayMetrics()));
		a.recycle();
		GradientDrawable bar = new GradientDrawable();
		bar.setStroke(Math.max(1, (int) getResources().getDisplayMetrics().density), mIndicatorColor);
		setBackgroundDrawable(bar);
	}

	public void setTabData(String[] titles, FragmentActivity fa, int containerViewId, ArrayList<Fragment> fragments) {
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
			View tab = LayoutInflater.from(getContext()).inflate(R.layout.layout_tab_segment, this, false);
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

	/** Shows the segment's fragment and marks the segment; does not tell the listener. */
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
			tab.setBackgroundColor(selected ? mIndicatorColor : Color.TRANSPARENT);
			((TextView) tab.findViewById(R.id.tv_tab_title)).setTextColor(selected ? mTextSelectColor
					: mTextUnselectColor);
		}
	}
}

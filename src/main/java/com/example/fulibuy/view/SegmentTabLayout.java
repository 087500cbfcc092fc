package com.example.fulibuy.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.dorvobex.R;

import java.util.ArrayList;

/**
 * A bar of text segments that switches between fragments: setTabData adds every fragment
 * (hidden) to the container, setCurrentTab shows one and hides the others, and fills that
 * segment with the indicator colour. A tap on a segment tells the listener; setCurrentTab
 * itself does not.
 */
public class SegmentTabLayout extends FragmentTabBar {
	private int mIndicatorColor;

	public SegmentTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SegmentTabLayout);
		mIndicatorColor = a.getColor(R.styleable.SegmentTabLayout_sl_indicator_color, Color.RED);
		mTextSelectColor = a.getColor(R.styleable.SegmentTabLayout_sl_textSelectColor, Color.WHITE);
		mTextUnselectColor = a.getColor(R.styleable.SegmentTabLayout_sl_textUnselectColor, mIndicatorColor);
		mTextsize = a.getDimension(R.styleable.SegmentTabLayout_sl_textsize, defaultTextsize());
		a.recycle();
		GradientDrawable bar = new GradientDrawable();
		bar.setStroke(Math.max(1, (int) getResources().getDisplayMetrics().density), mIndicatorColor);
		setBackgroundDrawable(bar);
	}

	public void setTabData(String[] titles, FragmentActivity fa, int containerViewId, ArrayList<Fragment> fragments) {
		setTabs(titles, R.layout.layout_tab_segment, fa, containerViewId, fragments);
	}

	@Override
	protected void updateTabs() {
		for (int i = 0; i < getChildCount(); i++) {
			boolean selected = i == mCurrentTab;
			View tab = getChildAt(i);
			tab.setBackgroundColor(selected ? mIndicatorColor : Color.TRANSPARENT);
			((TextView) tab.findViewById(R.id.tv_tab_title)).setTextColor(selected ? mTextSelectColor
					: mTextUnselectColor);
		}
	}
}

/*
 * setViewPager builds the tabs and registers this view as the pager's page listener. From then on,
 * onPageScrolled stores the page and the swipe fraction that onDraw uses to place the indicator,
 * and onPageSelected recolours the titles and scrolls the strip so the new tab is centred. Title
 * colours follow the pager's current item, so updateTabs needs setViewPager to have run.
 */
package com.example.fulibuy.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvobex.R;
import com.example.fulibuy.utils.OnTabSelectListener;

/**
 * A scrolling row of tabs over a ViewPager, titled by the adapter's page titles, with a line
 * under the current page that follows the swipe. A tap on a tab moves the pager to that page,
 * then tells the listener.
 */
public class SlidingTabLayout extends HorizontalScrollView implements ViewPager.OnPageChangeListener {
	private LinearLayout mTabsContainer;
	private ViewPager mViewPager;
	private OnTabSelectListener mListener;
	/**
	 * Page at the left of a swipe in progress and the fraction (0 to 1) of the way to the next
	 * page; onDraw reads both.
	 */
	private int mCurrentTab;
	private float mCurrentPositionOffset;
	private int mIndicatorColor;
	private int mTextSelectColor;
	private int mTextUnselectColor;
	private float mTextsize;
	private int mIndicatorHeight;
	private Paint mIndicatorPaint = new Paint();

	public SlidingTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFillViewport(true);
		// A ViewGroup skips onDraw by default, and the indicator is drawn there.
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlidingTabLayout);
		mIndicatorColor = a.getColor(R.styleable.SlidingTabLayout_tl_indicator_color, Color.RED);
		mTextSelectColor = a.getColor(R.styleable.SlidingTabLayout_tl_textSelectColor, Color.RED);
		mTextUnselectColor = a.getColor(R.styleable.SlidingTabLayout_tl_textUnselectColor, Color.DKGRAY);
		mTextsize = a.getDimension(R.styleable.SlidingTabLayout_tl_textsize,
				TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
		a.recycle();
		// 2 dp in pixels, e.g. 6 px at density 3.
		mIndicatorHeight = (int) (2 * getResources().getDisplayMetrics().density);
		mIndicatorPaint.setColor(mIndicatorColor);
		mTabsContainer = new LinearLayout(context);
		addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Makes one tab per page of the pager's adapter (set before) and follows its pages. */
	public void setViewPager(ViewPager vp) {
		mViewPager = vp;
		// Replaces any page listener set on the pager before.
		mViewPager.setOnPageChangeListener(this);
		mCurrentTab = vp.getCurrentItem();
		mTabsContainer.removeAllViews();
		int count = vp.getAdapter().getCount();
		for (int i = 0; i < count; i++) {
			View tab = LayoutInflater.from(getContext()).inflate(R.layout.layout_tab, mTabsContainer, false);
			TextView title = (TextView) tab.findViewById(R.id.tv_tab_title);
			CharSequence pageTitle = vp.getAdapter().getPageTitle(i);
			title.setText(pageTitle == null ? "" : pageTitle);
			title.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextsize);
			final int position = i;
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// A tap on another tab moves the pager, whose onPageSelected recolours the
					// titles; a tap on the current tab only reports a reselect.
					if (mViewPager.getCurrentItem() != position) {
						mViewPager.setCurrentItem(position);
						if (mListener != null) {
							mListener.onTabSelect(position);
						}
					} else if (mListener != null) {
						mListener.onTabReselect(position);
					}
				}
			});
			// Weight 1 shares out any width left over when setFillViewport stretches a short row
			// across the strip.
			mTabsContainer.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.MATCH_PARENT, 1));
		}
		updateTabs();
	}

	public void setOnTabSelectListener(OnTabSelectListener listener) {
		mListener = listener;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		mCurrentTab = position;
		mCurrentPositionOffset = positionOffset;
		invalidate();
	}

	@Override
	public void onPageSelected(int position) {
		mCurrentTab = position;
		mCurrentPositionOffset = 0;
		updateTabs();
		View tab = mTabsContainer.getChildAt(position);
		if (tab != null) {
			// Centres the tab: a tab at 600 px and 200 px wide, in a 1000 px strip, scrolls to 600
			// - 400 = 200.
			smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
		}
		invalidate();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	private void updateTabs() {
		// Reads the pager, not mCurrentTab, which holds the left page during a swipe.
		int selected = mViewPager.getCurrentItem();
		for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
			((TextView) mTabsContainer.getChildAt(i).findViewById(R.id.tv_tab_title))
					.setTextColor(i == selected ? mTextSelectColor : mTextUnselectColor);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		View tab = mTabsContainer.getChildAt(mCurrentTab);
		if (tab == null) {
			return;
		}
		float left = tab.getLeft();
		float right = tab.getRight();
		View next = mTabsContainer.getChildAt(mCurrentTab + 1);
		// Moves both edges toward the next tab by the swipe fraction: with offset 0.5, a tab at
		// 0–200 and the next at 200–500 give 100–350.
		if (next != null && mCurrentPositionOffset > 0) {
			left += (next.getLeft() - left) * mCurrentPositionOffset;
			right += (next.getRight() - right) * mCurrentPositionOffset;
		}
		canvas.drawRect(left, getHeight() - mIndicatorHeight, right, getHeight(), mIndicatorPaint);
	}
}

package com.example.fulibuy.view;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * A list row of a SwipeListView: the content view fills the row and the menu view waits to
 * its right; swiping left slides the menu in. The interpolators (either may be null) pace the
 * closing and opening slides.
 */
public class SwipeItemLayout extends ViewGroup {
	private View mContentView;
	private View mMenuView;
	private Scroller mCloseScroller;
	private Scroller mOpenScroller;

	public SwipeItemLayout(View contentView, View menuView, Interpolator closeInterpolator,
			Interpolator openInterpolator) {
		super(contentView.getContext());
		mContentView = contentView;
		mMenuView = menuView;
		mCloseScroller = new Scroller(getContext(), closeInterpolator);
		mOpenScroller = new Scroller(getContext(), openInterpolator);
		setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
		addView(contentView);
		addView(menuView);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChild(mContentView, widthMeasureSpec, heightMeasureSpec);
		int height = mContentView.getMeasuredHeight();
		mMenuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = getMeasuredWidth();
		mContentView.layout(0, 0, width, mContentView.getMeasuredHeight());
		mMenuView.layout(width, 0, width + mMenuView.getMeasuredWidth(), mMenuView.getMeasuredHeight());
	}

	/** Follows the finger: dx > 0 slides the row left, revealing up to the whole menu. */
	void swipe(int dx) {
		scrollTo(Math.max(0, Math.min(mMenuView.getWidth(), getScrollX() + dx)), 0);
	}

	/** After the finger lifts: opens when over half the menu shows, else closes. */
	void settle() {
		if (getScrollX() > mMenuView.getWidth() / 2) {
			open();
		} else {
			close();
		}
	}

	boolean isOpen() {
		return getScrollX() > 0;
	}

	void open() {
		mOpenScroller.startScroll(getScrollX(), 0, mMenuView.getWidth() - getScrollX(), 0);
		postInvalidate();
	}

	void close() {
		mCloseScroller.startScroll(getScrollX(), 0, -getScrollX(), 0);
		postInvalidate();
	}

	@Override
	public void computeScroll() {
		if (mOpenScroller.computeScrollOffset()) {
			scrollTo(mOpenScroller.getCurrX(), 0);
			postInvalidate();
		} else if (mCloseScroller.computeScrollOffset()) {
			scrollTo(mCloseScroller.getCurrX(), 0);
			postInvalidate();
		}
	}
}

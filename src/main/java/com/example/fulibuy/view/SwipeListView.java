/*
 * onInterceptTouchEvent finds the touched row on ACTION_DOWN and takes the gesture once a
 * horizontal drag passes the touch slop. onTouchEvent then feeds the finger's x movement to that
 * row's swipe and calls settle on release. mOpenItem is the row last swiped, and it is closed when
 * a later touch lands elsewhere.
 */
package com.example.fulibuy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * A ListView of SwipeItemLayout rows: a sideways drag on a row slides its menu in or out (and
 * closes the row opened before); a tap stays an item click.
 */
public class SwipeListView extends ListView {
	private int mTouchSlop;
	private float mDownX;
	private float mDownY;
	private float mLastX;
	private boolean mSwiping;
	private SwipeItemLayout mTouchItem;
	private SwipeItemLayout mOpenItem;

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			mDownY = ev.getY();
			mSwiping = false;
			int position = pointToPosition((int) ev.getX(), (int) ev.getY());
			View child = getChildAt(position - getFirstVisiblePosition());
			// Off the rows, pointToPosition gives -1, getChildAt gives null, and no row is
			// tracked.
			mTouchItem = child instanceof SwipeItemLayout ? (SwipeItemLayout) child : null;
			// A touch elsewhere while a row is open closes it and takes the whole gesture, so that
			// touch clicks nothing.
			if (mOpenItem != null && mOpenItem != mTouchItem && mOpenItem.isOpen()) {
				mOpenItem.close();
				mOpenItem = null;
				return true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - mDownX;
			float dy = ev.getY() - mDownY;
			if (mTouchItem != null && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
				mSwiping = true;
				return true;
			}
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mTouchItem != null) {
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				if (!mSwiping && Math.abs(ev.getX() - mDownX) > mTouchSlop
						&& Math.abs(ev.getX() - mDownX) > Math.abs(ev.getY() - mDownY)) {
					mSwiping = true;
					mLastX = ev.getX();
				}
				if (mSwiping) {
					// A move to the left gives a positive dx, which opens the row.
					mTouchItem.swipe((int) (mLastX - ev.getX()));
					mLastX = ev.getX();
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mSwiping) {
					mSwiping = false;
					mTouchItem.settle();
					mOpenItem = mTouchItem;
					// A CANCEL copy clears the list's pressed state, so the swipe is not also an
					// item click.
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(cancel);
					cancel.recycle();
					return true;
				}
				break;
			}
		}
		return super.onTouchEvent(ev);
	}
}

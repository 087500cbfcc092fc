package com.example.fulibuy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * A ListView with one pull-to-refresh header row (so item positions start at 1) and a
 * "load more" footer after the rows. Pulling down past the header's height and letting go
 * calls onRefresh; pulling up at the end, or tapping the footer, calls onLoadMore. The caller
 * ends both with stopRefresh / stopLoadMore.
 */
public class XListView extends ListView {
	private IXListViewListener mListener;
	private final PullRefresh mPull;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPull = new PullRefresh(context, this, this, new PullRefresh.Listener() {
			@Override
			public void onRefresh() {
				if (mListener != null) {
					mListener.onRefresh();
				}
			}

			@Override
			public void onLoadMore() {
				if (mListener != null) {
					mListener.onLoadMore();
				}
			}
		});
		addHeaderView(mPull.mHeaderView, null, false);
		addFooterView(mPull.mFooterView, null, false);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mPull.setPullRefreshEnable(enable);
	}

	public void setPullLoadEnable(boolean enable) {
		mPull.setPullLoadEnable(enable);
	}

	public void stopRefresh() {
		mPull.stopRefresh();
	}

	public void stopLoadMore() {
		mPull.stopLoadMore();
	}

	public void setRefreshTime(String time) {
		mPull.setRefreshTime(time);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mPull.onTouchEvent(ev, getFirstVisiblePosition() == 0,
				getLastVisiblePosition() == getCount() - 1)) {
			setSelection(0);
			return true;
		}
		return super.onTouchEvent(ev);
	}

	/** Told when the user asks for fresh data (pull down) or for the next page (pull up / footer tap). */
	public static interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}
}

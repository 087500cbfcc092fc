package com.example.fulibuy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.dorvobex.R;

/**
 * A ScrollView holding a pull-to-refresh header, the content given to setView, and a
 * "load more" footer. Pulling down at the top past the header's height and letting go calls
 * onRefresh; pulling up at the bottom, tapping the footer or (with auto load) scrolling to the
 * bottom calls onLoadMore. The caller ends both with stopRefresh / stopLoadMore.
 */
public class XScrollView extends ScrollView {
	private IXScrollViewListener mListener;
	private LinearLayout mContentLayout;
	private final PullRefresh mPull;
	private boolean mEnableAutoLoad = false;

	public XScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		View layout = LayoutInflater.from(context).inflate(R.layout.vw_xscrollview_layout, this, false);
		mContentLayout = (LinearLayout) layout.findViewById(R.id.content_layout);
		LinearLayout headerLayout = (LinearLayout) layout.findViewById(R.id.header_layout);
		LinearLayout footerLayout = (LinearLayout) layout.findViewById(R.id.footer_layout);
		mPull = new PullRefresh(context, headerLayout, footerLayout, new PullRefresh.Listener() {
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
		headerLayout.addView(mPull.mHeaderView);
		footerLayout.addView(mPull.mFooterView);
		addView(layout);
	}

	/** Puts the content between header and footer, replacing the content set before. */
	public void setView(View content) {
		mContentLayout.removeAllViews();
		mContentLayout.addView(content, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public void setIXScrollViewListener(IXScrollViewListener listener) {
		mListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mPull.setPullRefreshEnable(enable);
	}

	public void setPullLoadEnable(boolean enable) {
		mPull.setPullLoadEnable(enable);
	}

	public void setAutoLoadEnable(boolean enable) {
		mEnableAutoLoad = enable;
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
		if (mPull.onTouchEvent(ev, getScrollY() == 0, atBottom())) {
			return true;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mEnableAutoLoad && t > oldt && atBottom()) {
			mPull.startLoadMore();
		}
	}

	private boolean atBottom() {
		View child = getChildAt(0);
		return child != null && getScrollY() + getHeight() >= child.getHeight();
	}

	/** Told when the user asks for fresh data (pull down) or for the next page (pull up / footer tap). */
	public static interface IXScrollViewListener {
		public void onRefresh();

		public void onLoadMore();
	}
}

package com.example.fulibuy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dorvobex.R;

/**
 * A ScrollView holding a pull-to-refresh header, the content given to setView, and a
 * "load more" footer. Pulling down at the top past the header's height and letting go calls
 * onRefresh; pulling up at the bottom, tapping the footer or (with auto load) scrolling to the
 * bottom calls onLoadMore. The caller ends both with stopRefresh / stopLoadMore.
 */
public class XScrollView extends ScrollView {
	private static final float OFFSET_RADIO = 1.8f;

	private IXScrollViewListener mListener;
	private LinearLayout mContentLayout;
	private View mHeaderView;
	private View mHeaderContent;
	private View mHeaderInner;
	private ImageView mHeaderArrow;
	private View mHeaderProgress;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	private View mFooterView;
	private View mFooterProgress;
	private TextView mFooterHint;

	private boolean mEnablePullRefresh = true;
	private boolean mEnablePullLoad = true;
	private boolean mEnableAutoLoad = false;
	private boolean mRefreshing = false;
	private boolean mLoading = false;
	private float mLastY = -1;
	private float mPullUp = 0;

	public XScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		View layout = inflater.inflate(R.layout.vw_xscrollview_layout, this, false);
		mContentLayout = (LinearLayout) layout.findViewById(R.id.content_layout);

		LinearLayout headerLayout = (LinearLayout) layout.findViewById(R.id.header_layout);
		mHeaderView = inflater.inflate(R.layout.vw_header, headerLayout, false);
		mHeaderContent = mHeaderView.findViewById(R.id.header_content);
		mHeaderInner = (View) mHeaderView.findViewById(R.id.header_text_layout).getParent();
		mHeaderArrow = (ImageView) mHeaderView.findViewById(R.id.header_arrow);
		mHeaderProgress = mHeaderView.findViewById(R.id.header_progressbar);
		mHeaderHint = (TextView) mHeaderView.findViewById(R.id.header_hint_text);
		mHeaderTime = (TextView) mHeaderView.findViewById(R.id.header_hint_time);
		headerLayout.addView(mHeaderView);
		setHeaderHeight(0);

		LinearLayout footerLayout = (LinearLayout) layout.findViewById(R.id.footer_layout);
		mFooterView = inflater.inflate(R.layout.vw_footer, footerLayout, false);
		mFooterProgress = mFooterView.findViewById(R.id.footer_progressbar);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.footer_hint_text);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		footerLayout.addView(mFooterView);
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
		mEnablePullRefresh = enable;
		if (!enable && !mRefreshing) {
			setHeaderHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (!enable) {
			mLoading = false;
		}
		showFooter();
	}

	public void setAutoLoadEnable(boolean enable) {
		mEnableAutoLoad = enable;
	}

	public void stopRefresh() {
		mRefreshing = false;
		setHeaderHeight(0);
		showHeader(false);
	}

	public void stopLoadMore() {
		mLoading = false;
		showFooter();
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mPullUp = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			if (mEnablePullRefresh && !mRefreshing && getScrollY() == 0
					&& (headerHeight() > 0 || deltaY > 0)) {
				setHeaderHeight((int) (headerHeight() + deltaY / OFFSET_RADIO));
				showHeader(false);
				return true;
			} else if (atBottom() && deltaY < 0) {
				mPullUp -= deltaY;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			if (mEnablePullRefresh && !mRefreshing && headerHeight() > 0) {
				if (headerHeight() >= mHeaderInner.getHeight()) {
					mRefreshing = true;
					setHeaderHeight(mHeaderInner.getHeight());
					showHeader(true);
					if (mListener != null) {
						mListener.onRefresh();
					}
				} else {
					setHeaderHeight(0);
				}
			} else if (mPullUp > mFooterView.getHeight() && atBottom()) {
				startLoadMore();
			}
			mPullUp = 0;
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mEnableAutoLoad && t > oldt && atBottom()) {
			startLoadMore();
		}
	}

	private boolean atBottom() {
		View child = getChildAt(0);
		return child != null && getScrollY() + getHeight() >= child.getHeight();
	}

	private void startLoadMore() {
		if (!mEnablePullLoad || mLoading) {
			return;
		}
		mLoading = true;
		showFooter();
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	/** The shown part of the header: header_content's height, pulled open from 0. */
	private int headerHeight() {
		return mHeaderContent.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderContent.getLayoutParams();
		lp.height = Math.max(0, height);
		mHeaderContent.setLayoutParams(lp);
	}

	private void showHeader(boolean refreshing) {
		boolean ready = headerHeight() >= mHeaderInner.getHeight() && headerHeight() > 0;
		mHeaderProgress.setVisibility(refreshing ? VISIBLE : INVISIBLE);
		mHeaderArrow.setVisibility(refreshing ? INVISIBLE : VISIBLE);
		mHeaderArrow.setRotation(ready ? 180 : 0);
		mHeaderHint.setText(refreshing ? R.string.header_hint_refresh_loading
				: ready ? R.string.header_hint_refresh_ready : R.string.header_hint_refresh_normal);
	}

	/** With loading off the footer's children are gone, so the footer has no height. */
	private void showFooter() {
		mFooterProgress.setVisibility(mEnablePullLoad && mLoading ? VISIBLE : GONE);
		mFooterHint.setVisibility(mEnablePullLoad && !mLoading ? VISIBLE : GONE);
	}

	/** Told when the user asks for fresh data (pull down) or for the next page (pull up / footer tap). */
	public static interface IXScrollViewListener {
		public void onRefresh();

		public void onLoadMore();
	}
}

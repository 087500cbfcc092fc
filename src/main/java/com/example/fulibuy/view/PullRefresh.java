/*
 * The owning view creates one instance, puts mHeaderView and mFooterView into its own layout, and
 * passes every touch to onTouchEvent along with whether it is at its top and its bottom. How far
 * the header is open is kept only as header_content's layout height, and the arrow, spinner and
 * hint are worked out again from that value. mRefreshing and mLoading stop a second refresh or
 * load from starting until the caller calls stopRefresh or stopLoadMore.
 */
package com.example.fulibuy.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvobex.R;

/**
 * The pull-to-refresh header and "load more" footer that XListView and XScrollView share, with
 * their state and the pull gesture. Pulling down at the top past the header's height and letting
 * go refreshes; pulling up at the bottom past the footer, or tapping the footer, loads more.
 */
class PullRefresh {
	/**
	 * Finger travel is divided by this before it changes the header, so a 90 px pull opens it 50
	 * px.
	 */
	private static final float OFFSET_RATIO = 1.8f;

	/** What the owning view passes on to its caller's listener. */
	interface Listener {
		void onRefresh();

		void onLoadMore();
	}

	final View mHeaderView;
	final View mFooterView;
	private final View mHeaderContent;
	/**
	 * Parent of header_text_layout; its height is both the pull needed to refresh and the height
	 * the header holds while refreshing.
	 */
	private final View mHeaderInner;
	private final ImageView mHeaderArrow;
	private final View mHeaderProgress;
	private final TextView mHeaderHint;
	private final TextView mHeaderTime;
	private final View mFooterProgress;
	private final TextView mFooterHint;
	private final Listener mListener;

	private boolean mEnablePullRefresh = true;
	private boolean mEnablePullLoad = true;
	private boolean mRefreshing = false;
	private boolean mLoading = false;
	private float mLastY = -1;
	/**
	 * Upward finger travel in pixels made at the bottom during the current gesture, compared with
	 * the footer's height on release.
	 */
	private float mPullUp = 0;

	PullRefresh(Context context, ViewGroup headerParent, ViewGroup footerParent, Listener listener) {
		mListener = listener;
		LayoutInflater inflater = LayoutInflater.from(context);
		mHeaderView = inflater.inflate(R.layout.vw_header, headerParent, false);
		mHeaderContent = mHeaderView.findViewById(R.id.header_content);
		mHeaderInner = (View) mHeaderView.findViewById(R.id.header_text_layout).getParent();
		mHeaderArrow = (ImageView) mHeaderView.findViewById(R.id.header_arrow);
		mHeaderProgress = mHeaderView.findViewById(R.id.header_progressbar);
		mHeaderHint = (TextView) mHeaderView.findViewById(R.id.header_hint_text);
		mHeaderTime = (TextView) mHeaderView.findViewById(R.id.header_hint_time);
		setHeaderHeight(0);

		mFooterView = inflater.inflate(R.layout.vw_footer, footerParent, false);
		mFooterProgress = mFooterView.findViewById(R.id.footer_progressbar);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.footer_hint_text);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
	}

	void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		// While a refresh runs, the header stays open until stopRefresh.
		if (!enable && !mRefreshing) {
			setHeaderHeight(0);
		}
	}

	void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (!enable) {
			mLoading = false;
		}
		showFooter();
	}

	void stopRefresh() {
		mRefreshing = false;
		setHeaderHeight(0);
		showHeader(false);
	}

	void stopLoadMore() {
		mLoading = false;
		showFooter();
	}

	void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	/** Follows the gesture; true when the move opened or closed the header (the owner keeps it). */
	boolean onTouchEvent(MotionEvent ev, boolean atTop, boolean atBottom) {
		// A gesture whose ACTION_DOWN was not seen here gets a start point, so its first MOVE has
		// a delta of 0 rather than a jump.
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
			// The header follows the finger while it is open or being pulled down; moving up
			// shrinks it down to 0. E.g. an open height of 20 and a 36 px move down gives 40.
			if (mEnablePullRefresh && !mRefreshing && atTop && (headerHeight() > 0 || deltaY > 0)) {
				setHeaderHeight((int) (headerHeight() + deltaY / OFFSET_RATIO));
				showHeader(false);
				return true;
			} else if (atBottom && deltaY < 0) {
				mPullUp -= deltaY;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			// A release with the header at least as tall as mHeaderInner starts a refresh and
			// holds it at that height; a shorter pull closes it.
			if (mEnablePullRefresh && !mRefreshing && headerHeight() > 0) {
				if (headerHeight() >= mHeaderInner.getHeight()) {
					mRefreshing = true;
					setHeaderHeight(mHeaderInner.getHeight());
					showHeader(true);
					mListener.onRefresh();
				} else {
					setHeaderHeight(0);
				}
			} else if (mPullUp > mFooterView.getHeight() && atBottom) {
				startLoadMore();
			}
			mPullUp = 0;
			break;
		}
		return false;
	}

	void startLoadMore() {
		// Keeps onLoadMore from being called again before stopLoadMore.
		if (!mEnablePullLoad || mLoading) {
			return;
		}
		mLoading = true;
		showFooter();
		mListener.onLoadMore();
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
		// The > 0 test keeps a closed header from reading as ready while mHeaderInner has not been
		// laid out and measures 0.
		boolean ready = headerHeight() >= mHeaderInner.getHeight() && headerHeight() > 0;
		mHeaderProgress.setVisibility(refreshing ? View.VISIBLE : View.INVISIBLE);
		mHeaderArrow.setVisibility(refreshing ? View.INVISIBLE : View.VISIBLE);
		mHeaderArrow.setRotation(ready ? 180 : 0);
		mHeaderHint.setText(refreshing ? R.string.header_hint_refresh_loading
				: ready ? R.string.header_hint_refresh_ready : R.string.header_hint_refresh_normal);
	}

	/** With loading off the footer's children are gone, so the footer has no height. */
	private void showFooter() {
		mFooterProgress.setVisibility(mEnablePullLoad && mLoading ? View.VISIBLE : View.GONE);
		mFooterHint.setVisibility(mEnablePullLoad && !mLoading ? View.VISIBLE : View.GONE);
	}
}

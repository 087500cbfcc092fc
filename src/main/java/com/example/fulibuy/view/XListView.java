package com.example.fulibuy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvobex.R;

/**
 * A ListView with one pull-to-refresh header row (so item positions start at 1) and a
 * "load more" footer after the rows. Pulling down past the header's height and letting go
 * calls onRefresh; pulling up at the end, or tapping the footer, calls onLoadMore. The caller
 * ends both with stopRefresh / stopLoadMore.
 */
public class XListView extends ListView {
	private static final float OFFSET_RADIO = 1.8f;

	private IXListViewListener mListener;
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
	private boolean mRefreshing = false;
	private boolean mLoading = false;
	private float mLastY = -1;
	private float mPullUp = 0;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		mHeaderView = inflater.inflate(R.layout.vw_header, this, false);
		mHeaderContent = mHeaderView.findViewById(R.id.header_content);
		mHeaderInner = (View) mHeaderView.findViewById(R.id.header_text_layout).getParent();
		mHeaderArrow = (ImageView) mHeaderView.findViewById(R.id.header_arrow);
		mHeaderProgress = mHeaderView.findViewById(R.id.header_progressbar);
		mHeaderHint = (TextView) mHeaderView.findViewById(R.id.header_hint_text);
		mHeaderTime = (TextView) mHeaderView.findViewById(R.id.header_hint_time);
		setHeaderHeight(0);
		addHeaderView(mHeaderView, null, false);

		mFooterView = inflater.inflate(R.layout.vw_footer, this, false);
		mFooterProgress = mFooterView.findViewById(R.id.footer_progressbar);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.footer_hint_text);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(mFooterView, null, false);
	}

	public void setXListViewListener(IXListViewListener listener) {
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
			if (mEnablePullRefresh && !mRefreshing && getFirstVisiblePosition() == 0
					&& (headerHeight() > 0 || deltaY > 0)) {
				setHeaderHeight((int) (headerHeight() + deltaY / OFFSET_RADIO));
				showHeader(false);
				setSelection(0);
				return true;
			} else if (getLastVisiblePosition() == getCount() - 1 && deltaY < 0) {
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
			} else if (mPullUp > mFooterView.getHeight() && getLastVisiblePosition() == getCount() - 1) {
				startLoadMore();
			}
			mPullUp = 0;
			break;
		}
		return super.onTouchEvent(ev);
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

	/** With loading off the footer's children are gone, so the footer row has no height. */
	private void showFooter() {
		mFooterProgress.setVisibility(mEnablePullLoad && mLoading ? VISIBLE : GONE);
		mFooterHint.setVisibility(mEnablePullLoad && !mLoading ? VISIBLE : GONE);
	}

	/** Told when the user asks for fresh data (pull down) or for the next page (pull up / footer tap). */
	public static interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}
}

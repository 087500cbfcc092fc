/*
 * Horizontal banner that pages through a list of image URLs in a ViewPager, marks the current page
 * with a row of indicator dots and can advance itself on a timer. setPages copies the URL list and
 * installs an adapter whose pages come from the supplied creator. setPageIndicator builds one dot
 * per URL, and the page-change listener keeps the dots in step. startTurning arms a main-thread
 * Runnable that reposts itself; touch, attach and detach events cancel or re-arm it, and the
 * turning flag is the switch they all consult.
 */
package com.dorvobex.banner;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorvobex.R;

/**
 * 广告轮播：一页一张网络图片，页面指示点，自动翻页(canLoop时最后一页之后回到第一页)，点击回调数据下标
 */
public class ConvenientBanner extends LinearLayout {
	private ViewPager viewPager;
	private LinearLayout loPageTurningPoint;
	/**
	 * Private copy made in setPages; the adapter count, the dot count and the auto-turn bounds all
	 * read it.
	 */
	private List<String> datas = new ArrayList<String>();
	private CBViewHolderCreator<NetworkImageHolderView> holderCreator;
	private ImageView.ScaleType scaleType;
	private int defaultRes;
	/**
	 * Two drawable ids: index 0 for an unselected dot and index 1 for the selected one; while
	 * null, no dot images are set.
	 */
	private int[] pageIndicatorId;
	private ArrayList<ImageView> pointViews = new ArrayList<ImageView>();
	private OnItemClickListener onItemClickListener;
	private boolean canLoop;
	/**
	 * True from startTurning until the task stops itself; touch and attach only re-arm the task
	 * while it is set.
	 */
	private boolean turning;
	private long autoTurningTime;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable adSwitchTask = new Runnable() {
		@Override
		public void run() {
			// With fewer than two pages there is nothing to flip to, so the task ends without
			// reposting.
			if (!turning || datas.size() < 2) {
				return;
			}
			int next = viewPager.getCurrentItem() + 1;
			// Past the last page, canLoop wraps to 0 (3 pages, current 2: next is 3, which becomes
			// 0); without it, turning ends and is not reposted.
			if (next >= datas.size()) {
				if (!canLoop) {
					turning = false;
					return;
				}
				next = 0;
			}
			viewPager.setCurrentItem(next);
			handler.postDelayed(adSwitchTask, autoTurningTime);
		}
	};

	public ConvenientBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.ConvenientBanner);
		// Looping defaults to on when the attribute is absent.
		canLoop = a.getBoolean(R.styleable.ConvenientBanner_canLoop, true);
		a.recycle();
		View view = LayoutInflater.from(context).inflate(
				R.layout.include_viewpager, this, true);
		viewPager = (ViewPager) view.findViewById(R.id.cbLoopViewPager);
		loPageTurningPoint = (LinearLayout) view
				.findViewById(R.id.loPageTurningPoint);
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPoint(position);
			}
		});
	}

	public ConvenientBanner setPages(
			CBViewHolderCreator<NetworkImageHolderView> holderCreator,
			List<String> datas, ImageView.ScaleType scaleType, int defaultRes) {
		this.holderCreator = holderCreator;
		// The caller's list is copied, so later changes to it do not reach the pager.
		this.datas = new ArrayList<String>(datas);
		this.scaleType = scaleType;
		this.defaultRes = defaultRes;
		viewPager.setAdapter(new BannerAdapter());
		// Dots set before the pages were known are rebuilt here to match the new count.
		if (pageIndicatorId != null) {
			setPageIndicator(pageIndicatorId);
		}
		return this;
	}

	public ConvenientBanner setPageIndicator(int[] pageIndicatorId) {
		this.pageIndicatorId = pageIndicatorId;
		loPageTurningPoint.removeAllViews();
		pointViews.clear();
		// 5dp of side padding, converted to pixels for this screen density.
		int padding = (int) (5 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < datas.size(); i++) {
			ImageView point = new ImageView(getContext());
			point.setPadding(padding, 0, padding, 0);
			pointViews.add(point);
			loPageTurningPoint.addView(point);
		}
		// Highlights the dot for whatever page the pager is already on.
		showPoint(viewPager.getCurrentItem());
		return this;
	}

	private void showPoint(int position) {
		if (pageIndicatorId == null) {
			return;
		}
		for (int i = 0; i < pointViews.size(); i++) {
			pointViews.get(i).setImageResource(
					pageIndicatorId[i == position ? 1 : 0]);
		}
	}

	public ConvenientBanner startTurning(long autoTurningTime) {
		// Removes any pending post first, so repeated calls never leave two chains of the task
		// running.
		stopTurning();
		this.autoTurningTime = autoTurningTime;
		turning = true;
		handler.postDelayed(adSwitchTask, autoTurningTime);
		return this;
	}

	private void stopTurning() {
		turning = false;
		handler.removeCallbacks(adSwitchTask);
	}

	public ConvenientBanner setOnItemClickListener(
			OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
		return this;
	}

	// 手指按下时暂停翻页，抬起后继续；离开窗口时停止
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			// A finger down pauses turning without clearing the flag, so the up or cancel branch
			// can restart the full delay.
			handler.removeCallbacks(adSwitchTask);
		} else if (turning
				&& (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
			handler.removeCallbacks(adSwitchTask);
			handler.postDelayed(adSwitchTask, autoTurningTime);
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (turning) {
			handler.removeCallbacks(adSwitchTask);
			handler.postDelayed(adSwitchTask, autoTurningTime);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Drops the pending post so the task does not fire while detached; turning is kept, so
		// onAttachedToWindow can resume.
		handler.removeCallbacks(adSwitchTask);
		super.onDetachedFromWindow();
	}

	private class BannerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// Each page gets its own holder and view; nothing is recycled, and destroyItem simply
			// removes the view.
			NetworkImageHolderView holder = holderCreator.createHolder();
			View view = holder.createView(getContext(), scaleType, defaultRes);
			holder.updateUI(datas.get(position));
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onItemClickListener != null) {
						// Reports the data index captured when this page was built.
						onItemClickListener.onItemClick(position);
					}
				}
			});
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}

package com.example.fulibuy.view;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dorvobex.R;

/**
 * A bubble laid over a ViewGroup that shows a content view next to an anchor, with an arrow
 * pointing at it: below the anchor when it fits there, else above. A tap outside the bubble,
 * or dismissPopover, takes it away.
 */
public class PopoverView extends RelativeLayout {
	private View mContentView;
	private Point mContentSize = new Point(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	private LinearLayout mPopover;

	public PopoverView(Context context, View contentView) {
		super(context);
		mContentView = contentView;
	}

	/** The content's size in pixels. */
	public void setContentSizeForViewInPopover(Point size) {
		mContentSize = size;
	}

	/** The view's place on the screen. */
	public static Rect getFrameForView(View v) {
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		return new Rect(location[0], location[1], location[0] + v.getWidth(), location[1] + v.getHeight());
	}

	/**
	 * Shows the popover over the group, pointing at rect (screen coordinates). The arrow
	 * directions are ignored beyond up and down: the bubble goes below the anchor, or above it
	 * when it does not fit below.
	 */
	public void showPopoverFromRectInViewGroup(ViewGroup group, Rect rect, int arrowDirections, boolean animated) {
		int[] groupLocation = new int[2];
		group.getLocationOnScreen(groupLocation);
		Rect anchor = new Rect(rect);
		anchor.offset(-groupLocation[0], -groupLocation[1]);

		ImageView arrow = new ImageView(getContext());
		boolean below = anchor.bottom + mContentSize.y <= group.getHeight() || anchor.top < mContentSize.y;
		arrow.setImageResource(below ? R.drawable.icon_popover_arrow_up : R.drawable.icon_popover_arrow_down);

		mPopover = new LinearLayout(getContext());
		mPopover.setOrientation(LinearLayout.VERTICAL);
		mPopover.setBackgroundResource(R.drawable.background_popover);
		LinearLayout.LayoutParams arrowParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		arrowParams.gravity = android.view.Gravity.CENTER_HORIZONTAL;
		if (below) {
			mPopover.addView(arrow, arrowParams);
		}
		mPopover.addView(mContentView, new LinearLayout.LayoutParams(mContentSize.x, mContentSize.y));
		if (!below) {
			mPopover.addView(arrow, arrowParams);
		}
		mPopover.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int width = mPopover.getMeasuredWidth();
		int height = mPopover.getMeasuredHeight();
		LayoutParams params = new LayoutParams(width, height);
		params.leftMargin = Math.max(0, Math.min(group.getWidth() - width, anchor.centerX() - width / 2));
		params.topMargin = below ? anchor.bottom : Math.max(0, anchor.top - height);
		addView(mPopover, params);

		group.addView(this, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		if (animated) {
			AlphaAnimation fade = new AlphaAnimation(0, 1);
			fade.setDuration(200);
			startAnimation(fade);
		}
	}

	/** Takes the popover away at once, animated or not. */
	public void dismissPopover(boolean animated) {
		ViewGroup group = (ViewGroup) getParent();
		if (group != null) {
			group.removeView(this);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			Rect box = new Rect();
			mPopover.getHitRect(box);
			if (!box.contains((int) event.getX(), (int) event.getY())) {
				dismissPopover(true);
			}
		}
		return true;
	}
}

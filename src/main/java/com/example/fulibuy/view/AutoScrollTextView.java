/*
 * Cycles through text lines in a TextSwitcher. The constructor reads size, colour and timing
 * attributes and installs slide-up animations, makeView builds the TextView for each line, and a
 * self-reposting task advances the shared index. Cycling runs only between startAutoScroll and
 * stopAutoScroll. setTextList can be called at any time, because each tick reads whatever list is
 * current.
 */
package com.example.fulibuy.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.dorvobex.R;

import java.util.ArrayList;

/**
 * Shows the lines of a list one at a time, sliding up to the next line every scrollDuration
 * milliseconds. A tap reports the index of the line on show.
 */
public class AutoScrollTextView extends TextSwitcher implements ViewSwitcher.ViewFactory {
	private float mTextSize;
	private int mTextColor;
	private int mScrollDuration;
	private ArrayList<String> mTextList = new ArrayList<String>();
	/**
	 * Index of the line on show. It is shared by the scroll task and the tap handler, and both run
	 * on the UI thread through the view's message queue.
	 */
	private int mIndex = 0;
	private OnItemClickListener mListener;

	private final Runnable mScrollTask = new Runnable() {
		@Override
		public void run() {
			if (mTextList.size() > 0) {
				// Wraps around: with 3 lines the index goes 0, 1, 2, 0. The size is re-read on
				// every tick, so a replaced or resized list is picked up.
				mIndex = (mIndex + 1) % mTextList.size();
				setText(mTextList.get(mIndex));
			}
			// Reposts even when the list is empty, so lines added later to the kept list start
			// showing without another start call.
			postDelayed(this, mScrollDuration);
		}
	};

	public AutoScrollTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.autoScrollHeight);
		// The default is 14sp converted to pixels. makeView later applies it with COMPLEX_UNIT_PX
		// so it is not scaled a second time.
		mTextSize = a.getDimension(R.styleable.autoScrollHeight_textSize,
				TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
		mTextColor = a.getColor(R.styleable.autoScrollHeight_textColor, Color.BLACK);
		int animDuration = a.getInt(R.styleable.autoScrollHeight_animDuration, 300);
		mScrollDuration = a.getInt(R.styleable.autoScrollHeight_scrollDuration, 3000);
		a.recycle();

		setFactory(this);
		// The incoming line starts one own-height below and slides into place, and the outgoing
		// line moves from its place to one height above. Together they give the upward roll.
		Animation in = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
		in.setDuration(animDuration);
		Animation out = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1);
		out.setDuration(animDuration);
		setInAnimation(in);
		setOutAnimation(out);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The bounds check covers a list the caller shrank after handing it over. For
				// example, index 2 with only 2 lines left reports nothing.
				if (mListener != null && mIndex < mTextList.size()) {
					mListener.onItemClick(mIndex);
				}
			}
		});
	}

	@Override
	public View makeView() {
		TextView t = new TextView(getContext());
		t.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		t.setGravity(Gravity.CENTER_VERTICAL);
		t.setSingleLine(true);
		t.setEllipsize(TextUtils.TruncateAt.END);
		t.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
		t.setTextColor(mTextColor);
		return t;
	}

	/** Shows the lines of this list (kept, not copied), starting with the first. */
	public void setTextList(ArrayList<String> textList) {
		mTextList = textList;
		mIndex = 0;
		// setCurrentText shows the first line without animation. An empty list shows blank text.
		setCurrentText(mTextList.size() > 0 ? mTextList.get(0) : "");
	}

	public void startAutoScroll() {
		// Removing any pending task first stops repeated starts from queueing parallel tasks that
		// would advance the lines twice as fast.
		removeCallbacks(mScrollTask);
		postDelayed(mScrollTask, mScrollDuration);
	}

	public void stopAutoScroll() {
		removeCallbacks(mScrollTask);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mListener = listener;
	}

	/** Told the index in the text list of the line tapped. */
	public static interface OnItemClickListener {
		public void onItemClick(int position);
	}
}

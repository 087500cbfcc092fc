package com.example.fulibuy.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvobex.R;

/**
 * The bottom bar: one label per entry of the bottom_labels array. A tap on a label tells the
 * listener its index; setTabsDisplay marks the label shown; setIndicateDisplay puts a count
 * (e.g. the cart's) on a label.
 */
public class MyTabWidget extends LinearLayout {
	private OnTabSelectedListener mListener;

	public MyTabWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TabWidget);
		CharSequence[] labels = a.getTextArray(R.styleable.TabWidget_bottom_labels);
		a.recycle();
		if (labels == null) {
			labels = getResources().getTextArray(R.array.bottom_bar_labels);
		}
		for (int i = 0; i < labels.length; i++) {
			View tab = LayoutInflater.from(context).inflate(R.layout.tab_item, this, false);
			((TextView) tab.findViewById(R.id.item_name)).setText(labels[i]);
			final int index = i;
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null) {
						mListener.onTabSelected(index);
					}
				}
			});
			addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		setTabsDisplay(0);
	}

	public void setOnTabSelectedListener(OnTabSelectedListener listener) {
		mListener = listener;
	}

	/** Marks the label at index as the one shown. */
	public void setTabsDisplay(int index) {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setSelected(i == index);
			((TextView) getChildAt(i).findViewById(R.id.item_name)).setTextColor(getResources().getColor(
					i == index ? R.color.tab_text_selected : R.color.tab_text_default));
		}
	}

	/** Shows text (a count) on the label at index; an empty or null text hides it. */
	public void setIndicateDisplay(int index, String text) {
		TextView indicate = (TextView) getChildAt(index).findViewById(R.id.indicate_text);
		indicate.setText(text);
		indicate.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
	}

	/** Told the index of the label tapped. */
	public static interface OnTabSelectedListener {
		public void onTabSelected(int index);
	}
}

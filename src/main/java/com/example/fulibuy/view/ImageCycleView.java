package com.example.fulibuy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A banner view. The app only names its ImageInfo type (HomeFragment keeps an empty list of
 * them), so nothing more of it is here.
 */
public class ImageCycleView extends FrameLayout {

	public ImageCycleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** One banner picture. */
	public static class ImageInfo {
	}
}

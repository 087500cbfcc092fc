package com.example.fulibuy.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

/** A modal dialog without title or frame that shows the given layout (a spinner and a word). */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context, int layoutResId) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(layoutResId);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}
}

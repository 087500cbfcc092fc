/*
 * Keeps at most one loading dialog in a static field. Showing a dialog first dismisses any earlier
 * one, and dismissing clears the field.
 */
package com.example.fulibuy.utils;

import android.content.Context;

import com.example.fulibuy.view.LoadingDialog;
import com.dorvobex.R;

/**
 * 全局唯一的"加载中"对话框。关闭时没有对话框也不出错，可重复调用
 */
public class DialogUtil {

	private static LoadingDialog dialog;

	public static void DialogShow(Context context) {
		// Closing the old dialog first stops a second call from leaving the first dialog on screen
		// with no reference left to close it.
		DialogDismiss();
		dialog = new LoadingDialog(context, R.layout.view_tips_loading);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	public static void DialogDismiss() {
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			dialog = null;
		}
	}
}

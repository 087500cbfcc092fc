/*
 * Looks up a descendant view by id under a given root view.
 */
package com.example.fulibuy.utils;

import android.view.View;

/**
 * 在一个根视图里按 id 找子视图
 */
public class ViewFindUtils {

	public static View find(View view, int id) {
		return view.findViewById(id);
	}
}

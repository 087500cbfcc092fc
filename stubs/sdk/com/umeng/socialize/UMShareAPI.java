/*
 * Stand-in for the share SDK (com.umeng.socialize): ShareAction starts no other activity,
 * so there is no activity result to hand on.
 */
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {

	private static UMShareAPI instance;

	private UMShareAPI() {
	}

	public static synchronized UMShareAPI get(Context context) {
		if (instance == null) {
			instance = new UMShareAPI();
		}
		return instance;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}

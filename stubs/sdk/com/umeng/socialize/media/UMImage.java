/*
 * Stand-in for the share SDK (com.umeng.socialize): the picture (by url) a share carries.
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

	private final String url;

	public UMImage(Context context, String url) {
		this.url = url;
	}
}

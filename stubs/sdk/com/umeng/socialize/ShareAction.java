/*
 * Stand-in for the share SDK (com.umeng.socialize), written from this app's calls
 * (first/SunShareDetailActivity, first/ZeroActivity). No share platform can be reached here:
 * open() answers the callback with onCancel (for the first platform offered) on the main looper.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareAction {

	private final Activity activity;
	private UMImage media;
	private String text;
	private String title;
	private String targetUrl;
	private SHARE_MEDIA[] displayList = new SHARE_MEDIA[0];
	private UMShareListener callback;

	public ShareAction(Activity activity) {
		this.activity = activity;
	}

	public ShareAction withMedia(UMImage media) {
		this.media = media;
		return this;
	}

	public ShareAction withText(String text) {
		this.text = text;
		return this;
	}

	public ShareAction withTitle(String title) {
		this.title = title;
		return this;
	}

	public ShareAction withTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
		return this;
	}

	public ShareAction setDisplayList(SHARE_MEDIA... list) {
		this.displayList = list;
		return this;
	}

	public ShareAction setCallback(UMShareListener callback) {
		this.callback = callback;
		return this;
	}

	public void open() {
		final UMShareListener listener = callback;
		if (listener == null) {
			return;
		}
		final SHARE_MEDIA platform = displayList.length > 0 ? displayList[0] : null;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onCancel(platform);
			}
		});
	}
}

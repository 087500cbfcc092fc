/*
 * Stand-in for the QQ sign-in SDK (com.tencent.tauth), written from this app's own calls
 * (fifty/LoginActivity, fifty/PersonalInfoActivity). There is no QQ here: login() answers
 * onCancel, unless a test's own call set an openid with setTestOpenId(String); then the next
 * login answers onComplete with the JSON the callers parse ({"openid": ...}).
 */
package com.tencent.tauth;

import org.json.JSONException;
import org.json.JSONObject;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class Tencent {

	/** openid the next login answers with; set only by a test's own call */
	private static String testOpenId;

	private final String appId;
	private final Context context;

	private Tencent(String appId, Context context) {
		this.appId = appId;
		this.context = context;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId, context);
	}

	/** Test hook: the next login() answers onComplete with this openid (null: onCancel again). */
	public static synchronized void setTestOpenId(String openid) {
		testOpenId = openid;
	}

	private static synchronized String takeTestOpenId() {
		String openid = testOpenId;
		testOpenId = null;
		return openid;
	}

	/** Answers on the main looper, as the QQ app's answer would come back. */
	public void login(Activity activity, String scope, final IUiListener listener) {
		final String openid = takeTestOpenId();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (openid == null) {
					listener.onCancel();
					return;
				}
				try {
					JSONObject response = new JSONObject();
					response.put("openid", openid);
					listener.onComplete(response);
				} catch (JSONException e) {
					listener.onError(new UiError());
				}
			}
		});
	}

	/** login() answers by itself (no QQ activity is started), so a result has nothing to hand on. */
	public static void onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
	}
}

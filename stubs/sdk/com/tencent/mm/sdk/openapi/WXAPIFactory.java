/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk): makes the API object. WeChat is never
 * installed here, so isWXAppInstalled() is false and nothing can be registered or sent.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelmsg.SendAuth;

public class WXAPIFactory {

	private WXAPIFactory() {
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean isWXAppInstalled() {
				return false;
			}

			@Override
			public boolean registerApp(String appId) {
				return false;
			}

			@Override
			public boolean sendReq(SendAuth.Req req) {
				return false;
			}
		};
	}
}

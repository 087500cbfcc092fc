/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk): the API object this app calls
 * (fifty/LoginActivity, fifty/PersonalInfoActivity). There is no WeChat here.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelmsg.SendAuth;

public interface IWXAPI {

	boolean isWXAppInstalled();

	boolean registerApp(String appId);

	boolean sendReq(SendAuth.Req req);
}

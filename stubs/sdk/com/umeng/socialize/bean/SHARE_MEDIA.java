/*
 * Stand-in for the share SDK (com.umeng.socialize): the platforms this app offers.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	QQ, WEIXIN, QZONE, WEIXIN_CIRCLE
}

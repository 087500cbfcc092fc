/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk): the sign-in request this app fills in
 * (scope, state) before it sends it.
 */
package com.tencent.mm.sdk.modelmsg;

public final class SendAuth {

	private SendAuth() {
	}

	public static class Req {
		public String scope;
		public String state;
	}
}

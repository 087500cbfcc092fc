/*
 * Stand-in for the share SDK (com.umeng.socialize): its debug log, written to android.util.Log.
 */
package com.umeng.socialize.utils;

public class Log {

	private Log() {
	}

	public static void d(String tag, String msg) {
		android.util.Log.d(tag, msg);
	}
}

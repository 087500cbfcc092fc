/*
 * Logs at info level, and turns a null message into the text "null".
 */
package com.example.fulibuy.utils;

import android.util.Log;

/**
 * 日志
 */
public class LogUtils {

	public static void i(String tag, String msg) {
		Log.i(tag, msg + "");
	}
}

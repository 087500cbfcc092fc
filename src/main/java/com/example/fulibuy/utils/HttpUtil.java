/*
 * Sends GET and POST requests through one shared asynchronous client and hands each response to
 * the caller's handler.
 */
package com.example.fulibuy.utils;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

/**
 * 网络请求：所有请求共用一个 AsyncHttpClient，地址都是完整的 url。
 * 每个请求有自己的 HttpContext（共用的那个只作父级）：同时发出的请求若共用一个，
 * 一个请求会用上另一个请求已放回的连接（No wrapped connection），页面就收不到数据
 */
public class HttpUtil {

	/**
	 * Created once when the class loads and reused by all three methods, so any setting made on it
	 * applies to every request.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient() {
		@Override
		protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext,
				HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler,
				Context context) {
			// A BasicHttpContext built on a parent reads missing attributes from that parent but
			// stores new ones locally. Each request therefore still sees shared values, while its
			// own connection state stays out of the other requests.
			return super.newAsyncHttpRequest(client, new BasicHttpContext(httpContext), uriRequest,
					contentType, responseHandler, context);
		}
	};

	public static void get(String url, AsyncHttpResponseHandler handler) {
		client.get(url, handler);
	}

	public static void get(String url, RequestParams params,
			AsyncHttpResponseHandler handler) {
		client.get(url, params, handler);
	}

	public static void post(String url, RequestParams params,
			AsyncHttpResponseHandler handler) {
		client.post(url, params, handler);
	}
}

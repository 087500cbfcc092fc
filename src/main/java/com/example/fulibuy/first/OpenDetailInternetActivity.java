/*
 * Shows a web page full-screen without a title bar, loading the URL passed in the "opendetail"
 * intent extra into a WebView with JavaScript turned on; the back button just closes the screen.
 */
package com.example.fulibuy.first;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorvobex.R;

/**
 * @功能: 通过浏览器加载揭晓详情页
 */
public class OpenDetailInternetActivity extends Activity {
	private WebView web_detail;// 加载网页的布局
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.opendetial_internet);
		
		init_view();
	}
	
	
	/**
	 * 布局初始化
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void init_view() {
		web_detail = (WebView) findViewById(R.id.web_detail);
		
		web_detail.setWebChromeClient(new WebChromeClient());
		// A default WebViewClient keeps link clicks loading inside this WebView instead of handing
		// them to another app.
		web_detail.setWebViewClient(new WebViewClient());
		web_detail.getSettings().setJavaScriptEnabled(true);

		web_detail.loadUrl(getIntent().getStringExtra("opendetail"));
	}
	
	
	/**
	 * 返回事件
	 * 
	 * @param v
	 */
	public void back(View v) {
		this.finish();
	}
}

/*
 * Full-screen page without a title bar that loads the user agreement web page into a WebView;
 * back(View) closes it.
 */
package com.example.fulibuy.fifty;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;

import com.dorvobex.R;

/**
 * 一元福利购用户协议（注册第一步和设置页打开）
 */
public class AgreementActivity extends Activity {
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.personal_agreement);
		webView = (WebView) findViewById(R.id.webView);
		webView.loadUrl("https://m.shop.example/Wap/Single/agreement");
	}

	/*
	 * 返回
	 */
	public void back(View v) {
		finish();
	}
}

/*
 * Shows the payment page whose address arrives in the "url" intent extra inside a WebView with
 * JavaScript enabled, under a fixed title.
 */
package com.example.fulibuy.fourty;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dorvobex.R;

public class PayWebActivity extends Activity {
	private WebView web_chongzhi;// 充值WebView
	private TextView title;// 标题栏
	private String url,auth;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉标题栏
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.goodsdetail_huichao_pay);
		url = getIntent().getStringExtra("url");
		init_view();
	}
	/**
	 * Called from the layout; it only closes the screen and sends no broadcast.
	 */
	public void back(View view) {
		finish();
	}
	private void init_view() {
		web_chongzhi = (WebView) findViewById(R.id.web_chongzhi);
		title = (TextView) findViewById(R.id.title);
		title.setText("订单支付");
		web_chongzhi.setWebChromeClient(new WebChromeClient());
		// A plain WebViewClient keeps link navigation inside this WebView instead of passing it to
		// an external browser.
		web_chongzhi.setWebViewClient(new WebViewClient());
		// 支持JavaScript
		web_chongzhi.getSettings().setJavaScriptEnabled(true);
		web_chongzhi.loadUrl(url);
	}
	
}

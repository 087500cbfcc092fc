/*
 * Opens the top-up page in a WebView, passing the amount and auth token from the intent extras as
 * query parameters.
 */
package com.example.fulibuy.fifty;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorvobex.R;

public class ChongZhiWebActivity extends Activity {

	private WebView web_chongzhi;
	private String money;
	private String auth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.goodsdetail_huichao_pay);
		money = getIntent().getStringExtra("money");
		auth = getIntent().getStringExtra("auth");
		init_view();
	}

	public void back(View v) {
		this.finish();
	}

	private void init_view() {
		// String concatenation turns a missing extra into the literal text "null" in the query.
		String url = "https://m.shop.example/Wap/Tobits/toBitsMem?money=" + money + "&auth="
				+ auth;
		web_chongzhi = (WebView) findViewById(R.id.web_chongzhi);
		web_chongzhi.setWebChromeClient(new WebChromeClient());
		// A plain WebViewClient keeps link navigation inside this view instead of handing it to a
		// browser.
		web_chongzhi.setWebViewClient(new WebViewClient());
		web_chongzhi.getSettings().setJavaScriptEnabled(true);
		web_chongzhi.loadUrl(url);
	}
}

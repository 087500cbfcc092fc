/*
 * Loads the page named by the "fx" intent extra into a WebView in the home_find layout, with
 * JavaScript turned on; back finishes the activity.
 */
package com.example.fulibuy.first;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorvobex.R;

public class FindActivity extends Activity {
	private WebView web_find;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.home_find);
		init_view();
	}

	private void init_view() {
		web_find = (WebView) findViewById(R.id.web_find);
		web_find.setWebChromeClient(new WebChromeClient());
		// Setting a plain WebViewClient keeps link navigation inside this WebView; the
		// WebChromeClient is attached alongside it.
		web_find.setWebViewClient(new WebViewClient());
		web_find.getSettings().setJavaScriptEnabled(true);

		String fx_url = getIntent().getStringExtra("fx");
		web_find.loadUrl(fx_url);
	}

	public void back(View v) {
		finish();
	}
}

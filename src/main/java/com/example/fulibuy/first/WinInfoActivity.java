/*
 * Shows a full-screen page that loads the URL from the "link" extra into a WebView; back simply
 * closes the activity.
 */
package com.example.fulibuy.first;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;

import com.dorvobex.R;

public class WinInfoActivity extends Activity {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.home_goodsdetail_win_info);
		webView = (WebView) findViewById(R.id.web_wininfo);
		webView.loadUrl(getIntent().getStringExtra("link"));
	}

	public void back(View v) {
		finish();
	}

}

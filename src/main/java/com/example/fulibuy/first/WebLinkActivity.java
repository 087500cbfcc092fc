package com.example.fulibuy.first;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dorvobex.R;

/**
 * Shows the web page of the "link" extra under the title of the "name" extra (a home banner).
 */
public class WebLinkActivity extends Activity {
	private WebView webView;
	private TextView text_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_web);
		text_title = (TextView) findViewById(R.id.text_title);
		text_title.setText(getIntent().getStringExtra("name"));
		webView = (WebView) findViewById(R.id.webView);
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("link"));
	}

	public void back(View v) {
		finish();
	}
}

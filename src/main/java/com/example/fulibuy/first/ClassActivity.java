/*
 * Shows a single web page whose address arrives in the "fgkt" intent extra, using the home_find
 * layout shared with the other web screens and retitling it 福购课堂; back, taking the clicked View,
 * finishes the activity.
 */
package com.example.fulibuy.first;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import com.dorvobex.R;

public class ClassActivity extends Activity {
	private WebView web_find;
	private TextView text_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.home_find);
		init_view();
	}

	private void init_view() {
		text_title = (TextView) findViewById(R.id.text_title);
		text_title.setText("福购课堂");
		web_find = (WebView) findViewById(R.id.web_find);
		String fgkt_url = getIntent().getStringExtra("fgkt");
		web_find.loadUrl(fgkt_url);
	}

	public void back(View v) {
		finish();
	}
}

/*
 * Shows one help page: onCreate reads the "title" and "url" extras from the launching intent, then
 * init_view puts the title in the header text and loads the address into the web view.
 */
package com.example.fulibuy.fifty;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import com.dorvobex.R;

public class HelpCenterInfoActivity extends Activity{
	private String title,url;//跳转标题和链接
	private TextView text_helptitle;
	private WebView web_helpcenter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.personal_helpcenter_info);
		title=this.getIntent().getStringExtra("title");
		url=this.getIntent().getStringExtra("url");
		
		init_view();
	}
	/*
	 * 初始化控件
	 */
	private void init_view() {
		text_helptitle=(TextView) this.findViewById(R.id.text_helptitle);
		web_helpcenter=(WebView) this.findViewById(R.id.web_helpcenter);
		//设置传入的标题
		text_helptitle.setText(title);
		// The page comes only from the caller's "url" extra, and the web view keeps its default
		// settings because none are changed here.
		web_helpcenter.loadUrl(url);
	}
	/*
	 * 返回
	 */
	public void back(View v){
		// Closes this screen and returns to whichever activity started it.
		finish();
	}
}

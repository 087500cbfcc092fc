/*
 * Settings screen with four actions: clearing the image cache, opening the about page, opening the
 * user agreement, and logging out. The cache size is worked out from the files in the image
 * loader's disk cache directory and recomputed after clearing. Logout needs a stored auth token in
 * the "user" preferences. When the server accepts the logout, all of those preferences are
 * cleared, a logout broadcast is sent and the screen closes.
 */
package com.example.fulibuy.fifty;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvobex.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.Locale;

/**
 * 设置：清除图片缓存、关于我们、用户协议、退出登录（未登录也可进入）
 */
public class SettingActivity extends Activity implements View.OnClickListener {
	private RelativeLayout layout_clearcache, layout_aboutus, layout_xieyi;
	private TextView text_cache;
	private Button btn_exitload;
	private SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.personal_setting);
		init_view();
	}

	/*
	 * 返回
	 */
	public void back(View v) {
		finish();
	}

	private void init_view() {
		preferences = getSharedPreferences("user", Context.MODE_PRIVATE);
		layout_clearcache = (RelativeLayout) findViewById(R.id.layout_clearcache);
		layout_aboutus = (RelativeLayout) findViewById(R.id.layout_aboutus);
		layout_xieyi = (RelativeLayout) findViewById(R.id.layout_xieyi);
		text_cache = (TextView) findViewById(R.id.text_cache);
		btn_exitload = (Button) findViewById(R.id.btn_exitload);
		layout_clearcache.setOnClickListener(this);
		layout_aboutus.setOnClickListener(this);
		layout_xieyi.setOnClickListener(this);
		btn_exitload.setOnClickListener(this);
		text_cache.setText(getCacheSize());
	}

	// 图片缓存大小
	private String getCacheSize() {
		long size = 0;
		// If the ImageLoader singleton was never initialised, its disk cache is not read and the
		// size shows as 0.00M.
		if (ImageLoader.getInstance().isInited()) {
			File[] files = ImageLoader.getInstance().getDiskCache().getDirectory().listFiles();
			// listFiles returns null when the directory cannot be listed, which also leaves the
			// size at 0.
			if (files != null) {
				for (File f : files) {
					// Only the files directly in the cache directory are summed.
					size += f.length();
				}
			}
		}
		// Converts bytes to megabytes with two decimals, e.g. 3,670,016 bytes shows as 3.50M;
		// Locale.US keeps the decimal separator a dot.
		return String.format(Locale.US, "%.2fM", size / 1024f / 1024f);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_clearcache:// 清除缓存
			if (ImageLoader.getInstance().isInited()) {
				ImageLoader.getInstance().clearMemoryCache();
				ImageLoader.getInstance().clearDiskCache();
			}
			text_cache.setText(getCacheSize());
			Toast.makeText(this, "缓存已清除", Toast.LENGTH_SHORT).show();
			break;
		case R.id.layout_aboutus:// 关于我们
			startActivity(new Intent(this, AboutUsActivity.class));
			break;
		case R.id.layout_xieyi:// 用户协议
			startActivity(new Intent(this, AgreementActivity.class));
			break;
		case R.id.btn_exitload:// 退出登录
			// An empty auth value, or none stored, counts as not logged in, and no request is
			// sent.
			if ("".equals(preferences.getString("auth", ""))) {
				Toast.makeText(this, "您还未登录", Toast.LENGTH_SHORT).show();
			} else {
				logout();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 退出登录
	 */
	private void logout() {
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://m.shop.example/Wap/Single/loginout", new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					Toast.makeText(SettingActivity.this, response.getString("info"),
							Toast.LENGTH_SHORT).show();
					// The server's info is shown in both cases; only an ok value other than "n"
					// removes the local login.
					if (!"n".equals(response.getString("ok"))) {
						// clear() removes every key in the user preferences, not only auth.
						preferences.edit().clear().commit();
						// Components registered for this action are told about the logout.
						sendBroadcast(new Intent("COM.EXAMPLE.DORVOBEX.EXITLOAD"));
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}

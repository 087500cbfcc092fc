/*
 * Daily check-in screen. onCreate reads the auth token from the user preferences, shows the
 * current month, and fetches this month's check-in record. Tapping the check-in button posts a
 * check-in with the same token. When ok is not "n", each response's data object goes to
 * showStatus, which shows the day count and either a disabled "checked in" button or an enabled
 * check-in button.
 */
package com.example.fulibuy.fifty;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.example.fulibuy.utils.DialogUtil;
import com.example.fulibuy.utils.HttpUtil;
import com.example.fulibuy.utils.LogUtils;
import com.dorvobex.R;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 每日签到：显示本月已签到天数，每天可签到一次
 */
public class SignInActivity extends Activity implements View.OnClickListener {
	private TextView text_daynumber, text_tomtips, text_month;
	private Button btn_signin;
	/**
	 * Read once in onCreate and sent as-is with both requests, even when empty; the server's
	 * answer decides what is shown.
	 */
	private String auth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.personal_signin);
		auth = getSharedPreferences("user", Context.MODE_PRIVATE).getString("auth", "");
		init_view();
		init_GetSignInRecord();
	}

	/*
	 * 返回
	 */
	public void back(View v) {
		finish();
	}

	private void init_view() {
		text_daynumber = (TextView) findViewById(R.id.text_daynumber);
		text_tomtips = (TextView) findViewById(R.id.text_tomtips);
		text_month = (TextView) findViewById(R.id.popupwindow_calendar_month);
		btn_signin = (Button) findViewById(R.id.btn_signin);
		// The month label comes from the device clock, not from the server response.
		text_month.setText(new SimpleDateFormat("yyyy年MM月", Locale.CHINA).format(new Date()));
		btn_signin.setOnClickListener(this);
	}

	// 显示签到状态
	private void showStatus(JSONObject data) throws JSONException {
		// getString also accepts a numeric JSON value, so days may arrive as a number or as text.
		text_daynumber.setText("本月已签到" + data.getString("days") + "天");
		// status 1 means today is already checked in, so the button is disabled and a second post
		// is blocked; any other status enables it again.
		if (1 == data.getInt("status")) {
			btn_signin.setText("已签到");
			btn_signin.setBackgroundResource(R.drawable.qd_kong);
			btn_signin.setEnabled(false);
			text_tomtips.setText("今日已签到，明天再来吧");
		} else {
			btn_signin.setText("签到");
			btn_signin.setBackgroundResource(R.drawable.qiandao);
			btn_signin.setEnabled(true);
			text_tomtips.setText("今日还未签到");
		}
	}

	// 获取签到记录
	private void init_GetSignInRecord() {
		RequestParams params = new RequestParams();
		params.put("auth", auth);
		HttpUtil.get("https://m.shop.example/Wap/Single/signIndex", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						// The record fetch shows no loading dialog, unlike the check-in post.
						LogUtils.i("签到记录", "" + response);
						try {
							String ok = response.getString("ok");
							if ("n".equals(ok)) {
								Toast.makeText(SignInActivity.this,
										response.getString("info"), Toast.LENGTH_SHORT).show();
							} else {
								showStatus(response.getJSONObject("data"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString, throwable);
						Toast.makeText(SignInActivity.this, "服务器连接失败，请稍后再试！",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	@Override
	public void onClick(View v) {
		// This listener is registered only on btn_signin, so every click here is a check-in.
		DialogUtil.DialogShow(this);
		RequestParams params = new RequestParams();
		params.put("auth", auth);
		HttpUtil.post("https://m.shop.example/Wap/Single/signIn", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						LogUtils.i("签到", "" + response);
						try {
							// The server's info message is shown whether or not the check-in
							// succeeded.
							Toast.makeText(SignInActivity.this, response.getString("info"),
									Toast.LENGTH_SHORT).show();
							if (!"n".equals(response.getString("ok"))) {
								showStatus(response.getJSONObject("data"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Runs after the try block, so the dialog is dismissed even when parsing
						// throws.
						DialogUtil.DialogDismiss();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString, throwable);
						DialogUtil.DialogDismiss();
						Toast.makeText(SignInActivity.this, "服务器连接失败，请稍后再试！",
								Toast.LENGTH_SHORT).show();
					}
				});
	}
}

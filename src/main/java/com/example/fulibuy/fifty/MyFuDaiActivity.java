/*
 * Shows the user's three balances and links to four detail screens. init_view opens a
 * non-cancelable loading dialog, binds the rows and calls init_GetData. That method requests the
 * user record with the saved "auth" token and copies flg_fuyuan, flg_score and packet_count into
 * fields and text views. Each response callback closes the dialog. onClick later passes the stored
 * balance values as extras to FuBiActivity and FuFenActivity, while the card and red-packet rows
 * open their screens without extras.
 */
package com.example.fulibuy.fifty;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.fulibuy.utils.HttpUtil;
import com.example.fulibuy.utils.LogUtils;
import com.example.fulibuy.view.LoadingDialog;
import com.dorvobex.R;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFuDaiActivity extends Activity implements OnClickListener {
	/**
	 * Tappable rows, each routed to its own case in onClick.
	 */
	private RelativeLayout layout_fubi, layout_fufen, layout_fuka,
			layout_hongbao;
	private TextView text_fubi, text_fufen, text_hongbao;
	private SharedPreferences preferences;
	/**
	 * Balance strings from the user record; they stay null until a successful response fills them.
	 */
	private String auth, flg_fuyuan, flg_score, packet_count;
	/**
	 * Loading dialog that blocks the screen from init_view until a response callback dismisses it.
	 */
	private LoadingDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.personal_fudai);
		init_view();
	}

	/*
	 * 返回
	 */
	public void back(View v) {
		this.finish();
	}

	/*
	 * 点击返回回去
	 */
	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	/*
	 * 初始化控件
	 */
	private void init_view() {
		dialog = new LoadingDialog(MyFuDaiActivity.this,
				R.layout.view_tips_loading);
		// Neither back nor outside taps close it, so the rows cannot be tapped until the request
		// finishes.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		layout_fubi = (RelativeLayout) findViewById(R.id.layout_fubi);
		layout_fufen = (RelativeLayout) findViewById(R.id.layout_fufen);
		layout_fuka = (RelativeLayout) findViewById(R.id.layout_fuka);
		layout_hongbao = (RelativeLayout) findViewById(R.id.layout_hongbao);
		text_fubi = (TextView) findViewById(R.id.text_fubi);
		text_fufen = (TextView) findViewById(R.id.text_fufen);
		text_hongbao = (TextView) findViewById(R.id.text_hongbao);
		layout_fubi.setOnClickListener(this);
		layout_fufen.setOnClickListener(this);
		layout_fuka.setOnClickListener(this);
		layout_hongbao.setOnClickListener(this);
		preferences = getSharedPreferences("user", Context.MODE_PRIVATE);
		// Defaults to "" when no login has been saved; the request is still sent with that value.
		auth = preferences.getString("auth", "");
		init_GetData();
	}

	private void init_GetData() {
		RequestParams params = new RequestParams();
		params.put("auth", auth);
		HttpUtil.get("https://m.shop.example/Wap/Single/getUser", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						LogUtils.i("个人信息", response + "");
						try {
							// "n" shows the server's "info" message; any other value reads the
							// three fields from "data".
							String ok = response.getString("ok");
							if ("n".equals(ok))
								Toast.makeText(MyFuDaiActivity.this,
										response.getString("info"),
										Toast.LENGTH_LONG).show();
							else {
								JSONObject res = response.getJSONObject("data");
								flg_fuyuan = res.getString("flg_fuyuan");
								flg_score = res.getString("flg_score");
								packet_count = res.getString("packet_count");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Runs after the try block, so it also runs on an "n" reply or a parse
						// error; the fields then keep their earlier values, null on first load.
						// Example: packet_count "3", flg_score "120" and flg_fuyuan "5.00" display
						// as "3个", "120分" and "￥5.00".
						text_hongbao.setText(packet_count + "个");
						text_fufen.setText(flg_score + "分");
						text_fubi.setText("￥" + flg_fuyuan);
						// The null and isShowing check lets any of the callbacks below dismiss
						// safely, whichever one the library calls.
						if (dialog != null && dialog.isShowing())
							dialog.dismiss();
					}

					// The library calls the failure overload that matches the body it received:
					// this one for a body that is not JSON, the next two for a JSON object or
					// array. Each one closes the dialog and shows the same message.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						if (dialog != null && dialog.isShowing())
							dialog.dismiss();
						Toast.makeText(MyFuDaiActivity.this, "服务器连接失败，请稍后再试！",
								Toast.LENGTH_LONG).show();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						if (dialog != null && dialog.isShowing())
							dialog.dismiss();
						Toast.makeText(MyFuDaiActivity.this, "服务器连接失败，请稍后再试！",
								Toast.LENGTH_LONG).show();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONArray errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						if (dialog != null && dialog.isShowing())
							dialog.dismiss();
						Toast.makeText(MyFuDaiActivity.this, "服务器连接失败，请稍后再试！",
								Toast.LENGTH_LONG).show();
					}

					// A top-level JSON array is not read as user data; it only closes the dialog.
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONArray response) {
						super.onSuccess(statusCode, headers, response);
						if (dialog != null && dialog.isShowing())
							dialog.dismiss();
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_fubi: {
			Intent intent1 = new Intent();
			// Sends the current flg_fuyuan, which is still null if the request failed or the reply
			// was "n".
			intent1.putExtra("fubi", flg_fuyuan);
			intent1.setClass(MyFuDaiActivity.this, FuBiActivity.class);
			startActivity(intent1);
		}
			break;
		case R.id.layout_fufen: {
			Intent intent2 = new Intent();
			// Sends flg_score on the same terms as the coin balance above.
			intent2.putExtra("fufen", flg_score);
			intent2.setClass(MyFuDaiActivity.this, FuFenActivity.class);
			startActivity(intent2);
		}
			break;
		case R.id.layout_fuka: {
			// The card zone and the red-packet screen open without extras.
			Intent intent3 = new Intent();// 福卡专区
			intent3.setClass(MyFuDaiActivity.this, FuKaZoneActivity.class);
			startActivity(intent3);
		}
			break;
		case R.id.layout_hongbao: {
			Intent intent4 = new Intent();// 红包
			intent4.setClass(MyFuDaiActivity.this, BalletActivity.class);
			startActivity(intent4);
		}
			break;
		default:
			break;
		}
	}
}

/*
 * Binds a phone number by SMS code in one of two modes, chosen by the "flag" extra. "0" serves an
 * existing account and shows a bound or unbound layout from the "mobile" extra. Any other flag
 * completes a WeChat or QQ sign-up using ids from the extras. The user must first request a code:
 * init_GetCode stores the server's RegisterInfo, sets codeSent and starts the TimeCount countdown.
 * The bind step then posts info's number with the typed code. In third-party mode a successful
 * bind chains to init_Load, which saves session fields to the "user" preferences and finishes.
 */
package com.example.fulibuy.fifty;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.example.fulibuy.model.RegisterInfo;
import com.example.fulibuy.utils.DialogUtil;
import com.example.fulibuy.utils.LogUtils;
import com.example.fulibuy.utils.RegularExpression;
import com.dorvobex.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BindPhoneActivity extends Activity implements View.OnClickListener {

	private String phonenumber;
	private Button but_getcode;
	private Button but_bind;
	private EditText edit_phonenumber;
	private EditText edit_code;
	private RelativeLayout layout_bind;
	private LinearLayout layout_unbind;
	private FrameLayout layout_parent;
	private SharedPreferences.Editor edit_user;
	private RegisterInfo info;
	/**
	 * Becomes true only after the server accepts a code request; onClick checks it so info is
	 * non-null before any bind call.
	 */
	private boolean codeSent = false;
	private String source;
	private String type;
	private String wx_openid;
	private String wx_unionid;
	private String qq_openid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.personal_bindphone);
		source = getIntent().getStringExtra("flag");
		if ("0".equals(source)) {
			phonenumber = getIntent().getStringExtra("mobile");
		} else {
			type = getIntent().getStringExtra("type");
			// Only "wx" reads the two WeChat ids; any other type, including null, is treated as
			// QQ.
			if ("wx".equals(type)) {
				wx_openid = getIntent().getStringExtra("wx_openid");
				wx_unionid = getIntent().getStringExtra("wx_unionid");
			} else {
				qq_openid = getIntent().getStringExtra("qq_openid");
			}
		}
		init_view();
	}

	public void back(View v) {
		finish();
	}

	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	private void init_view() {
		SharedPreferences prefer = getSharedPreferences("user",
				Context.MODE_PRIVATE);
		// Kept as a field so init_Load can write the session values after login.
		edit_user = prefer.edit();
		layout_parent = (FrameLayout) findViewById(R.id.layout_parent);
		layout_bind = (RelativeLayout) findViewById(R.id.layout_bind);
		layout_unbind = (LinearLayout) findViewById(R.id.layout_unbind);
		edit_phonenumber = (EditText) findViewById(R.id.edit_phonenumber);
		edit_code = (EditText) findViewById(R.id.edit_code);
		but_getcode = (Button) findViewById(R.id.but_getcode);
		but_bind = (Button) findViewById(R.id.but_bind);
		LogUtils.i("绑定电话", phonenumber);
		if ("0".equals(source)) {
			// An empty number shows the input form and wires the buttons. Any other value,
			// including a missing extra (null), shows the bound layout with no listeners attached.
			if ("".equals(phonenumber)) {
				layout_bind.setVisibility(View.GONE);
				layout_unbind.setVisibility(View.VISIBLE);
				but_getcode.setOnClickListener(this);
				but_bind.setOnClickListener(this);
			} else {
				layout_bind.setVisibility(View.VISIBLE);
				layout_unbind.setVisibility(View.GONE);
			}
		} else {
			// Third-party mode always needs a number, so the input form is always shown.
			layout_bind.setVisibility(View.GONE);
			layout_unbind.setVisibility(View.VISIBLE);
			but_getcode.setOnClickListener(this);
			but_bind.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.but_getcode:
			String phone = edit_phonenumber.getText().toString().trim();
			// The number must pass RegularExpression.isMobileNO before any request is sent.
			if (RegularExpression.isMobileNO(phone)) {
				init_GetCode(phone);
			} else {
				Toast.makeText(BindPhoneActivity.this, "您输入的手机号格式不正确，请重新输入",
						Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.but_bind:
			String code = edit_code.getText().toString().trim();
			if (codeSent) {
				if ("".equals(code)) {
					Toast.makeText(BindPhoneActivity.this, "请输入验证码", Toast.LENGTH_LONG)
							.show();
				} else {
					// "0" binds to the existing account; every other flag goes through the
					// WeChat/QQ registration path.
					if ("0".equals(source)) {
						init_BindPhone(code);
					} else {
						init_BindPhoneWithWxOrQq(code);
					}
				}
			} else {
				Toast.makeText(BindPhoneActivity.this, "请先获取输入码", Toast.LENGTH_LONG).show();
			}
			break;
		}
	}

	private void init_GetCode(String phone) {
		// Shown before the request; every callback of this request dismisses it.
		DialogUtil.DialogShow(this);
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("mob", phone);
		client.post("https://m.shop.example/Wap/Single/sendsams", params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					String ok = response.getString("ok");
					if ("n".equals(ok)) {
						Toast.makeText(BindPhoneActivity.this,
								response.getString("info"), Toast.LENGTH_LONG).show();
					} else {
						// "data" carries the confirmed number and an expiry in seconds, read under
						// the key "exipre" as the server sends it.
						JSONObject res = response.getJSONObject("data");
						info = new RegisterInfo();
						info.setMob(res.getString("mob"));
						info.setRsterExpire(res.getInt("exipre"));
						// Seconds become milliseconds with one-second ticks; an expiry of 60 gives
						// a 60000 ms countdown.
						timeCount = new TimeCount(info.getRsterExpire() * 1000, 1000);
						timeCount.start();
						codeSent = true;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				DialogUtil.DialogDismiss();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				DialogUtil.DialogDismiss();
				Toast.makeText(BindPhoneActivity.this, "服务器连接失败，请稍后再试！", Toast.LENGTH_LONG)
						.show();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				DialogUtil.DialogDismiss();
				Toast.makeText(BindPhoneActivity.this, "服务器连接失败，请稍后再试！", Toast.LENGTH_LONG)
						.show();
			}
		});
	}

	private void init_BindPhone(final String code) {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		// Uses the number the server returned, not the text field, so edits made after requesting
		// a code do not change which number is bound.
		params.put("mob", info.getMob());
		params.put("smscode", code);
		client.post("https://m.shop.example/Wap/Single/mobBindings", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							String ok = response.getString("ok");
							if ("n".equals(ok)) {
								Toast.makeText(BindPhoneActivity.this,
										response.getString("info"), Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(BindPhoneActivity.this,
										"手机号绑定成功！", Toast.LENGTH_LONG).show();
								// Result code 1 tells the caller the binding succeeded.
								setResult(1);
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					// This request shows no dialog, and failure only calls super, so the user sees
					// no message.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
					}
				});
	}

	TimeCount timeCount;

	/**
	 * Disables the code button and shows the remaining seconds while ticking, then re-enables it
	 * with its retry label when done.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() { // 计时完毕时触发
			but_getcode.setText("重新验证");
			but_getcode.setBackgroundResource(R.drawable.anniu);
			but_getcode.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) { // 计时过程显示
			but_getcode.setClickable(false);
			but_getcode.setBackgroundResource(R.drawable.anniu_hui);
			// Integer division truncates: 59999 ms remaining shows as 59.
			but_getcode.setText(millisUntilFinished / 1000 + "秒");
		}
	}

	/**
	 * 微信、QQ登录绑定方法
	 */
	private void init_BindPhoneWithWxOrQq(String code) {
		DialogUtil.DialogShow(this);
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		// WeChat sends both ids and QQ sends only its openid; type, the server-confirmed number,
		// the code and an empty "friends" field are always sent.
		if ("wx".equals(type)) {
			params.put("wx_openid", wx_openid);
			params.put("wx_unionid", wx_unionid);
		} else {
			params.put("qq_openid", qq_openid);
		}
		params.put("type", type);
		params.put("mobile", info.getMob());
		params.put("smscode", code);
		params.put("friends", "");
		client.post("https://m.shop.example/Wap/Single/other_ways_register", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						LogUtils.i("微信绑定结果", "" + response);
						try {
							String ok = response.getString("ok");
							if ("n".equals(ok)) {
								Toast.makeText(BindPhoneActivity.this,
										response.getString("info"),
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(BindPhoneActivity.this, "绑定成功",
										Toast.LENGTH_SHORT).show();
								// Logs in with the same id init_Load posts for each type: the
								// unionid for WeChat, the openid for QQ.
								if ("wx".equals(type)) {
									init_Load(wx_unionid);
								} else {
									init_Load(qq_openid);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						DialogUtil.DialogDismiss();
					}

					// The JSONArray error variant only dismisses the dialog; the other two failure
					// variants also show an error toast.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONArray errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						DialogUtil.DialogDismiss();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						DialogUtil.DialogDismiss();
						Toast.makeText(BindPhoneActivity.this, "服务器连接失败，请稍后再试！",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						DialogUtil.DialogDismiss();
						Toast.makeText(BindPhoneActivity.this, "服务器连接失败，请稍后再试！",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * 微信、QQ登录
	 */
	private void init_Load(String id) {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		// The request type comes from the type field, not from the id passed in.
		if ("wx".equals(type)) {
			params.put("type", "wx");
			params.put("wx_unionid", id);
		} else {
			params.put("type", "qq");
			params.put("qq_openid", id);
		}
		client.post("https://m.shop.example/Wap/Single/otherWaysLogin", params,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							String ok = response.getString("ok");
							if ("n".equals(ok)) {
								Toast.makeText(BindPhoneActivity.this,
										response.getString("info"),
										Toast.LENGTH_SHORT).show();
							} else {
								JSONObject res = response.getJSONObject("data");
								// Copies the login fields into the "user" preferences; "auth" is
								// the value other screens read to sign their requests. commit
								// writes synchronously before the broadcast below.
								edit_user.putString("uid", res.getString("uid"));
								edit_user.putString("reg_key",
										res.getString("reg_key"));
								edit_user.putString("user_status",
										res.getString("user_status"));
								edit_user.putString("username",
										res.getString("username"));
								edit_user.putString("last_time",
										res.getString("last_time"));
								edit_user.putString("password",
										res.getString("password"));
								edit_user.putString("auth",
										res.getString("auth"));
								edit_user.putString("mobile",
										res.getString("mobile"));
								edit_user.commit();
							}
							// Runs for both outcomes, including a refusal, so the activity always
							// closes after a parsed reply. This uses the global sendBroadcast, not
							// LocalBroadcastManager.
							sendBroadcast(new Intent("COM.EXAMPLE.DORVOBEX.LOAD"));
							finish();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					// Only calls super; the activity stays open with no message shown.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
					}
				});
	}
}

/*
 * Signs a user in by one of three routes: a username and password posted to the login endpoint, a
 * QQ authorisation whose openid is checked and then exchanged for a session, or a WeChat
 * authorisation request sent to the WeChat app. After a successful password or QQ login, the
 * returned account fields are written to the "user" SharedPreferences file and a
 * COM.EXAMPLE.DORVOBEX.LOAD broadcast is sent. onCreate registers a receiver for that same action
 * that calls finish, so any such broadcast closes this screen, and onDestroy unregisters it. QQ
 * results come back through onActivityResult into a BaseUiListener, and a QQ account the server
 * reports as unbound is routed to BindPhoneActivity instead.
 */
package com.example.fulibuy.fifty;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.fulibuy.utils.DialogUtil;
import com.example.fulibuy.utils.HttpUtil;
import com.example.fulibuy.utils.LogUtils;
import com.dorvobex.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class LoginActivity extends Activity implements OnClickListener {
	/**
	 * Input boxes whose trimmed text is copied into username and pass each time the login button
	 * is tapped.
	 */
	private EditText loadnumber, password;
	private String username, pass;
	private TextView goRegister, text_forget;
	private Button btnload;
	private ImageView back;
	/**
	 * WeChat API handle, created on the first WeChat tap and reused on later taps.
	 */
	private IWXAPI api;
	/**
	 * Caller's "source" extra; "shopcar" makes a successful password login end with RESULT_OK and
	 * no extras, any other value ends it with result code 1 and the auth token.
	 */
	private String source;
	private Tencent mTencent;
	/**
	 * Editor on the "user" preferences, opened in init_view and used only by init_OtherWaysLogin
	 * to save the QQ-login account.
	 */
	private SharedPreferences.Editor edit_user;
	/**
	 * "data" value from the checkUser response: 0 sends the user to BindPhoneActivity, any other
	 * number logs in directly.
	 */
	private int alreadyhas;
	private RelativeLayout layout_vxload, layout_qqload;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		source = this.getIntent().getStringExtra("source");
		// Registered before the layout is set so the receiver is active for the whole life of the
		// screen; the matching unregister is in onDestroy.
		registerBroadcastReceiver();
		this.setContentView(R.layout.activity_login);
		init_view();
	}

	/*
	 * 返回
	 */
	public void back(View v) {
		finish();
	}

	@Override
	protected void onDestroy() {
		// Pairs with registerBroadcastReceiver in onCreate, so a login broadcast can no longer
		// call finish on this screen once it is destroyed.
		unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}

	private void init_view() {
		SharedPreferences prefer = getSharedPreferences("user",
				Context.MODE_PRIVATE);
		edit_user = prefer.edit();
		// Built with the application context rather than this activity; qqLogin starts
		// authorisation through this instance.
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",
				getApplicationContext());
		goRegister = (TextView) findViewById(R.id.text_goregister);
		text_forget = (TextView) findViewById(R.id.text_forget);
		loadnumber = (EditText) findViewById(R.id.edit_loadnumber);
		password = (EditText) findViewById(R.id.edit_password);
		btnload = (Button) findViewById(R.id.btnload);
		layout_vxload = (RelativeLayout) findViewById(R.id.layout_vxload);
		layout_qqload = (RelativeLayout) findViewById(R.id.layout_qqload);
		// 监听
		btnload.setOnClickListener(this);
		goRegister.setOnClickListener(this);
		layout_vxload.setOnClickListener(this);
		layout_qqload.setOnClickListener(this);
		text_forget.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnload:// 登录
			init_Login();
			break;
		case R.id.text_forget:// 忘记密码
			startActivity(new Intent(LoginActivity.this,
					ForgetPassAvtivity.class));
			break;
		case R.id.text_goregister:// 去注册
			startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
			break;
		case R.id.layout_qqload:
			qqLogin();
			break;
		case R.id.layout_vxload:
			// Created lazily so the WeChat handle is only built when the user actually chooses
			// WeChat login.
			if (api == null) {
				api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
			}
			// Stops here with a prompt when WeChat is not installed, before any registration or
			// request is made.
			if (!api.isWXAppInstalled()) {
				Toast.makeText(LoginActivity.this, "未检测到微信，请先安装微信",
						Toast.LENGTH_SHORT).show();
				return;
			}
			// The app id is registered before sending; the request asks for the snsapi_userinfo
			// scope and carries a fixed state string.
			api.registerApp("YOUR_WX_APP_ID");
			final SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			req.state = "dorvobex";
			api.sendReq(req);
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Closes without calling setResult, so the caller receives RESULT_CANCELED.
		finish();
	};

	// ----------------------QQ-------------------------------------
	private void qqLogin() {
		// The dialog opened here is closed by one of BaseUiListener's three callbacks.
		DialogUtil.DialogShow(LoginActivity.this);
		mTencent.login(this, "get_user_info", new BaseUiListener());
	}

	// 正常登陆
	private void init_Login() {
		// Trimming means input made only of spaces becomes "" and shows the prompt below instead
		// of sending a request.
		username = loadnumber.getText().toString().trim();
		pass = password.getText().toString().trim();
		if ("".equals(username))
			Toast.makeText(this, "请输入用户名", Toast.LENGTH_LONG).show();
		else if ("".equals(pass))
			Toast.makeText(this, "请输入密码", Toast.LENGTH_LONG).show();
		else
			checkUser();
	}

	/**
	 * Posts the credentials through HttpUtil; the dialog shown first is dismissed in onFinish
	 * whatever the outcome.
	 */
	private void checkUser() {
		DialogUtil.DialogShow(LoginActivity.this);
		RequestParams params = new RequestParams();
		params.put("username", username);
		params.put("password", pass);
		HttpUtil.post("https://m.shop.example/Wap/Single/login", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						System.out.println("登录信息" + response.optString("info"));
						try {
							// "ok" equal to "n" means the login was refused and the server's
							// "info" text is shown; any other value is treated as success. A
							// missing key throws JSONException, which skips the rest of this
							// block.
							String ok = response.getString("ok");
							if ("n".equals(ok))
								Toast.makeText(LoginActivity.this,
										response.getString("info"),
										Toast.LENGTH_LONG).show();
							else {
								// Every field is read before commit, so one missing key throws
								// before anything is saved and the stored user stays unchanged.
								JSONObject res = response.getJSONObject("data");
								SharedPreferences sharedPreferences = getSharedPreferences(
										"user", Context.MODE_PRIVATE);
								SharedPreferences.Editor editor = sharedPreferences.edit();
								editor.putString("uid", res.getString("uid"));
								editor.putString("username",
										res.getString("username"));
								editor.putString("password",
										res.getString("password"));
								editor.putString("reg_key",
										res.getString("reg_key"));
								editor.putString("last_time",
										res.getString("last_time"));
								editor.putString("user_status",
										res.getString("user_status"));
								editor.putString("auth", res.getString("auth"));
								// commit writes synchronously, so the new auth token is on disk
								// before the broadcast below lets other screens react.
								editor.commit();
								Toast.makeText(LoginActivity.this,
										response.getString("info"),
										Toast.LENGTH_LONG).show();
								// This screen's own receiver also gets the broadcast and calls
								// finish; setResult below still runs first because it happens
								// inside this same callback.
								Intent mIntent = new Intent("COM.EXAMPLE.DORVOBEX.LOAD");
								LoginActivity.this.sendBroadcast(mIntent);
								if ("shopcar".equals(source)) {// 购物车跳过来的 直接finish
									setResult(RESULT_OK);
									finish();
								} else {
									Intent i = new Intent();
									i.putExtra("auth", res.getString("auth"));
									// Result code 1 carries the fresh "auth" token back to the
									// caller in the intent extras.
									setResult(1, i);
									finish();
								}
							}
							// Reached only when parsing succeeded; after an exception the dialog
							// is closed by onFinish instead.
							DialogUtil.DialogDismiss();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						DialogUtil.DialogDismiss();
					}

					@Override
					public void onFinish() {
						// onFinish runs after both the success and failure callbacks, so the
						// dialog closes even when the JSON could not be parsed.
						DialogUtil.DialogDismiss();
						super.onFinish();
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Passes the activity result to the QQ SDK, which delivers the login outcome to this new
		// BaseUiListener rather than the one given to login().
		IUiListener myListener = new BaseUiListener();
		/**
		 * 当您调用QQ登录接口login()或其他Tencent类的接口时，需要传入一个实现IUiListener接口的listener， 用于接收异步返回的结果。
		 */
		Tencent.onActivityResultData(requestCode, resultCode, data, myListener);
	}

	/**
	 * 自定义监听器实现IUiListener接口后，需要实现的3个方法 onComplete完成 onError错误 onCancel取消
	 */
	private class BaseUiListener implements IUiListener {
		@Override
		public void onCancel() {
			// Cancel shows a short notice and closes the dialog opened in qqLogin.
			Toast.makeText(LoginActivity.this, "取消登录", Toast.LENGTH_SHORT)
					.show();
			DialogUtil.DialogDismiss();
		}

		@Override
		public void onComplete(Object response) {
			DialogUtil.DialogDismiss();
			try {
				// The SDK's completion object is cast to JSONObject; only its "openid" is used, to
				// ask the server whether that QQ account is already bound.
				String openid = ((JSONObject) response).getString("openid");
				init_CheckUser(openid);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onError(UiError error) {
			// An error only closes the dialog, with no message to the user.
			DialogUtil.DialogDismiss();
		}
	}

	/**
	 * Asks the server whether the QQ openid is already linked to an account. It uses its own
	 * AsyncHttpClient instead of HttpUtil and shows no dialog, so a failure here leaves no visible
	 * sign.
	 */
	private void init_CheckUser(final String openid) {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("type", "qq");
		params.put("qq_openid", openid);
		client.post("https://m.shop.example/Wap/Single/checkUser", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						LogUtils.i("判断是否存在", response + "");
						try {
							String ok = response.getString("ok");
							if ("n".equals(ok))
								Toast.makeText(LoginActivity.this,
										response.getString("info"),
										Toast.LENGTH_SHORT).show();
							else {
								alreadyhas = response.getInt("data");
								// With 0 the openid is handed to BindPhoneActivity with source "1"
								// and type "qq"; with any other value init_OtherWaysLogin
								// exchanges it for a session.
								if (alreadyhas == 0) {
									Intent i = new Intent();
									i.putExtra("source", "1");
									i.putExtra("type", "qq");
									i.putExtra("qq_openid", openid);
									i.setClass(LoginActivity.this,
											BindPhoneActivity.class);
									startActivity(i);
								} else
									init_OtherWaysLogin(openid);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
					}
				});
	}

	/**
	 * Logs in with the bound QQ openid and stores the returned account through edit_user,
	 * including mobile and carnum, which the password login does not save.
	 */
	private void init_OtherWaysLogin(String openid) {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("type", "qq");
		params.put("qq_openid", openid);
		client.post("https://m.shop.example/Wap/Single/otherWaysLogin", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						LogUtils.i("微信登录结果", response.optString("info") + "");
						try {
							String ok = response.getString("ok");
							if ("n".equals(ok))
								Toast.makeText(LoginActivity.this,
										response.getString("info"),
										Toast.LENGTH_SHORT).show();
							else {
								JSONObject res = response.getJSONObject("data");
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
								edit_user.putString("auth", res.getString("auth"));
								edit_user.putString("mobile",
										res.getString("mobile"));
								edit_user.putString("carnum",
										res.getString("carnum"));
								// Saved before the broadcast so listeners see the new session;
								// finish below and the receiver both close the screen.
								edit_user.commit();
								Intent mIntent = new Intent("COM.EXAMPLE.DORVOBEX.LOAD");
								LoginActivity.this.sendBroadcast(mIntent);
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
					}
				});
	}

	@SuppressWarnings("deprecation")
	public void registerBroadcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("COM.EXAMPLE.DORVOBEX.LOAD");
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only the login action is matched; the filter registered above admits no other
			// action.
			if (action.equals("COM.EXAMPLE.DORVOBEX.LOAD")) {
				finish();
			}
		}
	};
}

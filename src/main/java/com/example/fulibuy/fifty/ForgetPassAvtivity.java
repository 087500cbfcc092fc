/*
 * Resets a forgotten password in two steps. Tapping the get-code text posts the phone number. A
 * successful reply fills a RegisterInfo with the phone echoed by the server and an expiry in
 * seconds, sets codeSent, and starts a countdown that blocks tapping until it ends. The change
 * button proceeds only when codeSent is true, then posts the stored phone, the typed code and the
 * new password, and the screen closes on success. In both steps a reply with ok "n" shows the
 * server's "info" text.
 */
package com.example.fulibuy.fifty;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.fulibuy.model.RegisterInfo;
import com.example.fulibuy.utils.DialogUtil;
import com.dorvobex.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPassAvtivity extends Activity {

	private EditText edit_phone;
	private EditText edit_password;
	private EditText edit_code;
	private TextView text_getcode;
	private Button btnchange;

	private Context context;
	/**
	 * Gates the change button, becoming true only after a successful code request, and nothing
	 * here sets it back to false.
	 */
	private boolean codeSent = false;
	/**
	 * Keeps the phone number the server confirmed, and init_ChangePass sends this value rather
	 * than whatever edit_phone holds now.
	 */
	private RegisterInfo info;
	/**
	 * A new timer replaces this one after each successful code request.
	 */
	private TimeCount timeCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.personal_forgetpass);
		init_view();
	}

	public void back(View v) {
		this.finish();
	}

	private void init_view() {
		context = this;
		edit_phone = (EditText) findViewById(R.id.edit_phone);
		edit_code = (EditText) findViewById(R.id.edit_code);
		edit_password = (EditText) findViewById(R.id.edit_password);
		text_getcode = (TextView) findViewById(R.id.text_getcode);
		btnchange = (Button) findViewById(R.id.btnchange);

		text_getcode.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String phone = edit_phone.getText().toString().trim();
				// The phone is not checked locally, so an empty field is still posted.
				init_GetCode(phone);
			}
		});

		btnchange.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String code = edit_code.getText().toString().trim();
				String pass = edit_password.getText().toString().trim();
				// codeSent becomes true only after info is assigned, which keeps info non-null
				// when init_ChangePass reads it.
				if (codeSent) {
					init_ChangePass(code, pass);
				} else {
					Toast.makeText(ForgetPassAvtivity.this, "请先获取验证码", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private void init_GetCode(String phone) {
		// The progress dialog covers only the code request, and the paths below dismiss it after
		// the reply or a failure.
		DialogUtil.DialogShow(this);
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("mob", phone);
		client.post("https://m.shop.example/Wap/Single/sendsams", params, new JsonHttpResponseHandler() {
			public void onSuccess(int statusCode, Header[] headers,
					org.json.JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					String ok = response.getString("ok");
					if ("n".equals(ok)) {
						Toast.makeText(ForgetPassAvtivity.this,
								response.getString("info"), Toast.LENGTH_SHORT).show();
					} else {
						// Reads "mob" and "exipre" from the "data" object, and a missing key
						// throws and leaves codeSent false.
						JSONObject res = response.getJSONObject("data");
						info = new RegisterInfo();
						info.setMob(res.getString("mob"));
						info.setRsterExpire(res.getInt("exipre"));
						codeSent = true;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Placed after the try/catch so the dialog closes even when parsing fails.
				DialogUtil.DialogDismiss();
				// The countdown needs an info object, so a first request rejected with "n" starts
				// no timer.
				if (info != null) {
					// The expiry is in seconds, so a value of 60 gives a 60000 ms run with one
					// tick each second.
					timeCount = new TimeCount(info.getRsterExpire() * 1000, 1000);// 构造CountDownTimer对象
					timeCount.start();
				}
			};

			public void onFailure(int statusCode,
					org.apache.http.Header[] headers, java.lang.String res,
					java.lang.Throwable t) {
				super.onFailure(statusCode, headers, res, t);
				DialogUtil.DialogDismiss();
				Toast.makeText(ForgetPassAvtivity.this, "服务器连接失败，请稍后再试！", Toast.LENGTH_SHORT).show();
			};

			public void onFailure(int statusCode,
					org.apache.http.Header[] headers, java.lang.Throwable t,
					JSONObject errorResponse) {
				super.onFailure(statusCode, headers, t, errorResponse);
				DialogUtil.DialogDismiss();
				Toast.makeText(ForgetPassAvtivity.this, "服务器连接失败，请稍后再试！", Toast.LENGTH_SHORT).show();
			};
		});
	}

	private void init_ChangePass(String code, String pass) {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		// Sends the number the server confirmed, not the current field text.
		params.put("smsmob", info.getMob());
		params.put("smsCode", code);
		params.put("newass", pass);
		client.post("https://m.shop.example/Wap/Single/pasRetrieve", params,
				new JsonHttpResponseHandler() {
					public void onSuccess(int statusCode, Header[] headers,
							org.json.JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							String ok = response.getString("ok");
							if ("n".equals(ok)) {
								Toast.makeText(ForgetPassAvtivity.this,
										response.getString("info"), Toast.LENGTH_SHORT).show();
							} else {
								ForgetPassAvtivity.this.finish();
								Toast.makeText(ForgetPassAvtivity.this, "修改成功",
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					};

					// Only the failure overload with a JSONArray body is overridden, and it defers
					// to the base handler.
					public void onFailure(int statusCode,
							org.apache.http.Header[] headers,
							java.lang.Throwable t, JSONArray errorResponse) {
						super.onFailure(statusCode, headers, t, errorResponse);
					};
				});
	}

	/* 定义一个倒计时的内部类 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() { // 计时完毕时触发
			// When time runs out the text resets and tapping is re-enabled, so a new code can be
			// requested.
			text_getcode.setText("重新验证");
			text_getcode.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Clickable is cleared on every tick and stays off until onFinish.
			text_getcode.setClickable(false);// 防止重复点击
			// For example, 45000 ms left is shown as 45 followed by the seconds unit.
			text_getcode.setText(millisUntilFinished / 1000 + "秒");
		}
	}
}

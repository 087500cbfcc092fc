/*
 * Changes the logged-in user's password. A click copies the trimmed old, new and repeated entries
 * into fields and posts them with the stored auth token. No local comparison of the two new
 * entries is made, so any mismatch is reported back through the server's "info" text. On success
 * every stored login value in the "user" preferences is blanked, an exit-login broadcast goes out,
 * and the login screen opens so the user signs in again with the new password.
 */
package com.example.fulibuy.fifty;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dorvobex.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangePassActivity extends Activity {

	private EditText edit_oldpassword;
	private EditText edit_newpassword;
	private EditText edit_repassword;
	private Button btn_ok;
	/**
	 * These are snapshots of the inputs taken at click time, and init_ChangePass reads them, so
	 * they must be set before it is called.
	 */
	private String oldpass;
	private String newpass;
	private String repass;
	private String auth;
	/**
	 * Created once in init_view and reused by the success callback to wipe the session.
	 */
	private Editor editor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.personal_info_changepassword);
		init_view();
	}

	private void init_view() {
		SharedPreferences preferences = getSharedPreferences("user", MODE_PRIVATE);
		auth = preferences.getString("auth", "");
		editor = preferences.edit();
		edit_oldpassword = (EditText) findViewById(R.id.edit_oldpassword);
		edit_newpassword = (EditText) findViewById(R.id.edit_newpassword);
		edit_repassword = (EditText) findViewById(R.id.edit_repassword);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				oldpass = edit_oldpassword.getText().toString().trim();
				newpass = edit_newpassword.getText().toString().trim();
				repass = edit_repassword.getText().toString().trim();
				init_ChangePass();
			}
		});
	}

	public void back(View v) {
		this.finish();
	}

	private void init_ChangePass() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("old", oldpass);
		params.put("new", newpass);
		// "rnew" carries the repeated entry exactly as typed.
		params.put("rnew", repass);
		params.put("auth", auth);
		client.post("https://m.shop.example/Wap/Single/setPaswrd", params, new JsonHttpResponseHandler() {
			public void onSuccess(int statusCode, Header[] headers,
					org.json.JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					String ok = response.getString("ok");
					if ("n".equals(ok)) {
						Toast.makeText(ChangePassActivity.this,
								response.getString("info"), Toast.LENGTH_LONG)
								.show();
					} else {
						// Blanking every session key, auth included, logs the user out locally, so
						// later requests carry an empty token.
						editor.putString("uid", "");
						editor.putString("username", "");
						editor.putString("session_id", "");
						editor.putString("password", "");
						editor.putString("reg_key", "");
						editor.putString("last_time", "");
						editor.putString("user_status", "");
						editor.putString("auth", "");
						editor.commit();
						// 广播通知退出登录
						Intent mIntent = new Intent("COM.EXAMPLE.DORVOBEX.EXITLOAD");
						sendBroadcast(mIntent);
						Toast.makeText(ChangePassActivity.this, "修改成功",
								Toast.LENGTH_LONG).show();
						// The login screen is started before this one finishes, so it takes this
						// screen's place.
						startActivity(new Intent(ChangePassActivity.this,
								LoginActivity.class));
						ChangePassActivity.this.finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			};

			// Passes straight to the base handler, with no dialog or toast on this path.
			public void onFailure(int statusCode,
					org.apache.http.Header[] headers, java.lang.String res,
					java.lang.Throwable t) {
				super.onFailure(statusCode, headers, res, t);

			};
		});
	}

}

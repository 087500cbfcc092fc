/*
 * Lets the user change their nickname. The current name arrives in the launching intent's
 * "username" extra and prefills the field. A click shows the shared progress dialog and posts the
 * trimmed text with the stored auth token. If the server accepts, the new name is saved under
 * "username" in the "user" preferences, result code 1 is set and the screen closes. A reply with
 * ok "n" shows the server's "info" text and keeps the screen open, and connection failures dismiss
 * the dialog and show a retry message.
 */
package com.example.fulibuy.fifty;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.example.fulibuy.utils.DialogUtil;
import com.dorvobex.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangNameActivity extends Activity implements OnClickListener {

	private Button btnchange;
	private EditText edit_changename;
	/**
	 * Comes from the caller's "username" extra and is null if that extra is absent, which leaves
	 * the field empty.
	 */
	private String prename;
	/**
	 * Read from the "user" preferences with an empty-string default and sent with the rename
	 * request.
	 */
	private String auth;
	private Editor editor;
	private SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because requesting a window feature after content is
		// set throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		prename = getIntent().getStringExtra("username");
		setContentView(R.layout.personal_editname);
		init_view();
	}

	private void init_view() {
		preferences = getSharedPreferences("user", MODE_PRIVATE);
		editor = preferences.edit();
		auth = preferences.getString("auth", "");
		edit_changename = (EditText) findViewById(R.id.edit_changename);
		edit_changename.setText(prename);
		btnchange = (Button) findViewById(R.id.btnchange);
		btnchange.setOnClickListener(this);
	}

	/**
	 * Takes a View so it can serve as a click handler, and simply closes the screen.
	 */
	public void back(View v) {
		this.finish();
	}

	@Override
	public void onBackPressed() {
		this.finish();
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		// The dialog opens before the request starts, and the reply and failure handlers below
		// dismiss it.
		DialogUtil.DialogShow(this);
		// Trimming removes surrounding spaces, but an empty result is still sent to the server.
		final String name = edit_changename.getText().toString().trim();
		change_Data(name);
	}

	private void change_Data(final String name) {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("nick", name);
		params.put("auth", auth);
		client.post("https://m.shop.example/Wap/Single/setNickName", params, new JsonHttpResponseHandler() {
			public void onSuccess(int statusCode, Header[] headers,
					org.json.JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					String ok = response.getString("ok");
					// The server reports rejection with ok equal to "n", and any other value is
					// treated as success.
					if ("n".equals(ok)) {
						Toast.makeText(ChangNameActivity.this,
								response.getString("info"), Toast.LENGTH_LONG)
								.show();
						DialogUtil.DialogDismiss();
					} else {
						Toast.makeText(ChangNameActivity.this, "修改成功",
								Toast.LENGTH_LONG).show();
						// The stored name changes only after the server accepts it, so anything
						// reading "username" later sees the new nickname.
						editor.putString("username", name);
						editor.commit();
						// Result code 1 tells the launching screen the name was changed.
						setResult(1);
						ChangNameActivity.this.finish();
						DialogUtil.DialogDismiss();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			};

			// Two failure overloads cover a plain-text error body and a JSON error body, and both
			// react the same way.
			public void onFailure(int statusCode,
					org.apache.http.Header[] headers, java.lang.String res,
					java.lang.Throwable t) {
				super.onFailure(statusCode, headers, res, t);
				DialogUtil.DialogDismiss();
				Toast.makeText(ChangNameActivity.this, "服务器连接失败，请稍后再试！",
						Toast.LENGTH_LONG).show();
			};

			public void onFailure(int statusCode,
					org.apache.http.Header[] headers, java.lang.Throwable t,
					org.json.JSONObject errorResponse) {
				super.onFailure(statusCode, headers, t, errorResponse);
				DialogUtil.DialogDismiss();
				Toast.makeText(ChangNameActivity.this, "服务器连接失败，请稍后再试！",
						Toast.LENGTH_LONG).show();
			};
		});
	}
}

/*
 * Lists help articles fetched from the server and opens the chosen one in HelpCenterInfoActivity.
 * onCreate binds an ArrayAdapter to the titles list and starts the request. On success, titles and
 * urls are refilled side by side and the adapter is notified, so list position i maps to
 * urls.get(i) when a row is clicked. A loading dialog is shown while the request runs.
 */
package com.example.fulibuy.fifty;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.example.fulibuy.utils.DialogUtil;
import com.example.fulibuy.utils.HttpUtil;
import com.example.fulibuy.utils.LogUtils;
import com.dorvobex.R;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 帮助中心：帮助文章列表，点击一篇打开 HelpCenterInfoActivity
 */
public class HelpCenterActivity extends Activity implements OnItemClickListener {
	private ListView list_helpcenter;
	/**
	 * titles and urls are parallel lists, cleared and filled together so that their indexes line
	 * up.
	 */
	private List<String> titles = new ArrayList<String>();
	private List<String> urls = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.personal_helpcenter);
		list_helpcenter = (ListView) findViewById(R.id.list_helpcenter);
		// The ArrayAdapter wraps the titles list itself, so refilling titles and calling
		// notifyDataSetChanged is enough to refresh the rows.
		adapter = new ArrayAdapter<String>(this, R.layout.personal_helpcenter_item,
				R.id.text_helpcenter, titles);
		list_helpcenter.setAdapter(adapter);
		list_helpcenter.setOnItemClickListener(this);
		init_GetHelpList();
	}

	/*
	 * 返回
	 */
	public void back(View v) {
		finish();
	}

	private void init_GetHelpList() {
		DialogUtil.DialogShow(this);
		HttpUtil.get("https://m.shop.example/Wap/Single/helpList", new RequestParams(),
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						LogUtils.i("帮助中心", "" + response);
						try {
							String ok = response.getString("ok");
							// The server marks failure with ok equal to "n" and puts the reason in
							// info; any other ok value is handled as success.
							if ("n".equals(ok)) {
								Toast.makeText(HelpCenterActivity.this,
										response.getString("info"), Toast.LENGTH_SHORT).show();
							} else {
								// Each element must have both title and url; a missing key throws
								// JSONException, which is caught and logged, and the dialog is
								// still dismissed after the catch.
								JSONArray data = response.getJSONArray("data");
								titles.clear();
								urls.clear();
								for (int i = 0; i < data.length(); i++) {
									JSONObject item = data.getJSONObject(i);
									titles.add(item.getString("title"));
									urls.add(item.getString("url"));
								}
								adapter.notifyDataSetChanged();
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
						Toast.makeText(HelpCenterActivity.this, "服务器连接失败，请稍后再试！",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent i = new Intent();
		i.setClass(this, HelpCenterInfoActivity.class);
		// The article's title and url go to the next screen as extras under the keys "title" and
		// "url".
		i.putExtra("title", titles.get(position));
		i.putExtra("url", urls.get(position));
		startActivity(i);
	}
}

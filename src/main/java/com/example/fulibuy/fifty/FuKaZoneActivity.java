/*
 * Shows the card zone list. onCreate registers a receiver for a refresh action, then init_view
 * reads auth from the "user" preferences, binds a new adapter over datalist and fetches fukazone.
 * Each successful reply appends one FukaZone per array element and notifies the adapter, while a
 * refusal toasts the server's info text. On the refresh broadcast the list is cleared and
 * init_view runs again, refetching through a newly built adapter.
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
import android.view.Window;
import android.widget.ListView;
import android.widget.Toast;

import com.example.fulibuy.adapter.FuKaZoneAdapter;
import com.example.fulibuy.model.FukaZone;
import com.example.fulibuy.utils.DialogUtil;
import com.example.fulibuy.utils.HttpUtil;
import com.example.fulibuy.utils.LogUtils;
import com.dorvobex.R;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 福卡专区
 */

public class FuKaZoneActivity extends Activity {

	private Context context;
	private ListView list_fukazone;
	private FuKaZoneAdapter adapter;
	/**
	 * Shared by the adapter and the reply handler. The handler only appends, so the list must be
	 * cleared before any refetch.
	 */
	private List<FukaZone> datalist = new ArrayList<FukaZone>();
	private SharedPreferences preferences;
	private String auth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.personal_fukazone);
		// The receiver is registered before the first fetch, so a refresh broadcast can arrive at
		// any time after creation.
		registerBroadcastReceiver();
		init_view();
	}

	private void init_view() {
		context = this;
		preferences = getSharedPreferences("user", Context.MODE_PRIVATE);
		auth = preferences.getString("auth", "");
		list_fukazone = (ListView) findViewById(R.id.list_fukazone);
		adapter = new FuKaZoneAdapter(datalist, context);
		list_fukazone.setAdapter(adapter);
		init_GetData();
	}

	// 获取福卡专区数据
	private void init_GetData() {
		// A global dialog is shown for each fetch. DialogDismiss hides it after a reply is parsed
		// or on failure.
		DialogUtil.DialogShow(context);
		RequestParams params = new RequestParams();
		params.put("auth", auth);
		HttpUtil.get("https://m.shop.example/Wap/Single/fukazone", params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				LogUtils.i("福卡列表", response + "");
				try {
					String ok = response.getString("ok");
					// Any value other than "n" counts as success, and data is read as an array of
					// objects with gid, charge, number and images.
					if (!"n".equals(ok)) {
						JSONArray res = response.getJSONArray("data");
						for (int i = 0; i < res.length(); i++) {
							FukaZone bean = new FukaZone();
							bean.setGid(res.getJSONObject(i).getString("gid"));
							bean.setCharge(res.getJSONObject(i).getString(
									"charge"));
							bean.setNumber(res.getJSONObject(i).getInt("number"));
							bean.setImages(res.getJSONObject(i).getString(
									"images"));
							datalist.add(bean);
						}
						adapter.notifyDataSetChanged();
					} else {
						Toast.makeText(context, response.getString("info"),
								Toast.LENGTH_SHORT).show();
					}
					// Placed after both branches, so a refusal also closes the dialog.
					DialogUtil.DialogDismiss();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				DialogUtil.DialogDismiss();
				Toast.makeText(context, "服务器连接失败，请稍后再试！", Toast.LENGTH_SHORT)
						.show();
			}
		});
	}

	public void back(View v) {
		this.finish();
	}

	//系统返回键
	@Override
	public void onBackPressed() {
		this.finish();
		super.onBackPressed();
	}

	// 注册一个广播来接收福卡数据刷新
	public void registerBroadcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		// Action string that other screens must broadcast to make this list reload.
		myIntentFilter.addAction("COM.EXAMPLE.DORVOBEX.FUKADATAREFRESH");
		// 注册广播
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	// 定义广播
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("COM.EXAMPLE.DORVOBEX.FUKADATAREFRESH")) {
				// Without this clear, the refetch would append a second copy of every card,
				// because the handler only adds.
				datalist.clear();
				// init_view also re-reads auth and builds a new adapter, so a changed login is
				// picked up on refresh.
				init_view();
			}
		}
	};
}

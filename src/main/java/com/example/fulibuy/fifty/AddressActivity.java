/*
 * Shows the signed-in user's shipping addresses, fetched from the server, and lets the user return
 * one to the caller, open AddAddressActivity to add one, or delete one. onCreate reads the
 * caller's extras, registers a local delete receiver and calls init_view. init_view builds the
 * list over the shared datalist and starts the fetch, which appends rows and refreshes the
 * adapter. A delete broadcast carries an address id to init_DeleteAddress. On success that method
 * clears datalist and reruns init_view. Any chosen address goes back under the "addressinfo" extra
 * with result code 0.
 */
package com.example.fulibuy.fifty;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Toast;

import com.example.fulibuy.adapter.AddressAdapter;
import com.example.fulibuy.model.AddressList;
import com.example.fulibuy.utils.LogUtils;
import com.example.fulibuy.view.LoadingDialog;
import com.example.fulibuy.view.SwipeListView;
import com.dorvobex.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressActivity extends Activity implements AdapterView.OnItemClickListener {

	/**
	 * Only the value "0" makes list taps select an address and return it.
	 */
	private String infochange;
	private SwipeListView list_address;
	private Button add_address;
	/**
	 * The same list backs every adapter built in init_view; fetches append to it, so it must be
	 * cleared before any reload or rows appear twice.
	 */
	private List<AddressList> datalist = new ArrayList<AddressList>();
	private AddressAdapter adapter;
	private String auth;
	private String flag;
	private LoadingDialog dialog;
	/**
	 * Caller tag read from the "source" extra; back handling acts on "WinnerInfo" and "Personal"
	 * only.
	 */
	private String source = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.personal_address);
		source = getIntent().getStringExtra("source");
		infochange = getIntent().getStringExtra("infochange");
		// Registered here and unregistered in onDestroy, so delete requests are heard for the
		// activity's whole lifetime.
		registerBroadcastReceiver();
		init_view();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1 triggers a reload, and the request code is not checked. Clearing
		// first matters because the fetch appends.
		if (resultCode == 1) {
			datalist.clear();
			init_view();
		}
	}

	/**
	 * Rebuilds the screen and reloads it. It shows a fresh blocking dialog, binds a new adapter to
	 * datalist, rereads auth and starts the fetch, which dismisses the dialog.
	 */
	private void init_view() {
		dialog = new LoadingDialog(AddressActivity.this, R.layout.view_tips_loading);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

		add_address = (Button) findViewById(R.id.but_add);
		list_address = (SwipeListView) findViewById(R.id.list_address);
		if ("0".equals(infochange)) {
			list_address.setOnItemClickListener(this);
		}
		adapter = new AddressAdapter(datalist, AddressActivity.this);
		list_address.setAdapter(adapter);
		// Defaults to "" when no session is stored; every request in this class sends it.
		auth = getSharedPreferences("user", Context.MODE_PRIVATE).getString("auth", "");

		add_address.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(AddressActivity.this, AddAddressActivity.class);
				// Request code 2 is ignored on return; onActivityResult looks only at the result
				// code.
				startActivityForResult(i, 2);
			}
		});
		init_GetAddressData();
	}

	/**
	 * From "WinnerInfo" it returns the first address, if any; with three rows, entry 0 is sent.
	 * From "Personal" it just closes. Any other source leaves the activity open.
	 */
	public void back(View v) {
		if (source.equals("WinnerInfo")) {
			if (!datalist.isEmpty()) {
				Intent i = new Intent();
				i.putExtra("addressinfo", datalist.get(0));
				setResult(0, i);
			}
			finish();
		} else if (source.equals("Personal")) {
			finish();
		}
	}

	/**
	 * Returns the tapped row with result code 0, the same code back() uses for the first row.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent i = new Intent();
		i.putExtra("addressinfo", datalist.get(position));
		setResult(0, i);
		finish();
	}
	
	 /**
	  * Same branching as back(View), so the hardware key and the on-screen button return the same
	  * result.
	  */
	 public void onBackPressed() {
		 if(source.equals("WinnerInfo")){
				if(!datalist.isEmpty()){
					Intent i = new Intent();
					i.putExtra("addressinfo", datalist.get(0));
					setResult(0, i);
				}
				finish();
			}else if(source.equals("Personal")){
				finish();
			}
	}

	/**
	 * 获取收货地址信息
	 */
	private void init_GetAddressData() {
		// Posts auth to load the address list. Every callback path dismisses the loading dialog.
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("auth", auth);
		client.post("https://m.shop.example/Wap/Single/selAddress", params,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						LogUtils.i("收货地址列表", "" + response);
						try {
							String ok = response.getString("ok");
							// "n" means the server refused, and its "info" text is shown; any
							// other value is read as success.
							if ("n".equals(ok)) {
								Toast.makeText(AddressActivity.this, response.getString("info"), Toast.LENGTH_LONG)
										.show();
							} else {
								// Each element becomes one AddressList. Keys are used exactly as
								// the server spells them ("adressid", "defaultadress").
								JSONArray res = response.getJSONArray("data");
								for (int i = 0; i < res.length(); i++) {
									AddressList bean = new AddressList();
									bean.setAddress(res.getJSONObject(i).getString("address"));
									bean.setAddressid(res.getJSONObject(i).getString("adressid"));
									bean.setAlipay(res.getJSONObject(i).getString("alipay"));
									bean.setArea(res.getJSONObject(i).getString("area"));
									bean.setAreatext(res.getJSONObject(i).getString("areatext"));
									bean.setCity(res.getJSONObject(i).getString("city"));
									bean.setCreatetime(res.getJSONObject(i).getString("createtime"));
									bean.setDefaultAddress(res.getJSONObject(i).getString("defaultadress"));
									bean.setMobile(res.getJSONObject(i).getString("mobile"));
									bean.setName(res.getJSONObject(i).getString("name"));
									bean.setProvince(res.getJSONObject(i).getString("province"));
									bean.setTrue_name(res.getJSONObject(i).getString("true_name"));
									bean.setZip(res.getJSONObject(i).getString("zip"));
									datalist.add(bean);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Runs even after a parse error, so the list shows whatever rows were
						// added before the exception.
						adapter.notifyDataSetChanged();

						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						Toast.makeText(AddressActivity.this, "服务器连接失败，请稍后再试！", Toast.LENGTH_LONG).show();
					}

					// Covers error bodies that parse as JSON; it behaves like the string-body
					// failure above.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						Toast.makeText(AddressActivity.this, "服务器连接失败，请稍后再试！", Toast.LENGTH_LONG).show();
					}
				});
	}

	/**
	 * 删除地址
	 */
	public void init_DeleteAddress(String addressid) {
		// Posts auth plus the id. On success it clears datalist and calls init_view, which shows a
		// new dialog and refetches.
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("auth", auth);
		params.put("adressid", addressid);
		LogUtils.i("发送参数的id", addressid);
		client.post("https://m.shop.example/Wap/Single/delAddress", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					String ok = response.getString("ok");
					if ("n".equals(ok)) {
						Toast.makeText(AddressActivity.this,
								response.getString("info"), Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(AddressActivity.this, "地址删除成功", Toast.LENGTH_LONG).show();
						// Cleared before init_view because the fetch appends to this list.
						datalist.clear();
						init_view();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// Only the super call runs, so a failed delete shows nothing.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
			}
		});
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the delete action triggers a request; the log line below runs for every
			// received intent.
			if (intent.getAction().equals("COM.EXAMPLE.DORVOBEX.FLAG_DELADDRESS")) {
				init_DeleteAddress(intent.getStringExtra("addressid"));
			}
			LogUtils.i("广播接收的id", intent.getStringExtra("addressid"));
		}
	};

	public void registerBroadcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("COM.EXAMPLE.DORVOBEX.FLAG_DELADDRESS");
		// Uses LocalBroadcastManager, so only senders inside this app's process reach the
		// receiver.
		LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
	}

}

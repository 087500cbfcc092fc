/*
 * Lists paged point records. It shows the amount from the "fufen" extra, reads auth from the
 * "user" preferences and fetches page 0 of fateLists, ten records per request. Pull-to-refresh
 * resets page to 0 and load-more increments it, and both call init_GetData. Its reply clears the
 * shared datalist only when page is 0 and otherwise appends, then notifies the adapter and stops
 * the list's indicators. The loading dialog is shown once in init_view and dismissed by the first
 * reply.
 */
package com.example.fulibuy.fifty;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.example.fulibuy.adapter.FuFenAdapter;
import com.example.fulibuy.model.FateList;
import com.example.fulibuy.utils.HttpUtil;
import com.example.fulibuy.utils.LogUtils;
import com.example.fulibuy.view.LoadingDialog;
import com.example.fulibuy.view.XListView;
import com.dorvobex.R;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FuFenActivity extends Activity implements XListView.IXListViewListener {

	private Context context;
	private TextView text_fufen;
	private XListView list_fufen;
	private String auth;
	/**
	 * Page index shared by refresh, load-more and the reply handler. The handler reads it when the
	 * reply arrives, not when the request was sent.
	 */
	private int page = 0;
	private FuFenAdapter adapter;
	private List<FateList> datalist = new ArrayList<FateList>();
	private LoadingDialog dialog;
	private String fufen;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.personal_fudai_fufen);
		fufen = getIntent().getStringExtra("fufen");
		init_view();
	}

	public void back(View v) {
		this.finish();
	}

	private void init_view() {
		context = this;
		dialog = new LoadingDialog(context, R.layout.view_tips_loading);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		text_fufen = (TextView) findViewById(R.id.text_fufen);
		text_fufen.setText(fufen);
		list_fufen = (XListView) findViewById(R.id.list_fufen);
		list_fufen.setFocusable(false);
		list_fufen.setFooterDividersEnabled(false);
		list_fufen.setHeaderDividersEnabled(true);
		list_fufen.setPullLoadEnable(true);
		list_fufen.setPullRefreshEnable(true);
		list_fufen.setXListViewListener(this);
		adapter = new FuFenAdapter(datalist, context);
		list_fufen.setAdapter(adapter);
		auth = getSharedPreferences("user", Context.MODE_PRIVATE).getString(
				"auth", "");
		// Auth falls back to an empty string when nothing has been stored under "user".
		init_GetData(page);
	}

	private void init_GetData(final int pageIndex) {
		RequestParams params = new RequestParams();
		params.put("auth", auth);
		// Sends the page field; every caller here passes that same value as pageIndex.
		params.put("page", page);
		params.put("limit", 10);
		HttpUtil.get("https://m.shop.example/Wap/Single/fateLists", params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				LogUtils.i("福分", response + "");
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				// Page 0 replaces the list. For example, after two load-mores (page 2), the new
				// records are appended to the twenty already shown.
				if (page == 0) {
					datalist.clear();
				}
				try {
					String ok = response.getString("ok");
					if ("n".equals(ok)) {
						Toast.makeText(context, response.getString("info"),
								Toast.LENGTH_LONG).show();
					} else {
						JSONArray res = response.getJSONObject("data")
								.getJSONArray("list");
						// Each array element becomes one FateList holding its info, time and type
						// strings.
						for (int i = 0; i < res.length(); i++) {
							FateList bean = new FateList();
							bean.setBle_info(res.getJSONObject(i).getString(
									"ble_info"));
							bean.setBle_time(res.getJSONObject(i).getString(
									"ble_time"));
							bean.setBle_type(res.getJSONObject(i).getString(
									"ble_type"));
							datalist.add(bean);
						}
					}
					// Runs after both the refusal and success branches, so the pull indicators
					// stop even when the server answers "n".
					adapter.notifyDataSetChanged();
					onLoad();

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				// Stops the indicators on a failure as well, so the list can be pulled again.
				onLoad();
				Toast.makeText(context, "服务器连接失败，请稍后再试！", Toast.LENGTH_LONG)
						.show();
			}
		});

	}

	@Override
	public void onRefresh() {
		page = 0;
		init_GetData(page);
	}

	@Override
	public void onLoadMore() {
		// No upper bound is checked; a page past the end simply adds whatever the server returns,
		// possibly nothing.
		page += 1;
		init_GetData(page);
	}

	private void onLoad() {
		list_fufen.stopRefresh();
		list_fufen.stopLoadMore();
		// Shows the current local time as the last refresh time.
		list_fufen.setRefreshTime(new Date().toLocaleString());
	}

}

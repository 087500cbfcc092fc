/*
 * Shows a paged, pull-to-refresh list of share posts fetched from the server ten at a time, and
 * opens the detail screen for a tapped post. init_view makes this activity the XListView's
 * refresh, load-more and click listener, then requests page 0. onRefresh and onLoadMore set the
 * shared page counter and call init_GetShareData. Its handler appends parsed SunShare beans to
 * datalist, the same list the adapter displays. Clicking a row passes that bean's sun id to
 * SunShareDetailActivity.
 */
package com.example.fulibuy.first;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Toast;

import com.example.fulibuy.adapter.SunShareAdapter;
import com.example.fulibuy.model.SunShare;
import com.example.fulibuy.utils.DialogUtil;
import com.example.fulibuy.utils.HttpUtil;
import com.example.fulibuy.utils.LogUtils;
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

public class SunShareActivity extends Activity implements XListView.IXListViewListener, AdapterView.OnItemClickListener {
	private XListView list_share;
	private SunShareAdapter adapter;
	/**
	 * Index of the page last requested; init_GetShareData clears datalist before adding results
	 * only when this is 0.
	 */
	private int page = 0;
	/** 列表数据 */
	private List<SunShare> datalist = new ArrayList<SunShare>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.home_sunrecord_list);
		init_view();
	}

	private void init_view() {
		list_share = (XListView) findViewById(R.id.list_share);
		// The adapter holds this same datalist instance, so the list is changed in place and
		// followed by notifyDataSetChanged rather than replaced.
		adapter = new SunShareAdapter(datalist, this);
		list_share.setAdapter(adapter);
		list_share.setFocusable(false);
		list_share.setVerticalScrollBarEnabled(false);
		list_share.setFooterDividersEnabled(false);
		list_share.setHeaderDividersEnabled(true);
		list_share.setPullLoadEnable(true);
		list_share.setPullRefreshEnable(true);
		list_share.setXListViewListener(this);
		list_share.setOnItemClickListener(this);
		
		// The first load goes out as page 0, with the counter still at its initial value.
		init_GetShareData(page);
	}

	/**
	 * 获取晒单数据
	 * 
	 * @param page
	 */
	private void init_GetShareData(final int page) {
		// The loading dialog shown here is closed in onFailure or onFinish.
		DialogUtil.DialogShow(this);
		RequestParams params = new RequestParams();
		params.put("page", page);
		// Page size; the success handler compares the returned row count against this same 10 to
		// decide whether more pages may exist.
		params.put("limit", 10);
		HttpUtil.get("https://m.mall.example/Wap/goods/sunShareLists", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// Clearing waits for the reply, so old rows stay visible during a refresh; it runs
				// before the ok check, so a page-0 reply with ok "n" still leaves the list empty.
				if (page == 0) {
					datalist.clear();
				}
				LogUtils.i("晒单分享", "" + response);
				try {
					String ok = response.getString("ok");
					// Any ok value except "n" is treated as success; a missing ok key throws
					// JSONException, which is only printed.
					if (!"n".equals(ok)) {
						JSONArray res = response.getJSONArray("data");
						// A short page marks the end: 7 rows turns pull-to-load off, while exactly
						// 10 keeps it on, so a last full page costs one more request.
						if (res.length() < 10) {
							list_share.setPullLoadEnable(false);// 设置上拉加载失效
						}else{
							list_share.setPullLoadEnable(true);// 设置上拉加载生效
						}
						for (int i = 0; i < res.length(); i++) {

							SunShare bean = new SunShare();
							bean.setSunid(res.getJSONObject(i).getString("sunId"));
							bean.setArea(res.getJSONObject(i).getString("area"));
							bean.setAvatar(res.getJSONObject(i).getString("avatar"));
							bean.setComment(res.getJSONObject(i).getString("comment"));
							bean.setContent(res.getJSONObject(i).getString("content"));
							bean.setFriendstime(res.getJSONObject(i).getString("friendstime"));
							bean.setGoodId(res.getJSONObject(i).getString("goodId"));
							bean.setGoodsName(res.getJSONObject(i).getString("goodsName"));
							bean.setGoodState(res.getJSONObject(i).getString("goodState"));
							bean.setSqishu(res.getJSONObject(i).getString("sqishu"));
							bean.setTitle(res.getJSONObject(i).getString("title"));
							bean.setUid(res.getJSONObject(i).getString("uid"));
							bean.setUsername(res.getJSONObject(i).getString("username"));

							// Copies pictures into a String[] of the same length; an empty JSON
							// array gives a zero-length array.
							JSONArray jsonArray = res.getJSONObject(i).getJSONArray("pictures");
							String array[] = new String[jsonArray.length()];
							for (int j = 0; j < jsonArray.length(); j++) {
								array[j] = jsonArray.getString(j);
							}
							bean.setPictures(array);
							datalist.add(bean);
						}
						adapter.notifyDataSetChanged();
					} else {
						Toast.makeText(SunShareActivity.this, response.getString("info"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				// onFinish repeats both of these calls after this handler.
				onLoad();
				DialogUtil.DialogDismiss();
				Toast.makeText(SunShareActivity.this, "服务器连接失败，请稍后再试！", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				onLoad();
				DialogUtil.DialogDismiss();
			}
		});
	}

	/**
	 * 刷新
	 */
	@Override
	public void onRefresh() {
		// Resetting to 0 makes the handler clear datalist, so the reloaded first page replaces the
		// rows instead of extending them.
		page = 0;
		init_GetShareData(page);
	}

	/**
	 * 上拉加载
	 */
	@Override
	public void onLoadMore() {
		// The counter advances before the request, so the next call asks for the following page
		// with the same limit of 10.
		page++;
		init_GetShareData(page);
	}

	/**
	 * Ends both the refresh and load-more indicators and stamps the header with the current local
	 * time; called from both the failure and finish callbacks.
	 */
	private void onLoad() {
		list_share.stopRefresh();
		list_share.stopLoadMore();
		list_share.setRefreshTime(new Date().toLocaleString());
	}
	/** 点击每一项晒单列表时，获取该项的sid */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent i = new Intent();
		// position is offset by one, so row position 1 reads datalist index 0; the "sid" extra is
		// what SunShareDetailActivity reads in onCreate.
		i.putExtra("sid", datalist.get(position-1).getSunid());
		i.setClass(this, SunShareDetailActivity.class);
		startActivity(i);
	}

	/**
	 * Has the public (View) signature that an XML onClick attribute needs, and just closes the
	 * screen.
	 */
	public void back(View v) {
		finish();
	}

}

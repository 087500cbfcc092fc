/*
 * Shows a paged list of goods fetched from the clerkGoods endpoint in an XListView with
 * pull-to-refresh and load-more, and opens a goods detail screen on tap. initViews binds the
 * adapter to datalist and starts the first fetch. onRefresh and onLoadMore adjust page before
 * calling init_GetData, whose handler clears the list on page 0, appends the parsed items and
 * turns load-more on or off by how full the page is. A tap first asks the server for the item's
 * state, then starts GoodsDetailsActivity with that state and the item's gid. Each request's
 * onFinish closes the progress dialog and the list indicators.
 */
package com.example.fulibuy.first;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Toast;

import com.example.fulibuy.adapter.ChongZhikaAdapter;
import com.example.fulibuy.model.ClerkGoods;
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

public class ChongZhiKaActivity extends Activity implements
		XListView.IXListViewListener, AdapterView.OnItemClickListener {
	private XListView allka_list;
	private ChongZhikaAdapter adapter;
	private List<ClerkGoods> datalist = new ArrayList<ClerkGoods>();
	/**
	 * Zero-based page index sent to the server; onRefresh resets it to 0, onLoadMore increments
	 * it, and a JSON failure steps it back.
	 */
	private int page = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.home_chongzhika);
		initViews();
	}

	public void back(View v) {
		finish();
	}

	/**
	 * 获取服务器数据
	 */
	private void init_GetData() {
		// Requests 10 items for the current page; the response handler reads page again to decide
		// whether to replace or append.
		DialogUtil.DialogShow(this);
		RequestParams params = new RequestParams();
		params.put("page", page);
		params.put("limit", 10);
		HttpUtil.get("https://m.shop.example/Wap/Jason/clerkGoods", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						LogUtils.i("充值卡--》", response + "");
						// Page 0 means a first load or a refresh, so the old items are dropped
						// before new ones are added; later pages append.
						if (page == 0) {
							datalist.clear();
							adapter.notifyDataSetChanged();
						}
						try {
							String ok = response.getString("ok");
							// An ok value of "n" is a refusal from the server, so its info text is
							// shown and the list is left as it is.
							if ("n".equals(ok)) {
								Toast.makeText(ChongZhiKaActivity.this,
										response.getString("info"),
										Toast.LENGTH_SHORT).show();
							} else {
								JSONArray res = response.getJSONArray("data");
								// With limit 10, a page of 7 items turns load-more off while a
								// full page of 10 leaves it on, so the footer only offers another
								// page when one may exist.
								if (res.length() < 10) {// 小于一页的数据量，禁止加载更多
									allka_list.setPullLoadEnable(false);
								} else {
									allka_list.setPullLoadEnable(true);
								}
								// Each entry must carry every key read below; remain_number and
								// total_number are read as ints and the rest as strings. A missing
								// key throws JSONException, which keeps the entries already added
								// from this page and jumps to the catch.
								for (int i = 0; i < res.length(); i++) {
									ClerkGoods bean = new ClerkGoods();
									bean.setGid(res.getJSONObject(i)
											.getString("gid"));
									bean.setGoodState(res.getJSONObject(i)
											.getString("goodState"));
									bean.setJoin_number(res.getJSONObject(i)
											.getString("join_number"));
									bean.setMoney(res.getJSONObject(i)
											.getString("money"));
									bean.setNum_por(res.getJSONObject(i)
											.getString("num_por"));
									bean.setOne_go_number(res.getJSONObject(i)
											.getString("one_go_number"));
									bean.setPurchase(res.getJSONObject(i)
											.getString("purchase"));
									bean.setRemain_number(res.getJSONObject(i)
											.getInt("remain_number"));
									bean.setSid(res.getJSONObject(i).getString(
											"sid"));
									bean.setSqishu(res.getJSONObject(i)
											.getString("sqishu"));
									bean.setThumb(res.getJSONObject(i)
											.getString("thumb"));
									bean.setTitle(res.getJSONObject(i)
											.getString("title"));
									bean.setTotal_number(res.getJSONObject(i)
											.getInt("total_number"));
									bean.setWidth(res.getJSONObject(i)
											.getString("width"));
									datalist.add(bean);
								}
								adapter.notifyDataSetChanged();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// The list is still refreshed after a parse error so that the clear on
							// page 0, or any items added before the failure, become visible.
							adapter.notifyDataSetChanged();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						// Closes the dialog and indicators at once; onFinish repeats both calls
						// afterwards.
						DialogUtil.DialogDismiss();
						onLoad();
						Toast.makeText(ChongZhiKaActivity.this,
								"服务器连接失败，请稍后再试！", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						// A failed load-more steps page back, so the next one asks for it again.
						if (page > 0) {
							page--;
						}
					}

					@Override
					public void onFinish() {
						// The library calls onFinish after success and after failure, so the
						// dialog and the pull indicators are closed on both paths.
						super.onFinish();
						onLoad();
						DialogUtil.DialogDismiss();
					}
				});
	}

	/**
	 * 初始化视图
	 */
	private void initViews() {
		allka_list = (XListView) findViewById(R.id.allka_list);
		// The adapter is built over datalist; init_GetData changes that list in place and then
		// calls notifyDataSetChanged.
		adapter = new ChongZhikaAdapter(datalist, this);
		allka_list.setAdapter(adapter);
		allka_list.setFocusable(false);
		allka_list.setVerticalScrollBarEnabled(false);
		allka_list.setFooterDividersEnabled(false);
		allka_list.setHeaderDividersEnabled(true);
		allka_list.setPullLoadEnable(true); // 启用加载更多
		allka_list.setPullRefreshEnable(true);// 启用刷新功能
		allka_list.setXListViewListener(this);
		allka_list.setOnItemClickListener(this);
		// Loads page 0 as soon as the views are ready.
		init_GetData();
	}

	/**
	 * Stops both the refresh and the load-more indicator and stamps the header with the current
	 * local time; both requests' completion paths call it.
	 */
	private void onLoad() {
		allka_list.stopRefresh();
		allka_list.stopLoadMore();
		allka_list.setRefreshTime(new Date().toLocaleString());
	}

	@Override
	public void onRefresh() {
		page = 0;
		init_GetData();
	}

	@Override
	public void onLoadMore() {
		page++;
		init_GetData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// List positions run one ahead of datalist indices, so position 1 opens datalist index 0.
		GotoGoods_details(position - 1);
	}

	/**
	 * 跳转商品详情
	 */
	private void GotoGoods_details(final int position) {
		DialogUtil.DialogShow(this);
		// The gid is read here for the request and read again from datalist at the same position
		// when the response arrives.
		String goodsid = datalist.get(position).getGid() + "";
		RequestParams params = new RequestParams();
		params.put("goodsid", goodsid);
		HttpUtil.get("https://m.shop.example/wap/goods/getGoodsTate", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						DialogUtil.DialogDismiss();
						// goodstatus stays null if data or goodState is missing, and the detail
						// screen is still opened with that null status.
						String goodstatus = null;
						try {
							goodstatus = response
									.getJSONObject("data")
									.getString("goodState");

						} catch (JSONException e) {
							e.printStackTrace();
						}
						Intent i = new Intent();
						i.putExtra("goodstatus", goodstatus);
						i.putExtra("fid", datalist.get(position).getGid() + "");
						i.setClass(ChongZhiKaActivity.this,
								GoodsDetailsActivity.class);
						startActivity(i);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						DialogUtil.DialogDismiss();
						Toast.makeText(ChongZhiKaActivity.this,
								"服务器连接失败，请稍后再试！", Toast.LENGTH_SHORT).show();
						super.onFailure(statusCode, headers, responseString,
								throwable);
					}

					@Override
					public void onFinish() {
						super.onFinish();
						// Also stops the list's refresh and load-more indicators, even though this
						// request did not start them.
						onLoad();
						DialogUtil.DialogDismiss();
					}
				});
	}
}

/*
 * Shows a paged, pull-to-refresh list of zero-price items fetched over HTTP and opens a detail
 * screen when a row is tapped. init_view reads the saved auth token, shows a blocking loading
 * dialog, binds the adapter to datalist and requests page 0. onRefresh and onLoadMore both go
 * through init_GetData, which appends each reply's rows to datalist, or replaces the rows when it
 * fetches page 0. Each reply then notifies the adapter and stops the list's spinners. The page
 * field must stay in step with what has been loaded: refresh sets it to 0, and load-more
 * increments it before each request.
 */
package com.example.fulibuy.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.example.fulibuy.adapter.ZeroZoneAdapter1;
import com.example.fulibuy.first.ZeroActivity;
import com.example.fulibuy.model.ZeroZone;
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

/**
 * 0元专区列表页面
 */
@SuppressLint("ValidFragment")
public class ZeroZoneFragment4 extends Fragment implements XListView.IXListViewListener,
		AdapterView.OnItemClickListener {
	private ZeroZoneAdapter1 adapter1;
	private XListView listview;
	/**
	 * Index of the last page requested. The first load uses 0, so the first load-more asks for
	 * page 1 and the second for page 2.
	 */
	private int page = 0;

	private LoadingDialog dialog;
	private View v;
	/**
	 * Shared with adapter1, so it is changed in place and never replaced. The adapter is notified
	 * after each reply, whether rows were added or only cleared.
	 */
	private List<ZeroZone> datalist = new ArrayList<ZeroZone>();
	/**
	 * Taken from the "user" preferences in init_view, or an empty string if nothing is stored
	 * there, and sent with every list request.
	 */
	private String auth;
	Context context;

	/**
	 * Factory that stores the title and a context. onCreateView replaces that context with the
	 * host activity.
	 */
	public static ZeroZoneFragment4 getInstance(String title, Context context) {
		ZeroZoneFragment4 sf = new ZeroZoneFragment4();
		sf.mTitle = title;
		sf.context = context;
		return sf;
	}

	private String mTitle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Takes the context from the attached activity so that onItemClick starts the detail
		// screen from it.
		context = getActivity();
		v = inflater.inflate(R.layout.fr_simple_card, null);
		// Must run after v is inflated, because init_view looks up the list inside v.
		init_view();

		return v;
	}

	// 初始化主界面
	private void init_view() {
		SharedPreferences userinfo = getActivity().getSharedPreferences("user",
				Context.MODE_PRIVATE);
		auth = userinfo.getString("auth", "");

		listview = (XListView) v.findViewById(R.id.list_fugourecord);
		listview.setFocusable(false);
		listview.setFooterDividersEnabled(false);
		listview.setHeaderDividersEnabled(true);

		listview.setPullLoadEnable(true);
		listview.setPullRefreshEnable(true);
		listview.setXListViewListener(this);

		// Shown before the first request and not cancellable. The success, failure and finish
		// callbacks each dismiss it, and the isShowing checks make every dismissal after the first
		// do nothing.
		dialog = new LoadingDialog(getActivity(), R.layout.view_tips_loading);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

		// The adapter holds datalist itself, so every later change is made to this same list.
		adapter1 = new ZeroZoneAdapter1(datalist, getActivity());
		listview.setAdapter(adapter1);
		// The first load uses the same arguments as a refresh: page 0 and status 3.
		init_GetData(0, 3);
		listview.setOnItemClickListener(this);

	}

	// 动态获取新列表的数据
	private void init_GetData(final int page, int goodsstatus) {
		RequestParams params = new RequestParams();
		params.put("page", page);
		params.put("limit", 10);
		params.put("status", goodsstatus);
		params.put("auth", auth);
		HttpUtil.get("https://m.shop.example/Wap/Single/zeroZone", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						LogUtils.i("0元专区第四个", "" + response);
						// Page 0 is either the first load or a refresh, so the old rows are
						// dropped before any new ones arrive. Any other page appends to the list.
						if (page == 0) {
							datalist.clear();

						}
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						try {
							// If the "ok" key is missing, this throws and control jumps to the
							// catch. Any value other than "n" counts as success.
							String ok = response.getString("ok");
							if (!"n".equals(ok)) {
								JSONArray res = response.getJSONArray("data");
								// The threshold matches the limit of 10. A reply of 7 rows means
								// there is nothing more to fetch, so load-more is switched off. A
								// full reply of 10 leaves it on, even if the next page turns out
								// to be empty.
								if (res.length() < 10) {
									listview.setPullLoadEnable(false);
								} else {
									listview.setPullLoadEnable(true);
								}
								// A missing key or a non-integer count throws inside this loop.
								// Rows parsed before it stay in datalist, and the catch notifies
								// the adapter of them.
								for (int i = 0; i < res.length(); i++) {
									ZeroZone bean = new ZeroZone();
									String state = res.getJSONObject(i)
											.getString("State");
									// Only rows whose State is "already" get a username and
									// homeUrl; other rows leave both unset.
									if ("already".equals(state)) {
										bean.setUsername(res.getJSONObject(i)
												.getString("username"));
										bean.setHomeUrl(res.getJSONObject(i)
												.getString("homeUrl"));
									}
									bean.setUrl(res.getJSONObject(i).getString(
											"Url"));
									bean.setCreate_time(res.getJSONObject(i)
											.getString("create_time"));
									bean.setWidth(res.getJSONObject(i)
											.getString("width"));
									bean.setG_uid(res.getJSONObject(i)
											.getString("g_uid"));
									bean.setG_user_code(res.getJSONObject(i)
											.getString("g_user_code"));
									bean.setGid(res.getJSONObject(i).getString(
											"gid"));
									bean.setThumb(res.getJSONObject(i)
											.getString("thumb"));
									bean.setTitle(res.getJSONObject(i)
											.getString("title"));
									bean.setGid(res.getJSONObject(i).getString(
											"gid"));
									bean.setGroupuid(res.getJSONObject(i)
											.getString("groupuid"));
									bean.setWidth(res.getJSONObject(i)
											.getString("width"));
									bean.setJoin_number(res.getJSONObject(i)
											.getString("join_number"));
									bean.setShare_url(res.getJSONObject(i)
											.getString("share_url"));
									bean.setRemain_number(res.getJSONObject(i)
											.getInt("remain_number"));
									bean.setTotal_number(res.getJSONObject(i)
											.getInt("total_number"));
									bean.setState(res.getJSONObject(i)
											.getString("State"));
									bean.setG_end_time(res.getJSONObject(i)
											.getString("g_end_time"));
									datalist.add(bean);
								}
								adapter1.notifyDataSetChanged();
							} else {
								// Shows the server's info text. On page 0 the list has already
								// been cleared, so the notify below shows it empty.
								Toast.makeText(getActivity(),
										response.getString("info"),
										Toast.LENGTH_SHORT).show();
								adapter1.notifyDataSetChanged();
							}
						} catch (JSONException e2) {
							e2.printStackTrace();
							// After a parse error, load-more stays off until a later reply turns
							// it back on.
							listview.setPullLoadEnable(false);
							adapter1.notifyDataSetChanged();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						LogUtils.i("福购记录", "网络连接失败");
						// Stops both spinners here; onFinish calls onLoad again once the request
						// ends.
						onLoad();
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						Toast.makeText(getActivity(), "服务器连接失败，请稍后再试！",
								Toast.LENGTH_SHORT).show();

					}

					@Override
					public void onFinish() {
						super.onFinish();
						// The async HTTP library calls onFinish after success or failure, so the
						// spinners and the dialog are cleared on both paths.
						onLoad();
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
					}

				});

	}

	/**
	 * Stops both the refresh and load-more indicators, whichever gesture started the request, and
	 * stamps the current local time as the last refresh time.
	 */
	private void onLoad() {
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime(new Date().toLocaleString());
	}

	@Override
	public void onRefresh() {
		// Resetting the field lets the next load-more continue from page 1.
		page = 0;
		init_GetData(0, 3);
	}

	@Override
	public void onLoadMore() {
		// Increments before the request, so the call asks for the page after the last one loaded.
		page++;
		init_GetData(page, 3);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		Intent i_zero = new Intent();
		i_zero.setClass(context, ZeroActivity.class);
		i_zero.putExtra("source", "personal");
		// The list position is offset by one from datalist: tapping position 1 opens datalist
		// element 0. The item is passed to ZeroActivity under the key "zero", together with the
		// source "personal".
		i_zero.putExtra("zero", datalist.get(position - 1));
		startActivity(i_zero);

	}
}

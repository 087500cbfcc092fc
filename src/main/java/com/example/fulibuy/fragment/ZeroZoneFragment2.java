/*
 * Fetches a paged list of items from a remote JSON endpoint with status 1, ten per page, into a
 * pull-to-refresh, pull-to-load-more XListView. init_view binds the adapter to datalist, shows a
 * loading dialog the user cannot dismiss and asks for page 0. The handler parses each JSON object
 * into a ZeroZone bean and appends it to datalist before notifying the adapter. Refresh resets
 * page and load-more increments it, both through init_GetData, and onFinish closes the dialog and
 * stops the indicators. A row tap opens ZeroActivity with the matching bean.
 */
package com.example.fulibuy.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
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

@SuppressLint("ValidFragment")
public class ZeroZoneFragment2 extends Fragment implements XListView.IXListViewListener,
		AdapterView.OnItemClickListener {

	private View v;
	private XListView listview;
	private LoadingDialog dialog;
	/**
	 * The adapter reads this same instance; replies only clear it or append to it, then call
	 * notifyDataSetChanged.
	 */
	private List<ZeroZone> datalist = new ArrayList<ZeroZone>();
	/**
	 * Page counter: 0 at start and on refresh, incremented by each load-more.
	 */
	private int page = 0;
	/**
	 * Taken from the "user" preferences, with an empty-string default, and sent as the auth
	 * parameter.
	 */
	private String auth;
	private ZeroZoneAdapter1 adapter1;
	Context context;

	private String mTitle;

	/**
	 * Sets the title and context on the new instance; onCreateView overwrites the context with
	 * getActivity().
	 */
	public static ZeroZoneFragment2 getInstance(String title,Context context) {
		ZeroZoneFragment2 sf = new ZeroZoneFragment2();
		sf.mTitle = title;
		sf.context = context;
		return sf;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		// No parent root is passed, so the layout's root layout params are not applied here.
		v = inflater.inflate(R.layout.fr_simple_card, null);
		init_view();
		return v;
	}

	private void init_view() {
		auth = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE)
				.getString("auth", "");
		listview = (XListView) v.findViewById(R.id.list_fugourecord);
		listview.setFocusable(false);
		listview.setFooterDividersEnabled(false);
		listview.setHeaderDividersEnabled(true);
		// Enabled at first; each successful reply sets it by comparing the item count with the
		// page size of ten.
		listview.setPullLoadEnable(true);
		listview.setPullRefreshEnable(true);
		listview.setXListViewListener(this);
		// The dialog is not cancelable by back press or by touching outside; the request callbacks
		// dismiss it.
		dialog = new LoadingDialog(getActivity(), R.layout.view_tips_loading);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		// Bound before the request, so notifyDataSetChanged in the callback always has an adapter
		// to redraw.
		adapter1 = new ZeroZoneAdapter1(datalist, getActivity());
		listview.setAdapter(adapter1);
		init_GetData(0, 1);
		listview.setOnItemClickListener(this);
	}

	/**
	 * Builds page, limit 10, status and auth parameters and issues a GET. The final page parameter
	 * hides the field, so the callback tests the page this request was made for, not the field's
	 * current value.
	 */
	private void init_GetData(final int page, int goodsstatus) {
		RequestParams params = new RequestParams();
		params.put("page", page);
		params.put("limit", 10);
		params.put("status", goodsstatus);
		params.put("auth", auth);
		HttpUtil.get("https://m.shop.example/Wap/Single/zeroZone", params,
				new JsonHttpResponseHandler() {
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						LogUtils.i("0元专区第二个", response + "");
						// Only a page-0 reply empties the list, and it does so before parsing, so
						// a failed parse leaves the list empty or partly filled.
						if (page == 0) {
							datalist.clear();
						}
						try {
							// getString throws when "ok" is absent, sending control to the catch;
							// every value except "n" takes the success branch.
							String ok = response.getString("ok");
							if (!"n".equals(ok)) {
								JSONArray res = response.getJSONArray("data");
								// For example, 10 items keep load-more on, while 4 items turn it
								// off because no further page is expected.
								if (res.length() < 10) {
									listview.setPullLoadEnable(false);
								} else {
									listview.setPullLoadEnable(true);
								}
								for (int i = 0; i < res.length(); i++) {
									ZeroZone bean = new ZeroZone();
									String state = res.getJSONObject(i)
											.getString("State");
									// The two user fields are parsed only when State equals
									// "already"; other beans never get them set.
									if ("already".equals(state)) {
										bean.setUsername(res.getJSONObject(i)
												.getString("username"));
										bean.setHomeUrl(res.getJSONObject(i)
												.getString("homeUrl"));
									}
									// A missing key, or a non-integer count, throws here and stops
									// the loop; the beans added earlier remain.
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
								// The server's "info" message is shown, and the adapter is
								// refreshed with whatever the list now holds.
								Toast.makeText(getActivity(),
										response.getString("info"),
										Toast.LENGTH_SHORT).show();
								adapter1.notifyDataSetChanged();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// After a parse error load-more is switched off, so no further pages
							// are requested by pulling.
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
						// Both onFailure and the later onFinish run onLoad and dismiss; the
						// isShowing check skips the second dismiss.
						onLoad();
						if (dialog != null) {
							if (dialog.isShowing()) {
								dialog.dismiss();
							}
						}
						Toast.makeText(getActivity(), "服务器连接失败，请稍后再试！",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onFinish() {
						super.onFinish();
						// Called once the request ends, whatever the outcome, so the indicators
						// and the dialog are always cleared.
						onLoad();
						if (dialog != null) {
							if (dialog.isShowing()) {
								dialog.dismiss();
							}
						}
					}

				});
	}

	private void onLoad() {
		// Ends both the refresh header and the load-more footer, then sets the header's time text
		// to the current local time.
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime(new Date().toLocaleString());
	}

	@Override
	public void onRefresh() {
		// A reset to page 0 means the reply clears the list before refilling it.
		page = 0;
		init_GetData(page, 1);
	}

	@Override
	public void onLoadMore() {
		// Incremented before the request: the first load-more asks for page 1.
		page++;
		init_GetData(page, 1);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions count the header, so position 1 maps to datalist.get(0); the bean goes out as
		// the "zero" extra with source "personal".
		Intent i_zero = new Intent();
		i_zero.setClass(context, ZeroActivity.class);
		i_zero.putExtra("source", "personal");
		// the list header takes position 0
		i_zero.putExtra("zero", datalist.get(position - 1));
		startActivity(i_zero);
	}
}

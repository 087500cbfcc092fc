/*
 * Lists the signed-in user's shared-order records in a pull-to-refresh list, fetched ten at a time
 * by a GET through HttpUtil to goodSunLists with the stored auth token and sunstatus 2. init_view
 * shows a blocking loading dialog, reads the token, wires the XListView and requests page 0.
 * onRefresh resets the page and onLoadMore advances it before each new request. Replies are parsed
 * into SunRecord items that are appended to datalist for the adapter, and a row tap opens
 * SunShareDetailActivity with that record's id.
 */
package com.example.fulibuy.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.example.fulibuy.adapter.SunRecordAdapter;
import com.example.fulibuy.first.SunShareDetailActivity;
import com.example.fulibuy.model.SunRecord;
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

public class SunRecordFragment1 extends Fragment implements XListView.IXListViewListener,AdapterView.OnItemClickListener {
	/**
	 * Shown in init_view and dismissed by onFailure or onFinish, whichever runs while it is still
	 * showing.
	 */
	private LoadingDialog dialog;
	private Context context;
	private String auth;
	private View v;
	private int page = 0;
	private List<SunRecord> datalist = new ArrayList<SunRecord>();
	private XListView list_sun;
	private SunRecordAdapter adapter;
	/**
	 * The context set here is overwritten by getActivity() in onCreateView.
	 */
	public static SunRecordFragment1 getInstance(Context context) {
		SunRecordFragment1 sf = new SunRecordFragment1();
		sf.context = context;
		return sf;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		v=inflater.inflate(R.layout.personal_sunrecord_fragment, null);
		
		init_view();
		
		return v;
	}

	private void init_view() {
		dialog = new LoadingDialog(getActivity(), R.layout.view_tips_loading);
		// Back and outside touches cannot close it, so it stays up until the request callbacks
		// dismiss it.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		// Read from the "user" preferences each time the view is built; an absent value is sent as
		// an empty string.
		auth = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE).getString("auth",
				"");
		list_sun = (XListView) v.findViewById(R.id.list_sun);
		adapter = new SunRecordAdapter(datalist, context);
		list_sun.setAdapter(adapter);
		list_sun.setFocusable(false);
		list_sun.setFooterDividersEnabled(false);
		list_sun.setHeaderDividersEnabled(true);
		list_sun.setPullLoadEnable(true);
		list_sun.setPullRefreshEnable(true);
		list_sun.setXListViewListener(this);
		list_sun.setOnItemClickListener(this);
		
		
		init_GetSunData(page);
	}

	private void init_GetSunData(final int page) {
		RequestParams params = new RequestParams();
		params.put("auth", auth);
		params.put("page", page);
		params.put("limit", 10);
		// This is the only request parameter that differs from SunRecordFragment2, which sends 0.
		params.put("sunstatus", 2);
		HttpUtil.get("https://m.shop.example/Wap/Single/goodSunLists", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						// Skips handling once the fragment is detached, because getActivity()
						// would then be null for the toast.
						if (getActivity() == null) {
							return;
						}
						super.onSuccess(statusCode, headers, response);
						LogUtils.i("晒单记录已发布", response+"");
						// Page 0 clears earlier rows, so a refresh replaces them rather than
						// appending.
						if (page == 0) {
							datalist.clear();
							adapter.notifyDataSetChanged();
						}
						try {
							String ok = response.getString("ok");
							if ("n".equals(ok)) {
								Toast.makeText(getActivity(),
										response.getString("info"),
										Toast.LENGTH_SHORT).show();
							} else {
								JSONArray res = response.getJSONArray("data");
								// Fewer than ten items marks the last page: a reply of 4 items
								// disables load-more.
								if (res.length() < 10) {
									list_sun.setPullLoadEnable(false);
								} else {
									list_sun.setPullLoadEnable(true);
								}
								for (int i = 0; i < res.length(); i++) {
									SunRecord bean = new SunRecord();
									bean.setId(res.getJSONObject(i).getString("id"));
									bean.setContent(res.getJSONObject(i).getString("content"));
									bean.setGoodsname(res.getJSONObject(i).getString("goodsname"));
									bean.setPing(res.getJSONObject(i).getString("ping"));
									bean.setSee(res.getJSONObject(i).getString("see"));
									bean.setTime(res.getJSONObject(i).getString("time"));
									bean.setTitle(res.getJSONObject(i).getString("title"));
									JSONArray jsonArray = res.getJSONObject(i).getJSONArray(
											"thumblist");
									String[] array = new String[jsonArray.length()];
									for (int j = 0; j < jsonArray.length(); j++) {
										array[j] = jsonArray.getString(j);
									}
									bean.setThumblist(array);
									datalist.add(bean);
								}
								adapter.notifyDataSetChanged();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							list_sun.setPullLoadEnable(false);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						if (getActivity() == null) {
							return;
						}
						super.onFailure(statusCode, headers, responseString,
								throwable);
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						// Stops the refresh or load-more indicator; onFinish calls onLoad again
						// afterwards.
						onLoad();
						Toast.makeText(getActivity(), "服务器连接失败，请稍后再试！",
								Toast.LENGTH_LONG).show();
					}

					@Override
					public void onFinish() {

						super.onFinish();
						onLoad();
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
					}

				});
	}
	private void onLoad() {
		list_sun.stopRefresh();
		list_sun.stopLoadMore();
		list_sun.setRefreshTime(new Date().toLocaleString());
	}	
	@Override
	public void onRefresh() {
		page = 0;
		init_GetSunData(page);
	}
	@Override
	public void onLoadMore() {
		// page is not stepped back on failure, so after a failed load-more the next one asks for
		// the following page.
		page++;
		init_GetSunData(page);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent i=new Intent();
		// Subtracts one so list position 1 maps to datalist index 0.
		i.putExtra("sid", datalist.get(position-1).getId());
		i.setClass(context, SunShareDetailActivity.class);
		startActivity(i);
	}



}

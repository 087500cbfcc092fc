/*
 * Shows the user's purchase records for goodstatus 2 as a paged pull-to-refresh list and opens a
 * goods detail screen on tap. init_view reads the auth token, attaches the adapter to the shared
 * datalist, and loads page 0. Later pages come from onLoadMore, and a full reload comes from
 * onRefresh or from a broadcast that the fragment registers while its view exists. Each response
 * rebuilds or extends datalist and notifies the adapter, and onFinish stops the pull indicators.
 */
package com.example.fulibuy.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.example.fulibuy.adapter.FuGouRecordAdapter3;
import com.example.fulibuy.first.GoodsDetailsActivity;
import com.example.fulibuy.model.FuGouRecordAlready;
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

/**
 *已揭晓
 *
 */
@SuppressLint("ValidFragment")
public class FuGouRecordFragment3 extends Fragment implements XListView.IXListViewListener, AdapterView.OnItemClickListener{
	/**
	 * Inflated root view; init_view finds the list inside it, so it is assigned first.
	 */
	private View v;
	private int page = 0;
	private String auth;
	private XListView listview;
	private FuGouRecordAdapter3 adapter3;
	
	/**
	 * Same list object the adapter holds; responses clear or append to it in place.
	 */
	private List<FuGouRecordAlready> datalist = new ArrayList<FuGouRecordAlready>();
	
	private String mTitle;
	private int titleid;
	
	public static FuGouRecordFragment3 getInstance(String title) {   
		FuGouRecordFragment3 sf = new FuGouRecordFragment3();   
        sf.mTitle = title;   
        return sf;   
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		v = inflater.inflate(R.layout.fr_simple_card, null);
		
		// Registered with the activity before the first load and unregistered in onDestroyView.
		registerBroadcastReceiver();
		
		init_view();
		return v;
	}

	private void init_view() {
		// Auth token from the "user" preferences, defaulting to an empty string; it goes into
		// every request.
		auth = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE).getString("auth", "");
		
		listview = (XListView) v.findViewById(R.id.list_fugourecord);
		listview.setFocusable(false);
		listview.setFooterDividersEnabled(false);
		listview.setHeaderDividersEnabled(true);
		listview.setPullLoadEnable(true);
		listview.setPullRefreshEnable(true);
		listview.setXListViewListener(this);
		
		adapter3 = new FuGouRecordAdapter3(datalist, getActivity());
		listview.setAdapter(adapter3);
		listview.setOnItemClickListener(this);
		// First load: page 0 with status 2, which replaces the list's contents.
		init_GetData(0, 2);
		
	}

	/**
	 * Requests ten records for the given page and status 2. The final page argument is captured by
	 * the handler: 0 clears datalist on success, and other values append.
	 */
	private void init_GetData(final int page, int goodsstatus) {
		RequestParams params = new RequestParams();
		params.put("page", page);
		params.put("limit", 10);
		params.put("goodstatus", goodsstatus);
		params.put("auth", auth);
		HttpUtil.get("https://m.lottery-shop.example/Wap/Single/ownerLists", params,
				new JsonHttpResponseHandler() {
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						// Stops here when the fragment is no longer attached, because the toast
						// and list calls below need the activity.
						if (getActivity() == null) {
							return;
						}
						super.onSuccess(statusCode, headers, response);
						LogUtils.i("已揭晓", response + "");
						// Cleared before the ok check, so a server answer of "n" leaves an empty
						// list with the info toast.
						if (page == 0) {
							datalist.clear();
						}
						try {
							String ok = response.getString("ok");
							if ("n".equals(ok)) {
								Toast.makeText(
										getActivity(),
										response.getString("info"),
										Toast.LENGTH_LONG).show();
							} else {
								JSONArray res = response.getJSONArray("data");
								// A batch under ten rows, say 3, ends paging by disabling
								// load-more; exactly 10 keeps it enabled.
								if (res.length() < 10) {
									listview.setPullLoadEnable(false);
								} else {
									listview.setPullLoadEnable(true);
								}
								// Every field is read as a string. Any missing key throws
								// JSONException, and the rows added before it remain.
								for (int i = 0; i < res.length(); i++) {
									FuGouRecordAlready bean = new FuGouRecordAlready();
									bean.setTotal(res.getJSONObject(i).getString("total"));
									bean.setQishu(res.getJSONObject(i).getString("goodsqishu"));
									bean.setUsercode(res.getJSONObject(i).getString("usercode"));
									bean.setWidth(res.getJSONObject(i).getString("width"));
									bean.setNumber(res.getJSONObject(i).getString("number"));
									bean.setGoodid(res.getJSONObject(i).getString("goodid"));
									bean.setUsername(res.getJSONObject(i).getString("username"));
									bean.setTitle(res.getJSONObject(i).getString("title"));
									bean.setJxTime(res.getJSONObject(i).getString("jxTime"));
									bean.setRemain(res.getJSONObject(i).getString("remain"));
									bean.setGoodState(res.getJSONObject(i).getString("goodState"));
									bean.setIsfuka(res.getJSONObject(i).getString("isfuka"));
									bean.setThumb(res.getJSONObject(i).getString("thumb"));
									
									datalist.add(bean);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// Parse failure turns load-more off; the rows added so far are still
							// shown through the notify below.
							listview.setPullLoadEnable(false);
						}
						adapter3.notifyDataSetChanged();
					}

					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						if (getActivity() == null) {
							return;
						}
						super.onFailure(statusCode, headers, responseString, throwable);
						LogUtils.i("福购记录", "网络连接失败");
						// Stops the pull indicators before the failure toast; onFinish does the
						// same afterwards.
						onLoad();
						Toast.makeText(getActivity(), "服务器连接失败，请稍后再试！",
								Toast.LENGTH_SHORT).show();
					}
					
					// Runs after success or failure, so the refresh and load-more indicators
					// always stop.
					public void onFinish() {
						super.onFinish();
						onLoad();
					};
				});
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onRefresh() {
		page = 0;
		init_GetData(page, 2);
	}

	@Override
	public void onLoadMore() {
		page += 1;
		// The new page value is sent, so its response appends to the existing rows.
		init_GetData(page, 2);
	}
	
	private void onLoad() {
		listview.stopRefresh();
		listview.stopLoadMore();
		// Records the current local time as the last refresh time shown by the list.
		listview.setRefreshTime(new Date().toLocaleString());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The click position is one ahead of datalist, so row 1 is index 0.
		String isfuka = datalist.get(position  - 1).getIsfuka();
		Intent i = new Intent();
		// isfuka "1" maps to true; every other value, null included, maps to false.
		if("1".equals(isfuka)){
			i.putExtra("isfuka", true);
		}else {
			i.putExtra("isfuka", false);
		}
		i.putExtra("goodstatus", datalist.get(position  - 1).getGoodState());
		i.putExtra("fid", datalist.get(position  - 1).getGoodid());
		i.setClass(getActivity(), GoodsDetailsActivity.class);
		startActivity(i);
	}
	
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// On the reload action, paging restarts at 0 and the list is fetched again for status
			// 2.
			if (intent.getAction().equals("COM.EXAMPLE.DORVOBEX.ACTION_RECENTREFERESH")) {
				// 重新在网络获取数据
				page = 0;
				init_GetData(page, 2);
			}
		}
	};
	 
	public void registerBroadcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("COM.EXAMPLE.DORVOBEX.ACTION_RECENTREFERESH");
		// 注册广播
		getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Matches the registration in onCreateView with the same receiver instance.
		getActivity().unregisterReceiver(mBroadcastReceiver);
	}
}

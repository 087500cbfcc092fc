/*
 * Shows the user's purchase records for goodstatus 1 as a paged pull-to-refresh list whose adapter
 * runs a countdown. init_GetData fills the shared datalist, and each record gets an end time
 * computed from the moment the response was parsed. The adapter's timer is started in onResume and
 * cancelled in onPause and onDestroy. A broadcast receiver is registered with the activity while
 * the view exists and reloads page 0 when its action arrives. Tapping a row opens the goods detail
 * screen.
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

import com.example.fulibuy.adapter.FuGouRecordAdapter2;
import com.example.fulibuy.first.GoodsDetailsActivity;
import com.example.fulibuy.model.FugouRecordCountDown;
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
 *揭晓中
 *
 */
@SuppressLint("ValidFragment")
public class FuGouRecordFragment2 extends Fragment implements XListView.IXListViewListener, AdapterView.OnItemClickListener{
	private View v;
	private int page = 0;
	private String auth;
	private XListView listview;
	private FuGouRecordAdapter2 adapter2;
	
	/**
	 * Shared with the adapter and edited in place by every response; the adapter is notified after
	 * each batch.
	 */
	private List<FugouRecordCountDown> datalist = new ArrayList<FugouRecordCountDown>();
	
	private String mTitle;
	private int titleid;
	
	public static FuGouRecordFragment2 getInstance(String title) {   
		FuGouRecordFragment2 sf = new FuGouRecordFragment2();   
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
		// Registered before the first load; onDestroyView unregisters it, so each created view
		// holds exactly one registration.
		registerBroadcastReceiver();
		init_view();
		return v;
	}

	private void init_view() {
		auth = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE).getString("auth", "");
		
		listview = (XListView) v.findViewById(R.id.list_fugourecord);
		listview.setFocusable(false);
		listview.setFooterDividersEnabled(false);
		listview.setHeaderDividersEnabled(true);
		listview.setPullLoadEnable(true);
		listview.setPullRefreshEnable(true);
		listview.setXListViewListener(this);
		listview.setOnItemClickListener(this);
		
		adapter2 = new FuGouRecordAdapter2(datalist, getActivity());
		listview.setAdapter(adapter2);
		// First load: page 0 with status 1.
		init_GetData(0, 1);
		
	}

	/**
	 * Fetches ten records for the page and status. Page 0 clears datalist before parsing, and
	 * later pages append to it.
	 */
	private void init_GetData(final int page, int goodsstatus) {
		LogUtils.i("页数", goodsstatus+"");
		RequestParams params = new RequestParams();
		params.put("page", page);
		params.put("limit", 10);
		params.put("goodstatus", goodsstatus);
		params.put("auth", auth);
		HttpUtil.get("https://m.lottery-shop.example/Wap/Single/ownerLists", params,
				new JsonHttpResponseHandler() {
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						// Ignores the response after the fragment has left its activity, since the
						// toast and list need it.
						if (getActivity() == null) {
							return;
						}
						super.onSuccess(statusCode, headers, response);
						LogUtils.i("揭晓中数据", response + "");
						if (page == 0) {
							datalist.clear();
						}
						try {
							String ok = response.getString("ok");
							if ("n".equals(ok)) {
								Toast.makeText(getActivity(), response.getString("info"),
										Toast.LENGTH_LONG).show();
							} else {
								JSONArray res = response.getJSONArray("data");
								// Fewer than ten rows, for example 4, disable load-more; a full
								// batch of 10 keeps it enabled.
								if (res.length() < 10) {
									listview.setPullLoadEnable(false);
								} else {
									listview.setPullLoadEnable(true);
								}
								// One timestamp is taken for the whole batch, so every record's
								// end time uses the same base.
								long curTime = System.currentTimeMillis();
								for (int i = 0; i < res.length(); i++) {
									FugouRecordCountDown bean = new FugouRecordCountDown();
									bean.setGoodid(res.getJSONObject(i).getString("goodid"));
									bean.setGoodsqishu(res.getJSONObject(i).getString("goodsqishu"));
									bean.setGoodState(res.getJSONObject(i).getString("goodState"));
									bean.setIsfuka(res.getJSONObject(i).getString("isfuka"));
									bean.setNumber(res.getJSONObject(i).getString("number"));
									// pushTime is read as an int, and a non-numeric value throws
									// JSONException and stops the loop.
									bean.setPushTime(res.getJSONObject(i).getInt("pushTime"));
									bean.setRemain(res.getJSONObject(i).getString("remain"));
									bean.setThumb(res.getJSONObject(i).getString("thumb"));
									bean.setTitle(res.getJSONObject(i).getString("title"));
									bean.setTotal(res.getJSONObject(i).getString("total"));
									bean.setWidth(res.getJSONObject(i).getString("width"));
									
									// End time is pushTime added to the parse time. For example,
									// pushTime 60000 with curTime 1000000 gives 1060000.
									bean.setEndTime(bean.getPushTime() + curTime);
									
									datalist.add(bean);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// After a parse error load-more is disabled; the rows parsed so far
							// are still shown by the notify below.
							listview.setPullLoadEnable(false);
						}
						adapter2.notifyDataSetChanged();
					}

					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						if (getActivity() == null) {
							return;
						}
						super.onFailure(statusCode, headers, responseString, throwable);
						LogUtils.i("福购记录", "网络连接失败");
						// Stops the pull indicators before the failure toast; onFinish repeats
						// this.
						onLoad();
						Toast.makeText(getActivity(), "服务器连接失败，请稍后再试！",
								Toast.LENGTH_LONG).show();
					}
					
					// Runs after success or failure, so the indicators never stay spinning.
					public void onFinish() {
						super.onFinish();
						onLoad();
					};
				});
	}
	
	@Override
	public void onRefresh() {
		page = 0;
		init_GetData(page, 1);
	}

	@Override
	public void onLoadMore() {
		page += 1;
		// The incremented field is passed as the page, so the success handler appends.
		init_GetData(page, 1);
	}
	
	private void onLoad() {
		listview.stopRefresh();
		listview.stopLoadMore();
		listview.setRefreshTime(new Date().toLocaleString());
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The adapter is null until onCreateView has run, hence the check before starting the
		// countdown timer.
		if(adapter2 != null){
			adapter2.startRefreshTime();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if(adapter2 != null){
			// Stops the countdown while the fragment is not visible.
			adapter2.cancelRefreshTime();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (adapter2 != null) {
			// Cancels the timer again in case the fragment is destroyed without a pause having
			// cancelled it.
			adapter2.cancelRefreshTime();
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position minus one maps the list row onto datalist, so row 1 is the first record.
		// Records here have no off-sale check, so every row opens the details screen.
		String isfuka = datalist.get(position  - 1).getIsfuka();
		Intent i = new Intent();
		// Only the string "1" gives true; anything else, null included, gives false.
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
			// Resets paging and reloads page 0 of status 1, so the list is replaced instead of
			// extended.
			if (intent.getAction().equals("COM.EXAMPLE.DORVOBEX.ACTION_RECENTREFERESH")) {
				page = 0;
				// 重新在网络获取数据
				init_GetData(page, 1);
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
		// Paired with the registration in onCreateView; both use the same receiver instance.
		getActivity().unregisterReceiver(mBroadcastReceiver);
	}
	
}

/*
 * Shows a paged, pull-to-refresh list of win records requested with winstatus 1, ten rows per
 * page, and opens a goods detail screen when a row is tapped. onCreateView registers a broadcast
 * receiver and calls init_view, which shows a blocking loading dialog, binds the adapter to
 * datalist and requests page 0. onRefresh resets page to 0 and onLoadMore increments it, and both
 * feed init_GetWinData. datalist is the state shared by the adapter, the row click handler and the
 * receiver; a row click first fetches the goods state and then starts GoodsDetailsActivity.
 */
package com.example.fulibuy.fragment;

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

import com.example.fulibuy.adapter.WinRecordAdapter;
import com.example.fulibuy.first.GoodsDetailsActivity;
import com.example.fulibuy.model.WinRecord;
import com.example.fulibuy.utils.DialogUtil;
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

public class WinRecordFragment2 extends Fragment implements XListView.IXListViewListener,
		AdapterView.OnItemClickListener {

	private View v;
	private String auth;
	private XListView list_winrecord;
	/**
	 * Zero-based page index sent to the server; onRefresh and the refresh broadcast reset it to 0,
	 * and onLoadMore increments it.
	 */
	private int page = 0;
	private WinRecordAdapter adapter;
	/**
	 * The adapter holds this same list, so each change to it needs notifyDataSetChanged before the
	 * rows on screen follow.
	 */
	private List<WinRecord> datalist = new ArrayList<WinRecord>();
	private LoadingDialog dialog;
	private Context context;
	/**
	 * The context stored here is replaced by the hosting activity in onCreateView, so the value
	 * passed in only matters until then.
	 */
	public static WinRecordFragment2 getInstance(Context context) {
		WinRecordFragment2 sf = new WinRecordFragment2();
		sf.context = context;
		return sf;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		v = inflater.inflate(R.layout.personal_winrecord_list, null);
		// Registration here is paired with unregistration in onDestroyView, so the receiver lives
		// as long as this view.
		registerBroadcastReceiver();
		init_view();
		return v;
	}
	
	
	private void init_view() {
		// The dialog cannot be cancelled by the user; it stays up until onFailure or onFinish of
		// the list request dismisses it.
		dialog = new LoadingDialog(getActivity(), R.layout.view_tips_loading);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		auth = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE).getString("auth", "");
		list_winrecord = (XListView) v.findViewById(R.id.list_winrecord);
		// The adapter wraps datalist itself, and the 2 is passed to it as given.
		adapter = new WinRecordAdapter(datalist, context, 2);
		list_winrecord.setAdapter(adapter);
		list_winrecord.setFocusable(false);
		list_winrecord.setFooterDividersEnabled(false);
		list_winrecord.setHeaderDividersEnabled(true);
		// Load-more starts enabled; each successful response then sets it from the size of the
		// page it returned.
		list_winrecord.setPullLoadEnable(true);
		list_winrecord.setPullRefreshEnable(true);
		list_winrecord.setXListViewListener(this);
		list_winrecord.setOnItemClickListener( this);
		
		init_GetWinData(page);
	}
	
	/**
	 * 获取中奖记录数据（待确认）
	 */
	private void init_GetWinData(final int page){
		
		RequestParams params = new RequestParams();
		params.put("auth", auth);
		params.put("page", page);
		params.put("limit", 10);
		// This list asks for winstatus 1; WinRecordFragment3 sends 2 to the same endpoint.
		params.put("winstatus", 1); 
		HttpUtil.get("https://m.shop.example/Wap/Single/winnerLists", params,new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				// The response can arrive after the fragment has left its activity; returning here
				// keeps the views and the Toast from being used without an activity.
				if (getActivity() == null) {
					return;
				}
				super.onSuccess(statusCode, headers, response);
				LogUtils.i("中奖记录待确认", response+"");
				// Clearing only for page 0 makes a refresh replace the rows while later pages
				// append; after pages 0, 1 and 2 there can be up to 30 rows.
				if(page == 0){
					datalist.clear();
					adapter.notifyDataSetChanged();
				}
				try {
					String ok = response.getString("ok");
					// Any value other than "n" counts as success; on "n" the server's info text is
					// shown and no rows are added.
					if(!"n".equals(ok)){
						JSONArray res = response.getJSONArray("data");
						// A short page marks the end: 7 rows turn pull-to-load off, a full 10
						// leave it on.
						if(res.length()<10){
							list_winrecord.setPullLoadEnable(false);
						}else{
							list_winrecord.setPullLoadEnable(true);
						}
						// getString throws when a key is absent, so rows parsed before such a row
						// are already in datalist when the catch block runs.
						for(int i=0; i<res.length();i++){
							WinRecord bean = new WinRecord();
							bean.setAtype(res.getJSONObject(i).getString("atype"));
							bean.setCate_id(res.getJSONObject(i).getString("cate_id"));
							bean.setCompany_con(res.getJSONObject(i).getString("company_con"));
							bean.setG_user_code(res.getJSONObject(i).getString("g_user_code"));
							bean.setGid(res.getJSONObject(i).getString("gid"));
							bean.setGonumber(res.getJSONObject(i).getString("gonumber"));
							bean.setIsconfirm(res.getJSONObject(i).getString("isconfirm"));
							bean.setIsdeliver(res.getJSONObject(i).getString("isdeliver"));
							bean.setIsfuka(res.getJSONObject(i).getString("isfuka"));
							bean.setIsreceipt(res.getJSONObject(i).getString("isreceipt"));
							bean.setIsthree(res.getJSONObject(i).getString("isthree"));
							bean.setJxTime_txt(res.getJSONObject(i).getString("jxTime_txt"));
							bean.setOdid(res.getJSONObject(i).getString("odid"));
							bean.setOrder_text(res.getJSONObject(i).getString("order_text"));
							bean.setSqishu(res.getJSONObject(i).getString("sqishu"));
							bean.setTel(res.getJSONObject(i).getString("tel"));
							bean.setThumb(res.getJSONObject(i).getString("thumb"));
							bean.setTitle(res.getJSONObject(i).getString("title"));
							bean.setTotal_number(res.getJSONObject(i).getString("total_number"));
							bean.setTrue_name(res.getJSONObject(i).getString("true_name"));
							bean.setUid(res.getJSONObject(i).getString("uid"));
							bean.setStatus_val(res.getJSONObject(i).getString("status_val"));
							datalist.add(bean);
						}
						adapter.notifyDataSetChanged();
					}else{
						Toast.makeText(getActivity(), response.getString("info"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A malformed response turns load-more off, so pulling up does not request
					// another page.
					list_winrecord.setPullLoadEnable(false);
				}
				
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				if (getActivity() == null) {
					return;
				}
				super.onFailure(statusCode, headers, responseString, throwable);
				// onFinish also dismisses the dialog and calls onLoad, and the isShowing check
				// keeps the dismiss from running a second time.
				if(dialog != null && dialog.isShowing()){
					dialog.dismiss();
				}
				onLoad();
				Toast.makeText(getActivity(), "服务器连接失败，请稍后再试！", Toast.LENGTH_SHORT).show();
			}
			// onFinish runs after success as well as failure, so it is where a successful load
			// ends the spinners and the first loading dialog.
			@Override
			public void onFinish() {
				super.onFinish();
				onLoad();
				if(dialog != null && dialog.isShowing()){
					dialog.dismiss();
				}
			}
		});	
	}

	/**
	 * Stops both the header and footer indicators, whichever one started the request, and stamps
	 * the header with the current local time.
	 */
	private void onLoad() {
		list_winrecord.stopRefresh();
		list_winrecord.stopLoadMore();
		list_winrecord.setRefreshTime(new Date().toLocaleString());
	}
	
	@Override
	public void onRefresh() {
		page = 0;
		init_GetWinData(page);
	}
	
	@Override
	public void onLoadMore() {
		page++;
		init_GetWinData(page);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The clicked position minus one is used as the datalist index, so position 1 opens the
		// first record.
		init_GoGoodsDetail(position-1);
	}
	/**
	 * 点击   跳转商品详情
	 */
	private void init_GoGoodsDetail(final int position) {
		// A DialogUtil progress dialog covers the goods state request; the success and failure
		// handlers both dismiss it.
		DialogUtil.DialogShow(context);
		String goodsid = datalist.get(position).getGid();
		RequestParams params = new RequestParams();
		params.put("goodsid", goodsid);
		HttpUtil.get("https://m.shop.example/wap/goods/getGoodsTate", params,new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				if (getActivity() == null) {
					return;
				}
				super.onSuccess(statusCode, headers, response);
				// goodstatus stays null when data or goodState is missing, and the detail screen
				// still opens with that null extra.
				String goodstatus = null;
				
				try {
					goodstatus = response.getJSONObject("data").getString("goodState");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String isfuka = datalist.get(position).getIsfuka();
				Intent i = new Intent();
				// Only the exact string "1" gives true; any other value, null included, gives
				// false.
				if("1".equals(isfuka)){
					i.putExtra("isfuka", true);
				}else{
					i.putExtra("isfuka", false);
				}
				i.putExtra("goodstatus", goodstatus);
				// The same gid that was sent as goodsid goes to the detail screen as fid.
				i.putExtra("fid", datalist.get(position).getGid());
				i.setClass(getActivity(), GoodsDetailsActivity.class);
				startActivity(i);
				DialogUtil.DialogDismiss();
			}

	
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				DialogUtil.DialogDismiss();
				Toast.makeText(context, "服务器连接失败，请稍后再试！", Toast.LENGTH_SHORT).show();
				
			}
		});	
	}
	public void registerBroadcastReceiver(){  
        //注册广播  
        IntentFilter myIntentFilter = new IntentFilter();  
        myIntentFilter.addAction("COM.EXAMPLE.DORVOBEX.WINRECORD_REFERESH"); 
        //注册广播        
        context.registerReceiver(mBroadcastReceiver, myIntentFilter); 
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Every new view registers the receiver again in onCreateView, and this call removes the
		// registration that view made.
		context.unregisterReceiver(mBroadcastReceiver);
	}
	//广播接收者
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() { 
        @Override 
        public void onReceive(Context context, Intent intent) { 
            String action = intent.getAction();   
            if(action.equals("COM.EXAMPLE.DORVOBEX.WINRECORD_REFERESH")){ 
        		DialogUtil.DialogDismiss();
        		page=0;
        		datalist.clear();
        		init_view();
            }
        } 
           
    };
	
}

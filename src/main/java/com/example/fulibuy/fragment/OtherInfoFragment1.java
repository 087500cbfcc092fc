/*
 * Shows another user's purchase records in a paged, pull-to-refresh list, loaded ten rows at a
 * time for the user id kept in the fragment arguments, and opens the goods detail screen when a
 * row is tapped. onCreateView reads the id, registers a broadcast receiver and builds the list,
 * which at once requests the current page. onRefresh, onLoadMore and the receiver then drive later
 * requests through the shared page counter. Each response either replaces or extends datalist,
 * which the adapter renders, and onFinish ends the list's refresh and load-more state. The
 * adapter's refresh timer runs between onResume and onPause, and the receiver is unregistered in
 * onDestroyView.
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

import com.example.fulibuy.adapter.OtherInfoFuGouRecordAdapter;
import com.example.fulibuy.first.GoodsDetailsActivity;
import com.example.fulibuy.model.OtherInfoFuGou;
import com.example.fulibuy.utils.DialogUtil;
import com.example.fulibuy.utils.HttpUtil;
import com.example.fulibuy.utils.LogUtils;
import com.example.fulibuy.view.XListView;
import com.dorvobex.R;
import com.loopj.android.http.AsyncHttpClient;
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
 * --他的信息界面--->>记录
 */
public class OtherInfoFragment1 extends Fragment implements XListView.IXListViewListener,AdapterView.OnItemClickListener{
	private View v;
	private XListView list_otherinfo;
	private OtherInfoFuGouRecordAdapter adapter;
	//上下文
	private Context context;
	private String fid;
	private String auth;
	/**
	 * Zero-based page index sent with each request. onRefresh and the receiver reset it to 0,
	 * onLoadMore increments it, and a failed JSON request for a page above 0 steps it back.
	 */
	private int page = 0;
	
	/**
	 * fid goes in the arguments Bundle, so it comes back when the system recreates the fragment;
	 * onCreateView reads it (it is sent as the "uid" request parameter) and takes the context.
	 */
	public static OtherInfoFragment1 getInstance(Context context,String fid) {  
        OtherInfoFragment1 sf = new OtherInfoFragment1();  
        sf.context=context;
        Bundle args = new Bundle();
        args.putString("fid", fid);
        sf.setArguments(args);
        return sf;  
    }  

    
    @Override  
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
        // The context is taken again from the host activity, because plain fields set in
        // getInstance are not restored when the system recreates the fragment; only the arguments
        // Bundle is.
        context = getActivity();
        fid = getArguments().getString("fid");
        v = inflater.inflate(R.layout.otherinfo_info ,null);
        //广播
        registerBroadcastReceiver();
        init_view();
        return v;  
    } 
    private void init_view(){
    	list_otherinfo = (XListView) v.findViewById(R.id.list_otherinfo);
    	list_otherinfo.setFocusable(false);
    	// The adapter is built over datalist itself, so later adds and clears to datalist show up
    	// after notifyDataSetChanged.
    	adapter=new OtherInfoFuGouRecordAdapter(datalist, context);
    	list_otherinfo.setAdapter(adapter);
    	list_otherinfo.setFooterDividersEnabled(false);
    	list_otherinfo.setHeaderDividersEnabled(true);
    	// Load-more starts enabled; the first response turns it off when fewer than ten rows
    	// arrive.
    	list_otherinfo.setPullLoadEnable(true);
    	list_otherinfo.setPullRefreshEnable(true);
    	list_otherinfo.setXListViewListener(this);
    	list_otherinfo.setOnItemClickListener(this);
    	// On a new fragment page is still 0 here, so the first load is a refresh.
    	init_GetRecordData(page);
    }
    /**
     * 获取福购记录数据
     */
	private List<OtherInfoFuGou>datalist = new ArrayList<OtherInfoFuGou>();
    /**
     * The parameter shadows the field, and the callbacks capture this request's value, so a
     * response for page 2 still appends even if the field has changed since.
     */
    private void init_GetRecordData(final int page) {
    	LogUtils.i("uid", fid+"");
    	// The loading dialog shown here is dismissed in onFinish or in the string failure handler.
    	DialogUtil.DialogShow(context);
    	AsyncHttpClient client = new AsyncHttpClient();// 创建异步请求的客户端对象
		RequestParams params = new RequestParams();// 请求参数
		params.put("page", page);
		params.put("limit",10);
		params.put("uid", fid);
		client.post("https://m.mall.example/Wap/Jason/joinNotes", params,new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				LogUtils.i("他的福袋福购记录", response+"");
				// Page 0 counts as a refresh, so old rows are dropped before new ones are added;
				// any later page appends.
				if (page == 0) {// 判断是否刷新
					datalist.clear();
					adapter.notifyDataSetChanged();
				}
				try {
					String ok = response.getString("ok");
					// An "ok" of "n" shows the response's "info" text and adds no rows; any other
					// value is read as success.
					if ("n".equals(ok)) {
						Toast.makeText(OtherInfoFragment1.this.getActivity(), response.getString("info"),
								Toast.LENGTH_LONG).show();
					} else {
						try {
							JSONArray res = response.getJSONArray("data");
							LogUtils.i("-------------", res.length()+"");
							// Fewer rows than the limit of 10 marks the last page. For example, 7
							// rows on page 2 switches load-more off, while exactly 10 rows keeps
							// it on even if the next page turns out empty.
							if (res.length() < 10) {// 判断数据是否加载完成
								list_otherinfo.setPullLoadEnable(false);
							} else {
								list_otherinfo.setPullLoadEnable(true);
							}
							 // One timestamp is taken for the whole batch, so every countdown row
							 // shares the same base. With curTime 1,000,000 and PushTime 60,000,
							 // endTime becomes 1,060,000.
							 long curTime=System.currentTimeMillis();
							for (int i = 0; i < res.length(); i++) {
								OtherInfoFuGou bean = new OtherInfoFuGou();
								String goodState=res.getJSONObject(i).getString("goodState");
								// Rows in the "countDown" or "countDownMore" state read PushTime
								// and get an end time; every other state reads gendtime instead.
								if("countDown".equals(goodState)||"countDownMore".equals(goodState)){
									bean.setPushTime(res.getJSONObject(i).getInt("PushTime"));
									bean.setEndTime(curTime+bean.getPushTime());
									LogUtils.i("-------------", bean.getPushTime()+"");
								}else{
									bean.setGendtime(res.getJSONObject(i).getString("gendtime"));									
								}
								bean.setSid(res.getJSONObject(i).getString("sid"));
								bean.setNewsQishu(res.getJSONObject(i).getString("newsQishu"));
								bean.setG_user_code(res.getJSONObject(i).getString("g_user_code"));
								bean.setTotal_number(res.getJSONObject(i).getInt("total_number"));
								bean.setOdid(res.getJSONObject(i).getString("odid"));
								bean.setG_uid(res.getJSONObject(i).getString("g_uid"));
								bean.setSqishu(res.getJSONObject(i).getString("sqishu"));
								bean.setTitle(res.getJSONObject(i).getString("title"));
								bean.setUsername(res.getJSONObject(i).getString("username"));
								bean.setNewsId(res.getJSONObject(i).getString("newsId"));
								bean.setGoodState(res.getJSONObject(i).getString("goodState"));
								bean.setGid(res.getJSONObject(i).getString("gid"));
								bean.setThumb(res.getJSONObject(i).getString("thumb"));
								bean.setReamin_number(res.getJSONObject(i).getInt("remain_number"));
								bean.setOpen_model(res.getJSONObject(i).getString("open_model"));
								 bean.setIsfuka(res.getJSONObject(i).getInt("isfuka"));
								 bean.setUpdown(res.getJSONObject(i).getString("updown"));
								 bean.setGonumber(res.getJSONObject(i).getString("gonumber"));
								datalist.add(bean);
							}
							adapter.notifyDataSetChanged();
						} catch (Exception e) {
							e.printStackTrace();
							list_otherinfo.setPullLoadEnable(false);
							adapter.notifyDataSetChanged();
						}					
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				DialogUtil.DialogDismiss();
				onLoad();
				Toast.makeText(OtherInfoFragment1.this.getActivity(),
						"服务器连接失败，请稍后再试！", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				// A failed load-more steps the page back, so the next one asks for it again.
				if (page > 0) {
					OtherInfoFragment1.this.page = page - 1;
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// onFinish runs after success or failure, so it always ends the pull state and
				// closes the dialog.
				onLoad();
				DialogUtil.DialogDismiss();
			}
		});
	}
	
	    @Override
		public void onResume() {
			super.onResume();
			if (adapter!=null) {
				// The null check covers the case where the adapter has not been built yet.
				adapter.startRefreshTime();
			}
		}
		@Override
		public void onPause() {
			super.onPause();
			if (adapter!=null) {
				adapter.cancelRefreshTime();
			}

		}
		
		 @Override
		public void onDestroy() {
			super.onDestroy();
			if (adapter!=null) {
				adapter.cancelRefreshTime();
			}
		}

	@Override
	public void onRefresh() {
		page = 0;
		init_GetRecordData(page);
	}
	
	@Override
	public void onLoadMore() {
		page++;
		init_GetRecordData(page);	
	}
	/**
	 * 结束刷新状态
	 */
	private void onLoad() {
		list_otherinfo.stopRefresh();
		list_otherinfo.stopLoadMore(); 
		// The last refresh time is shown in the device locale's date format.
		list_otherinfo.setRefreshTime(new Date().toLocaleString());
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 列表带有头部，位置减一对应数据下标
		if(datalist.get(position-1).getUpdown().equals("0")){
			Toast.makeText(context, "该商品已下架", Toast.LENGTH_SHORT).show();
		}else{
			GotoGoods_details(position-1);
		}
	}
	/**
	 * Fetches the goods' current state by gid, then opens GoodsDetailsActivity with that state,
	 * isfuka as a boolean, and the gid under the "fid" key.
	 */
	private void GotoGoods_details( final int position){
		DialogUtil.DialogShow(context);
		String goodsid =datalist.get(position).getGid();
		RequestParams params = new RequestParams();
		params.put("goodsid", goodsid);
		HttpUtil.get("https://m.mall.example/wap/goods/getGoodsTate", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						// If "data" or "goodState" is missing, goodstatus stays null and the
						// detail screen still opens with a null extra.
						String goodstatus = null;
						try {
							goodstatus = response.getJSONObject("data")
									.getString("goodState");
							LogUtils.i("状态", goodstatus);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						DialogUtil.DialogDismiss();
						// An isfuka of 1 becomes true; any other value becomes false.
						if(datalist.get(position).getIsfuka()==1){
							Intent i = new Intent();
							i.putExtra("goodstatus", goodstatus);
							i.putExtra("isfuka", true);
							i.putExtra("fid", datalist.get(position).getGid() + "");
							i.setClass(context, GoodsDetailsActivity.class);
							context.startActivity(i);
						}else{
							Intent i = new Intent();
							i.putExtra("goodstatus", goodstatus);
							i.putExtra("isfuka", false);
							i.putExtra("fid", datalist.get(position).getGid() + "");
							i.setClass(context, GoodsDetailsActivity.class);
							context.startActivity(i);
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString, throwable);
						DialogUtil.DialogDismiss();
						Toast.makeText(context, "服务器连接失败，请稍后再试！",
								Toast.LENGTH_SHORT).show();
					}
				});
	}
	
	/**
	 * The receiver resets page to 0 and calls init_view again. That builds a new adapter over the
	 * same datalist and reloads page 0, which replaces the rows.
	 */
	private BroadcastReceiver mBroadcastReceiver =new BroadcastReceiver(){  
	    @Override  
	    public void onReceive(Context context, Intent intent) {  
	    	String action = intent.getAction();
	    	 // The action is compared exactly; the filter below admits only this action.
	    	 if (action.equals("COM.EXAMPLE.DORVOBEX.ACTION_RECENTREFERESH")) {  
	    		 page = 0;
	    		 init_view();
	    	 }
	    }
	};
	public void registerBroadcastReceiver() {  
		IntentFilter myIntentFilter = new IntentFilter();  
		myIntentFilter.addAction("COM.EXAMPLE.DORVOBEX.ACTION_RECENTREFERESH");
		//注册广播        
		getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter);  
	} 

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Undoes the registration made in onCreateView.
		getActivity().unregisterReceiver(mBroadcastReceiver);
	}
}

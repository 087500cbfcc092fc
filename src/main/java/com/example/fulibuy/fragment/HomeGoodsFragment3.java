/*
 * Shows the goods list for the sort key tabs[2] in a grid, loading it ten items at a time from the
 * goods list endpoint. onCreateView registers a receiver on the host activity and then builds the
 * grid, which sends the first page-0 request. Later pages and reloads arrive as broadcasts that
 * call initDisplay again. Each response either replaces or extends datalist, the list the grid's
 * adapter draws, and sends a DATAREFRESH_SUCCESS broadcast saying whether a full page came back.
 * Tapping a cell fetches that item's state first and then opens GoodsDetailsActivity.
 */
package com.example.fulibuy.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.example.fulibuy.adapter.GriditemAdapter;
import com.example.fulibuy.first.GoodsDetailsActivity;
import com.example.fulibuy.model.GoodsItem;
import com.example.fulibuy.utils.DialogUtil;
import com.example.fulibuy.utils.HttpUtil;
import com.example.fulibuy.utils.LogUtils;
import com.example.fulibuy.view.GridViewWithScrollview;
import com.dorvobex.R;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 首页最新tab
 */
public class HomeGoodsFragment3 extends BaseFragment{
	private View   view3;
	private Activity mActivity;
	private GriditemAdapter adapter;
	private  boolean isPrepared;
	private GridViewWithScrollview grid_tab;
	private ArrayList<GoodsItem> mData;
    private String[]   tabs=new String[]{"pos","remain","zuixin","price_down","price_up"};
	/**
	 * Never reassigned in the shown code, so the new_index==2 checks in both response handlers
	 * always pass and every response sends the refresh broadcast.
	 */
	private int new_index=2;
	private int  page=0;
	/**
	 * Holds what the grid shows and what item clicks index into: a click at position n reads
	 * datalist.get(n).
	 */
	private ArrayList<GoodsItem> datalist=new ArrayList<GoodsItem>();
	/**
	 * Holds the result of the last successful response: true when it held a full page of 10 items.
	 * It is sent to listeners as the pulled extra.
	 */
	private boolean enablepulled=true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mActivity = getActivity();
		view3=inflater.inflate(R.layout.fragment_home_tab, null);
		// The receiver is registered each time the view is created and unregistered in
		// onDestroyView. Keep the two paired, because unregistering a receiver that is not
		// registered throws IllegalArgumentException.
		registerBroadcastReceiver();
		init_view();
		return view3;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mActivity.unregisterReceiver(mBroadcastReceiver);
	}

	public static HomeGoodsFragment3 getInstance(Activity mActivity){
		HomeGoodsFragment3 sf = new HomeGoodsFragment3();
		sf.mActivity = mActivity;
		return sf;
	}
	private void init_view() {
		grid_tab= (GridViewWithScrollview) view3.findViewById(R.id.grid_tab);
		grid_tab.setFocusable(false);
		grid_tab.setFocusableInTouchMode(false);
		adapter=new GriditemAdapter(datalist,mActivity);
		grid_tab.setAdapter(adapter);
		grid_tab.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				GotoGoods_details(position);
			}
		});
		initDisplay(page,tabs[new_index]);
	}
	/**
	 * page 0 means a fresh load, so the success handler clears datalist before adding; any other
	 * page appends to what is already shown. The anonymous handler reads page when the response
	 * arrives, which is why it is final.
	 */
	private void initDisplay(final int page, String tab) {
		RequestParams   params=new RequestParams();
		params.put("page", page);
		params.put("limit", 10);
		params.put("tab", tab);
		HttpUtil.get("https://m.mall.example/Wap/Jason/goodsList", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,	JSONObject response) {
				LogUtils.i("首页商品列表",""+response);
				// The list is cleared only on success, so a failed reload leaves the old items on
				// screen.
				if (page==0){
					datalist.clear();
					adapter.notifyDataSetChanged();
				}
				try {
					JSONArray res = response.getJSONArray("data");
					// For example, a response with 7 items sets enablepulled to false and one with
					// 10 sets it to true. An empty array also gives false and, on page 0, an empty
					// grid.
					if (res.length()<10){
						enablepulled=false;
					}else{
						enablepulled=true;
					}
					System.out.println("res数据查看fid__"+res);
					// Every element needs all nine keys. A missing key, or a non-integer remain or
					// total, throws JSONException, which ends the loop with the earlier items
					// already added and skips notifyDataSetChanged and the broadcast.
					for (int i=0;i<res.length();i++){
						GoodsItem bean=new GoodsItem();
						bean.setTitle(res.getJSONObject(i).getString("title"));
						bean.setThumb(res.getJSONObject(i).getString("thumb"));
						bean.setWidth(res.getJSONObject(i).getString("width"));
						bean.setGid(res.getJSONObject(i).getString("gid"));
						bean.setGoodsState(res.getJSONObject(i).getString("goodState"));
						bean.setRemain(res.getJSONObject(i).getInt("remain"));
						bean.setTotal(res.getJSONObject(i).getInt("total"));
						bean.setTenyuan(res.getJSONObject(i).getString("tenyuan"));
						bean.setIs_ten(res.getJSONObject(i).getString("is_ten"));
						datalist.add(bean);
					}
					adapter.notifyDataSetChanged();
					if (new_index==2){
						Intent  i=new Intent();
						i.putExtra("pulled",enablepulled);
						i.setAction("COM.EXAMPLE.DORVOBEX.DATAREFRESH_SUCCESS");
						mActivity.sendBroadcast(i);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				Toast.makeText(mActivity, "服务器连接失败，请稍后再试！", Toast.LENGTH_SHORT).show();
				// On failure the broadcast still goes out, carrying the pulled value left by the
				// last successful response, or true if none has succeeded yet.
				if (new_index==2){
					Intent  i=new Intent();
					i.putExtra("pulled",enablepulled);
					i.setAction("COM.EXAMPLE.DORVOBEX.DATAREFRESH_SUCCESS");
					mActivity.sendBroadcast(i);
				}
			}
			@Override
			public void onFinish() {
				super.onFinish();
			}
		});
	}
	/**
	 * Shows a progress dialog, takes the gid at the clicked position and asks the server for that
	 * item's state. Only on success does it open the details screen; onFinish dismisses the dialog
	 * on every outcome.
	 */
	private void  GotoGoods_details(final int position) {
		DialogUtil.DialogShow(mActivity);
		String goodsid = datalist.get(position).getGid();
		RequestParams  params=new RequestParams();
		params.put("goodsid", goodsid);
		HttpUtil.get("https://m.mall.example/wap/goods/getGoodsTate", params, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				String goodstatus=null;
				try {
					// If data or goodState is absent, goodstatus stays null and the details screen
					// is still started, with a null extra.
					goodstatus=response.getJSONObject("data").getString("goodState");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				System.out.println("goodstatus:"+goodstatus);
				Intent i = new Intent();
				i.putExtra("goodstatus", goodstatus);
				i.putExtra("fid", datalist.get(position).getGid() + "");
				i.setClass(mActivity, GoodsDetailsActivity.class);
				startActivity(i);
			}
		    @Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				DialogUtil.DialogDismiss();
				Toast.makeText(mActivity, "服务器连接失败，请稍后再试！", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				DialogUtil.DialogDismiss();

		   }
		});

	}
	//广播
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("COM.EXAMPLE.DORVOBEX.HOMETABFRAGMENT") ||
					action.equals("COM.EXAMPLE.DORVOBEX.ACTION_CHANGEiNDEX")){
				// The local new_index shadows the field and comes from the broadcast. A missing
				// extra gives -1, which never matches, so only broadcasts naming index 2 load a
				// page. For example, page=3 with new_index=2 requests page 3 of tabs[2] and
				// appends it.
				int Addpage=intent.getIntExtra("page",0);
				int new_index = intent.getIntExtra("new_index", -1);
				LogUtils.i("首页索引",new_index+"");
			    if(new_index==2){
					initDisplay(Addpage, tabs[new_index]);
				}
			}
			if (action.equals("COM.EXAMPLE.DORVOBEX.ACTION_RECENTREFERESH")){
						// A recent-refresh broadcast always reloads page 0 of tabs[2], whatever
						// extras it carries, and clears the grid once the response succeeds.
						initDisplay(0,tabs[2]);
				}
		}
	};
	public void registerBroadcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("COM.EXAMPLE.DORVOBEX.HOMETABFRAGMENT");
		myIntentFilter.addAction("COM.EXAMPLE.DORVOBEX.ACTION_CHANGEiNDEX");
		myIntentFilter.addAction("COM.EXAMPLE.DORVOBEX.ACTION_RECENTREFERESH");
		// 注册广播
		
		mActivity.registerReceiver(mBroadcastReceiver, myIntentFilter);
	}
     

  
}

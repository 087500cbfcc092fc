/*
 * Shows one home-page goods grid filled from the goodsList endpoint with tab "pos", ten items per
 * request. onCreateView takes the host activity, registers mBroadcastReceiver on it and calls
 * init_view, which binds datalist to the adapter and loads page 0 through initDisplay. Later pages
 * and refreshes arrive as broadcasts that call initDisplay again: page 0 replaces datalist, and
 * any other page appends to it. Each load sends a DATAREFRESH_SUCCESS broadcast with a pulled
 * flag. Tapping a cell fetches that item's state before opening GoodsDetailsActivity.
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

public class HomeGoodsFragment1 extends BaseFragment {
	
	private View view1;//界面初始化进来的 view	
	private Activity mActivity;
	private GridViewWithScrollview grid_tab;
	private GriditemAdapter adapter;
	/**
	 * Values sent as the tab request parameter, picked by index; this fragment holds one entry and
	 * only ever reads index 0.
	 */
	private String[] tabs={"pos"};
	/**
	 * Stays 0 here, so the new_index==0 checks in initDisplay's callbacks always pass.
	 */
	private int new_index=0;
	private int page=0;
	/**
	 * Shared by the adapter and the click handler, so a grid position indexes straight into this
	 * list.
	 */
	private ArrayList<GoodsItem> datalist=new ArrayList<GoodsItem>();
	/**
	 * Set from the size of the last page: false when fewer than 10 items came back, since a short
	 * page means no further page is expected.
	 */
	private boolean enablepulled=true;//is touch pull
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		// Must be set before registerBroadcastReceiver and init_view, which both use it.
		mActivity = getActivity();
		view1 = inflater.inflate(R.layout.fragment_home_tab, null);
		registerBroadcastReceiver();
		init_view();
		return view1;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Undoes the registration made in onCreateView, so each view lifetime registers the
		// receiver once and unregisters it once.
		mActivity.unregisterReceiver(mBroadcastReceiver);
	}
	
	  /**
	   * Sets mActivity at once; onCreateView sets it again from getActivity(), so a fragment the
	   * system rebuilds through the no-arg constructor has it too.
	   */
	  public static HomeGoodsFragment1 getInstance(Activity mActivity) {
		  HomeGoodsFragment1 sf = new HomeGoodsFragment1();
	        sf.mActivity=mActivity;
	        return sf;
	    }

	private void init_view() {
		grid_tab=(GridViewWithScrollview) view1.findViewById(R.id.grid_tab);
		grid_tab.setFocusable(false);
		grid_tab.setFocusableInTouchMode(false);
    	adapter=new GriditemAdapter(datalist, mActivity);
    	grid_tab.setAdapter(adapter);
    	
    	grid_tab.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {				
				GotoGoods_details(position);
			}
		});
    	
    	// The first load always asks for page 0, which clears datalist before filling it.
    	initDisplay(page, tabs[new_index]);
	}
	
	 /**
	  * page is final so the response callback can read it and decide between replacing and
	  * appending.
	  */
	 private void initDisplay(final int page,String tab){
  		RequestParams params=new RequestParams();
  		  params.put("page", page);
  		  params.put("limit", 10);
  		  params.put("tab",tab);
  		  HttpUtil.get("https://m.shop.example/Wap/Jason/goodsList", params, new JsonHttpResponseHandler(){
  			  @Override
  			public void onSuccess(int statusCode, Header[] headers,
  					JSONObject response) {
  				  LogUtils.i("首页商品列表第一页", ""+response);
  				  // A request for page 0 drops the old items before the new ones are added, so a
  				  // refresh does not duplicate rows.
  				  if(page==0)
  				  {
  					 datalist.clear();
  					 adapter.notifyDataSetChanged();
  				  }
  				 
  				try {
					JSONArray res=response.getJSONArray("data");
					// The limit of 10 sent above is the threshold: a page of 7 items sets
					// enablepulled to false, and a page of 10 sets it to true.
					if(res.length()<10)
					{
						enablepulled=false;
					}else
					{
						enablepulled=true;
					}
					for(int i=0;i<res.length();i++)
					{			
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
					// Sent after the grid is updated so the receiver sees the new data together
					// with the pulled flag.
					if(new_index==0)
					 {
						Intent i = new Intent();
						i.putExtra("pulled", enablepulled);
						i.setAction("COM.EXAMPLE.DORVOBEX.DATAREFRESH_SUCCESS");
						 mActivity.sendBroadcast(i);
					 }	
				} catch (JSONException e) {
					// If a field is missing, items parsed before it stay in datalist, but
					// notifyDataSetChanged and the broadcast are skipped.
					e.printStackTrace();				
				}
  	 		}
  			@Override
  			public void onFailure(int statusCode, Header[] headers,
  					String responseString, Throwable throwable) {
  				super.onFailure(statusCode, headers, responseString, throwable);
  				Toast.makeText(mActivity, "服务器连接失败，请稍后再试！", Toast.LENGTH_SHORT).show();
  				// The broadcast is also sent on failure, carrying the enablepulled value left from
  				// the last successful load.
  				if(new_index==0)
				{
					Intent i = new Intent();
					i.putExtra("pulled", enablepulled);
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

	 private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
	       @Override
	       public void onReceive(Context context, Intent intent) {
	           String action = intent.getAction();
	           
	           // Both actions are handled the same way: load the page given in the "page" extra.
	           if(action.equals("COM.EXAMPLE.DORVOBEX.HOMETABFRAGMENT")||action.equals("COM.EXAMPLE.DORVOBEX.ACTION_CHANGEiNDEX"))
	           {
	        	   int Addpage=intent.getIntExtra("page", 0);
	        	   // This local hides the field; a missing extra gives -1, which matches no tab
	        	   // and loads nothing.
	        	   int new_index=intent.getIntExtra("new_index", -1);
	        	   if(new_index==0)
	        	   {
	        		   initDisplay(Addpage,tabs[new_index]);
	        	   }
	           }
	           if(action.equals("COM.EXAMPLE.DORVOBEX.ACTION_RECENTREFERESH"))
	   		{
	        	   // Always reloads page 0 of the "pos" tab, whatever extras the intent carries.
	        	   initDisplay(0,tabs[0]);
	   		}
	           
	       }
	   };

	 
	/**
	 * Shows a dialog, asks the server for the state of the tapped item, then opens
	 * GoodsDetailsActivity with that state and the item's gid as "fid".
	 */
	private void GotoGoods_details(final int position) {
		DialogUtil.DialogShow(mActivity);
	   final String goodsid = datalist.get(position).getGid();				
		RequestParams params=new RequestParams();
		params.put("goodsid", goodsid);
		HttpUtil.get("https://m.shop.example/wap/goods/getGoodsTate", params, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				String goodstatus=null;
				try {
					// If "data" or "goodState" is missing, goodstatus stays null and the details
					// screen still opens.
					goodstatus = response.getJSONObject("data").getString("goodState");
				} catch (JSONException e) {				
					e.printStackTrace();
				}
				Intent i=new Intent();
				i.putExtra("goodstatus", goodstatus);
				i.putExtra("fid", ""+datalist.get(position).getGid());
				i.setClass(mActivity,GoodsDetailsActivity.class);
				startActivity(i);
				
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				DialogUtil.DialogDismiss();
				Toast.makeText(mActivity, "请检查您的网络！", Toast.LENGTH_LONG).show();
			}		
			@Override
			public void onFinish() {			
				super.onFinish();
				// The dialog is dismissed here as well as in onFailure, so it closes on success
				// too.
				DialogUtil.DialogDismiss();
			}	
			
		});
	}
	

	
    /**
     * Registers on mActivity, set at the top of onCreateView. Each onCreateView call registers
     * the receiver again, and onDestroyView unregisters it.
     */
    public void registerBroadcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("COM.EXAMPLE.DORVOBEX.HOMETABFRAGMENT");
        myIntentFilter.addAction("COM.EXAMPLE.DORVOBEX.ACTION_CHANGEiNDEX");
        myIntentFilter.addAction("COM.EXAMPLE.DORVOBEX.ACTION_RECENTREFERESH");
        // 注册BroadcastReceiver
        mActivity.registerReceiver(mBroadcastReceiver, myIntentFilter);
    }
    
}

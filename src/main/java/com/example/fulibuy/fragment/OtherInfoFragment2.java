/*
 * Shows another user's winning records in a paged, pull-to-refresh list, loaded ten rows at a time
 * for the user id kept in the fragment arguments, and opens the goods detail screen on tap.
 * onCreateView reads the id and builds the list, which requests page 0. onRefresh and onLoadMore
 * then reuse the shared page counter. Each response clears the list (page 0) or extends datalist,
 * which the adapter renders, and onFinish ends the list's refresh and load-more state.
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

import com.example.fulibuy.adapter.OtherInfoWinAdapter;
import com.example.fulibuy.first.GoodsDetailsActivity;
import com.example.fulibuy.model.OtherInfoWin;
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
 * --他的信息界面--->>中奖记录
 */
public class OtherInfoFragment2 extends Fragment implements XListView.IXListViewListener{
	private View v;
	//上下文
	private Context context;
	
	private String fid;
	/**
	 * Zero-based page index; onRefresh sets it to 0 and onLoadMore increments it before each
	 * request.
	 */
	private int page = 0;
	private XListView list_otherinfo;
	private OtherInfoWinAdapter adapter;
	/**
	 * fid goes in the arguments Bundle, so it comes back when the system recreates the fragment;
	 * onCreateView reads it (it is sent as "uid") and takes the context.
	 */
	public static OtherInfoFragment2 getInstance(Context context,String fid){  
        OtherInfoFragment2 sf = new OtherInfoFragment2();  
        sf.context=context;
        Bundle args = new Bundle();
        args.putString("fid", fid);
        sf.setArguments(args);
        return sf;  
    }  

    @Override  
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
        // Taken again from the activity, because fields set in getInstance are lost when the
        // fragment is recreated; only fid survives, through the arguments.
        context = getActivity();
        fid = getArguments().getString("fid");
        v = inflater.inflate(R.layout.otherinfo_info, null);
        init_view();
        return v;  
    } 
    
    //初始化列表
    private void init_view(){
    	list_otherinfo = (XListView) v.findViewById(R.id.list_otherinfo);
    	
    	// The adapter is built over datalist itself, so changes show up after
    	// notifyDataSetChanged.
    	adapter=new OtherInfoWinAdapter(datalist, context);
    	list_otherinfo.setAdapter(adapter);
    	
    	list_otherinfo.setFooterDividersEnabled(false);
    	list_otherinfo.setHeaderDividersEnabled(true);
    	
    	list_otherinfo.setPullLoadEnable(true);
    	list_otherinfo.setPullRefreshEnable(true);
    	list_otherinfo.setXListViewListener(this);
    	list_otherinfo.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// 列表带有头部，位置减一对应数据下标
				GotoGoods_details(position-1);
				
			}
		});
    	// The first load always asks for page 0, whatever the page field holds.
    	init_GetWinData(0);
    }
    /**
     * 获取中奖记录数据
     */
	private List<OtherInfoWin>datalist = new ArrayList<OtherInfoWin>();
    /**
     * The callbacks capture this request's page value, not the field, so a slow reply is still
     * judged by the page it asked for.
     */
    private void init_GetWinData(final int page) {
    	AsyncHttpClient client = new AsyncHttpClient();// 创建异步请求的客户端对象
		RequestParams params = new RequestParams();// 请求参数
		params.put("page", page);
		params.put("limit",10);
		params.put("uid", fid);
		client.post("https://m.mall.example/Wap/Jason/uidLists", params,new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				LogUtils.i("中奖记录", response+"");
				// Page 0 drops the old rows; the adapter is notified only after the new rows are
				// parsed.
				if (page == 0) {// 判断是否刷新
					datalist.clear();
				}
				try {
					String ok = response.getString("ok");
					if ("n".equals(ok)) {
						Toast.makeText(OtherInfoFragment2.this.getActivity(), response.getString("info"),
								Toast.LENGTH_LONG).show();
					} else {
						try {
							JSONArray res = response.getJSONArray("data");
							// Fewer rows than the limit of 10 means the last page. For example, 3
							// rows disables load-more, while 10 keeps it enabled.
							if (res.length() < 10) {// 判断数据是否加载完成
								list_otherinfo.setPullLoadEnable(false);
							} else {
								list_otherinfo.setPullLoadEnable(true);
							}
							for (int i = 0; i < res.length(); i++) {
								OtherInfoWin bean   = new OtherInfoWin();
								 bean.setOdid(res.getJSONObject(i).getString("odid"));
								 bean.setTitle(res.getJSONObject(i).getString("title"));
								 bean.setThumb(res.getJSONObject(i).getString("thumb"));
								 bean.setGendtime(res.getJSONObject(i).getString("gendtime"));
								 bean.setGid(res.getJSONObject(i).getString("gid"));
								 bean.setIsfuka(res.getJSONObject(i).getInt("isfuka"));
								 bean.setIsthree(res.getJSONObject(i).getString("isthree"));
								 bean.setMoney(res.getJSONObject(i).getString("money"));
								 bean.setSqishu(res.getJSONObject(i).getString("sqishu"));
								 bean.setUsername(res.getJSONObject(i).getString("username"));
								 // The server's g_user_code is stored as the bean's code.
								 bean.setCode(res.getJSONObject(i).getString("g_user_code"));
								datalist.add(bean);
							}
							adapter.notifyDataSetChanged();
						} catch (Exception e) {
							list_otherinfo.setPullLoadEnable(false);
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
				// The string failure handler dismisses the dialog and ends the pull state at once;
				// onFinish repeats both steps.
				DialogUtil.DialogDismiss();
				onLoad();
				Toast.makeText(OtherInfoFragment2.this.getActivity(),
						"服务器连接失败，请稍后再试！", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFinish() {
				// Runs after success or failure, so the list always leaves its refreshing or
				// loading state.
				super.onFinish();
				onLoad();
				DialogUtil.DialogDismiss();
			}
		});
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
	/**
	 * 结束刷新状态
	 */
	private void onLoad() {
		list_otherinfo.stopRefresh();
		list_otherinfo.stopLoadMore(); 
		// Shows the last refresh time in the device locale's format.
		list_otherinfo.setRefreshTime(new Date().toLocaleString());
	}
	/**
	 * Looks up the tapped row's gid, asks the server for that goods' current state, then opens
	 * GoodsDetailsActivity with the state, isfuka as a boolean, and the gid under the "fid" key.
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
						super.onFailure(statusCode, headers, responseString,
								throwable);
						DialogUtil.DialogDismiss();
						Toast.makeText(context, "服务器连接失败，请稍后再试！",
								Toast.LENGTH_SHORT).show();
					}
				});
	}
    
   
}

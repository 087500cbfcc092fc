/*
 * Shows the latest-results list as a paged XListView with pull-to-refresh and load-more. The page
 * field holds the last page requested. Refresh and the broadcast receiver reset it to 0, load-more
 * adds one, and a failed JSON load-more steps it back. init_GetData fetches 10 rows per page,
 * clears datalist only when page 0 arrives, and appends the parsed rows. Tapping a row fetches
 * that item's state and opens GoodsDetailsActivity. The receiver is registered on the host
 * activity in onCreateView and removed in onDestroyView, so each created view holds one
 * registration.
 */
package com.example.fulibuy.thirty;

import android.annotation.SuppressLint;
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.fulibuy.adapter.AllNounceAdapter;
import com.example.fulibuy.first.GoodsDetailsActivity;
import com.example.fulibuy.model.AllNounce;
import com.example.fulibuy.utils.BaseFragment;
import com.example.fulibuy.utils.DialogUtil;
import com.example.fulibuy.utils.HttpUtil;
import com.example.fulibuy.view.GridViewWithScrollview;
import com.example.fulibuy.view.XListView;
import com.example.fulibuy.view.XScrollView;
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
public class RecentFragment extends BaseFragment implements XListView.IXListViewListener, AdapterView.OnItemClickListener, XScrollView.IXScrollViewListener {

    private static final String TAG = "RecentFragment";
    private View view;
    private ImageView image_change;
    private AllNounceAdapter nounceAdapter;
    private GridViewWithScrollview grid_recent;
    private FrameLayout layout_content;
    private XScrollView scroll_recent;
    private XListView list_AllNounce;
    private String auth;
    public static RecentFragment newInstance() {
        return new RecentFragment();
    }

    private TextView mTitleTv;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_recent, container, false);
        // The receiver is registered with the host activity, not the fragment, each time the view
        // is created, and unregistered when it is destroyed.
        registerBroadcastReceiver();
        initViews();
        return view;
    }
    private Activity mActivity;

    private void initViews() {
        auth = mActivity.getSharedPreferences("user", 0).getString("auth", "");
        list_AllNounce = (XListView) view.findViewById(R.id.list_AllNounce);
        // The adapter is built over datalist; every load changes datalist in place and then calls
        // notifyDataSetChanged.
        nounceAdapter = new AllNounceAdapter(datalist, mActivity);
        list_AllNounce.setAdapter(nounceAdapter);
        list_AllNounce.setFocusable(false);
        list_AllNounce.setVerticalScrollBarEnabled(false);
        list_AllNounce.setFooterDividersEnabled(false);
        list_AllNounce.setHeaderDividersEnabled(true);
        list_AllNounce.setPullLoadEnable(true);
        list_AllNounce.setPullRefreshEnable(true);
        list_AllNounce.setXListViewListener(this);
        list_AllNounce.setOnItemClickListener(this);
        // First load uses page 0, which also clears datalist when the response arrives.
        init_GetData(page);
    }

    private List<AllNounce> datalist = new ArrayList<AllNounce>();
    /**
     * Last page requested. Only init_GetData's failure handler, onRefresh, onLoadMore and the
     * receiver change it.
     */
    private int page = 0;
    /**
     * The final parameter shadows the field, so the handler sees the page this request was for; if
     * the field moves to 0 on a refresh while page 2 is loading, the page-2 reply still appends.
     */
    private void init_GetData(final int page) {
        RequestParams params = new RequestParams();
        params.put("page", page);
        // Must agree with the 10 in the short-page check below.
        params.put("limit", 10);
        HttpUtil.get("https://m.shop.example/wap/Jason/getAllNounce", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                super.onSuccess(statusCode, headers, response);
                // Clearing happens on arrival, not on request, so the old rows stay visible during
                // a pull refresh.
                if(page==0){
                    datalist.clear();
                }
                try {
                    JSONArray res = response.getJSONArray("data");
                    // a short page means there is nothing more to load
                    if(res.length()<10){
                        list_AllNounce.setPullLoadEnable(false);
                    }else{
                        list_AllNounce.setPullLoadEnable(true);
                    }
                    System.out.println("最新揭晓" + res);
                    // Read once, so every row in one response shares the same base time.
                    long curTime = System.currentTimeMillis();
                    for (int i = 0; i < res.length(); i++) {
                        AllNounce bean = new AllNounce();
                        bean.setGid(res.getJSONObject(i).getInt("gid"));
                        bean.setTitle(res.getJSONObject(i).getString("title"));
                        bean.setTotal_number(res.getJSONObject(i).getInt("total_number"));
                        bean.setThumb(res.getJSONObject(i).getString("thumb"));
                        bean.setSqishu(res.getJSONObject(i).getString("sqishu"));
                        bean.setOpen_way(res.getJSONObject(i).getString("open_way"));
                        bean.setUsername(res.getJSONObject(i).getString("username"));
                        bean.setG_user_code(res.getJSONObject(i).getString("g_user_code"));
                        bean.setCountry(res.getJSONObject(i).getString("country"));
                        bean.setGnumber(res.getJSONObject(i).getString("gnumber"));
                        bean.setRemain_number(res.getJSONObject(i).getInt("remain_number"));
                        bean.setJxTime(res.getJSONObject(i).getString("jxTime"));
                        bean.setPushTime(res.getJSONObject(i).getInt("PushTime"));
                        bean.setGoodState(res.getJSONObject(i).getString("goodState"));
                        bean.setG_uid(res.getJSONObject(i).getInt("g_uid"));
                        bean.setIsfuka(res.getJSONObject(i).getInt("isfuka"));
                        // Absolute end time; PushTime 60000 with curTime T gives T + 60000.
                        bean.setEndTime(bean.getPushTime()+curTime);
                        datalist.add(bean);
                    }
                    // A JSONException skips this call, so the catch below notifies instead: rows
                    // added before it remain in datalist.
                    nounceAdapter.notifyDataSetChanged();

                } catch (JSONException e) {
                    e.printStackTrace();
                    nounceAdapter.notifyDataSetChanged();
                }
                // onFinish calls onLoad again, so the indicators stop even when this handler is
                // skipped.
                onLoad();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Non-JSON failure: stops the indicators and shows a toast, but leaves page as it
                // is.
                super.onFailure(statusCode, headers, responseString, throwable);
                onLoad();
                Toast.makeText(mActivity, "服务器连接失败，请稍后再试！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // A failed load-more steps the page back, so the next one asks for it again.
                if (page > 0) {
                    // Writes the field from the captured value: a failed request for page 3 leaves
                    // the field at 2, so the next load-more asks for 3 again.
                    RecentFragment.this.page = page - 1;
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                onLoad();
            }

        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter's refresh timer is started here and cancelled in onPause, so it runs only
        // while the fragment is resumed.
        if (nounceAdapter != null)
            nounceAdapter.startRefreshTime();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (nounceAdapter != null)
            nounceAdapter.cancelRefreshTime();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView; a later onCreateView registers it again.
        mActivity.unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (nounceAdapter != null)
            nounceAdapter.cancelRefreshTime();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public String getFragmentName() {
        return TAG;
    }


    @Override
    public void onRefresh() {
        // Same path as the refresh broadcast: page 0 replaces the whole list.
        page = 0;
        init_GetData(page);
    }

    @Override
    public void onLoadMore() {
        page = page + 1;
        init_GetData(page);
    }

    /**
     * Ends both indicators whichever gesture started the load, then stamps the header with the
     * current local time.
     */
    private void onLoad() {
        list_AllNounce.stopRefresh();
        list_AllNounce.stopLoadMore();
        list_AllNounce.setRefreshTime(new Date().toLocaleString());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // list positions include the header view
        init_GoGoodsDetail(position - 1);
    }

    /**
     * position is a datalist index. The progress dialog shown here is closed by onFailure or
     * onFinish.
     */
    private void init_GoGoodsDetail(final int position) {
        DialogUtil.DialogShow(mActivity);
        String goodsid = datalist.get(position).getGid() + "";
        RequestParams params = new RequestParams();
        params.put("goodsid", goodsid);
        HttpUtil.get("https://m.shop.example/wap/goods/getGoodsTate", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // Stays null if "data" or "goodState" is missing; the details screen still opens
                // with a null status.
                String goodstatus = null;
                try {
                    goodstatus = response.getJSONObject("data").getString("goodState");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The two branches differ only in the "isfuka" extra, which is set to true only
                // when the row's isfuka is 1 and is absent otherwise.
                if(datalist.get(position).getIsfuka()==1){
                    Intent i = new Intent();
                    i.putExtra("goodstatus", goodstatus);
                    i.putExtra("isfuka",true);
                    i.putExtra("fid",datalist.get(position).getGid()+"");
                    i.setClass(mActivity, GoodsDetailsActivity.class);
                    startActivity(i);
                }else {
                    Intent i = new Intent();
                    i.putExtra("goodstatus", goodstatus);
                    i.putExtra("fid",datalist.get(position).getGid()+"");
                    i.setClass(mActivity, GoodsDetailsActivity.class);
                    startActivity(i);
                }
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

    /**
     * Registered on the activity, so it must be removed from mActivity, as onDestroyView does.
     */
    public void registerBroadcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("COM.EXAMPLE.DORVOBEX.ACTION_RECENTREFERESH");
        //注册广播
        mActivity.registerReceiver(mBroadcastReceiver, myIntentFilter);
    }
    /**
     * Created with the fragment, so it already exists when onCreateView registers it.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Must match, case included, the action added in registerBroadcastReceiver.
            if (intent.getAction().equals("COM.EXAMPLE.DORVOBEX.ACTION_RECENTREFERESH")) {
                // Same effect as a pull refresh: a page-0 reload that replaces the list.
                page = 0;
                init_GetData(page);
            }
        }
    };

}

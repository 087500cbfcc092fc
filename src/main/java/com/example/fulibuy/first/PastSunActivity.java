/*
 * Lists share posts for one goods sid, passed in the "sid" extra, ten per page in a
 * pull-to-refresh list, and opens a share detail screen when a row is tapped. Each fetch shows the
 * DialogUtil progress dialog, which onFinish and onFailure close together with the list
 * indicators. The page field drives paging: onRefresh sets it to 0, onLoadMore increments it, and
 * the success handler clears the shared datalist only when it reads 0.
 */
package com.example.fulibuy.first;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Toast;

import com.example.fulibuy.adapter.PastSunShareAdapter;
import com.example.fulibuy.model.SunShare;
import com.example.fulibuy.utils.DialogUtil;
import com.example.fulibuy.utils.HttpUtil;
import com.example.fulibuy.utils.LogUtils;
import com.example.fulibuy.view.XListView;
import com.example.fulibuy.view.XListView.IXListViewListener;
import com.dorvobex.R;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * @功能: 往期晒单分享列表
 */
public class PastSunActivity extends Activity implements IXListViewListener, android.widget.AdapterView.OnItemClickListener {
    private XListView list_share;
    /**
     * init_GetShareData reads this field both when building the request and again inside the
     * success handler when the answer arrives.
     */
    private int page = 0;
    private PastSunShareAdapter adapter;
    private List<SunShare> datalist = new ArrayList<SunShare>();
    /**
     * Goods id from the "sid" extra; it is sent with every request and never changed here, so all
     * pages belong to one goods item.
     */
    private String sid;// 商品sid

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.home_sunrecord_list);
        // Read before init_view, because init_view starts the first request that sends it.
        sid = getIntent().getStringExtra("sid");
        init_view();
    }

    /**
     * 布局初始化
     */
    private void init_view() {
        list_share = (XListView) findViewById(R.id.list_share);
        adapter = new PastSunShareAdapter(datalist, this);
        list_share.setAdapter(adapter);
        list_share.setFocusable(false);
        list_share.setVerticalScrollBarEnabled(false);
        list_share.setFooterDividersEnabled(false);
        list_share.setHeaderDividersEnabled(true);
        list_share.setPullLoadEnable(true);
        list_share.setPullRefreshEnable(true);
        list_share.setXListViewListener(this);
        list_share.setOnItemClickListener(this);

        init_GetShareData();
    }

    /**
     * 拿晒单分享列表数据
     */
    private void init_GetShareData() {
        // Shown on every request, including pull-to-refresh and load-more, and closed in onFinish
        // or onFailure.
        DialogUtil.DialogShow(this);

        RequestParams params = new RequestParams();
        params.put("sid", sid);
        params.put("page", page);
        params.put("limit", 10);
        HttpUtil.get("https://m.mall.example/Wap/goods/sunShareLists", params, new JsonHttpResponseHandler() {
            public void onSuccess(int statusCode, org.apache.http.Header[] headers, org.json.JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (page == 0) {
                    datalist.clear();
                }
                LogUtils.i("往期晒单分享", response + "");

                JSONArray res;
                try {
                    String ok = response.getString("ok");
                    // An "ok" of "n" means the server refused the request; its "info" text is
                    // shown, and the list stays as it was after any page-0 clear.
                    if ("n".equals(ok)) {
                        Toast.makeText(PastSunActivity.this, response.getString("info"), Toast.LENGTH_SHORT).show();
                    } else {
                        try {
                            res = response.getJSONArray("data");

                            if (res.length() < 10) {
                                list_share.setPullLoadEnable(false);
                            } else {
                                list_share.setPullLoadEnable(true);
                            }

                            for (int i = 0; i < res.length(); i++) {
                                SunShare bean = new SunShare();
                                bean.setSunid(res.getJSONObject(i).getString("sunId"));
                                bean.setArea(res.getJSONObject(i).getString("area"));
                                bean.setAvatar(res.getJSONObject(i).getString("avatar"));
                                bean.setComment(res.getJSONObject(i).getString("comment"));
                                bean.setContent(res.getJSONObject(i).getString("content"));
                                bean.setFriendstime(res.getJSONObject(i).getString("friendstime"));
                                bean.setGoodId(res.getJSONObject(i).getString("goodId"));
                                bean.setGoodsName(res.getJSONObject(i).getString("goodsName"));
                                bean.setGoodState(res.getJSONObject(i).getString("goodState"));
                                bean.setSqishu(res.getJSONObject(i).getString("sqishu"));
                                bean.setTitle(res.getJSONObject(i).getString("title"));
                                bean.setUid(res.getJSONObject(i).getString("uid"));
                                bean.setUsername(res.getJSONObject(i).getString("username"));

                                // Every row must carry a "pictures" array; its entries are copied
                                // into a String array of the same length, so an empty array gives
                                // an empty String[].
                                JSONArray jsonArray = res.getJSONObject(i).getJSONArray("pictures");
                                String[] array = new String[jsonArray.length()];
                                for (int j = 0; j < jsonArray.length(); j++) {
                                    array[j] = jsonArray.getString(j);
                                }
                                bean.setPictures(array);

                                datalist.add(bean);
                            }
                        } catch (Exception e) {
                            // Any error in the data, such as a missing field in a row, turns off
                            // pull-to-load; rows parsed before it stay in the list.
                            list_share.setPullLoadEnable(false);
                        }
                    }
                } catch (JSONException e) {
                    // Reached only when "ok" or "info" is missing; the list is still refreshed
                    // below.
                    e.printStackTrace();
                }
                // The list may be cleared or part filled above, whatever the answer.
                adapter.notifyDataSetChanged();
            }

            public void onFailure(int statusCode, org.apache.http.Header[] headers, java.lang.String responseString, java.lang.Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // onFinish also repeats these steps, so both paths end with the dialog closed and
                // the indicators stopped.
                onLoad();
                DialogUtil.DialogDismiss();
                Toast.makeText(PastSunActivity.this, "\u670d\u52a1\u5668\u8fde\u63a5\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5\uff01", Toast.LENGTH_SHORT).show();

            }

            public void onFinish() {
                super.onFinish();
                onLoad();
                DialogUtil.DialogDismiss();
            }
        });
    }

    @Override
    public void onRefresh() {
        this.page = 0;
        init_GetShareData();
    }

    @Override
    public void onLoadMore() {
        // Increased before the fetch, so the request asks for the next page, for example 1 after
        // the first load.
        this.page++;
        init_GetShareData();
    }

    /**
     * 刷新后改写页面内容
     */
    private void onLoad() {
        list_share.stopRefresh();
        list_share.stopLoadMore();
        // The current local time becomes the list's last refresh label.
        list_share.setRefreshTime(new Date().toLocaleString());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent i = new Intent();
        // Subtracts one to map the list position to a datalist index; the share's sunId, not the
        // goods sid, is sent as the "sid" extra.
        i.putExtra("sid", datalist.get(position - 1).getSunid());
        i.setClass(PastSunActivity.this, SunShareDetailActivity.class);
        startActivity(i);
    }

    /**
     * 返回事件
     *
     * @param v
     */
    public void back(View v) {
        this.finish();
    }
}

/*
 * Lists past results for one goods id, taken from the "sid" extra, ten per page in a
 * pull-to-refresh list. It hands the chosen row back to the calling screen as a result instead of
 * opening a new screen. init_view shows a non-cancelable loading dialog and fetches page 0;
 * onRefresh and onLoadMore reset or advance the page field, and the success handler clears the
 * shared datalist only for page 0. Every exit sets result code 0 with an "isDirectFinish" flag:
 * true for back, false for a row choice, which also carries the row's gid and state.
 */
package com.example.fulibuy.first;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Toast;

import com.example.fulibuy.adapter.PastWinListAdapter;
import com.example.fulibuy.model.PastWinList;
import com.example.fulibuy.utils.HttpUtil;
import com.example.fulibuy.utils.LogUtils;
import com.example.fulibuy.view.LoadingDialog;
import com.example.fulibuy.view.XListView;
import com.example.fulibuy.view.XListView.IXListViewListener;
import com.dorvobex.R;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;

/**
 * @功能: 往期揭晓列表
 */
public class PastWinActivity extends Activity implements android.widget.AdapterView.OnItemClickListener, IXListViewListener {
    private XListView list_past;
    /**
     * Filled by the success handler and read by onItemClick; it is passed to the adapter once and
     * only changed in place afterwards.
     */
    private List<PastWinList> datalist = new ArrayList<PastWinList>();
    /**
     * Zero-based page sent to the server; it is 0 from the field default, reset by onRefresh and
     * incremented by onLoadMore.
     */
    private int page;
    private String sid;
    private PastWinListAdapter adapter;
    /**
     * Loading dialog shown for the first load only, and closed by the success or failure handler.
     */
    private LoadingDialog dialog;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        sid = getIntent().getStringExtra("sid");
        setContentView(R.layout.goodsdetai_pastlist);

        init_view();
    }

    /**
     * 返回事件
     *
     * @param v
     */
    public void back(View v) {
        Intent i = new Intent();
        // true tells the caller the user left without choosing a row; onBackPressed sets the same
        // result, so both exits look alike.
        i.putExtra("isDirectFinish", true);
        this.setResult(0, i);
        this.finish();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back handling so the system back key also returns the
        // isDirectFinish result before finishing.
        Intent i = new Intent();
        i.putExtra("isDirectFinish", true);
        this.setResult(0, i);
        this.finish();
    }

    /**
     * 布局初始化
     */
    private void init_view() {
        dialog = new LoadingDialog(this, R.layout.view_tips_loading);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        list_past = (XListView) findViewById(R.id.list_past);
        adapter = new PastWinListAdapter(PastWinActivity.this, datalist);
        list_past.setAdapter(adapter);
        list_past.setFocusable(false);
        list_past.setFooterDividersEnabled(false);
        list_past.setHeaderDividersEnabled(true);
        list_past.setPullLoadEnable(true);
        list_past.setPullRefreshEnable(true);
        list_past.setXListViewListener(this);
        list_past.setOnItemClickListener(this);

        // page is still 0, so this first fetch replaces the list.
        init_GetData(page);
    }

    /**
     * 拿往期列表数据
     *
     * @param page
     */
    private void init_GetData(final int page) {
        RequestParams params = new RequestParams();
        params.put("page", page);
        params.put("limit", 10);
        // The goods id is sent as "id", not "sid", for this endpoint.
        params.put("id", sid);
        HttpUtil.get("https://m.mall.example/Wap/goods/getPastLists", params,
                new JsonHttpResponseHandler() {
                    public void onSuccess(int statusCode,
                                          org.apache.http.Header[] headers,
                                          org.json.JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        // page is the captured argument, so an answer for page 0 clears the list
                        // and an answer for any other page appends to it.
                        if (page == 0) {
                            datalist.clear();
                        }
                        LogUtils.i("往期揭晓列表----->", response + "");

                        JSONArray res;
                        try {
                            String ok = response.getString("ok");
                            // An "ok" of "n" shows the server's "info" text and adds no rows.
                            if ("n".equals(ok)) {

                                Toast.makeText(PastWinActivity.this,
                                        response.getString("info"),
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                try {
                                    res = response.getJSONArray("data");

                                    // Fewer rows than the limit of 10 means there is no further
                                    // page: a reply of 4 rows turns pull-to-load off, while 10
                                    // rows keeps it on.
                                    if (res.length() < 10) {
                                        list_past.setPullLoadEnable(false);
                                    } else {
                                        list_past.setPullLoadEnable(true);
                                    }

                                    for (int i = 0; i < res.length(); i++) {
                                        PastWinList bean = new PastWinList();
                                        bean.setAvatar(res.getJSONObject(i)
                                                .getString("avatar"));
                                        bean.setCountry(res.getJSONObject(i)
                                                .getString("country"));
                                        bean.setG_user_code(res.getJSONObject(i)
                                                .getString("g_user_code"));
                                        bean.setGid(res.getJSONObject(i)
                                                .getString("gid"));
                                        bean.setGo_number(res.getJSONObject(i)
                                                .getString("go_number"));
                                        bean.setGoodState(res.getJSONObject(i)
                                                .getString("goodState"));
                                        bean.setIp(res.getJSONObject(i)
                                                .getString("ip"));
                                        bean.setIsfuka(res.getJSONObject(i)
                                                .getString("isfuka"));
                                        bean.setOpenway(res.getJSONObject(i)
                                                .getString("openway"));
                                        bean.setSqishu(res.getJSONObject(i)
                                                .getString("sqishu"));
                                        bean.setUid(res.getJSONObject(i)
                                                .getString("uid"));
                                        bean.setUsername(res.getJSONObject(i)
                                                .getString("username"));

                                        datalist.add(bean);
                                    }
                                } catch (Exception e) {
                                    // Any error while reading "data" or a row turns off
                                    // pull-to-load; rows added before the error stay and are
                                    // shown.
                                    list_past.setPullLoadEnable(false);
                                }
                            }
                        } catch (org.json.JSONException e) {
                            // Reached only when "ok" or "info" is missing; the list is still
                            // refreshed below.
                            e.printStackTrace();
                        }
                        // The list may be cleared or part filled above, whatever the answer.
                        adapter.notifyDataSetChanged();

                        // This handler has no onFinish, so the success path itself stops the list
                        // indicators and closes the dialog; without these calls they would stay up
                        // after a good answer.
                        onLoad();
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }

                    public void onFailure(int statusCode,
                                          org.apache.http.Header[] headers,
                                          java.lang.String responseString,
                                          java.lang.Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString,
                                throwable);
                        // The failure path does the same cleanup before showing the error toast.
                        onLoad();
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        Toast.makeText(PastWinActivity.this,
                                "\u670d\u52a1\u5668\u8fde\u63a5\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5\uff01", Toast.LENGTH_SHORT)
                                .show();
                    }

                });
    }

    /**
     * 刷新完成以后改变页面信息
     */
    private void onLoad() {
        list_past.stopRefresh();
        list_past.stopLoadMore();
        // The current local time becomes the list's last refresh label.
        list_past.setRefreshTime(new Date().toLocaleString());
    }

    @Override
    public void onRefresh() {
        this.page = 0;
        init_GetData(page);
    }

    @Override
    public void onLoadMore() {
        // Advanced before the fetch, so after page 0 the next request asks for page 1.
        this.page++;
        init_GetData(page);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent i = new Intent();
        i.putExtra("isDirectFinish", false);
        // position - 1 maps the list position to a datalist index; the row's gid goes back as
        // "fid" and its state as "goodstatus" for the caller.
        i.putExtra("fid", datalist.get(position - 1).getGid());
        LogUtils.i("往期返回列表的fid", datalist.get(position - 1).getGid());
        i.putExtra("goodstatus", datalist.get(position - 1).getGoodState());
        // Result code 0 is used for every exit; only the isDirectFinish extra tells a row choice
        // apart from a plain back.
        PastWinActivity.this.setResult(0, i);
        this.finish();
    }
}

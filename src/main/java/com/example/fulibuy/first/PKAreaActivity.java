/*
 * Lists goods in pages of ten from a JSON endpoint in a pull-to-refresh list, and opens a goods
 * detail screen when a row is tapped. init_view shows a non-cancelable loading dialog, wires up
 * the list and fetches page 0. onRefresh resets the page field to 0 and onLoadMore increments it
 * before each fetch. The success handler clears the shared datalist only for page 0, so later
 * pages append. A tap first asks the server for that item's state and only then starts the detail
 * screen with it.
 */
package com.example.fulibuy.first;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Toast;

import com.example.fulibuy.adapter.PkAreaAdapter;
import com.example.fulibuy.model.PKArea;
import com.example.fulibuy.utils.DialogUtil;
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
import org.json.JSONObject;

/**
 * @功能: 对战专区页面
 */
public class PKAreaActivity extends Activity implements
        android.widget.AdapterView.OnItemClickListener, IXListViewListener {

    private XListView pk_list;
    private PkAreaAdapter adapter;
    /**
     * Filled by init_GetData and indexed by row taps; it is handed to the adapter at construction
     * and afterwards only changed in place.
     */
    private List<PKArea> datalist = new ArrayList<PKArea>();
    private LoadingDialog dialog;
    /**
     * Zero-based page index sent to the server; it starts at 0 from the field default, is reset by
     * onRefresh and is incremented by onLoadMore.
     */
    private int page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.home_pkarea);

        init_view();
    }

    /**
     * 界面初始化
     */
    private void init_view() {
        // Shown once, for the first load only; the user cannot dismiss it, and it is closed in the
        // fetch's finish or failure callback.
        dialog = new LoadingDialog(this, R.layout.view_tips_loading);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        pk_list = (XListView) findViewById(R.id.list_pk);
        adapter = new PkAreaAdapter(datalist, this);
        pk_list.setAdapter(adapter);
        pk_list.setFocusable(false);
        pk_list.setFooterDividersEnabled(false);
        pk_list.setHeaderDividersEnabled(true);
        pk_list.setPullLoadEnable(true);
        pk_list.setPullRefreshEnable(true);
        pk_list.setXListViewListener(this);
        pk_list.setOnItemClickListener(this);

        // page is still 0 here, so the first fetch replaces any list contents.
        init_GetData(page);
    }

    /**
     * 返回事件
     *
     * @param v
     */
    public void back(View v) {
        this.finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Subtracts one to turn the list position into a datalist index, so a tap at position 1
        // opens item 0.
        GotoGoods_details(position - 1);
    }

    /**
     * 点击事件->跳转到商品详情
     *
     * @param position
     */
    private void GotoGoods_details(final int position) {
        DialogUtil.DialogShow(this);

        // gid is an int; concatenating it with an empty string sends it as text.
        String goodsid = datalist.get(position).getGid() + "";
        RequestParams params = new RequestParams();
        params.put("goodsid", goodsid);
        HttpUtil.get("https://m.mall.example/wap/goods/getGoodsTate", params,
                new JsonHttpResponseHandler() {
                    public void onSuccess(int statusCode,
                                          org.apache.http.Header[] headers,
                                          org.json.JSONObject response) {
                        super.onSuccess(statusCode, headers, response);

                        DialogUtil.DialogDismiss();

                        // If "data" or "goodState" is missing, the exception is only printed and
                        // the detail screen still opens, with the goodstatus extra left null.
                        String goodstatus = null;
                        try {
                            JSONObject object = response.getJSONObject("data");
                            goodstatus = object.getString("goodState");
                        } catch (org.json.JSONException e) {
                            e.printStackTrace();
                        }

                        Intent i = new Intent();
                        i.putExtra("goodstatus", goodstatus);
                        // The same gid is passed again as the fid extra, so the detail screen gets
                        // both the id and the state fetched for it.
                        i.putExtra("fid", datalist.get(position).getGid() + "");
                        i.setClass(PKAreaActivity.this,
                                GoodsDetailsActivity.class);
                        PKAreaActivity.this.startActivity(i);
                    }

                    public void onFailure(int statusCode,
                                          org.apache.http.Header[] headers,
                                          java.lang.String responseString,
                                          java.lang.Throwable throwable) {
                        DialogUtil.DialogDismiss();

                        Toast.makeText(PKAreaActivity.this,
                                "\u670d\u52a1\u5668\u8fde\u63a5\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5\uff01", Toast.LENGTH_SHORT)
                                .show();
                        super.onFailure(statusCode, headers, responseString,
                                throwable);
                    }

                    public void onFinish() {
                        super.onFinish();
                        // Also runs onLoad, stopping any list indicators that are still shown.
                        onLoad();
                        DialogUtil.DialogDismiss();
                    }

                });
    }

    /**
     * 拿数据
     *
     * @param page
     */
    private void init_GetData(final int page) {
        RequestParams params = new RequestParams();
        // page is the captured argument, not the field, so the answer is handled against the page
        // number it was requested for.
        params.put("page", page);
        params.put("limit", 10);
        HttpUtil.get("https://m.mall.example/Wap/Jason/getPkGoods", params, new JsonHttpResponseHandler() {
            public void onSuccess(int statusCode,
                                  org.apache.http.Header[] headers,
                                  org.json.JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                LogUtils.i("pk专区", response + "");

                // Only a first-page answer replaces the list; any other page appends, so pages 0
                // and 1 of 10 rows each leave 20 items.
                if (page == 0) {
                    datalist.clear();
                }

                JSONArray res;
                try {
                    res = response.getJSONArray("data");
                    // A short page means the server has no more rows: for example, 7 rows for a
                    // limit of 10 turns off pull-to-load, while a full 10 keeps it on.
                    if (res.length() < 10) {
                        pk_list.setPullLoadEnable(false);
                    } else {
                        pk_list.setPullLoadEnable(true);
                    }

                    for (int i = 0; i < res.length(); i++) {
                        PKArea bean = new PKArea();
                        bean.setGid(res.getJSONObject(i).getInt("gid"));
                        bean.setGoodState(res.getJSONObject(i).getString(
                                "purchase"));
                        bean.setRemain_number(res.getJSONObject(i).getInt(
                                "remain_number"));
                        bean.setOne_go_number(res.getJSONObject(i).getString(
                                "one_go_number"));
                        bean.setThumb(res.getJSONObject(i).getString("thumb"));
                        bean.setTitle(res.getJSONObject(i).getString("title"));
                        bean.setTotal_number(res.getJSONObject(i).getInt(
                                "total_number"));
                        bean.setWidth(res.getJSONObject(i).getString("width"));
                        bean.setMoney(res.getJSONObject(i).getString("money"));
                        bean.setSid(res.getJSONObject(i).getString("sid"));
                        bean.setGoodState(res.getJSONObject(i).getString(
                                "goodState"));

                        datalist.add(bean);
                    }
                } catch (org.json.JSONException e) {
                    // A parse error stops the loop at the bad row; rows added before it stay in
                    // the list and are still shown below.
                    e.printStackTrace();
                }

                adapter.notifyDataSetChanged();
            }

            public void onFailure(int statusCode,
                                  org.apache.http.Header[] headers,
                                  java.lang.String responseString,
                                  java.lang.Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // Closes the first-load dialog if it is still up; onFinish repeats this, and the
                // isShowing check makes the second call do nothing.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                onLoad();
                Toast.makeText(PKAreaActivity.this, "\u670d\u52a1\u5668\u8fde\u63a5\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5\uff01",
                        Toast.LENGTH_LONG).show();
            }

            public void onFinish() {
                super.onFinish();
                onLoad();
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * 刷新之后改写界面信息
     */
    private void onLoad() {
        pk_list.stopRefresh();
        pk_list.stopLoadMore();
        // Stamps the current local time as the list's last refresh time after every finished or
        // failed fetch.
        pk_list.setRefreshTime(new Date().toLocaleString());
    }

    @Override
    public void onRefresh() {
        this.page = 0;
        init_GetData(page);
    }

    @Override
    public void onLoadMore() {
        // The field is increased before the fetch, so the request asks for the next page number,
        // for example 1 after the first load.
        this.page++;
        init_GetData(page);
    }

}

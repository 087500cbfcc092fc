/*
 * Lists the user's red packets and returns the one tapped to PaymentActivity. init_view binds
 * BalletAdapter to datalist, starts the fetch and attaches the click listener; the fetch's success
 * handler fills datalist and refreshes the adapter. A tap puts the packet's id and money into a
 * result intent with result code 1, which PaymentActivity's onActivityResult requires, and closes
 * the screen.
 */
package com.example.fulibuy.fourty;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.example.fulibuy.adapter.BalletAdapter;
import com.example.fulibuy.model.BalletList;
import com.example.fulibuy.utils.DialogUtil;
import com.example.fulibuy.utils.HttpUtil;
import com.example.fulibuy.utils.LogUtils;
import com.dorvobex.R;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: RedPackActivity
 * @Description: 购物车选择红包
 */
public class RedPackActivity extends Activity {

    private Context context; // 上下文
    private String auth;

    private ListView list_redpack; // 红包列表

    /**
     * Shared with the adapter, so rows appended by init_GetBallet appear after
     * notifyDataSetChanged.
     */
    private List<BalletList> datalist = new ArrayList<BalletList>();
    private BalletAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.shopcar_pay_redpack);

        init_view();
    }



    private void init_view() {
        context = this;
        SharedPreferences preferences = getSharedPreferences("user", 0);
        // Same token source as PaymentActivity; empty string if not stored.
        auth = preferences.getString("auth", "");
        list_redpack = (ListView) findViewById(R.id.list_redpack);
        list_redpack.setFocusable(false);

        adapter = new BalletAdapter(datalist, context, true);
        list_redpack.setAdapter(adapter);

        // The request is asynchronous, so the click listener set next is already attached before
        // any rows appear.
        init_GetBallet();
        list_redpack.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // 回传id与金额给支付界面
                Intent i = new Intent();
                // position indexes datalist directly, the same list the adapter shows.
                i.putExtra("id", datalist.get(position).getId());
                i.putExtra("money", datalist.get(position).getMoney());
                // Result code 1 rather than RESULT_OK (-1), matching the check in
                // PaymentActivity.onActivityResult.
                setResult(1, i);
                finish();
            }
        });

    }

    /**
     * 获取红包
     */
    private void init_GetBallet() {
        DialogUtil.DialogShow(context);
        RequestParams params = new RequestParams();
        params.put("auth", auth);
        params.put("balet", 1);
        HttpUtil.get("https://m.shop.example/Wap/Single/balletLists", params,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        LogUtils.i("红包列表可用", "" + response);
                        try {
                            String ok = response.getString("ok");
                            // On "n" the server's info text is shown and the list stays empty.
                            if ("n".equals(ok)) {
                                Toast.makeText(context, response.getString("info"), Toast.LENGTH_SHORT).show();
                            } else {
                                JSONArray res = response.getJSONArray("data");
                                // Each element becomes a BalletList; a missing key throws
                                // JSONException into the catch below.
                                for (int i = 0; i < res.length(); i++) {
                                    BalletList bean = new BalletList();
                                    bean.setAmount(res.getJSONObject(i)
                                            .getString("amount"));
                                    bean.setEnd_time(res.getJSONObject(i)
                                            .getString("end_time"));
                                    bean.setId(res.getJSONObject(i).getString(
                                            "id"));
                                    bean.setMoney(res.getJSONObject(i).getString(
                                            "money"));
                                    bean.setStart_time(res.getJSONObject(i)
                                            .getString("start_time"));
                                    bean.setUid(res.getJSONObject(i).getString(
                                            "uid"));
                                    bean.setBaletName(res.getJSONObject(i)
                                            .getString("baletName"));
                                    datalist.add(bean);
                                }
                                adapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Closes the dialog opened in init_GetBallet for either ok value, and also
                        // after a JSONException.
                        DialogUtil.DialogDismiss();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString,
                                throwable);
                        // Only the string failure overload is handled here; it closes the dialog
                        // and shows the connection error toast.
                        DialogUtil.DialogDismiss();
                        Toast.makeText(context, "服务器连接失败，请稍后再试！", Toast.LENGTH_SHORT)
                                .show();
                    }
                });
    }
}

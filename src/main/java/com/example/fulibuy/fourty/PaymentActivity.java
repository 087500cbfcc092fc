/*
 * Shows the checkout summary for the user's cart and submits the payment. Loading runs as a chain
 * in which each request starts from the previous one's success handler: cart list and total, then
 * the user's 福元 balance, then the count of usable red packets. This order means totalmoney is
 * already set when flg_fuyuan is compared with it. A red packet picked in RedPackActivity comes
 * back through onActivityResult, which recomputes othermoney, the amount still owed after the
 * packet and the balance. The pay button uses othermoney to choose between the balance payment
 * request and the HuiChao order request, which opens PayWebActivity.
 */
package com.example.fulibuy.fourty;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.fulibuy.adapter.PaymentAdapter;
import com.example.fulibuy.fifty.ChongZhiResultActivity;
import com.example.fulibuy.model.ShopCar;
import com.example.fulibuy.utils.DialogUtil;
import com.example.fulibuy.utils.HttpUtil;
import com.example.fulibuy.utils.LogUtils;
import com.example.fulibuy.view.LoadingDialog;
import com.dorvobex.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购物车下单 支付页
 *
 */
public class PaymentActivity extends Activity {

    /**
     * Full-screen loading dialog shown in init_view; only init_GetData's failure and onFinish
     * handlers close it, independently of the DialogUtil dialog.
     */
    private LoadingDialog dialog;
    private SharedPreferences preferences;
    /**
     * Session token from the "user" preferences, or an empty string if none is stored; every
     * request here sends it as "auth".
     */
    private String auth;
    /**
     * Cart total as the server's string; null until init_GetData succeeds, which onActivityResult
     * checks before parsing it.
     */
    private String totalmoney; // 总金额
    /**
     * Balance string set by init_GetInfo; null until that request succeeds.
     */
    private String flg_fuyuan; // 福元
    /**
     * Total minus the used red packet minus the balance, clamped at 0; the pay button reads it to
     * pick the payment request.
     */
    private float othermoney; // 差额

    private PaymentAdapter adapter;
    private List<ShopCar> datalist = new ArrayList<ShopCar>();
    private ShopCar bean;

    /**
     * True only while the last packet returned from RedPackActivity fits within the total; decides
     * whether packetid or an empty string is sent as "packet".
     */
    private boolean usedredpack = false;

    /**
     * Packet money and id as passed back in RedPackActivity's "money" and "id" extras.
     */
    private String packet; // 选中红包的金额
    private String packetid; // 选中红包的ID

    private RelativeLayout layout_redpack; // 使用红包
    private TextView text_goodsnumber; // 商品数目
    private TextView text_zhekou; // 折扣信息
    private TextView text_remainmoney; // 剩余使用的福元 总价 红包价格
    private TextView text_remainfubi; // 剩余福币 format 【（余额：xxx福币）】
    private TextView text_othermoney; // 还需支付的金额
    private TextView text_totalmoney; // 总计
    private ListView list_detail; // 查看明细

    private CheckBox check_vxin; // 微信支付
    private CheckBox check_hchao; // 回潮支付

    private Button btn_pay; // 支付

    private int payway; // 4是回潮支付

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置无标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Content is set only after the no-title request because Android refuses window feature
        // requests once content has been added.
        setContentView(R.layout.shopcar_pay);
        init_view();
    }

    // 返回
    public void back(View v) {
        // Sends the same two broadcasts as onBackPressed, so leaving by the on-screen button or
        // the hardware key notifies the same receivers; finish() only schedules the close, so the
        // sends still go out.
        finish();
        sendBroadcast(new Intent("COM.EXAMPLE.DORVOBEX.ACTION_ADD_OR_DEL_SHOPCAR"));
        sendBroadcast(new Intent("COM.EXAMPLE.DORVOBEX.ACTION_RECENTREFERESH"));
    }

    // 监听按下物理键
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        sendBroadcast(new Intent("COM.EXAMPLE.DORVOBEX.ACTION_ADD_OR_DEL_SHOPCAR"));
        sendBroadcast(new Intent("COM.EXAMPLE.DORVOBEX.ACTION_RECENTREFERESH"));
    }

    private void init_view() {
        // The user cannot dismiss this dialog by tapping; it stays until init_GetData's request
        // ends.
        dialog = new LoadingDialog(this, R.layout.view_tips_loading);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        // Mode 0 is MODE_PRIVATE.
        preferences = getSharedPreferences("user", 0);
        auth = preferences.getString("auth", "");

        layout_redpack = (RelativeLayout) findViewById(R.id.layout_redpack);
        text_goodsnumber = (TextView) findViewById(R.id.text_goodsnumber);
        text_zhekou = (TextView) findViewById(R.id.text_zhekou);
        text_remainmoney = (TextView) findViewById(R.id.text_remainmoney);
        text_remainfubi = (TextView) findViewById(R.id.text_remainfubi);
        text_othermoney = (TextView) findViewById(R.id.text_othermoney);
        text_totalmoney = (TextView) findViewById(R.id.text_totalmoney);
        list_detail = (ListView) findViewById(R.id.list_detail);

        btn_pay = (Button) findViewById(R.id.btn_pay);

        // The adapter is bound to datalist itself, so init_GetData appends to that list and calls
        // notifyDataSetChanged instead of replacing it.
        adapter = new PaymentAdapter(datalist, PaymentActivity.this);
        list_detail.setAdapter(adapter);

        check_hchao = (CheckBox) findViewById(R.id.check_hchao);
        check_hchao.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // Only a check sets payway; unchecking leaves the earlier value.
                if (isChecked) {
                    payway = 4;
                }
            }
        });


        // 点击支付
        btn_pay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // othermoney is 0 when packet plus balance cover the total, e.g. total 50, packet
                // 10, balance 45 gives -5, clamped to 0, so no other payment method is needed.
                if (othermoney == 0) {
                    // 福元支付
                    init_OrderPay();
                } else {
                    // When money is still owed, the HuiChao checkbox must be checked or the user
                    // only gets a toast.
                    if (check_hchao.isChecked()) {
                        // 回潮支付
                        init_OrderPay_HuiChao();
                    } else {
                        Toast.makeText(PaymentActivity.this, "请先选择支付方式", Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });

        // 选择红包
        layout_redpack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Request code 1; onActivityResult checks only the result code, which
                // RedPackActivity sets to 1 on a pick.
                Intent i = new Intent();
                i.setClass(PaymentActivity.this, RedPackActivity.class);
                PaymentActivity.this.startActivityForResult(i, 1);
            }
        });

        // Starts the load chain: init_GetData, then init_GetInfo, then init_GetBalletNumber.
        init_GetData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A pick sets result code 1; leaving RedPackActivity with back gives RESULT_CANCELED (0)
        // and changes nothing. The null checks skip the recalculation until the total and balance
        // have loaded.
        if (resultCode == 1 && totalmoney != null && flg_fuyuan != null) {
            /**
             * 对红包价格的判断
             */
            packet = data.getStringExtra("money");
            packetid = data.getStringExtra("id");
            // A packet larger than the total is dropped, and the owed amount falls back to total
            // minus balance, e.g. total 30, packet 50, balance 10 gives othermoney 20. A packet
            // equal to the total is accepted by the else branch.
            if (Float.parseFloat(packet) > Float.parseFloat(totalmoney)) {
                // 说明选择的这个红包 金额超过 支付金额
                usedredpack = false;
                // 此时不使用红包，差额为总价减去福元
                othermoney = Float.parseFloat(totalmoney) - Float.parseFloat(flg_fuyuan);
                Toast.makeText(PaymentActivity.this, "红包价格不能低于总消费额", Toast.LENGTH_SHORT).show();
                text_remainmoney.setText(totalmoney + "元");
                // A balance above the total gives a negative difference, so it is clamped to 0
                // before display.
                if (othermoney <= 0) {
                    othermoney = 0;
                    text_othermoney.setText(othermoney + "元");
                } else {
                    text_othermoney.setText(othermoney + "元");
                }
            } else {
                // 说明选择的这个红包 金额未超过 支付金额
                usedredpack = true;
                // 此时去掉这个红包的价格 就是剩余使用的福元
                text_zhekou.setText("红包折扣" + packet + "元");
                // Price after the packet, e.g. total 100 minus packet 20 shows "80.0元", because
                // float concatenation keeps one decimal.
                float remainmoney = Float.parseFloat(totalmoney) - Float.parseFloat(packet);
                text_remainmoney.setText(remainmoney + "元");
                // 剩余还要支付的金额
                othermoney = Float.parseFloat(totalmoney) - Float.parseFloat(packet) - Float.parseFloat(flg_fuyuan);
                if (othermoney <= 0) {
                    // 说明福币够花 不需要其他支付
                    othermoney = 0;
                    text_othermoney.setText(othermoney + "元");
                } else {
                    text_othermoney.setText(othermoney + "元");
                }
            }
        }
    }

    /**
     * 获取界面所需信息
     */
    private void init_GetData() {
        // This DialogUtil dialog stays open across the whole chain on success and is closed in
        // init_GetBalletNumber; here it closes only when ok is "n" or a request fails.
        DialogUtil.DialogShow(PaymentActivity.this);
        RequestParams params = new RequestParams();
        params.put("auth", auth);
        HttpUtil.get("https://m.shop.example/wap/Jason/getAllCarts", params,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        try {
                            String ok = response.getString("ok");
                            // Any ok value other than "n" counts as success.
                            if (!"n".equals(ok)) {
                                JSONArray res = response.getJSONObject("data")
                                        .getJSONArray("list");
                                // Each list element becomes a ShopCar; getString and getInt throw
                                // JSONException on a missing key, which lands in the catch below
                                // and skips init_GetInfo.
                                for (int i = 0; i < res.length(); i++) {
                                    ShopCar bean = new ShopCar();
                                    bean.setGoodsid(res.getJSONObject(i)
                                            .getString("goodsid"));
                                    bean.setIspk(res.getJSONObject(i).getString(
                                            "ispk"));
                                    bean.setJoin(res.getJSONObject(i).getString(
                                            "join"));
                                    bean.setLimit(res.getJSONObject(i).getString(
                                            "limit"));
                                    bean.setLimitnum(res.getJSONObject(i)
                                            .getString("limitnum"));
                                    bean.setMuty(res.getJSONObject(i).getString(
                                            "muty"));
                                    bean.setNumber(res.getJSONObject(i).getInt(
                                            "number"));
                                    bean.setOpenup(res.getJSONObject(i).getString(
                                            "openup"));
                                    bean.setPknum(res.getJSONObject(i).getInt(
                                            "pknum"));
                                    bean.setRemain(res.getJSONObject(i).getString(
                                            "remain"));
                                    bean.setThumb(res.getJSONObject(i).getString(
                                            "thumb"));
                                    bean.setTitle(res.getJSONObject(i).getString(
                                            "title"));
                                    bean.setTotal(res.getJSONObject(i).getString(
                                            "total"));
                                    bean.setUpdown(res.getJSONObject(i).getString(
                                            "updown"));
                                    bean.setWays(res.getJSONObject(i).getString(
                                            "ways"));
                                    datalist.add(bean);
                                }
                                text_goodsnumber.setText(response.getJSONObject("data").getString("mcount") + "件");
                                // totalmoney must be set before init_GetInfo runs, because its
                                // handler parses it.
                                totalmoney = response.getJSONObject("data").getString("money");
                                text_totalmoney.setText(totalmoney + "元");
                                // Redraws the detail list from the rows just added to datalist;
                                // init_GetInfo is then called to continue the chain.
                                adapter.notifyDataSetChanged();
                                // 然后获取用户信息
                                init_GetInfo();
                            } else {
                                Toast.makeText(PaymentActivity.this, response.getString("info"), Toast.LENGTH_LONG).show();
                                DialogUtil.DialogDismiss();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString,
                                throwable);
                        // Both failure overloads close both dialogs and show the same toast, so a
                        // failed cart load leaves no spinner behind.
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        DialogUtil.DialogDismiss();
                        Toast.makeText(PaymentActivity.this, "服务器连接失败，请稍后再试！",
                                Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable,
                                errorResponse);
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        DialogUtil.DialogDismiss();
                        Toast.makeText(PaymentActivity.this, "服务器连接失败，请稍后再试！",
                                Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFinish() {
                        // onFinish runs after success or failure, so the full-screen dialog closes
                        // when this request ends, while the DialogUtil dialog can stay up for the
                        // later requests.
                        super.onFinish();
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                });
    }

    /**
     * 获取红包数量
     */
    private void init_GetBalletNumber() {
        // Last step of the load chain, called from init_GetInfo's success handler.
        RequestParams params = new RequestParams();
        params.put("auth", auth);
        HttpUtil.get("https://m.shop.example/Wap/Goods/useCanPacket", params,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        LogUtils.i("可用红包列表", "" + response);
                        try {
                            String ok = response.getString("ok");
                            if ("n".equals(ok)) {
                                Toast.makeText(PaymentActivity.this, response.getString("info"), Toast.LENGTH_SHORT).show();
                            } else {
                                JSONArray res = response.getJSONArray("data");
                                // Shows the count of returned packets, e.g. 3 entries give
                                // "有3个可用红包"; onActivityResult replaces this text when a fitting
                                // packet is chosen.
                                text_zhekou.setText("有" + res.length() + "个可用红包");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Closes the DialogUtil dialog opened in init_GetData for either ok value,
                        // ending the load chain.
                        DialogUtil.DialogDismiss();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {

                        super.onFailure(statusCode, headers, responseString,
                                throwable);
                        DialogUtil.DialogDismiss();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable,
                                errorResponse);
                        DialogUtil.DialogDismiss();
                    }
                });
    }

    /**
     * 订单支付
     */
    private void init_OrderPay() {
        DialogUtil.DialogShow(PaymentActivity.this);
        RequestParams params = new RequestParams();
        // "packet" is always sent: the chosen id if usedredpack, otherwise an empty string.
        if (usedredpack) {
            // 已经使用红包
            params.put("packet", packetid);
        } else {
            // 未使用红包
            params.put("packet", "");
        }
        params.put("auth", auth);
        // Used when othermoney is 0, so the balance (with any packet) covers the whole order.
        HttpUtil.get("https://m.shop.example/Wap/Pay/accountPayment", params,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        LogUtils.i("订单支付", "" + response);
                        try {
                            String ok = response.getString("ok");
                            // On "n" the server's info text is shown and the user stays on this
                            // screen.
                            if ("n".equals(ok)) {
                                Toast.makeText(PaymentActivity.this, response.getString("info"), Toast.LENGTH_SHORT).show();
                            } else {
                                // 跳转到福元支付成功界面
                                sendBroadcast(new Intent(
                                        "COM.EXAMPLE.DORVOBEX.ACTION_ADD_OR_DEL_SHOPCAR"));
                                // After the cart-change broadcast, opens the result screen and
                                // finishes this one, so back does not return to the paid order.
                                Intent i = new Intent();
                                i.setClass(PaymentActivity.this, ChongZhiResultActivity.class);
                                startActivity(i);
                                PaymentActivity.this.finish();

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {

                        super.onFailure(statusCode, headers, responseString,
                                throwable);
                        DialogUtil.DialogDismiss();
                        Toast.makeText(PaymentActivity.this, "服务器连接失败，请稍后再试！",
                                Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Dismisses the DialogUtil dialog after any outcome, including an "n"
                        // answer.
                        DialogUtil.DialogDismiss();
                    }
                });
    }

    /**
     * 获取用户信息
     */
    private void init_GetInfo() {
        RequestParams params = new RequestParams();
        params.put("auth", auth);
        HttpUtil.get("https://m.shop.example/Wap/Single/getUser", params,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        LogUtils.i("个人中心个人信息", "" + response);
                        try {
                            String ok = response.getString("ok");
                            if ("n".equals(ok)) {
                                Toast.makeText(PaymentActivity.this, response.getString("info"), Toast.LENGTH_SHORT).show();
                            } else {
                                JSONObject res = response.getJSONObject("data");
                                // Balance read as a string and parsed as float below, just like
                                // totalmoney.
                                flg_fuyuan = res.getString("flg_fuyuan");
                                text_remainfubi.setText("（余额：" + flg_fuyuan + "福币）");
                                // 判断哪个大剩余福元还是总价
                                if (Float.parseFloat(totalmoney) > Float.parseFloat(flg_fuyuan)) {
                                    text_remainmoney.setText(flg_fuyuan);
                                } else {
                                    text_remainmoney.setText(totalmoney);
                                }
                                // With total 80 and balance 50 the owed amount is 30.0; with
                                // balance 100 it is -20 and is clamped to 0.
                                othermoney = Float.parseFloat(totalmoney) - Float.parseFloat(flg_fuyuan);
                                if (othermoney <= 0) {
                                    othermoney = 0;
                                    text_othermoney.setText(othermoney + "元");
                                } else {
                                    text_othermoney.setText(othermoney + "元");
                                }
                            }
                            // Runs after both ok branches, so the packet count still loads when
                            // user info returns "n"; a JSONException skips it.
                            init_GetBalletNumber();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString,
                                throwable);
                        DialogUtil.DialogDismiss();
                        Toast.makeText(PaymentActivity.this, "服务器连接失败，请稍后再试！",
                                Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable,
                                errorResponse);
                        DialogUtil.DialogDismiss();
                        Toast.makeText(PaymentActivity.this, "服务器连接失败，请稍后再试！",
                                Toast.LENGTH_LONG).show();
                    }

                });
    }

    /**
     * 回潮支付
     */
    private void init_OrderPay_HuiChao() {
        DialogUtil.DialogShow(PaymentActivity.this);
        // Unlike the other requests, this one uses its own AsyncHttpClient and a POST.
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("auth", auth);
        // Same "packet" rule as init_OrderPay: the id only while usedredpack is true.
        if (usedredpack) {
            // 已经使用红包
            params.put("packet", packetid);
        } else {
            // 未使用红包
            params.put("packet", "");
        }
        client.post("https://m.shop.example/Wap/Pay/PassOrder", params,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        LogUtils.i("回潮支付结果", "" + response);
                        try {
                            String ok = response.getString("ok");
                            if ("n".equals(ok)) {
                                Toast.makeText(PaymentActivity.this, response.getString("info"), Toast.LENGTH_SHORT).show();
                            } else {
                                // data holds the payment page address plus the money and order_nos
                                // values that go on its query string.
                                JSONObject res = response.getJSONObject("data");
                                String url = res.getString("url");
                                String money = res.getString("money");
                                String order_nos = res.getString("order_nos");
                                // open the webview
                                Intent intent = new Intent();
                                intent.setClass(PaymentActivity.this,
                                        PayWebActivity.class);
                                // Appends money, order_nos and auth as query parameters and passes
                                // the result to PayWebActivity under the "url" extra.
                                intent.putExtra("url", url + "?money=" + money
                                        + "&order_nos=" + order_nos + "&auth="
                                        + auth);
                                // Unlike init_OrderPay, this screen is not finished, so back from
                                // the web page returns here.
                                startActivity(intent);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString,
                                throwable);
                        DialogUtil.DialogDismiss();
                        Toast.makeText(PaymentActivity.this, "服务器连接失败，请稍后再试！",
                                Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Closes the DialogUtil dialog after any outcome, including an "n" answer.
                        DialogUtil.DialogDismiss();
                    }

                });
    }
}

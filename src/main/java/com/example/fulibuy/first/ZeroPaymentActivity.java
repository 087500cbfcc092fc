/*
 * Shows a checkout screen for the single cart item passed in the "zero" intent extra, fetches the
 * user's coin balance to work out how much of the total the coins cover and how much cash remains,
 * and places the order through a server call when the pay button is pressed. init_view reads the
 * stored auth, fills the labels and then calls init_GetInfo, whose response sets othermoney. The
 * pay button's listener reads othermoney to decide whether check_hchao must be ticked.
 * init_OrderPay then either opens the result screen or hands a payment URL to PayWebActivity.
 */
package com.example.fulibuy.first;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.fulibuy.adapter.PaymentAdapter;
import com.example.fulibuy.fifty.ChongZhiResultActivity;
import com.example.fulibuy.fourty.PayWebActivity;
import com.example.fulibuy.model.ShopCar;
import com.example.fulibuy.utils.DialogUtil;
import com.example.fulibuy.utils.HttpUtil;
import com.example.fulibuy.utils.LogUtils;
import com.dorvobex.R;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ZeroPaymentActivity extends Activity {
	/***
	 * 0元购支付结算页
	 * 
	 */
	private TextView text_goodsnumber, text_remainmoney, text_remainfubi,
			text_othermoney, text_totalmoney;// 件数、福币抵扣金额、剩余福币、需支付现金、总金额
	private ListView list_detail;// 商品列表
	private Button btn_pay;// 结算支付
	private CheckBox check_hchao;// 惠超支付
	private CheckBox check_vxin;// 微信支付
	private PaymentAdapter adapter;
	private List<ShopCar> datalist = new ArrayList<ShopCar>();
	private ShopCar bean;
	private SharedPreferences preferences;// 读取auth
	/**
	 * flg_fuyuan holds the coin balance as text; totalmoney holds the item count as text and is
	 * parsed as a float for the amount comparisons.
	 */
	private String auth, flg_fuyuan, packetid, totalmoney, packet;
	/**
	 * Stays 0 until init_GetInfo succeeds and is clamped to 0 when the balance covers the total,
	 * so 0 means no cash is due.
	 */
	private float othermoney;// 需要支付现金
	private int payway;// 支付方式
	private boolean usedredpack = false;// 是否使用红包 false不使用 true是使用

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉标题栏
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.zero_pay);
		init_view();
	}

	/**
	 * Called from the layout; closes the screen and broadcasts the refresh action so a listening
	 * screen can reload.
	 */
	public void back(View view) {
		finish();
		// 发送刷新广播
		Intent intent = new Intent(
				"COM.EXAMPLE.DORVOBEX.ACTION_RECENTREFERESH");
		sendBroadcast(intent);
	}

	/**
	 * Sends the same refresh broadcast as back, so both ways of leaving trigger it.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// 发送刷新广播
		Intent intent = new Intent(
				"COM.EXAMPLE.DORVOBEX.ACTION_RECENTREFERESH");
		sendBroadcast(intent);
	}

	private void init_view() {
		preferences = getSharedPreferences("user", Context.MODE_PRIVATE);
		// An empty auth is kept as it is and sent to the server unchanged.
		auth = preferences.getString("auth", "");
		text_goodsnumber = (TextView) findViewById(R.id.text_goodsnumber);
		text_remainmoney = (TextView) findViewById(R.id.text_remainmoney);
		text_remainfubi = (TextView) findViewById(R.id.text_remainfubi);
		text_othermoney = (TextView) findViewById(R.id.text_othermoney);
		text_totalmoney = (TextView) findViewById(R.id.text_totalmoney);
		list_detail = (ListView) findViewById(R.id.list_detail);
		btn_pay = (Button) findViewById(R.id.btn_pay);
		// The whole screen works on this one item, and the list holds only it.
		bean = (ShopCar) getIntent().getSerializableExtra("zero");
		datalist.add(bean);
		// The item count serves as both the piece count and the yuan total; for example, a number
		// of 3 shows "3件" and "3元".
		totalmoney = bean.getNumber() + "";
		text_goodsnumber.setText(totalmoney + "件");
		text_totalmoney.setText(totalmoney + "元");
		adapter = new PaymentAdapter(datalist, this);
		list_detail.setAdapter(adapter);
		check_hchao = (CheckBox) findViewById(R.id.check_hchao);
		btn_pay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Before the balance arrives othermoney is still 0, so a tap here orders without
				// asking for a payment method.
				if (othermoney == 0) {// 惠超足够支付
					init_OrderPay();
				} else {// 惠超不够支付
					if (check_hchao.isChecked()) {
						init_OrderPay();
					} else {
						Toast.makeText(ZeroPaymentActivity.this, "请选择支付方式",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		// Runs after the listener is set, so the button already responds while the balance request
		// is in flight.
		init_GetInfo();
	}

	private void init_GetInfo() {
		RequestParams params = new RequestParams();
		params.put("auth", auth);
		HttpUtil.get("https://m.shop.example/Wap/Single/getUser", params,
				new JsonHttpResponseHandler() {
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						LogUtils.i("个人中心个人信息", response + "");
						try {
							String status = response.getString("ok");
							if ("n".equals(status)) {
								Toast.makeText(ZeroPaymentActivity.this,
										response.getString("info"),
										Toast.LENGTH_SHORT).show();
							} else {
								JSONObject res = response.getJSONObject("data");
								flg_fuyuan = res.getString("flg_fuyuan");
								text_remainfubi.setText("（余额：" + flg_fuyuan
										+ "福币）");
								// The covered amount is the smaller of total and balance: a total
								// of 5 with a balance of 3 shows 3, and a total of 2 with a
								// balance of 3 shows 2.
								if (Float.parseFloat(totalmoney) > Float
										.parseFloat(flg_fuyuan)) {// 福币不够抵扣
									text_remainmoney.setText(flg_fuyuan);
								} else {
									text_remainmoney.setText(totalmoney);
								}
								// Cash due is total minus balance and goes negative when the
								// balance is larger; 2 − 3 = −1 is clamped to 0 below, while 5 − 3
								// shows "2.0元".
								othermoney = Float.parseFloat(totalmoney)
										- Float.parseFloat(flg_fuyuan);
								if (othermoney <= 0) {
									othermoney = 0;
									text_othermoney.setText(othermoney + "元");
								} else {
									text_othermoney.setText(othermoney + "元");
								}
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						Toast.makeText(ZeroPaymentActivity.this,
								"服务器连接失败，请稍后再试！", Toast.LENGTH_SHORT).show();
					}
				});
	}

	// 订单支付---------------------------------------------------
	public void init_OrderPay() {
		// The loading dialog is closed in onFinish, which runs after failure as well as success.
		DialogUtil.DialogShow(this);
		RequestParams params = new RequestParams();
		params.put("id", bean.getGoodsid());
		params.put("auth", auth);
		params.put("num", bean.getNumber());
		HttpUtil.get("https://m.shop.example/Wap/zero/startBuy", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						LogUtils.i("订单支付", response + "");
						try {
							String status = response.getString("ok");
							if ("n".equals(status)) {
								Toast.makeText(ZeroPaymentActivity.this,
										response.getString("info"),
										Toast.LENGTH_SHORT).show();
							} else {
								// A missing data object means the order was settled without online
								// payment, so the result screen opens and this one closes.
								if (response.optJSONObject("data") == null) {// 惠超币（在线支付时才有订单）
									Intent intent = new Intent();
									intent.setClass(
											ZeroPaymentActivity.this,
											ChongZhiResultActivity.class);
									startActivity(intent);
									finish();
								} else {// 在线支付跳转到支付页面
									JSONObject res = response
											.getJSONObject("data");
									String money = res.getString("money");// 实际支付金额
									String order_nos = res
											.getString("order_nos");// 支付订单号
									String url = res.getString("url");// 支付URL
									Intent intent = new Intent();
									// The payment page receives the amount, order numbers and auth
									// appended as query parameters to the returned URL.
									intent.putExtra("url", url + "?money="
											+ money + "&order_nos=" + order_nos
											+ "&auth=" + auth);
									intent.setClass(ZeroPaymentActivity.this,
											PayWebActivity.class);
									// Unlike the result branch, this screen stays open underneath
									// the payment page.
									startActivity(intent);
								}
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						DialogUtil.DialogDismiss();
						Toast.makeText(ZeroPaymentActivity.this,
								"服务器连接失败，请稍后再试！", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onFinish() {
						super.onFinish();
						DialogUtil.DialogDismiss();
					}
				});
	}
}

/*
 * Shows the signed-in user's shopping cart, or a login prompt when no user id and no username are
 * stored. onAttach keeps the host activity and casts it to CarNumCallBack. onCreateView registers
 * a broadcast receiver and calls initViews, which reads the "user" preferences and either puts the
 * login layout into content or attaches the adapter and calls init_GetData. init_GetData fetches
 * the cart, refills the datalist that the adapter shares, and switches between the pay bar and an
 * empty-cart layout, storing the item count under "carnum" and pushing it to the host. Broadcasts
 * and a successful login result run the same path again.
 */
package com.example.fulibuy.fourty;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.fulibuy.adapter.ShopCaradapter;
import com.example.fulibuy.fifty.LoginActivity;
import com.example.fulibuy.model.ShopCar;
import com.example.fulibuy.utils.BaseFragment;
import com.example.fulibuy.utils.Constant;
import com.example.fulibuy.utils.HttpUtil;
import com.example.fulibuy.utils.LogUtils;
import com.example.fulibuy.view.LoadingDialog;
import com.dorvobex.R;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class ShopCarFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Set in onAttach and used for preferences, inflation, toasts and receiver registration, so
	 * every one of those needs onAttach to have run first.
	 */
	private Activity mActivity;
	private View view;

	private FrameLayout rootView;// 根节点
	private FrameLayout content;
	private Button btnLogin;// 跳转到登录页面
	private Button btnGoCommodity;// 跳转到单购专区
	private ListView list_shopcar;
	private ShopCaradapter shopCaradapter;
	/**
	 * This same list instance is handed to ShopCaradapter, so it is cleared and refilled in place
	 * and then followed by notifyDataSetChanged; assigning a new list here would leave the adapter
	 * showing the old one.
	 */
	private List<ShopCar> datalist = new ArrayList<ShopCar>();

	private LinearLayout layout_pay;
	private Button but_nowpay;
	private LoadingDialog dialog;

	private String auth;
	private SharedPreferences.Editor edit;
	private SharedPreferences preferences;
	private TextView text_carnumber;
	private TextView text_money;
	/**
	 * Holds the "mcount" string from the last non-empty cart response.
	 */
	private String count;

	/**
	 * The host activity; it receives the cart count as a string, or an empty string when the cart
	 * is empty.
	 */
	CarNumCallBack carNumCallBack;

	public static interface CarNumCallBack {
		public void SendCarNumMessage(String carnum);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mActivity = activity;
		// The host activity must implement CarNumCallBack, or this cast throws ClassCastException
		// when the fragment attaches.
		this.carNumCallBack = (CarNumCallBack) getActivity();
	}

	// 成为碎片的对象
	public static ShopCarFragment newInstance() {
		return new ShopCarFragment();
	}

	/**
	 * 创建视图的时候创建
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// 加载布局
		view = inflater.inflate(R.layout.fragment_shopcar, container, false);

		// 注册广播
		registerBroadcastReceiver();
		// initViews relies on mActivity, which onAttach has already set by the time onCreateView
		// runs.
		initViews();
		return view;
	}

	/**
	 * Runs again after a login result and after load or exit broadcasts, so it rebuilds everything
	 * from the preferences each time instead of keeping earlier state.
	 */
	private void initViews() {
		preferences = mActivity.getSharedPreferences("user", Activity.MODE_PRIVATE);
		// The auth value is read again on each call, so a request made after a fresh login sends
		// the new token.
		auth = preferences.getString("auth", "");
		edit = preferences.edit();

		rootView = (FrameLayout) view.findViewById(R.id.rootView);
		content = (FrameLayout) view.findViewById(R.id.layout_content);

		list_shopcar = (ListView) view.findViewById(R.id.shopcar_list);
		list_shopcar.setVerticalScrollBarEnabled(false);
		layout_pay = (LinearLayout) view.findViewById(R.id.layout_pay);
		but_nowpay = (Button) view.findViewById(R.id.but_nowpay);
		text_carnumber = (TextView) view.findViewById(R.id.text_carnumber);
		text_money = (TextView) view.findViewById(R.id.text_money);

		String uid = preferences.getString("uid", "");
		String username = preferences.getString("username", "");
		// The login prompt is shown only when both values are empty; for example, uid "" with a
		// non-empty username still takes the cart branch.
		if ((uid.equals("")) && (username.equals(""))) {
			if ((this.dialog != null) && (this.dialog.isShowing())) {
				this.dialog.dismiss();
			}
			layout_pay.setVisibility(View.GONE);
			// Clearing content before adding the login layout keeps repeated calls from stacking
			// prompts.
			content.removeAllViews();
			View login = LayoutInflater.from(mActivity).inflate(R.layout.fragment_shopcar_login, null);
			btnLogin = (Button) login.findViewById(R.id.btnLogin);
			content.addView(login);
			btnLogin.setOnClickListener(this);

			// Dropping the previous items and hiding the list means nothing from an earlier
			// session is visible while the prompt is shown.
			datalist.clear();
			list_shopcar.setVisibility(View.GONE);

		} else {
			list_shopcar.setVisibility(View.VISIBLE);
			// A new adapter is built on each logged-in pass, but it always wraps the same
			// datalist.
			shopCaradapter = new ShopCaradapter(datalist, mActivity, rootView);
			list_shopcar.setAdapter(shopCaradapter);

			but_nowpay.setOnClickListener(this);
			init_GetData();

		}

	}

	private void init_GetData() {
		RequestParams params = new RequestParams();
		params.put("auth", auth);
		HttpUtil.get("https://m.shop.example/wap/Jason/getAllCarts", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// Clearing at the start of each response makes the result replace the list rather
				// than add to it.
				datalist.clear();
				LogUtils.i("购物车列表", response + "");
				try {
					String ok = response.getString("ok");
					// Any value other than "n" counts as success; a missing "ok" key throws
					// JSONException, which is caught below and skips the rest of the handler.
					if (!"n".equals(ok)) {
						JSONArray res = response.getJSONObject("data").getJSONArray("list");
						// Every item must have all the keys read below, with number and pknum as
						// ints; a missing or mistyped key throws, which ends the loop and keeps
						// the items already added.
						for (int i = 0; i < res.length(); i++) {
							ShopCar bean = new ShopCar();
							bean.setGoodsid(res.getJSONObject(i).getString("goodsid"));
							bean.setIspk(res.getJSONObject(i).getString("ispk"));
							bean.setJoin(res.getJSONObject(i).getString("join"));
							bean.setLimit(res.getJSONObject(i).getString("limit"));
							bean.setLimitnum(res.getJSONObject(i).getString("limitnum"));
							bean.setMuty(res.getJSONObject(i).getString("muty"));
							bean.setNumber(res.getJSONObject(i).getInt("number"));
							bean.setOpenup(res.getJSONObject(i).getString("openup"));
							bean.setPknum(res.getJSONObject(i).getInt("pknum"));
							bean.setRemain(res.getJSONObject(i).getString("remain"));
							bean.setThumb(res.getJSONObject(i).getString("thumb"));
							bean.setTitle(res.getJSONObject(i).getString("title"));
							bean.setTotal(res.getJSONObject(i).getString("total"));
							bean.setUpdown(res.getJSONObject(i).getString("updown"));
							bean.setWays(res.getJSONObject(i).getString("ways"));
							bean.setIs_ten(res.getJSONObject(i).getString("is_ten"));
							datalist.add(bean);
						}

						// For a non-empty cart, content is emptied so no login or empty-cart
						// layout stays over the list, and the pay bar is shown.
						if (res.length() > 0) {
							layout_pay.setVisibility(View.VISIBLE);
							content.removeAllViews();
							shopCaradapter.notifyDataSetChanged();

							// 给购物车传递值
							count = response.getJSONObject("data").getString("mcount");
							text_carnumber.setText(count);
							text_money.setText(response.getJSONObject("data").getString("money"));
							// commit writes synchronously; the receiver reads "carnum" back on
							// load and exit broadcasts.
							edit.putString("carnum", count);
							edit.commit();
							carNumCallBack.SendCarNumMessage(count);

						} else {
							// For an empty cart, the pay bar is hidden and the empty-cart layout
							// replaces anything in content.
							layout_pay.setVisibility(View.GONE);
							content.removeAllViews();
							shopCaradapter.notifyDataSetChanged();

							View addshop = LayoutInflater.from(mActivity).inflate(R.layout.fragment_shopcar_addshop,
									null);
							btnGoCommodity = (Button) addshop.findViewById(R.id.btnGoCommodity);
							btnGoCommodity.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// The null check is needed because onDestroy sets
									// Constant.commodityCallback to null.
									if (Constant.commodityCallback != null) {
										Constant.commodityCallback.setCommodity();
									}
								}
							});
							content.addView(addshop);
							// An empty string is stored and sent so that both the preferences and
							// the host show no count.
							edit.putString("carnum", "");
							edit.commit();
							carNumCallBack.SendCarNumMessage("");
						}
					} else {
						// When ok is "n", the server's info text is shown and the current list and
						// views stay as they were.
						Toast.makeText(mActivity, response.getString("info"), Toast.LENGTH_LONG).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				// On a failed request, datalist and the views stay as they were.
				Toast.makeText(mActivity, "服务器连接失败，请稍后再试！", Toast.LENGTH_LONG).show();

			}

			@Override
			public void onFinish() {
				super.onFinish();
			}

		});
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// This matches the registration in onCreateView, so each created view registers the
		// receiver once and unregisters it once.
		mActivity.unregisterReceiver(mBroadcastReceiver);
	}

	@Override
	public void onDestroy() {
		Constant.commodityCallback = null;
		super.onDestroy();
	}

	@Override
	public String getFragmentName() {
		return ShopCarFragment.class.getSimpleName();
	}

	@Override
	public void onClick(View v) {
		// Only the login button and the pay button use this listener.
		switch (v.getId()) {
		case R.id.btnLogin:
			Intent loginIntent = new Intent();
			loginIntent.setClass(mActivity, LoginActivity.class);
			loginIntent.putExtra("source", "shopcar");
			// Request code 0 is not checked later; onActivityResult switches only on the result
			// code.
			startActivityForResult(loginIntent, 0);
			break;
		case R.id.but_nowpay:
			Intent payIntent = new Intent();
			payIntent.setClass(mActivity, PaymentActivity.class);
			startActivity(payIntent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		// 登录成功调用方法
		case Activity.RESULT_OK:
			// On RESULT_OK the login has stored the user's data, so initViews now takes the cart
			// branch and fetches the cart.
			LogUtils.i("返回值", "" + resultCode);
			if ((this.dialog != null) && (this.dialog.isShowing())) {
				this.dialog.dismiss();
			}
			initViews();
			break;
		default:
			break;
		}
	}

	// 注册广播
	public void registerBroadcastReceiver() {
		// These three actions are the only ones the receiver below handles.
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("COM.EXAMPLE.DORVOBEX.EXITLOAD");
		myIntentFilter.addAction("COM.EXAMPLE.DORVOBEX.LOAD");
		myIntentFilter.addAction("COM.EXAMPLE.DORVOBEX.ACTION_ADD_OR_DEL_SHOPCAR");
		// 注册广播
		mActivity.registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	// 创建广播接收者
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The load and exit actions rebuild the whole view through initViews, while the
			// cart-change action only fetches the cart again; for example, a cart change empties
			// the visible list right away and then fills it from the new response.
			if ((!action.equals("COM.EXAMPLE.DORVOBEX.EXITLOAD")) && (!action.equals("COM.EXAMPLE.DORVOBEX.LOAD"))) {
				if (action.equals("COM.EXAMPLE.DORVOBEX.ACTION_ADD_OR_DEL_SHOPCAR")) {
					datalist.clear();
					shopCaradapter.notifyDataSetChanged();
					init_GetData();
				}

			} else {
				if ((ShopCarFragment.this.dialog != null) && (ShopCarFragment.this.dialog.isShowing())) {
					ShopCarFragment.this.dialog.dismiss();
				}
				datalist.clear();
				// The host gets the stored "carnum" before initViews runs, so it sees the count
				// saved by the last fetch, or an empty string if nothing was saved.
				ShopCarFragment.this.carNumCallBack.SendCarNumMessage(preferences.getString("carnum", ""));
				initViews();
			}
		}
	};

}

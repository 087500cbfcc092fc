/*
 * Shows a paged account history that switches between two record kinds, chosen by flag and sent as
 * the "afford" parameter. onCreateView registers a broadcast receiver, and init_view sets up the
 * XListView, an adapter over datalist and a loading dialog, then loads page 0. init_GetData
 * relabels the column headers and the top-up button for the current kind, asks for ten rows of the
 * given page, and either replaces datalist (page 0) or appends to it. Pull-to-refresh resets the
 * page to 0, load-more moves to the next page, and a broadcast carrying "position" switches the
 * kind and reloads from page 0.
 */
package com.example.fulibuy.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.example.fulibuy.adapter.AccountDetailAdapter;
import com.example.fulibuy.fifty.ChongZhiActivity;
import com.example.fulibuy.model.AccountDetail;
import com.example.fulibuy.utils.HttpUtil;
import com.example.fulibuy.utils.LogUtils;
import com.example.fulibuy.view.LoadingDialog;
import com.example.fulibuy.view.XListView;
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

public class AccountDetailFragment extends Fragment implements
		XListView.IXListViewListener, View.OnClickListener {
	private String mTitle;
	private View v;
	/**
	 * true selects afford[0] and title1 with the top-up button hidden; false selects afford[1] and
	 * title2 with the button shown.
	 */
	private boolean flag = true;
	/**
	 * Read in parallel with title1 and title2: index 0 goes with title1 and index 1 goes with
	 * title2.
	 */
	private String[] afford = { "xiaofei", "charge" };
	private String[] title1 = { "消费时间", "消费方式", "消费金额" };
	private String[] title2 = { "充值时间", "充值方式", "充值金额" };
	private TextView text_time, text_way, text_money;
	private Button but_chongzhi;
	private XListView list_account;
	private AccountDetailAdapter adapter;
	private String auth;
	private LoadingDialog dialog;
	/**
	 * Zero-based page index sent to the server; page 0 also means the response replaces the list.
	 */
	private int page = 0;
	private List<AccountDetail> datalist = new ArrayList<AccountDetail>();

	public static AccountDetailFragment getInstance(String title) {
		AccountDetailFragment sf = new AccountDetailFragment();
		sf.mTitle = title;
		return sf;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.personal_account_list, null);
		registerBroadcastReceiver();
		init_view();
		return v;
	}

	private void init_view() {
		// The dialog cannot be cancelled by the user and is dismissed by whichever request
		// callback runs first.
		dialog = new LoadingDialog(getActivity(), R.layout.view_tips_loading);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		auth = getActivity()
				.getSharedPreferences("user", Context.MODE_PRIVATE).getString(
						"auth", "");

		list_account = (XListView) v.findViewById(R.id.list_account);
		text_time = (TextView) v.findViewById(R.id.text_time);
		text_way = (TextView) v.findViewById(R.id.text_way);
		text_money = (TextView) v.findViewById(R.id.text_money);
		but_chongzhi = (Button) v.findViewById(R.id.but_chongzhi);
		list_account.setFocusable(false);
		list_account.setVerticalScrollBarEnabled(false);
		list_account.setFooterDividersEnabled(false);
		list_account.setHeaderDividersEnabled(true);
		// With both pull directions on, XListView calls onRefresh and onLoadMore below.
		list_account.setPullLoadEnable(true);
		list_account.setPullRefreshEnable(true);
		list_account.setXListViewListener(this);
		adapter = new AccountDetailAdapter(datalist, getActivity());
		but_chongzhi.setOnClickListener(this);

		list_account.setAdapter(adapter);
		// The page field is 0 when the fragment is created, so the first load replaces the list.
		init_GetData(page);
	}

	/**
	 * The final parameter hides the page field, so the callback sees the page of this request even
	 * if the field changes before the response arrives.
	 */
	private void init_GetData(final int page) {
		String aff = "";
		// The headers and the button change before the request is sent, so the labels switch at
		// once.
		if (flag) {
			aff = afford[0];
			but_chongzhi.setVisibility(View.INVISIBLE);
			text_time.setText(title1[0]);
			text_way.setText(title1[1]);
			text_money.setText(title1[2]);
		} else {
			aff = afford[1];
			but_chongzhi.setVisibility(View.VISIBLE);
			text_time.setText(title2[0]);
			text_way.setText(title2[1]);
			text_money.setText(title2[2]);
		}
		RequestParams params = new RequestParams();
		params.put("page", page);
		// Each request asks for 10 rows; for example, the first load-more after creation sends
		// page 1.
		params.put("limit", 10);
		params.put("afford", aff);
		params.put("auth", auth);
		HttpUtil.get("https://m.shop.example/Wap/Single/accountDetail", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						LogUtils.i("账户明细", response + "");
						// Only page 0 clears the list: a refresh replaces it, and two load-mores
						// after that append pages 1 and 2.
						if (page == 0)
							datalist.clear();
						try {
							String ok = response.getString("ok");
							if (!"n".equals(ok)) {
								// Each row needs time, ml_info and ml_affect_money; a missing key
								// throws, which ends the loop and skips notifyDataSetChanged, but
								// the rows already added stay in the list.
								JSONArray res = response.getJSONArray("data");
								for (int i = 0; i < res.length(); i++) {
									AccountDetail bean = new AccountDetail();
									bean.setTime(res.getJSONObject(i)
											.getString("time"));
									bean.setMl_info(res.getJSONObject(i)
											.getString("ml_info"));
									bean.setMl_affect_money(res.getJSONObject(i)
											.getString("ml_affect_money"));
									datalist.add(bean);
								}
								adapter.notifyDataSetChanged();
							} else {
								Toast.makeText(getActivity(),
										response.getString("info"),
										Toast.LENGTH_SHORT).show();
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
						// onLoad runs for every parsed or failed response so the list's refresh
						// and load-more indicators stop.
						onLoad();
						if (dialog != null && dialog.isShowing())
							dialog.dismiss();

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						onLoad();
						if (dialog != null && dialog.isShowing())
							dialog.dismiss();
						Toast.makeText(getActivity(), "服务器连接失败，请稍后再试！",
								Toast.LENGTH_LONG).show();
					}

					@Override
					public void onFinish() {
						// The isShowing check makes this repeated dismiss harmless after onSuccess
						// or onFailure has already closed the dialog.
						super.onFinish();
						if (dialog != null && dialog.isShowing())
							dialog.dismiss();
					}

				});
	}

	// 注册广播
	public void registerBroadcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("COM.EXAMPLE.DORVOBEX.FLAG");
		// 注册广播
		getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// This matches the registration made in onCreateView.
		getActivity().unregisterReceiver(mBroadcastReceiver);
	}

	// 创建广播接收者
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only "0" selects the first kind; any other value, including a missing extra (null),
			// selects the second.
			final String position = intent.getStringExtra("position");
			if (action.equals("COM.EXAMPLE.DORVOBEX.FLAG")) {
				// The page is reset so the new kind starts from its first page and replaces the
				// old rows.
				AccountDetailFragment.this.page = 0;
				if ("0".equals(position)) {

					flag = true;
					init_GetData(AccountDetailFragment.this.page);
				} else {
					flag = false;
					init_GetData(AccountDetailFragment.this.page);
				}
			}
		}
	};

	private void onLoad() {
		list_account.stopRefresh();
		list_account.stopLoadMore();
		// The refresh time shown is the device's current time when the load finished.
		list_account.setRefreshTime(new Date().toLocaleString());
	}

	@Override
	public void onRefresh() {
		page = 0;
		init_GetData(page);
	}

	@Override
	public void onLoadMore() {
		page++;
		init_GetData(page);
	}

	@Override
	public void onClick(View v) {
		// Only but_chongzhi uses this listener, so every click opens the top-up screen.
		startActivity(new Intent(getActivity(), ChongZhiActivity.class));
	}

}

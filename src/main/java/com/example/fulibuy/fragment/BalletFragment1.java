/*
 * Lists the entries returned for the user's stored auth token in a single request, and opens the
 * top-up screen when any row is tapped. onCreateView sets context to the host activity and
 * inflates the layout. init_view then shows a loading dialog the user cannot cancel, reads auth
 * from the "user" preferences, binds BalletAdapter over datalist and calls init_GetData. When the
 * response is not "n", init_GetData replaces datalist with the parsed items and refreshes the
 * adapter; whichever callback runs dismisses the dialog.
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
import android.widget.ListView;
import android.widget.Toast;

import com.example.fulibuy.adapter.BalletAdapter;
import com.example.fulibuy.fifty.ChongZhiActivity;
import com.example.fulibuy.model.BalletList;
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

public class BalletFragment1 extends Fragment implements AdapterView.OnItemClickListener {
	private View v;
	private String auth;

	private ListView list_ballet;
	private BalletAdapter adapter;
	private List<BalletList> datalist = new ArrayList<BalletList>();
	private LoadingDialog dialog;
	/**
	 * getInstance sets this, but onCreateView replaces it with getActivity(), so the rest of the
	 * code uses the host activity.
	 */
	private Context context;

	public static BalletFragment1 getInstance(Context context) {
		BalletFragment1 sf = new BalletFragment1();
		sf.context = context;
		return sf;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		v = inflater.inflate(R.layout.personal_ballet_list, null);
		init_view();
		return v;
	}

	private void init_view() {
		dialog = new LoadingDialog(getActivity(), R.layout.view_tips_loading);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		auth = context.getSharedPreferences("user", Context.MODE_PRIVATE)
				.getString("auth", "");
		list_ballet = (ListView) v.findViewById(R.id.list_ballet);
		adapter = new BalletAdapter(datalist, context, true);
		list_ballet.setAdapter(adapter);
		list_ballet.setOnItemClickListener(this);
		init_GetData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
		intent.setClass(getActivity(), ChongZhiActivity.class);
		context.startActivity(intent);
	}

	private void init_GetData() {
		RequestParams params = new RequestParams();
		params.put("auth", auth);
		// balet is always sent as 0 with the auth token.
		params.put("balet", 0);
		HttpUtil.get("https://m.shop.example/Wap/Single/balletLists", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						LogUtils.i("红包列表全部", response + "");
						try {
							String ok = response.getString("ok");
							if (!"n".equals(ok)) {
								JSONArray res = response.getJSONArray("data");
								// The list is cleared only after "data" has been read
								// successfully, so an "n" response or a missing array keeps the
								// rows already shown.
								datalist.clear();
								for (int i = 0; i < res.length(); i++) {
									BalletList bean = new BalletList();
									// Each item needs all seven keys; a missing key throws, which
									// ends the loop and skips notifyDataSetChanged while the items
									// already added stay in the list.
									bean.setAmount(res.getJSONObject(i)
											.getString("amount"));
									bean.setEnd_time(res.getJSONObject(i)
											.getString("end_time"));
									bean.setId(res.getJSONObject(i)
											.getString("id"));
									bean.setMoney(res.getJSONObject(i)
											.getString("money"));
									bean.setStart_time(res.getJSONObject(i)
											.getString("start_time"));
									bean.setUid(res.getJSONObject(i).getString(
											"uid"));
									bean.setBaletName(res.getJSONObject(i)
											.getString("baletName"));
									datalist.add(bean);
								}
								adapter.notifyDataSetChanged();
							} else {
								Toast.makeText(context,
										response.getString("info"),
										Toast.LENGTH_LONG).show();
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (dialog != null && dialog.isShowing())
							dialog.dismiss();

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						if (dialog != null && dialog.isShowing())
							dialog.dismiss();
						// On a failed request, the previous rows stay in the list.
						Toast.makeText(context, "服务器连接失败，请稍后再试！",
								Toast.LENGTH_LONG).show();
					}

					@Override
					public void onFinish() {
						super.onFinish();
						// onFinish runs after onSuccess or onFailure, and the isShowing check
						// keeps this second dismiss from acting on a dialog that is already
						// closed.
						if (dialog != null && dialog.isShowing())
							dialog.dismiss();
					}

				});
	}

}

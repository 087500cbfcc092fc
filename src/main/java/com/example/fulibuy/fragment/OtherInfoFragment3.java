/*
 * Shows another user's shared-order posts in a pull-to-refresh list, fetched ten at a time by
 * POSTing page, limit and the user id to the hisSun endpoint. init_view wires the XListView to an
 * adapter over datalist and loads page 0. onRefresh resets the page to 0 and onLoadMore advances
 * it, and each then calls init_GetSunData. Each successful reply appends parsed OtherInfoSun items
 * to datalist, which the adapter reads directly. Tapping a row opens SunShareDetailActivity with
 * that post's id.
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
import android.widget.Toast;

import com.example.fulibuy.adapter.OtherInfoSunRecordAdapter;
import com.example.fulibuy.first.SunShareDetailActivity;
import com.example.fulibuy.model.OtherInfoSun;
import com.example.fulibuy.utils.DialogUtil;
import com.example.fulibuy.utils.LogUtils;
import com.example.fulibuy.view.XListView;
import com.dorvobex.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 晒单分享
 */
public class OtherInfoFragment3 extends Fragment implements XListView.IXListViewListener, AdapterView.OnItemClickListener{
	private Context context;
	private View v;
	/**
	 * User id read from the "fid" argument in onCreateView and sent as the uid request parameter.
	 */
	private String fid;
	
	/**
	 * Zero-based index of the last page requested; each request's handler holds its own copy of
	 * the page it asked for, so this field only sets the next request.
	 */
	private int page = 0;
	private List<OtherInfoSun> datalist = new ArrayList<OtherInfoSun>();
	private XListView list_otherinfo;
	private OtherInfoSunRecordAdapter adapter;
	/**
	 * Keeps fid in the arguments bundle so onCreateView can read it; the context stored here is
	 * replaced by getActivity() there.
	 */
	public static OtherInfoFragment3 getInstance(Context context,String fid) {
		OtherInfoFragment3 sf = new OtherInfoFragment3();
		sf.context = context;
		Bundle args = new Bundle();
		args.putString("fid", fid);
		sf.setArguments(args);
		return sf;
	}	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		fid = getArguments().getString("fid");
		v=inflater.inflate(R.layout.otherinfo_info, null);
		
		init_view();
		
		return v;
	}

	private void init_view() {
		list_otherinfo = (XListView) v.findViewById(R.id.list_otherinfo);
		list_otherinfo.setFocusable(false);
		adapter = new OtherInfoSunRecordAdapter(datalist, context);
		list_otherinfo.setAdapter(adapter);
		list_otherinfo.setFooterDividersEnabled(false);
		list_otherinfo.setHeaderDividersEnabled(true);
		list_otherinfo.setPullLoadEnable(true);
		list_otherinfo.setPullRefreshEnable(true);
		list_otherinfo.setXListViewListener(this);
		list_otherinfo.setOnItemClickListener(this);
		// page is still 0 on first creation, so this fetches the first ten posts.
		init_GetSunData(page);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result code of 1 builds a new adapter over the same datalist and requests the current
		// page again.
		if (resultCode == 1) {
			init_view();
		}
	}
	/**
	 * page is final so the callbacks below compare against the page this request asked for, not a
	 * later value of the field.
	 */
	private void init_GetSunData(final int page) {
		LogUtils.i("uid", fid+"");
		// The loading dialog is dismissed in onFinish, and also in the text-response onFailure.
		DialogUtil.DialogShow(context);
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("page", page);
		params.put("limit", 10);
		params.put("uid", fid);
		client.post("https://m.shop.example/Wap/Jason/hisSun", params,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						LogUtils.i("他的福袋晒单记录", response+"");
						// Page 0 replaces the list, so a refresh drops old rows before the new
						// ones are added.
						if (page == 0) {
							datalist.clear();
							adapter.notifyDataSetChanged();
						}
						try {
							String ok = response.getString("ok");
							if ("n".equals(ok)) {
								Toast.makeText(getActivity(),
										response.getString("info"),
										Toast.LENGTH_SHORT).show();
							} else {
								try {
									JSONArray res = response.getJSONArray("data");
									// A short page ends paging: with limit 10, a reply of 7 items
									// turns load-more off, while exactly 10 items keeps it on.
									if (res.length() < 10) {
										list_otherinfo.setPullLoadEnable(false);
									} else {
										list_otherinfo.setPullLoadEnable(true);
									}
									for (int i = 0; i < res.length(); i++) {
										OtherInfoSun bean = new OtherInfoSun();
										bean.setSd_id(res.getJSONObject(i).getString("sd_id"));
										bean.setSd_content(res.getJSONObject(i).getString("sd_content"));
										bean.setSd_gid(res.getJSONObject(i).getString("sd_gid"));
										bean.setSd_time(res.getJSONObject(i).getString("sd_time"));
										bean.setSd_title(res.getJSONObject(i).getString("sd_title"));
										bean.setTitle(res.getJSONObject(i).getString("title"));
										bean.setSd_qishu(res.getJSONObject(i).getString("sd_qishu"));
										JSONArray jsonArray = res.getJSONObject(i).getJSONArray(
												"sd_picarr");
										String[] array = new String[jsonArray.length()];
										for (int j = 0; j < jsonArray.length(); j++) {
											array[j] = jsonArray.getString(j);
										}
										bean.setImages(array);
										datalist.add(bean);
									}
									adapter.notifyDataSetChanged();
								} catch (Exception e) {
									list_otherinfo.setPullLoadEnable(false);
									adapter.notifyDataSetChanged();
								}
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
						onLoad();
						Toast.makeText(getActivity(), "服务器连接失败，请稍后再试！",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						// A failed load-more steps the page back, so the next one asks for it again.
						if (page > 0) {
							OtherInfoFragment3.this.page = page - 1;
						}
					}

					@Override
					public void onFinish() {
						super.onFinish();
						onLoad();
						DialogUtil.DialogDismiss();
					}

				});
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent i=new Intent();
		// Subtracts one so list position 1 opens datalist item 0.
		i.putExtra("sid", datalist.get(position-1).getSd_id());
		i.setClass(context, SunShareDetailActivity.class);
		startActivity(i);
		
	}

	@Override
	public void onRefresh() {
		page = 0;
		init_GetSunData(page);
	}

	@Override
	public void onLoadMore() {
		// Increments before the request, so the first load-more asks for page 1.
		page++;
		init_GetSunData(page);
	}
	/**
	 * Stops both the refresh and the load-more indicators and stamps the header with the local
	 * time, whichever action was running.
	 */
	private void onLoad() {
		list_otherinfo.stopRefresh();
		list_otherinfo.stopLoadMore();
		list_otherinfo.setRefreshTime(new Date().toLocaleString());
	}
	
}

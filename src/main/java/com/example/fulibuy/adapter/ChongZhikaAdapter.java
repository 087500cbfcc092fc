/*
 * Shows goods rows with a title, total and remaining counts, a progress bar, an image and an
 * add-to-cart button. A tap on the button reads the "user" preferences. If both the stored
 * username and password are empty, it only shows a toast. Otherwise it posts the goods id and the
 * stored auth value while a progress dialog is shown, and a success reply broadcasts a
 * cart-changed intent.
 */
package com.example.fulibuy.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.fulibuy.model.ClerkGoods;
import com.example.fulibuy.utils.Constant;
import com.example.fulibuy.utils.DialogUtil;
import com.example.fulibuy.utils.LogUtils;
import com.dorvobex.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ChongZhikaAdapter extends BaseAdapter {
	List<ClerkGoods> datalist;
	private Activity activity;
	protected ImageLoader imageLoader;
	/**
	 * Read at each tap and each request, so a login made after the adapter was created is still
	 * seen.
	 */
	private SharedPreferences preferences;

	public ChongZhikaAdapter(List<ClerkGoods> datalist, Activity activity) {
		this.datalist = datalist;
		this.activity = activity;
		imageLoader = ImageLoader.getInstance();
		preferences = activity.getSharedPreferences("user",
				Context.MODE_PRIVATE);
	}

	@Override
	public int getCount() {
		return datalist.size();
	}

	@Override
	public Object getItem(int position) {
		return datalist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.allgoods_list_item, null);
			viewHolder.tvTitle = (TextView) convertView
					.findViewById(R.id.allgoods_title);
			viewHolder.text_Total_num = (TextView) convertView
					.findViewById(R.id.text_total_num);
			viewHolder.text_Remain_num = (TextView) convertView
					.findViewById(R.id.text_remain_num);
			viewHolder.allgoods_Image = (ImageView) convertView
					.findViewById(R.id.allgoods_image);

			viewHolder.allgoods_Progress = (ProgressBar) convertView
					.findViewById(R.id.allgoods_progress);
			viewHolder.add_shopcar = (ImageView) convertView
					.findViewById(R.id.add_shopcar);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		float total_num = datalist.get(position).getTotal_number();
		float remain_num = datalist.get(position).getRemain_number();
		// Sold share as a percentage: total 200 and remaining 50 give 150 / 200 * 100 = 75. Float
		// division keeps the fraction from being truncated to 0, and the cast drops any decimals.
		int percent = (int) ((total_num- remain_num) / total_num * 100);
		LogUtils.i("--进度值--", percent + "");
		viewHolder.tvTitle.setText(datalist.get(position).getTitle());
		viewHolder.text_Total_num.setText(datalist.get(position).getTotal_number()+"");
		viewHolder.text_Remain_num.setText(datalist.get(position).getRemain_number()+"");
		viewHolder.allgoods_Progress.setProgress(percent);
		imageLoader.displayImage(datalist.get(position).getThumb(), viewHolder.allgoods_Image,Constant.init_ImageOption());
		// Position tag lets the click find the row the button is currently bound to.
		viewHolder.add_shopcar.setTag(position);
		viewHolder.add_shopcar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int pos = (Integer) v.getTag();
				String username = preferences.getString("username", "");
				String password = preferences.getString("password", "");
				// Treated as logged out only when both values are empty; if either is set, the
				// request goes ahead.
				if ("".equals(password) && "".equals(username)) {
					Toast.makeText(activity, "您还未登陆，请先登录",
							Toast.LENGTH_SHORT).show();
				} else {
					init_AddToCart(datalist.get(pos).getGid());
				}
			}
		});
		return convertView;
	}
	class ViewHolder {
		private TextView tvTitle;
		private TextView text_Total_num, text_Remain_num;
		private ProgressBar allgoods_Progress;
		private ImageView allgoods_Image, add_shopcar;
	}
	private void init_AddToCart(String fid) {
		// The dialog is shown before the request; onFinish dismisses it, and onFailure dismisses
		// it too.
		DialogUtil.DialogShow(activity);
		String auth = preferences.getString("auth", "");
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("fid", fid);
		params.put("auth", auth);
		client.post("https://m.shop.example/wap/Jason/addToCart", params,
				new JsonHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					String ok = response.getString("ok");
					// "n" shows the server's info text; any other ok value counts as success.
					if ("n".equals(ok)) {
						Toast.makeText(activity,
								response.getString("info"), Toast.LENGTH_SHORT)
								.show();
					} else {
						Toast.makeText(activity, "成功添加到购物车", Toast.LENGTH_SHORT)
								.show();
						Intent mIntent = new Intent(
								"COM.EXAMPLE.DORVOBEX.ACTION_ADD_OR_DEL_SHOPCAR");
						// Other screens can listen for this action to update their cart state.
						activity.sendBroadcast(mIntent);
					}
				} catch (JSONException e) {
					// The error is only printed; onFinish still dismisses the dialog.
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString,
						throwable);
				Toast.makeText(activity, "服务器连接失败，请稍后再试！", Toast.LENGTH_SHORT).show();
				DialogUtil.DialogDismiss();
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
				DialogUtil.DialogDismiss();
			}
		});
	}
	
}

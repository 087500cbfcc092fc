/*
 * Binds home-page grid cells for goods: a thumbnail, a title, a width text, a progress bar
 * computed from the total and remaining counts, and a marker image shown unless is_ten is "0". The
 * cart icon in each cell checks the login stored in the "user" preferences and, if one is present,
 * calls init_AddToCart. That method shows a loading dialog, posts the goods id with the saved auth
 * token, then shows the server's message or a success toast and broadcasts a cart-change action.
 * The dialog is closed when the request finishes.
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

import com.example.fulibuy.model.GoodsItem;
import com.example.fulibuy.utils.Constant;
import com.example.fulibuy.utils.DialogUtil;
import com.dorvobex.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页俩列
 */

public class GriditemAdapter extends BaseAdapter {

	private List<GoodsItem> datalist;
	private Activity activity;
	private ImageLoader imageLoader;
	/**
	 * The "user" preferences are read on each click, so a login or logout after construction is
	 * seen at the next tap.
	 */
	private SharedPreferences preferences;

	public GriditemAdapter(List<GoodsItem> list, Activity activity) {
		this.datalist = list;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.goodsgrid_item, null);
			viewHolder.tvTitle = (TextView) convertView
					.findViewById(R.id.goods_title);
			viewHolder.tvWidth = (TextView) convertView
					.findViewById(R.id.text_progress);
			viewHolder.image_thumb = (ImageView) convertView
					.findViewById(R.id.image_goods);
			viewHolder.progress = (ProgressBar) convertView
					.findViewById(R.id.pb_progressbar);
			viewHolder.image_addshopcar = (ImageView) convertView
					.findViewById(R.id.image_addshopcar);
            viewHolder.image_ten=(ImageView) convertView.findViewById(R.id.image_ten);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		float total_num = datalist.get(position).getTotal();
		float remain_num = datalist.get(position).getRemain();
		// The share sold, as a whole percent truncated toward zero: a total of 200 and a remain of
		// 50 give (150/200)*100 = 75. Because the division is on floats, a total of 0 yields NaN
		// or infinity rather than an exception.
		int percent = (int) (((total_num - remain_num) / total_num) * 100);
		imageLoader.displayImage(datalist.get(position).getThumb(),
				viewHolder.image_thumb, Constant.init_ImageOption());
		viewHolder.tvTitle.setText(datalist.get(position).getTitle());
		viewHolder.tvWidth.setText(datalist.get(position).getWidth());
		viewHolder.progress.setProgress(percent);
		// Only the exact string "0" hides the image and any other value shows it. Both branches
		// set visibility so a recycled cell does not keep the previous item's state.
		if (datalist.get(position).getIs_ten().equals("0")) {
			viewHolder.image_ten.setVisibility(View.GONE);
		} else {
			viewHolder.image_ten.setVisibility(View.VISIBLE);
		}

		viewHolder.image_addshopcar.setTag(position);
		viewHolder.image_addshopcar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				int pos=(Integer) v.getTag();
				 String username = preferences.getString("username", "");
				 String password = preferences.getString("password", "");
				 // The add is blocked only when both stored values are empty; if either a username
				 // or a password is saved, the add goes ahead.
				 if("".equals(password)&&"".equals(username)){
					 Toast.makeText(activity, "您还未登陆，请先登录", Toast.LENGTH_SHORT).show();
				}else{
					init_AddToCart(datalist.get(pos).getGid());
				} 
			}
		});

		return convertView;
	}

	class ViewHolder {
		private TextView tvTitle;
		private TextView tvWidth;
		private ImageView image_thumb;
		private ProgressBar progress;
		private ImageView image_addshopcar;
		private ImageView image_ten;
	}

	/**
	 * 首页添加到购物车
	 * 
	 */
	private void init_AddToCart(String fid) {
		DialogUtil.DialogShow(activity);//显示加载圈圈
		// A missing token is sent as an empty string; the request is still made.
		String auth = preferences.getString("auth", "");
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("fid", fid);
		params.put("auth", auth);
		client.post("https://m.shop.example/wap/Jason/addToCart", params,new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						String ok;
						try {
							ok = response.getString("ok");
							// Only "n" counts as a refusal and shows the server's info text; any
							// other value of ok is treated as success. A reply without ok throws
							// JSONException, which is only printed, so no toast appears.
							if ("n".equals(ok)) {
								Toast.makeText(activity,
										response.getString("info"),
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(activity, "成功添加到购物车",
										Toast.LENGTH_SHORT).show();
								// Implicit broadcast with this action string and no extras; any
								// receiver registered for it is notified.
								Intent mIntent = new Intent(
										"COM.EXAMPLE.DORVOBEX.ACTION_ADD_OR_DEL_SHOPCAR");

								activity.sendBroadcast(mIntent);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
								// Only the text-body failure overload is overridden, so
								// JSON-bodied failures get no toast and rely on onFinish to close
								// the dialog.
								super.onFailure(statusCode, headers,responseString, throwable);
								DialogUtil.DialogDismiss();
								Toast.makeText(activity, "服务器连接失败，请稍后再试！", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onFinish() {
							super.onFinish();
							DialogUtil.DialogDismiss();//关闭加载圈圈
					}
				});
	}
}

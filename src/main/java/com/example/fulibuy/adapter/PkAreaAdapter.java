/*
 * Lists PKArea goods. Each row shows the title, the total and remaining counts, a progress bar for
 * the share already taken, and a thumbnail, and lets the user add that row's goods to the cart.
 * Tapping the cart icon checks the login fields saved in the "user" SharedPreferences. If they are
 * present, it posts the goods id and the stored auth token through AsyncHttpClient. A loading
 * dialog covers the request and is closed in onFinish. A successful add toasts a message and sends
 * a broadcast announcing the cart change.
 */
package com.example.fulibuy.adapter;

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

import com.example.fulibuy.model.PKArea;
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

public class PkAreaAdapter extends BaseAdapter {

	private Context context;
	List<PKArea> datalist;
	protected ImageLoader imageLoader;// 网络加载器
	/**
	 * Opened once in the constructor from the private "user" preference file, but read on each
	 * tap, so a login saved after the adapter was built is still seen.
	 */
	private SharedPreferences preferences;

	public PkAreaAdapter(List<PKArea> datalist, Context context) {
		this.datalist = datalist;
		this.context = context;
		imageLoader = ImageLoader.getInstance();
		preferences = context.getSharedPreferences("user",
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
			convertView = LayoutInflater.from(context).inflate(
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
			viewHolder.add_shopcar=(ImageView) convertView.findViewById(R.id.add_shopcar);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The counts are read as floats so the division below is not integer division. For
		// example, total 200 with 50 remaining gives (150/200)*100 = 75. Total 3 with 1 remaining
		// gives 66.67, which the int cast truncates to 66.
		float total_num = datalist.get(position).getTotal_number();
		float remain_num = datalist.get(position).getRemain_number();
		int percent = (int) ((total_num - remain_num) / total_num * 100);
		LogUtils.i("--进度值--", percent+"");

		viewHolder.tvTitle.setText(datalist.get(position).getTitle());
		viewHolder.text_Total_num.setText(datalist.get(position).getTotal_number() + "");
		viewHolder.text_Remain_num.setText(datalist.get(position)
				.getRemain_number() + "");
		// The progress bar takes the percentage directly, so it works on a 0 to 100 scale.
		viewHolder.allgoods_Progress.setProgress(percent);
		imageLoader.displayImage(datalist.get(position).getThumb(),
				viewHolder.allgoods_Image,Constant.init_ImageOption());
		// The tag holds the bound position, so the shared click logic finds the record now in this
		// row.
		viewHolder.add_shopcar.setTag(position);//加入购物车
		viewHolder.add_shopcar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int pos =(Integer) v.getTag();
				
				String username = preferences.getString("username", "");
				String password = preferences.getString("password", "");
				// The add is blocked only when both username and password are empty; a stored
				// username with an empty password still goes ahead.
				if (("".equals(password)&&"".equals(username))) {
					Toast.makeText(context, "您还未登陆，请先登录", Toast.LENGTH_LONG).show();
				}else {
					// The cart request uses the record's gid as the goods id.
					init_AddToCart(datalist.get(pos).getGid());
				}
				
			}
		});
		return convertView;
	}
	/**
	 *加入到购物车
	 */
	private void init_AddToCart(int fid) {
		// The dialog opens before the request starts; the handler's onFinish closes it once the
		// request completes.
		DialogUtil.DialogShow(context);
		String auth=preferences.getString("auth", "");
		AsyncHttpClient client=new AsyncHttpClient();
		RequestParams params=new RequestParams();
		params.put("fid", fid);//商品id
		params.put("auth", auth);//用户令牌码
		// Sends the goods id and auth token as POST form parameters; the result is handled by the
		// JSON callbacks below.
		client.post("https://m.shop.example/wap/Jason/addToCart", params,new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// ok equal to "n" means the server refused, and its info text is toasted; any
					// other ok value counts as success. If ok or info is missing, a JSONException
					// is thrown and caught below, and no toast appears.
					String ok=response.getString("ok");
					if("n".equals(ok)){
						Toast.makeText(context, response.getString("info"), Toast.LENGTH_SHORT).show();
					}else {
						Toast.makeText(context, "成功添加到购物车", Toast.LENGTH_LONG).show();
						// The broadcast is sent only on success.
						context.sendBroadcast(new Intent("COM.EXAMPLE.DORVOBEX.ACTION_ADD_OR_DEL_SHOPCAR"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				DialogUtil.DialogDismiss();
				// A failed connection or an unparseable response lands here with a generic retry
				// message.
				Toast.makeText(context, "服务器连接失败，请稍后再试！", Toast.LENGTH_LONG).show();
			}
			@Override
			public void onFinish() {
				super.onFinish();
				// onFinish runs after either onSuccess or onFailure, so this closes the dialog on
				// the success path too.
				DialogUtil.DialogDismiss();
			}
		});
	}
	/**
	 * Holds the row's views, found once at inflation and reused on every later bind of that row.
	 */
	class ViewHolder {
		private ImageView allgoods_Image;
		private TextView text_Remain_num;
		private TextView tvTitle;
		private ProgressBar allgoods_Progress;
		private TextView text_Total_num;
		private ImageView add_shopcar;
	}

}

/*
 * Binds OtherInfoSun records to list rows, each with its issue and title, a title, content text, a
 * time, and a strip of images rebuilt on every bind. Tapping the issue text asks the server for
 * the goods' state and then opens GoodsDetailsActivity with the goods id and that state.
 */
package com.example.fulibuy.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.fulibuy.first.GoodsDetailsActivity;
import com.example.fulibuy.model.OtherInfoSun;
import com.example.fulibuy.utils.Constant;
import com.example.fulibuy.utils.DensityUtil;
import com.example.fulibuy.utils.HttpUtil;
import com.dorvobex.R;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class OtherInfoSunRecordAdapter extends BaseAdapter {
	private Context context;
	private List<OtherInfoSun> datalist;
	protected ImageLoader imageLoader;
	/**
	 * Holds the image URLs of the row being bound; each getView call overwrites it.
	 */
	private String[] imagelist;
	public OtherInfoSunRecordAdapter(List<OtherInfoSun> datalist,Context context) {
		this.datalist = datalist;
		this.context = context;
		imageLoader = ImageLoader.getInstance();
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
		ViewHolder viewHolder = null;
		// A fresh row inflates the layout and caches its views in a holder. A recycled row reuses
		// the holder from its tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.otherinfo_list_sunrecord, null);
            viewHolder.text_qishu = (TextView) convertView.findViewById(R.id.text_qishu);
            viewHolder.text_goodsname = (TextView) convertView.findViewById(R.id.text_goodsname);
            viewHolder.text_title = (TextView) convertView.findViewById(R.id.text_title);
            viewHolder.text_content = (TextView) convertView.findViewById(R.id.text_content);
            viewHolder.text_time = (TextView) convertView.findViewById(R.id.text_time);
            viewHolder.text_pingnumber = (TextView) convertView.findViewById(R.id.text_pingnumber);
            viewHolder.layout_imagelist = (LinearLayout) convertView.findViewById(R.id.layout_imagelist);
            convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.text_qishu.setText("(第"+datalist.get(position).getSd_qishu()+"期)"+datalist.get(position).getTitle());
		viewHolder.text_title.setText(datalist.get(position).getSd_title());
		viewHolder.text_content.setText(datalist.get(position).getSd_content());
		viewHolder.text_time.setText(datalist.get(position).getSd_time());
		// Recycled rows still hold the previous row's images, so the strip is cleared before it is
		// refilled.
		viewHolder.layout_imagelist.removeAllViews();
		imagelist = datalist.get(position).getImages();
		// Adds one ImageView per URL, so an empty array leaves the strip empty.
		for(int i = 0;i<imagelist.length;i++){
			// Each image is 160 dp square, converted to pixels, and weight 1 shares any spare
			// width. The right margin is 5 px.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DensityUtil.dip2px(context, 160), DensityUtil.dip2px(context, 160), 1);
			lp.setMargins(0, 0, 5, 0);
			ImageView image = new ImageView(context);
			// The placeholder stays visible until the image loader delivers the image.
			image.setImageResource(R.drawable.moren_image);
			image.setLayoutParams(lp);
			imageLoader.displayImage(imagelist[i], image,Constant.init_ImageOption());
			viewHolder.layout_imagelist.addView(image);
		}
		//期数商品详情点击
		viewHolder.text_qishu.setTag(position);
		// The listener is replaced on every bind, so a recycled row never keeps an old handler.
		viewHolder.text_qishu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int pos = (Integer) v.getTag();
				GotoGoods_details(pos);
			}
		});
		return convertView;
	}
	
	private void GotoGoods_details(final int position) {
		// The goods id is turned into a String for the query parameter.
		String goodsid = datalist.get(position).getSd_gid()+"";
		RequestParams params = new RequestParams();
		params.put("goodsid", goodsid);
		HttpUtil.get("https://m.shop.example/wap/goods/getGoodsTate", params, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				String goodstatus = null;
				try {
					// If the reply lacks these fields, goodstatus stays null and is still passed
					// on.
					goodstatus = response.getJSONObject("data").getString("goodState");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Intent i = new Intent();
				// The id is passed with the getter's own type, without the String conversion used
				// for the query.
				i.putExtra("fid", datalist.get(position).getSd_gid());
				i.putExtra("goodstatus", goodstatus);
				i.setClass(context,GoodsDetailsActivity.class);
				context.startActivity(i);
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				// On failure no screen opens; only a toast is shown.
				Toast.makeText(context, "服务器连接失败，请稍后再试！", Toast.LENGTH_SHORT).show();
				super.onFailure(statusCode, headers, responseString, throwable);
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}
		});
	
	}
	class ViewHolder{
		private TextView text_qishu;//第多少期
		private TextView text_goodsname;//商品名称
		private TextView text_title;//心得标题
		private TextView text_content;//心得内容
		private TextView text_time;//上传时间
		private TextView text_pingnumber;//晒单评论
		private LinearLayout layout_imagelist;
		private ImageView image_logo;
	}
}

/*
 * Binds a list of SunRecord items to list rows. A row layout is inflated only when there is no
 * recycled row, and its child views are cached in a ViewHolder kept as the row's tag. getView
 * fills the text fields from the record at the requested position and rebuilds a strip of
 * thumbnails, each loaded asynchronously through the shared ImageLoader. GotoGoods_details asks
 * the server for a goods state by record id, then opens GoodsDetailsActivity with that id and
 * state.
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
import com.example.fulibuy.model.SunRecord;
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

/**
 * 炫耀记录
 */
public class SunRecordAdapter extends BaseAdapter {

	/**
	 * Stored by reference, not copied; getCount, getItem and getView all index straight into it,
	 * so row positions follow this list's order.
	 */
	private List<SunRecord> datalist;
	private Context context;
	/**
	 * Overwritten on every getView call with the current record's thumbnail URLs; it carries
	 * nothing from one row to the next.
	 */
	private String[] imagelist;
	protected ImageLoader imageLoader;

	public SunRecordAdapter(List<SunRecord> datalist, Context context) {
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
		// The id is the position itself, so it stays meaningful only while the list order does not
		// change.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Inflation and the findViewById lookups run only for a new row; a recycled row hands back
		// its cached holder through the tag.
		if (convertView==null) {
			viewHolder=new ViewHolder();
    		convertView=LayoutInflater.from(context).inflate(R.layout.otherinfo_list_sunrecord, null);
    		viewHolder.text_qishu=(TextView) convertView.findViewById(R.id.text_qishu);
    		viewHolder.text_goodsname=(TextView) convertView.findViewById(R.id.text_goodsname);
    		viewHolder.text_title=(TextView) convertView.findViewById(R.id.text_title);
    		viewHolder.text_content=(TextView) convertView.findViewById(R.id.text_content);
    		viewHolder.text_time=(TextView) convertView.findViewById(R.id.text_time);
    		viewHolder.text_pingnumber=(TextView) convertView.findViewById(R.id.text_pingnumber);
    		viewHolder.layout_imagelist=(LinearLayout) convertView.findViewById(R.id.layout_imagelist);
    		convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.text_title.setText(datalist.get(position).getTitle());
		viewHolder.text_goodsname.setText(datalist.get(position).getGoodsname());
		viewHolder.text_content.setText(datalist.get(position).getContent());
		viewHolder.text_time.setText(datalist.get(position).getTime());
		viewHolder.text_pingnumber.setText(datalist.get(position).getPing());
		
		// A recycled row still holds the previous record's thumbnails, so they are cleared first;
		// without this, images would pile up as the list scrolls.
		viewHolder.layout_imagelist.removeAllViews();
		imagelist=datalist.get(position).getThumblist();
		// getThumblist must return a non-null array, and an empty one leaves the strip blank. Each
		// image gets a square size from DensityUtil.dip2px(context, 160), weight 1 and a 5-pixel
		// right margin. It shows moren_image until the loader replaces it.
		for (int i = 0; i < imagelist.length; i++) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DensityUtil.dip2px(context, 160), DensityUtil.dip2px(context, 160), 1);
			lp.setMargins(0, 0, 5, 0);
			ImageView image=new ImageView(context);
			image.setImageResource(R.drawable.moren_image);
			image.setLayoutParams(lp);
			imageLoader.displayImage(imagelist[i], image,Constant.init_ImageOption());
			viewHolder.layout_imagelist.addView(image);
		}
		// The tag is rewritten on every bind, so the view always reports the row it currently
		// shows rather than the one it was created for.
		viewHolder.text_title.setTag(position);
		viewHolder.text_title.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		
		return convertView;
	}

	@SuppressWarnings("unused")
	private void GotoGoods_details(final int position){
		// Appending "" turns the id into the string sent as the goodsid request parameter.
		String goodsid=datalist.get(position).getId()+"";
		RequestParams params=new RequestParams();
		params.put("goodsid", goodsid);
		HttpUtil.get("https://m.shop.example/wap/goods/getGoodsTate", params, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// If the response lacks data.goodState, the JSONException is only printed and
				// goodstatus stays null. The activity is still started, carrying a null goodstatus
				// extra.
				String goodstatus=null;
				try {
					goodstatus = response.getJSONObject("data").getString("goodState");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Intent i=new Intent();
				i.putExtra("fid", datalist.get(position).getId());
				i.putExtra("goodstatus", goodstatus);
				i.setClass(context, GoodsDetailsActivity.class);
				context.startActivity(i);
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				// A network or HTTP failure shows a toast and nothing else, so no screen is
				// opened.
				Toast.makeText(context, "服务器连接失败，请稍后再试！", Toast.LENGTH_SHORT).show();
				super.onFailure(statusCode, headers, responseString, throwable);
			}
			@Override
			public void onFinish() {
				super.onFinish();
			}
		});
	}
	/**
	 * Caches one row's child views so that later binds skip findViewById.
	 */
	class ViewHolder {

		// 图标
		private ImageView image_logo;
		// 期数
		private TextView text_qishu;
		//商品名
		private TextView text_goodsname;
		// 标题
		private TextView text_title;
		// 内容
		private TextView text_content;
		// 时间
		private TextView text_time;
		// 评论数
		private TextView text_pingnumber;
		private LinearLayout layout_imagelist;

	}

}

/*
 * Shows participation records: each row is filled from one JoinList entry with a name, country,
 * IP, avatar, way, go number and creation time. getView inflates the row layout only when no
 * recycled view is passed in and caches the seven child views in a ViewHolder stored as the tag.
 * It sends no requests and sets no click handlers.
 */
package com.example.fulibuy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.fulibuy.model.JoinList;
import com.example.fulibuy.utils.Constant;
import com.dorvobex.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 参与记录
 * 
 */
public class JoinListAdapter extends BaseAdapter {

	/**
	 * Held by reference, so the caller must call notifyDataSetChanged after changing it for the
	 * list view to redraw.
	 */
	List<JoinList> datalist;
	private Context context;
	protected ImageLoader imageLoader;

	public JoinListAdapter(Context context, List<JoinList> list) {
        this.datalist=list;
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
		// Inflation and the seven findViewById lookups happen once per new row; a recycled row
		// goes straight to binding.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.goodsdetail_list_join_item, null);
			viewHolder.text_winnername = (TextView) convertView.findViewById(R.id.text_winnername);
			viewHolder.text_address = (TextView) convertView.findViewById(R.id.text_address);
			viewHolder.text_ip=(TextView) convertView.findViewById(R.id.text_ip);
			viewHolder.image_winnerlogo=(ImageView) convertView.findViewById(R.id.image_winnerlogo);
			viewHolder.text_openway = (TextView) convertView.findViewById(R.id.text_openway);
			viewHolder.text_joinnumber=(TextView) convertView.findViewById(R.id.text_joinnumber);
			viewHolder.text_jointime = (TextView) convertView.findViewById(R.id.text_jointime);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.text_winnername.setText(datalist.get(position).getUsername());
		viewHolder.text_address.setText(datalist.get(position).getCountry());
		viewHolder.text_ip.setText(datalist.get(position).getIp());
		// The avatar loads asynchronously into the cached ImageView, using the shared image
		// options from Constant.
		imageLoader.displayImage(datalist.get(position).getAvatar(), viewHolder.image_winnerlogo, Constant.init_ImageOption());
		viewHolder.text_openway.setText(datalist.get(position).getWays());
		viewHolder.text_joinnumber.setText(datalist.get(position).getGo_number());
		viewHolder.text_jointime.setText(datalist.get(position).getCreatetime());
		return convertView;
	}

	class ViewHolder {
		private TextView text_winnername;// 幸运儿名字
		private TextView text_address;// 地址
		private TextView text_ip;//IP地址
		private ImageView  image_winnerlogo;//头像
		private TextView text_openway;// 开奖方式
		private TextView text_joinnumber;//幸运号码
		private TextView text_jointime;//参与时间
	}

}

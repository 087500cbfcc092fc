/*
 * Fills list rows from BalletList items with a title built from the amount, the money value, start
 * and end times and a type name. The isok flag passed to the constructor chooses which of two row
 * layouts is inflated.
 */
package com.example.fulibuy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.fulibuy.model.BalletList;
import com.dorvobex.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class BalletAdapter extends BaseAdapter {
	List<BalletList> datalist;
	private Context context;
	/**
	 * Fixed for the adapter's life, so every recycled row already has the matching layout; both
	 * layouts must hold the same five view ids.
	 */
	private boolean isok;
	protected ImageLoader imageLoader;

	public BalletAdapter(List<BalletList> datalist, Context context,boolean isok) {
		this.datalist = datalist;
		this.context = context;
		this.isok = isok;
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
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			if (isok){
				convertView = LayoutInflater.from(context).inflate(R.layout.personal_ballet_item, null);
			}else {
				convertView = LayoutInflater.from(context).inflate(R.layout.personal_ballet_item_hui, null);
			}
			viewHolder.text_title = (TextView) convertView.findViewById(R.id.text_title);
			viewHolder.text_money = (TextView) convertView.findViewById(R.id.text_money);
			viewHolder.text_timefrom = (TextView) convertView.findViewById(R.id.text_timefrom);
			viewHolder.text_timeto = (TextView) convertView.findViewById(R.id.text_timeto);
			viewHolder.text_type = (TextView) convertView.findViewById(R.id.text_type);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The amount is put inside fixed text, so an amount of 100 shows as that text with "100"
		// in the middle.
		viewHolder.text_title.setText("单笔充值金额满"+datalist.get(position).getAmount()+"元");
		viewHolder.text_money.setText(datalist.get(position).getMoney());
		viewHolder.text_timefrom.setText(datalist.get(position).getStart_time());
		viewHolder.text_timeto.setText(datalist.get(position).getEnd_time());
		viewHolder.text_type.setText(datalist.get(position).getBaletName());
		return convertView;
	}
	class ViewHolder {
		private TextView text_title,text_money,text_timefrom,text_timeto,text_type;
	}
	
}

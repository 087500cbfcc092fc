/*
 * Feeds a list of City entries to a ListView for the province, city and district picker popup, one
 * row per entry showing only its name. Rows are inflated once and then recycled through a
 * ViewHolder kept in the view's tag.
 */
package com.example.fulibuy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.fulibuy.model.City;
import com.dorvobex.R;

import java.util.List;

/**
 * 选择省、市、区的弹出列表：每行一个地区名称
 */
public class CityAdapter extends BaseAdapter {
	/**
	 * Held by reference, so the owner changes rows by editing this list and then notifying the
	 * adapter.
	 */
	List<City> datalist;
	private Context context;

	public CityAdapter(List<City> datalist, Context context) {
		this.datalist = datalist;
		this.context = context;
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
		// A null convertView means no row is free for reuse, so inflate one and cache its TextView
		// lookup; otherwise the holder stored in the tag is reused.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.personal_addresspop_citylist_item, null);
			viewHolder.text_cityitem = (TextView) convertView.findViewById(R.id.text_cityitem);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.text_cityitem.setText(datalist.get(position).getName());
		return convertView;
	}
	class ViewHolder {
		private TextView text_cityitem;
	}

}

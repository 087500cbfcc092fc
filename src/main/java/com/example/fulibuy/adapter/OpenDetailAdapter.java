/*
 * Adapts the draw calculation rows (OpenDetail) for a ListView, each showing the join time with
 * milliseconds, the number derived from that time, and the user name. getCount caps the visible
 * rows at itemNum, which is 5 until setItemNum changes it, so the caller expands or collapses the
 * list by changing that cap; the full list stays in datalist either way.
 */
package com.example.fulibuy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.fulibuy.model.OpenDetail;
import com.dorvobex.R;

import java.util.List;

/**
 * 开奖计算明细：每行参与时间（到毫秒）、换算成的数值和用户昵称。
 * 起初只显示前 5 行，setItemNum 设定显示的行数（展开、收起）
 */
public class OpenDetailAdapter extends BaseAdapter {
	List<OpenDetail> datalist;
	private Context context;
	private int itemNum = 5;

	public OpenDetailAdapter(List<OpenDetail> datalist, Context context) {
		this.datalist = datalist;
		this.context = context;
	}

	/**
	 * 设定显示的行数
	 */
	public void setItemNum(int number) {
		itemNum = number;
	}

	@Override
	public int getCount() {
		// The shorter of cap and list wins: 20 entries with itemNum 5 shows 5 rows, 3 entries
		// shows 3.
		return Math.min(itemNum, datalist.size());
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
			convertView = LayoutInflater.from(context).inflate(R.layout.opendetail_layout_detail_item, null);
			viewHolder.text_time = (TextView) convertView.findViewById(R.id.text_time);
			viewHolder.text_value = (TextView) convertView.findViewById(R.id.text_value);
			viewHolder.text_name = (TextView) convertView.findViewById(R.id.text_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		OpenDetail bean = datalist.get(position);
		viewHolder.text_time.setText(bean.getCreate_time() + "." + bean.getMsec());
		viewHolder.text_value.setText(getValue(bean.getCreate_time(), bean.getMsec()));
		viewHolder.text_name.setText(bean.getUsername());
		return convertView;
	}

	/**
	 * 参与时间换算成的数值：时分秒加毫秒，如 12:34:56.789 为 123456789
	 */
	private String getValue(String create_time, String msec) {
		// Keeps the text after the last space and removes the colons, so "d 12:34:56" becomes
		// "123456"; with no space lastIndexOf gives -1 and the whole string is used.
		String hms = create_time.substring(create_time.lastIndexOf(" ") + 1).replace(":", "");
		StringBuilder ms = new StringBuilder(msec);
		// Left-pads the milliseconds to three digits, so msec "7" becomes "007" and the row value
		// is 123456007; values of three or more digits are kept as they are.
		while (ms.length() < 3) {
			ms.insert(0, "0");
		}
		return hms + ms;
	}

	class ViewHolder {
		private TextView text_time,text_value,text_name;
	}

}

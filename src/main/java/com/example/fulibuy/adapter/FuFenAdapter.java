/*
 * Binds a list of FateList records to a ListView, each row showing the record's info text and its
 * time. Rows are recycled: the first inflation stores a ViewHolder holding both TextViews in the
 * view's tag, and later calls reuse it so findViewById runs once per row view.
 */
package com.example.fulibuy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.fulibuy.model.FateList;
import com.dorvobex.R;

import java.util.List;

/**
 * 福分明细：每行说明和时间
 */
public class FuFenAdapter extends BaseAdapter {
	List<FateList> datalist;
	private Context context;

	public FuFenAdapter(List<FateList> datalist, Context context) {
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
		// The position doubles as the id, so an id follows the slot, not the record, if the list
		// is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.personal_fudai_fufen_item, null);
			viewHolder.text_info = (TextView) convertView.findViewById(R.id.text_info);
			viewHolder.text_time = (TextView) convertView.findViewById(R.id.text_time);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Both texts are set on every bind, so a recycled row never keeps the previous record's
		// values.
		viewHolder.text_info.setText(datalist.get(position).getBle_info());
		viewHolder.text_time.setText(datalist.get(position).getBle_time());
		return convertView;
	}
	class ViewHolder {
		private TextView text_info,text_time;
	}

}

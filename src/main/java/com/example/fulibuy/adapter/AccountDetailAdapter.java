/*
 * List adapter for account entries: each row shows an entry's time, method text and money amount
 * from the backing list.
 */
package com.example.fulibuy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.fulibuy.model.AccountDetail;
import com.dorvobex.R;

import java.util.List;

/**
 * 账户明细：每行时间、方式、金额
 */
public class AccountDetailAdapter extends BaseAdapter {
	/**
	 * Kept by reference, so changes to the caller's list show after notifyDataSetChanged.
	 */
	List<AccountDetail> datalist;
	private Context context;

	public AccountDetailAdapter(List<AccountDetail> datalist, Context context) {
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
		// Rows are inflated once and then recycled; the holder stored as the tag caches the three
		// TextViews, so findViewById runs only for new rows.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// Inflated with a null parent, so the layout root's layout parameters are not applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.personal_account_list_item, null);
			viewHolder.text_itemtime = (TextView) convertView.findViewById(R.id.text_itemtime);
			viewHolder.text_itemway = (TextView) convertView.findViewById(R.id.text_itemway);
			viewHolder.text_itemmoney = (TextView) convertView.findViewById(R.id.text_itemmoney);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Every field is rewritten each time, because a recycled row still shows its previous
		// entry.
		viewHolder.text_itemtime.setText(datalist.get(position).getTime());
		viewHolder.text_itemway.setText(datalist.get(position).getMl_info());
		viewHolder.text_itemmoney.setText(datalist.get(position).getMl_affect_money());
		return convertView;
	}
	class ViewHolder {
		private TextView text_itemtime,text_itemway,text_itemmoney;
	}

}

/*
 * Lists the cart items on the payment page, each row showing the item's title and its count
 * followed by the unit 人次. Rows are recycled through a ViewHolder stored in the row view's tag.
 */
package com.example.fulibuy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.fulibuy.model.ShopCar;
import com.dorvobex.R;

import java.util.List;

/**
 * 支付页的商品明细：每行一件商品的名称和参与人次
 */
public class PaymentAdapter extends BaseAdapter {
	List<ShopCar> datalist;
	private Context context;

	public PaymentAdapter(List<ShopCar> datalist, Context context) {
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
		// Inflate and cache the two TextViews only for a fresh row; a recycled row already carries
		// its holder in the tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.shopcar_pay_list_item, null);
			viewHolder.text_title = (TextView) convertView.findViewById(R.id.text_title);
			viewHolder.text_renci = (TextView) convertView.findViewById(R.id.text_renci);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.text_title.setText(datalist.get(position).getTitle());
		// String concatenation turns the count into text with the unit appended, so a count of 3
		// shows as "3人次".
		viewHolder.text_renci.setText(datalist.get(position).getNumber()+"人次");
		return convertView;
	}
	class ViewHolder {
		private TextView text_title,text_renci;
	}

}

/*
 * Lists recharge amounts as selectable rows, with the last row replaced by a free-entry amount
 * input. The row whose index equals selectedId gets a red border and every other row a gray one. A
 * caller moves the highlight through changeSelected, which redraws the list only when the index
 * actually changes.
 */
package com.example.fulibuy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvobex.R;

public class ChongzhiMoneyAdapter extends BaseAdapter{

	/**
	 * These view fields are reassigned on each getView call, so they refer to whichever row was
	 * bound most recently, not to a fixed row.
	 */
	private TextView text_money;
	private EditText edit_money;
	private LinearLayout layout_money;
	String[] price;
	Context context;
	public ChongzhiMoneyAdapter(Context context,String[] price){
		this.price=price;
		this.context=context;
	}

	/**
	 * 表示被选中的充值方式
	 */
	public int selectedId=0;

	@Override
	public int getCount() {

		return price.length;
	}

	@Override
	public Object getItem(int position) {

		return price[position];
	}

	@Override
	public long getItemId(int position) {

		return position;
	}
	@Override
	public int getViewTypeCount() {
		// Two view types make the list recycle input rows only into the last position and price
		// rows only into the others, so the lookups below never meet the wrong layout.
		return 2;
	}
	@Override
	public int getItemViewType(int position) {
		return position == price.length-1 ? 1 : 0;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 行被复用，输入金额的那一行重绘后仍是同一个输入框
		View view=convertView;
		if(position == price.length-1){
			if(view==null)view=LayoutInflater.from(context).inflate(R.layout.personal_chongzhi_money_input,null);
			edit_money=(EditText) view.findViewById(R.id.edit_money);
			layout_money=(LinearLayout) view.findViewById(R.id.layout_money);
		}else{
			if(view==null)view=LayoutInflater.from(context).inflate(R.layout.personal_chongzhi_money,null);
			text_money=(TextView) view.findViewById(R.id.text_money);
			layout_money=(LinearLayout) view.findViewById(R.id.layout_money);
		}

		if(position != price.length-1){
			text_money.setText(price[position]);
		}
		if(selectedId==position){
			layout_money.setBackgroundResource(R.drawable.red_border_white_shape);
		}else{
			layout_money.setBackgroundResource(R.drawable.gray_border);
		}
		return view;

	}


	/**
	 * 选中的起始充值方式
	 * */
	public void changeSelected(int position) {
		if(position != selectedId){
			selectedId = position;
			notifyDataSetChanged();
		}
	}

}

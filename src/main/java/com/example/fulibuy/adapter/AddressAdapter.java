/*
 * Binds AddressList entries to list rows, each built as a SwipeItemLayout that pairs an address
 * content view with a separate delete-button view. Rows whose default flag is "1" get a label, a
 * tinted background and a different edit icon. Tapping the edit icon starts AddAddressActivity for
 * a result, carrying the entry and flag "1". Tapping delete only sends a local broadcast with the
 * address id, so removing the entry is left to whatever receives it.
 */
package com.example.fulibuy.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.fulibuy.fifty.AddAddressActivity;
import com.example.fulibuy.fifty.AddressActivity;
import com.example.fulibuy.model.AddressList;
import com.example.fulibuy.utils.LogUtils;
import com.example.fulibuy.view.SwipeItemLayout;
import com.dorvobex.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class AddressAdapter extends BaseAdapter {
	/**
	 * Held by reference, not copied, so edits to the caller's list appear here after
	 * notifyDataSetChanged.
	 */
	List<AddressList> datalist;
	private Context context;
	protected ImageLoader imageLoader;//声明图片加载器

	public AddressAdapter(List<AddressList> datalist, Context context) {
		super();
		this.datalist = datalist;
		this.context = context;
		this.imageLoader=ImageLoader.getInstance();//实例化图片加载器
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
		// The id is just the position, so ids shift when entries are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// Two layouts per new row: view01 holds the address fields, view02 holds only the
			// delete button, and both are wrapped together below.
			View view01 = LayoutInflater.from(context).inflate(R.layout.personal_address_item, null);
			View view02 = LayoutInflater.from(context).inflate(R.layout.personal_address_item_del, null);
			viewHolder.layout_content = (LinearLayout) view01.findViewById(R.id.layout_content);
			viewHolder.text_name = (TextView) view01.findViewById(R.id.text_name);
			viewHolder.text_phonenumber = (TextView) view01.findViewById(R.id.text_phonenumber);
			viewHolder.text_address = (TextView) view01.findViewById(R.id.text_address);
			viewHolder.image_check = (ImageView) view01.findViewById(R.id.image_check);
			viewHolder.text_moren = (TextView) view01.findViewById(R.id.text_moren);
			viewHolder.but_del = (Button) view02.findViewById(R.id.but_del);
			// The holder is tagged on the wrapper because the wrapper is what the list recycles
			// and passes back as convertView.
			convertView = new SwipeItemLayout(view01, view02, null, null);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Only the exact string "1" marks the default; null or any other value takes the plain
		// branch, and "1".equals never throws on null.
		String moren = datalist.get(position).getDefaultAddress();
		LogUtils.i("默认的位置", moren+"");
		if ("1".equals(moren)) {
			viewHolder.text_moren.setText("[默认]");
			viewHolder.layout_content.setBackgroundResource(R.color.address_moren_color);
			viewHolder.image_check.setBackgroundResource(R.drawable.xiugai);
		} else {
			viewHolder.text_moren.setText("");
			viewHolder.layout_content.setBackgroundResource(R.color.white);
			viewHolder.image_check.setBackgroundResource(R.drawable.xiugaihei);
		}
		// The row index is stored on the icon so the click handler reads it back from the clicked
		// view.
		viewHolder.image_check.setTag(position);
		String name = datalist.get(position).getName();
		String mobile = datalist.get(position).getMobile();
		// Area text and street address are joined with no separator.
		String address = datalist.get(position).getAreatext()+datalist.get(position).getAddress();
		viewHolder.text_name.setText(name);
		viewHolder.text_phonenumber.setText(mobile);
		viewHolder.text_address.setText(address);
		
		viewHolder.image_check.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int clickposition = (Integer) v.getTag();
				// The cast below requires the context to be an AddressActivity; any other Context
				// throws ClassCastException on click.
				Intent intent = new Intent();
				intent.setClass(context, AddAddressActivity.class);
				intent.putExtra("data", datalist.get(clickposition));
				intent.putExtra("flag", "1");
				((AddressActivity) context).startActivityForResult(intent, 1);
			}
		});
		viewHolder.but_del.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A local broadcast reaches only receivers registered with the same
				// LocalBroadcastManager in this process.
				Intent mIntent = new Intent("COM.EXAMPLE.DORVOBEX.FLAG_DELADDRESS");
				// Uses the position captured when this row was last bound; the listener is
				// replaced on every getView, so it matches the row's current entry.
				mIntent.putExtra("addressid", datalist.get(position).getAddressid());
				LogUtils.i("适配器发送的id",datalist.get(position).getAddressid());
				LocalBroadcastManager.getInstance(context).sendBroadcast(mIntent);
			}
		});
		
		
		
		return convertView;
	}
	/**
	 * Caches the child views so recycled rows skip findViewById.
	 */
	class ViewHolder {
		private LinearLayout layout_content;
		private TextView text_name;
		private TextView text_phonenumber;
		private TextView text_address;
		private ImageView image_check;
		private Button but_del;
		private TextView text_moren;
	}
}

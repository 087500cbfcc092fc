/*
 * Backs a popup list on the all-goods page with AllGoodsSort items. The index given at
 * construction chooses the text each row shows: the goods category name when it is 1, the txt
 * field for any other value. This lets one adapter class serve both the category popup and the
 * sort popup.
 */
package com.example.fulibuy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.fulibuy.model.AllGoodsSort;
import com.dorvobex.R;

import java.util.List;

/**
 * 所有商品页的弹出列表：index 为 1 时是商品分类，为 2 时是排序方式
 */
public class PopwinListAdapter extends BaseAdapter {
	List<AllGoodsSort> datalist;
	private Context context;
	/**
	 * Fixed for the adapter's life, since only the constructor sets it.
	 */
	private int index;

	public PopwinListAdapter(List<AllGoodsSort> datalist, Context context, int index) {
		this.datalist = datalist;
		this.context = context;
		this.index = index;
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
			convertView = LayoutInflater.from(context).inflate(R.layout.allgoods_popwindow_item, null);
			viewHolder.text_sortname = (TextView) convertView.findViewById(R.id.text_sortname);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Only 1 selects the category name; 2 or any other value falls through to getTxt.
		if (index == 1) {
			viewHolder.text_sortname.setText(datalist.get(position).getGoodsSort());
		} else {
			viewHolder.text_sortname.setText(datalist.get(position).getTxt());
		}
		return convertView;
	}
	class ViewHolder {
		private TextView text_sortname;
	}

}

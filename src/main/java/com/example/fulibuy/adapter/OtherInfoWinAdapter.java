/*
 * Turns a list of OtherInfoWin records into list rows, each showing the record's issue number,
 * title, time, value, code and thumbnail. getView inflates a row only when there is no recycled
 * view to reuse. It keeps that row's child views in a ViewHolder stored as the view tag, then
 * binds the record at the given position. The list is kept by reference, not copied, so what the
 * adapter shows follows whatever the caller puts in that list.
 */
package com.example.fulibuy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.fulibuy.model.OtherInfoWin;
import com.example.fulibuy.utils.Constant;
import com.dorvobex.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class OtherInfoWinAdapter extends BaseAdapter {
	private Context context;
	private List<OtherInfoWin> datalist;
	protected ImageLoader imageLoader;// 网络加载器
	/**
	 * The image loader is the shared ImageLoader instance, taken once here and used for every
	 * row's thumbnail.
	 */
	public OtherInfoWinAdapter(List<OtherInfoWin> datalist, Context context) {
		this.datalist = datalist;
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
		// Row ids are simply the positions, so an id follows the slot rather than the record when
		// the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A null convertView means there is no recycled row, so a row is inflated and its child
		// lookups are done once; a reused row already carries its holder in the tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.otherinfo_list_winrecord, null);
			viewHolder.text_qishu=(TextView) convertView.findViewById(R.id.text_qishu);
			viewHolder.text_title=(TextView) convertView.findViewById(R.id.text_title);
			viewHolder.text_money=(TextView) convertView.findViewById(R.id.text_money);
			viewHolder.text_time=(TextView) convertView.findViewById(R.id.text_time);
			viewHolder.text_code=(TextView) convertView.findViewById(R.id.text_code);
			viewHolder.text_goodstate=(TextView) convertView.findViewById(R.id.text_goodstate);
			viewHolder.image_logo=(ImageView) convertView.findViewById(R.id.image_logo);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Wraps the issue number in the bracketed label, e.g. an issue of 12 becomes (第12期).
		viewHolder.text_qishu.setText("(第"+datalist.get(position).getSqishu()+"期)");
		viewHolder.text_title.setText(datalist.get(position).getTitle());
		viewHolder.text_time.setText(datalist.get(position).getGendtime());
		// Puts the value label and currency sign before the amount, e.g. a money of 99 becomes
		// 价值：￥99.
		viewHolder.text_money.setText("价值：￥"+datalist.get(position).getMoney());
		viewHolder.text_code.setText(datalist.get(position).getCode());
		
		// Runs on every bind, recycled rows included, so the ImageView is pointed at this record's
		// thumbnail and not the one from the row's previous position.
		imageLoader.displayImage(datalist.get(position).getThumb(), viewHolder.image_logo,Constant.init_ImageOption());
		return convertView;
	}
	class ViewHolder {
		private TextView text_code;
		private TextView text_money;
		private TextView text_qishu;
		private TextView text_goodstate;
		private ImageView image_logo;
		private TextView text_time;
		private TextView text_title;
		
	}
}

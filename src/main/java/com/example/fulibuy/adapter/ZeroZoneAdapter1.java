/*
 * Fills a list with rows for ZeroZone items. Each row is a recycled or newly inflated frame that
 * holds a thumbnail and a status tag. getView picks an inner content layout by the item's state
 * string: "detail" shows progress marked in progress, "already" shows the drawn result, and any
 * other state uses the progress layout marked as ended. The ViewHolder stored as the row's tag
 * keeps the shared frame views, while its layout-specific fields are reassigned on every call
 * because the inner layout is inflated anew each time.
 */
package com.example.fulibuy.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.fulibuy.model.ZeroZone;
import com.example.fulibuy.utils.Constant;
import com.dorvobex.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ZeroZoneAdapter1 extends BaseAdapter {

	/**
	 * Held by reference, not copied, so the count and items are read from the caller's list at
	 * each call.
	 */
	List<ZeroZone> datalist;
	private Context context;
	protected ImageLoader imageLoader;

	public ZeroZoneAdapter1(List<ZeroZone> datalist, Context context) {
		this.datalist = datalist;
		this.context = context;
		// ImageLoader.getInstance returns the process-wide singleton, which must already be
		// configured by the time displayImage runs in getView.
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
		// The row id is just the position, so ids do not stay attached to items when the list
		// changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Only a fresh row inflates the outer layout and looks up the four shared views; a
		// recycled row gets them back from the tag set below.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.personal_zerozone_item, null);
			viewHolder.layout_content = (FrameLayout) convertView
					.findViewById(R.id.layout_content);
			viewHolder.image_zero = (ImageView) convertView
					.findViewById(R.id.image_fugourecord);
			viewHolder.layout_tipscol = (RelativeLayout) convertView
					.findViewById(R.id.layout_tipscol);
			viewHolder.text_tipsmess = (TextView) convertView
					.findViewById(R.id.text_tipsmess);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// a recycled row still holds the content view of its previous item
		viewHolder.layout_content.removeAllViews();
		// The state string selects the inner layout; equals is called on the literals, so a null
		// state does not throw and falls through to the final ended branch.
		String state = datalist.get(position).getState();
		if ("detail".equals(state)) {
			View v = LayoutInflater.from(context).inflate(
					R.layout.personal_zerozone_item1, null);
			viewHolder.text_title = (TextView) v.findViewById(R.id.text_title);
			viewHolder.text_total = (TextView) v.findViewById(R.id.text_total);
			viewHolder.text_remain = (TextView) v.findViewById(R.id.text_remain);
			viewHolder.text_join = (TextView) v.findViewById(R.id.text_join);
			viewHolder.text_where = (TextView) v.findViewById(R.id.text_where);
			viewHolder.progress_zero = (ProgressBar) v
					.findViewById(R.id.progress_zero);
			float total_num = datalist.get(position).getTotal_number();
			float remain_num = datalist.get(position).getRemain_number();
			// Share already taken as a whole percent: with total 200 and remain 50, (200 - 50) /
			// 200 * 100 = 75.0, cast to 75; the float operands keep the division from truncating
			// to 0 as int division would.
			int percent = (int) (((total_num - remain_num) / total_num) * 100);
			// String.valueOf through a StringBuilder yields the text form, so a null title shows
			// as "null" instead of failing.
			viewHolder.text_title
					.setText(new StringBuilder(String.valueOf(datalist.get(
							position).getTitle())).toString());
			viewHolder.text_total.setText("总需"
					+ datalist.get(position).getTotal_number() + "人次");
			viewHolder.text_remain.setText(new StringBuilder(String.valueOf(datalist.get(
					position).getRemain_number())).toString());
			viewHolder.text_join.setText(new StringBuilder(String.valueOf(datalist.get(
					position).getJoin_number())).toString());
			viewHolder.progress_zero.setProgress(percent);
			viewHolder.text_tipsmess.setText("进行中");
			// The tag color marks the state: purple for in progress here, pink-red for revealed
			// and gray for ended in the branches below.
			viewHolder.layout_tipscol.setBackgroundColor(Color.rgb(114, 84, 184));
			viewHolder.layout_content.addView(v);
		} else if ("already".equals(state)) {
			View v = LayoutInflater.from(context).inflate(
					R.layout.personal_zerozone_item2, null);
			viewHolder.text_title = (TextView) v.findViewById(R.id.text_title);
			viewHolder.text_name = (TextView) v.findViewById(R.id.text_name);
			viewHolder.text_code = (TextView) v.findViewById(R.id.text_code);
			viewHolder.text_time = (TextView) v.findViewById(R.id.text_time);
			viewHolder.text_total = (TextView) v.findViewById(R.id.text_total);
			viewHolder.text_title.setText(datalist.get(position).getTitle());
			viewHolder.text_name.setText(datalist.get(position)
					.getUsername());
			viewHolder.text_code.setText(datalist.get(position)
					.getG_user_code());
			viewHolder.text_time.setText("揭晓时间："
					+ datalist.get(position).getG_end_time());
			viewHolder.text_total.setText("本期参与："
					+ datalist.get(position).getJoin_number()
					+ "人次");
			viewHolder.text_tipsmess.setText("已揭晓");
			viewHolder.layout_tipscol.setBackgroundColor(Color.rgb(250, 75, 104));
			viewHolder.layout_content.addView(v);
		} else {
			View v = LayoutInflater.from(context).inflate(
					R.layout.personal_zerozone_item1, null);
			viewHolder.text_title = (TextView) v.findViewById(R.id.text_title);
			viewHolder.text_total = (TextView) v.findViewById(R.id.text_total);
			viewHolder.text_remain = (TextView) v.findViewById(R.id.text_remain);
			viewHolder.text_join = (TextView) v.findViewById(R.id.text_join);
			viewHolder.text_where = (TextView) v.findViewById(R.id.text_where);
			viewHolder.progress_zero = (ProgressBar) v
					.findViewById(R.id.progress_zero);
			float total_num = datalist.get(position).getTotal_number();
			float remain_num = datalist.get(position).getRemain_number();
			int percent = (int) (((total_num - remain_num) / total_num) * 100);
			viewHolder.text_title
					.setText(new StringBuilder(String.valueOf(datalist.get(
							position).getTitle())).toString());
			viewHolder.text_total.setText("总需"
					+ datalist.get(position).getTotal_number() + "人次");
			viewHolder.text_remain.setText(new StringBuilder(String.valueOf(datalist.get(
					position).getRemain_number())).toString());
			viewHolder.text_join.setText(new StringBuilder(String.valueOf(datalist.get(
					position).getJoin_number())).toString());
			viewHolder.progress_zero.setProgress(percent);
			viewHolder.text_tipsmess.setText("已结束");
			viewHolder.layout_tipscol.setBackgroundColor(Color.rgb(108, 108, 108));
			viewHolder.layout_content.addView(v);
		}
		// Runs after every branch, so each row, recycled or not, requests its own item's thumbnail
		// with the shared display options.
		imageLoader.displayImage(datalist.get(position).getThumb(),
				viewHolder.image_zero, Constant.init_ImageOption());
		return convertView;
	}

	/**
	 * Cached in the row's tag. The first four fields belong to the outer frame and stay valid
	 * while the row is reused. The rest point into the inner view inflated during the latest
	 * getView and are overwritten on each call.
	 */
	class ViewHolder {
		private FrameLayout layout_content;
		private ImageView image_zero;
		private RelativeLayout layout_tipscol;
		private TextView text_tipsmess;

		private TextView text_title;
		private TextView text_total;
		private TextView text_remain;
		private TextView text_join;
		private TextView text_where;
		private ProgressBar progress_zero;

		private TextView text_name;
		private TextView text_code;
		private TextView text_time;
	}

}

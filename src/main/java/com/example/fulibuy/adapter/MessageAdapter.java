/*
 * Shows a list of Message items in a ListView, one row per message with its content and its time.
 * The row view and a ViewHolder with both TextViews are created only when no recycled view is
 * offered, and the holder is kept in the view's tag for later binds.
 */
package com.example.fulibuy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.fulibuy.model.Message;
import com.dorvobex.R;

import java.util.List;

/**
 * 我的消息：每行内容和时间
 */
public class MessageAdapter extends BaseAdapter {
	List<Message> datalist;
	private Context context;

	public MessageAdapter(List<Message> datalist, Context context) {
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
		// No recycled view yet: inflate the row and look up both TextViews once; a recycled view
		// brings its holder back through getTag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.personal_message_list_item, null);
			viewHolder.text_content = (TextView) convertView.findViewById(R.id.text_content);
			viewHolder.text_time = (TextView) convertView.findViewById(R.id.text_time);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Content and time are both overwritten here, so a reused row shows only the current
		// message.
		viewHolder.text_content.setText(datalist.get(position).getContent());
		viewHolder.text_time.setText(datalist.get(position).getTime());
		return convertView;
	}
	class ViewHolder {
		private TextView text_content,text_time;
	}

}

/*
 * Renders a user's purchase records, one per row. Each row shows the period number, title, total
 * and remaining counts, the user's join count, a thumbnail, and a progress bar for how much of the
 * total is taken. Row views are recycled through a holder stored in the tag, and every field is
 * rewritten on each bind, so reused rows keep no stale values.
 */
package com.example.fulibuy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.fulibuy.model.FugouRecord;
import com.example.fulibuy.utils.Constant;
import com.dorvobex.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class FuGouRecordAdapter1 extends BaseAdapter{

	List<FugouRecord> datalist;
	private Context context;
	protected ImageLoader imageLoader;
	
	public FuGouRecordAdapter1(List<FugouRecord> datalist,Context context){
		this.datalist=datalist;
		this.context=context;
		imageLoader=ImageLoader.getInstance();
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
		ViewHolder viewHolder = null;
		if(convertView==null){
			viewHolder=new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.personal_fugourecord_itemone, null);
			viewHolder.text_qishu=(TextView) convertView.findViewById(R.id.text_qishu);
			viewHolder.text_title=(TextView) convertView.findViewById(R.id.text_title);
			viewHolder.text_total=(TextView) convertView.findViewById(R.id.text_total);
			viewHolder.text_remain=(TextView) convertView.findViewById(R.id.text_remain);
			viewHolder.text_joinnumber=(TextView) convertView.findViewById(R.id.text_joinnumber);
			viewHolder.image_fugourecord=(ImageView) convertView.findViewById(R.id.image_fugourecord);
			viewHolder.progress_fugourecord=(ProgressBar) convertView.findViewById(R.id.progress_fugourecord);
			viewHolder.text_state=(TextView) convertView.findViewById(R.id.text_state);
			viewHolder.layout_color=(RelativeLayout) convertView.findViewById(R.id.layout_color);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		// An updown of "1" shows the in-progress label; any other value shows the off-shelf label.
		if(datalist.get(position).getUpdown().equals("1")){
			viewHolder.text_state.setText("进行中");
		}else{
			viewHolder.text_state.setText("已下架");
		}
		// Percent taken is (total - remain) / total * 100, truncated to int. For example, total
		// 200 and remain 50 give 150/200*100 = 75. Float operands keep the fraction during
		// division, and a total of 0 gives NaN, which the int cast turns into 0.
		float total_num=datalist.get(position).getTotal();
		float remain_num=datalist.get(position).getRemain();
		int percent =(int) ((((total_num-remain_num)/total_num))*100);
		viewHolder.text_qishu.setText("(第"+datalist.get(position).getQishu()+"期)");
		viewHolder.text_title.setText(datalist.get(position).getTitle()+"");
		// The appended empty string turns each value into a String before it reaches setText.
		viewHolder.text_total.setText(datalist.get(position).getTotal()+"");
		viewHolder.text_remain.setText(datalist.get(position).getRemain()+"");
		viewHolder.text_joinnumber.setText(datalist.get(position).getNumber()+"");
		viewHolder.progress_fugourecord.setProgress(percent);
		imageLoader.displayImage(datalist.get(position).getThumb(), viewHolder.image_fugourecord, Constant.init_ImageOption());
		return convertView;
	}
	
	class ViewHolder{
		private TextView text_qishu;
		private TextView text_title;
		private TextView text_total;
		private TextView text_remain;
		private TextView text_joinnumber;
		private TextView text_state;
		private RelativeLayout layout_color;
		private ImageView image_fugourecord;
		private ProgressBar progress_fugourecord;
		
	}

}

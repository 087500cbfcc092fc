/*
 * Renders purchase records whose draw is finished. Each row shows the period number, title, winner
 * name and code, the count followed by 次, the draw time and a thumbnail. Rows reuse their child
 * views through a holder kept in the tag, and all fields are rewritten on each bind.
 */
package com.example.fulibuy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.fulibuy.model.FuGouRecordAlready;
import com.example.fulibuy.utils.Constant;
import com.dorvobex.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class FuGouRecordAdapter3 extends BaseAdapter{

	List<FuGouRecordAlready> datalist;
	private Context context;
	protected ImageLoader imageLoader;
	
	public FuGouRecordAdapter3(List<FuGouRecordAlready> datalist,Context context){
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
		// Child lookups happen only when the row is inflated. A recycled view returns its holder
		// from getTag, so the tag must always be a ViewHolder of this class.
		if(convertView==null){
			viewHolder=new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.personal_fugourecord_already, null);
			viewHolder.text_qishu=(TextView) convertView.findViewById(R.id.text_qishu);
			viewHolder.text_title=(TextView) convertView.findViewById(R.id.text_title);
			viewHolder.text_winnername=(TextView) convertView.findViewById(R.id.text_winnername);
			viewHolder.text_code=(TextView) convertView.findViewById(R.id.text_code);
			viewHolder.text_number=(TextView) convertView.findViewById(R.id.text_number);
			viewHolder.text_time=(TextView) convertView.findViewById(R.id.text_time);
			viewHolder.image_already=(ImageView) convertView.findViewById(R.id.image_already);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		// The period number is wrapped in the bracketed period label. Appending "" turns each
		// value, including a null one, into text, so a null field shows as the word null instead
		// of failing.
		viewHolder.text_qishu.setText("(第"+datalist.get(position).getQishu()+"期)");
		viewHolder.text_title.setText(datalist.get(position).getTitle()+"");
		viewHolder.text_winnername.setText(datalist.get(position).getUsername()+"");
		viewHolder.text_code.setText(datalist.get(position).getUsercode()+"");
		viewHolder.text_number.setText(datalist.get(position).getNumber()+"次");
		viewHolder.text_time.setText(datalist.get(position).getJxTime()+"");
		// Thumbnails load through the shared ImageLoader with the common options, and a recycled
		// ImageView gets its new URL here.
		imageLoader.displayImage(datalist.get(position).getThumb(), viewHolder.image_already, Constant.init_ImageOption());
		return convertView;
	}
	
	class ViewHolder{
		private TextView text_qishu;
		private TextView text_title;
		private TextView text_winnername;
		private TextView text_code;
		private TextView text_number;
		private TextView text_time;
		private ImageView image_already;
		
	}

}

/*
 * Shows past draw results, one PastWinList record per row. Each row has the issue, winner name,
 * country, IP, avatar, open way, join count and user code, using the same inflate-once,
 * ViewHolder-as-tag pattern as the sibling adapters. The avatar and the winner name each open
 * OtherInfoActivity for the record's uid. Both store the row position in their tag at bind time,
 * so a recycled row opens the winner it currently displays.
 */
package com.example.fulibuy.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.fulibuy.model.PastWinList;
import com.example.fulibuy.thirty.OtherInfoActivity;
import com.example.fulibuy.utils.Constant;
import com.dorvobex.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class PastWinListAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Package-private and held by reference, so the caller's list is the one being displayed.
	 */
	List<PastWinList> datalist;
	protected ImageLoader imageLoader;// 网络加载器
	/**
	 * The argument order here is context first, then list, unlike the sibling adapters, which take
	 * the list first.
	 */
	public PastWinListAdapter(Context context,List<PastWinList> datalist) {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// The row layout is inflated only when no recycled view is offered; reused rows get
			// their holder back from the tag.
			convertView = LayoutInflater.from(context).inflate(R.layout.goodsdetai_pastlist_item, null);
			viewHolder.text_qishu=(TextView) convertView.findViewById(R.id.text_qishu);
			viewHolder.text_winnername=(TextView) convertView.findViewById(R.id.text_winnername);
			viewHolder.text_address=(TextView) convertView.findViewById(R.id.text_address);
			viewHolder.text_ip=(TextView) convertView.findViewById(R.id.text_ip);
			viewHolder.image_winnerlogo=(ImageView) convertView.findViewById(R.id.image_winnerlogo);
			viewHolder.text_openway=(TextView) convertView.findViewById(R.id.text_openway);
			viewHolder.text_joinnumber=(TextView) convertView.findViewById(R.id.text_joinnumber);
			viewHolder.text_jointime=(TextView) convertView.findViewById(R.id.text_jointime);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The issue label here has no brackets, e.g. 7 becomes 第7期.
		viewHolder.text_qishu.setText("第"+datalist.get(position).getSqishu()+"期");
		viewHolder.text_winnername.setText(datalist.get(position).getUsername());
		viewHolder.text_address.setText(datalist.get(position).getCountry());
		viewHolder.text_ip.setText(datalist.get(position).getIp());
		// Called on every bind so a recycled row's avatar is switched to this record's image.
		imageLoader.displayImage(datalist.get(position).getAvatar(), viewHolder.image_winnerlogo,Constant.init_ImageOption());
		viewHolder.text_openway.setText(datalist.get(position).getOpenway());
		viewHolder.text_joinnumber.setText(datalist.get(position).getGo_number());
		// The view named for join time is filled with the record's user code value.
		viewHolder.text_jointime.setText(datalist.get(position).getG_user_code());
		/**
		 * 绑定点击事件
		 */
		
		viewHolder.image_winnerlogo.setTag(position);//点击跳转到他人信息
		// The avatar and name listeners do the same thing. Each reads its own tag, so both must be
		// set with the position on every bind.
		viewHolder.image_winnerlogo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int pos=(Integer) v.getTag();
				Intent i=new Intent();
				i.setClass(context, OtherInfoActivity.class);
				i.putExtra("fid", datalist.get(pos).getUid());
				context.startActivity(i);
				
			}
		});
		
		viewHolder.text_winnername.setTag(position);//点击跳转到他人信息
		viewHolder.text_winnername.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int pos=(Integer) v.getTag();
				Intent i=new Intent();
				i.setClass(context, OtherInfoActivity.class);
				i.putExtra("fid", datalist.get(pos).getUid());
				context.startActivity(i);
				
			}
		});
		
		
		
		
		
		
		return convertView;
	}
	class ViewHolder {
		private TextView text_qishu;
		private TextView text_winnername;
		private TextView text_address;
		private TextView text_ip;
		private ImageView image_winnerlogo;
		private TextView text_openway;
		private TextView text_joinnumber;
		private TextView text_jointime;
	}
}

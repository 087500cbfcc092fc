/*
 * Binds SunShare records into list rows. Each row shows the poster's name, area and avatar, the
 * issue, title, text and time, and a strip of picture thumbnails rebuilt on every bind. Tapping
 * the name opens OtherInfoActivity with the record's uid. Tapping the issue label opens
 * GoodsDetailsActivity with the goods id and goods state. Each listener reads the row position
 * from its view's tag, and that tag is rewritten on each bind, so a recycled row opens the record
 * it currently shows.
 */
package com.example.fulibuy.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.fulibuy.first.GoodsDetailsActivity;
import com.example.fulibuy.model.SunShare;
import com.example.fulibuy.thirty.OtherInfoActivity;
import com.example.fulibuy.utils.Constant;
import com.example.fulibuy.utils.DensityUtil;
import com.dorvobex.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class PastSunShareAdapter extends BaseAdapter {
	private Context context;
	private List<SunShare> datalist;
	/**
	 * Working reference to the current row's picture URLs; getView overwrites it on each call, and
	 * nothing else reads it.
	 */
	private String[] imagelist;
	protected ImageLoader imageLoader;// 网络加载器
	public PastSunShareAdapter(List<SunShare> datalist, Context context) {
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
			// The row layout is inflated once per new row, and its views are cached in the holder
			// below so later binds skip findViewById.
			convertView = LayoutInflater.from(context).inflate(R.layout.goodsdetail_pastsunrecord_item, null);
			viewHolder.text_name=(TextView) convertView.findViewById(R.id.text_name);
			viewHolder.text_qishu=(TextView) convertView.findViewById(R.id.text_qishu);
			viewHolder.text_title=(TextView) convertView.findViewById(R.id.text_title);
			viewHolder.text_content=(TextView) convertView.findViewById(R.id.text_content);
			viewHolder.text_time=(TextView) convertView.findViewById(R.id.text_time);
			viewHolder.text_address=(TextView) convertView.findViewById(R.id.text_address);
			viewHolder.image_logo=(ImageView) convertView.findViewById(R.id.image_logo);
			viewHolder.layout_imagelist=(LinearLayout) convertView.findViewById(R.id.layout_imagelist);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.text_address.setText(datalist.get(position).getArea());
		viewHolder.text_name.setText(datalist.get(position).getUsername());
		// Same bracketed issue label as the win-record rows, e.g. 7 becomes (第7期).
		viewHolder.text_qishu.setText("(第"+datalist.get(position).getSqishu()+"期)");
		viewHolder.text_title.setText(datalist.get(position).getTitle());
		viewHolder.text_content.setText(datalist.get(position).getContent());
		viewHolder.text_time.setText(datalist.get(position).getFriendstime());
		//填充图片数组
		viewHolder.layout_imagelist.removeAllViews();
		   imagelist=datalist.get(position).getPictures();
		// Adds one new ImageView per picture URL; an empty array leaves the strip empty.
		for(int i=0;i<imagelist.length;i++){
		    
		    // Each thumbnail is 160dp square, converted to pixels for the screen density, with
		    // layout weight 1. It gets a 5-pixel right margin, since setMargins takes pixels, not
		    // dp.
		    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DensityUtil.dip2px(context, 160),
                    DensityUtil.dip2px(context, 160), 1);
		    lp.setMargins(0, 0,5, 0);
		    ImageView image=new ImageView(context);
		    // The default drawable is set before the load starts, so the slot has an image while
		    // the picture is fetched.
		    image.setImageResource(R.drawable.moren_image);
		    image.setLayoutParams(lp);
		    imageLoader.displayImage(imagelist[i], image,Constant.init_ImageOption());
		    viewHolder.layout_imagelist.addView(image);
		}
		// The poster's avatar is rebound on every call for the same reason as the strip: the row
		// may be recycled.
		imageLoader.displayImage(datalist.get(position).getAvatar(), viewHolder.image_logo,Constant.init_ImageOption());
		//绑定点击事件
		viewHolder.text_name.setTag(position);//跳转到个人资料
		viewHolder.text_name.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The position comes from the tag set during the most recent bind, so the tap
				// resolves the record now shown in this row.
				int pos=(Integer) v.getTag();
				Intent i=new Intent();
				i.putExtra("fid", datalist.get(pos).getUid());
				i.setClass(context, OtherInfoActivity.class);
				context.startActivity(i);
				
			}
		});
		viewHolder.text_qishu.setTag(position);//跳转到商品详细页
		viewHolder.text_qishu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int pos=(Integer) v.getTag();
				Intent i=new Intent();
				// The goods page gets the goods id under the key fid, along with the goods state
				// and isfuka set to false.
				i.putExtra("fid", datalist.get(pos).getGoodId());
				i.putExtra("goodstatus", datalist.get(pos).getGoodState());
				i.putExtra("isfuka", false);
				i.setClass(context, GoodsDetailsActivity.class);
				context.startActivity(i);
			}
		});
		return convertView;
	}
	class ViewHolder {
		private TextView text_name;
		private TextView text_qishu;
		private TextView text_title;
		private TextView text_content;
		private TextView text_time;
		private ImageView image_logo;
		private TextView text_address;
		private LinearLayout layout_imagelist;
	}
}

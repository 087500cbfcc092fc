/*
 * Binds SunShare posts to home_sunrecord_item rows, reusing recycled rows through a ViewHolder
 * kept in each row's tag. getView writes the poster's name, the issue and goods name, the text,
 * time and comment count, then rebuilds a strip of picture thumbnails and loads the avatar through
 * the shared ImageLoader. Three views in each row navigate elsewhere: the name and the avatar open
 * OtherInfoActivity for the poster's uid, and the issue line opens GoodsDetailsActivity for the
 * goods. Each clickable view carries its row position as a tag, which its listener parses back to
 * find the record.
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

/**
 * 炫耀分享
 */
public class SunShareAdapter extends BaseAdapter {

	/**
	 * Stored by reference; getCount, getItem and getView read it directly, so it must not be null.
	 */
	private List<SunShare> datalist;
	private Context context;
	/**
	 * Overwritten on each getView call with the current post's picture URLs.
	 */
	private String[] imagelist;
	protected ImageLoader imageLoader;

	public SunShareAdapter(List<SunShare> datalist, Context context) {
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
		// The row id is the position, so it holds only while the list order is unchanged.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Lookups run only for a freshly inflated row; recycled rows return the holder saved in
		// their tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.home_sunrecord_item, null);
			viewHolder.text_name = (TextView) convertView
					.findViewById(R.id.text_name);
			viewHolder.text_qishu = (TextView) convertView
					.findViewById(R.id.text_qishu);
			viewHolder.text_title = (TextView) convertView
					.findViewById(R.id.text_title);
			viewHolder.text_content = (TextView) convertView
					.findViewById(R.id.text_content);
			viewHolder.text_time = (TextView) convertView
					.findViewById(R.id.text_time);
			viewHolder.text_pingnumber = (TextView) convertView
					.findViewById(R.id.text_pingnumber);
			viewHolder.image_logo = (ImageView) convertView
					.findViewById(R.id.image_logo);
			viewHolder.layout_imagelist = (LinearLayout) convertView
					.findViewById(R.id.layout_imagelist);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.text_name.setText(datalist.get(position).getUsername());
		// Joins the issue number and the goods name; for example, sqishu 12 and goods name "X"
		// give "(第12期)X".
		viewHolder.text_qishu.setText("(第"+datalist.get(position).getSqishu()+"期)"+datalist.get(position).getGoodsName());
		viewHolder.text_title.setText(datalist.get(position).getTitle());
		viewHolder.text_content.setText(datalist.get(position).getContent());
		viewHolder.text_time.setText(datalist.get(position).getFriendstime());
		viewHolder.text_pingnumber
				.setText(datalist.get(position).getComment());

		// Clears the thumbnails left over from the post this recycled row showed before; otherwise
		// they would accumulate.
		viewHolder.layout_imagelist.removeAllViews();
		// getPictures must return a non-null array. Each entry becomes an ImageView with a square
		// size from DensityUtil.dip2px(context, 160), weight 1 and a 5-pixel right margin, showing
		// moren_image until loading finishes.
		imagelist = datalist.get(position).getPictures();
		for (int i = 0; i < imagelist.length; i++) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DensityUtil.dip2px(
					context, 160), DensityUtil.dip2px(context, 160), 1);
			lp.setMargins(0, 0, 5, 0);
			ImageView image = new ImageView(context);
			image.setImageResource(R.drawable.moren_image);
			image.setLayoutParams(lp);
			imageLoader.displayImage(imagelist[i], image,
					Constant.init_ImageOption());
			viewHolder.layout_imagelist.addView(image);
		}

		// The avatar view is reused across posts, so loading into it on every bind replaces the
		// previous poster's picture.
		imageLoader.displayImage(datalist.get(position).getAvatar(),
				viewHolder.image_logo, Constant.init_ImageOption());
		// The current position is stored as the tag on each bind, so a recycled row's listener
		// looks up the post now shown, not the one first bound.
		viewHolder.text_name.setTag(position);
		viewHolder.text_name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// toString followed by parseInt turns the boxed Integer tag back into an int; for
				// example, tag 3 gives pos 3. datalist.get(pos) throws if the list has shrunk
				// below that index since binding.
				int pos = Integer.parseInt(v.getTag().toString());
				Intent i = new Intent();
				i.putExtra("fid", datalist.get(pos).getUid());
				i.setClass(context, OtherInfoActivity.class);
				context.startActivity(i);
			}
		});
		viewHolder.image_logo.setTag(position);
		viewHolder.image_logo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int pos = Integer.parseInt(v.getTag().toString());
				Intent i = new Intent();
				i.putExtra("fid", datalist.get(pos).getUid());
				i.setClass(context, OtherInfoActivity.class);
				context.startActivity(i);
			}
		});
		viewHolder.text_qishu.setTag(position);
		viewHolder.text_qishu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int pos = Integer.parseInt(v.getTag().toString());
				Intent i = new Intent();
				// The goods id travels under the key "fid", along with the goods state and isfuka
				// set to false.
				i.putExtra("fid", datalist.get(pos).getGoodId());
				i.putExtra("goodstatus", datalist.get(pos).getGoodState());
				i.putExtra("isfuka", false);
				i.setClass(context, GoodsDetailsActivity.class);
				context.startActivity(i);
			}
		});
		
		return convertView;
	}

	/**
	 * Caches one row's child views; it is created once per inflated row and reused on every later
	 * bind.
	 */
	class ViewHolder {

		// 头像
		private ImageView image_logo;
		// 昵称
		private TextView text_name;
		// 期数
		private TextView text_qishu;
		// 标题
		private TextView text_title;
		// 内容
		private TextView text_content;
		// 时间
		private TextView text_time;
		// 评论数
		private TextView text_pingnumber;
		private LinearLayout layout_imagelist;

	}

}

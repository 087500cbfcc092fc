/*
 * Binds a list of comments to rows showing the commenter's name, time, text and avatar, and reuses
 * each inflated row through a holder stored in its tag. Tapping the name or the avatar opens
 * OtherInfoActivity with the commenter's hf_uid passed as the "fid" extra.
 */
package com.example.fulibuy.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.fulibuy.model.Comment;
import com.example.fulibuy.thirty.OtherInfoActivity;
import com.example.fulibuy.utils.Constant;
import com.dorvobex.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CommentAdapter extends BaseAdapter{

	List<Comment> datalist;
	private Activity activity;
	protected ImageLoader imageLoader;
	
	public CommentAdapter(List<Comment> datalist,Activity context){
		this.datalist=datalist;
		this.activity=context;
		// Avatars load through the shared ImageLoader instance, using the options from
		// Constant.init_ImageOption.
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
		// Child views are looked up only when a row is first inflated. A recycled row gets its
		// holder back from the tag, which avoids repeated findViewById calls.
		if(convertView==null){
			viewHolder=new ViewHolder();
			convertView = LayoutInflater.from(activity).inflate(R.layout.home_sunshare_comment_item, null);
			viewHolder.text_comment_name=(TextView) convertView.findViewById(R.id.text_comment_name);
			viewHolder.text_comment_time=(TextView) convertView.findViewById(R.id.text_comment_time);
			viewHolder.text_comment_content=(TextView) convertView.findViewById(R.id.text_comment_content);
			viewHolder.image_comment_logo=(ImageView) convertView.findViewById(R.id.image_comment_logo);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		viewHolder.text_comment_name.setText(datalist.get(position).getHf_username());
		viewHolder.text_comment_time.setText(datalist.get(position).getHf_time());
		viewHolder.text_comment_content.setText(datalist.get(position).getHf_content());
		imageLoader.displayImage(datalist.get(position).getAvatar(), viewHolder.image_comment_logo, Constant.init_ImageOption());
		// The row position is stored on the clicked view and read back inside the listener. This
		// way a recycled row opens the profile of the comment it currently shows, not the one it
		// was first built for.
		viewHolder.text_comment_name.setTag(position);
		viewHolder.text_comment_name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int pos = (Integer) v.getTag();
				Intent i=new Intent();
				i.putExtra("fid", datalist.get(pos).getHf_uid());
				i.setClass(activity, OtherInfoActivity.class);
				activity.startActivity(i);
			}
		});
		// Same pattern as the name: each bind installs a fresh listener, replacing the previous
		// one on this view.
		viewHolder.image_comment_logo.setTag(position);
		viewHolder.image_comment_logo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int pos = (Integer) v.getTag();
				Intent i=new Intent();
				i.putExtra("fid", datalist.get(pos).getHf_uid());
				i.setClass(activity, OtherInfoActivity.class);
				activity.startActivity(i);
			}
		});
		return convertView;
	}
	
	class ViewHolder{
		private TextView text_comment_name;
		private ImageView image_comment_logo;
		private TextView text_comment_time;
		private TextView text_comment_content;
	}

}

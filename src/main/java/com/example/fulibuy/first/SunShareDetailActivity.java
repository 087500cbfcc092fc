/*
 * Shows one share post chosen by the "sid" extra, lets the user comment on it, and opens a share
 * panel for QQ, WeChat and their feeds. init_view reads the stored auth token, binds views and
 * click handlers, then calls init_GetData. That request fills the header, score badge and
 * thumbnails and rebuilds the comment list. A successful init_AddComment clears the input, sets
 * isfirst to false and calls init_GetData again, so the second pass refreshes only comments. The
 * share button uses title, content, sharelink and array, which hold values only after the first
 * detail load succeeds.
 */
package com.example.fulibuy.first;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.fulibuy.adapter.CommentAdapter;
import com.example.fulibuy.model.Comment;
import com.example.fulibuy.utils.Constant;
import com.example.fulibuy.utils.DialogUtil;
import com.example.fulibuy.utils.HttpUtil;
import com.example.fulibuy.utils.LogUtils;
import com.example.fulibuy.view.ListViewWithScrollview;
import com.dorvobex.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SunShareDetailActivity extends Activity {
	private TextView text_title, text_username, text_suntime, text_goodsname, text_qishu, text_joinnumber, text_code,
			text_jxtime, text_content;
	/** 评论输入框 */
	private EditText edit_pinglun;
	private Button btn_ok, btn_cancel;
	private ListViewWithScrollview list_comment;
	private CommentAdapter adapter;
	private ImageView image_jifen;
	private LinearLayout layout_imagecontent, layout_pingluncotent;
	private RelativeLayout layout_pinglun, layout_share;
	/** 获取晒单id */
	private String sid;
	/** 分享链接 */
	private String sharelink;
	/** 分享内容 */
	private String content;
	/** 分享标题 */
	private String title;
	private ImageLoader imageLoader;
	/** 该晒单的商品详情id */
	private String goodsid;

	/** 判断是否第一次加载界面，如果是则创建界面，其他设置评论进入该界面后不再创建界面，防止图片和文字重复显示 */
	private boolean isfirst = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.home_sunshare_details);
		// Read once here and reused as the "sid" parameter of both the detail request and the
		// comment post.
		sid = getIntent().getStringExtra("sid");
		init_view();
	}

	/**
	 * Set at the start of init_view, before any request, so the response handlers and the share
	 * action can use it.
	 */
	private Context context;
	private String auth;

	private void init_view() {
		context = this;
		SharedPreferences pre = getSharedPreferences("user", MODE_PRIVATE);
		// The token stored under "auth" in the private "user" preferences, or an empty string when
		// none is stored; it is sent with each comment post.
		auth = pre.getString("auth", "");
		imageLoader = ImageLoader.getInstance();
		text_title = (TextView) findViewById(R.id.text_title);
		text_username = (TextView) findViewById(R.id.text_username);
		text_suntime = (TextView) findViewById(R.id.text_suntime);
		text_goodsname = (TextView) findViewById(R.id.text_goodsname);
		text_qishu = (TextView) findViewById(R.id.text_qishu);
		text_joinnumber = (TextView) findViewById(R.id.text_joinnumber);
		text_code = (TextView) findViewById(R.id.text_code);
		text_jxtime = (TextView) findViewById(R.id.text_jxtime);
		text_content = (TextView) findViewById(R.id.text_content);
		image_jifen = (ImageView) findViewById(R.id.image_jifen);
		layout_imagecontent = (LinearLayout) findViewById(R.id.layout_imagecontent);// 晒图区域的父级布局
		layout_pingluncotent = (LinearLayout) findViewById(R.id.layout_pingluncotent);// 评论输入框的父级布局
		layout_pinglun = (RelativeLayout) findViewById(R.id.layout_pinglun);
		layout_share = (RelativeLayout) findViewById(R.id.layout_share);
		edit_pinglun = (EditText) findViewById(R.id.edit_pinglun);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);

		list_comment = (ListViewWithScrollview) findViewById(R.id.list_comment);
		// The adapter shares datalist, declared further down, so the detail handler clears and
		// refills that list in place.
		adapter = new CommentAdapter(datalist, this);
		list_comment.setAdapter(adapter);
		list_comment.setFocusable(false);

		// The comment input starts hidden; the comment button shows it, cancel clears and hides
		// it, and a successful post clears the text but leaves it showing.
		layout_pingluncotent.setVisibility(View.GONE);
		// 点击评论按钮使界面显示输入框
		layout_pinglun.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				layout_pingluncotent.setVisibility(View.VISIBLE);
			}
		});

		btn_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				edit_pinglun.setText("");
				layout_pingluncotent.setVisibility(View.GONE);
			}
		});
		btn_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The trimmed text is posted even when empty; any check on it is left to the
				// server.
				String comment = edit_pinglun.getText().toString().trim();
				init_AddComment(comment);
			}
		});

		layout_share.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// array is null until a detail load finds at least one thumbnail, and then its
				// first URL becomes the share image; before the first load, title, content and
				// sharelink are also still null.
				new ShareAction(SunShareDetailActivity.this).withMedia(array == null ? null : new UMImage(context, array[0]))
						.withText(content).withTitle(title).withTargetUrl(sharelink)
						.setDisplayList(SHARE_MEDIA.QQ, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN_CIRCLE)
						.setCallback(umShareListener).open();

			}
		});

		init_GetData();
	}

	/** umeng分享的回调 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Hands the result to the share SDK so it can finish a share that went through another app
		// and call umShareListener.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
		Log.d("返回的code", resultCode + "");
		Log.d("返回的data", data + "");
	}

	/**
	 * 添加评论
	 */
	private void init_AddComment(String comment) {
		// Builds a new client for each post, while the detail request goes through HttpUtil.get.
		AsyncHttpClient client = new AsyncHttpClient();
		DialogUtil.DialogShow(context);
		RequestParams params = new RequestParams();
		params.put("sid", sid);
		params.put("content", comment);
		params.put("auth", auth);
		client.post("https://m.mall.example/Wap/Single/postMent", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				LogUtils.i("发表评论", "" + response);
				// The dialog is dismissed here and again in onFinish.
				DialogUtil.DialogDismiss();
				try {
					String ok = response.getString("ok");
					// Only ok equal to "n" counts as failure and shows the server's info text; any
					// other value is taken as accepted.
					if ("n".equals(ok)) {
						Toast.makeText(context, response.getString("info"), Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(context, "评论成功，内容正在审核中", Toast.LENGTH_SHORT).show();
						edit_pinglun.setText("");
						// 防止加载图片内容
						isfirst = false;
						// Reloads so the comment list matches the server; with isfirst now false,
						// the header and thumbnails are not appended a second time.
						init_GetData();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				DialogUtil.DialogDismiss();
				Toast.makeText(context, "服务器连接失败，请稍后再试！", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				DialogUtil.DialogDismiss();
			}
		});
	}

	/**
	 * Comment rows shown by CommentAdapter; emptied and rebuilt on every detail load.
	 */
	private List<Comment> datalist = new ArrayList<Comment>();
	/**
	 * Thumbnail URLs from the first detail load; stays null when that load's thumblist is empty.
	 */
	private String[] array;

	/**
	 * 晒单详情
	 */
	private void init_GetData() {
		DialogUtil.DialogShow(this);
		RequestParams params = new RequestParams();
		params.put("sid", sid);
		HttpUtil.get("https://m.mall.example/Wap/Single/sundetails", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				LogUtils.i("晒单详情", "" + response);

				// Cleared before the ok check, so a reply with ok "n" or a malformed reply leaves
				// the comment list empty instead of stale.
				datalist.clear();
				adapter.notifyDataSetChanged();
				try {
					String ok = response.getString("ok");
					if (!"n".equals(ok)) {
						JSONObject res = response.getJSONObject("data");
						// 1.组合后的晒单详情信息
						if (isfirst) {

							// This block runs only on the first load, because layout_imagecontent
							// has image views appended rather than replaced.
							title = res.getString("title");
							text_title.setText(title);
							text_username.setText(res.getString("username"));
							text_suntime.setText(res.getString("time"));
							text_goodsname.setText(res.getString("goods_name"));
							text_qishu.setText("商品期号：[第" + res.getString("qishu") + "期]");
							text_joinnumber.setText(res.getString("number"));
							text_code.setText(res.getString("code"));
							sharelink = res.getString("shareLink");
							/** 获取晒单分享的内容 -- 分享内容 */
							content = res.getString("content");
							text_jxtime.setText("揭晓时间：" + res.getString("jxTime"));
							text_content.setText(content);
							String fufen = res.getString("fufen");
							// fufen is compared as a string: "100", "200" and "300" each pick one
							// of three badge drawables, and any other value leaves image_jifen as
							// the layout set it.
							if ("100".equals(fufen)) {
								imageLoader.displayImage("drawable://" + R.drawable.jifen1, image_jifen);
							} else if ("200".equals(fufen)) {
								imageLoader.displayImage("drawable://" + R.drawable.jifen2, image_jifen);
							} else if ("300".equals(fufen)) {
								imageLoader.displayImage("drawable://" + R.drawable.jifen3, image_jifen);
							}
							// 2.晒图列表
							JSONArray jsonArray = res.getJSONArray("thumblist");
							// An empty thumblist leaves array null, so a later share sends no
							// image.
							if (jsonArray.length() > 0) {
								array = new String[jsonArray.length()];
								for (int j = 0; j < jsonArray.length(); j++) {
									array[j] = jsonArray.getString(j);
								}

								for (int k = 0; k < array.length; k++) {
									// Each image gets full width, wrap-content height, weight 1
									// and a 5-pixel bottom margin, so the pictures stack in
									// layout_imagecontent.
									LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
											LayoutParams.WRAP_CONTENT, 1);
									lp.setMargins(0, 0, 0, 5);
									ImageView image = new ImageView(context);
									// 设置默认图片
									image.setImageResource(R.drawable.moren_image);
									image.setLayoutParams(lp);
									image.setScaleType(ScaleType.CENTER_CROP);

									// The placeholder set above stays until the loader delivers
									// the image for this URL, using the shared display options
									// from Constant.
									imageLoader.displayImage(array[k], image, Constant.init_ImageOption());
									layout_imagecontent.addView(image);
								}
							}
						}
						// 3.晒单评论列表
						JSONArray replay = res.getJSONArray("replay");

						// Comments are read again on every load, including the reload after a
						// post.
						for (int i = 0; i < replay.length(); i++) {
							Comment bean = new Comment();
							bean.setAvatar(replay.getJSONObject(i).getString("avatar"));
							bean.setHf_content(replay.getJSONObject(i).getString("hf_content"));
							bean.setHf_time(replay.getJSONObject(i).getString("hf_time"));
							bean.setHf_uid(replay.getJSONObject(i).getString("hf_uid"));
							bean.setHf_username(replay.getJSONObject(i).getString("hf_username"));
							datalist.add(bean);
						}
						adapter.notifyDataSetChanged();

					} else {
						Toast.makeText(context, response.getString("info"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Also reached after a caught JSONException; onFinish dismisses the dialog again.
				DialogUtil.DialogDismiss();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				DialogUtil.DialogDismiss();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				DialogUtil.DialogDismiss();
			}
		});
	}

	/**
	 * Given to ShareAction through setCallback; each outcome shows a short toast, and an error
	 * also logs the throwable's message when there is one.
	 */
	private UMShareListener umShareListener = new UMShareListener() {
		@Override
		public void onResult(SHARE_MEDIA platform) {
			Log.d("plat", "platform" + platform);
			Toast.makeText(SunShareDetailActivity.this, " 分享成功", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			Toast.makeText(SunShareDetailActivity.this, " 分享失败", Toast.LENGTH_SHORT).show();
			if (t != null) {
				Log.d("throw", "throw:" + t.getMessage());
			}
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			Toast.makeText(SunShareDetailActivity.this, " 取消分享", Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * Has the public (View) signature that an XML onClick attribute needs, and just closes the
	 * screen.
	 */
	public void back(View v) {
		finish();
	}
}

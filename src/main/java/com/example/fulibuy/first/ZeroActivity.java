/*
 * Shows a zero-price group-buy page in a WebView and, depending on the "source" extra, adds either
 * a single open-group button or a panel of share, join and quantity controls. onCreate stores the
 * source and calls init_view, which reads auth and uid from the "user" preferences, requests the
 * user's group status, picks the page link and hands off to init_view_open or init_view_detail.
 * Button handlers and network callbacks rewrite source, isjump, url, state and groupuid and then
 * call init_view again, so these fields decide what each re-entry shows. Sharing works only after
 * init_GetshareContent has filled image, title and content and set enable.
 */
package com.example.fulibuy.first;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.fulibuy.fifty.SignInActivity;
import com.example.fulibuy.fifty.ZeroZoneActivity;
import com.example.fulibuy.model.ShopCar;
import com.example.fulibuy.model.ZeroZone;
import com.example.fulibuy.utils.DialogUtil;
import com.example.fulibuy.utils.HttpUtil;
import com.example.fulibuy.utils.LogUtils;
import com.dorvobex.R;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description : 零元专区及其他情况的 webview 加载
 */
@SuppressLint("SetJavaScriptEnabled")
public class ZeroActivity extends Activity implements View.OnClickListener {
	private WebView mWebView;
	private String link;
	private String groupuid;
	
	private String image;//分享内容
	private String title;
	private String content;

	private String url;// webview地址
	private Button btn_opentuan, btn_share, btn_over, btn_join, btn_request;
	private Button btn_decrease, btn_add, btn_kaituan;//立即开团
	private LinearLayout layout_parent, layout_number;
	private EditText edit_number;
	private TextView text_remain;
	private ZeroZone zero;
	private ArrayList<ShopCar> datalist = new ArrayList<ShopCar>();
	private SharedPreferences prefer;
	private String auth;// 保存登录信息的
	private String uid;
	
	private String state;
	private String source;//数据来源

	private String js;
	/**
	 * When true, the home branch takes its link from the "zerolink" extra; btn_opentuan sets it
	 * false so the link comes from zero.getHomeUrl() instead.
	 */
	private boolean isjump = true;//是否使用传入的开团链接
	private String share_link;
	/**
	 * Gates both share buttons; set true only when the share text has been read, and reset to
	 * false if that request fails.
	 */
	private boolean enable = false;
	/**
	 * Filled by init_GetInfo's response; until it arrives it keeps the default 0, so a tap on
	 * btn_kaituan before then takes the "not yet opened" path.
	 */
	private int is_group_open;//是否已开团（1为已开团 0为未开团）
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除顶部bar
		// Read before init_view runs; a source other than "personal", "opengroup" or "home" leaves
		// link unset and loads no page.
		source = getIntent().getStringExtra("source");
		setContentView(R.layout.home_zero);
		init_view();
	}

	private void init_view() {
		/* 获取auth **/
		prefer = getSharedPreferences("user", MODE_PRIVATE);
		auth = prefer.getString("auth", "");
		// Asynchronous; its handler later sets is_group_open and the btn_kaituan label ("立即开团" for
		// 0, otherwise "已有开团").
		init_GetInfo();//查看是否开团
		
		layout_parent = (LinearLayout) findViewById(R.id.layout_parent);
		mWebView = (WebView) findViewById(R.id.web_zero);
		btn_kaituan = (Button) findViewById(R.id.btn_kaituan);
		mWebView.getSettings().setJavaScriptEnabled(true);
		uid = getSharedPreferences("user", MODE_PRIVATE).getString("uid", "");
		if ("personal".equals(source)) {// 从个人中心接收的数据
			btn_kaituan.setVisibility(View.GONE);
			zero = (ZeroZone) getIntent().getSerializableExtra("zero");
			state = zero.getState();
			groupuid = zero.getGroupuid();
			share_link = zero.getShare_url();
			// The auth token is appended as a query string, so a server URL "…/detail" becomes
			// "…/detail?auth=<token>", or ends in "?auth=" when no login is stored.
			link = zero.getUrl()+"?auth="+auth;
			layout_parent.setVisibility(View.VISIBLE);
			init_view_detail();
		} else if("opengroup".equals(source)){//从我要开团跳转进来
			btn_kaituan.setVisibility(View.GONE);
			// url is assigned only in init_GoOpenGroup's success handler, which already appends
			// the auth query, so nothing is added here.
			link = url;
			layout_parent.setVisibility(View.VISIBLE);
			init_view_detail();
		}else if ("home".equals(source)){//首页
			btn_kaituan.setVisibility(View.VISIBLE);
			if (isjump) {//接收开团链接
				link = getIntent().getStringExtra("zerolink")+"?auth="+auth;
				LogUtils.i("链接---->", getIntent().getStringExtra("zerolink"));
			}else {
				link = zero.getHomeUrl()+"?auth="+auth;
			}
			layout_parent.setVisibility(View.GONE);
			btn_kaituan.setOnClickListener(this);
			init_view_open();
		}
	}
	
	/**
	 * 返回按钮
	 * @param v
	 */
	public void back(View v){
		finish();
	}

	private void init_view_open() {
		// Exposes myObject to page scripts under the name "android", so the page can call
		// android.jsMakeBless() to open the sign-in screen.
		mWebView.addJavascriptInterface(new myObject(), "android");
		mWebView.loadUrl(link);
	}

	/**
	 * 注册点击事件    判断状态
	 */
	private void init_view_detail() {
		btn_share = (Button) findViewById(R.id.btn_share);
		btn_opentuan = (Button) findViewById(R.id.btn_opentuan);
		btn_over = (Button) findViewById(R.id.btn_over);
		btn_request = (Button) findViewById(R.id.btn_request);
		btn_join = (Button) findViewById(R.id.btn_join);
		layout_number = (LinearLayout) findViewById(R.id.layout_number);
		btn_decrease = (Button) findViewById(R.id.btn_decrease);
		btn_add = (Button) findViewById(R.id.btn_add);
		edit_number = (EditText) findViewById(R.id.edit_number);
		text_remain = (TextView) findViewById(R.id.text_remain);
		mWebView.loadUrl(link);
		btn_share.setOnClickListener(this);
		btn_opentuan.setOnClickListener(this);
		btn_over.setOnClickListener(this);
		btn_request.setOnClickListener(this);
		btn_join.setOnClickListener(this);
		btn_decrease.setOnClickListener(this);
		btn_add.setOnClickListener(this);
		edit_number.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			// Field of the listener, overwritten on every Done press, so it holds only the last
			// clamped value.
			private int int_number = 1;
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean flag = false;
				LogUtils.i("键盘事件",actionId+"");
				// Only the Done action is handled and consumed; other actions return false and
				// keep their default behaviour.
				if (actionId == EditorInfo.IME_ACTION_DONE) {// 点击确认按钮
					flag = true;
					LogUtils.i("键盘事件", "done");
					InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0); // 强制隐藏键盘
					
					String number = v.getText().toString();
					// Clamps the typed count to 1..10: "" or "0" becomes 1, "25" becomes 10 with a
					// toast, "4" stays 4; the result is written back to the field.
					if("".equals(number)){
						int_number = 1;
					}else {
						int_number = Integer.parseInt(v.getText().toString());
						if (int_number <= 0) {
							int_number = 1;
						}else if (int_number > 10) {
							int_number = 10;
							Toast.makeText(ZeroActivity.this, "最多可投10次", Toast.LENGTH_SHORT).show();
						}
					}
					edit_number.setText(int_number + "");
				}
				return flag;
			}
		});
		// state picks the visible controls: "ceased" shows only btn_over, "detail" depends on who
		// is viewing, "already" shows share and open-again; any other state leaves the layout's
		// default visibility.
		if ("ceased".equals(state)) {//已结束
			layout_number.setVisibility(View.GONE);
			btn_over.setVisibility(View.VISIBLE);
			btn_share.setVisibility(View.GONE);
			btn_opentuan.setVisibility(View.GONE);
			btn_request.setVisibility(View.GONE);
			btn_join.setVisibility(View.GONE);
		}else if ("detail".equals(state)) {//详情
			// Share text is fetched only for states that show a share-capable button.
			init_GetshareContent();
			// The group's opener sees btn_request (which shares the same content as btn_share);
			// anyone else sees the quantity panel, share and join, plus the remaining-slot count.
			if (groupuid.equals(uid)) {//开团者自己
				layout_number.setVisibility(View.GONE);
				btn_over.setVisibility(View.GONE);
				btn_share.setVisibility(View.GONE);
				btn_opentuan.setVisibility(View.GONE);
				btn_request.setVisibility(View.VISIBLE);
				btn_join.setVisibility(View.GONE);
			}else {//由分享链接进来的人
				layout_number.setVisibility(View.VISIBLE);
				btn_over.setVisibility(View.GONE);
				btn_share.setVisibility(View.VISIBLE);
				btn_opentuan.setVisibility(View.GONE);
				btn_request.setVisibility(View.GONE);
				btn_join.setVisibility(View.VISIBLE);
				text_remain.setText("可参与人次："+zero.getRemain_number());
			}
		}else if ("already".equals(state)) {//已开团
			init_GetshareContent();
			layout_number.setVisibility(View.GONE);
			btn_over.setVisibility(View.GONE);
			btn_share.setVisibility(View.VISIBLE);
			btn_opentuan.setVisibility(View.VISIBLE);
			btn_request.setVisibility(View.GONE);
			btn_join.setVisibility(View.GONE);
		}
	}
	public class myObject {
		/**
		 * 提供给js调用的方法
		 */
		@JavascriptInterface
		public void jsInvokeJava() {
			LogUtils.i("js返回结果", "success");
		}
		@JavascriptInterface
		public void jsMakeBless(){
			// Opens SignInActivity in response to the page's script call.
			Intent i = new Intent();
			i.setClass(ZeroActivity.this, SignInActivity.class);
			startActivity(i);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_decrease:// 次数减按钮
			// An empty field counts as 1; the count never drops below 1, so "3" becomes "2" while
			// "1" is left unchanged.
			String enumber = edit_number.getText().toString().trim();
			int number = "".equals(enumber) ? 1 : Integer.parseInt(enumber);
			if (number == 1) {
				
			} else {
				number--;
				edit_number.setText(number + "");
			}
			break;
		case R.id.btn_add:// 次数加按钮
			// Increments up to a cap of 10: "9" becomes "10", "10" stays; an empty field counts as
			// 1 and becomes "2".
			String add_number = edit_number.getText().toString().trim();
			int addnumber = "".equals(add_number) ? 1 : Integer.parseInt(add_number);
			if (10 > addnumber) {
				addnumber++;
				edit_number.setText(addnumber + "");
			}
			break;
		case R.id.btn_join:// 参与
			// Packs the item title, the chosen count (1 when empty) and goods id into a ShopCar
			// passed as the "zero" extra to ZeroPaymentActivity.
			String cnumber = edit_number.getText().toString().trim();
			ShopCar bean = new ShopCar();
			bean.setTitle(zero.getTitle());
			bean.setNumber("".equals(cnumber) ? 1 : Integer.parseInt(cnumber));
			bean.setGoodsid(zero.getGid());
			Intent j = new Intent();
			j.putExtra("zero", bean);
			j.setClass(ZeroActivity.this, ZeroPaymentActivity.class);
			startActivity(j);
			break;
		case R.id.btn_share:
			// Until the share text has loaded, a toast asks the user to try later instead of
			// opening the share panel.
			if (enable) {
				new ShareAction(ZeroActivity.this)
			    .withMedia(new UMImage(ZeroActivity.this, image))
			    .withText(content)
			    .withTitle(title)
			    .withTargetUrl(share_link)
			    .setDisplayList(SHARE_MEDIA.QQ,SHARE_MEDIA.WEIXIN,SHARE_MEDIA.QZONE,SHARE_MEDIA.WEIXIN_CIRCLE)
			    .setCallback(umShareListener)
			    .open();
			}else {
				Toast.makeText(this, "暂不能分享，请稍后再试", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_request:
			// Same share panel and content as btn_share, shown to the group's opener instead.
			if (enable) {
				new ShareAction(ZeroActivity.this)
			    .withMedia(new UMImage(ZeroActivity.this, image))
			    .withText(content)
			    .withTitle(title)
			    .withTargetUrl(share_link)
			    .setDisplayList(SHARE_MEDIA.QQ,SHARE_MEDIA.WEIXIN,SHARE_MEDIA.QZONE,SHARE_MEDIA.WEIXIN_CIRCLE)
			    .setCallback(umShareListener)
			    .open();
			}else {
				Toast.makeText(this, "暂不能分享，请稍后再试", Toast.LENGTH_SHORT).show();
			}
			
			break;
		case R.id.btn_opentuan:// 再次开团
			// Switches this screen to the home layout in place; with isjump false, init_view
			// builds the link from the ZeroZone received from the intent.
			source = "home";
			isjump = false;
			init_view();
			break;
		case R.id.btn_kaituan://立即/已有开团
			// Not yet opened (0) asks the server to open a group; otherwise opens
			// ZeroZoneActivity.
			if (is_group_open == 0) {
				init_GoOpenGroup();
			}else {
				Intent i = new Intent();
				i.setClass(this, ZeroZoneActivity.class);
				startActivity(i);
			}
			
			break;
		default:
			break;
		}
	}
	/**
	 * Shows a progress dialog and fetches the share text; "ok" equal to "n" shows the server's
	 * "info" message, any other value reads image, title and content from "data" and enables
	 * sharing, and the dialog is dismissed in onFinish and onFailure.
	 */
	private void init_GetshareContent() {
		DialogUtil.DialogShow(this);
		HttpUtil.get("https://m.shop.example/Wap/Zero/shareText", new JsonHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				LogUtils.i("分享内容", response+"");
				try {
					String ok = response.getString("ok");
					if ("n".equals(ok)) {
						Toast.makeText(ZeroActivity.this,  response.getString("info"), Toast.LENGTH_SHORT).show();
					}else{
						JSONObject res = response.getJSONObject("data");
						image = res.getString("image");
						title = res.getString("title");
						content = res.getString("content");
						
						enable = true;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				DialogUtil.DialogDismiss();
				enable = false;
			}

			@Override
			public void onFinish() {
				super.onFinish();
				DialogUtil.DialogDismiss();
			}
			
		});
	}
	
	
	/**
	 * Asks the server to open a group for the current auth; on success it switches source to
	 * "opengroup", stores the returned Url (with auth), State and groupuid, and re-runs init_view
	 * so the detail layout shows the new group.
	 */
	private void init_GoOpenGroup() {
		RequestParams params = new RequestParams();
		params.put("auth", auth);
		HttpUtil.get("https://m.shop.example/Wap/Zero/feudally", params, new JsonHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					String ok = response.getString("ok");
					// A rejection leaves the screen unchanged and only shows the server's message.
					if ("n".equals(ok)) {
						Toast.makeText(ZeroActivity.this, response.getString("info"), Toast.LENGTH_SHORT).show();
					}else{
						JSONObject res = response.getJSONObject("data");
						source = "opengroup";
						isjump = true;
						url = res.getString("Url")+"?auth="+auth;
						state = res.getString("State");
						groupuid = res.getString("groupuid");
						init_view();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
			}
		});
	}

	/**
	 * -----------友盟分享接口--------------
	 */
	private UMShareListener umShareListener = new UMShareListener() {
		@Override
		public void onResult(SHARE_MEDIA platform) {
			Log.d("plat", "platform" + platform);
			Toast.makeText(ZeroActivity.this, " 分享成功", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			Toast.makeText(ZeroActivity.this, " 分享失败", Toast.LENGTH_SHORT).show();
			if (t != null) {
				Log.d("throw", "throw:" + t.getMessage());
			}
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			Toast.makeText(ZeroActivity.this, " 取消分享", Toast.LENGTH_SHORT).show();
		}
	};


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards results to UMShareAPI so the share SDK can finish the flow started by the
		// platform screen it opened and call umShareListener.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
		Log.d("返回的code", resultCode + "");
		Log.d("返回的data", data + "");

	}
	/**
	 * Reads the user's profile to learn whether a group is already open, which drives
	 * btn_kaituan's label and tap behaviour.
	 */
	private void init_GetInfo() {
		RequestParams params = new RequestParams();
		params.put("auth", auth);
		HttpUtil.get("https://m.shop.example/Wap/Single/getUser", params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {// 请求成功时
				super.onSuccess(statusCode, headers, response);
				LogUtils.i("个人中心个人信息", response + "");
				try {
					String ok = response.getString("ok");
					if ("n".equals(ok)) {
						Toast.makeText(ZeroActivity.this, response.getString("info"), Toast.LENGTH_LONG).show();
					} else {
							JSONObject res = response.getJSONObject("data");
							// A missing or non-integer "is_group_open" throws JSONException, which
							// is caught, so is_group_open and the button label stay as before.
							is_group_open = res.getInt("is_group_open");
							if (is_group_open == 0) {
								btn_kaituan.setText("立即开团");
							}else {
								btn_kaituan.setText("已有开团");
							}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}
		});
	}

}

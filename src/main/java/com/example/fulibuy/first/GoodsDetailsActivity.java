/*
 * Shows one goods draw period and rebuilds its whole screen around a status string: in progress
 * ("detail", "detailMore"), counting down ("countDown", "countDownMore"), or announced with one
 * winner or three ("Already"/"already", "alreadyMore"). onCreate reads the intent extras and calls
 * init_view. init_view inflates the scroll view, the status section and the bottom bar, binds
 * their widgets into fields, and then calls init_AllInternetData, which requests the header info
 * and the first page of join records. The server handlers write back into shared fields such as
 * fid, goodStatus, page, isfirst, imagelist and datalist. Refresh, purchase, countdown end and the
 * newest-period button can all rebuild the screen by calling init_view again, directly or through
 * init_GetGoodsData.
 */
package com.example.fulibuy.first;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.fulibuy.adapter.JoinListAdapter;
import com.example.fulibuy.fifty.LoginActivity;
import com.example.fulibuy.fifty.RegisterActivity;
import com.example.fulibuy.model.JoinList;
import com.example.fulibuy.thirty.OtherInfoActivity;
import com.example.fulibuy.utils.Constant;
import com.example.fulibuy.utils.DialogUtil;
import com.example.fulibuy.utils.HttpUtil;
import com.example.fulibuy.utils.LogUtils;
import com.example.fulibuy.view.LoadingDialog;
import com.example.fulibuy.view.XScrollView;
import com.dorvobex.R;
import com.dorvobex.banner.CBViewHolderCreator;
import com.dorvobex.banner.ConvenientBanner;
import com.dorvobex.banner.NetworkImageHolderView;
import com.dorvobex.countdown.CountdownView;
import com.dorvobex.photoview.ImagePagerActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the listener for the pull-to-refresh scroll view, for join-list row clicks, for the
 * past-share and past-results rows, and for the draw-way radio group. All of these listeners feed
 * the network methods below.
 */
@SuppressLint("CutPasteId")
public class GoodsDetailsActivity extends Activity implements
		XScrollView.IXScrollViewListener, AdapterView.OnItemClickListener,
		View.OnClickListener, RadioGroup.OnCheckedChangeListener {
	private View content;
	private ListView list_join;
	private JoinListAdapter joinListAdapter;
	/**
	 * Backs joinListAdapter by reference. It is cleared in place, never replaced, so the adapter
	 * keeps seeing the same list.
	 */
	private List<JoinList> datalist = new ArrayList<JoinList>();
	/**
	 * Zero-based page index of the join records. onLoadMore increments it, and every full reload
	 * path resets it to 0 before asking for data.
	 */
	private int page = 0;
	private ImageLoader imageLoader;
	/**
	 * Set first from the intent extra and later overwritten by the server's goodState. init_view
	 * branches on its current value, so it must be non-null when init_view runs.
	 */
	private String goodStatus;
	private TextView text_qishu, text_title;
	/**
	 * Banner image URLs. init_GetTopData appends to this list and init_view clears it. The same
	 * list is also handed to the full-screen pager on a banner click.
	 */
	private ArrayList<String> imagelist = new ArrayList<String>();
	private RelativeLayout image_shopcar;
	private LoadingDialog dialog;
	private CountdownView timer_down;
	/**
	 * Static, so it is shared by every instance of this screen. It is set through
	 * setShopCarCallback and called after a successful add-to-cart that jumps to the cart.
	 */
	public static ShopCarCallback shopCallback = null;

	/**
	 * Goods id for every request on this screen. It is replaced by the newest period id or by a
	 * past period returned from PastWinActivity.
	 */
	private String fid;
	private LinearLayout layout_detail_parent;
	private TextView text_firstname, text_secondname, text_thirtyname;// 三位一等奖获取者
	private TextView text_more_winnumber;// 中奖码
	private TextView text_jiexiaomoretime;// 揭晓时间
	private ImageView image_firstlogo, image_secondlogo, image_thirtylogo;
	private View tips;
	/**
	 * Read from the "user" preferences. An empty string selects the login/register tips instead of
	 * the codes banner.
	 */
	private String auth;
	private View bottomcontent;
	private Button btn_duofu, btn_addlist; // 多付一份和加入单前列表
	private RelativeLayout layout_sunshare, layout_oldjiexiao; // 往期晒单和往期揭晓
	/**
	 * Taken from the header response and passed to both past-share and past-results screens.
	 */
	private String sid; // 晒单期数和往期揭晓期数
	private View layout_scrollview; // 主布局
	private FrameLayout layout_parentcontent;// 主布局加载的父类布局
	private LinearLayout layout_detailmore;// 详情页缓存显示布局
	private RelativeLayout layout_kaijiangway;// 开奖结果和比例隐藏布局
	private FrameLayout layout_tips;// 最上方内容显示布局
	private FrameLayout layout_bottomcontent;// 底部显示内容布局
	private RelativeLayout layout_counttips;// 开奖提示布局显示
	private ImageView image_ten;// 推荐显示的icon

	private EditText edit_number;
	private Button btn_buy;
	private Button btn_add;
	private Button btn_decrease;
	private TextView text_fukaremain;
	/**
	 * Maximum number of cards the user may still spend on this period. It is the upper bound of
	 * the count stepper and of typed input, and it is only set when the header says isfuka is 1.
	 */
	private int canLotter;

	private LinearLayout layout_jindu;
	private ImageView image_state;
	private XScrollView mScrollView;
	private TextView text_totalnumber;
	private TextView text_joinnumber;
	private TextView text_remainnumber;
	private ProgressBar progress_goodsdetail;

	private Button btn_countDown_openinfo;
	private ImageView image_already_winnerlogo;
	private TextView text_already_winnername;
	private TextView text_already_joinnumber;
	private TextView text_already_time;
	private TextView text_already_winnumber;
	private Button btn_already_info;
	private Button btn_more_info;

	/**
	 * Card-purchase mode. It chooses the stepper bottom bar and disables the second and third draw
	 * ways.
	 */
	private boolean isFuka = false;
	private String wcode;
	private String secondcode;
	private String threecode;

	/**
	 * Id and period number of the newest period, used by the bottom-bar button in the countdown
	 * and announced states.
	 */
	private String newsGoodsid, newsqishu;
	private TextView text_tipinfo;
	private Button btn_godetail;

	private TimeCount timeCount;
	private ConvenientBanner convenientBanner;
	/**
	 * True when the banner still needs configuring. It is set back to true before each rebuild and
	 * cleared once the banner pages are set.
	 */
	private boolean isfirst = true;
	private FrameLayout layout_banner;

	private RadioGroup radioGroup_way;
	private RadioButton radio_way1, radio_way2, radio_way3;
	/**
	 * Draw way sent with addToCart. It starts at "1" and is updated by onCheckedChanged.
	 */
	private String way = "1";
	private ImageView image_way1,image_way2,image_way3;
	private TextView textway1,textway2,textway3;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before setContentView, because window features cannot be requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		imageLoader = ImageLoader.getInstance();

		goodStatus = getIntent().getStringExtra("goodstatus");
		fid = getIntent().getStringExtra("fid");
		// Defaults to false when the extra is absent, which selects the normal cart bottom bar.
		isFuka = getIntent().getBooleanExtra("isfuka", false);
		LogUtils.i("当前的商品状态", fid + "");
		// The layout must exist before init_view, which looks up the parent frames by id on the
		// activity.
		setContentView(R.layout.act_scroll_view_goodsdetail);
		init_view();

	}

	/**
	 * 初始化控件
	 */
	private void init_view() {
		// init_view is reused for every rebuild, so it starts by dropping the banner URLs left
		// from the previous load; otherwise the new header response would append duplicates.
		imagelist.clear();
		DialogUtil.DialogDismiss();

		// Non-cancelable loading dialog. It is closed only by the header and join-list handlers,
		// in onSuccess, onFailure or onFinish.
		dialog = new LoadingDialog(this, R.layout.view_tips_loading);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		auth = getSharedPreferences("user", MODE_PRIVATE).getString("auth", "");
		layout_parentcontent = (FrameLayout) findViewById(R.id.layout_parentcontent);
		layout_bottomcontent = (FrameLayout) findViewById(R.id.layout_bottomcontent);
		// Both frames are emptied so that a repeated init_view replaces the previous scroll view
		// and bottom bar instead of stacking new ones under them.
		layout_parentcontent.removeAllViews();
		layout_bottomcontent.removeAllViews();
		layout_scrollview = LayoutInflater.from(this).inflate(
				R.layout.goodsdetail_scrollview, null);
		layout_parentcontent.addView(layout_scrollview);
		// A lookup on the activity works here only because layout_scrollview was attached to
		// layout_parentcontent on the line above.
		mScrollView = (XScrollView) findViewById(R.id.scroll_view);
		// 设置垂直滚动条是否显示。
		mScrollView.setVerticalScrollBarEnabled(false);
		mScrollView.setPullRefreshEnable(true);
		mScrollView.setPullLoadEnable(true);
		// With auto-load on, reaching the bottom can trigger onLoadMore, which fetches the next
		// page of join records.
		mScrollView.setAutoLoadEnable(true);
		mScrollView.setIXScrollViewListener(this);
		mScrollView.setRefreshTime(getTime());

		content = LayoutInflater.from(this).inflate(
				R.layout.activity_home_goodsdetail, null);
		if (content != null) {
			layout_jindu = (LinearLayout) content.findViewById(R.id.layout_detail_jindu);
			layout_detailmore = (LinearLayout) content
					.findViewById(R.id.layout_detailmore);
			layout_kaijiangway = (RelativeLayout) content
					.findViewById(R.id.layout_kaijiangway);
			layout_tips = (FrameLayout) content.findViewById(R.id.layout_tips);
			image_state = (ImageView) content.findViewById(R.id.image_state);
			image_ten = (ImageView) content.findViewById(R.id.image_ten);
			// An empty auth means no stored login. Login and register both finish this screen
			// after starting their target.
			if ("".equals(auth)) {
				// 未登陆显示信息
				tips = LayoutInflater.from(this).inflate(
						R.layout.goodsdetail_tips_load_or_register, null);
				TextView text_load = (TextView) tips
						.findViewById(R.id.text_load);
				TextView text_register = (TextView) tips
						.findViewById(R.id.text_register);
				layout_tips.removeAllViews();
				layout_tips.addView(tips);
				text_load.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent i = new Intent();
						i.setClass(GoodsDetailsActivity.this,
								LoginActivity.class);
						startActivityForResult(i, 1);
						finish();
					}
				});
				text_register.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent i = new Intent();
						i.setClass(GoodsDetailsActivity.this,
								RegisterActivity.class);
						startActivity(i);
						finish();
					}
				});
			} else {
				// 以登陆显示数据
				tips = LayoutInflater.from(this).inflate(
						R.layout.goodsdetail_tips_one, null);
				text_tips = (TextView) tips.findViewById(R.id.text_tips);
				init_GetCodes();
				layout_tips.removeAllViews();
				layout_tips.addView(tips);
			}
			layout_detail_parent = (LinearLayout) content
					.findViewById(R.id.layout_detail_parent);
			layout_banner = (FrameLayout)content.findViewById(R.id.layout_banner);
			convenientBanner = (ConvenientBanner) content
					.findViewById(R.id.convenientBanner);
			radioGroup_way = (RadioGroup) content.findViewById(R.id.radioGroup_way);
			// In card mode only the first draw way stays selectable; children 1 and 2 of the group
			// are disabled.
			if(isFuka){
				radioGroup_way.getChildAt(1).setEnabled(false);
				radioGroup_way.getChildAt(2).setEnabled(false);
			}
			radioGroup_way.setOnCheckedChangeListener(this);
			
			textway1 = (TextView) content.findViewById(R.id.text_way1);
			textway2 = (TextView) content.findViewById(R.id.text_way2);
			textway3 = (TextView) content.findViewById(R.id.text_way3);
			image_way1= (ImageView) content.findViewById(R.id.image_way1);
			image_way2= (ImageView) content.findViewById(R.id.image_way2);
			image_way3= (ImageView) content.findViewById(R.id.image_way3);
			text_qishu = (TextView) content.findViewById(R.id.text_qishu);
			text_title = (TextView) content.findViewById(R.id.text_title);
			list_join = (ListView) content.findViewById(R.id.list_join);
			layout_picinfo = (RelativeLayout) content
					.findViewById(R.id.layout_picinfo);// 图文详情布局
			layout_sunshare = (RelativeLayout) content
					.findViewById(R.id.layout_sunshare);// 往期晒单布局
			layout_oldjiexiao = (RelativeLayout) content
					.findViewById(R.id.layout_oldjiexiao);// 往期揭晓布局

			list_join.setFocusable(false);
			list_join.setFocusableInTouchMode(false);
			joinListAdapter = new JoinListAdapter(this, datalist);

			list_join.setAdapter(joinListAdapter);
			list_join.setOnItemClickListener(this);

			layout_sunshare.setOnClickListener(this);
			layout_oldjiexiao.setOnClickListener(this);
			LogUtils.i("当前的商品状态", goodStatus + "");

		}
		// The detail content goes inside the custom scroll view, so its widgets are reached
		// through content rather than through the activity.
		mScrollView.setView(content);
		// Chooses the status icon, the bottom bar and the status section. Each inflateStatusView
		// call also binds that section's widgets into fields, and the setDatato methods write into
		// those fields when the header arrives.
		if (goodStatus.equals("detail")) {
			/*
			 * 中奖详情页
			 */
			imageLoader.displayImage("drawable://" + R.drawable.jinxing,
					image_state);
			// An in-progress period uses the card stepper in card mode and the cart buttons
			// otherwise.
			if(isFuka){init_BottomLayout3();
			}else{init_BottomLayout1();}
			
			layout_jindu.addView(inflateStatusView(R.layout.goodsdetail_status_detail));
		} else if (goodStatus.equals("detailMore")) {
			/*
			 * 三位详情页
			 */
			imageLoader.displayImage("drawable://" + R.drawable.jinxing,
					image_state);
			if(isFuka){init_BottomLayout3();
			}else{init_BottomLayout1();}
			layout_jindu.addView(inflateStatusView(R.layout.goodsdetail_status_detail));
			// The three-prize in-progress view adds the extra detail section. inflateStatusView
			// binds no fields for that layout.
			layout_detailmore
					.addView(inflateStatusView(R.layout.goodsdetail_status_detailmore));
		} else if (goodStatus.equals("countDownMore")
				|| goodStatus.equals("countDown")) {
			/*
			 * 正在开奖
			 */
			imageLoader.displayImage("drawable://" + R.drawable.jijiang,
					image_state);
			init_BottomLayout2();
			layout_jindu
					.addView(inflateStatusView(R.layout.goodsdetail_status_countdown));
			// During the countdown and after announcement the draw-way block is hidden, and the
			// bottom bar switches to the newest-period prompt.
			layout_kaijiangway.setVisibility(View.GONE);
		} else if (goodStatus.equals("Already")||goodStatus.equals("already")) {
			/*
			 * 已揭晓页单人
			 */
			imageLoader.displayImage("drawable://" + R.drawable.yijiexiao,
					image_state);
			init_BottomLayout2();
			layout_kaijiangway.setVisibility(View.GONE);
			layout_detail_parent.addView(inflateStatusView(R.layout.goodsdetail_status_already));
		} else if (goodStatus.equals("alreadyMore")) {
			// 已经揭晓页面三人
			imageLoader.displayImage("drawable://" + R.drawable.yijiexiao,
					image_state);
			init_BottomLayout2();
			layout_kaijiangway.setVisibility(View.GONE);
			layout_detail_parent
					.addView(inflateStatusView(R.layout.goodsdetail_status_alreadymore));
		}
		// Runs last so that every widget the response handlers touch has already been bound.
		init_AllInternetData();
	}
	private RelativeLayout layout_picinfo;
	
	/**
	 * Bottom bar of the normal in-progress state. "Pay one more" and the cart icon add the goods
	 * and then jump to the cart; "add to list" adds without leaving the screen.
	 */
	private void init_BottomLayout1(){
		bottomcontent = LayoutInflater.from(this).inflate(R.layout.goodsdetail_bottom1, null);
		btn_duofu = (Button)bottomcontent.findViewById(R.id.btn_duofu);
		btn_addlist = (Button)bottomcontent.findViewById(R.id.btn_addlist);
		image_shopcar = (RelativeLayout)bottomcontent.findViewById(R.id.image_shopcar);
		btn_duofu.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				init_AddToCart(fid, true);
			}
		});
		btn_addlist.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				init_AddToCart(fid, false);
			}
		});
		image_shopcar.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				init_AddToCart(fid, true);
			}
		});
		layout_bottomcontent.addView(bottomcontent);
	}

	/**
	 * 倒计时底部的布局
	 */
	private void init_BottomLayout2() {
		bottomcontent = LayoutInflater.from(this).inflate(
				R.layout.goodsdetails_bottom2, null);
		btn_godetail = (Button) bottomcontent.findViewById(R.id.btn_godetail);
		text_tipinfo = (TextView) bottomcontent.findViewById(R.id.text_tipinfo);
		btn_godetail.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				init_GetGoDetailData();
			}
		});
		layout_bottomcontent.addView(bottomcontent);
	}
	
	/**
	 * Bottom bar for card purchases. It holds a count field with minus and plus buttons, and the
	 * buy button sends the current count.
	 */
	private void init_BottomLayout3(){
		bottomcontent = LayoutInflater.from(this).inflate(
				R.layout.goodsdetail_bottom3, null);
		btn_decrease = (Button)bottomcontent.findViewById(R.id.btn_decrease);
		btn_add = (Button)bottomcontent.findViewById(R.id.btn_add);
		btn_buy = (Button)bottomcontent.findViewById(R.id.btn_buy);
		text_fukaremain = (TextView)bottomcontent.findViewById(R.id.text_fukaremain);
		edit_number = (EditText)bottomcontent.findViewById(R.id.edit_number);
		layout_bottomcontent.addView(bottomcontent);
		
		btn_decrease.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String enumber = edit_number.getText().toString().trim();
				// An empty field counts as 1, so the minus button has 1 as its lower limit and
				// never goes below it.
				int number = "".equals(enumber) ? 1 : Integer.parseInt(enumber);
				if(number != 1){
					number--;
					edit_number.setText(number+"");
				}
			}
		});
		btn_add.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String enumber = edit_number.getText().toString().trim();
				int number = "".equals(enumber) ? 1 : Integer.parseInt(enumber);
				// Increments only while below canLotter. For example, with canLotter 5 and the
				// field showing 5, nothing changes.
				if(canLotter > number){
					number++;
					edit_number.setText(number+"");
				}
			}
		});
		btn_buy.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String enumber = edit_number.getText().toString().trim();
				// As with the steppers, an empty field buys a single card.
				int number = "".equals(enumber) ? 1 : Integer.parseInt(enumber);
				init_FuKaBuy(number);
			}
		});
		edit_number.setOnEditorActionListener(new TextView.OnEditorActionListener(){

			// This field belongs to the anonymous listener and is overwritten on every Done
			// action, so it carries no value from one edit to the next.
			int int_number=1;
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean isTrue=false;
				LogUtils.i("键盘事件",actionId+"");
				// Only the Done action is handled. It hides the keyboard and clamps the typed
				// value; other actions return false so the system handles them.
				if(actionId==EditorInfo.IME_ACTION_DONE){
					LogUtils.i("键盘事件","done");
					InputMethodManager imm = (InputMethodManager) v.getContext()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					
					String number = v.getText().toString();
					if("".equals(number)){
						int_number=1;
					}else{
						int_number = Integer.parseInt(v.getText().toString());
						// Clamps to the range 1 to canLotter. For example, "0" becomes 1, and "12"
						// with canLotter 8 becomes 8.
						if(int_number<=0){
							int_number=1;
						}else{
							if(int_number > canLotter){
								int_number = canLotter;
							}
						}
						
					}
					edit_number.setText(int_number +"");
					isTrue=true;
				}
				// Returning true marks the Done action as consumed.
				return isTrue;
			}
			
		});
	}

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	/**
	 * 福卡购买
	 * 
	 * @param number
	 */
	private void init_FuKaBuy(final int number) {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("auth", auth);
		params.put("gid", fid);
		params.put("cardsNum", number);
		client.post("https://m.shop.example/Wap/Pay/cardsPay", params,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							String ok = response.getString("ok");
							// "n" in ok means the server rejected the request, and its info
							// message is shown as is.
							if ("n".equals(ok)) {
								Toast.makeText(GoodsDetailsActivity.this,
										response.getString("info"),
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(GoodsDetailsActivity.this,
										"购买成功", Toast.LENGTH_SHORT).show();
								sendBroadcast(new Intent(
										"COM.EXAMPLE.DORVOBEX.FUKADATAREFRESH"));
								// Spending exactly canLotter cards uses up the user's allowance.
								// That case re-reads the goods status and rebuilds the whole
								// screen; any smaller purchase only repeats the header request.
								if (number == canLotter) {
									isfirst = true;
									page = 0;
									init_GetGoodsData(fid);
								} else {
									init_GetTopData();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						Toast.makeText(GoodsDetailsActivity.this,
								"服务器连接失败，请稍后再试！", Toast.LENGTH_SHORT).show();
					}

				});
	}

	/**
	 * 初始化网络数据
	 */
	private void init_AllInternetData() {
		init_GetTopData();
		init_GetBottomData(page);
	}

	/**
	 * Takes a View so it can serve as a click handler. It only finishes the screen.
	 */
	public void back(View v) {
		finish();
	}

	/**
	 * 获取头部网络数据
	 */
	private void init_GetTopData() {
		RequestParams params = new RequestParams();
		params.put("fid", fid);
		params.put("auth", auth);
		HttpUtil.get("https://m.shop.example/wap/goods/goodsInfo", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						LogUtils.i("头部信息————————", "" + response);
						try {
							String ok = response.getString("ok");
							if ("n".equals(ok)) {
								Toast.makeText(GoodsDetailsActivity.this,
										response.getString("info"),
										Toast.LENGTH_SHORT).show();
							} else {
								// Declared final because the picture-info click listener below
								// reads linkUrl from it.
								final JSONObject res = response.getJSONObject("data");
								String isten = res.getString("is_ten");
								if ("0".equals(isten)) {
									image_ten.setVisibility(View.GONE);
								} else {
									image_ten.setVisibility(View.VISIBLE);
								}
								JSONArray picArray = res.getJSONArray("picArry");
								// From here on the server status, not the intent status, decides
								// which section gets filled.
								goodStatus = res.getString("goodState");
								sid = res.getString("sid");
								// Only the in-progress states fill the progress bar. When isfuka
								// is 1 the response also carries canLotter, the cap on the count
								// stepper.
								if (goodStatus.equals("detail")
										|| goodStatus.equals("detailMore")) {
									setDatatoProgressLayout(res);
									int isfukadata = res.getInt("isfuka");
									if(isfukadata == 1){
										canLotter = res.getInt("canLotter");
										text_fukaremain.setText("可参与人次："+canLotter);
									}
								}
								
								if (goodStatus.equals("Already")||goodStatus.equals("already")) {
									setDatatoAlreadyLayout(res);
									newsGoodsid = res.getString("newsGoodsid");
									newsqishu = res.getString("newsqishu");
									// A newest period number of "0" means no newer period exists,
									// so the jump button is disabled and greyed; any other value
									// enables it and shows the period in the prompt.
									if ("0".equals(newsqishu)) {
										text_tipinfo
												.setText("该商品暂无最新一期");
										btn_godetail.setEnabled(false);
										btn_godetail
												.setBackgroundResource(R.drawable.anniu_hui);
									} else {
										text_tipinfo.setText("第" + newsqishu
												+ "期火热进行中...");
										btn_godetail.setEnabled(true);
										btn_godetail
												.setBackgroundResource(R.drawable.anniu);
									}

								}
								if (goodStatus.equals("countDown")
										|| goodStatus.equals("countDownMore")) {
									setDatatoDowningLayout(res);
									newsGoodsid = res.getString("newsGoodsid");
									newsqishu = res.getString("newsqishu");
									if ("0".equals(newsqishu)) {
										text_tipinfo
												.setText("该商品暂无最新一期");
										btn_godetail.setEnabled(false);
										btn_godetail
												.setBackgroundResource(R.drawable.anniu_hui);
									} else {
										text_tipinfo.setText("第" + newsqishu
												+ "期火热进行中...");
										btn_godetail.setEnabled(true);
										btn_godetail
												.setBackgroundResource(R.drawable.anniu);
									}
								}

								if (goodStatus.equals("alreadyMore")) {

									setDatatoAlreadyMoreLayout(res);
									newsGoodsid = res.getString("newsGoodsid");
									newsqishu = res.getString("newsqishu");
									if ("0".equals(newsqishu)) {
										text_tipinfo
												.setText("该商品暂无最新一期");
										btn_godetail.setEnabled(false);
										btn_godetail
												.setBackgroundResource(R.drawable.anniu_hui);
									} else {
										text_tipinfo.setText("第" + newsqishu
												+ "期火热进行中...");
										btn_godetail.setEnabled(true);
										btn_godetail
												.setBackgroundResource(R.drawable.anniu);
									}
								}

								// The three way counts sit in a nested waycount object. A missing
								// key throws and skips everything after it in this block.
								int way1 = res.getJSONObject("waycount").getInt("way1");
								int way2 = res.getJSONObject("waycount").getInt("way2");
								int way3 = res.getJSONObject("waycount").getInt("way3");
								textway1.setText(way1+"人选择");
								textway2.setText(way2+"人选择");
								textway3.setText(way3+"人选择");
								
								text_qishu.setText("(第" + res.getString("sqishu")
										+ "期)");
								text_title.setText(res.getString("title"));
								
								// Card goods always mark the first way as leading. Otherwise
								// leadWays "1" to "3" picks which single marker is visible, and
								// any other value leaves the markers as they were.
								int isfuka = res.getInt("isfuka");
								if(isfuka == 1){
									image_way1.setVisibility(View.VISIBLE);
									image_way2.setVisibility(View.INVISIBLE);
									image_way3.setVisibility(View.INVISIBLE);
								}else{
									String leadways = res.getString("leadWays");
									if("1".equals(leadways)){
										image_way1.setVisibility(View.VISIBLE);
										image_way2.setVisibility(View.INVISIBLE);
										image_way3.setVisibility(View.INVISIBLE);
									}else if("2".equals(leadways)){
										image_way1.setVisibility(View.INVISIBLE);
										image_way2.setVisibility(View.VISIBLE);
										image_way3.setVisibility(View.INVISIBLE);
									}else if("3".equals(leadways)){
										image_way1.setVisibility(View.INVISIBLE);
										image_way2.setVisibility(View.INVISIBLE);
										image_way3.setVisibility(View.VISIBLE);
									}
								}

								// Appends to imagelist, which the banner below reads.
								for (int i = 0; i < picArray.length(); i++) {
									imagelist.add(picArray.get(i).toString());
								}
								layout_picinfo
										.setOnClickListener(new OnClickListener() {
											// linkUrl is read once, when the listener is built,
											// inside the surrounding try block, and that value is
											// what each click passes on.
											String link = res
													.getString("linkUrl");

											@Override
											public void onClick(View v) {
												Intent i = new Intent();
												i.setClass(
														GoodsDetailsActivity.this,
														WinInfoActivity.class);
												i.putExtra("link", link);
												startActivity(i);
											}
										});
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						// This runs even when the JSON handling above failed, so the banner is
						// still set up (with whatever URLs were collected) and isfirst prevents a
						// second setup until the next rebuild.
						if(isfirst){
							convenientBanner.setPages(    
				                        new CBViewHolderCreator<NetworkImageHolderView>() {    
				                            
				                            @Override
									public NetworkImageHolderView createHolder() {
				                
				                                return new NetworkImageHolderView();    
				                            }    
				                        }, imagelist,ImageView.ScaleType.CENTER_INSIDE,R.drawable.goods)    
									.startTurning(3000)
				                     .setPageIndicator(new int[]{R.drawable.ic_page_indicator, R.drawable.ic_page_indicator_focused}).
				                     setOnItemClickListener(new com.dorvobex.banner.OnItemClickListener() {
										
										@Override
										public void onItemClick(int position) {
											Intent intent=new Intent(GoodsDetailsActivity.this,ImagePagerActivity.class);
											// A click opens the full-screen pager on the whole URL
											// list, starting at the tapped position.
											intent.putExtra("image_urls",imagelist);
											intent.putExtra("image_index",position);
											startActivity(intent);
											
										}
									});
							isfirst =false;
						}

						// The dialog is closed in onSuccess, onFailure and onFinish, with a
						// showing check each time, so closing it more than once is harmless.
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
					}

					@Override
					public void onFinish() {
						super.onFinish();
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
					}

				});
	}

	/**
	 * 前往最新一期商品详情的网络请求
	 */
	private void init_GetGoDetailData() {
		RequestParams params = new RequestParams();
		params.put("fid", newsGoodsid);
		params.put("auth", auth);
		HttpUtil.get("https://m.shop.example/wap/goods/goodsInfo", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						LogUtils.i("头部信息————————", "" + response);
						try {
							String ok = response.getString("ok");
							if ("n".equals(ok)) {
								Toast.makeText(GoodsDetailsActivity.this,
										response.getString("info"),
										Toast.LENGTH_SHORT).show();
							} else {
								// Set before init_view so the rebuilt screen configures its banner
								// again.
								isfirst=true;
								JSONObject res = response.getJSONObject("data");
								goodStatus = res.getString("goodState");
								String isfuka = res.getString("isfuka");
								if("1".equals(isfuka)){
									isFuka = true;
								}else{
									isFuka = false;
								}
								// fid must change before init_view, because every request started
								// during the rebuild reads this field.
								fid = newsGoodsid;
								page = 0;
								init_view();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
					}

				});
	}

	/**
	 * 福利码网路请求
	 */
	private void init_GetCodes() {

		RequestParams params = new RequestParams();
		params.put("gid", fid);
		params.put("auth", auth);
		HttpUtil.get("https://m.shop.example/Wap/goods/getcodes", params,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						LogUtils.i("福购码", "" + response);
						try {
							String ok = response.getString("ok");
							if ("n".equals(ok)) {
								Toast.makeText(GoodsDetailsActivity.this,
										response.getString("info"),
										Toast.LENGTH_SHORT).show();
							} else {
								final JSONObject obj = response.getJSONObject("data");
								final JSONArray res = obj.getJSONArray("codes");
								// Read once per response and passed unchanged to the code display
								// screen.
								wcode = response.getJSONObject("data").getString(
										"wcode");
								// With no codes the banner shows an invitation and gets no click
								// listener.
								if (res.length() > 0) {
									text_tips.setText("你当前拥有" + res.length()
											+ "个福购码");
									text_tips
											.setOnClickListener(new OnClickListener() {
												
												@Override
												public void onClick(View v) {
													// The JSONArray is copied into a String array when
													// the banner is tapped. An entry that fails to read
													// stays null.
													String[] array = new String[res
															.length()];
													for (int j = 0; j < res.length(); j++) {
														try {
															array[j] = res
																	.getString(j);
														} catch (JSONException e) {
															e.printStackTrace();
														}
													}
													try {
														String isthree = obj.getString("isthree");
														// goodStatus is read at click time, so the second
														// and third codes are only sent when the latest
														// known status is alreadyMore and the response
														// flagged isthree as "1"; in every other case both
														// are sent as empty strings.
														if("1".equals(isthree) &&
																"alreadyMore".equals(goodStatus)){
															secondcode = obj.getString("secondcode");
															threecode = obj.getString("threecode");
														}else{
															secondcode = "";
															threecode = "";
														}
														Intent i = new Intent();
														i.setClass(GoodsDetailsActivity.this,
																DisplayCodeActivity.class);
														i.putExtra("codes", array);
														i.putExtra("wcode",wcode);
														i.putExtra("secondcode",secondcode);
														i.putExtra("threecode",threecode);
														startActivity(i);
													} catch (JSONException e) {
														e.printStackTrace();
													}
												}
											});
								} else {
									text_tips.setText("您还没有参加本期福利购哦！");
								}

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					// A failed code request leaves the tips banner with its layout text.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
					}

				});
	}

	/**
	 * Bound in init_view for signed-in users only; it is written by init_GetCodes.
	 */
	private TextView text_tips;

	/**
	 * 设置进度条布局数据
	 * 
	 * @param res
	 */
	private void setDatatoProgressLayout(JSONObject res) {
		try {
			text_totalnumber.setText(res.getString("total"));
			text_joinnumber.setText(res.getString("join"));
			text_remainnumber.setText(res.getString("remain"));
			progress_goodsdetail.setProgress((int) ((Float.parseFloat(res
					.getString("join")) / Float.parseFloat(res
					.getString("total"))) * 100));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置已揭晓单人布局数据
	 * 
	 * @param res
	 */
	private void setDatatoAlreadyLayout(final JSONObject res) {
		try {
			imageLoader.displayImage(res.getString("avatar"),
					image_already_winnerlogo, Constant.init_ImageOption());
			text_already_winnername.setText(res.getString("username"));
			text_already_joinnumber.setText(res.getString("number") + "人次");
			text_already_time.setText(res.getString("jxTime"));
			text_already_winnumber.setText(res.getString("onecode"));
			btn_already_info.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent();
					// The goods id goes under the "fid" extra key.
					i.putExtra("fid", fid);
					i.setClass(GoodsDetailsActivity.this,
							OpenDetailActivity.class);
					startActivity(i);
				}
			});
			LogUtils.i("一等奖获取者id", res + "");
			final String winnerUid = res.getString("uid");
			text_already_winnername.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent();
					// The winner's uid is passed under the same "fid" key that onItemClick uses
					// for profile screens.
					i.putExtra("fid", winnerUid);
					i.setClass(GoodsDetailsActivity.this,
							OtherInfoActivity.class);
					startActivity(i);
				}
			});
			image_already_winnerlogo.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent();
					i.putExtra("fid", winnerUid);
					i.setClass(GoodsDetailsActivity.this,
							OtherInfoActivity.class);
					startActivity(i);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置开奖中倒计时布局数据
	 * 
	 * @param res
	 */
	private void setDatatoDowningLayout(final JSONObject res) {
		try {
			int time = res.getInt("pubshTimer");
			// A value of 0 means the countdown is already over, so the tip is shown at once.
			if (time == 0) {
				layout_counttips.setVisibility(View.VISIBLE);
			}
			timer_down.start(time);
			timer_down.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
				@Override
				public void onEnd(CountdownView cv) {
					layout_counttips.setVisibility(View.VISIBLE);
					init_nounceGoods();
				}
			});
			btn_countDown_openinfo.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent();
					try {
						// kjDetail is read when the button is clicked. If the key is missing, the
						// screen still opens without that extra.
						i.putExtra("opendetail", res.getString("kjDetail"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					i.setClass(GoodsDetailsActivity.this,
							OpenDetailInternetActivity.class);
					startActivity(i);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置三人中奖布局
	 * 
	 * @param res
	 */
	private void setDatatoAlreadyMoreLayout(final JSONObject res) {
		try {
			JSONArray ja = res.getJSONArray("data");
			text_firstname.setText(ja.getJSONObject(0).getString("username"));
			text_secondname.setText(ja.getJSONObject(1).getString("username"));
			text_thirtyname.setText(ja.getJSONObject(2).getString("username"));
			imageLoader.displayImage(ja.getJSONObject(0).getString("avatar"),
					image_firstlogo);
			imageLoader.displayImage(ja.getJSONObject(1).getString("avatar"),
					image_secondlogo);
			imageLoader.displayImage(ja.getJSONObject(2).getString("avatar"),
					image_thirtylogo);
			text_jiexiaomoretime.setText(res.getString("jxTime"));
			text_more_winnumber.setText(res.getString("onecode"));
			final String firstuid = ja.getJSONObject(0).getString("uid");
			final String seconduid = ja.getJSONObject(1).getString("uid");
			final String thirtyuid = ja.getJSONObject(2).getString("uid");
			// As in the single-winner section, the info button opens the open details for this
			// goods, and each name and avatar opens the matching winner's profile.
			btn_more_info.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent();
					i.putExtra("fid", fid);
					i.setClass(GoodsDetailsActivity.this,
							OpenDetailActivity.class);
					startActivity(i);
				}
			});
			text_thirtyname.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent();
					i.putExtra("fid", thirtyuid);
					i.setClass(GoodsDetailsActivity.this,
							OtherInfoActivity.class);
					startActivity(i);
				}
			});
			image_thirtylogo.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent();
					i.putExtra("fid", thirtyuid);
					i.setClass(GoodsDetailsActivity.this,
							OtherInfoActivity.class);
					startActivity(i);
				}
			});
			text_secondname.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent();
					i.putExtra("fid", seconduid);
					i.setClass(GoodsDetailsActivity.this,
							OtherInfoActivity.class);
					startActivity(i);
				}
			});
			image_secondlogo.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent();
					i.putExtra("fid", seconduid);
					i.setClass(GoodsDetailsActivity.this,
							OtherInfoActivity.class);
					startActivity(i);
				}
			});
			text_firstname.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent();
					i.putExtra("fid", firstuid);
					i.setClass(GoodsDetailsActivity.this,
							OtherInfoActivity.class);
					startActivity(i);
				}
			});
			image_firstlogo.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent();
					i.putExtra("fid", firstuid);
					i.setClass(GoodsDetailsActivity.this,
							OtherInfoActivity.class);
					startActivity(i);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Formats the current time as year-month-day hour:minute and shows it as the last-refresh
	 * label of the scroll view.
	 */
	private String getTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)
				.format(new Date());
	}

	@Override
	public void onLoadMore() {
		page++;
		init_GetBottomData(page);
	}

	@Override
	public void onRefresh() {
		isfirst=true;
		page = 0;
		init_GetGoodsData(fid);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent i = new Intent();
		// The position indexes datalist directly, since the list view has no header rows added
		// here.
		i.putExtra("fid", datalist.get(position).getUid());
		i.setClass(this, OtherInfoActivity.class);
		startActivity(i);
	}

	/**
	 * 加载对应状态的布局并绑定其控件
	 * 
	 * @param resource
	 * @return
	 */
	private View inflateStatusView(int resource) {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		View view = LayoutInflater.from(this).inflate(resource, null);
		view.setLayoutParams(lp);
		switch (resource) {
		case R.layout.goodsdetail_status_already:
			image_already_winnerlogo = (ImageView) view.findViewById(R.id.image_winnerlogo);
			text_already_winnername = (TextView) view.findViewById(R.id.text_winnername);
			text_already_joinnumber = (TextView) view.findViewById(R.id.text_joinnumber);
			text_already_time = (TextView) view.findViewById(R.id.text_time);
			text_already_winnumber = (TextView) view.findViewById(R.id.text_winnumber);
			btn_already_info = (Button) view.findViewById(R.id.btn_info);
			break;
		case R.layout.goodsdetail_status_alreadymore:
			text_firstname = (TextView) view.findViewById(R.id.text_firstname);
			text_secondname = (TextView) view.findViewById(R.id.text_secondname);
			text_thirtyname = (TextView) view.findViewById(R.id.text_thirtyname);
			image_firstlogo = (ImageView) view.findViewById(R.id.image_firstlogo);
			image_secondlogo = (ImageView) view.findViewById(R.id.image_secondlogo);
			image_thirtylogo = (ImageView) view.findViewById(R.id.image_thirtylogo);
			text_more_winnumber = (TextView) view.findViewById(R.id.text_more_winnumber);
			text_jiexiaomoretime = (TextView) view.findViewById(R.id.text_jiexiaomoretime);
			btn_more_info = (Button) view.findViewById(R.id.btn_more_info);
			break;
		case R.layout.goodsdetail_status_countdown:
			timer_down = (CountdownView) view.findViewById(R.id.timer_down);
			btn_countDown_openinfo = (Button) view.findViewById(R.id.btn_openinfo);
			layout_counttips = (RelativeLayout) view.findViewById(R.id.layout_counttips);
			break;
		case R.layout.goodsdetail_status_detail:
			text_totalnumber = (TextView) view.findViewById(R.id.text_totalnumber);
			text_joinnumber = (TextView) view.findViewById(R.id.text_joinnumber);
			text_remainnumber = (TextView) view.findViewById(R.id.text_remainnumber);
			progress_goodsdetail = (ProgressBar) view.findViewById(R.id.progress_goodsdetail);
			break;
		// The detail-more layout, or any other layout, is returned without binding any fields.
		default:
			break;
		}
		return view;
	}

	/**
	 * 获取参与记录
	 * 
	 * @param page
	 */
	private void init_GetBottomData(final int page) {
		RequestParams params = new RequestParams();
		params.put("fid", fid);
		params.put("page", page);
		params.put("limit", 10);
		HttpUtil.get("https://m.shop.example/wap/goods/getJoinLists", params,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						// Clearing happens only after the response arrives, so the old rows stay
						// visible while a refresh is in flight.
						if (page == 0) {
							datalist.clear();
						}
						try {
							JSONArray res = response.getJSONArray("data");
							// 不足一页时关闭加载更多
							if (res.length() < 10) {
								mScrollView.setPullLoadEnable(false);
							} else {
								mScrollView.setPullLoadEnable(true);
							}
							LogUtils.i("参与记录--", "" + res);
							for (int i = 0; i < res.length(); i++) {
								JoinList bean = new JoinList();
								bean.setAvatar(res.getJSONObject(i).getString("avatar"));
								bean.setCountry(res.getJSONObject(i).getString("country"));
								bean.setCreatetime(res.getJSONObject(i).getString("createtime"));
								bean.setGid(res.getJSONObject(i).getString("gid"));
								bean.setGo_number(res.getJSONObject(i).getString("go_number"));
								bean.setIp(res.getJSONObject(i).getString("ip"));
								bean.setOdid(res.getJSONObject(i).getString("odid"));
								bean.setUid(res.getJSONObject(i).getString("uid"));
								bean.setUsername(res.getJSONObject(i).getString("username"));
								bean.setWays(res.getJSONObject(i).getString("ways"));
								// Each row's JSON fields are copied into a JoinList bean; a
								// missing key aborts the rest of the page.
								datalist.add(bean);
							}
							joinListAdapter.notifyDataSetChanged();
						} catch (JSONException e) {
							e.printStackTrace();
							// A response that fails to parse also switches load-more off, so
							// auto-load does not keep requesting the same page.
							mScrollView.setPullLoadEnable(false);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						// onLoad ends the refresh and load-more spinners; it runs from both
						// onFailure and onFinish.
						onLoad();
						Toast.makeText(GoodsDetailsActivity.this,
								"服务器连接失败，请稍后再试！", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onFinish() {
						super.onFinish();
						onLoad();
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
					}

				});
	}

	/**
	 * Both rows pass sid. Past results is started for a result because it can send back a period
	 * to show.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_sunshare:
			// 往期晒单
			Intent j = new Intent();
			j.setClass(GoodsDetailsActivity.this, PastSunActivity.class);
			j.putExtra("sid", sid);
			startActivity(j);
			break;

		case R.id.layout_oldjiexiao:
			// 往期揭晓
			Intent i = new Intent();
			i.setClass(GoodsDetailsActivity.this, PastWinActivity.class);
			i.putExtra("sid", sid);
			startActivityForResult(i, 0);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads only when the returned intent explicitly sets isDirectFinish to false, since the
		// default is true. It then switches fid to the period that was sent back. The request code
		// is not checked, and 0 is the canceled result code.
		if (resultCode == 0 && !data.getBooleanExtra("isDirectFinish", true)) {
			fid = data.getStringExtra("fid");
			init_GetGoodsData(fid);
		}
	}

	/**
	 * Fetches only the goods state for the given id; the parameter shadows the field. On success
	 * it stores goodState, clears both lists and the content frame, and calls init_view, which
	 * starts the header and join requests again. Callers that need a fresh start set page and
	 * isfirst beforehand.
	 */
	private void init_GetGoodsData(String fid) {
		RequestParams params = new RequestParams();
		params.put("goodsid", fid);
		HttpUtil.get("https://m.shop.example/wap/goods/getGoodsTate", params,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							String ok = response.getString("ok");
							if ("n".equals(ok)) {
								Toast.makeText(GoodsDetailsActivity.this,
										response.getString("info"),
										Toast.LENGTH_SHORT).show();
							} else {
								goodStatus = response.getJSONObject("data")
										.getString("goodState");
								LogUtils.i("重新加载", "数据正在重新加载");
								imagelist.clear();
								datalist.clear();
								layout_parentcontent.removeAllViews();
								// init_view reads goodStatus, so it has to be assigned before the
								// rebuild starts.
								init_view();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						Toast.makeText(GoodsDetailsActivity.this,
								"服务器连接失败，请稍后再试！", Toast.LENGTH_SHORT).show();
					};

					@Override
					public void onFinish() {
						super.onFinish();
					};

				});

	}

	/**
	 * 加入购物车点击多夫和加入单照列表
	 * 
	 * @param fid
	 * @param jumpToShopCar
	 */
	private void init_AddToCart(String fid, final boolean jumpToShopCar) {
		DialogUtil.DialogShow(this);
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("fid", fid);
		params.put("auth", auth);
		params.put("ways", way);
		client.post("https://m.shop.example/wap/Jason/addToCart", params,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							String ok = response.getString("ok");
							if ("n".equals(ok)) {
								Toast.makeText(GoodsDetailsActivity.this,
										response.getString("info"),
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(GoodsDetailsActivity.this,
										"加入成功", Toast.LENGTH_SHORT).show();
								Intent mIntent = new Intent(
										"COM.EXAMPLE.DORVOBEX.ACTION_ADD_OR_DEL_SHOPCAR");
								// The broadcast goes out on every successful add, whether or not
								// the screen then jumps.
								sendBroadcast(mIntent);
								// When jumping is requested, the registered callback runs first
								// (if there is one) and then this screen closes.
								if (jumpToShopCar) {
									if (shopCallback != null) {
										shopCallback.setShopCar();
									}
									finish();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						DialogUtil.DialogDismiss();
						Toast.makeText(GoodsDetailsActivity.this,
								"服务器连接失败，请稍后再试！", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onFinish() {
						super.onFinish();
						DialogUtil.DialogDismiss();
					}

				});
	}

	/**
	 * Stops both spinners of the scroll view and stamps the refresh-time label with the current
	 * time.
	 */
	private void onLoad() {
		mScrollView.stopRefresh();
		mScrollView.stopLoadMore();
		mScrollView.setRefreshTime(getTime());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 计时完成继续刷新网络
	 */
	private void init_nounceGoods() {
		RequestParams params = new RequestParams();
		params.put("fid", fid);
		HttpUtil.get("https://m.shop.example/wap/Jason/nounceGoods", params,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							String ok = response.getString("ok");
							LogUtils.i("揭晓商品  倒计时",response+"");
							if ("n".equals(ok)) {
								Toast.makeText(GoodsDetailsActivity.this,
										response.getString("info"),
										Toast.LENGTH_SHORT).show();
							} else {
								if("failure".equals(ok)){
								// For example, a time of 5000 polls again after about 5 seconds.
								// The loop continues until the answer is something other than
								// "failure" or "n".
								timeCount = new TimeCount(response.getLong("time"),1000);
								timeCount.start();
								}else{
									sendBroadcast(new Intent("COM.EXAMPLE.DORVOBEX.ACTION_RECENTREFERESH"));
									isfirst=true;
									page = 0;
									init_GetGoodsData(fid);
									
								}
								
								
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString, throwable);
					}

				});
	}
	/**
	 * One-shot delay for init_nounceGoods. It ticks every 1000 ms, ignores the ticks, and polls
	 * again when it finishes.
	 */
	class TimeCount extends CountDownTimer{
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
		}
		@Override
		public void onFinish() {//计时完毕时触发
			LogUtils.i("揭晓结果刷新","刷新");
			init_nounceGoods();
		}
		@Override
		public void onTick(long millisUntilFinished) {//计时过程显示
		}
	}
	/**
	 * Lets another component react when an add-to-cart here wants to jump to the cart.
	 */
	public interface ShopCarCallback {
		public void setShopCar();
	}

	/**
	 * Replaces the single static callback; a later call overwrites an earlier one.
	 */
	public static void setShopCarCallback(ShopCarCallback callback) {
		shopCallback = callback;
	}

	/**
	 * Maps the three radio ids to way "1", "2" or "3". Any other id leaves way as it was.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.radio_way1:
			way = "1";
			break;
		case R.id.radio_way2:
			way = "2";
			break;
		case R.id.radio_way3:
			way = "3";
			break;
		}
	}
}

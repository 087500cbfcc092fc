/*
 * Builds the home screen: a pull-to-refresh scroll view that wraps an inflated home layout with an
 * image banner, a scrolling list of winners, three "latest announced" slots, shortcut entries and
 * a four-tab goods area. Creating the view wires up the widgets and starts four independent HTTP
 * requests (banner, latest announced, winner notices, top-class links). Their async handlers fill
 * shared fields and lists, and click listeners read those later. Refresh and load-more do not load
 * tab goods here; they broadcast a page number and a tab index, and a receiver registered in
 * onCreateView reacts to completion and reload broadcasts. Countdown slots query the draw status
 * again when their timers end, and may chain TimeCount retries until the server reports a result,
 * which triggers a reload broadcast.
 */
package com.example.fulibuy.first;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.fulibuy.fifty.ChongZhiActivity;
import com.example.fulibuy.fragment.HomeGoodsFragment1;
import com.example.fulibuy.fragment.HomeGoodsFragment2;
import com.example.fulibuy.fragment.HomeGoodsFragment3;
import com.example.fulibuy.fragment.HomeGoodsFragment4;
import com.example.fulibuy.model.BannerList;
import com.example.fulibuy.model.HomeNewNounce;
import com.example.fulibuy.model.HomeNotice;
import com.example.fulibuy.utils.BaseFragment;
import com.example.fulibuy.utils.Constant;
import com.example.fulibuy.utils.HttpUtil;
import com.example.fulibuy.utils.LogUtils;
import com.example.fulibuy.utils.OnTabSelectListener;
import com.example.fulibuy.utils.ViewFindUtils;
import com.example.fulibuy.view.AutoScrollTextView;
import com.example.fulibuy.view.CommonTabLayout;
import com.example.fulibuy.view.CustomTabEntity;
import com.example.fulibuy.view.ImageCycleView;
import com.example.fulibuy.view.MyTabWidget;
import com.example.fulibuy.view.TabEntity;
import com.example.fulibuy.view.XScrollView;
import com.dorvobex.R;
import com.dorvobex.banner.CBViewHolderCreator;
import com.dorvobex.banner.ConvenientBanner;
import com.dorvobex.banner.NetworkImageHolderView;
import com.dorvobex.banner.OnItemClickListener;
import com.dorvobex.countdown.CountdownView;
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
 * 主页面
 **/

@SuppressLint("CutPasteId")
public class HomeFragment extends BaseFragment implements XScrollView.IXScrollViewListener,
		View.OnClickListener {
	/**
	 * Root view inflated in onCreateView; initViews looks up the scroll view through this field,
	 * not through the onViewCreated parameter, so it must be set before onViewCreated runs.
	 */
	private View view;
	private TextView text_more;
	private XScrollView mScrollView;
	private Handler mHandler;
	private FrameLayout layout_banner;
	private ImageLoader imageLoader;
	private ConvenientBanner convenientBanner;// 顶部广告图片管理器
	private LinearLayout layout_paycard, layout_pk, layout_find, layout_share,
			layout_class, layout_gongping, layout_zero, layout_paycenter;
	/**
	 * Thumbnail, title and status container for each of the three latest-announced slots; slot n
	 * shows entry n of newNounceList.
	 */
	private ImageView recentimage1, recentimage2, recentimage3;
	private TextView text_num;
	private TextView text_num1;
	private TextView text_num2;
	private TextView text_content1, text_content2, text_content3;
	private RelativeLayout layout_recent1, layout_recent2, layout_recent3;
	private LinearLayout layout_timedown1, layout_timedown2, layout_timedown3;
	private AutoScrollTextView winner_Name;
	private CountdownView timerView, timerView1, timerView2;
	/**
	 * Retry timer for the draw-status query; each "failure" response replaces this reference with
	 * a new timer.
	 */
	private TimeCount timeCount;
	private MyTabWidget mTopIndicator;
	private MyPagerAdapter mAdapter;
	public static final String TAG = "HomeFragment";
	/**
	 * Links from the topClass response, handed to shortcut screens as extras; they stay null until
	 * that response arrives, so a click before then passes a null extra.
	 */
	private String fx, fgkt, gpgz, zerolink;
	private List<ImageCycleView.ImageInfo> list = new ArrayList<ImageCycleView.ImageInfo>();
	private Activity mActivity;
	/**
	 * Page index sent in the tab-loading broadcasts: reset to 0 on refresh and tab change, raised
	 * by one on each load-more.
	 */
	private int page = 0;
	private List<HomeNotice> noticeList = new ArrayList<HomeNotice>();// 存储中奖公告数据
	/**
	 * Filled by init_GetNewsNounce in response order, and only the first three entries drive the
	 * slots; it is cleared before every reload, because new entries are appended and the slots
	 * always read indices 0 to 2.
	 */
	private List<HomeNewNounce> newNounceList = new ArrayList<HomeNewNounce>();
	private RelativeLayout layout_tips1, layout_tips2, layout_tips3;
	/**
	 * Display strings built alongside noticeList in the same loop iteration, so a click position
	 * in the scrolling text picks the matching noticeList entry.
	 */
	private ArrayList<String> nameList = new ArrayList<String>();
	/**
	 * Parallel to images: images feeds the banner and imagelist supplies the click URL at the same
	 * position.
	 */
	private List<BannerList> imagelist = new ArrayList<BannerList>();
	List<String> images = new ArrayList<String>();
	/**
	 * Currently selected tab position (0 to 3), sent with every page broadcast so the listener
	 * knows which tab to load.
	 */
	private int new_index = 0;

	CommonTabLayout tabLayout;
	/**
	 * Tab entities built in initViews; mTitles and both icon arrays are indexed by the same i, so
	 * all three must have the same length and order, and that order matches the four fragments
	 * added to mFragments.
	 */
	private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();
	private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
	private final String[] mTitles = { "最热", "剩余", "最新", "价值" };
	private int[] mIconUnselectIds = { R.drawable.tab_home_unselect,
			R.drawable.tab_speech_unselect, R.drawable.tab_contact_unselect,
			R.drawable.tab_more_unselect };
	private int[] mIconSelectIds = { R.drawable.tab_home_select,
			R.drawable.tab_speech_select, R.drawable.tab_contact_select,
			R.drawable.tab_more_select };

	/**
	 * Plain factory; the fragment has no arguments, and all data comes from network requests in
	 * initViews.
	 */
	public static HomeFragment newInstance() {
		return new HomeFragment();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The activity is kept for the contexts, intents, toasts and broadcasts used inside the
		// async callbacks and the receiver.
		mActivity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The receiver is registered once per view creation and unregistered in onDestroyView, so
		// the two calls stay paired across view re-creation.
		view = inflater.inflate(R.layout.act_scroll_view, null, false);
		registerBroadcastReceiver();
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Runs after the root view exists; it wires the widgets and starts every initial request.
		initViews();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * 获取最新揭晓数据
	 **/
	private void init_GetNewsNounce() {
		// Requests the latest-announced list and parses each element into a HomeNewNounce. The
		// username is read only for "already"/"alreadyMore" states and the push time only for
		// "countDown"/"countDownMore", so other fields keep their defaults. A JSONException stops
		// parsing at the failing element but keeps the entries already added.
		HttpUtil.get("https://m.shop.example/wap/Jason/newsNounce",
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);

						try {
							JSONArray res = response.getJSONArray("data");
							System.out.println("最新揭晓-----" + res);
							for (int i = 0; i < res.length(); i++) {
								HomeNewNounce bean = new HomeNewNounce();
								String goodstate = res.getJSONObject(i)
										.getString("goodState");
								if ("already".equals(goodstate)
										|| "alreadyMore".equals(goodstate)) {
									bean.setUsername(res.getJSONObject(i)
											.getString("username"));
								}
								if ("countDown".equals(goodstate)
										|| "countDownMore".equals(goodstate)) {
									bean.setPushTime(res.getJSONObject(i)
											.getInt("puhsTime"));
								}
								bean.setGid(res.getJSONObject(i).getString(
										"gid"));
								bean.setG_uid(res.getJSONObject(i).getString(
										"g_uid"));
								bean.setTitle(res.getJSONObject(i).getString(
										"title"));
								bean.setGoodState(res.getJSONObject(i)
										.getString("goodState"));
								bean.setIsfuka(res.getJSONObject(i).getInt(
										"isfuka"));
								bean.setJxTime(res.getJSONObject(i).getString(
										"jxTime"));
								bean.setThumb(res.getJSONObject(i).getString(
										"thumb"));
								newNounceList.add(bean);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// With fewer than three entries nothing is rendered, and the slots keep
						// whatever views they had; for example, two entries return here, and the
						// thumbnails, titles and click handlers below are not updated.
						if (newNounceList.size() < 3) {// 三个揭晓位未齐
							return;
						}

						// Slot 0, announced case: the container is emptied before the announced
						// layout is added, so a countdown view left by an earlier load is
						// replaced. The winner's name opens the goods details screen using the
						// cached state.
						if ("already".equals(newNounceList.get(0)
								.getGoodState())
								|| "alreadyMore".equals(newNounceList.get(0)
										.getGoodState())) {// 已揭晓
							View layout_already = LayoutInflater.from(
									mActivity).inflate(
									R.layout.home_newnounce_already, null);
							layout_timedown1.removeAllViews();
							text_num = (TextView) layout_already
									.findViewById(R.id.text_num);
							layout_timedown1.addView(layout_already);
							text_num.setText(newNounceList.get(0)
									.getUsername());
							text_num.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// The isfuka extra is added only when the cached flag is 1; in
									// the other branch it is not put at all.
									if (newNounceList.get(0).getIsfuka() == 1) {// 跳到夺宝傅卡中去
										Intent i = new Intent();
										i.putExtra("goodstatus", newNounceList
												.get(0).getGoodState());
										i.putExtra("isfuka", true);
										i.putExtra("fid", newNounceList.get(0)
												.getGid() + "");
										i.setClass(mActivity,
												GoodsDetailsActivity.class);
										startActivity(i);
									} else {
										Intent i = new Intent();
										i.putExtra("goodstatus", newNounceList
												.get(0).getGoodState());
										i.putExtra("fid", newNounceList.get(0)
												.getGid() + "");
										i.setClass(mActivity,
												GoodsDetailsActivity.class);
										startActivity(i);
									}
								}
							});
						} else if ("countDown".equals(newNounceList.get(0)
								.getGoodState())
								|| "countDownMore".equals(newNounceList.get(0)
										.getGoodState())) {// 倒计时
							// Slot 0, countdown case: inflates the countdown layout, whose tip
							// view is hidden until the draw time passes.
							View layout_nouncing = LayoutInflater.from(
									mActivity).inflate(
									R.layout.home_timedown_ing, null);
							layout_timedown1.removeAllViews();
							timerView = (CountdownView) layout_nouncing
									.findViewById(R.id.timerView);
							layout_tips1 = (RelativeLayout) layout_nouncing
									.findViewById(R.id.layout_tips);
							layout_timedown1.addView(layout_nouncing);
							final long time = newNounceList.get(0)
									.getPushTime();
							// A positive push time starts the countdown, and its end shows the tip
							// and queries the draw status. A zero or negative time means the time
							// has already passed, so the tip and the query happen at once.
							if (time > 0) {
								timerView.start(time);
								timerView
										.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {

											@Override
											public void onEnd(CountdownView cv) {
												// Any exception from showing the tip or starting the
												// query is caught and dropped inside the timer
												// callback.
												try {
													layout_tips1
															.setVisibility(View.VISIBLE);
													init_nounceGoods(newNounceList
															.get(0).getGid());
												} catch (Exception e) {
												}
											}
										});
							} else {
								layout_tips1.setVisibility(View.VISIBLE);
								init_nounceGoods(newNounceList.get(0).getGid());
							}
						}

						// Slot 1 follows the same rules as slot 0, using text_num1, timerView1 and
						// layout_tips2.
						if ("already".equals(newNounceList.get(1)
								.getGoodState())
								|| "alreadyMore".equals(newNounceList.get(1)
										.getGoodState())) {
							View layout_already = LayoutInflater.from(
									mActivity).inflate(
									R.layout.home_newnounce_already, null);
							layout_timedown2.removeAllViews();
							text_num1 = (TextView) layout_already
									.findViewById(R.id.text_num);
							layout_timedown2.addView(layout_already);
							text_num1.setText(newNounceList.get(1)
									.getUsername());
							text_num1.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									if (newNounceList.get(1).getIsfuka() == 1) {// 跳到夺宝傅卡中去
										Intent i = new Intent();
										i.putExtra("goodstatus", newNounceList
												.get(1).getGoodState());
										i.putExtra("isfuka", true);
										i.putExtra("fid", newNounceList.get(1)
												.getGid() + "");
										i.setClass(mActivity,
												GoodsDetailsActivity.class);
										startActivity(i);
									} else {
										Intent i = new Intent();
										i.putExtra("goodstatus", newNounceList
												.get(1).getGoodState());
										i.putExtra("fid", newNounceList.get(1)
												.getGid() + "");
										i.setClass(mActivity,
												GoodsDetailsActivity.class);
										startActivity(i);
									}
								}
							});
						} else if ("countDown".equals(newNounceList.get(1)
								.getGoodState())
								|| "countDownMore".equals(newNounceList.get(1)
										.getGoodState())) {
							View layout_nouncing = LayoutInflater.from(
									mActivity).inflate(
									R.layout.home_timedown_ing, null);
							layout_timedown2.removeAllViews();
							timerView1 = (CountdownView) layout_nouncing
									.findViewById(R.id.timerView);
							layout_tips2 = (RelativeLayout) layout_nouncing
									.findViewById(R.id.layout_tips);
							layout_timedown2.addView(layout_nouncing);
							final long time = newNounceList.get(1)
									.getPushTime();
							if (time > 0) {
								timerView1.start(time);
								timerView1
										.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {

											@Override
											public void onEnd(CountdownView cv) {
												try {
													layout_tips2
															.setVisibility(View.VISIBLE);
													init_nounceGoods(newNounceList
															.get(1).getGid());
												} catch (Exception e) {
												}
											}
										});
							} else {
								layout_tips2.setVisibility(View.VISIBLE);
								init_nounceGoods(newNounceList.get(1).getGid());
							}
						}

						// Slot 2 follows the same rules, using text_num2, timerView2 and
						// layout_tips3; the container is cleared before inflating, which has the
						// same effect because the layout is inflated with no parent.
						if ("already".equals(newNounceList.get(2)
								.getGoodState())
								|| "alreadyMore".equals(newNounceList.get(2)
										.getGoodState())) {
							View layout_already = LayoutInflater.from(
									mActivity).inflate(
									R.layout.home_newnounce_already, null);
							layout_timedown3.removeAllViews();
							text_num2 = (TextView) layout_already
									.findViewById(R.id.text_num);
							layout_timedown3.addView(layout_already);
							text_num2.setText(newNounceList.get(2)
									.getUsername());
							text_num2.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									if (newNounceList.get(2).getIsfuka() == 1) {// 跳到夺宝傅卡中去
										Intent i = new Intent();
										i.putExtra("goodstatus", newNounceList
												.get(2).getGoodState());
										i.putExtra("isfuka", true);
										i.putExtra("fid", newNounceList.get(2)
												.getGid() + "");
										i.setClass(mActivity,
												GoodsDetailsActivity.class);
										startActivity(i);
									} else {
										Intent i = new Intent();
										i.putExtra("goodstatus", newNounceList
												.get(2).getGoodState());
										i.putExtra("fid", newNounceList.get(2)
												.getGid() + "");
										i.setClass(mActivity,
												GoodsDetailsActivity.class);
										startActivity(i);
									}
								}
							});
						} else if ("countDown".equals(newNounceList.get(2)
								.getGoodState())
								|| "countDownMore".equals(newNounceList.get(2)
										.getGoodState())) {
							layout_timedown3.removeAllViews();
							View layout_nouncing = LayoutInflater.from(
									mActivity).inflate(
									R.layout.home_timedown_ing, null);
							layout_tips3 = (RelativeLayout) layout_nouncing
									.findViewById(R.id.layout_tips);
							timerView2 = (CountdownView) layout_nouncing
									.findViewById(R.id.timerView);
							layout_timedown3.addView(layout_nouncing);
							final long time = newNounceList.get(2)
									.getPushTime();
							if (time > 0) {
								timerView2.start(time);
								timerView2
										.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {

											@Override
											public void onEnd(CountdownView cv) {
												try {
													layout_tips3
															.setVisibility(View.VISIBLE);
													init_nounceGoods(newNounceList
															.get(2).getGid());
												} catch (Exception e) {
												}
											}
										});
							} else {
								layout_tips3.setVisibility(View.VISIBLE);
								init_nounceGoods(newNounceList.get(2).getGid());
							}
						}

						// Thumbnails load into the three slot images regardless of state.
						imageLoader.displayImage(newNounceList.get(0)
								.getThumb(), recentimage1);// 图片
						imageLoader.displayImage(newNounceList.get(1)
								.getThumb(), recentimage2);
						imageLoader.displayImage(newNounceList.get(2)
								.getThumb(), recentimage3);
						// Clicking a slot container fetches the current status from the server
						// through init_GetGoodsData instead of using the cached goodState and
						// isfuka, as the winner-name click above does.
						layout_recent1.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								init_GetGoodsData(newNounceList.get(0).getGid());
							}
						});
						layout_recent2.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								init_GetGoodsData(newNounceList.get(1).getGid());
							}
						});
						layout_recent3.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								LogUtils.i("传输的fid", newNounceList.get(2).getGid());
								init_GetGoodsData(newNounceList.get(2).getGid());
							}
						});

						text_content1.setText(newNounceList.get(0).getTitle());
						text_content2.setText(newNounceList.get(1).getTitle());
						text_content3.setText(newNounceList.get(2).getTitle());
					}

					// Both onFailure and onFinish call onLoad; onFinish runs after success or
					// failure, so the refresh indicators stop either way, and on failure onLoad
					// runs twice.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						onLoad();
					}

					@Override
					public void onFinish() {
						super.onFinish();
						onLoad();
					}
				});
	}

	// 最新揭晓过度状态
	private void init_nounceGoods(final String goodsid) {
		// Asks the server for one goods item's draw status. "n" shows the server message.
		// "failure" means the result is not ready, so a TimeCount waits the returned "time" in
		// milliseconds (for example 5000 gives a new query about 5 s later) and then calls this
		// method again; the loop repeats until another answer comes. Any other value broadcasts
		// ACTION_RECENTREFERESH, which this fragment's own receiver handles by reloading notices
		// and latest-announced data.
		RequestParams params = new RequestParams();
		params.put("fid", goodsid);
		HttpUtil.get("https://m.shop.example/wap/Jason/nounceGoods", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							String ok = response.getString("ok");
							if ("n".equals(ok)) {
								Toast.makeText(mActivity,
										response.getString("info"),
										Toast.LENGTH_SHORT).show();
							} else if ("failure".equals(ok)) {// 倒计时结束后重新查询揭晓状态
								timeCount = new TimeCount(response.getInt(
										"time"), 1000, goodsid);
								timeCount.start();
							} else {
								mActivity
										.sendBroadcast(new Intent(
												"COM.EXAMPLE.DORVOBEX.ACTION_RECENTREFERESH"));// 发送广播，刷新最新揭晓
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
					}
				});
	}

	/**
	 * 获取商品状态
	 **/
	private void init_GetGoodsData(final String fid) {
		// Fetches data.goodState and data.isfuka for a goods id and opens the details screen. An
		// isfuka of 0 sends false and any other value (for example 2) sends true, so unlike the
		// slot clicks the extra is always present. Parse errors are printed and no screen opens.
		RequestParams params = new RequestParams();
		params.put("fid", fid);
		HttpUtil.get("https://m.shop.example/wap/goods/goodsInfo", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						LogUtils.i("商品状态返回resp", response + "");
						try {
							JSONObject res = response.getJSONObject("data");
							final String goodStatus = res
									.getString("goodState");
							final int isfuka = res.getInt("isfuka");
							Intent i = new Intent();
							if (isfuka == 0) {// 不是夺宝傅卡
								i.putExtra("isfuka", false);
							} else {
								i.putExtra("isfuka", true);
							}
							i.setClass(mActivity, GoodsDetailsActivity.class);
							i.putExtra("fid", fid);
							i.putExtra("goodstatus", goodStatus);
							startActivity(i);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
					}
				});
	}

	/**
	 * 获取中奖公告
	 **/
	private void init_GetNoticeData() {
		// Loads winner notices. For each element a display string "恭喜 username 获得 title" goes into
		// nameList and a HomeNotice into noticeList during the same iteration, keeping the two
		// lists aligned by index for click lookups.
		HttpUtil.get("https://m.shop.example/Wap/Jason/getNotice",
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							JSONArray res = response.getJSONArray("data");
							for (int i = 0; i < res.length(); i++) {
								nameList.add("恭喜  " +
										res.getJSONObject(i).getString(
												"username")
										+ "  获得"
										+ res.getJSONObject(i).getString(
												"title"));
								HomeNotice bean = new HomeNotice();
								bean.setGid(res.getJSONObject(i).getString(
										"gid"));
								bean.setG_uid(res.getJSONObject(i).getString(
										"g_uid"));
								bean.setTitle(res.getJSONObject(i).getString(
										"title"));
								bean.setG_end_time(res.getJSONObject(i)
										.getString("g_end_time"));
								bean.setUsername(res.getJSONObject(i)
										.getString("username"));
								noticeList.add(bean);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// The full list is handed over and scrolling restarts; refresh paths call
						// stopAutoScroll and clear the lists before this request, so the scroller
						// never mixes old and new lines.
						winner_Name.setTextList(nameList);
						winner_Name.startAutoScroll();
						// onLoad runs here on success and again in onFinish, so the refresh
						// indicators stop as soon as the notices render.
						onLoad();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						onLoad();
					}

					@Override
					public void onFinish() {
						super.onFinish();
						onLoad();
					}
				});
	}

	private void initViews() {
		// ImageLoader is the shared singleton and must already be configured elsewhere before
		// displayImage is called on it.
		imageLoader = ImageLoader.getInstance();
		mHandler = new Handler();
		// 滚动的view
		mScrollView = (XScrollView) view.findViewById(R.id.scroll_view);

		// 设置刷新参数
		mScrollView.setPullRefreshEnable(true);
		// Enables pull-to-refresh, pull-to-load-more and automatic loading; registering this
		// fragment as the listener routes those gestures to onRefresh and onLoadMore.
		mScrollView.setPullLoadEnable(true);
		mScrollView.setAutoLoadEnable(true);
		mScrollView.setIXScrollViewListener(this);
		mScrollView.setRefreshTime(getTime());

		// 要添加滚动的View
		View content = LayoutInflater.from(mActivity).inflate(
				R.layout.fragment_home, null);
		// 将要滚动的view加入到scrollview中去
		if (content != null) {
			// The fragment list is cleared first so that building the view again does not add the
			// four tab fragments twice.
			mFragments.clear();
			mFragments.add(HomeGoodsFragment1.getInstance(mActivity));
			mFragments.add(HomeGoodsFragment2.getInstance(mActivity));
			mFragments.add(HomeGoodsFragment3.getInstance(mActivity));
			mFragments.add(HomeGoodsFragment4.getInstance(mActivity));
			// Builds one TabEntity per title with the selected and unselected icons at the same
			// index, for example i = 1 pairs "剩余" with the speech icons.
			for (int i = 0; i < mTitles.length; i++) {
				mTabEntities.add(new TabEntity(mTitles[i], mIconSelectIds[i],
						mIconUnselectIds[i]));
			}
			tabLayout = (CommonTabLayout) ViewFindUtils.find(content,
					R.id.tl_home);
			// Hands the tab layout the activity, the id of the container that hosts the tab
			// content and the fragment list; tab 0 is selected at start.
			tabLayout.setTabData(mTabEntities, getActivity(), R.id.fl_change,
					mFragments);
			tabLayout.setCurrentTab(0);
			// Switching tabs re-enables load-more, resets page to 0 and broadcasts the new index;
			// for example, selecting tab 2 sends page 0 and new_index 2, and a later load-more
			// sends page 1 with new_index 2.
			tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
				@Override
				public void onTabSelect(int position) {
					mScrollView.setPullLoadEnable(true);
					tabLayout.setCurrentTab(position);
					new_index = position;
					page = 0;
					Intent mIntent = new Intent("COM.EXAMPLE.DORVOBEX.ACTION_CHANGEiNDEX");
					mIntent.putExtra("page", 0);
					mIntent.putExtra("new_index", new_index);
					mActivity.sendBroadcast(mIntent);
				}

				@Override
				public void onTabReselect(int position) {
				}
			});
			
			
			text_more = (TextView) content.findViewById(R.id.text_more);

			convenientBanner = (ConvenientBanner) content
					.findViewById(R.id.convenientBanner);
			layout_banner = (FrameLayout) content
					.findViewById(R.id.layout_banner);
			winner_Name = (AutoScrollTextView) content
					.findViewById(R.id.auto_name);
			recentimage1 = (ImageView) content.findViewById(R.id.recentimage1);
			recentimage2 = (ImageView) content.findViewById(R.id.recentimage2);
			recentimage3 = (ImageView) content.findViewById(R.id.recentimage3);
			layout_recent1 = (RelativeLayout) content
					.findViewById(R.id.layout_recent1);
			layout_recent2 = (RelativeLayout) content
					.findViewById(R.id.layout_recent2);
			layout_recent3 = (RelativeLayout) content
					.findViewById(R.id.layout_recent3);
			text_content1 = (TextView) content.findViewById(R.id.text_content1);
			text_content2 = (TextView) content.findViewById(R.id.text_content2);
			text_content3 = (TextView) content.findViewById(R.id.text_content3);
			layout_timedown1 = (LinearLayout) content
					.findViewById(R.id.layout_timedown1);
			layout_timedown2 = (LinearLayout) content
					.findViewById(R.id.layout_timedown2);
			layout_timedown3 = (LinearLayout) content
					.findViewById(R.id.layout_timedown3);
			layout_paycard = (LinearLayout) content
					.findViewById(R.id.layout_paycard);
			layout_pk = (LinearLayout) content.findViewById(R.id.layout_pk);
			layout_find = (LinearLayout) content.findViewById(R.id.layout_find);
			layout_share = (LinearLayout) content
					.findViewById(R.id.layout_share);
			layout_class = (LinearLayout) content
					.findViewById(R.id.layout_class);
			layout_gongping = (LinearLayout) content
					.findViewById(R.id.layout_gongping);
			layout_zero = (LinearLayout) content.findViewById(R.id.layout_zero);
			layout_paycenter = (LinearLayout) content
					.findViewById(R.id.layout_paycenter);
			text_more.setOnClickListener(this);
			layout_paycard.setOnClickListener(this);
			layout_pk.setOnClickListener(this);
			layout_find.setOnClickListener(this);
			layout_share.setOnClickListener(this);
			layout_class.setOnClickListener(this);
			layout_gongping.setOnClickListener(this);
			layout_zero.setOnClickListener(this);
			layout_paycenter.setOnClickListener(this);
		}
		// The inflated home layout becomes the scroll view's content; the widget lookups above run
		// against it before it is attached.
		mScrollView.setView(content);

		// 中奖信息单个点击
		winner_Name.setOnItemClickListener(new AutoScrollTextView.OnItemClickListener() {

			@Override
			public void onItemClick(int position) {
				String gid = noticeList.get(position).getGid();
				init_GetGoodsData(gid);
			}
		});

		// Starts four independent requests whose responses may arrive in any order; each handler
		// writes only its own fields and lists.
		initDisplay();
		init_GetNewsNounce();
		init_GetNoticeData();
		init_getTopClass();
	}

	@Override
	public void onClick(View v) {
		// Each shortcut opens its screen. The find, class, fairness and zero entries pass the
		// links loaded by init_getTopClass. text_more calls the static recent callback only when
		// one is set, since onDestroy clears it.
		switch (v.getId()) {
		case R.id.layout_paycard:
			Intent i_cz = new Intent();
			i_cz.setClass(mActivity, ChongZhiKaActivity.class);
			startActivity(i_cz);
			break;
		case R.id.layout_pk:
			Intent i_pk = new Intent();
			i_pk.setClass(mActivity, PKAreaActivity.class);
			startActivity(i_pk);
			break;
		case R.id.layout_find:
			Intent i_find = new Intent();
			i_find.setClass(mActivity, FindActivity.class);
			i_find.putExtra("fx", fx);
			startActivity(i_find);
			break;
		case R.id.layout_share:
			Intent i_share = new Intent();
			i_share.setClass(mActivity, SunShareActivity.class);
			startActivity(i_share);
			break;
		case R.id.layout_class:
			Intent i_class = new Intent();
			i_class.setClass(mActivity, ClassActivity.class);
			i_class.putExtra("fgkt", fgkt);
			startActivity(i_class);
			break;
		case R.id.layout_gongping:
			Intent i_gongping = new Intent();
			i_gongping.setClass(mActivity, GongPingActivity.class);
			i_gongping.putExtra("gpgz", gpgz);
			startActivity(i_gongping);
			break;
		case R.id.layout_zero:
			Intent i_zero = new Intent();
			i_zero.setClass(mActivity, ZeroActivity.class);
			i_zero.putExtra("source", "home");
			i_zero.putExtra("zerolink", zerolink);
			startActivity(i_zero);
			break;
		case R.id.layout_paycenter:
			Intent i_paycenter = new Intent();
			i_paycenter.setClass(mActivity, ChongZhiActivity.class);
			startActivity(i_paycenter);
			break;
		case R.id.text_more:
			if (Constant.recentCallback != null) {
				Constant.recentCallback.setRecent();
			}
			break;
		}
	}

	// 获取当前日期时间
	private String getTime() {
		// Minute-precision timestamp for the scroll view's "last refreshed" label.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm",
				Locale.CHINA);
		return format.format(new Date());
	}

	/*** 图片管理参数 ***/
	private void initDisplay() {
		// Loads the banner. "n" shows the server message as a long toast; otherwise images and
		// URLs are appended to parallel lists and the banner pages are set with a placeholder,
		// turning every 3000 ms, with page indicators.
		HttpUtil.get("https://m.shop.example/Wap/Single/bannerList",
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						LogUtils.i("图片banner", response + "");
						try {
							String ok = response.getString("ok");
							if ("n".equals(ok)) {
								Toast.makeText(mActivity,
										response.getString("info"),
										Toast.LENGTH_LONG).show();
							} else {
								JSONArray res = response.getJSONArray("data");
								for (int i = 0; i < res.length(); i++) {
									BannerList bean = new BannerList();
									bean.setImages(res.getJSONObject(i)
											.getString("images"));
									bean.setUrl(res.getJSONObject(i).getString(
											"url"));
									images.add(res.getJSONObject(i).getString(
											"images"));
									imagelist.add(bean);

								}

								convenientBanner.setPages(
										new CBViewHolderCreator<NetworkImageHolderView>() {
											@Override
											public NetworkImageHolderView createHolder() {
												return new NetworkImageHolderView();
											}
										}, images, ImageView.ScaleType.CENTER_CROP,
										R.drawable.moren_image)
										.startTurning(3000)
										.setPageIndicator(
												new int[] {
														R.drawable.ic_page_indicator,
														R.drawable.ic_page_indicator_focused })
										.setOnItemClickListener(
												new OnItemClickListener() {

													@Override
													public void onItemClick(
															int position) {
														// Position 0 always opens the zero screen with the
														// zerolink from init_getTopClass, whatever URL the
														// first banner has; every other position opens the
														// web view with the URL stored at the same index in
														// imagelist.
														if (position == 0) {
															Intent i_zero = new Intent();
															i_zero.setClass(
																	mActivity,
																	ZeroActivity.class);
															i_zero.putExtra(
																	"source",
																	"home");
															i_zero.putExtra(
																	"zerolink",
																	zerolink);
															startActivity(i_zero);
														} else {
															Intent i = new Intent();
															i.putExtra(
																	"link",
																	imagelist
																			.get(position)
																			.getUrl());
															i.putExtra("name",
																	"详情");
															i.setClass(
																	mActivity,
																	WebLinkActivity.class);
															startActivity(i);
														}
													}
												});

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
						onLoad();
					}

					@Override
					public void onFinish() {
						super.onFinish();
						onLoad();
					}
				});
	}

	/**
	 * 初始化三大类的链接
	 **/
	private void init_getTopClass() {
		// Reads the shortcut links from a data array in a fixed order: fx at 0, fgkt at 1, gpgz at
		// 2 and zeroLink at 3. If the array is shorter, getJSONObject throws and the later fields
		// stay unset; for example, two elements set fx and fgkt only. This request does not call
		// onLoad.
		HttpUtil.get("https://m.shop.example/Wap/Jason/topClass",
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						LogUtils.i("获取三大类的链接", response + "");
						try {
							String ok = response.getString("ok");
							if ("n".equals(ok)) {
								Toast.makeText(mActivity,
										response.getString("info"),
										Toast.LENGTH_SHORT).show();
							} else {
								JSONArray res = response.getJSONArray("data");
								fx = res.getJSONObject(0).getString("fx");
								fgkt = res.getJSONObject(1).getString("fgkt");
								gpgz = res.getJSONObject(2).getString("gpgz");
								zerolink = res.getJSONObject(3).getString(
										"zeroLink");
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
					}
				});
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Unregisters the receiver registered in onCreateView.
		mActivity.unregisterReceiver(mBroadcastReceiver);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the shared static callbacks when the fragment is destroyed; onClick's null check
		// covers the period when they are unset.
		Constant.commodityCallback = null;
		Constant.recentCallback = null;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Pager adapter serving mFragments and mTitles by position; its count comes from mFragments,
	 * so mTitles must have at least as many entries.
	 */
	private class MyPagerAdapter extends FragmentPagerAdapter {
		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return mFragments.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return mTitles[position];
		}

		@Override
		public Fragment getItem(int position) {
			return mFragments.get(position);
		}

	}

	@Override
	public String getFragmentName() {
		return TAG;
	}

	// 下拉刷新
	@Override
	public void onRefresh() {
		// Pull-to-refresh re-enables load-more, resets the page and broadcasts it for the current
		// tab. Here the page is sent as the String "0", while onLoadMore sends an int, so a
		// listener reading the extra has to match both types.
		mScrollView.setPullLoadEnable(true);
		page = 0;
		Intent mIntent = new Intent("COM.EXAMPLE.DORVOBEX.HOMETABFRAGMENT");
		mIntent.putExtra("page", page + "");
		mIntent.putExtra("new_index", new_index);
		mActivity.sendBroadcast(mIntent);

		// Scrolling stops before the lists are cleared, so the scroller does not show cleared
		// data; only notices and latest-announced are reloaded, not the banner or the top-class
		// links.
		winner_Name.stopAutoScroll();

		nameList.clear();
		noticeList.clear();
		newNounceList.clear();
		init_GetNoticeData();
		init_GetNewsNounce();
	}

	// 上拉加载
	@Override
	public void onLoadMore() {
		// Each load-more raises the page by one (0 becomes 1 on the first pull) and broadcasts it
		// with the current tab index.
		page += 1;
		Intent mIntent = new Intent("COM.EXAMPLE.DORVOBEX.HOMETABFRAGMENT");
		LogUtils.i("索引值-----》", new_index + "");
		mIntent.putExtra("page", page);
		mIntent.putExtra("new_index", new_index);
		mActivity.sendBroadcast(mIntent);
	}

	/**
	 * Stops both indicators and stamps the refresh time; several handlers call it, so it can run
	 * more than once per refresh without harm.
	 */
	private void onLoad() {
		mScrollView.stopRefresh();
		mScrollView.stopLoadMore();
		mScrollView.setRefreshTime(getTime());
	}

	/**
	 * 注册广播监听器
	 */
	public void registerBroadcastReceiver() {
		// Listens for completion of tab data loading, a home reload request and a latest-announced
		// reload request.
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter
				.addAction("COM.EXAMPLE.DORVOBEX.DATAREFRESH_SUCCESS");
		myIntentFilter.addAction("COM.EXAMPLE.DORVOBEX.ACTION_DATAREFRESH_HOME");
		myIntentFilter.addAction("COM.EXAMPLE.DORVOBEX.ACTION_RECENTREFERESH");
		mActivity.registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	/**
	 * 广播接收器
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (action
					.equals("COM.EXAMPLE.DORVOBEX.DATAREFRESH_SUCCESS")) {
				// Completion of tab data stops the indicators; a "pulled" extra of false disables
				// load-more, and a missing extra counts as true.
				onLoad();
				if (intent.getBooleanExtra("pulled", true)) {
					mScrollView.setPullLoadEnable(true);
				} else {
					mScrollView.setPullLoadEnable(false);
				}
			} else if (action.equals("COM.EXAMPLE.DORVOBEX.ACTION_RECENTREFERESH")
					|| action.equals("COM.EXAMPLE.DORVOBEX.ACTION_DATAREFRESH_HOME")) {
				// Either reload action repeats the data part of onRefresh (reset page, stop
				// scrolling, clear the lists, reload notices and latest-announced) without sending
				// a tab broadcast.
				mScrollView.setPullLoadEnable(true);
				page = 0;
				winner_Name.stopAutoScroll();
				nameList.clear();
				noticeList.clear();
				newNounceList.clear();
				init_GetNoticeData();
				init_GetNewsNounce();
			}
		}
	};

	/**
	 * One-shot wait before the draw status is queried again; onTick does nothing, so the 1000 ms
	 * interval has no visible effect.
	 */
	class TimeCount extends CountDownTimer {
		/**
		 * Goods id passed back to init_nounceGoods when the timer ends.
		 */
		String goodsid;

		public TimeCount(long millisInFuture, long countDownInterval,
				String goodsid) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
			this.goodsid = goodsid;
		}

		@Override
		public void onFinish() {
			// Re-queries the status, which can start another TimeCount if the result is still not
			// ready.
			init_nounceGoods(goodsid);
		}

		@Override
		public void onTick(long millisUntilFinished) {
		}
	}

}

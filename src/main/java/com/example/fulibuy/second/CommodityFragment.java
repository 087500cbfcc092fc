/*
 * Shows a paged, pull-to-refresh goods list that the user can filter by category and sort by an
 * order key picked from two popup lists. On view creation it registers a broadcast receiver, wires
 * the list and fetches the first page. It also fetches the category and order option lists that
 * later fill the popups. The fields cid, order and page are the shared query state: a filter
 * change, refresh or broadcast resets page to 0 and calls init_GetData, while load-more increments
 * it. Tapping a row first fetches that item's state, then opens the details screen with it.
 */
package com.example.fulibuy.second;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.fulibuy.adapter.AllGoodsAdapter;
import com.example.fulibuy.adapter.PopwinListAdapter;
import com.example.fulibuy.first.GoodsDetailsActivity;
import com.example.fulibuy.model.AllGoodsData;
import com.example.fulibuy.model.AllGoodsSort;
import com.example.fulibuy.utils.BaseFragment;
import com.example.fulibuy.utils.DialogUtil;
import com.example.fulibuy.utils.HttpUtil;
import com.example.fulibuy.utils.LogUtils;
import com.example.fulibuy.view.XListView;
import com.dorvobex.R;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommodityFragment extends BaseFragment implements View.OnClickListener,
		XListView.IXListViewListener, AdapterView.OnItemClickListener {
	/**
	 * Set in onAttach and used for toasts, inflating popups, starting the details screen and
	 * registering the receiver, so onAttach must run before onCreateView.
	 */
	private Activity mActivity;
	private View view;
	private XListView commodityList;
	private RelativeLayout allgoods_Sort;// 全部商品分类
	private RelativeLayout alljiexiao_Sort;// 默认剩余
	private ListView sort_list;// 弹出的分类列表
	private PopupWindow popupWindow;
	private View mPopupWindowView;// PopupWindow布局
	private RelativeLayout layout_allcate;// 显示全部分类的进入
	/**
	 * Zero-based page index sent as "page"; 0 marks a fresh query and makes the success handler
	 * clear the list before appending.
	 */
	private int page = 0;// 页码
	/**
	 * "0" is the value the popup header sets to mean all categories.
	 */
	private String cid = "0";// 分类ID
	/**
	 * Order key sent with every goods request until the user picks another from the order popup.
	 */
	private String order = "jjjx";// 解析方式
	/**
	 * Backing list handed to allGoodsAdapter; it is only mutated in place, so notifyDataSetChanged
	 * picks up each change.
	 */
	private List<AllGoodsData> allGoodsData = new ArrayList<AllGoodsData>();
	/**
	 * Appended to by each category response and never cleared; becomes the content of the category
	 * popup (index 1).
	 */
	private List<AllGoodsSort> data_Sortlist = new ArrayList<AllGoodsSort>();
	/**
	 * Appended to by each order-option response; becomes the content of the order popup (index 2).
	 */
	private List<AllGoodsSort> data_Jiexiaolist = new ArrayList<AllGoodsSort>();
	private AllGoodsAdapter allGoodsAdapter;
	private static final String TAG = "CategoryFragment";
	private TextView sort_name;
	private TextView jiexiao_name;
	// 监听广播地址
	public static final String ACTION_CHONGZHIKA = "android.intent.category.ALLGOODS";
	private int flag;
	public static final String ACTION_FLAG_CHONGZHIKA = "COM.EXAMPLE.DORVOBEX.FLAG_CHONGZHIKA";
	/**
	 * Set by the receiver just before it reruns initViews, which reads it to pick the category.
	 */
	private boolean isbroadcast = false;// 是否由充值卡广播调起的标志位

	@Override
	public String getFragmentName() {
		return TAG;
	}

	public static CommodityFragment newInstance() {
		return new CommodityFragment();
	}

	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	/**
	 * initViews must run before any goods request, because that request's callbacks touch
	 * commodityList and allGoodsAdapter; the two option fetches only fill lists and stop the list
	 * indicators.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_commodity, container, false);
		registerBroadcastReceiver();// 注册广播接收者
		initViews();
		init_GetAllCate();
		init_GetGoodsOrder();
		return view;
	}

	/**
	 * 获取商品分类数据
	 */
	private void init_GetAllCate() {
		// Expects {"data":[{name,cid},...]}; each element becomes one AllGoodsSort. A missing key
		// throws and ends the loop, keeping the entries already added.
		HttpUtil.get("https://m.shop.example/Wap/Jason/getAllCate", new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				JSONArray res;
				try {
					res = response.getJSONArray("data");
					System.out.println("返回的分类" + res);
					for (int i = 0; i < res.length(); i++) {
						AllGoodsSort beanSort = new AllGoodsSort();
						beanSort.setGoodsSort(res.getJSONObject(i).getString(
								"name"));
						beanSort.setSortId(res.getJSONObject(i)
								.getString("cid"));
						data_Sortlist.add(beanSort);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// onFinish runs after success or failure, so the pull indicators stop either way.
				onLoad();
			}
		});

	}

	/**
	 * 获取商品数据的数据源
	 */
	private void init_GetData() {
		LogUtils.i("cid--", "" + cid);
		RequestParams params = new RequestParams();
		params.put("page", page);// 当前页
		// The page size of 10 is the same number the success handler compares against to detect
		// the last page.
		params.put("limit", 10);// 每页显示数目
		params.put("c_id", cid);// 分类id
		params.put("order", order);// 排序方式
		HttpUtil.get("https://m.shop.example/Wap/Jason/getAllGoods", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						// Page 0 means a refresh or filter change, so old rows are dropped; later
						// pages append to what is shown.
						if (page == 0) {
							allGoodsData.clear();
						}
						JSONArray res;
						try {
							res = response.getJSONArray("data");
							System.out.println("全部商品res中的数据" + res);
							// A short page means no more data: for example, 7 rows disables
							// pull-to-load, while exactly 10 keeps it on because another page may
							// follow.
							if (res.length() < 10) {
								commodityList.setPullLoadEnable(false);
							} else {
								commodityList.setPullLoadEnable(true);
							}
							// Each getInt or getString throws JSONException on a missing key,
							// which ends the loop; rows parsed before that stay, and the catch
							// still notifies the adapter.
							for (int i = 0; i < res.length(); i++) {
								AllGoodsData bean = new AllGoodsData();
								bean.setGid(res.getJSONObject(i).getInt("gid"));
								bean.setPurchase(res.getJSONObject(i)
										.getInt("purchase"));
								bean.setRemain_number(res.getJSONObject(i)
										.getInt("remain_number"));
								bean.setTenyuan(res.getJSONObject(i).getInt(
										"tenyuan"));
								bean.setThumb(res.getJSONObject(i).getString(
										"thumb"));
								bean.setTitle(res.getJSONObject(i).getString(
										"title"));
								bean.setTotal_number(res.getJSONObject(i)
										.getInt("total_number"));
								bean.setWidth(res.getJSONObject(i).getString(
										"width"));
								bean.setJoin_number(res.getJSONObject(i)
										.getString("join_number"));
								bean.setMoney(res.getJSONObject(i).getString(
										"money"));
								bean.setNum_por(res.getJSONObject(i).getString(
										"num_por"));
								bean.setSid(res.getJSONObject(i)
										.getString("sid"));
								bean.setSqishu(res.getJSONObject(i).getString(
										"sqishu"));// 商品期数
								bean.setIs_ten(res.getJSONObject(i).getString(
										"is_ten"));// 是否为十元专区商品的标志位
								allGoodsData.add(bean);
							}
							allGoodsAdapter.notifyDataSetChanged();
						} catch (JSONException e) {
							e.printStackTrace();
							allGoodsAdapter.notifyDataSetChanged();
						}
					}

					// A failure with a non-JSON body stops the indicators and shows a
					// connection-failure toast.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						onLoad();
						Toast.makeText(mActivity, "服务器连接失败，请稍后再试！",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						// A failed load-more steps page back, so the next one asks for it again.
						if (page > 0) {
							page--;
						}
					}

					@Override
					public void onFinish() {
						super.onFinish();
						onLoad();
					}

				});
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		// This can run again from the receiver; each run re-finds the views, builds a new adapter
		// over the same allGoodsData list and issues a request.
		commodityList = (XListView) view.findViewById(R.id.allgoods_list);
		allgoods_Sort = (RelativeLayout) view.findViewById(R.id.allgoods_sort);
		alljiexiao_Sort = (RelativeLayout) view
				.findViewById(R.id.alljiexiao_sort);
		sort_name = (TextView) view.findViewById(R.id.sort_name);
		jiexiao_name = (TextView) view.findViewById(R.id.jiexiao_name);

		allgoods_Sort.setOnClickListener(this);
		alljiexiao_Sort.setOnClickListener(this);
		allGoodsAdapter = new AllGoodsAdapter(allGoodsData, mActivity);
		commodityList.setAdapter(allGoodsAdapter);
		// 解决listview获取焦点问题
		commodityList.setFocusable(false);
		commodityList.setVerticalScrollBarEnabled(false);
		commodityList.setFooterDividersEnabled(false);
		commodityList.setHeaderDividersEnabled(true);

		commodityList.setPullLoadEnable(true);
		commodityList.setPullRefreshEnable(true);
		commodityList.setXListViewListener(this);
		commodityList.setOnItemClickListener(this);
		// When started by the recharge-card broadcast, the list is filtered to category "125" from
		// its first page and labelled to match; otherwise the current cid is used.
		if (isbroadcast == true) {
			cid = "125";
			page = 0;
			init_GetData();
			sort_name.setText("充值卡");
		} else {
			init_GetData();
		}

	}

	/**
	 * XListView counts its header row in position, so position 1 maps to allGoodsData index 0.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 减去列表头部所占的位置
		GotoGoods_details(position - 1);
	}

	/**
	 * 进入商品详情
	 * 
	 * @param position
	 */
	private void GotoGoods_details(final int position) {
		// The dialog opens before the request and is closed in onFinish, and also in the
		// text-failure handler, so it closes on every outcome.
		DialogUtil.DialogShow(mActivity);
		String goodsid;
		// position indexes allGoodsData directly and must be within 0 to size-1.
		goodsid = allGoodsData.get(position).getGid() + "";
		RequestParams params = new RequestParams();
		// 商品ID
		params.put("goodsid", goodsid);
		HttpUtil.get("https://m.shop.example/wap/goods/getGoodsTate", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						// If "data" or "goodState" is missing, goodstatus stays null and the
						// details screen still opens, with a null extra.
						String goodstatus = null;
						try {
							goodstatus = response.getJSONObject("data")
									.getString("goodState");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						Intent i = new Intent();
						i.putExtra("goodstatus", goodstatus);
						// fid is the same gid that was sent as goodsid, read again by the captured
						// position and passed as a string.
						i.putExtra("fid", allGoodsData.get(position).getGid()
								+ "");
						i.setClass(mActivity, GoodsDetailsActivity.class);
						startActivity(i);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						DialogUtil.DialogDismiss();
						Toast.makeText(mActivity, "服务器连接失败，请稍后再试！",
								Toast.LENGTH_SHORT).show();
						super.onFailure(statusCode, headers, responseString,
								throwable);
					}

					@Override
					public void onFinish() {
						super.onFinish();
						DialogUtil.DialogDismiss();
					}

				});
	}

	/**
	 * 解析方式
	 */
	private void init_GetGoodsOrder() {
		// Expects {"data":[{order,txt},...]}; each element is appended to data_Jiexiaolist as an
		// order option.
		HttpUtil.get("https://m.shop.example/Wap/Jason/getGoodsOrder",
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						LogUtils.i("商品分类2", response + "");
						JSONArray res;
						try {
							res = response.getJSONArray("data");
							for (int i = 0; i < res.length(); i++) {
								AllGoodsSort beanSort = new AllGoodsSort();
								beanSort.setOrder(res.getJSONObject(i)
										.getString("order"));
								beanSort.setTxt(res.getJSONObject(i).getString(
										"txt"));
								data_Jiexiaolist.add(beanSort);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFinish() {
						super.onFinish();
						onLoad();
					}

				});
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with the registration in onCreateView, so each created view registers once and
		// unregisters once.
		mActivity.unregisterReceiver(mBroadcastReceiver);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		int flag = v.getId();
		switch (flag) {
		// Index 1 builds the category popup with its "all categories" header; index 2 builds the
		// order popup without one.
		case R.id.allgoods_sort:
			/* 全部分类 */
			initPopupWindow(data_Sortlist, 1);
			if (!popupWindow.isShowing()) {
				popupWindow.showAsDropDown(allgoods_Sort, 0, 1);
			} else {
				popupWindow.dismiss();
			}
			break;
		case R.id.alljiexiao_sort:
			/* 解析方式 */
			initPopupWindow(data_Jiexiaolist, 2);
			if (!popupWindow.isShowing()) {
				popupWindow.showAsDropDown(alljiexiao_Sort, 0, 1);
			} else {
				popupWindow.dismiss();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Builds a full-screen popup around a freshly inflated content view. Being focusable and
	 * touchable outside, and having a background drawable, lets outside taps and the back key
	 * dismiss it.
	 */
	public void initPopupWindow(final List<AllGoodsSort> datalist, int index) {
		initPopupWindowView(datalist, index);
		// 创建一个PopupWindow
		// 参数1：contentView 指定PopupWindow的内容
		// 参数2：width 指定PopupWindow的width
		// 参数3：height 指定PopupWindow的height
		popupWindow = new PopupWindow(mPopupWindowView,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.update();
		// 当popupWindow隐藏时会自动回调onDismiss()方法
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {

			}
		});
	}

	private void initPopupWindowView(final List<AllGoodsSort> datalist,
			final int index) {
		// Inflated fresh on each call, so the header is always added to a new ListView rather than
		// piling up on an old one.
		mPopupWindowView = LayoutInflater.from(mActivity).inflate(
				R.layout.allgoods_popwindow, null);
		// ListView初始化数据，并且展示
		sort_list = (ListView) mPopupWindowView.findViewById(R.id.list_popwindow);
		// In category mode the header row sits above the items and shifts every item position by
		// one, which the item listener below undoes.
		if (index == 1) {
			View headerView = mActivity.getLayoutInflater().inflate(
					R.layout.allgoods_list_headerview, null);
			// 显示全部分类
			layout_allcate = (RelativeLayout) headerView
					.findViewById(R.id.layout_allcate);
			layout_allcate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
					// Resets the filter to all categories; page 0 makes the next success replace
					// the list.
					cid = "0";
					page = 0;
					init_GetData();
					sort_name.setText("全部分类");
				}
			});
			sort_list.addHeaderView(headerView);
		}
		FrameLayout cover_layout = (FrameLayout) mPopupWindowView
				.findViewById(R.id.cover_layout);
		cover_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		sort_list.setAdapter(new PopwinListAdapter(datalist, mActivity, index));
		sort_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// With the header present, tapping position 1 picks datalist index 0. Order mode
				// has no header, so positions map directly into data_Jiexiaolist, the list passed
				// in for index 2.
				if (index == 1) {
					sort_name.setText(datalist.get(position - 1).getGoodsSort());
					cid = datalist.get(position - 1).getSortId();
					page = 0;
					init_GetData();
				} else {
					order = data_Jiexiaolist.get(position).getOrder();
					jiexiao_name.setText(datalist.get(position).getTxt());
					page = 0;
					init_GetData();
				}
				// The popup is dismissed after the new request has been issued.
				popupWindow.dismiss();
			}
		});
	}

	// 加载完毕事件
	private void onLoad() {
		commodityList.stopRefresh();
		commodityList.stopLoadMore();
		commodityList.setRefreshTime(new Date().toLocaleString());
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		// Restarts from page 0 with the current cid and order, so the success handler clears the
		// old rows.
		page = 0;
		init_GetData();
	}

	/**
	 * 上拉加载
	 */
	@Override
	public void onLoadMore() {
		// page moves forward before the request; the JSON failure handler steps it back, so a
		// retry asks for the same page.
		page++;
		init_GetData();
	}

	// 接收充值卡分类跳转和刷新列表的广播
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(ACTION_FLAG_CHONGZHIKA)) {
				isbroadcast = true;
				initViews();
			}
			if (action.equals("COM.EXAMPLE.DORVOBEX.ACTION_RECENTREFERESH")) {
				page = 0;
				init_GetData();
			}
		}
	};

	// 初始化 注册接收器
	public void registerBroadcastReceiver() {
		// Both actions handled in onReceive are added here; an action left out of this filter
		// never reaches the receiver.
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(ACTION_FLAG_CHONGZHIKA);
		myIntentFilter.addAction("COM.EXAMPLE.DORVOBEX.ACTION_RECENTREFERESH");
		// 注册广播
		mActivity.registerReceiver(mBroadcastReceiver, myIntentFilter);
	}
}

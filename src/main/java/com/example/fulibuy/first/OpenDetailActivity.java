/*
 * Fetches the draw rules for the item named by the "fid" extra and fills five FrameLayout slots
 * from the response. init_GetData reads openways: "1" fills the title, number A and number B,
 * while "2" and any other value fill the title, number A, the calculation and the detail list,
 * passing way 2 or 3 along. Each addView method clears its slot, inflates a layout, sets text from
 * the JSON and adds the view back, so repeated calls replace views rather than stacking them. The
 * detail section also appends rows to datalist and wires a toggle between five rows and all rows.
 */
package com.example.fulibuy.first;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.fulibuy.adapter.OpenDetailAdapter;
import com.example.fulibuy.model.OpenDetail;
import com.example.fulibuy.utils.HttpUtil;
import com.example.fulibuy.utils.LogUtils;
import com.example.fulibuy.view.ListViewWithScrollview;
import com.dorvobex.R;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpenDetailActivity extends Activity {
	private FrameLayout layout_title;
	private FrameLayout layout_numberA;
	private FrameLayout layout_detail;
	private FrameLayout layout_numberB;
	private FrameLayout layout_count;
	private RelativeLayout layout_count1;
	private TextView text_a_title;
	private TextView text_a_result;
	private TextView text_b_title;
	private TextView text_b_result;
	private TextView text_count1;
	private TextView text_count2;
	private TextView text_count3;
	private ListViewWithScrollview list_detail;
	private TextView text_expand;
	private OpenDetailAdapter adapter;
	private List<OpenDetail> datalist = new ArrayList<OpenDetail>();
	/**
	 * Set in init_view before init_GetData is called, so it is ready when the callbacks inflate
	 * layouts, show toasts and build the adapter.
	 */
	private Context context;
	private String fid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_home_goodsdetail_opendetail);
		// Sent unchanged as the request's fid parameter.
		fid = getIntent().getStringExtra("fid");
		init_view();
	}

	private void init_view() {
		context = this;
		layout_title = (FrameLayout) findViewById(R.id.layout_title);
		layout_numberA = (FrameLayout) findViewById(R.id.layout_numberA);
		layout_detail = (FrameLayout) findViewById(R.id.layout_detail);
		layout_numberB = (FrameLayout) findViewById(R.id.layout_numberB);
		layout_count = (FrameLayout) findViewById(R.id.layout_count);
		init_GetData();
	}

	private void init_GetData() {
		RequestParams params = new RequestParams();
		params.put("fid", fid);
		HttpUtil.get("https://m.shop.example/Wap/goods/ruleDetail", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						LogUtils.i("开奖详情", response + "");
						try {
							String ok = response.getString("ok");
							// An ok of "n" shows the server's info message and leaves every slot
							// unfilled.
							if ("n".equals(ok)) {
								Toast.makeText(context,
										response.getString("info"),
										Toast.LENGTH_SHORT).show();
							} else {
								JSONObject res = response.getJSONObject("data");
								String ways = res.getString("openways");
								// Any openways value other than "1" or "2" falls through to way 3.
								if ("1".equals(ways)) {
									setDataToWayView1(res, 1);
								} else if ("2".equals(ways)) {
									setDataToWayView2(res, 2);
								} else {
									setDataToWayView3(res, 3);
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
					}
				});
	}

	/**
	 * Way 1 does not fill layout_count or layout_detail.
	 */
	private void setDataToWayView1(JSONObject res, int way) {
		addView_title(res, layout_title, way);
		addView_NumberA(res, layout_numberA, way);
		addView_NumberB(res, layout_numberB, way);
	}

	/**
	 * Ways 2 and 3 fill the same slots; only the way value differs, and it changes the title
	 * layout and the calculation text.
	 */
	private void setDataToWayView2(JSONObject res, int way) {
		addView_title(res, layout_title, way);
		addView_NumberA(res, layout_numberA, way);
		addView_Count(res, layout_count, way);
		addView_Detail(res, layout_detail, way);
	}

	private void setDataToWayView3(JSONObject res, int way) {
		addView_title(res, layout_title, way);
		addView_NumberA(res, layout_numberA, way);
		addView_Count(res, layout_count, way);
		addView_Detail(res, layout_detail, way);
	}

	public void back(View v) {
		finish();
	}

	/**
	 * 标题视图
	 */
	private void addView_title(JSONObject res, FrameLayout v, int way) {
		v.removeAllViews();
		// Any way other than 1 or 2 uses the third title layout.
		if (way == 1) {
			View view_title = LayoutInflater.from(context).inflate(
					R.layout.opendetail_layout_title1, null);
			v.addView(view_title);
		} else if (way == 2) {
			View view_title = LayoutInflater.from(context).inflate(
					R.layout.opendetail_layout_title2, null);
			v.addView(view_title);
		} else {
			View view_title = LayoutInflater.from(context).inflate(
					R.layout.opendetail_layout_title3, null);
			v.addView(view_title);
		}
	}

	/**
	 * 开奖号码A
	 */
	private void addView_NumberA(JSONObject res, FrameLayout v, int way) {
		v.removeAllViews();
		View view_numberA = LayoutInflater.from(context).inflate(
				R.layout.opendetail_layout_number_a, null);
		text_a_title = (TextView) view_numberA.findViewById(R.id.text_a_title);
		text_a_result = (TextView) view_numberA
				.findViewById(R.id.text_a_result);
		try {
			// Way 1 shows prevcoe as number A and other ways show countime, each prefixed with
			// "=". A missing key logs the exception and the view is still added with whatever text
			// was set by then.
			if (way == 1) {
				text_a_title.setText("上一期“老时时彩”开奖号码");
				text_a_result.setText("=" + res.getString("prevcoe"));
			} else {
				text_a_title.setText("截止该商品开奖时间点前最后50个参与时间相加求和");
				text_a_result.setText("=" + res.getString("countime"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		v.addView(view_numberA);
	}

	/**
	 * 开奖号码B
	 */
	private void addView_NumberB(JSONObject res, FrameLayout v, int way) {
		v.removeAllViews();
		View view_numberB = LayoutInflater.from(context).inflate(
				R.layout.opendetail_layout_number_b, null);
		text_b_title = (TextView) view_numberB.findViewById(R.id.text_b_title);
		text_b_result = (TextView) view_numberB
				.findViewById(R.id.text_b_result);
		try {
			text_b_title.setText("最新一期“老时时彩”开奖号码");
			text_b_result.setText("=" + res.getString("nowcode"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		v.addView(view_numberB);
	}

	/**
	 * 计算公式
	 */
	private void addView_Count(JSONObject res, FrameLayout v, int way) {
		v.removeAllViews();
		View view_count = LayoutInflater.from(context).inflate(
				R.layout.opendetail_layout_count, null);
		layout_count1 = (RelativeLayout) view_count
				.findViewById(R.id.layout_count1);
		text_count1 = (TextView) view_count.findViewById(R.id.text_count1);
		text_count2 = (TextView) view_count.findViewById(R.id.text_count2);
		text_count3 = (TextView) view_count.findViewById(R.id.text_count3);
		// The inputs arrive as strings and are parsed here. A non-numeric value throws
		// NumberFormatException and a totalNumber of 0 throws ArithmeticException; the
		// JSONException catch handles neither.
		try {
			if (way == 1) {
				// Way 1 multiplies: with countime 3, nowcode 7 and totalNumber 5, the product 21
				// leaves remainder 1, giving 10000001 + 1 = 10000002.
				long countime = Long.parseLong(res.getString("countime"));
				long nowcode = Long.parseLong(res.getString("nowcode"));
				int number = Integer.parseInt(res.getString("totalNumber"));
				layout_count1.setVisibility(View.VISIBLE);
				text_count1.setText("乘积：数值A x 数值B = " + countime + " x"
						+ " " + nowcode + " = " + countime * nowcode);
				text_count2.setText("取余：" + countime * nowcode + "÷ " + number
						+ "（该商品总需人次）" + "= " + countime * nowcode % number
						+ "（余数）");
				// The parentheses make 10000001 plus the remainder a numeric sum; without them the
				// two numbers would be joined as text.
				text_count3.setText("相加：10000001+" + countime * nowcode % number
						+ "=" + (10000001 + countime * nowcode % number));
			} else if (way == 2) {
				// Way 2 adds instead: with 3 and 7 the sum 10 mod 5 is 0, giving 10000001.
				long countime = Long.parseLong(res.getString("countime"));
				long nowcode = Long.parseLong(res.getString("nowcode"));
				int number = Integer.parseInt(res.getString("totalNumber"));
				layout_count1.setVisibility(View.VISIBLE);
				text_count1.setText("乘积：数值A + 数值B = " + countime + " +" + " "
						+ nowcode + " = " + (countime + nowcode));
				text_count2.setText("取余：" + (countime + nowcode) + "÷ " + number
						+ "（该商品总需人次）" + "= " + (countime + nowcode) % number
						+ "（余数）");
				text_count3.setText("相加：10000001+" + (countime + nowcode) % number
						+ "=" + (10000001 + (countime + nowcode) % number));
			} else {
				// Way 3 uses countime alone: 23 with totalNumber 5 leaves 3, giving 10000004.
				long countime = Long.parseLong(res.getString("countime"));
				int number = Integer.parseInt(res.getString("totalNumber"));
				// Way 3 has only one input, so the product row is hidden with GONE, which also
				// frees its space.
				layout_count1.setVisibility(View.GONE);
				text_count2.setText("取余：" + countime + "÷ " + number
						+ "（该商品总需人次）" + "= " + countime % number + "（余数）");
				text_count3.setText("10000001+" + countime % number + "="
						+ (10000001 + countime % number));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		v.addView(view_count);
	}

	/**
	 * 明细
	 */
	private void addView_Detail(JSONObject res, FrameLayout v, int way) {
		v.removeAllViews();
		View view_detail = LayoutInflater.from(context).inflate(
				R.layout.opendetail_layout_detail, null);
		list_detail = (ListViewWithScrollview) view_detail
				.findViewById(R.id.list_detail);
		text_expand = (TextView) view_detail.findViewById(R.id.text_expand);
		try {
			// Each entry needs create_time, msec, odid, uid and username; a missing key ends the
			// loop and keeps the rows added before it. Rows are appended to the activity's
			// datalist, which is not cleared here.
			JSONArray array = res.getJSONArray("datalist");
			for (int i = 0; i < array.length(); i++) {
				OpenDetail bean = new OpenDetail();
				bean.setCreate_time(array.getJSONObject(i).getString(
						"create_time"));
				bean.setMsec(array.getJSONObject(i).getString("msec"));
				bean.setOdid(array.getJSONObject(i).getString("odid"));
				bean.setUid(array.getJSONObject(i).getString("uid"));
				bean.setUsername(array.getJSONObject(i).getString("username"));
				datalist.add(bean);
			}
			LogUtils.i("shuju------", datalist.size() + "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A new adapter over datalist is built on every call and set on the freshly inflated list.
		adapter = new OpenDetailAdapter(datalist, context);
		list_detail.setAdapter(adapter);
		v.addView(view_detail);
		text_expand.setOnClickListener(new View.OnClickListener() {// 展开和收起
			@Override
			public void onClick(View v) {
				// A count of exactly 5 counts as collapsed, so setItemNum gets datalist.size(),
				// for example 12 for 12 rows; any other count resets it to 5.
				if (adapter.getCount() == 5) {
					adapter.setItemNum(datalist.size());
					adapter.notifyDataSetChanged();
				} else {
					adapter.setItemNum(5);
					adapter.notifyDataSetChanged();
				}
			}
		});
	}
}

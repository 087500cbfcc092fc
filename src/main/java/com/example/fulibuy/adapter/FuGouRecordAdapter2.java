/*
 * Shows purchase records whose draw is still pending, each with a live countdown to its end time.
 * Rows with a positive pushTime are registered by goods id in mCountdownVHList. A Timer posts
 * mRefreshTimeRunnable to mHandler every 10 ms, and that runnable updates each registered
 * countdown. Once an item's end time passes, the runnable zeroes its pushTime, drops it from the
 * map and redraws the list. A row whose countdown is over asks the server for the result; the
 * reply shows a message, schedules a retry after a server-given delay, or broadcasts a refresh
 * action.
 */
package com.example.fulibuy.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.fulibuy.model.FugouRecordCountDown;
import com.example.fulibuy.utils.Constant;
import com.example.fulibuy.utils.LogUtils;
import com.dorvobex.R;
import com.dorvobex.countdown.CountdownView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class FuGouRecordAdapter2 extends BaseAdapter {
	List<FugouRecordCountDown> datalist;
	private Context context;
	protected ImageLoader imageLoader;
	// CountdownView所需的参数
	private Handler mHandler = new Handler();// 主线程
	private Timer mTimer;
	// true表示不执行刷新时间的Runnable
	private boolean isCancel = true;
	/** 用于管理需要更新时间显示的ViewHolder对象 */
	private SparseArray<ViewHolder> mCountdownVHList;

	public FuGouRecordAdapter2(List<FugouRecordCountDown> datalist,
			Context context) {
		this.datalist = datalist;
		this.context = context;
		// 保存自己去管理item中的CountdownView，避免在Adapter中也去动态计算一次时间
		mCountdownVHList = new SparseArray<ViewHolder>();// 替换HashMap,性能更好
		// Counting starts as soon as the adapter exists, because isCancel begins true.
		// cancelRefreshTime stops both the Timer and any post still queued.
		startRefreshTime();
		imageLoader = ImageLoader.getInstance();
	}

	// 开始刷新时间
	public void startRefreshTime() {
		// if 是判断重入!
		if (isCancel) {
			// 先取消之前一直在执行的Timer和Runnable
			if (mTimer != null)
				mTimer.cancel();
			// Clearing the flag makes further calls do nothing until cancelRefreshTime sets it
			// again, so only one Timer runs at a time.
			isCancel = false;

			// 重新实例Timer
			mTimer = new Timer();

			// 开始执行Timer和Runnable
			mTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					// The TimerTask runs on the Timer's own thread, so it only posts the Runnable
					// to mHandler, which runs it on the thread that created the adapter.
					mHandler.post(mRefreshTimeRunnable);
				}
			}, 0, 10);
		}
	}

	// 取消刷新时间
	public void cancelRefreshTime() {
		isCancel = true;
		if (mTimer != null)
			mTimer.cancel();
		mHandler.removeCallbacks(mRefreshTimeRunnable);
	}

	// 更新view的时间
	private Runnable mRefreshTimeRunnable = new Runnable() {
		@Override
		public void run() {
			// View事件都应该在UI线程里完成
			if (mCountdownVHList.size() == 0)
				return;
			synchronized (mCountdownVHList) {
				// One timestamp per pass keeps all visible countdowns in step. For example, an
				// endTime 60,000 ms past currentTime makes refreshTime pass 60000 to updateShow.
				// Once currentTime reaches endTime, the item gets pushTime 0 and leaves the map,
				// and notifyDataSetChanged rebinds its row, which then takes the finished branch
				// in bindData.
				long currentTime = System.currentTimeMillis();
				for (int i = 0; i < mCountdownVHList.size(); i++) {
					int key = mCountdownVHList.keyAt(i);
					ViewHolder curMyViewHolder = mCountdownVHList.get(key);
					if (currentTime >= curMyViewHolder.getBean().getEndTime()) {
						curMyViewHolder.getBean().setPushTime(0);
						mCountdownVHList.remove(key);
						notifyDataSetChanged();
					} else {
						curMyViewHolder.refreshTime(currentTime);
					}
				}
			}
		}
	};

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
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.personal_fugourecord_itemtwo, null);
			viewHolder.text_qishu = (TextView) convertView
					.findViewById(R.id.text_qishu);
			viewHolder.text_title = (TextView) convertView
					.findViewById(R.id.text_title);
			viewHolder.text_total = (TextView) convertView
					.findViewById(R.id.text_total);
			viewHolder.image_fugourecord = (ImageView) convertView
					.findViewById(R.id.image_fugourecord);
			viewHolder.mCvCountdownView = (CountdownView) convertView
					.findViewById(R.id.timer_count);
			viewHolder.layout_tips = (RelativeLayout) convertView
					.findViewById(R.id.layout_tips);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.text_qishu.setText("(第" + datalist.get(position).getGoodsqishu()
				+ "期)");
		viewHolder.text_title.setText(datalist.get(position).getTitle() + "");
		viewHolder.text_total.setText(datalist.get(position).getNumber() + "");
		imageLoader.displayImage(datalist.get(position).getThumb(),
				viewHolder.image_fugourecord, Constant.init_ImageOption());
		viewHolder.mCvCountdownView.setTag(position);
		LogUtils.i("倒计时时间：pushtime", datalist.get(0).getPushTime() + "");
		FugouRecordCountDown curItemInfo = datalist.get(position);
		viewHolder.bindData(curItemInfo, position);
		// Only counting items are registered. The key is the goods id parsed as an int, so a
		// non-numeric id throws NumberFormatException, and two rows with one id keep only the last
		// holder.
		if (curItemInfo.getPushTime() > 0) {
			synchronized (mCountdownVHList) {
				mCountdownVHList.put(Integer.parseInt(curItemInfo.getGoodid()), viewHolder);
			}
		}
		return convertView;
	}

	class ViewHolder {
		private TextView text_qishu;
		private TextView text_title;
		private TextView text_total;
		private ImageView image_fugourecord;
		private RelativeLayout layout_tips;
		private FugouRecordCountDown mItemInfo;
		private CountdownView mCvCountdownView;

		public void bindData(FugouRecordCountDown itemInfo, int position) {
			mItemInfo = itemInfo;
			layout_tips.setTag(position);
			// pushTime > 0 means still counting (tips layout hidden); otherwise show zeros, reveal the
			// tips layout and request the result, on every bind of that row.
			if (itemInfo.getPushTime() > 0) {
				layout_tips.setVisibility(View.GONE);
				// 刷新时间
				refreshTime(System.currentTimeMillis());
			} else {
				mCvCountdownView.allShowZero();
				LogUtils.i("结束的id", position + "--");
				String goodsid = datalist.get(position).getGoodid();
				int pos = (Integer) layout_tips.getTag();
				if (pos == position) {
					layout_tips.setVisibility(View.VISIBLE);
				}
				init_nounceGoods(goodsid);
			}

		}

		// 传入系统当前时间刷新时间显示
		public void refreshTime(long curTimeMillis) {
			// Items that finished or were never counting keep the display that bindData gave them.
			if (mItemInfo != null && mItemInfo.getPushTime() > 0) {
				long time = mItemInfo.getEndTime() - curTimeMillis;
				mCvCountdownView.updateShow(time);
			}
		}

		public FugouRecordCountDown getBean() {
			return mItemInfo;
		}

	}

	private TimeCount timeCount;

	private void init_nounceGoods(final String goodsid) {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("fid", goodsid + "");
		client.post("https://m.shop.example/wap/Jason/nounceGoods", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							// The ok field picks the branch. "n" shows the server's info text,
							// "failure" waits the returned time in ms and asks again, and any
							// other value sends the refresh broadcast. A missing key throws
							// JSONException, which is only printed.
							String ok = response.getString("ok");
							if ("n".equals(ok)) {

								Toast.makeText(context,
										response.getString("info"),
										Toast.LENGTH_SHORT).show();
							} else if ("failure".equals(ok)) {
								// Each failure reply replaces timeCount with a new timer for that
								// goods id.
								timeCount = new TimeCount(response
										.getLong("time"), 1000,goodsid);
								timeCount.start();
							} else {
								// 刷新数据
								context.sendBroadcast(new Intent(
										"COM.EXAMPLE.DORVOBEX.ACTION_RECENTREFERESH"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						// Network failures are only passed to the superclass, so the row stays on
						// the finished display with no retry from this path.
						super.onFailure(statusCode, headers, responseString,
								throwable);
					}
				});
	}

	/**
	 * Used only for its end: ticks every second do nothing. onFinish repeats the result request
	 * for the stored goods id, which can start another TimeCount, so polling continues while the
	 * server keeps replying "failure".
	 */
	class TimeCount extends CountDownTimer {
		private String goodsid;
		public TimeCount(long millisInFuture, long countDownInterval,String goodsid) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
			this.goodsid=goodsid;
		}

		@Override
		public void onFinish() {
			LogUtils.i("揭晓结果刷新", "刷新");
			init_nounceGoods(goodsid);
		}

		@Override
		public void onTick(long millisUntilFinished) {

		}
	}
}

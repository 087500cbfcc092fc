/*
 * Binds AllNounce items to list rows that show either a finished result or a live countdown,
 * picked per row by its goods state string. Countdown rows with a positive push time register
 * their ViewHolder in a map keyed by goods id. A Timer started in the constructor posts a refresh
 * runnable to the handler every 10 ms. That runnable redraws each registered countdown; once an
 * end time passes, it zeroes the item's push time, unregisters the holder and calls
 * notifyDataSetChanged. The rebind then reaches bindData's expired branch, which asks the server
 * for the result: a "failure" reply schedules a retry through TimeCount, and any other reply
 * except "n" broadcasts a refresh intent.
 */
package com.example.fulibuy.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.fulibuy.model.AllNounce;
import com.example.fulibuy.thirty.OtherInfoActivity;
import com.example.fulibuy.utils.Constant;
import com.example.fulibuy.utils.HttpUtil;
import com.example.fulibuy.utils.LogUtils;
import com.dorvobex.R;
import com.dorvobex.countdown.CountdownView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class AllNounceAdapter extends BaseAdapter {
	/**
	 * Held by reference, so the caller's later changes to the list appear after
	 * notifyDataSetChanged.
	 */
	List<AllNounce> datalist;
	private Activity activity;
	/**
	 * Holds only the most recent retry timer; each "failure" reply replaces it with a new one.
	 */
	private TimeCount timeCount;
	protected ImageLoader imageLoader;
	/**
	 * Created on the thread that builds the adapter, so the refresh runnable runs on that thread's
	 * looper, where it touches views.
	 */
	private Handler mHandler = new Handler();
	private Timer mTimer;
	/**
	 * True while no timer is running; it starts true so that the constructor's call to
	 * startRefreshTime really schedules one.
	 */
	private boolean	isCancel = true;
	/**
	 * Countdown rows keyed by goods id; getView and the refresh runnable both lock on this map
	 * while they change it.
	 */
	private final SparseArray<ViewHolder> mCountdownVHList;

	public AllNounceAdapter(List<AllNounce> datalist, Activity activity) {
		this.datalist = datalist;
		this.activity = activity;
		mCountdownVHList = new SparseArray<>();
		// The timer runs from construction on; while the map is empty, each pass of the runnable
		// does nothing.
		startRefreshTime();
		imageLoader = ImageLoader.getInstance();
	}

	public void startRefreshTime() {
		// Returns without doing anything while a timer is already running, so repeated calls never
		// stack timers.
		if(isCancel) {
			if(null != mTimer) {
				mTimer.cancel();
			}
			isCancel = false;
			mTimer = new Timer();
			// The Timer thread only posts to mHandler: first at 0 ms, then every 10 ms, so
			// countdowns are redrawn about 100 times a second.
			mTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					mHandler.post(mRefreshTimeRunnable);
				}
			}, 0, 10);
		}
	}
	public void cancelRefreshTime() {
		// The flag is set first so that a later startRefreshTime can start again; removeCallbacks
		// also drops a post that is queued but has not yet run.
		isCancel = true;
		if(mTimer != null)
			mTimer.cancel();
		mHandler.removeCallbacks(mRefreshTimeRunnable);
	}
	private Runnable mRefreshTimeRunnable = new Runnable() {

		@Override
		public void run() {
			long curTimeMillis;
			if(mCountdownVHList.size() != 0) {
				synchronized(mCountdownVHList) {
					// One timestamp per pass, so every row is compared against the same instant.
					curTimeMillis = System.currentTimeMillis();
					for (int i = 0; i < mCountdownVHList.size(); i++) {
						int key = mCountdownVHList.keyAt(i);
						ViewHolder curMyViewHolder = mCountdownVHList.get(key);
						// Example: end time 10000 and now 10005 make the row expired; setting the
						// push time to 0 makes the next bind take the expired branch.
						if(curTimeMillis >= curMyViewHolder.getBean().getEndTime()) {// 已经结束了，移除掉
							curMyViewHolder.getBean().setPushTime(0);
							mCountdownVHList.remove(key);
							// Rebinds the visible rows; bindData now sees push time 0, shows zeros
							// and sends the result request.
							notifyDataSetChanged();
						} else {
							curMyViewHolder.refreshTime(curTimeMillis);
						}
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(activity).inflate(R.layout.allnounce_list_item, null);
			viewHolder.image_Allnounce = (ImageView) convertView.findViewById(R.id.image_allnounce);
			viewHolder.layout_content = (FrameLayout) convertView.findViewById(R.id.layout_content);
			viewHolder.layout_top = (FrameLayout) convertView.findViewById(R.id.layout_top);
			viewHolder.layout_topcolor = (RelativeLayout) convertView.findViewById(R.id.layout_topcolor);
			viewHolder.layout_bottomcolor = (RelativeLayout) convertView.findViewById(R.id.layout_bottomcolor);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Only the four state strings checked below change the row; any other value leaves a
		// recycled row's previous content in place.
		String goodstate = datalist.get(position).getGoodState();
		imageLoader.displayImage(datalist.get(position).getThumb(), viewHolder.image_Allnounce, Constant.init_ImageOption());

		//已揭晓and已连揭晓两种状态
		if ("already".equals(goodstate) || "alreadyMore".equals(goodstate)) {
			// Finished state: the colour bands are hidden, both frames are cleared, and fresh top
			// and content views are inflated into them on every bind, so the inner views are
			// looked up again each time.
			viewHolder.layout_topcolor.setVisibility(View.GONE);
			viewHolder.layout_bottomcolor.setVisibility(View.GONE);
			viewHolder.layout_top.removeAllViews();
			viewHolder.layout_content.removeAllViews();
			View v = LayoutInflater.from(activity).inflate(R.layout.allnounce_list_item_1, null);
			View v_top = LayoutInflater.from(activity).inflate(R.layout.allnounce_list_item_top, null);
			viewHolder.nName = (TextView) v.findViewById(R.id.allnounce_name);
			viewHolder.nCountry = (TextView) v.findViewById(R.id.allnounce_country);
			viewHolder.nCode = (TextView) v.findViewById(R.id.allnounce_lucnumber);
			viewHolder.nNumber = (TextView) v.findViewById(R.id.allnounce_pernumber);
			viewHolder.nTime = (TextView) v.findViewById(R.id.allnounce_jxtime);
			viewHolder.nTitle = (TextView) v_top.findViewById(R.id.top_title);
			viewHolder.nTotal = (TextView) v_top.findViewById(R.id.top_total);
			viewHolder.image_way = (ImageView) v_top.findViewById(R.id.image_way);
			viewHolder.layout_top.addView(v_top);
			viewHolder.layout_content.addView(v);
			String way = datalist.get(position).getOpen_way();
			if("1".equals(way)){
				imageLoader.displayImage("drawable://" + R.drawable.recentfangshi1, viewHolder.image_way);
			}else if("2".equals(way)){
				imageLoader.displayImage("drawable://" + R.drawable.recentfangshi2, viewHolder.image_way);
			}else if("3".equals(way)){
				imageLoader.displayImage("drawable://" + R.drawable.recentfangshi3, viewHolder.image_way);
			}
			viewHolder.nTotal.setText("总需" + datalist.get(position).getTotal_number() + "人次");
			viewHolder.nTitle.setText(datalist.get(position).getTitle());
			viewHolder.nName.setText(datalist.get(position).getUsername());
			viewHolder.nCountry.setText("(" + datalist.get(position).getCountry() + ")");
			viewHolder.nCode.setText(datalist.get(position).getG_user_code());
			viewHolder.nNumber.setText(datalist.get(position).getGnumber() + "人次");
			viewHolder.nTime.setText(datalist.get(position).getJxTime());
			// The position is stored on the view, so the click reads the row the view is currently
			// bound to.
			viewHolder.nName.setTag(position);
			viewHolder.nName.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					int pos = (Integer) view.getTag();
					Intent i = new Intent();
					// Sends the winner's user id as the string extra "fid".
					i.putExtra("fid", datalist.get(pos).getG_uid() + "");
					i.setClass(activity, OtherInfoActivity.class);
					activity.startActivity(i);
				}
			});
		}
		//倒计时两种状态
		if ("countDown".equals(goodstate) || "countDownMore".equals(goodstate)) {
			// Countdown state: both frames are cleared and the colour bands are shown; only
			// layout_content gets new views, and layout_top stays empty.
			viewHolder.layout_top.removeAllViews();
			viewHolder.layout_content.removeAllViews();
			viewHolder.layout_topcolor.setVisibility(View.VISIBLE);
			viewHolder.layout_bottomcolor.setVisibility(View.VISIBLE);
			View v = LayoutInflater.from(activity).inflate(R.layout.allnounce_list_item_2, null);
			viewHolder.allnounce_title_down = (TextView) v.findViewById(R.id.allnounce_title_down);
			viewHolder.text_totalnumber_down = (TextView) v.findViewById(R.id.text_totalnumber_down);
			viewHolder.mCvCountdownView = (CountdownView) v.findViewById(R.id.cv_countdownView);
			viewHolder.image_way = (ImageView) v.findViewById(R.id.image_waycontent);
			viewHolder.layout_tips = (RelativeLayout) v.findViewById(R.id.layout_tips);
			viewHolder.layout_content.addView(v);

			viewHolder.allnounce_title_down.setText(datalist.get(position).getTitle());
			viewHolder.text_totalnumber_down.setText("总需：" + datalist.get(position).getTotal_number() + "人次");

			viewHolder.mCvCountdownView.setTag(position);
			AllNounce curItemInfo = datalist.get(position);
			// Must run before registration, because the refresh runnable reads the item that
			// bindData stores in the holder.
			viewHolder.bindData(curItemInfo,position);


			// Only rows still counting are registered; keying by goods id means a rebind of the
			// same item replaces its entry instead of adding another.
			if(curItemInfo.getPushTime() > 0) {
				synchronized(mCountdownVHList) {
					mCountdownVHList.put(curItemInfo.getGid(), viewHolder);
				}
			}

			String way = datalist.get(position).getOpen_way();
			if("1".equals(way)){
				imageLoader.displayImage("drawable://" + R.drawable.recentfangshi1, viewHolder.image_way);
			}else if("2".equals(way)){
				imageLoader.displayImage("drawable://" + R.drawable.recentfangshi2, viewHolder.image_way);
			}else if("3".equals(way)){
				imageLoader.displayImage("drawable://" + R.drawable.recentfangshi3, viewHolder.image_way);
			}
		}
		return convertView;
	}
	class ViewHolder {
		private ImageView image_Allnounce,image_way;
		private TextView nTitle,nName,nCountry,nCode,nNumber,nTime,nTotal;
		private FrameLayout layout_content,layout_top;
		private RelativeLayout layout_topcolor,layout_bottomcolor;
		private TextView allnounce_title_down, text_totalnumber_down;
		private CountdownView mCvCountdownView;
		private RelativeLayout layout_tips;
		private AllNounce mItemInfo;
		/**
		 * A positive push time draws the remaining time at once; otherwise the countdown shows
		 * zeros, layout_tips is made visible and the server is asked for the result.
		 */
		public void bindData(AllNounce itemInfo,int position) {
			this.mItemInfo = itemInfo;
			layout_tips.setTag(position);
			if(itemInfo.getPushTime() > 0) {
				refreshTime(System.currentTimeMillis());
			} else {
				mCvCountdownView.allShowZero();
				LogUtils.i("结束的id",position+"--");
				//在这里进行请求服务器，如果服务器返回成功就刷新

				int goodsid = datalist.get(position).getGid();
				int pos = (Integer) layout_tips.getTag();
				if (pos == position){
					layout_tips.setVisibility(View.VISIBLE);
				}
				// Each bind of an expired row sends another request, so scrolling it back into
				// view repeats the call.
				init_nounceGoods(goodsid);
			}
		}
		public void refreshTime(long curTimeMillis) {
			if(null != mItemInfo) {
				if(mItemInfo.getPushTime() > 0) {
					// Example: end time 60000 and now 45000 pass 15000 ms to updateShow.
					long time = mItemInfo.getEndTime() - curTimeMillis;
					mCvCountdownView.updateShow(time);
				}
			}
		}

		public AllNounce getBean() {
			return mItemInfo;
		}
	}
	/**
	 * Queries the result for one goods id, sent as parameter "fid"; the reply's "ok" field picks
	 * what follows.
	 */
	private void init_nounceGoods(final int goodsid) {
		RequestParams params = new RequestParams();
		params.put("fid",goodsid+"");
		HttpUtil.get("https://m.shop.example/wap/Jason/nounceGoods", params,
				new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				LogUtils.i("揭晓结果", "" + response);
				try {
					String ok = response.getString("ok");
					if ("n".equals(ok)) {
						Toast.makeText(activity, response.getString("info"), Toast.LENGTH_SHORT).show();
					} else {
						if ("failure".equals(ok)){
							// The "time" value is used directly as milliseconds, with ticks every
							// 1000 ms; onFinish calls this method again, so polling repeats until
							// a different reply arrives. A missing key throws JSONException, which
							// is only printed.
							timeCount = new TimeCount(response.getInt("time"), 1000,goodsid);
							timeCount.start();
						}else {
							LogUtils.i("揭晓结果", "刷新数据");
							// Any other ok value broadcasts the refresh action for receivers
							// elsewhere to reload.
							activity.sendBroadcast(new Intent(
									"COM.EXAMPLE.DORVOBEX.ACTION_RECENTREFERESH"));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
			}
		});
	}

	/**
	 * A one-shot delay that carries a goods id; ticks do nothing, and only onFinish acts.
	 */
	class TimeCount extends CountDownTimer {
		int goodsid;
        public TimeCount(long millisInFuture, long countDownInterval,int goodsid) {
            super(millisInFuture, countDownInterval);
			this.goodsid = goodsid;
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
		LogUtils.i("揭晓结果刷新", "刷新");
			init_nounceGoods(goodsid);
        }


    }
}

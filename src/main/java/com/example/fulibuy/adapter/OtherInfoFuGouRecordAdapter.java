/*
 * Binds a list of OtherInfoFuGou records to list rows and picks one of three sub-layouts from each
 * record's goodState: a finished layout, an in-progress layout with a progress bar, or a countdown
 * layout. Countdown rows with a positive push time are registered in a SparseArray keyed by goods
 * id. A Timer started in the constructor posts a refresh Runnable to mHandler every 10 ms; that
 * Runnable updates each registered holder, and once a row's end time passes it drops the holder
 * and redraws the list. When a redrawn countdown row has no time left, bindData sends a request
 * whose reply shows a message, schedules a retry through TimeCount, or sends a refresh broadcast.
 * Tapping the tip text on a finished row looks up the newer goods' state and opens
 * GoodsDetailsActivity.
 */
package com.example.fulibuy.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.fulibuy.first.GoodsDetailsActivity;
import com.example.fulibuy.model.OtherInfoFuGou;
import com.example.fulibuy.utils.DialogUtil;
import com.example.fulibuy.utils.HttpUtil;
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

public class OtherInfoFuGouRecordAdapter extends BaseAdapter {
	private Context context;
	List<OtherInfoFuGou> datalist;
	/**
	 * Holds the state of whichever row was bound last; each getView call overwrites it.
	 */
	private String goodstate;
	protected ImageLoader imageLoader;
	private Timer mTimer;
	private Handler mHandler = new Handler();
	/**
	 * True means no timer is running. It starts true so that the constructor's startRefreshTime
	 * call creates the first timer, and further calls while a timer runs do nothing.
	 */
	private boolean isCancel = true;
	/**
	 * Holders of countdown rows that are still ticking, keyed by the integer goods id so each item
	 * maps to one holder. Both writers and the refresh loop synchronize on this map.
	 */
	private SparseArray<ViewHolder> mCountdownVHList;
	public OtherInfoFuGouRecordAdapter(List<OtherInfoFuGou> datalist,Context context) {
		this.datalist = datalist;
		this.context = context;
		imageLoader = ImageLoader.getInstance();
		mCountdownVHList = new SparseArray<ViewHolder>();
		// Ticking starts before any countdown row exists; the refresh Runnable skips its work
		// while the map is empty.
		startRefreshTime();
		// datalist.size() is called here, so a null list throws NullPointerException during
		// construction.
		Log.i("数据长度", datalist.size()+"");
	}
	public void startRefreshTime() {
		if (isCancel) {
	        // Cancelling the old timer before replacing it keeps two timers from posting the
	        // refresh Runnable at the same time.
	        if (mTimer != null) mTimer.cancel();
	        isCancel = false;
	        mTimer = new Timer();
	        // The Timer runs on a background thread and only posts to mHandler. That Handler was
	        // created on the thread that built the adapter, so all view updates run there.
	        mTimer.schedule(new TimerTask() {
	            @Override
	            public void run() {
	                mHandler.post(mRefreshTimeRunnable);//每10毫秒，在主线程中执行一次
	            }
	        }, 0, 10);//每10毫秒执行一次，刷新时间
	    }
	}

	/**停止更新列表中每项的时间*/
	public void cancelRefreshTime() {
	    // The flag is set first so that a later startRefreshTime call builds a new timer.
	    isCancel = true;
	    if (mTimer != null) mTimer.cancel();
	    // Removes ticks that are already queued, so no refresh runs after cancelling.
	    mHandler.removeCallbacks(mRefreshTimeRunnable);
	}
	
	/**刷新列表中每项倒计时的Runnable*/
	private Runnable mRefreshTimeRunnable = new Runnable() {
	    @Override
	    public void run() {
	        // The size check runs outside the lock so that a tick with nothing counting down costs
	        // almost nothing.
	        if (mCountdownVHList.size() != 0) {
	            synchronized (mCountdownVHList) {
	            	// One timestamp is shared by all rows in this tick, so they stay consistent
	            	// with each other.
	            	long currentTime = System.currentTimeMillis();
	            	for (int i = 0; i < mCountdownVHList.size(); i++) {
	                    int key = mCountdownVHList.keyAt(i);
	                    ViewHolder curMyViewHolder = mCountdownVHList.get(key);
	                    // On expiry the push time is set to 0. The redraw triggered below then
	                    // takes bindData's finished branch, which shows zeros, shows the tips and
	                    // calls init_nounceGoods.
	                    if (currentTime >= curMyViewHolder.getBean().getEndTime()) {/** 时间到了，结束 */
	                        curMyViewHolder.getBean().setPushTime(0);
	                        mCountdownVHList.remove(key);
	                        // This re-runs getView for the visible rows, so an expired row is
	                        // rebound in its new state.
	                        notifyDataSetChanged();
	                        continue;
	                    }
	                    
	                    // The remaining time is end minus now. For example, an end of 1,000,500
	                    // and a now of 1,000,000 show 500 ms.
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
		// The position doubles as the id, so ids follow list order rather than the records
		// themselves.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A fresh row inflates the base layout and caches its shared views in a new holder. A
		// recycled row gets its holder back from the tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.otherinfo_list_fugourecord, null);
            viewHolder.text_qishu = (TextView) convertView.findViewById(R.id.text_qishu);
            viewHolder.text_goodstate = (TextView) convertView.findViewById(R.id.text_goodstate);
            viewHolder.image_logo = (ImageView) convertView.findViewById(R.id.image_logo);
            viewHolder.layout_color = (RelativeLayout) convertView.findViewById(R.id.layout_color);
            viewHolder.layout_content = (FrameLayout) convertView.findViewById(R.id.layout_content);
            convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The state string chooses the branch; each value ending in More is handled the same as
		// the value without it.
		goodstate = datalist.get(position).getGoodState();
		viewHolder.text_qishu.setText("(第"+datalist.get(position).getSqishu()+"期)"+datalist.get(position).getTitle());
		imageLoader.displayImage(datalist.get(position).getThumb(), viewHolder.image_logo);
		Log.i("状态--------------》", goodstate);
		if("already".equals(goodstate)||"alreadyMore".equals(goodstate)){
			// Each branch clears layout_content and inflates its own sub-layout on every bind,
			// because a recycled row may have shown another state. The holder's sub-view fields
			// are then pointed at the new views.
			viewHolder.layout_content.removeAllViews();
			View v = LayoutInflater.from(context).inflate(R.layout.otherinfo_fugou_already, null);
			viewHolder.text_winname_already = (TextView) v.findViewById(R.id.text_winname);
			viewHolder.text_code_already = (TextView) v.findViewById(R.id.text_code);
			viewHolder.text_time_already = (TextView) v.findViewById(R.id.text_time);
			viewHolder.text_tipinfo = (TextView) v.findViewById(R.id.text_tipinfo);
			viewHolder.layout_content.addView(v);
			viewHolder.text_goodstate.setText("已揭晓");
			viewHolder.layout_color.setBackgroundColor(Color.rgb(0, 0, 0));
			viewHolder.text_winname_already.setText("获得者："+datalist.get(position).getUsername());
			viewHolder.text_time_already.setText(datalist.get(position).getGendtime());
			viewHolder.text_code_already.setText(datalist.get(position).getG_user_code());
			// This compares against the literal text "null", not a null reference.
			if("null".equals(datalist.get(position).getNewsQishu())){
				viewHolder.text_tipinfo.setText("暂无最新一期商品");
			}else{
				// The position is stored in the tag so that the listener reads the row that was
				// bound when the click happens.
				viewHolder.text_tipinfo.setTag(position);
				viewHolder.text_tipinfo.setText("第"+datalist.get(position).getNewsQishu()+"期正在进行中...");
				//使期数点击按钮点击生效
				viewHolder.text_tipinfo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						int pos = (Integer) view.getTag();
						GotoGoods_details(pos);
					}
				});
			}
		}else if("detail".equals(goodstate)||"detailMore".equals(goodstate)){
			viewHolder.layout_content.removeAllViews();
			View v = LayoutInflater.from(context).inflate(R.layout.otherinfo_fugou_detail, null);
			viewHolder.text_openway_detail = (TextView) v.findViewById(R.id.text_openway);
			viewHolder.text_join_detail = (TextView) v.findViewById(R.id.text_join);
			viewHolder.text_total_num_detail = (TextView) v.findViewById(R.id.text_total_num);
			viewHolder.text_remain_num_detail = (TextView) v.findViewById(R.id.text_remain_num);
			viewHolder.otherinfo_progress_detail = (ProgressBar) v.findViewById(R.id.otherinfo_progress);
			viewHolder.layout_content.addView(v);
			float total_num = datalist.get(position).getTotal_number();//进度条的当前总数
			float remain_num = datalist.get(position).getReamin_number();//进度条的当前剩余总数
			// The division is done in floats. For example, a total of 200 with 50 remaining gives
			// 150/200*100 = 75. Both values at 0 give NaN, which the int cast turns into 0.
			int percent =  (int) ((total_num-remain_num)/total_num*100);
			String openway = datalist.get(position).getOpen_model();
			// Open model codes "1", "2" and "3" map to labels. Any other value leaves the text
			// from the freshly inflated layout.
			if("1".equals(openway)){
				viewHolder.text_openway_detail.setText("方式一");
			}else if("2".equals(openway)){
				viewHolder.text_openway_detail.setText("方式二");
			}else if("3".equals(openway)){
				viewHolder.text_openway_detail.setText("方式三");
			}
			viewHolder.text_join_detail.setText("参与人数"+datalist.get(position).getGonumber()+"人次");
			viewHolder.text_total_num_detail.setText("总需人次"+datalist.get(position).getTotal_number());
			viewHolder.text_remain_num_detail.setText("剩余人次"+datalist.get(position).getReamin_number());
			// An updown of "0" gives the taken-off-shelf label; any other value shows in progress.
			if(datalist.get(position).getUpdown().equals("0")){
				viewHolder.text_goodstate.setText("已下架");
			}else{
				viewHolder.text_goodstate.setText("进行中");
			}
			viewHolder.layout_color.setBackgroundColor(Color.rgb(114,84,184));
			viewHolder.otherinfo_progress_detail.setProgress(percent);
		}else if("countDown".equals(goodstate)||"countDownMore".equals(goodstate)){
			viewHolder.layout_content.removeAllViews();
			viewHolder.text_goodstate.setText("即将揭晓");
			viewHolder.layout_color.setBackgroundColor(Color.rgb(255, 0, 0));
			View v = LayoutInflater.from(context).inflate(R.layout.otherinfo_fugou_countdown, null);
            viewHolder.mCvCountdownView = (CountdownView) v.findViewById(R.id.timedown);
            viewHolder.text_newqishu = (TextView) v.findViewById(R.id.text_newqishu);
            viewHolder.text_joinnumber = (TextView) v.findViewById(R.id.text_joinnumber);
            viewHolder.layout_tips = (RelativeLayout) v.findViewById(R.id.layout_tips);
            viewHolder.layout_content.addView(v);
            
            OtherInfoFuGou curItemInfo = datalist.get(position);
            // bindData runs before registration; if the push time is already 0, it starts the
            // announce request straight away.
            viewHolder.bindData(curItemInfo,position);

            //添加或删除ViewHolder， 减少循环时的size，增加效率
            if (curItemInfo.getPushTime() > 0) {
                synchronized (mCountdownVHList) {
                    mCountdownVHList.put(Integer.parseInt(curItemInfo.getGid()), viewHolder);
                }
            }
            
          //参与人数
			viewHolder.text_joinnumber.setText(datalist.get(position).getGonumber());
			// The position is stored on the new-issue text, but no click listener is attached in
			// this branch.
			viewHolder.text_newqishu.setTag(position);
			viewHolder.text_newqishu.setText("第"+datalist.get(position).getNewsQishu()+"期正在进行中...");

		}
		return convertView;
	}

	//跳转详情页面
	private void GotoGoods_details(int position) {
		// Shows the loading dialog; both the success and failure callbacks dismiss it.
		DialogUtil.DialogShow(context);
		String goodsid = datalist.get(position).getNewsId();
		RequestParams params = new RequestParams();
		params.put("goodsid", goodsid);
		HttpUtil.get("https://m.shop.example/wap/goods/getGoodsTate", params, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				String goodstatus = null;
				try {
					// If the reply lacks these fields, goodstatus stays null and is still passed
					// to the next screen.
					goodstatus = response.getJSONObject("data").getString("goodState");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				LogUtils.i("商品状态", ""+goodstatus);
				DialogUtil.DialogDismiss();
				// The two branches differ only in the boolean isfuka extra: true when getIsfuka()
				// is 1, false for any other value.
				if(datalist.get(position).getIsfuka()==1){
					Intent i = new Intent();
					i.putExtra("goodstatus", goodstatus);
					i.putExtra("isfuka", true);
					i.putExtra("fid", datalist.get(position).getNewsId()+"");
					i.setClass(context, GoodsDetailsActivity.class);
					context.startActivity(i);
				}else{
					Intent i = new Intent();
					i.putExtra("goodstatus", goodstatus);
					i.putExtra("isfuka", false);
					i.putExtra("fid", datalist.get(position).getNewsId()+"");
					i.setClass(context, GoodsDetailsActivity.class);
					context.startActivity(i);
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				DialogUtil.DialogDismiss();
				// A failed request only shows a toast; no screen is opened.
				Toast.makeText(context, "服务器连接失败，请稍后再试！", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * Posts the goods id. The reply's "ok" field decides what happens: "n" toasts the info
	 * message, "failure" schedules a retry, and any other value sends a broadcast.
	 */
	private void init_nounceGoods(String goodsid) {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("fid", goodsid+"");
		client.post("https://m.shop.example/wap/Jason/nounceGoods", params, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					String ok = response.getString("ok");
					if("n".equals(ok)){
						Toast.makeText(context, response.getString("info"), Toast.LENGTH_SHORT).show();
					}else if("failure".equals(ok)){
						// The "time" value is used as milliseconds. For example, a time of 3000
						// fires onFinish after about 3 s, which calls this method again with the
						// same id. Only the newest timer is kept in the field.
						timeCount = new TimeCount(response.getInt("time"), 1000,goodsid);
						timeCount.start();
					}else{
						// Announces that the data changed, for any receiver registered for this
						// action.
						context.sendBroadcast(new Intent("COM.EXAMPLE.DORVOBEX.ACTION_RECENTREFERESH"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				// A failed request is not retried and shows nothing to the user.
				super.onFailure(statusCode, headers, responseString, throwable);
			}
		});
	}
	
	/**
	 * 延时刷新
	 * 
	 */
	private TimeCount timeCount;

	/**
	 * This timer is used only for its end; the tick interval of 1000 ms does nothing because
	 * onTick is empty.
	 */
	class TimeCount extends CountDownTimer {
		String goodsid;
		public TimeCount(long millisInFuture, long countDownInterval,String goodsid) {
			super(millisInFuture, countDownInterval);
			this.goodsid = goodsid;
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
	
	/**
	 * Holds the base row's views plus those of whichever sub-layout was inflated last. Fields that
	 * belong to the other states keep their older references.
	 */
	class ViewHolder{
		private TextView text_qishu;//第多少期
		private TextView text_goodstate;//商品状态
		private ImageView image_logo;
		private RelativeLayout layout_color;
		private FrameLayout layout_content;
		
		//即将揭晓布局子项操作
		 /** 原数据 */
        private OtherInfoFuGou mItemInfo;
        private CountdownView mCvCountdownView;
        private TextView text_newqishu;//新期商品
        private TextView text_joinnumber;//参与次数
        private RelativeLayout layout_tips;//提示
        //已揭晓布局子项操作
        private TextView text_winname_already;//中奖者
        private TextView text_code_already;//商品标识码
        private TextView text_time_already;//揭晓时间
        private TextView text_tipinfo;//参加提示
        //进行中
        private TextView text_openway_detail;
        private TextView text_join_detail;
        private TextView text_total_num_detail;
        private TextView text_remain_num_detail;
        private ProgressBar otherinfo_progress_detail;
        
        /** 绑定数据 */
        public void bindData(OtherInfoFuGou itemInfo,int position) {
            // The refresh Runnable reads this record through getBean to get its end time.
            mItemInfo = itemInfo;
            layout_tips.setTag(position);
            //判断是否需要动态更行剩余时间
            if(itemInfo.getPushTime() > 0) {
                // Shows the time at once instead of waiting for the next 10 ms tick.
                refreshTime(System.currentTimeMillis());
            } else {
                mCvCountdownView.allShowZero();
                LogUtils.i("结束的id", position+"--");
                String goodsid = datalist.get(position).getGid();
                // The tag was just set to position, so this check passes and the tips layout
                // becomes visible.
                int pos = (Integer) layout_tips.getTag();
                if(pos == position){
                	layout_tips.setVisibility(View.VISIBLE);
                }
                init_nounceGoods(goodsid);
            }
        }

        /** 更新时间    */
        public void refreshTime(long curTimeMillis) {
            // Skips holders with no record, or whose push time has already dropped to 0.
            if (mItemInfo != null && mItemInfo.getPushTime() > 0) {/** 还在倒计时 */
                long time = mItemInfo.getEndTime() - curTimeMillis;
                mCvCountdownView.updateShow(time);
            }
        }
        
        public OtherInfoFuGou getBean() {
            return mItemInfo;
        }
	}
}

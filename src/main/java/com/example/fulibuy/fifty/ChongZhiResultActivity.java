/*
 * Shows the page that follows a top-up and leaves it either after three seconds or when the button
 * is pressed. Both exits finish the activity, broadcast a refresh action and then call the static
 * HomeCallback if one has been registered.
 */
package com.example.fulibuy.fifty;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dorvobex.R;

public class ChongZhiResultActivity extends Activity {

	private Button btn_jump;
	private TextView text_tips;
	private TimeCount timeCount;
	/**
	 * Being static, it stays registered across instances until setHomeCallback replaces it, and
	 * null means nothing is called.
	 */
	private static HomeCallback mCallback = null;

	public interface HomeCallback {
		public void setHome();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.personal_chongzhi_result);
		init_view();
	}

	private void init_view() {
		btn_jump = (Button) findViewById(R.id.btn_jump);
		text_tips = (TextView) findViewById(R.id.text_tips);
		// Sets a total of 3000 ms with one tick per 1000 ms, and starts before the button listener
		// is attached.
		timeCount = new TimeCount(3000, 1000);
		timeCount.start();
		btn_jump.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancelling first stops onFinish from running a second exit after this one.
				timeCount.cancel();
				// 发送刷新广播,返回主页
				ChongZhiResultActivity.this.finish();
				sendBroadcast(new Intent("COM.EXAMPLE.DORVOBEX.ACTION_RECENTREFERESH"));
				if (null != mCallback)
					mCallback.setHome();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/*
	 * 定时设置类
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// 发送刷新广播,返回主页
			ChongZhiResultActivity.this.finish();
			sendBroadcast(new Intent("COM.EXAMPLE.DORVOBEX.ACTION_RECENTREFERESH"));
			if (null != mCallback)
				mCallback.setHome();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Remaining seconds use integer division, so 2400 ms left shows 2.
			text_tips.setText("系统将在" + millisUntilFinished / 1000 + "秒后返回，如不想等待点击 ");
		}
	}

	public static void setHomeCallback(HomeCallback callback) {
		mCallback = callback;
	}
}

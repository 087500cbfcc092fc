/*
 * Millisecond countdown shown as a row of two-digit text fields, one per enabled unit, each
 * optionally followed by a suffix label. The constructor reads the style attributes, builds views
 * for the shown units in order from days to milliseconds, and starts at zero. start records an end
 * time on the uptime clock and posts tick. tick recomputes the remainder on each run, calls
 * updateShow and reposts itself; at the end it zeroes the display and calls the end listener.
 * counting is the flag shared by start, stop, tick and the attach and detach hooks.
 */
package com.dorvobex.countdown;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvobex.R;

/**
 * 倒计时控件，单位毫秒。start()自己在主线程倒计时，到0时回调onEnd；updateShow()只刷新显示；
 * allShowZero()全部显示0。显示哪些单位、后缀、背景由xml属性决定，默认显示 分:秒:毫秒(两位)，
 * 不显示的高位单位并入显示的最高单位。
 */
public class CountdownView extends LinearLayout {
	/**
	 * Indexes into isShow, timeViews, suffixViews and the values array in updateShow, ordered from
	 * the largest unit to the smallest.
	 */
	private static final int DAY = 0, HOUR = 1, MINUTE = 2, SECOND = 3, MILLISECOND = 4;

	private final boolean[] isShow = new boolean[5];
	/**
	 * Entries stay null for hidden units, and updateShow skips them.
	 */
	private final TextView[] timeViews = new TextView[5];
	private final TextView[] suffixViews = new TextView[5];
	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnCountdownEndListener onCountdownEndListener;
	/**
	 * Absolute deadline on SystemClock.uptimeMillis, so each tick derives the remainder from the
	 * clock rather than by subtracting post delays.
	 */
	private long endTime;
	private boolean counting;
	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			if (!counting) {
				return;
			}
			long remain = endTime - SystemClock.uptimeMillis();
			if (remain <= 0) {
				counting = false;
				allShowZero();
				if (onCountdownEndListener != null) {
					onCountdownEndListener.onEnd(CountdownView.this);
				}
				return;
			}
			updateShow(remain);
			// With milliseconds shown it refreshes every 10 ms, one displayed hundredth. Otherwise
			// it waits for the next whole second: 5300 ms left gives a 300 ms delay, and an exact
			// multiple of 1000 gives 0, which becomes 1000.
			long delay = isShow[MILLISECOND] ? 10 : remain % 1000;
			handler.postDelayed(this, delay == 0 ? 1000 : delay);
		}
	};

	public CountdownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CountdownView);
		float sp = getResources().getDisplayMetrics().scaledDensity;
		float dp = getResources().getDisplayMetrics().density;

		boolean hideBg = a.getBoolean(R.styleable.CountdownView_isHideTimeBackground, true);
		boolean showLine = a.getBoolean(R.styleable.CountdownView_isShowTimeBgDivisionLine, false);
		int lineColor = a.getColor(R.styleable.CountdownView_timeBgDivisionLineColor, 0xFF30303C);
		float lineSize = a.getDimension(R.styleable.CountdownView_timeBgDivisionLineSize, 0.5f * dp);
		int bgColor = a.getColor(R.styleable.CountdownView_timeBgColor, 0xFF444444);
		float bgSize = a.getDimension(R.styleable.CountdownView_timeBgSize, 0);
		float bgRadius = a.getDimension(R.styleable.CountdownView_timeBgRadius, 0);
		boolean timeBold = a.getBoolean(R.styleable.CountdownView_isTimeTextBold, false);
		float timeSize = a.getDimension(R.styleable.CountdownView_timeTextSize, 16 * sp);
		int timeColor = a.getColor(R.styleable.CountdownView_timeTextColor, 0xFFE8313B);
		isShow[DAY] = a.getBoolean(R.styleable.CountdownView_isShowDay, false);
		isShow[HOUR] = a.getBoolean(R.styleable.CountdownView_isShowHour, false);
		isShow[MINUTE] = a.getBoolean(R.styleable.CountdownView_isShowMinute, true);
		isShow[SECOND] = a.getBoolean(R.styleable.CountdownView_isShowSecond, true);
		isShow[MILLISECOND] = a.getBoolean(R.styleable.CountdownView_isShowMillisecond, true);
		boolean suffixBold = a.getBoolean(R.styleable.CountdownView_isSuffixTextBold, false);
		float suffixSize = a.getDimension(R.styleable.CountdownView_suffixTextSize, timeSize);
		int suffixColor = a.getColor(R.styleable.CountdownView_suffixTextColor, timeColor);
		String suffix = a.getString(R.styleable.CountdownView_suffix);
		String[] suffixes = {
				a.getString(R.styleable.CountdownView_suffixDay),
				a.getString(R.styleable.CountdownView_suffixHour),
				a.getString(R.styleable.CountdownView_suffixMinute),
				a.getString(R.styleable.CountdownView_suffixSecond),
				a.getString(R.styleable.CountdownView_suffixMillisecond) };
		// 0 maps to top, 2 to bottom, and any other value to vertically centred.
		int suffixGravity = a.getInt(R.styleable.CountdownView_suffixGravity, 1);
		float lrMargin = a.getDimension(R.styleable.CountdownView_suffixLRMargin, 2 * dp);
		float[] leftMargins = {
				a.getDimension(R.styleable.CountdownView_suffixDayLeftMargin, lrMargin),
				a.getDimension(R.styleable.CountdownView_suffixHourLeftMargin, lrMargin),
				a.getDimension(R.styleable.CountdownView_suffixMinuteLeftMargin, lrMargin),
				a.getDimension(R.styleable.CountdownView_suffixSecondLeftMargin, lrMargin),
				a.getDimension(R.styleable.CountdownView_suffixMillisecondLeftMargin, lrMargin) };
		float[] rightMargins = {
				a.getDimension(R.styleable.CountdownView_suffixDayRightMargin, lrMargin),
				a.getDimension(R.styleable.CountdownView_suffixHourRightMargin, lrMargin),
				a.getDimension(R.styleable.CountdownView_suffixMinuteRightMargin, lrMargin),
				a.getDimension(R.styleable.CountdownView_suffixSecondRightMargin, lrMargin),
				lrMargin };
		boolean showBorder = a.getBoolean(R.styleable.CountdownView_isShowTimeBgBorder, false);
		int borderColor = a.getColor(R.styleable.CountdownView_timeBgBorderColor, 0xFF000000);
		float borderSize = a.getDimension(R.styleable.CountdownView_timeBgBorderSize, 1 * dp);
		float borderRadius = a.getDimension(R.styleable.CountdownView_timeBgBorderRadius, bgRadius);
		a.recycle();

		// last is the smallest enabled unit, which gets no default separator; it stays -1 if no
		// unit is enabled, and the view is then empty.
		int last = -1;
		for (int i = 0; i < 5; i++) {
			if (isShow[i]) {
				last = i;
			}
		}
		int gravity = suffixGravity == 0 ? Gravity.TOP : suffixGravity == 2 ? Gravity.BOTTOM
				: Gravity.CENTER_VERTICAL;
		for (int i = 0; i < 5; i++) {
			if (!isShow[i]) {
				continue;
			}
			TextView time = new TextView(context);
			time.setTextSize(TypedValue.COMPLEX_UNIT_PX, timeSize);
			time.setTextColor(timeColor);
			time.setGravity(Gravity.CENTER);
			if (timeBold) {
				time.setTypeface(Typeface.DEFAULT_BOLD);
			}
			if (bgSize > 0) {
				time.setMinWidth((int) bgSize);
				time.setMinHeight((int) bgSize);
			}
			// A background drawable is attached only when the fill or the border is wanted. A
			// hidden fill is passed as colour 0, and the drawable skips any layer whose colour is
			// 0. The division line is drawn only along with a shown fill.
			if (!hideBg || showBorder) {
				time.setBackgroundDrawable(new TimeBgDrawable(hideBg ? 0 : bgColor, bgRadius,
						showLine && !hideBg ? lineColor : 0, lineSize,
						showBorder ? borderColor : 0, borderSize, borderRadius));
				time.setPadding((int) (3 * dp), 0, (int) (3 * dp), 0);
			}
			addView(time, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			timeViews[i] = time;

			// A per-unit suffix wins; otherwise the last shown unit gets nothing, and the others
			// use the shared suffix or ':' by default. An empty string also suppresses the label.
			String text = suffixes[i] != null ? suffixes[i] : i == last ? null
					: suffix != null ? suffix : ":";
			if (text == null || text.length() == 0) {
				continue;
			}
			TextView suffixView = new TextView(context);
			suffixView.setTextSize(TypedValue.COMPLEX_UNIT_PX, suffixSize);
			suffixView.setTextColor(suffixColor);
			if (suffixBold) {
				suffixView.setTypeface(Typeface.DEFAULT_BOLD);
			}
			suffixView.setText(text);
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			lp.gravity = gravity;
			lp.leftMargin = (int) leftMargins[i];
			lp.rightMargin = (int) rightMargins[i];
			addView(suffixView, lp);
			suffixViews[i] = suffixView;
		}
		// Shows 00 in every field and leaves counting false.
		allShowZero();
	}

	/**
	 * 开始倒计时(毫秒)，到0时回调OnCountdownEndListener；不大于0时只显示0
	 */
	public void start(long millisecond) {
		// Cancels any running countdown first, so only one tick chain exists.
		stop();
		if (millisecond <= 0) {
			allShowZero();
			return;
		}
		endTime = SystemClock.uptimeMillis() + millisecond;
		counting = true;
		// Draws the first value at once; the posted tick then takes over.
		updateShow(millisecond);
		handler.post(tick);
	}

	private void stop() {
		counting = false;
		handler.removeCallbacks(tick);
	}

	public void setOnCountdownEndListener(OnCountdownEndListener onCountdownEndListener) {
		this.onCountdownEndListener = onCountdownEndListener;
	}

	/**
	 * 只刷新显示(毫秒)，负数显示为0
	 */
	public void updateShow(long ms) {
		if (ms < 0) {
			ms = 0;
		}
		// Each value is the remainder within its unit, and the last is hundredths of a second:
		// 3723450 ms gives 0 days, 1 h, 2 min, 3 s and 45.
		long[] values = { ms / 86400000, ms / 3600000 % 24, ms / 60000 % 60, ms / 1000 % 60,
				ms % 1000 / 10 };
		// 不显示的高位并入显示的最高单位
		long[] factor = { 1, 24, 60, 60 };
		// Walking down from days, a hidden unit's value is carried into the next unit until it
		// reaches the highest shown one; factor[i + 1] converts unit i into unit i + 1. With the
		// default minute:second:hundredth layout, 1 h 2 min shows as 62 minutes.
		for (int i = 0; i < 4; i++) {
			if (!isShow[i]) {
				values[i + 1] += values[i] * factor[i + 1];
				values[i] = 0;
			}
		}
		for (int i = 0; i < 5; i++) {
			if (timeViews[i] != null) {
				// Values under 10 get a leading zero; carried values can run past two digits.
				timeViews[i].setText(values[i] < 10 ? "0" + values[i] : String.valueOf(values[i]));
			}
		}
	}

	/**
	 * 全部显示0(并停止自己的倒计时，不回调)
	 */
	public void allShowZero() {
		// Because it stops first, the constructor and start with a value of 0 or less also cancel
		// any pending tick, and the end listener is not called.
		stop();
		updateShow(0);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (counting) {
			// The detach hook removed the pending tick, so it is posted again here; the remainder
			// is recomputed from endTime, so time spent detached still counts.
			handler.removeCallbacks(tick);
			handler.post(tick);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacks(tick);
		super.onDetachedFromWindow();
	}

	public interface OnCountdownEndListener {
		void onEnd(CountdownView cv);
	}

	/** 时间的背景：圆角底色、中间分割线、边框 */
	private static class TimeBgDrawable extends Drawable {
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final int bgColor, lineColor, borderColor;
		private final float radius, lineSize, borderSize, borderRadius;

		TimeBgDrawable(int bgColor, float radius, int lineColor, float lineSize,
				int borderColor, float borderSize, float borderRadius) {
			this.bgColor = bgColor;
			this.radius = radius;
			this.lineColor = lineColor;
			this.lineSize = lineSize;
			this.borderColor = borderColor;
			this.borderSize = borderSize;
			this.borderRadius = borderRadius;
		}

		@Override
		public void draw(Canvas canvas) {
			// Layers paint in this order: fill, centre line, border; each is skipped when its
			// colour is 0.
			RectF rect = new RectF(getBounds());
			if (bgColor != 0) {
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(bgColor);
				canvas.drawRoundRect(rect, radius, radius, paint);
			}
			if (lineColor != 0) {
				paint.setColor(lineColor);
				float y = rect.centerY();
				// A band lineSize thick, centred on the vertical midpoint of the bounds.
				canvas.drawRect(rect.left, y - lineSize / 2, rect.right, y + lineSize / 2, paint);
			}
			if (borderColor != 0) {
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(borderSize);
				paint.setColor(borderColor);
				// Insetting by half the stroke width keeps the whole stroke inside the bounds,
				// since a stroke is centred on its path.
				rect.inset(borderSize / 2, borderSize / 2);
				canvas.drawRoundRect(rect, borderRadius, borderRadius, paint);
			}
		}

		@Override
		public void setAlpha(int alpha) {
		}

		@Override
		public void setColorFilter(ColorFilter cf) {
		}

		@Override
		public int getOpacity() {
			// Reported as translucent because the rounded corners and skipped layers can leave
			// pixels uncovered.
			return PixelFormat.TRANSLUCENT;
		}
	}
}

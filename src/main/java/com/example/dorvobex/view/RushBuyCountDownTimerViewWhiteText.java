/*
 * Runs the same digit-per-view countdown as RushBuyCountDownTimerView, inflated from
 * view_countdowntimer_whitetext instead. setTime validates the start value and fills the digit
 * views. start runs a Timer every 10 ms that posts to handler, and countDown then takes one
 * hundredth off, borrowing toward the hours through the isCarry helpers. These parse and rewrite
 * each TextView, which serve as the only store of the running count. Hours and hundredths are
 * never both on screen. The display swaps when the hour reaches 0, and the static Noticeback of
 * this class is called when the count is done.
 */
package com.example.dorvobex.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvobex.R;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("HandlerLeak") public class RushBuyCountDownTimerViewWhiteText extends LinearLayout
{
    private Context context;

    /** 各布局变量声明 */
    private TextView tv_hour_decade;
    private TextView tv_hour_unit;
    private TextView tv_min_decade;
    private TextView tv_min_unit;
    private TextView tv_sec_decade;
    private TextView tv_sec_unit;
    private TextView tv_mesc_decade;
    private TextView tv_mesc_unit;
    private TextView tv_mescpoint;
    private TextView tv_hourpoint;
    /**
     * Shown once the count has ended; no other line here changes its visibility.
     */
    private FrameLayout layout_jx;

    /** 各时间单位值声明(十位和个位) */
    private int hour_decade, hour_unit;
    /**
     * The split digits of the last setTime call; countDown reads the TextViews rather than these.
     */
    private int min_decade, min_unit;
    private int sec_decade, sec_unit;
    private int mesc_decade, mesc_unit;

    /** timer定时器声明 */
    private Timer timer;

    /**
     * Set by every start call, including one made while a timer already runs, and passed to
     * onTimerStop.
     */
    private RushBuyCountDownTimerViewWhiteText mTimerView;

    /** hourDecadeIsZero---十位是否归零，为了判断是否隐藏小时栏
     * 当且仅当（hourUnitIsZero && hourDecadeIsZero ）的时候就应该隐藏了 */
    private boolean hourDecadeIsZero = false;
    /**
     * Left untouched by setTime; isCarry4HourUnit rewrites it on every hour-unit decrement.
     */
    private boolean hourUnitIsZero = false;

    /** 接口初始化定义
     */
    public static Noticeback mNoticeback = null;
    /**
     * This interface and its static field are separate from the ones in RushBuyCountDownTimerView,
     * so each class needs its own listener.
     */
    public static interface  Noticeback
    {
        /** 当时间流逝完毕后把View抛出去
         * 所以需要的话就自行处理了这个View */
        public void onTimerStop(RushBuyCountDownTimerViewWhiteText view);
    };
    /**
     * Binds every digit, separator and end view by id from view_countdowntimer_whitetext; a
     * missing id would surface later as a NullPointerException when these fields are used.
     */
    public RushBuyCountDownTimerViewWhiteText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this .context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view=inflater.inflate(R.layout.view_countdowntimer_whitetext, this);
        tv_hour_decade = (TextView) view.findViewById(R.id.tv_hour_decade);
        tv_hour_unit = (TextView) view.findViewById(R.id.tv_hour_unit);
        tv_min_decade = (TextView) view.findViewById(R.id.tv_min_decade);
        tv_min_unit = (TextView) view.findViewById(R.id.tv_min_unit);
        tv_sec_decade = (TextView) view.findViewById(R.id.tv_sec_decade);
        tv_sec_unit = (TextView) view.findViewById(R.id.tv_sec_unit);
        tv_mesc_decade = (TextView) view.findViewById(R.id.tv_mesc_decade);
        tv_mesc_unit = (TextView) view.findViewById(R.id.tv_mesc_unit);
        tv_mescpoint = (TextView) view.findViewById(R.id.tv_mescpoint);
        tv_hourpoint = (TextView) view.findViewById(R.id.tv_hourpoint);
        layout_jx=(FrameLayout) view.findViewById(R.id.layout_jx);
    }
    /**设置开始工作*/
    public void start( RushBuyCountDownTimerViewWhiteText timerView) {
        mTimerView=timerView;
        // A repeated start while running only replaces mTimerView. After stop clears timer, start
        // schedules a fresh one.
        if (timer == null) {
            timer = new Timer();
            // Each tick takes off one hundredth. Ticks keep a fixed rate from the start, so a late
            // tick is followed by quick ones until the count is back in step with the clock.
            timer.scheduleAtFixedRate(new TimerTask()
            {
                @Override
                public void run() {
                    // Called on the Timer's background thread, so it only hands a message over to
                    // the handler.
                    handler.sendEmptyMessage(0);
                }
            }, 0, 10);// 10毫秒执行一次 
        }
    }

    //在主线程执行倒计时
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Because the Handler is created without a Looper argument, it uses the constructing
            // thread's looper, and countDown runs there once per message.
            countDown();
        }
    };

    /** 停止时间的流逝计算 */
    public void stop() {
        // Cancelling and nulling the Timer together allow a fresh start; a second stop is
        // harmless.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /** 功能：设置倒计时时间，*/
    public void setTime(int hour, int min, int sec, int mesc) {
        // 先判断一下时间值，如果有问题则抛出异常
        if (hour >= 60 || min >= 60|| sec>= 60 || hour < 0 || min< 0 || sec< 0|| mesc >= 100 || mesc < 0) {
            // Allowed ranges are hour 0–59, min and sec 0–59, mesc 0–99; anything else throws
            // before any view changes.
            throw new RuntimeException("Time format is error,please check out your code");
        }

        // 这里计算一下时秒的十位个位
        hour_decade = hour / 10;
        // Worked example: min 8 gives decade 0 and unit 8 - 0*10 = 8.
        hour_unit = hour - hour_decade * 10;
        min_decade = min / 10;
        min_unit = min - min_decade * 10;
        sec_decade = sec / 10;
        sec_unit = sec - sec_decade * 10;
        mesc_decade = mesc / 10;
        mesc_unit = mesc - mesc_decade * 10;
        /** 若时间的小时值为0就应该隐藏小时栏的显示了 */
        if(hour == 0) {
            // Zero hours hide the hour digits and separator here; nothing here shows them again.
            tv_hour_decade.setVisibility(View.GONE);
            tv_hour_unit.setVisibility(View.GONE);
            tv_hourpoint.setVisibility(View.GONE);
        }
        /** 此处表示当前时间有小时数值，需要设置毫秒栏不可见 */
        else{
            // Hundredths stay hidden while hours remain, until init_GoneView reveals them.
            tv_mesc_decade.setVisibility(View.GONE);
            tv_mesc_unit.setVisibility(View.GONE);
            tv_mescpoint.setVisibility(View.GONE);
            if(hour_decade == 0) {
                // Recorded now because the later swap also checks hourUnitIsZero; hour 7 sets it
                // true here, while hour 12 waits until its tens digit reaches 0.
                hourDecadeIsZero = true;
            }
            else {
                hourDecadeIsZero = false;
            }
        }
        // Hidden digits are written too, since every tick parses them.
        init_Settext(hour_decade, hour_unit, min_decade, min_unit, sec_decade, sec_unit, mesc_decade, mesc_unit);
    }

    /** 功能：初始化各文本框值
     */
    private void init_Settext(int hour_decade, int hour_unit,int min_decade,
                              int min_unit, int sec_decade, int sec_unit, int mesc_decade, int mesc_unit) {
        // Written as plain integers with no padding, matching what the isCarry helpers parse.
        tv_hour_decade.setText(hour_decade + "");
        tv_hour_unit.setText(hour_unit + "");
        tv_min_decade.setText(min_decade + "");
        tv_min_unit.setText(min_unit + "");
        tv_sec_decade.setText(sec_decade + "");
        tv_sec_unit.setText(sec_unit + "");
        tv_mesc_decade.setText(mesc_decade + "");
        tv_mesc_unit.setText(mesc_unit + "");
    }
    /** 功能：时间倒计时到小时为0的时候，不应该再显示
     *  小时栏，所以隐藏小时栏，显示毫秒栏
     */
    private void init_GoneView() {
        // Reached from countDown when the hour becomes 0 mid-count; from 01:00:00.00 the first
        // tick gives 00:59:59.99 and this swap.
        tv_mesc_decade.setVisibility(View.VISIBLE);
        tv_mesc_unit.setVisibility(View.VISIBLE);
        tv_mescpoint.setVisibility(View.VISIBLE);
        tv_hour_decade.setVisibility(View.GONE);
        tv_hour_unit.setVisibility(View.GONE);
        tv_hourpoint.setVisibility(View.GONE);
    }
    /** 倒计时计算 */
    private void countDown() {
        /** 第一步判断毫秒，是否已有进位，如果没有，说明此次毫秒值只需要自减就可以了*/
        if (isCarry4Unit(tv_mesc_unit)) {
            /** 第二步将毫秒十位值减一，如果发现还是没有进位，就说明这个时间直接倒计就ok了
             * 如果进位了。那么需要从下一个时间单位那继续倒。所以这里需要判断有没有归零
             */
            if (isCarry4Unit(tv_mesc_decade)) {
                // 说明毫秒值已经清零了。需要秒值开始自减
                /** 判断秒值个位数*/
                // 如果返回ture说明个位数已经倒完需要十位的开始倒了。继续下一步，否则说明此次只需要减个位数
                if (isCarry4Unit(tv_sec_unit)) {
                    /** 第三步，说明秒值十位开始自减 */
                    // 如果返回ture 说明十位数也归零了。那么就应该判断下一个时间段,即继续下一步分钟的减法，否则就说明直接倒记了
                    if (isCarry4Decade(tv_sec_decade)) {
                        /** 第四步，说明秒值都已经归零，那么分钟需要从个位数开始减了*/
                        //如果返回ture说明有借位的需要。否说就是直接不借位倒记就好了
                        if (isCarry4Unit(tv_min_unit)) {
                            // Minutes tens wraps to 5, so hours are decremented only when minutes
                            // pass through 00.
                            if (isCarry4Decade(tv_min_decade)) {
                                // Returns the borrow and also sets hourUnitIsZero for the else
                                // branch.
                                if(isCarry4HourUnit(tv_hour_unit)){
                                    // True only for a tick taken at 00:00:00.00, after every digit
                                    // has rolled to its top value.
                                    if(isCarry4HourDecade(tv_hour_decade)) {
                                        //当且仅当小时十位数已经为0的时候才能结束,此时整个时间已经结束
                                        stop();
                                        layout_jx.setVisibility(View.VISIBLE);
                                        // Gets mTimerView, the argument given to start.
                                        if(mNoticeback!=null)
                                            mNoticeback.onTimerStop(mTimerView);
                                    }
                                }
                                else {//小时个位数没有借位的时候
                                    // With 12 hours this holds once the count has gone 12 → 11 →
                                    // 10 → 09 … → 00, at the step 01 → 00.
                                    if (hourUnitIsZero && hourDecadeIsZero) {
                                        init_GoneView();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    /**
     * Static: one listener for all instances of this class, settable before any exists; null
     * clears it.
     */
    public static void setNoticeback( Noticeback noticeback){

        mNoticeback=noticeback;
    }
    /** 功能：小时个位值进位
     * 因为小时是一直显示的，所以此时的小时个位数的值，需要判断一下是否为0
     * 为0的话，此时既可显示了(当然不需要显示，但是数字还是倒记的，
     *  不过如果最后一位为0的话，就需要更新其他的View为显示了)
     */
    private boolean isCarry4HourUnit(TextView tv) {
        // Same wrap to 9 as isCarry4Unit, plus the hourUnitIsZero update below.
        boolean carry = false;

        int time = Integer.valueOf(tv.getText().toString());
        time--;
        // A wrap makes the result -1, so the flag ends false on a borrow.
        hourUnitIsZero = time == 0;
        if (time < 0) {
            time = 9;
            tv.setText(time + "");
            carry = true;// 此次需要进一位啦

        } else {
            tv.setText(time + "");
        }
        return carry;
    }

    /** 功能：小时十位值值进位
     * 因为小时是一直显示的，所以此时的小时十位数的值，需要判断一下是否为0
     * 为0的话，此时才能表示结束，显示最里面的布局文件
     */
    private boolean isCarry4HourDecade(TextView tv) {
        // Wraps to 5, matching the 59-hour limit; the true return is what ends the count.
        boolean carry = false;
        int time = Integer.valueOf(tv.getText().toString());
        time--;
        // Never reset here; once set, the flag stays true.
        if(time == 0) {
            hourDecadeIsZero = true;
        }
        if (time < 0) {
            time = 5;
            tv.setText(time + "");
            carry = true;// 此次需要进一位啦

        } else {
            tv.setText(time + "");
        }
        return carry;
    }
    /**
     * 功能：十位值进位
     * @return 如果十位值进位了就返回ture，说明此次需要从时间下一个单位跳下再算了
     */
    private boolean isCarry4Decade(TextView tv) {
        // For minutes or seconds tens: 4 becomes 3 with no borrow, and 0 becomes 5 with a borrow.
        boolean carry = false;
        int time = Integer.valueOf(tv.getText().toString());
        time--;
        if (time < 0) {
            time = 5;
            tv.setText(time + "");
            carry = true;// 此次需要进一位啦
        } else {
            tv.setText(time + "");
        }
        return carry;
    }

    /**
     * 功能：个位值进位
     * @return 如果个位值进位了就返回ture，说明此次需要从时间下一个单位跳下再算了
     */
    private boolean isCarry4Unit(TextView tv) {
        // For units and both hundredths digits: 0 becomes 9 and returns true, any other digit just
        // drops by one; non-numeric text throws NumberFormatException.
        boolean carry = false;
        int time = Integer.valueOf(tv.getText().toString());
        time--;
        if (time < 0) {
            time = 9;
            tv.setText(time + "");
            carry = true;// 此次需要进一位啦
        } else {
            tv.setText(time + "");
        }
        return carry;
    }

}

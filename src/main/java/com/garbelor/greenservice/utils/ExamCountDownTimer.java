/*
 * Counts down a fixed span with Android's CountDownTimer, showing the remaining time in a TextView
 * from construction onward and sending message 0 to the given Handler at the end; the inherited
 * start() must be called for ticks to begin.
 */
package com.garbelor.greenservice.utils;

import android.os.CountDownTimer;
import android.os.Handler;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class ExamCountDownTimer extends CountDownTimer {
    private TextView mTimeTv;
    private Handler mTimeOutHandler;
    //总剩余时间(毫秒)
    private long millisUntilFinished = 0;
    private long millisInFuture = 0;
    /**
     *  @param millisInFuture
     总的剩余时间，精确到毫秒
     * @param countDownInterval
     多长时间回调一次，精确到毫秒
     * @param timeTv
     * @param timeOutHandler
     */
    public ExamCountDownTimer(long millisInFuture, long countDownInterval,TextView timeTv,Handler timeOutHandler) {
        super(millisInFuture, countDownInterval);
        this.millisInFuture = millisInFuture;
        this.mTimeTv = timeTv;
        this.mTimeOutHandler = timeOutHandler;

        mTimeTv.setText(long2String(millisInFuture));
    }


    /**
     * 获取已使用时间
     * @return
     */
    public String getUsedTime(){
        // millisUntilFinished stays 0 until the first tick, so the full span is reported then;
        // e.g. 600000 total with 450000 left gives 150000, shown as 02:30.
        long timeOut = millisInFuture-millisUntilFinished;
        return long2String(timeOut);
    }

    @Override
    public void onTick(long timeOut) {
        millisUntilFinished = timeOut;
        mTimeTv.setText(long2String(timeOut));
    }

    private String long2String(long timeOut){
        SimpleDateFormat formatter=new SimpleDateFormat("HH:mm:ss");
        // UTC keeps the millisecond count reading as a plain duration rather than a local clock
        // time, so 3723000 gives 01:02:03.
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        String sTimeOut = formatter.format(timeOut);

        //分别获取时分秒
        String[] aTimeOut = sTimeOut.split(":");
        String sHour = aTimeOut[0];
        String sMinutes = aTimeOut[1];
        String sSeconds = aTimeOut[2];

        // A zero hour is dropped, so 125000 shows as 02:05.
        if(sHour.equals("00")){
            //分秒
            sTimeOut = sMinutes+":"+sSeconds;
        }
        //时分秒

        return sTimeOut;
    }

    @Override
    public void onFinish() {
        // Zeroing here makes getUsedTime return the full span once time is up.
        millisUntilFinished = 0;
        mTimeTv.setText("00:00");
        mTimeOutHandler.sendEmptyMessage(0);
    }

}

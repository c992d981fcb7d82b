/*
 * Lazily created singleton holding the application context, with a formatter that turns a number
 * of seconds into an "HHh MMm SSs" string.
 */
package com.prirara.util;

import android.content.Context;

public class TimeUtils {

    private static TimeUtils timeUtils;
    private Context mContext;


    private TimeUtils(Context context){
        // The application context is kept rather than the one passed in, so an Activity passed
        // here is not retained.
        mContext = context.getApplicationContext();
    }

    public static TimeUtils getInstance(Context context){
        // Created on the first call only; later calls return the same instance and ignore their
        // context argument.
        if (timeUtils==null){
            timeUtils = new TimeUtils(context);
        }
        return timeUtils;
    }

    public String timeConversion(int value ) {

        // For 3725 seconds: second = 125, hour = 1, then minute = 2 and second = 5, giving "01h
        // 02m 05s"; 59 gives "00h 00m 59s".
        int second = value % 3600;// 秒
        int minute = 0;// 分
        int hour = 0;// 小时

        if(value >= 3600){
            hour = value / 3600;
            if(second >= 60){
                minute = second / 60;
                second = second % 60;
            }
        }else{
            minute = value / 60;
            second = value % 60;
        }

        // Each part below 10 gets a leading zero; hours of 100 or more print with all their
        // digits.
        return ((hour < 10 ? "0" + hour : hour) + "h "+(minute < 10 ? "0" + minute : minute) + "m "+(second < 10 ? "0" + second : second) + "s");

    }

}

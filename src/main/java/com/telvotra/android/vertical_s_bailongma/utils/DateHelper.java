package com.telvotra.android.vertical_s_bailongma.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateHelper {

    private static final long MINUTE = 60 * 1000L;

    private static final long HOUR = 60 * MINUTE;

    private static final long DAY = 24 * HOUR;

    /**
     * A time in milliseconds, as a string, told as the lists show it: 刚刚 within a minute, then
     * minutes, hours or days ago, and the date from a week on.
     */
    public static String transTimeToString(String time) {
        // A null or non-numeric time throws NumberFormatException.
        long millis = Long.parseLong(time);
        long ago = System.currentTimeMillis() - millis;
        // A time in the future also reads 刚刚.
        if (ago < MINUTE) {
            return "刚刚";
        }
        if (ago < HOUR) {
            // Division floors: 150 000 ms ago gives 2分钟前.
            return ago / MINUTE + "分钟前";
        }
        if (ago < DAY) {
            return ago / HOUR + "小时前";
        }
        if (ago < 7 * DAY) {
            return ago / DAY + "天前";
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(millis));
    }
}

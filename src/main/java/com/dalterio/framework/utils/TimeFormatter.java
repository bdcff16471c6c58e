/*
 * Turns a past time in milliseconds into relative display text measured against ServiceTimeUtils'
 * server clock. The public overload only forwards the text to a callback, on the calling thread.
 */
package com.dalterio.framework.utils;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Description: 上次登录时间的显示文本（相对服务器时间）
 *
 * 不到 1 分钟为“刚刚”，不到 1 小时为“N分钟前”，不到 1 天为“N小时前”，不到 30 天为“N天前”，
 * 更早的显示日期 yyyy-MM-dd。
 **/
public class TimeFormatter {

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    /**
     * @Description: 格式化并回调结果
     * @param context 上下文
     * @param time 时间，毫秒
     * @param callback 结果回调
     **/
    public static void format(Context context, long time, Callback callback) {
        if (callback != null) {
            // Without a callback nothing is computed.
            callback.onFormatted(format(time));
        }
    }

    /**
     * @Description: 相对当前服务器时间的文本
     **/
    static String format(long time) {
        // A diff of 150,000 ms gives 2 minutes, because integer division truncates. A time later
        // than the server clock gives a negative diff, which falls into the first branch.
        long diff = ServiceTimeUtils.getServiceTime() - time;
        if (diff < MINUTE) {
            return "刚刚";
        } else if (diff < HOUR) {
            return diff / MINUTE + "分钟前";
        } else if (diff < DAY) {
            return diff / HOUR + "小时前";
        } else if (diff < 30 * DAY) {
            return diff / DAY + "天前";
        }
        // The date uses the original time, not the diff, with a fixed Chinese locale.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(time));
    }

    /**
     * 格式化结果回调
     */
    public interface Callback {
        void onFormatted(String time);
    }
}

/*
 * Gives the device's current wall-clock time, in milliseconds through three names that return the
 * same value, or in whole seconds.
 */
package com.dalterio.framework.utils;

/**
 * Description: 本机时间
 **/
public class TimeUtils {

    /**
     * @Description: 当前时间，毫秒
     **/
    public static long now() {
        return System.currentTimeMillis();
    }

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    /**
     * @Description: 当前时间戳，秒（请求参数 tm / timestamp 用）
     **/
    public static long getTimestamp() {
        // Integer division truncates, so 12,999 ms becomes 12 s.
        return System.currentTimeMillis() / 1000L;
    }
}

/*
 * Thin wrappers over android.util.Log. A null tag falls back to the default tag, and
 * String.valueOf turns a null message into "null". print logs at info level and the others at
 * debug.
 */
package com.dalterio.framework.log;

import android.util.Log;

/**
 * Description: 日志输出
 **/
public class LogUtils {

    /** 默认标签 */
    private static final String TAG = "RSDK";

    private LogUtils() {}

    public static void log(String msg) {
        log(TAG, msg);
    }

    public static void log(String tag, String msg) {
        Log.d(tag == null ? TAG : tag, String.valueOf(msg));
    }

    public static void print(String tag, String msg) {
        Log.i(tag == null ? TAG : tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag == null ? TAG : tag, String.valueOf(msg));
    }
}

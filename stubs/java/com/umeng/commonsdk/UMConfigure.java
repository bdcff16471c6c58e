/*
 * Stand-in for Umeng's common SDK (com.umeng.commonsdk), which no Maven registry serves. Only the
 * members the SDK calls.
 */
package com.umeng.commonsdk;

import android.content.Context;

/** Umeng's start: the app key and channel. */
public class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    private static String appKey;
    private static String channel;
    private static boolean logEnabled;

    public static void init(Context context, String key, String channelName, int deviceType, String pushSecret) {
        appKey = key;
        channel = channelName;
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static boolean isInit() {
        return appKey != null;
    }
}

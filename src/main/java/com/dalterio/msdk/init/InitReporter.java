/*
 * Keeps the last successful init response in the app's private SharedPreferences under one key, so
 * SdkInitHandle can carry on with it when every init request fails. A single lazily built instance
 * is shared; saveInitData overwrites the stored value and readInitData gives an empty string
 * before anything is saved.
 */
package com.dalterio.msdk.init;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存最近一次成功的初始化返回，初始化请求全部失败时 SdkInitHandle 以此继续。
 */
public class InitReporter {

    private static final String PREFS_NAME = "rsdk_init_data";
    private static final String KEY_INIT_DATA = "init_data";

    private static volatile InitReporter instance;

    private InitReporter() {
    }

    /**
     * Double-checked locking: the volatile field lets a thread that skips the lock still see a
     * fully built instance, and the second null check stops two threads from both creating one.
     */
    public static InitReporter getInstance() {
        if (instance == null) {
            synchronized (InitReporter.class) {
                if (instance == null) {
                    instance = new InitReporter();
                }
            }
        }
        return instance;
    }

    /**
     * @return 保存的初始化返回；没有时为空串
     */
    public String readInitData(Context context) {
        return prefs(context).getString(KEY_INIT_DATA, "");
    }

    public void saveInitData(Context context, String data) {
        // apply writes to disk in the background but updates the in-memory value at once, so a
        // readInitData right after already returns the new data.
        prefs(context).edit().putString(KEY_INIT_DATA, data).apply();
    }

    private SharedPreferences prefs(Context context) {
        // Uses the application context, so any Context passed in, an Activity included, reaches
        // the same file.
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}

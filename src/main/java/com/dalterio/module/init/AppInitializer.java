/*
 * Marks SDK initialization as done and reports it synchronously. release clears the same mark, so
 * the next use must initialize again.
 */
package com.dalterio.module.init;

import android.content.Context;
import android.os.Bundle;

import com.dalterio.framework.callback.RSResultCallback;
import com.dalterio.framework.config.ActivityUtils;

/**
 * SDK 自有流程的初始化：初始化配置已由 SdkInitHandle 取得并保存后，标记初始化完成并通知调用方。
 */
public class AppInitializer {

    private static volatile AppInitializer instance;
    private Context appContext;

    private AppInitializer() {
    }

    public static AppInitializer getInstance() {
        if (instance == null) {
            synchronized (AppInitializer.class) {
                if (instance == null) {
                    instance = new AppInitializer();
                }
            }
        }
        return instance;
    }

    /**
     * @param context  上下文
     * @param callback 完成时 onSuccess（Bundle 带 init_complete=true）
     */
    public void init(Context context, RSResultCallback callback) {
        // The application context is kept so release can reach it without holding an activity.
        appContext = context.getApplicationContext();
        ActivityUtils.setInitComplete(appContext, true);
        Bundle result = new Bundle();
        result.putBoolean("init_complete", true);
        // The callback runs before init returns, on the caller's thread. A null callback throws
        // NullPointerException after the mark is already set.
        callback.onSuccess(result);
    }

    /**
     * 释放：清除初始化完成标记，下次使用前须重新初始化
     */
    public void release() {
        // Before any init there is no context, so release does nothing.
        if (appContext != null) {
            ActivityUtils.setInitComplete(appContext, false);
        }
    }
}

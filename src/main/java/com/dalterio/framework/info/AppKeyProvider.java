/*
 * Process-wide holder for the application key, which it reads lazily through
 * ActivityUtils.getAppKey under the instance lock. Only a non-empty key is cached, so while no key
 * is configured each call reads the configuration again.
 */
package com.dalterio.framework.info;

import android.content.Context;

import com.dalterio.framework.config.ActivityUtils;

/**
 * Description: 应用key（签名、加解密用）
 *
 * 取游戏配置 assets/sjoys_app.ini 的 app_key；没有时取清单 meta-data RS_APP_KEY。
 * 都没有时为空串。
 **/
public class AppKeyProvider {

    private static final AppKeyProvider INSTANCE = new AppKeyProvider();

    /** 已读到的key */
    private String appKey;

    private AppKeyProvider() {}

    public static AppKeyProvider getInstance() {
        return INSTANCE;
    }

    /**
     * @Description: 应用key
     * @param context 上下文
     * @return key，未配置时为空串
     **/
    public synchronized String getAppKey(Context context) {
        if (appKey != null) {
            return appKey;
        }
        String key = ActivityUtils.getAppKey(context);
        // An empty result is returned to the caller but not stored.
        if (key.length() > 0) {
            appKey = key;
        }
        return key;
    }

    public String getKey(Context context) {
        return getAppKey(context);
    }

    public String getAkey(Context context) {
        return getAppKey(context);
    }
}

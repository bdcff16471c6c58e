package com.dalterio.framework.info;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Description: 应用key（签名、加解密用）
 *
 * 取游戏配置 assets/sjoys_app.ini 的 app_key；没有时取清单 meta-data RS_APP_KEY。
 * 都没有时为空串。
 **/
public class AppKeyProvider {

    private static final String APP_CONFIG_FILE = "sjoys_app.ini";
    private static final String CONFIG_APP_KEY = "app_key";
    private static final String META_APP_KEY = "RS_APP_KEY";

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
        String key = readConfig(context);
        if (key.length() == 0) {
            key = readMetaData(context);
        }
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

    private static String readConfig(Context context) {
        InputStream is = null;
        try {
            is = context.getAssets().open(APP_CONFIG_FILE);
            Properties properties = new Properties();
            properties.load(is);
            String value = properties.getProperty(CONFIG_APP_KEY);
            return value == null ? "" : value.trim();
        } catch (IOException e) {
            return "";
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private static String readMetaData(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null && metaData.get(META_APP_KEY) != null) {
                return String.valueOf(metaData.get(META_APP_KEY)).trim();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }
}

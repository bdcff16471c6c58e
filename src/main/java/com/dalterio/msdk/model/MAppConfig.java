/*
 * Reads sjoys_app.ini from assets as Java Properties and maps four keys onto an AppBean; load and
 * value are shared with MacConfig, which reads other keys from the same file. Each call opens and
 * parses the file anew, and both initConfig and load give null when there is no Context or the
 * file can't be read.
 */
package com.dalterio.msdk.model;

import android.content.Context;

import com.dalterio.msdk.model.bean.AppBean;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Description: 读取游戏应用配置：assets 中的 sjoys_app.ini（Properties 格式）
 *
 * 键：signature（正版包签名 MD5 指纹）、encrypt_app_key、debug（true/1 为调试包）、
 * platform（渠道平台类名）。
 **/
public class MAppConfig {

    /** 游戏配置文件（assets） */
    public static final String APP_CONFIG_FILE = "sjoys_app.ini";

    /**
     * @Description: 读取应用配置
     * @param context 上下文
     * @return 应用配置；没有 sjoys_app.ini 或读取失败时为 null
     **/
    public static AppBean initConfig(Context context) {
        Properties config = load(context);
        // Null here means no readable config, so callers must handle a null bean rather than one
        // with empty fields.
        if (config == null) {
            return null;
        }
        AppBean appBean = new AppBean();
        appBean.setSignature(value(config, "signature"));
        appBean.setGameEncryptAppKey(value(config, "encrypt_app_key"));
        String debug = value(config, "debug");
        // Only true in any letter case or exactly 1 turns debug on; yes, 2 or a missing key give
        // false.
        appBean.setDebug("true".equalsIgnoreCase(debug) || "1".equals(debug));
        appBean.setPlatform(value(config, "platform"));
        return appBean;
    }

    /**
     * @Description: sjoys_app.ini 的全部键值；没有该文件或读取失败时为 null
     **/
    static Properties load(Context context) {
        if (context == null) {
            return null;
        }
        InputStream in = null;
        try {
            in = context.getAssets().open(APP_CONFIG_FILE);
            Properties config = new Properties();
            config.load(in);
            return config;
        } catch (IOException e) {
            // A missing asset throws FileNotFoundException, which is an IOException, so an absent
            // file and a failed read both end here.
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    static String value(Properties config, String key) {
        String value = config.getProperty(key);
        // A missing key becomes an empty string and values are trimmed, so callers never get null
        // and spaces around a value don't matter.
        return value == null ? "" : value.trim();
    }
}

/*
 * Stand-in for Umeng's social SDK (com.umeng.socialize), which no Maven registry serves. Only the
 * members the SDK calls.
 */
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

/**
 * The app id and key of each platform. A platform without them cannot log in (UMShareAPI answers
 * its login with an error).
 */
public class PlatformConfig {

    private static final Map<SHARE_MEDIA, String[]> KEYS = new HashMap<>();
    private static final Map<SHARE_MEDIA, String> FILE_PROVIDERS = new HashMap<>();

    public static void setQQZone(String appId, String appKey) {
        KEYS.put(SHARE_MEDIA.QQ, new String[]{appId, appKey});
    }

    public static void setWeixin(String appId, String appKey) {
        KEYS.put(SHARE_MEDIA.WEIXIN, new String[]{appId, appKey});
    }

    public static void setQQFileProvider(String authority) {
        FILE_PROVIDERS.put(SHARE_MEDIA.QQ, authority);
    }

    public static void setWXFileProvider(String authority) {
        FILE_PROVIDERS.put(SHARE_MEDIA.WEIXIN, authority);
    }

    /** Whether the platform's app id and key were set. */
    public static boolean isConfigured(SHARE_MEDIA platform) {
        String[] keys = KEYS.get(platform);
        return keys != null && keys[0] != null && keys[0].length() > 0;
    }
}

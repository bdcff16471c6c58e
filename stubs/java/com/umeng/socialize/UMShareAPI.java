/*
 * Stand-in for Umeng's social SDK (com.umeng.socialize), which no Maven registry serves. Only the
 * members the SDK calls.
 *
 * The real SDK opens the QQ or WeChat app, where the user logs in, and hands back that account's
 * profile. Here no platform app exists: the account the user logs in with on each platform is set
 * beforehand with signIn (a test, or the example, plays the user), and getPlatformInfo hands back
 * its profile. cancelSignIn makes the user back out, failSignIn makes the platform fail; with
 * nothing set the platform app counts as not installed (error 2008).
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {

    private static UMShareAPI instance;

    /** What the user does on each platform's login: a profile, or null to cancel. */
    private static final Map<SHARE_MEDIA, Map<String, String>> ACCOUNTS = new HashMap<>();
    private static final Map<SHARE_MEDIA, String> FAILURES = new HashMap<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private UMShareConfig shareConfig = new UMShareConfig();

    private UMShareAPI() {}

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    /**
     * The user logs in on the platform with this account. Profile keys as the real SDK gives them:
     * openid, unionid, uid, name, gender, iconurl.
     */
    public static synchronized void signIn(SHARE_MEDIA platform, Map<String, String> profile) {
        FAILURES.remove(platform);
        ACCOUNTS.put(platform, new HashMap<>(profile));
    }

    /** The user backs out of the platform's login. */
    public static synchronized void cancelSignIn(SHARE_MEDIA platform) {
        FAILURES.remove(platform);
        ACCOUNTS.put(platform, null);
    }

    /** The platform's login fails with this message. */
    public static synchronized void failSignIn(SHARE_MEDIA platform, String message) {
        ACCOUNTS.remove(platform);
        FAILURES.put(platform, message);
    }

    /** Forgets what was set for every platform. */
    public static synchronized void reset() {
        ACCOUNTS.clear();
        FAILURES.clear();
    }

    public void setShareConfig(UMShareConfig config) {
        shareConfig = config == null ? new UMShareConfig() : config;
    }

    /**
     * Logs in on the platform and hands back the account's profile. The listener hears onStart,
     * then (on the main thread, after the "platform app" returns) onComplete, onCancel or onError.
     */
    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        if (listener == null) {
            return;
        }
        listener.onStart(platform);
        final Map<String, String> profile;
        final boolean known;
        final String failure;
        synchronized (UMShareAPI.class) {
            known = ACCOUNTS.containsKey(platform);
            profile = ACCOUNTS.get(platform);
            failure = FAILURES.get(platform);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!PlatformConfig.isConfigured(platform)) {
                    listener.onError(platform, UMAuthListener.ACTION_INFO,
                            new Throwable("错误码：2003 错误信息：授权失败 没有配置平台的appid"));
                } else if (failure != null) {
                    listener.onError(platform, UMAuthListener.ACTION_INFO, new Throwable(failure));
                } else if (!known) {
                    listener.onError(platform, UMAuthListener.ACTION_INFO, new Throwable("错误码：2008 错误信息：没有安装应用"));
                } else if (profile == null) {
                    listener.onCancel(platform, UMAuthListener.ACTION_INFO);
                } else {
                    listener.onComplete(platform, UMAuthListener.ACTION_INFO, new HashMap<>(profile));
                }
            }
        });
    }

    /** The platform app's answer comes back through the host Activity; here there is none. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
    }
}

package com.dalterio.module.trackcore.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * What the track engine keeps between runs: the OAID, the key requests are signed with and the
 * device id; and the id of this run (session).
 */
public class TrackPrefs {

    private static final String PREFS_NAME = "rastar_track_prefs";
    private static final String KEY_OAID = "oaid";
    private static final String KEY_SIGN = "sign";
    private static final String KEY_DEVICE_ID = "device_id";

    /**
     * New for each start of the app.
     */
    private static String sessionId;

    private TrackPrefs() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * @return the saved OAID, or "" when none has been found
     */
    public static String getOaid(Context context) {
        return prefs(context).getString(KEY_OAID, "");
    }

    public static void saveOaid(Context context, String oaid) {
        prefs(context).edit().putString(KEY_OAID, oaid).apply();
    }

    /**
     * Saves the app key that track requests are signed with.
     */
    public static void saveSign(Context context, String sign) {
        prefs(context).edit().putString(KEY_SIGN, sign).apply();
    }

    public static String getSign(Context context) {
        return prefs(context).getString(KEY_SIGN, "");
    }

    public static String getDeviceId(Context context) {
        return prefs(context).getString(KEY_DEVICE_ID, "");
    }

    public static void saveDeviceId(Context context, String deviceId) {
        prefs(context).edit().putString(KEY_DEVICE_ID, deviceId).apply();
    }

    /**
     * The id of this run of the app, made on first use.
     */
    public static synchronized String getSessionId(Context context) {
        if (sessionId == null) {
            sessionId = UUID.randomUUID().toString().replace("-", "");
        }
        return sessionId;
    }
}

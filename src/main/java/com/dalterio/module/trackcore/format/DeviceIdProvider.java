package com.dalterio.module.trackcore.format;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.dalterio.module.trackcore.prefs.TrackPrefs;

import java.net.NetworkInterface;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.UUID;

/**
 * The device ids sent with the track events. Each getter returns "" for an id the system does not
 * give, never null.
 */
public class DeviceIdProvider {

    /**
     * The Android id that a series of old devices all share, worthless as an id.
     */
    private static final String BROKEN_ANDROID_ID = "9774d56d682e549c";

    private static final DeviceIdProvider INSTANCE = new DeviceIdProvider();

    private DeviceIdProvider() {
    }

    public static DeviceIdProvider getInstance() {
        return INSTANCE;
    }

    public String getAndroidId(Context context) {
        try {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return androidId == null ? "" : androidId;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The hardware address of wlan0; Android 6 and later hide it from apps.
     */
    public String getMac(Context context) {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!"wlan0".equalsIgnoreCase(nif.getName())) {
                    continue;
                }
                byte[] address = nif.getHardwareAddress();
                if (address == null) {
                    return "";
                }
                StringBuilder mac = new StringBuilder();
                for (byte b : address) {
                    if (mac.length() > 0) {
                        mac.append(':');
                    }
                    mac.append(String.format("%02X", b & 0xff));
                }
                return mac.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Only before Android 10 and with the phone-state permission granted.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public String getImei(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || context.checkCallingOrSelfPermission(
                Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm == null ? null : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * A lasting id of this device for tracking: made once, from the Android id where there is a
     * usable one, else at random, and kept.
     */
    public synchronized String getDeviceId(Context context) {
        String deviceId = TrackPrefs.getDeviceId(context);
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }
        String androidId = getAndroidId(context);
        if (!TextUtils.isEmpty(androidId) && !BROKEN_ANDROID_ID.equals(androidId)) {
            deviceId = UUID.nameUUIDFromBytes(androidId.getBytes(Charset.forName("UTF-8"))).toString();
        } else {
            deviceId = UUID.randomUUID().toString();
        }
        TrackPrefs.saveDeviceId(context, deviceId);
        return deviceId;
    }
}

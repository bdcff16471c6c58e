/*
 * Static lookups of device, system and app facts, each standing alone and holding no state. Most
 * read Build, Locale or TimeZone directly; the rest ask a system service, the package manager,
 * /proc or the assets, and catch failures so the caller gets "" or null instead of an exception.
 * Only getRunId reaches into the engine's own state, through TrackPrefs.
 */
package com.dalterio.module.trackcore.format;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.dalterio.module.trackcore.prefs.TrackPrefs;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Device and app facts sent with the device activation. Text getters return "" for what the
 * system does not tell, never null.
 */
public class DeviceInfoUtils {

    private DeviceInfoUtils() {
    }

    public static String getDeviceBrand() {
        return Build.BRAND == null ? "" : Build.BRAND;
    }

    public static String getDeviceModel() {
        return Build.MODEL == null ? "" : Build.MODEL;
    }

    public static String getOsValue() {
        return "android";
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE == null ? "" : Build.VERSION.RELEASE;
    }

    /**
     * The API level of the system.
     */
    public static String getSdkVersion() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    /**
     * Total memory in kB, from /proc/meminfo.
     */
    public static String getMemTotal() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/meminfo"));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("MemTotal:")) {
                    // Drops the label and the unit, for example "MemTotal:        3882052 kB"
                    // becomes "3882052". Only the first MemTotal line is used; without one the
                    // loop ends and "" is returned.
                    return line.substring("MemTotal:".length()).replace("kB", "").trim();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ignored) {
                }
            }
        }
        return "";
    }

    public static String getCpuArchitecture() {
        String[] abis = Build.SUPPORTED_ABIS;
        // The first entry of SUPPORTED_ABIS is the one the system prefers, for example
        // "arm64-v8a".
        return abis != null && abis.length > 0 && abis[0] != null ? abis[0] : "";
    }

    public static String getTimeZone() {
        // A zone id such as "Europe/Berlin", not an offset.
        return TimeZone.getDefault().getID();
    }

    public static String getLanguage() {
        // Only the language code, such as "en"; the country is left out.
        return Locale.getDefault().getLanguage();
    }

    /**
     * Total size of the data partition in bytes.
     */
    public static String getDiskInfo() {
        try {
            StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
            // Blocks times block size, computed in long: for example 1,000,000 blocks of 4096
            // bytes gives 4096000000, which would not fit in an int.
            return String.valueOf(statFs.getBlockCountLong() * statFs.getBlockSizeLong());
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * @return the class of that name, or null when it is not there
     */
    public static Class<?> findClass(String className) {
        try {
            // Class.forName also initializes the class, and catching Throwable covers the linkage
            // and initializer errors that would otherwise escape.
            return Class.forName(className);
        } catch (Throwable e) {
            return null;
        }
    }

    public static Class<?> loadClass(String className) {
        return findClass(className);
    }

    /**
     * The text of a file among the app's assets, or "" when there is none.
     */
    public static String readFile(Context context, String name) {
        InputStream in = null;
        try {
            in = context.getAssets().open(name);
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            StringBuilder text = new StringBuilder();
            char[] buffer = new char[4096];
            int count;
            while ((count = reader.read(buffer)) != -1) {
                text.append(buffer, 0, count);
            }
            return text.toString();
        } catch (Exception e) {
            // A missing asset and a read error both end here, so "" cannot be told apart from an
            // empty file.
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static int getWidthPixels(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Taken from the resources' current display metrics, so the value can differ with
        // orientation.
        return metrics.widthPixels;
    }

    public static int getHeightPixels(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    /**
     * WIFI, MOBILE (with the subtype name, e.g. MOBILE-LTE), NONE, or "" when it cannot be told.
     */
    public static String getNetworkType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            // A network that exists but is not yet connected also counts as NONE.
            if (info == null || !info.isConnected()) {
                return "NONE";
            }
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return "WIFI";
            }
            if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                // A mobile network with an empty subtype name gives plain "MOBILE".
                return TextUtils.isEmpty(info.getSubtypeName()) ? "MOBILE" : "MOBILE-" + info.getSubtypeName();
            }
            // Any other type reports its own type name, for example "ETHERNET".
            return info.getTypeName() == null ? "" : info.getTypeName();
        } catch (Exception e) {
            // A SecurityException, for example without the network-state permission, also yields
            // "".
            return "";
        }
    }

    public static String getAppVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    @SuppressWarnings("deprecation")
    public static String getAppVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        if (info == null) {
            return "";
        }
        // From API 28 on, getLongVersionCode is used in place of the deprecated int versionCode.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? String.valueOf(info.getLongVersionCode()) : String.valueOf(info.versionCode);
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            // Flags 0 ask for no extra data; when the lookup fails, both version getters see null
            // and return "".
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The mobile operator's name, "" without a SIM.
     */
    public static String getCarrierInfo(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String name = tm == null ? null : tm.getNetworkOperatorName();
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The SIM's country, else the country of the locale.
     */
    public static String getCountryCode(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String iso = tm == null ? null : tm.getSimCountryIso();
            if (!TextUtils.isEmpty(iso)) {
                // The SIM country comes in lower case, for example "cn", and is sent as "CN".
                return iso.toUpperCase(Locale.US);
            }
        } catch (Exception ignored) {
        }
        // Also reached when the telephony lookup throws; the locale's country may itself be "".
        return Locale.getDefault().getCountry();
    }

    /**
     * The id of this run of the app, the same for every event of the run.
     */
    public static String getRunId(Context context) {
        // A UUID without its dashes, 32 hex characters, held in a static field, so it lasts only
        // as long as the process.
        return TrackPrefs.getSessionId(context);
    }
}

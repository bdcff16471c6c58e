/*
 * Reads this app's own version name and code from PackageManager, mapping a failed lookup to an
 * empty string or -1, and can end the process.
 */
package com.dalterio.open.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 应用信息相关工具
 */
public class AppUtils {

    /**
     * 获取应用版本名，获取失败返回空串
     */
    public static String getAppVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /**
     * 获取应用版本号，获取失败返回-1
     */
    public static int getAppVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? -1 : info.versionCode;
    }

    /**
     * 结束当前进程
     */
    public static void exitApp() {
        // Kills this process at once; no further Activity or Service callbacks run, so anything
        // unsaved is lost.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Flag 0 asks for the basic PackageInfo; the failure is printed and turned into null
            // so both getters can fall back.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}

/*
 * Stand-in for Tencent's QQ open SDK (com.tencent.tauth), which no Maven registry serves. Only the
 * members the SDK calls. QQ login itself goes through Umeng (com.umeng.socialize.UMShareAPI).
 */
package com.tencent.tauth;

public class Tencent {

    private static boolean permissionGranted;

    /** The user agreed to the privacy policy, so the QQ SDK may read device data. */
    public static void setIsPermissionGranted(boolean granted) {
        permissionGranted = granted;
    }

    public static boolean isPermissionGranted() {
        return permissionGranted;
    }
}

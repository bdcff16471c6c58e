/*
 * Reads the screen size in pixels and the orientation from the Resources of the given context, so
 * each value reflects the configuration at the moment of the call.
 */
package com.dalterio.framework.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;

/**
 * Description: 屏幕尺寸与方向
 **/
public class ScreenUtils {

    /**
     * @Description: 屏幕宽度（px，随当前方向）
     **/
    public static int getScreenWidth(Context context) {
        // The width and height swap when the device rotates, because display metrics follow the
        // current orientation.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * @Description: 屏幕高度（px，随当前方向）
     **/
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * @Description: 当前方向，Configuration.ORIENTATION_PORTRAIT / ORIENTATION_LANDSCAPE
     **/
    public static int getOrientation(Activity activity) {
        return activity.getResources().getConfiguration().orientation;
    }

    /**
     * @Description: 是否横屏
     **/
    public static boolean isLandscape(Context context) {
        // Only the landscape constant is tested, so portrait and an undefined orientation both
        // give false.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}

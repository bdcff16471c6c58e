/*
 * Converts between dp and px using the display density from the context's resources, rounding by
 * adding 0.5 before truncating to int. The alternate dp-to-px names all call dip2px. px2dipWidth
 * caps a converted width at the screen width in dp.
 */
package com.dalterio.framework.utils;

import android.content.Context;

/**
 * Description: dp 与 px 换算
 **/
public class DensityUtils {

    /**
     * @Description: dp 转 px，四舍五入
     **/
    public static int dip2px(Context context, float dpValue) {
        float density = context.getResources().getDisplayMetrics().density;
        // Example: 10.5 dp at density 1.5 gives 15.75 + 0.5 = 16.25, so 16. Truncation goes toward
        // zero, so this rounds correctly only for non-negative values.
        return (int) (dpValue * density + 0.5f);
    }

    public static int dp2px(Context context, float dpValue) {
        return dip2px(context, dpValue);
    }

    public static int dipToPx(Context context, float dpValue) {
        return dip2px(context, dpValue);
    }

    public static int dpToPx(Context context, float dpValue) {
        return dip2px(context, dpValue);
    }

    /**
     * @Description: px 转 dp，四舍五入
     **/
    public static int px2dip(Context context, float pxValue) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / density + 0.5f);
    }

    /**
     * @Description: 宽度 px 转 dp，结果不超过屏幕宽度（dp）
     **/
    public static int px2dipWidth(Context context, float pxValue) {
        int width = px2dip(context, pxValue);
        int screenWidth = px2dip(context, ScreenUtils.getScreenWidth(context));
        // The screen width is converted with the same rounding, so the cap and the result are
        // compared in the same units.
        return Math.min(width, screenWidth);
    }
}

/*
 * Keeps one process-wide static flag: prepare() raises it, reset() and markRead() clear it, and
 * shouldDisplay(), getInstance() and isAvailable() each return its current value.
 */
package com.dalterio.module.coupon.state;

/**
 * 菜单中优惠券项的提示状态：有新优惠券（长连接推送或悬浮球点开时）显示提示，查看后清除。
 */
public class CouponDisplayState {

    // 有新优惠券
    public static boolean needShow;

    /**
     * 悬浮球因新优惠券打开面板前调用
     */
    public static void prepare() {
        needShow = true;
    }

    public static boolean shouldDisplay() {
        return needShow;
    }

    public static boolean getInstance() {
        return shouldDisplay();
    }

    public static boolean isAvailable() {
        return shouldDisplay();
    }

    public static void reset() {
        needShow = false;
    }

    public static void markRead() {
        reset();
    }
}

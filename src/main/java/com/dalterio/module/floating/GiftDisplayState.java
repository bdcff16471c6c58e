/*
 * Tracks the gift item's hint with one static flag. prepare raises it, and reset or markRead
 * clears it. shouldDisplay, getInstance and isAvailable all report it unchanged.
 */
package com.dalterio.module.floating;

/**
 * 菜单中礼包项的提示状态：有新礼包（长连接推送或悬浮球点开时）显示提示，查看后清除。
 */
public class GiftDisplayState {

    // 有新礼包
    public static boolean needShow;

    /**
     * 悬浮球因新礼包打开面板前调用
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

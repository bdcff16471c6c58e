/*
 * Combines five static flags for the customer-service item's hint, and any one being true shows
 * it. No method here raises a flag, so callers set the fields directly. reset clears all five at
 * once.
 */
package com.dalterio.module.floating;

/**
 * 菜单中客服项的提示状态：有新客服消息（长连接推送、VIP客服、七鱼客服，或客服网页通知的红点）
 * 时显示提示，查看后清除。
 */
public class ServiceDisplayState {

    // 有新客服消息
    public static boolean needShow;
    // 有新七鱼客服消息
    public static boolean needShowQiyu;
    // VIP客服有新消息
    public static boolean shouldShow;
    // 客服网页上的红点（由网页通知）
    public static boolean showKeFuRedDot;
    public static boolean showQiYuKeFuRedDot;

    public static boolean shouldDisplay() {
        // Example: only showQiYuKeFuRedDot true still gives true.
        return needShow || needShowQiyu || shouldShow || showKeFuRedDot || showQiYuKeFuRedDot;
    }

    public static boolean getInstance() {
        return shouldDisplay();
    }

    public static boolean isAvailable() {
        return shouldDisplay();
    }

    public static void reset() {
        needShow = false;
        needShowQiyu = false;
        shouldShow = false;
        showKeFuRedDot = false;
        showQiYuKeFuRedDot = false;
    }
}

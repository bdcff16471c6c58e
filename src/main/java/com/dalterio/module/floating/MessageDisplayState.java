/*
 * Tracks the message item's hint as two static flags, a pushed new-message flag and a web-page red
 * dot. The hint shows while either flag is true.
 */
package com.dalterio.module.floating;

/**
 * 菜单中消息项的提示状态：有新消息（长连接推送或悬浮球点开时）显示提示，查看后清除。
 */
public class MessageDisplayState {

    // 有新消息
    public static boolean needShow;
    // 消息网页上的红点（由网页通知）
    public static boolean showMsgRedDot;

    /**
     * 悬浮球因新消息打开面板前调用
     */
    public static void prepare() {
        needShow = true;
    }

    public static boolean shouldDisplay() {
        return needShow || showMsgRedDot;
    }

    public static boolean getInstance() {
        return shouldDisplay();
    }

    public static boolean isAvailable() {
        return shouldDisplay();
    }

    public static void reset() {
        needShow = false;
        showMsgRedDot = false;
    }

    /**
     * Goes through reset, so reading the messages also clears the web-page red dot.
     */
    public static void markRead() {
        reset();
    }
}

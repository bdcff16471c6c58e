/*
 * Plain holder for three integer switches that MacConfig fills from sjoys_app.ini; showExit starts
 * at 1, so a bean whose exit switch is never set keeps the SDK or channel exit flow.
 */
package com.dalterio.msdk.model;

/**
 * Description: 渠道包开关配置
 **/
public class MacBean {

    /** 日志开关：1 为打开 */
    private int loggerSwitch;
    /** 闪屏开关：非 0 为展示 */
    private int showSplash;
    /** 退出方式：1 为走 SDK/渠道的退出流程，其余为本地退出框 */
    private int showExit = 1;

    public int getLoggerSwitch() {
        return loggerSwitch;
    }

    public void setLoggerSwitch(int loggerSwitch) {
        this.loggerSwitch = loggerSwitch;
    }

    public int getShowSplash() {
        return showSplash;
    }

    public void setShowSplash(int showSplash) {
        this.showSplash = showSplash;
    }

    public int getShowExit() {
        return showExit;
    }

    public void setShowExit(int showExit) {
        this.showExit = showExit;
    }
}

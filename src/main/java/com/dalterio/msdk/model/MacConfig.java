/*
 * Builds a MacBean from the same sjoys_app.ini that MAppConfig.load opens, parsed fresh on each
 * call.
 */
package com.dalterio.msdk.model;

import android.content.Context;

import java.util.Properties;

/**
 * Description: 读取渠道包开关：sjoys_app.ini 的 logger_switch、show_splash、show_exit
 *
 * 未配置的开关取默认值：日志关、无闪屏、退出走 SDK/渠道流程（show_exit=1）。
 **/
public class MacConfig {

    /**
     * @Description: 读取开关配置
     * @param context 上下文
     * @return 开关配置；没有 sjoys_app.ini 时为 null
     **/
    public static MacBean initConfig(Context context) {
        Properties config = MAppConfig.load(context);
        if (config == null) {
            return null;
        }
        MacBean macBean = new MacBean();
        macBean.setLoggerSwitch(intValue(config, "logger_switch", 0));
        macBean.setShowSplash(intValue(config, "show_splash", 0));
        macBean.setShowExit(intValue(config, "show_exit", 1));
        return macBean;
    }

    /**
     * MAppConfig.value gives an empty string for a missing key, which parseInt rejects, so a
     * missing, empty or non-numeric value such as on or 1.0 falls back to def, while " 2 " is
     * trimmed first and gives 2.
     */
    private static int intValue(Properties config, String key, int def) {
        try {
            return Integer.parseInt(MAppConfig.value(config, key));
        } catch (NumberFormatException e) {
            return def;
        }
    }
}

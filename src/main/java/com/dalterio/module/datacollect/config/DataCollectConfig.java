/*
 * Holds the current flow's values as public static strings that any class can overwrite; each
 * stays null until written and then keeps the last value written.
 */
package com.dalterio.module.datacollect.config;

/**
 * 日志采集的当前流程信息，由登录等页面在发起请求前写入
 */
public class DataCollectConfig {
    public static String module;
    public static String action;
    public static String path;
    public static String pageName;
    public static String pagePath;
    public static String loginType;
    public static String eventName;
    public static String loginMethod;
    public static String collectType;
    public static String collectEvent;
}

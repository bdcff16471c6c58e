package com.dalterio.module.account.bean;

/**
 * 账号基础信息：key为头像地址，config为昵称（页面以此缓存到MenuConfig.cachedKey/rawConfig）。
 */
public class BaseInfo {
    /** 头像地址 */
    public String key;
    /** 昵称 */
    public String config;
}

package com.dalterio.module.account.model;

/**
 * 可选头像
 */
public class AvatarInfo {
    /** 头像类型 */
    public String type;
    /** 头像地址 */
    public String url;
}

/*
 * A plain holder for a user's VIP figures, each kept as a string.
 */
package com.dalterio.module.account.bean;

/**
 * VIP信息：余额、累计充值、距下一级的差额、等级、积分。
 */
public class UserInfo {
    public String balance;
    public String totalMoney;
    public String diffMoney;
    public String vipLevel;
    public String upperLevel;
    /** 升级进度 */
    public String percent;
    /** VIP积分 */
    public String balanceScore;
}

/*
 * Keeps account-safety and profile-completeness flags in static fields shared across the process,
 * all false at class load and again after reset. Three checks combine a few of these flags: the
 * safety dot, the profile dot, and their union for the "me" tab. The display checks read only
 * safeComplete, accountBindComplete, infoComplete, bindInfoComplete and profileVisited. A value
 * written under one alias is not seen under the others.
 */
package com.dalterio.module.floating;

/**
 * 账号安全与资料完整度的状态，决定侧边栏"我"与账户首页的红点。
 *
 * 同一标记在各处的名字：phoneBound=mobileBound=hasMobile（已绑手机），idBound=hasId=idCardBound
 * （已实名），bindChecked=refreshNeeded（绑定信息已查询）。这些别名各自为字段，读写时用同一名字。
 */
public class AccountSafeState {

    // 已绑定手机
    public static boolean phoneBound;
    public static boolean mobileBound;
    public static boolean hasMobile;
    // 已实名
    public static boolean idBound;
    public static boolean hasId;
    public static boolean idCardBound;
    // 绑定信息已查询
    public static boolean bindChecked;
    public static boolean refreshNeeded;
    // 手机与实名均已完成，或本地已标记验证
    public static boolean safeComplete;
    // 性别、生日、地区均已填写
    public static boolean infoComplete;
    // 打开过个人资料
    public static boolean profileVisited;
    // 手机、邮箱、实名、昵称均已填写
    public static boolean bindInfoComplete;
    // 账号名与手机均已绑定
    public static boolean accountBindComplete;
    // 点过账号安全中的实名项
    public static boolean verifyDone;
    // 已通过实名
    public static boolean verifyPassed;
    // 需要验证手机（登录模块）
    public static boolean needVerify;
    // 找回密码流程中
    public static boolean forgetPwdFlag;
    public static boolean isFindPwd;

    /**
     * 账号安全红点：手机与实名未全部完成时显示
     */
    public static boolean isSafeEnabled() {
        // Both flags must be false. For example, safeComplete false with accountBindComplete true
        // gives false, so either flag alone hides the dot.
        return !safeComplete && !accountBindComplete;
    }

    /**
     * 个人资料红点：资料未填全且未打开过个人资料时显示
     */
    public static boolean isSelfMessageEnabled() {
        // All three must be false, so opening the profile once (profileVisited true) hides the dot
        // even while the profile is still incomplete.
        return !infoComplete && !bindInfoComplete && !profileVisited;
    }

    /**
     * "我"是否显示提示
     */
    public static boolean shouldDisplay() {
        return isSafeEnabled() || isSelfMessageEnabled();
    }

    /**
     * Despite its name, this returns the same boolean as shouldDisplay, not an object.
     */
    public static boolean getInstance() {
        return shouldDisplay();
    }

    public static void reset() {
        // Chained assignment sets every alias in a group to false together.
        phoneBound = mobileBound = hasMobile = false;
        idBound = hasId = idCardBound = false;
        bindChecked = refreshNeeded = false;
        safeComplete = infoComplete = profileVisited = false;
        bindInfoComplete = accountBindComplete = false;
        verifyDone = verifyPassed = false;
        needVerify = forgetPwdFlag = isFindPwd = false;
    }
}

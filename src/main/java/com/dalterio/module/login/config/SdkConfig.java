/*
 * Holds SDK state in public static fields that other classes read and write directly, in four
 * groups: application, logged-in user, real-name and anti-addiction, and order. clear() empties
 * only the user group. reset() calls clear() and then empties the real-name and order groups.
 * Neither touches the application group, so appId, appKey and the rest survive a re-login or a
 * session reset. Strings start as "" and both methods set them back to "", never null.
 */
package com.dalterio.module.login.config;

/**
 * Description: 本次运行的SDK会话数据（静态字段）
 *
 * 应用信息（appId、appKey、channelId、gameId）在初始化时填入，登录后填入用户信息。
 * clear() 清掉登录用户的数据，reset() 另外清掉实名、订单等本次会话的状态。
 * 字符串字段不为 null（调用方直接 equals）。
 **/
public class SdkConfig {

    /** SDK名称（打点附加字段） */
    public static final String SDK_NAME = "rsdk";
    /** 打点类型（打点附加字段） */
    public static final String DOT_TYPE = "sdkDot";

    // ========= 应用 =========
    public static String appId = "";
    public static String appKey = "";
    public static String appTag = "";
    public static String channelId = "";
    public static String channelCode = "";
    public static String gameId = "";
    public static String gameCode = "";
    public static String sdkVersion = "";
    public static String baseInfo = "";
    public static String dotType = "";
    public static String dotTag = "";
    public static String reportTag = "";
    public static String defaultName = "";
    public static String bizCode = "";
    /**
     * These application booleans keep their defaults through clear() and reset(); neither method
     * writes them.
     */
    public static boolean isDefaultIcon = true;
    public static boolean isRealDevice = false;
    public static boolean redPacketEnabled = false;
    public static boolean checkAge = true;

    // ========= 登录用户 =========
    public static String uid = "";
    /**
     * clear() resets every field in this user group. A new field added here needs a matching line
     * there to be wiped before re-login.
     */
    public static String userId = "";
    public static String uname = "";
    public static String vname = "";
    public static String userName = "";
    public static String openId = "";
    public static String token = "";
    public static String accessToken = "";
    public static String userToken = "";
    public static String uinfo = "";
    public static String encryptedInfo = "";
    public static String accountType = "";
    public static String loginType = "";
    public static String sessionKey = "";
    public static String mobileCode = "";
    public static String mobileNumber = "";
    public static String bindPhone = "";
    public static String userPhone = "";
    public static String bindInfo = "";
    public static boolean thirdParty = false;
    public static boolean visitorMode = false;

    // ========= 实名与防沉迷 =========
    public static String verifyMode = "";
    /**
     * Real-name fields are reset only by reset(), so they keep their values through a clear().
     */
    public static String realNameMode = "";
    public static String realNamePhone = "";
    public static boolean needRealName = false;
    public static boolean realNameVerified = false;
    public static boolean adultFlag = false;
    public static boolean ageKnown = false;
    public static boolean verifyRequired = false;
    public static boolean confirmRequired = false;

    // ========= 订单 =========
    public static String orderInfo = "";
    /**
     * Order fields are likewise emptied only by reset().
     */
    public static String sessionInfo = "";

    /**
     * Static-only holder that cannot be instantiated.
     */
    private SdkConfig() {}

    /**
     * @Description: 清除登录用户数据（重新登录前）
     **/
    public static void clear() {
        uid = "";
        userId = "";
        uname = "";
        vname = "";
        userName = "";
        openId = "";
        token = "";
        accessToken = "";
        userToken = "";
        uinfo = "";
        encryptedInfo = "";
        accountType = "";
        loginType = "";
        sessionKey = "";
        mobileCode = "";
        mobileNumber = "";
        bindPhone = "";
        userPhone = "";
        bindInfo = "";
        thirdParty = false;
        visitorMode = false;
    }

    /**
     * @Description: 重置本次会话：登录用户、实名与订单状态
     **/
    public static void reset() {
        // clear() runs first, so reset() covers every field that clear() does.
        clear();
        verifyMode = "";
        realNameMode = "";
        realNamePhone = "";
        needRealName = false;
        realNameVerified = false;
        adultFlag = false;
        ageKnown = false;
        verifyRequired = false;
        confirmRequired = false;
        orderInfo = "";
        sessionInfo = "";
    }
}

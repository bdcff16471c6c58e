/*
 * Holds the login panel's entry switches as public static flags set by two calls in order:
 * initPlatformUmengConfig records which of QQ and WeChat the manifest fully configures, then
 * initLoginPanelsConfig can only narrow those to the types the init config lists. The private
 * configured flags outlive both calls, so the panel config can be applied again or dropped without
 * rereading the manifest. If initPlatformUmengConfig never runs, the configured flags stay false
 * and QQ and WeChat stay hidden whatever the server lists.
 */
package com.dalterio.msdk.model;

import android.content.Context;
import android.text.TextUtils;

import com.dalterio.framework.utils.FileUtils;
import com.dalterio.module.config.model.ConfigResponse;
import com.dalterio.module.config.model.LoginPanelsConfig;

/**
 * Description: 登录面板上第三方登录与账号注册入口的开关
 *
 * QQ、微信登录要求游戏在清单 meta-data 中配置友盟（RS_UM_APPKEY、RS_UM_CHANNEL）及对应平台的
 * id 与 key（RS_QQ_APPID/RS_QQ_APPKEY、RS_WEIXIN_APPID/RS_WEIXIN_APPKEY）；初始化配置的
 * login_panels_conf.logintype_list 再决定展示哪些入口（account、qq、wechat）。
 **/
public class MUmengConfig {

    /** 登录方式：账号注册 */
    public static final String LOGIN_TYPE_ACCOUNT = "account";
    /** 登录方式：QQ */
    public static final String LOGIN_TYPE_QQ = "qq";
    /** 登录方式：微信 */
    public static final String LOGIN_TYPE_WECHAT = "wechat";

    public static boolean isShowQQ = false;
    public static boolean isShowWX = false;
    public static boolean isShowAccountRegister = true;

    /** 游戏是否配置了 QQ / 微信 */
    private static boolean qqConfigured = false;
    private static boolean wxConfigured = false;

    /**
     * @Description: 按清单 meta-data 决定 QQ、微信登录是否可用
     * @param context 上下文
     **/
    public static void initPlatformUmengConfig(Context context) {
        // Both Umeng keys are required for either platform; a missing RS_UM_CHANNEL alone disables
        // QQ and WeChat even when their own id and key are set.
        boolean umeng = !TextUtils.isEmpty(FileUtils.getMetaData(context, "RS_UM_APPKEY"))
                && !TextUtils.isEmpty(FileUtils.getMetaData(context, "RS_UM_CHANNEL"));
        qqConfigured = umeng && !TextUtils.isEmpty(FileUtils.getMetaData(context, "RS_QQ_APPID"))
                && !TextUtils.isEmpty(FileUtils.getMetaData(context, "RS_QQ_APPKEY"));
        wxConfigured = umeng && !TextUtils.isEmpty(FileUtils.getMetaData(context, "RS_WEIXIN_APPID"))
                && !TextUtils.isEmpty(FileUtils.getMetaData(context, "RS_WEIXIN_APPKEY"));
        isShowQQ = qqConfigured;
        isShowWX = wxConfigured;
        // The account entry starts on here; only a server list can turn it off.
        isShowAccountRegister = true;
    }

    /**
     * @Description: 按初始化配置的登录方式列表收窄入口；未下发列表时保持游戏配置的结果
     * @param context 上下文
     * @param configResponse 初始化配置
     **/
    public static void initLoginPanelsConfig(Context context, ConfigResponse configResponse) {
        LoginPanelsConfig panels = configResponse == null ? null : configResponse.getLoginPanelsConfig();
        // No config, no panel section or no list restores the manifest result, undoing any earlier
        // narrowing.
        if (panels == null || panels.getLoginTypes() == null) {
            isShowQQ = qqConfigured;
            isShowWX = wxConfigured;
            isShowAccountRegister = true;
            return;
        }
        boolean account = false;
        boolean qq = false;
        boolean wechat = false;
        // Unknown types are ignored and repeats change nothing; an empty list turns off every
        // entry, account register included.
        for (String type : panels.getLoginTypes()) {
            if (LOGIN_TYPE_ACCOUNT.equals(type)) {
                account = true;
            } else if (LOGIN_TYPE_QQ.equals(type)) {
                qq = true;
            } else if (LOGIN_TYPE_WECHAT.equals(type)) {
                wechat = true;
            }
        }
        isShowAccountRegister = account;
        // A listed platform still needs the manifest setup: with the list qq and account, QQ
        // configured and WeChat not, the result is account on, QQ on, WeChat off; listing wechat
        // alone would show nothing.
        isShowQQ = qq && qqConfigured;
        isShowWX = wechat && wxConfigured;
    }
}

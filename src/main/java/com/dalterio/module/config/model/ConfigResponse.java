/*
 * Holds the parsed init response as one object per config section plus some plain strings and an
 * int flag, and builds the endpoint lookup table from its api section. getApiMap walks the
 * ApiConfig groups in a fixed order (log, user, pay, captcha, freeze, report, channel, kf) and
 * copies each non-empty URL into a new HashMap under its snake_case key, so a later group wins on
 * a shared key. getUrlMap, getData and getEncryptedConfig are alternate names that return the same
 * data as getApiMap, getDialogConfig and the device string.
 */
package com.dalterio.module.config.model;

import com.dalterio.module.service.model.ChannelApi;
import com.dalterio.module.service.model.FreezeApi;
import com.dalterio.module.service.model.KfServiceApi;
import com.dalterio.module.service.model.NetworkConfig;
import com.dalterio.module.service.model.ReportApi;

import java.util.HashMap;

/**
 * Description: 初始化配置（/sdk/v1/init 返回的 data），由 SdkInitHandle 解析得到
 *
 * device 为加密串（ConfigDecryptor 解密后为 {id}）；接口地址按 api 段的键展开为
 * 接口名 → 地址（getApiMap / getUrlMap）。
 **/
public class ConfigResponse {

    /**
     * Every section reference starts as null and changes only through its setter; callers of the
     * section getters must handle null, as getApiMap does for apiConfig.
     */
    private ApiConfig apiConfig;
    private WebPageConfig webPageConfig;
    /** device：加密的设备配置 */
    private String deviceId;
    private TopScrollConfig topScrollConfig;
    private DialogConfig dialogConfig;
    private SkinConfig skinConfig;
    private UpdateConfig updateConfig;
    private ActivityConfig activityConfig;
    private NetworkConfig networkConfig;
    private LoginPanelsConfig loginPanelsConfig;
    /**
     * Plain strings stored and returned unchanged; nothing in this class parses or validates them.
     */
    private String h5PicUrl;
    private String oneClickAuthConfig;
    private String allowHost;
    private String translationKey;
    /** is_test_device：1 为测试设备 */
    private int testDevice;

    public ApiConfig getApiConfig() {
        return apiConfig;
    }

    public void setApiConfig(ApiConfig apiConfig) {
        this.apiConfig = apiConfig;
    }

    public WebPageConfig getWebPageConfig() {
        return webPageConfig;
    }

    public void setWebPageConfig(WebPageConfig webPageConfig) {
        this.webPageConfig = webPageConfig;
    }

    /**
     * Stores the encrypted device string; this class reads it back only through
     * getEncryptedConfig.
     */
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * 加密的设备配置（device）
     */
    public String getEncryptedConfig() {
        return deviceId;
    }

    public TopScrollConfig getTopScrollConfig() {
        return topScrollConfig;
    }

    public void setTopScrollConfig(TopScrollConfig topScrollConfig) {
        this.topScrollConfig = topScrollConfig;
    }

    public DialogConfig getDialogConfig() {
        return dialogConfig;
    }

    public void setDialogConfig(DialogConfig dialogConfig) {
        this.dialogConfig = dialogConfig;
    }

    /**
     * 弹框配置，同 getDialogConfig（ExitConfig 以此名读取）
     */
    public DialogConfig getData() {
        // Returns the same DialogConfig instance as getDialogConfig, so a change made through one
        // is seen through the other.
        return dialogConfig;
    }

    public SkinConfig getSkinConfig() {
        return skinConfig;
    }

    public void setSkinConfig(SkinConfig skinConfig) {
        this.skinConfig = skinConfig;
    }

    public UpdateConfig getUpdateConfig() {
        return updateConfig;
    }

    public void setUpdateConfig(UpdateConfig updateConfig) {
        this.updateConfig = updateConfig;
    }

    public ActivityConfig getActivityConfig() {
        return activityConfig;
    }

    public void setActivityConfig(ActivityConfig activityConfig) {
        this.activityConfig = activityConfig;
    }

    /**
     * NetworkConfig comes from the service model package; this class only stores and returns the
     * reference.
     */
    public NetworkConfig getNetworkConfig() {
        return networkConfig;
    }

    public void setNetworkConfig(NetworkConfig networkConfig) {
        this.networkConfig = networkConfig;
    }

    public LoginPanelsConfig getLoginPanelsConfig() {
        return loginPanelsConfig;
    }

    public void setLoginPanelsConfig(LoginPanelsConfig loginPanelsConfig) {
        this.loginPanelsConfig = loginPanelsConfig;
    }

    public String getH5PicUrl() {
        return h5PicUrl;
    }

    public void setH5PicUrl(String h5PicUrl) {
        this.h5PicUrl = h5PicUrl;
    }

    public String getOneClickAuthConfig() {
        return oneClickAuthConfig;
    }

    public void setOneClickAuthConfig(String oneClickAuthConfig) {
        this.oneClickAuthConfig = oneClickAuthConfig;
    }

    /**
     * Returned exactly as stored; any splitting of the string or matching of hosts is left to
     * callers.
     */
    public String getAllowHost() {
        return allowHost;
    }

    public void setAllowHost(String allowHost) {
        this.allowHost = allowHost;
    }

    public String getTranslationKey() {
        return translationKey;
    }

    public void setTranslationKey(String translationKey) {
        this.translationKey = translationKey;
    }

    /**
     * Stores the raw is_test_device value; an int field defaults to 0, so the flag reads 0 until
     * this is called.
     */
    public void setTestDevice(int testDevice) {
        this.testDevice = testDevice;
    }

    /**
     * Returns the raw number rather than a boolean; callers compare it with 1 themselves.
     */
    public int getTestDeviceFlag() {
        return testDevice;
    }

    /**
     * 接口表：接口名（api 段的键，如 login、create_order）→ 地址。两段下发同一键时
     * （bind_id），channelpnr_apis 段的值在后，与 SdkInitHandle.parseApiList 相同。
     */
    public HashMap<String, String> getApiMap() {
        // A new map is built on every call, so callers may change the returned map without
        // affecting later calls; with no apiConfig the result is an empty map, not null.
        HashMap<String, String> map = new HashMap<>();
        if (apiConfig == null) {
            return map;
        }
        // Only the role URL is taken from the log group.
        LogApi log = apiConfig.getLogApi();
        if (log != null) {
            put(map, "role", log.getRole());
        }
        // The user group contributes the most keys; each put is skipped when its getter returns
        // null or an empty string, so a missing URL simply has no entry.
        UserApi user = apiConfig.getUserApi();
        if (user != null) {
            put(map, "login", user.getLogin());
            put(map, "cch_login", user.getCchLogin());
            put(map, "account_reg", user.getAccountReg());
            put(map, "mobile_reg", user.getMobileReg());
            put(map, "get_user", user.getGetUser());
            put(map, "get_uname", user.getGetUname());
            put(map, "mobile_vcode", user.getMobileVcode());
            put(map, "check_mobile", user.getCheckMobile());
            put(map, "email_vcode", user.getEmailVcode());
            put(map, "user_sms", user.getUserSms());
            put(map, "role_cre_time", user.getRoleCreTime());
            put(map, "push_msg", user.getPushMsg());
            put(map, "check_active", user.getCheckActive());
            put(map, "do_active", user.getDoActive());
            put(map, "service_time", user.getServiceTime());
            put(map, "encode_s_time", user.getEncodeSTime());
            put(map, "confirm_info", user.getConfirmInfo());
            put(map, "bind_id", user.getBindId());
            put(map, "bind_mobile", user.getBindMobile());
            put(map, "change_mobile", user.getChangeMobile());
            put(map, "bind_email", user.getBindEmail());
            put(map, "change_email", user.getChangeEmail());
            put(map, "get_bind_info", user.getGetBindInfo());
            put(map, "find_pwd", user.getFindPwd());
            put(map, "avatar_list", user.getAvatarList());
            put(map, "up_avatar", user.getUpAvatar());
            put(map, "up_nickname", user.getUpNickname());
            put(map, "get_user_info_by_uid", user.getGetUserInfoByUid());
            put(map, "get_extra_info", user.getGetExtraInfo());
            put(map, "vip_info", user.getVipInfo());
            put(map, "score_log", user.getScoreLog());
            put(map, "sign_in", user.getSignIn());
            put(map, "is_sign", user.getIsSign());
            put(map, "vis_to_mob", user.getVisToMob());
            put(map, "vis_to_acc", user.getVisToAcc());
            put(map, "up_pwd", user.getUpPwd());
            put(map, "ch_pwd", user.getChPwd());
            put(map, "up_sex", user.getUpSex());
            put(map, "up_bir", user.getUpBir());
            put(map, "up_area", user.getUpArea());
            put(map, "ch_vcode", user.getChVcode());
            put(map, "websocket", user.getWebsocket());
            put(map, "ws_connect", user.getWsConnect());
            put(map, "ws_token", user.getWsToken());
            put(map, "identify_report", user.getIdentifyReport());
            put(map, "query_bind", user.getQueryBind());
            put(map, "third_login", user.getThirdLogin());
            put(map, "third_bind", user.getThirdBind());
            put(map, "third_unbind", user.getThirdUnbind());
            put(map, "check_empty_pwd", user.getCheckEmptyPwd());
            put(map, "third_bind_info", user.getThirdBindInfo());
            put(map, "id_device_check", user.getIdDeviceCheck());
            put(map, "id_verify", user.getIdVerify());
            put(map, "id_blacklist_check", user.getIdBlacklistCheck());
            put(map, "underage_tips", user.getUnderageTips());
            put(map, "zxb_verify_check", user.getZxbVerifyCheck());
            put(map, "one_click_login", user.getOneClickLogin());
            put(map, "sms_login", user.getSmsLogin());
            put(map, "token", user.getToken());
            put(map, "is_mobile_valid", user.getIsMobileValid());
            put(map, "check_reg_state", user.getCheckRegState());
            put(map, "kfvip_client_wss_connect", user.getKfvipClientWssConnect());
            put(map, "refresh_user_token", user.getRefreshUserToken());
        }
        // The pay, captcha, freeze and report groups follow the same pattern: a null group adds
        // nothing, and each non-empty URL becomes one entry.
        PayApi pay = apiConfig.getPayApi();
        if (pay != null) {
            put(map, "paycenter", pay.getPaycenter());
            put(map, "create_order", pay.getCreateOrder());
            put(map, "cch_create_order", pay.getCchCreateOrder());
            put(map, "bs_pay_notify", pay.getBsPayNotify());
        }
        CaptchaApi captcha = apiConfig.getCaptchaApi();
        if (captcha != null) {
            put(map, "capt_init", captcha.getCaptInit());
            put(map, "capt_check", captcha.getCaptCheck());
            put(map, "capt_token", captcha.getCaptToken());
        }
        FreezeApi freeze = apiConfig.getFreezeApi();
        if (freeze != null) {
            put(map, "unfreeze_account", freeze.getUnfreezeAccount());
            put(map, "freeze_account", freeze.getFreezeAccount());
            put(map, "check_account_state", freeze.getCheckAccountState());
        }
        ReportApi report = apiConfig.getReportApi();
        if (report != null) {
            put(map, "sdk_response_error_report", report.getSdkResponseErrorReport());
            put(map, "sdk_error_report", report.getSdkErrorReport());
        }
        // Runs after the user group, so its bind_id replaces the user one: user bind_id "a" and
        // channel bind_id "b" give bind_id → "b", while a null or empty channel value leaves "a"
        // because put skips it.
        ChannelApi channel = apiConfig.getChannelApi();
        if (channel != null) {
            put(map, "bind_id", channel.getBindId());
            put(map, "agreement", channel.getAgreement());
            put(map, "certification_report", channel.getCertificationReport());
        }
        // The kf group is read last; its keys authorize, sdk_login and web_login do not clash with
        // any earlier key.
        KfServiceApi kf = apiConfig.getKfServiceApi();
        if (kf != null) {
            put(map, "authorize", kf.getAuthorize());
            put(map, "sdk_login", kf.getSdkLogin());
            put(map, "web_login", kf.getWebLogin());
        }
        // The map holds at most one entry per key, so its size counts distinct non-empty names,
        // not the number of getters called.
        return map;
    }

    /**
     * 接口地址表，同 getApiMap（ApiUrlHolder 以此更新各接口地址）
     */
    public HashMap<String, String> getUrlMap() {
        // Delegates to getApiMap, so each call also returns a freshly built map.
        return getApiMap();
    }

    /**
     * Drops null and zero-length URLs; a value made only of spaces has a length above zero and is
     * still stored.
     */
    private static void put(HashMap<String, String> map, String name, String url) {
        if (url != null && url.length() > 0) {
            map.put(name, url);
        }
    }
}

/*
 * Keeps the request addresses the SDK calls as public static fields. Each field starts from a
 * default path on the main host and is replaced by setUrlMap, which reads a map keyed by interface
 * name. update turns a refreshed ApiConfig model into such a map and passes it on. Several fields
 * are aliases of one interface and are always replaced together. A key that is missing, null or
 * blank leaves its fields unchanged, so addresses delivered earlier survive a partial refresh.
 */
package com.dalterio.framework.config;

import com.dalterio.module.config.model.ApiConfig;
import com.dalterio.module.config.model.LogApi;
import com.dalterio.module.config.model.PayApi;
import com.dalterio.module.config.model.UserApi;
import com.dalterio.module.service.model.ChannelApi;

import java.util.HashMap;
import java.util.Map;

/**
 * Description: SDK接口地址
 *
 * 默认地址为主域名下 /sdk/v1/{分组}/{接口}（分组与接口名同初始化配置的 api 段，如 user/login），
 * 初始化（setUrlMap）或刷新ApiList（update）后换成服务端下发的地址；下发为空的接口保留原地址。
 * 以 _ERROR 等结尾的字段是解析失败上报时所带的接口地址。
 **/
public class ApiUrlHolder {

    /** 主域名 */
    private static final String MAIN_HOST = "https://sdk-main.example";
    /** 备用域名 */
    private static final String BACKUP_HOST = "https://sdk-backup.example";
    /** 长连接域名 */
    private static final String WS_HOST = "wss://sdk-main.example";

    // ========= 登录注册 =========
    public static String loginUrl = api("user", "login");
    /**
     * Aliases copy the value when the class loads. setUrlMap assigns every alias in a group inside
     * one block, so a new alias must be added to that block as well.
     */
    public static String ACCOUNT_LOGIN_URL = loginUrl;
    public static String ERROR_LOGIN_FAILED = loginUrl;
    public static String channelLoginUrl = api("user", "cch_login");
    public static String SMS_LOGIN_URL = api("user", "sms_login");
    public static String THIRD_PARTY_LOGIN_URL = api("user", "third_login");
    public static String REG_LOGIN_ACTION = api("user", "account_reg");
    public static String VERIFY_LOGIN_ACTION = api("user", "mobile_reg");
    public static String ACCOUNT_PARSE_ERROR = api("user", "get_uname");
    public static String FIND_PWD_PARSE_ERROR = api("user", "find_pwd");

    // ========= 账号信息 =========
    public static String ACCOUNT_INFO_URL = api("user", "get_user");
    /**
     * BASE_INFO_ERROR and playerInfoUrl stay equal to ACCOUNT_INFO_URL only through the shared
     * "get_user" block in setUrlMap.
     */
    public static String BASE_INFO_ERROR = ACCOUNT_INFO_URL;
    public static String playerInfoUrl = ACCOUNT_INFO_URL;
    public static String DETAIL_ERROR = api("user", "get_extra_info");
    public static String VIP_INFO_ERROR = api("user", "vip_info");
    public static String AVATAR_LIST_URL = api("user", "avatar_list");
    public static String BIND_STATUS_URL = api("user", "get_bind_info");
    /**
     * BIND_INFO_ERROR and userBindUrl are updated with BIND_STATUS_URL under the key
     * "get_bind_info".
     */
    public static String BIND_INFO_ERROR = BIND_STATUS_URL;
    public static String userBindUrl = BIND_STATUS_URL;
    public static String MOBILE_PARSE_ERROR = api("user", "query_bind");
    public static String BIND_RESPONSE_ERROR = api("user", "bind_mobile");
    public static String VERIFY_CODE_URL = api("user", "ch_vcode");
    public static String IDENTITY_ERROR = api("user", "id_verify");
    public static String deviceCheckUrl = api("user", "id_device_check");
    public static String adultConfirmUrl = api("user", "confirm_info");

    // ========= 密码 =========
    public static String PASSWORD_STATUS_URL = api("user", "check_empty_pwd");
    /**
     * The three password-state aliases all follow the key "check_empty_pwd".
     */
    public static String QUERY_PASSWORD_STATE = PASSWORD_STATUS_URL;
    public static String PASSWORD_STATE_ERROR = PASSWORD_STATUS_URL;
    public static String ERROR_QUERY_PASSWORD = PASSWORD_STATUS_URL;
    public static String VERIFY_PASSWORD_URL = api("user", "ch_pwd");
    /**
     * The three verify-password aliases all follow the key "ch_pwd".
     */
    public static String CHECK_PASSWORD = VERIFY_PASSWORD_URL;
    public static String VERIFY_PASSWORD_ERROR = VERIFY_PASSWORD_URL;
    public static String ERROR_VERIFY_PASSWORD = VERIFY_PASSWORD_URL;

    // ========= 角色、实名 =========
    public static String ROLE_CREATE_TIME = api("user", "role_cre_time");
    /**
     * These two addresses sit in the log and channelpnr_apis groups, matching the group table in
     * ApiMapHolder.
     */
    public static String roleNameUrl = api("log", "role");
    public static String realNameUrl = api("channelpnr_apis", "certification_report");

    // ========= 支付 =========
    public static String createOrderUrl = api("pay", "create_order");
    public static String PAY_ORDER = createOrderUrl;
    public static String channelCreateOrderUrl = api("pay", "cch_create_order");
    public static String payPageUrl = api("pay", "paycenter");

    // ========= 服务器时间、长连接 =========
    public static String SERVER_TIME_MAIN_URL = MAIN_HOST + "/sdk/v1/hybrid/servertime";
    public static String SERVER_TIME_BACKUP_URL = BACKUP_HOST + "/sdk/v1/hybrid/servertime";
    /**
     * Both socket addresses use the wss scheme host and are replaced through the keys "websocket"
     * and "ws_connect".
     */
    public static String ONLINE_WS_URL = WS_HOST + "/sdk/v1/user/websocket";
    public static String CONNECT_API = WS_HOST + "/sdk/v1/user/ws_connect";

    private ApiUrlHolder() {}

    /**
     * MAIN_HOST is a compile-time constant, so it is already set when the field initialisers above
     * call this method. For example, api("pay", "create_order") gives the main host plus
     * /sdk/v1/pay/create_order.
     */
    private static String api(String section, String key) {
        return MAIN_HOST + "/sdk/v1/" + section + "/" + key;
    }

    /**
     * @Description: 用初始化下发的接口表更新地址
     * @param urlMap 接口名（同 api 段的键，如 login、create_order）到地址
     **/
    public static synchronized void setUrlMap(Map<String, String> urlMap) {
        // A null map changes nothing and keeps every current address.
        if (urlMap == null) {
            return;
        }
        String url;
        // valid yields the trimmed address, or null for a missing or blank value. Each branch
        // therefore assigns only when a real address was delivered.
        if ((url = valid(urlMap.get("login"))) != null) {
            loginUrl = url;
            ACCOUNT_LOGIN_URL = url;
            ERROR_LOGIN_FAILED = url;
        }
        // Keys that are not checked here are ignored, so a map key must match one of these strings
        // exactly to have any effect.
        if ((url = valid(urlMap.get("cch_login"))) != null) channelLoginUrl = url;
        if ((url = valid(urlMap.get("sms_login"))) != null) SMS_LOGIN_URL = url;
        if ((url = valid(urlMap.get("third_login"))) != null) THIRD_PARTY_LOGIN_URL = url;
        if ((url = valid(urlMap.get("account_reg"))) != null) REG_LOGIN_ACTION = url;
        if ((url = valid(urlMap.get("mobile_reg"))) != null) VERIFY_LOGIN_ACTION = url;
        if ((url = valid(urlMap.get("get_uname"))) != null) ACCOUNT_PARSE_ERROR = url;
        if ((url = valid(urlMap.get("find_pwd"))) != null) FIND_PWD_PARSE_ERROR = url;
        if ((url = valid(urlMap.get("get_user"))) != null) {
            ACCOUNT_INFO_URL = url;
            BASE_INFO_ERROR = url;
            playerInfoUrl = url;
        }
        if ((url = valid(urlMap.get("get_extra_info"))) != null) DETAIL_ERROR = url;
        if ((url = valid(urlMap.get("vip_info"))) != null) VIP_INFO_ERROR = url;
        if ((url = valid(urlMap.get("avatar_list"))) != null) AVATAR_LIST_URL = url;
        if ((url = valid(urlMap.get("get_bind_info"))) != null) {
            BIND_STATUS_URL = url;
            BIND_INFO_ERROR = url;
            userBindUrl = url;
        }
        if ((url = valid(urlMap.get("query_bind"))) != null) MOBILE_PARSE_ERROR = url;
        if ((url = valid(urlMap.get("bind_mobile"))) != null) BIND_RESPONSE_ERROR = url;
        if ((url = valid(urlMap.get("ch_vcode"))) != null) VERIFY_CODE_URL = url;
        if ((url = valid(urlMap.get("id_verify"))) != null) IDENTITY_ERROR = url;
        if ((url = valid(urlMap.get("id_device_check"))) != null) deviceCheckUrl = url;
        if ((url = valid(urlMap.get("confirm_info"))) != null) adultConfirmUrl = url;
        if ((url = valid(urlMap.get("check_empty_pwd"))) != null) {
            PASSWORD_STATUS_URL = url;
            QUERY_PASSWORD_STATE = url;
            PASSWORD_STATE_ERROR = url;
            ERROR_QUERY_PASSWORD = url;
        }
        if ((url = valid(urlMap.get("ch_pwd"))) != null) {
            VERIFY_PASSWORD_URL = url;
            CHECK_PASSWORD = url;
            VERIFY_PASSWORD_ERROR = url;
            ERROR_VERIFY_PASSWORD = url;
        }
        if ((url = valid(urlMap.get("role_cre_time"))) != null) ROLE_CREATE_TIME = url;
        if ((url = valid(urlMap.get("role"))) != null) roleNameUrl = url;
        if ((url = valid(urlMap.get("certification_report"))) != null) realNameUrl = url;
        if ((url = valid(urlMap.get("create_order"))) != null) {
            createOrderUrl = url;
            PAY_ORDER = url;
        }
        if ((url = valid(urlMap.get("cch_create_order"))) != null) channelCreateOrderUrl = url;
        if ((url = valid(urlMap.get("paycenter"))) != null) payPageUrl = url;
        // "service_time" updates only the main server-time field.
        if ((url = valid(urlMap.get("service_time"))) != null) SERVER_TIME_MAIN_URL = url;
        if ((url = valid(urlMap.get("websocket"))) != null) ONLINE_WS_URL = url;
        if ((url = valid(urlMap.get("ws_connect"))) != null) CONNECT_API = url;
    }

    /**
     * @Description: 用刷新得到的ApiList更新地址
     * @param apiConfig 接口地址配置
     **/
    public static void update(ApiConfig apiConfig) {
        // A null config returns at once, so no address changes.
        if (apiConfig == null) {
            return;
        }
        // The map is local to this call; shared state changes only inside the synchronized
        // setUrlMap.
        Map<String, String> urlMap = new HashMap<>();
        UserApi user = apiConfig.getUserApi();
        if (user != null) {
            // A getter that returns null puts a null value here, and valid in setUrlMap then skips
            // that key, keeping the old address.
            urlMap.put("login", user.getLogin());
            urlMap.put("cch_login", user.getCchLogin());
            urlMap.put("sms_login", user.getSmsLogin());
            urlMap.put("third_login", user.getThirdLogin());
            urlMap.put("account_reg", user.getAccountReg());
            urlMap.put("mobile_reg", user.getMobileReg());
            urlMap.put("get_uname", user.getGetUname());
            urlMap.put("find_pwd", user.getFindPwd());
            urlMap.put("get_user", user.getGetUser());
            urlMap.put("get_extra_info", user.getGetExtraInfo());
            urlMap.put("vip_info", user.getVipInfo());
            urlMap.put("avatar_list", user.getAvatarList());
            urlMap.put("get_bind_info", user.getGetBindInfo());
            urlMap.put("query_bind", user.getQueryBind());
            urlMap.put("bind_mobile", user.getBindMobile());
            urlMap.put("ch_vcode", user.getChVcode());
            urlMap.put("id_verify", user.getIdVerify());
            urlMap.put("id_device_check", user.getIdDeviceCheck());
            urlMap.put("confirm_info", user.getConfirmInfo());
            urlMap.put("check_empty_pwd", user.getCheckEmptyPwd());
            urlMap.put("ch_pwd", user.getChPwd());
            urlMap.put("role_cre_time", user.getRoleCreTime());
            // The server-time and socket addresses come from the user part of the model, not from
            // a group of their own.
            urlMap.put("service_time", user.getServiceTime());
            urlMap.put("websocket", user.getWebsocket());
            urlMap.put("ws_connect", user.getWsConnect());
        }
        // A missing log, pay or channel part adds no keys, so the addresses in that group stay as
        // they are.
        LogApi log = apiConfig.getLogApi();
        if (log != null) {
            urlMap.put("role", log.getRole());
        }
        PayApi pay = apiConfig.getPayApi();
        if (pay != null) {
            urlMap.put("create_order", pay.getCreateOrder());
            urlMap.put("cch_create_order", pay.getCchCreateOrder());
            urlMap.put("paycenter", pay.getPaycenter());
        }
        ChannelApi channel = apiConfig.getChannelApi();
        if (channel != null) {
            urlMap.put("certification_report", channel.getCertificationReport());
        }
        // The keys used above must be spelled exactly as setUrlMap reads them; a mismatch is
        // silently ignored.
        setUrlMap(urlMap);
    }

    private static String valid(String url) {
        // Example: "  x  " becomes "x", while "   " and null both become null, which means keep
        // the current value.
        return url == null || url.trim().length() == 0 ? null : url.trim();
    }
}

/*
 * Holds the web page addresses that the SDK opens, as public static strings built on one web host.
 * Several pages have more than one field name, and each of those fields starts with the same
 * address. BallImageConfig.saveConfig later writes delivered addresses straight into these fields,
 * so any code that reads them after initialisation sees the delivered page.
 */
package com.dalterio.framework.config;

/**
 * Description: SDK网页地址
 *
 * 默认指向 m.gamesdk.example 的页面；同一页面的不同叫法取同一地址。
 * 初始化的 web_page 下发了某页时，BallImageConfig.saveConfig 换为下发的地址。
 **/
public class ApiConfig {

    /** 网页域名 */
    private static final String WEB_HOST = "https://m.gamesdk.example/dist";

    // ========= 协议 =========
    public static String USER_AGREEMENT_URL = WEB_HOST + "/agreement/user";
    /**
     * Each alias copies the address when the class loads, so assigning USER_AGREEMENT_URL alone
     * later leaves the other names on the old value; saveConfig assigns the whole chain in one
     * statement to keep them equal.
     */
    public static String USER_AGREEMENT = USER_AGREEMENT_URL;
    public static String USER_AGREEMENT_LINK = USER_AGREEMENT_URL;
    public static String userAgreementUrl = USER_AGREEMENT_URL;
    public static String userProtocolUrl = USER_AGREEMENT_URL;

    /**
     * The same copy rule applies to the privacy names: saveConfig sets all six together, and a new
     * alias must join that chain.
     */
    public static String PRIVACY_POLICY_URL = WEB_HOST + "/agreement/privacy";
    public static String PRIVACY_POLICY = PRIVACY_POLICY_URL;
    public static String PRIVACY_POLICY_LINK = PRIVACY_POLICY_URL;
    public static String USER_PRIVACY_POLICY_URL = PRIVACY_POLICY_URL;
    public static String privacyPolicyUrl = PRIVACY_POLICY_URL;
    public static String privacyUrl = PRIVACY_POLICY_URL;

    public static String SDK_CLIENT_PROTOCOL_URL = WEB_HOST + "/agreement/sdkClient";
    public static String PERSONAL_INFO_URL = WEB_HOST + "/agreement/personalInfo";
    /**
     * INFO_COLLECTION_URL follows PERSONAL_INFO_URL only because saveConfig assigns both in one
     * chained statement.
     */
    public static String INFO_COLLECTION_URL = PERSONAL_INFO_URL;

    // ========= 帮助与客服 =========
    public static String HELP_URL = WEB_HOST + "/help/index";
    public static String HELP_CENTER = HELP_URL;
    public static String helpUrl = HELP_URL;

    public static String KF_URL = WEB_HOST + "/kf/index";
    public static String CUSTOMER_SERVICE = KF_URL;
    public static String VIP_KEFU_MSG_PAGE = WEB_HOST + "/vip/kefuMsg";

    /** 问题上报页 */
    public static String COMMON_WEB_URL = WEB_HOST + "/kf/errorReport";

    // ========= 悬浮球菜单页 =========
    public static String GIFT_CODE_URL = WEB_HOST + "/mine/giftCode";
    public static String COUPON_URL = WEB_HOST + "/mine/coupon";
    public static String GF_URL = WEB_HOST + "/gf/index";
    public static String ID_URL = WEB_HOST + "/mine/realName";
    public static String LT_URL = WEB_HOST + "/bbs/index";
    public static String MSG_URL = WEB_HOST + "/mine/message";
    public static String NOTICE_URL = WEB_HOST + "/notice/index";
    public static String vipUrl = WEB_HOST + "/vip/index";
    /**
     * saveConfig does not replace OPENID_PAGE, NOTICE_URL, the first three headerless pages or
     * giftUrl, so these keep their built-in addresses.
     */
    public static String OPENID_PAGE = WEB_HOST + "/mine/openid";
    public static String STAR_COIN_PAY_PAGE = WEB_HOST + "/pay/starCoin";

    /** 无原生标题栏的页面 */
    public static String FIRST_HEADERLESS_PAGE = WEB_HOST + "/activity/index";
    public static String SECOND_HEADERLESS_PAGE = WEB_HOST + "/activity/sign";
    public static String THIRD_HEADERLESS_PAGE = WEB_HOST + "/activity/score";
    public static String FOURTH_HEADERLESS_PAGE = WEB_HOST + "/game/center";
    public static String FIFTH_HEADERLESS_PAGE = WEB_HOST + "/game/strategy";

    // ========= 退出页 =========
    public static String giftUrl = WEB_HOST + "/mine/gift";
    /**
     * bbsUrl starts equal to LT_URL, and saveConfig sets both from the same delivered forum page.
     */
    public static String bbsUrl = LT_URL;

    /**
     * Only static fields are used, so no instance is ever needed.
     */
    private ApiConfig() {}
}

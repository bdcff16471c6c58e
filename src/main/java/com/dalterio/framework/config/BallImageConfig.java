/*
 * Stores what the init config delivers for the floating ball, red-packet icons, the top notice,
 * the web host allow-list and two keys. It also copies delivered page addresses into ApiConfig and
 * then passes the config to ExitConfig.applyConfig. Fields outside the logo, red-packet and notice
 * blocks are rewritten on every call, and a missing value becomes an empty string. Fields inside
 * those blocks keep their earlier values when their block is absent. The ping host names and
 * limits are fixed constants.
 */
package com.dalterio.framework.config;

import android.content.Context;
import android.text.TextUtils;

import com.dalterio.module.config.model.ActivityConfig;
import com.dalterio.module.config.model.ConfigResponse;
import com.dalterio.module.config.model.FloatLogoConfig;
import com.dalterio.module.config.model.SkinConfig;
import com.dalterio.module.config.model.TopScrollConfig;
import com.dalterio.module.config.model.WebPageConfig;
import com.dalterio.module.exit.config.ExitConfig;

/**
 * Description: 初始化下发的悬浮球、公告、网页白名单等配置，以及网络探测参数
 *
 * 字符串字段不为 null（调用方直接 equals）；未下发时为空串，悬浮球开关默认关闭。
 **/
public class BallImageConfig {

    // ========= 网络探测 =========
    public static final String PING_HOST_MAIN = "sdk-main.example";
    /**
     * The three host names are plain names without a scheme, as probes of network reachability
     * expect.
     */
    public static final String PING_HOST_SECOND = "sdk-backup.example";
    public static final String PING_HOST_THIRD = "gamesdk.vendor.example";
    /** 每个域名探测次数 */
    public static final int PING_COUNT = 4;
    /** 单次探测超时，毫秒 */
    public static final int PING_TIMEOUT = 1000;

    /** 悬浮球页面 */
    public static final String BALL_PAGE = "https://m.gamesdk.example/dist/ball/index";

    // ========= 悬浮球 =========
    /** 悬浮球开关，"1" 为开 */
    public static String ballSwitch = "0";
    /** 悬浮球菜单状态，"0" 为不显示菜单 */
    public static String menuState = "";
    /**
     * The icon addresses stay empty until a config with a float logo arrives, and they are kept
     * when a later config has none.
     */
    public static String ballLogoUrl = "";
    public static String ballLeftUrl = "";
    public static String ballRightUrl = "";
    public static String redPacketLogoUrl = "";
    public static String redPacketLeftUrl = "";
    public static String redPacketRightUrl = "";

    // ========= 公告 =========
    public static String noticeTitle = "";
    /**
     * noticeContent and noticeText always receive the title, never a separate field.
     */
    public static String noticeContent = "";
    public static String noticeText = "";
    public static String noticeUrl = "";

    // ========= 其他 =========
    /** 可使用SDK网页接口的域名，逗号分隔 */
    public static String allowUrlList = "";
    /** 一键登录认证密钥 */
    public static String authSdkKey = "";
    /**
     * AUTH_SDK_INFO is reassigned with authSdkKey on each call and so always matches it
     * afterwards.
     */
    public static String AUTH_SDK_INFO = "";
    /** 翻译服务密钥 */
    public static String translationKey = "";

    /**
     * Only static state is held here, so no instance is created.
     */
    private BallImageConfig() {}

    /**
     * @Description: 保存初始化配置中各模块读取的部分：悬浮球与红包图标、顶部公告、网页白名单、
     * 一键登录密钥、翻译密钥、web_page 下发的各网页地址与退出面板配置
     * @param config 初始化配置
     * @param context 上下文
     **/
    public static void saveConfig(ConfigResponse config, Context context) {
        // A null config returns before ExitConfig.applyConfig, so the exit panel settings are not
        // touched either.
        if (config == null) {
            return;
        }
        SkinConfig skin = config.getSkinConfig();
        FloatLogoConfig logo = skin == null ? null : skin.getFloatLogo();
        // Without a float logo, ballSwitch keeps its previous value, which is "0" on the first
        // call.
        if (logo != null) {
            // Only display 1 turns the ball on; for example, 0 or 2 both give "0".
            ballSwitch = logo.getDisplay() == 1 ? "1" : "0";
            ballLogoUrl = text(logo.getFullIcon());
            ballLeftUrl = text(logo.getLeftIcon());
            ballRightUrl = text(logo.getRightIcon());
        }
        ActivityConfig activity = config.getActivityConfig();
        ActivityConfig.RedbagConfig redbag = activity == null ? null : activity.getRedbagConfig();
        if (redbag != null) {
            redPacketLogoUrl = text(redbag.getFullIcon());
            redPacketLeftUrl = text(redbag.getLeftIcon());
            redPacketRightUrl = text(redbag.getRightIcon());
        }
        TopScrollConfig notice = config.getTopScrollConfig();
        if (notice != null) {
            noticeTitle = text(notice.getTitle());
            // The title is copied into all three notice fields, so all of them hold the same text.
            noticeContent = noticeTitle;
            noticeText = noticeTitle;
            noticeUrl = text(notice.getUrl());
        }
        // These fields are written even when the config lacks them, and text turns a null value
        // into "", which clears an earlier key.
        allowUrlList = text(config.getAllowHost());
        authSdkKey = text(config.getOneClickAuthConfig());
        AUTH_SDK_INFO = authSdkKey;
        translationKey = text(config.getTranslationKey());
        WebPageConfig pages = config.getWebPageConfig();
        if (pages != null) {
            // Each chained assignment sets every alias to one value: the delivered page if
            // present, or else the current value of the first field.
            ApiConfig.KF_URL = ApiConfig.CUSTOMER_SERVICE = page(pages.getKf(), ApiConfig.KF_URL);
            ApiConfig.GIFT_CODE_URL = page(pages.getGiftCodeDisplay(), ApiConfig.GIFT_CODE_URL);
            ApiConfig.COMMON_WEB_URL = page(pages.getErrorWebReportPage(), ApiConfig.COMMON_WEB_URL);
            ApiConfig.GF_URL = page(pages.getGfDisplay(), ApiConfig.GF_URL);
            ApiConfig.LT_URL = ApiConfig.bbsUrl = page(pages.getLtDisplay(), ApiConfig.LT_URL);
            ApiConfig.MSG_URL = page(pages.getMsgDisplay(), ApiConfig.MSG_URL);
            ApiConfig.COUPON_URL = page(pages.getCouponDisplay(), ApiConfig.COUPON_URL);
            ApiConfig.ID_URL = page(pages.getRealNameCertification(), ApiConfig.ID_URL);
            ApiConfig.vipUrl = page(pages.getVip(), ApiConfig.vipUrl);
            ApiConfig.VIP_KEFU_MSG_PAGE = page(pages.getVipLivechatPage(), ApiConfig.VIP_KEFU_MSG_PAGE);
            ApiConfig.STAR_COIN_PAY_PAGE = page(pages.getPay(), ApiConfig.STAR_COIN_PAY_PAGE);
            ApiConfig.FOURTH_HEADERLESS_PAGE = page(pages.getGameCenter(), ApiConfig.FOURTH_HEADERLESS_PAGE);
            ApiConfig.FIFTH_HEADERLESS_PAGE = page(pages.getStrategy(), ApiConfig.FIFTH_HEADERLESS_PAGE);
            ApiConfig.HELP_URL = ApiConfig.HELP_CENTER = ApiConfig.helpUrl = page(pages.getHelp(), ApiConfig.HELP_URL);
            // All five user-agreement names end up equal here, whatever they held before.
            ApiConfig.USER_AGREEMENT_URL = ApiConfig.USER_AGREEMENT = ApiConfig.USER_AGREEMENT_LINK = ApiConfig.userAgreementUrl
                    = ApiConfig.userProtocolUrl = page(pages.getUserAgreement(), ApiConfig.USER_AGREEMENT_URL);
            ApiConfig.PRIVACY_POLICY_URL = ApiConfig.PRIVACY_POLICY = ApiConfig.PRIVACY_POLICY_LINK = ApiConfig.USER_PRIVACY_POLICY_URL
                    = ApiConfig.privacyPolicyUrl = ApiConfig.privacyUrl = page(pages.getPrivateProtocol(), ApiConfig.PRIVACY_POLICY_URL);
            ApiConfig.SDK_CLIENT_PROTOCOL_URL = page(pages.getSdkClientProtocol(), ApiConfig.SDK_CLIENT_PROTOCOL_URL);
            ApiConfig.PERSONAL_INFO_URL = ApiConfig.INFO_COLLECTION_URL
                    = page(pages.getPersonalInfoCollectionUsagePage(), ApiConfig.PERSONAL_INFO_URL);
        }
        // This runs last and runs even when no web_page block was delivered.
        ExitConfig.applyConfig(config);
    }

    /** 下发了该网页时取下发的地址，否则保留原地址 */
    private static String page(String url, String current) {
        // TextUtils.isEmpty is true only for null and "", so a whitespace-only address replaces
        // the current page; ApiUrlHolder, by contrast, trims such values away.
        return TextUtils.isEmpty(url) ? current : url;
    }

    private static String text(String value) {
        // Fields read by callers with equals therefore hold "" in place of null.
        return value == null ? "" : value;
    }
}

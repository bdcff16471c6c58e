package com.dalterio.framework.config;

/**
 * Description: 初始化下发的悬浮球、公告、网页白名单等配置，以及网络探测参数
 *
 * 字符串字段不为 null（调用方直接 equals）；未下发时为空串，悬浮球开关默认关闭。
 **/
public class BallImageConfig {

    // ========= 网络探测 =========
    public static final String PING_HOST_MAIN = "sdk-main.example";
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
    public static String ballLogoUrl = "";
    public static String ballLeftUrl = "";
    public static String ballRightUrl = "";
    public static String redPacketLogoUrl = "";
    public static String redPacketLeftUrl = "";
    public static String redPacketRightUrl = "";

    // ========= 公告 =========
    public static String noticeTitle = "";
    public static String noticeContent = "";
    public static String noticeText = "";
    public static String noticeUrl = "";

    // ========= 其他 =========
    /** 可使用SDK网页接口的域名，逗号分隔 */
    public static String allowUrlList = "";
    /** 一键登录认证密钥 */
    public static String authSdkKey = "";
    public static String AUTH_SDK_INFO = "";

    private BallImageConfig() {}
}

/*
 * Keeps SDK state in one private SharedPreferences file and game settings in a read-once config,
 * both behind static methods, so every module reads the same values. Config getters go through
 * configValue, which tries the cached assets properties first, then manifest meta-data, and
 * otherwise returns a per-key default. Stored values go through typed private helpers that open
 * the file via the application context, so calls made with different activities share one file.
 * Many public methods only delegate to another, and a group of differently named getters all
 * return the tracking session id. Writes use apply, so later reads in this process see them at
 * once while the disk write happens in the background.
 */
package com.dalterio.framework.config;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.dalterio.framework.info.DeviceInfo;
import com.dalterio.module.login.config.SdkConfig;
import com.dalterio.module.trackcore.prefs.TrackPrefs;
import com.dalterio.msdk.platform.PlatformHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Description: SDK本地数据（SharedPreferences）与游戏配置的读取
 *
 * 登录、角色、悬浮球等状态存在 SharedPreferences 中；应用id、渠道id、媒体id、正版包标记等
 * 由游戏配置决定：先读 assets 中的 sjoys_app.ini（Properties 格式，键如 app_id、cch_id），
 * 没有时读清单 meta-data（键名大写并加前缀 RS_，如 RS_APP_ID）。
 * 同一个值的不同叫法（如 getAccessToken / getToken）读写同一个键。
 **/
public class ActivityUtils {

    /** SDK版本号 */
    private static final String SDK_VERSION = "1.0.0";

    /** 本地数据文件名 */
    private static final String PREFS_NAME = "rsdk_sdk_data";

    /** 游戏配置文件（assets） */
    private static final String APP_CONFIG_FILE = "sjoys_app.ini";

    /** 游戏配置键 */
    private static final String CONFIG_APP_ID = "app_id";
    /**
     * Each config key is also tried in meta-data as RS_ plus the key in upper case, e.g.
     * sub_cch_id is looked up as RS_SUB_CCH_ID.
     */
    private static final String CONFIG_APP_KEY = "app_key";
    private static final String CONFIG_CCH_ID = "cch_id";
    private static final String CONFIG_SUB_CCH_ID = "sub_cch_id";
    private static final String CONFIG_MD_ID = "md_id";
    private static final String CONFIG_OFFICIAL = "is_official";
    private static final String CONFIG_DEBUG = "debug";
    private static final String CONFIG_REGION = "region_code";
    private static final String CONFIG_SHELL_FIRST_PAGE = "shell_first_page";

    /** 本地数据键 */
    private static final String KEY_TOKEN = "access_token";
    /**
     * All storage keys share one file, so every value here must be distinct, and each key must be
     * read with the same type it was written with; e.g. ball_x is written by putInt and read by
     * getInt, and reading it as a string would throw ClassCastException.
     */
    private static final String KEY_UID = "uid";
    private static final String KEY_UNAME = "uname";
    private static final String KEY_VNAME = "vname";
    private static final String KEY_NICKNAME = "nickname";
    private static final String KEY_PWD = "pwd";
    private static final String KEY_BIND_PHONE = "bind_phone";
    private static final String KEY_THIRD_PARTY = "third_party";
    private static final String KEY_SAVED_ACCOUNT = "saved_account";
    private static final String KEY_LOGIN_COUNT = "login_count";
    private static final String KEY_LOGGED_IN = "logged_in";
    private static final String KEY_LOGOUT = "logout";
    private static final String KEY_AUTO_LOGIN = "auto_login";
    private static final String KEY_SWITCH = "switch";
    private static final String KEY_POLICY_AGREED = "policy_agreed";
    private static final String KEY_INIT_COMPLETE = "init_complete";
    private static final String KEY_API_TYPE = "api_type";
    private static final String KEY_ENCRYPT_APP_KEY = "encrypt_app_key";
    private static final String KEY_DEVICE_TYPE = "device_type";
    private static final String KEY_SPECIAL_DEVICE = "special_device";
    private static final String KEY_TEST_DEVICE = "test_device";
    private static final String KEY_NEED_VERIFY = "need_verify";
    private static final String KEY_SAFE_VERIFIED = "safe_verified";
    private static final String KEY_NOTIFY_ENABLED = "notify_enabled";
    private static final String KEY_VIP_ENABLED = "vip_enabled";
    private static final String KEY_HIDE_HEADER = "hide_header";
    private static final String KEY_ROLE_ID = "role_id";
    private static final String KEY_ROLE_NAME = "role_name";
    private static final String KEY_ROLE_LEVEL = "role_level";
    private static final String KEY_SERVER_ID = "server_id";
    private static final String KEY_SERVER_NAME = "server_name";
    private static final String KEY_REAL_SERVER_ID = "real_server_id";
    private static final String KEY_REAL_SERVER_NAME = "real_server_name";
    private static final String KEY_VIP = "vip";
    private static final String KEY_PARTY_NAME = "party_name";
    private static final String KEY_BALANCE = "balance";
    private static final String KEY_TIME_CREATE = "time_create";
    private static final String KEY_EXTRA = "extra";
    private static final String KEY_BALL_X = "ball_x";
    private static final String KEY_BALL_Y = "ball_y";
    private static final String KEY_BALL_POSITION_MODE = "ball_position_mode";
    private static final String KEY_BALL_ENABLED = "ball_enabled";
    private static final String KEY_BALL_POSITION_RESET = "ball_position_reset";
    private static final String KEY_BIRTH_YEAR = "birth_year";
    private static final String KEY_BIRTH_MONTH = "birth_month";
    private static final String KEY_BIRTH_DAY = "birth_day";
    private static final String KEY_PROVINCE_INDEX = "province_index";
    private static final String KEY_CITY_INDEX = "city_index";
    private static final String KEY_SEX_INDEX = "sex_index";

    /** 已读取的游戏配置 */
    private static Properties appConfig;

    /**
     * Never instantiated; everything is reached through static methods.
     */
    private ActivityUtils() {}

    // ========= 游戏配置 =========

    public static String getAppId(Context context) {
        // Returns an empty string when neither the ini file nor meta-data has a non-blank app_id.
        return configValue(context, CONFIG_APP_ID, "");
    }

    public static String getAppKey(Context context) {
        return configValue(context, CONFIG_APP_KEY, "");
    }

    /**
     * Game id and app id are the same config value.
     */
    public static String getGameId(Context context) {
        return getAppId(context);
    }

    public static String getChannelId(Context context) {
        return configValue(context, CONFIG_CCH_ID, "");
    }

    public static String getChannel(Context context) {
        return getChannelId(context);
    }

    public static String getCchId(Context context) {
        return getChannelId(context);
    }

    public static String getSubChannelId(Context context) {
        return configValue(context, CONFIG_SUB_CCH_ID, "");
    }

    public static String getMdId(Context context) {
        return configValue(context, CONFIG_MD_ID, "");
    }

    public static String getMediaId(Context context) {
        return getMdId(context);
    }

    public static String getRegionCode(Context context) {
        // Defaults to "0" when unset; the value is handed back as text and never parsed here.
        return configValue(context, CONFIG_REGION, "0");
    }

    public static String getShellFirstPage(Context context) {
        // Defaults to "1" when neither source sets shell_first_page.
        return configValue(context, CONFIG_SHELL_FIRST_PAGE, "1");
    }

    /**
     * @Description: 是否为官方正版包（游戏配置 is_official）。官方包走SDK自有流程、SDK域名，并做正版签名校验
     **/
    public static boolean isOfficialPackage(Context context) {
        // Only "1" or "true" in any letter case turn this on; an unset key, "0" or "yes" all give
        // false.
        return isTrue(configValue(context, CONFIG_OFFICIAL, ""));
    }

    public static boolean isOfficialChannel(Context context) {
        return isOfficialPackage(context);
    }

    /**
     * SDK自有流程：正版包，或应用配置未指定渠道平台（SDK自有平台）
     */
    public static boolean isSelfChannel(Context context) {
        // An official package is self-channel without asking the platform helper; otherwise the
        // helper's answer for this context decides.
        return isOfficialPackage(context) || PlatformHelper.isRaStarPlatform(context);
    }

    public static boolean isGameSdkDomain(Context context) {
        // Uses the same flag as isOfficialPackage, so the domain choice can never differ from the
        // official-package setting.
        return isOfficialPackage(context);
    }

    public static boolean isDebugMode(Context context) {
        // Same truth test as is_official; isLogEnabled simply follows this flag.
        return isTrue(configValue(context, CONFIG_DEBUG, ""));
    }

    public static boolean isLogEnabled(Context context) {
        return isDebugMode(context);
    }

    public static String getSdkVersion(Context context) {
        // The context is ignored; this and the next two getters return the same constant.
        return SDK_VERSION;
    }

    public static String getSdkVer(Context context) {
        return SDK_VERSION;
    }

    public static String getVersionName(Context context) {
        return SDK_VERSION;
    }

    // ========= 会话与设备 =========

    /**
     * @Description: 本次运行的会话id（与统计模块共用），打点时作为 sessionId
     **/
    public static String getLogSessionId(Context context) {
        // Read from the tracking module's prefs, not from this class's file.
        return TrackPrefs.getSessionId(context);
    }

    /**
     * This and every following getter up to getChannelName return the same session id, whatever
     * their names suggest.
     */
    public static String getSessionId(Context context) {
        return getLogSessionId(context);
    }

    public static String getAccessId(Context context) {
        return getLogSessionId(context);
    }

    public static String getPageId(Context context) {
        return getLogSessionId(context);
    }

    public static String getPageName(Context context) {
        return getLogSessionId(context);
    }

    public static String getTrackId(Context context) {
        return getLogSessionId(context);
    }

    public static String getTrackingId(Context context) {
        return getLogSessionId(context);
    }

    public static String getTrackSession(Context context) {
        return getLogSessionId(context);
    }

    public static String getTrackInfo(Context context) {
        return getLogSessionId(context);
    }

    public static String getTrackAppId(Context context) {
        return getLogSessionId(context);
    }

    public static String getChannelName(Context context) {
        return getLogSessionId(context);
    }

    public static String getDeviceId(Context context) {
        // Delegates to the DeviceInfo singleton; it does not consult isApiCallTooEarly itself.
        return DeviceInfo.getInstance().getDeviceId(context);
    }

    public static String getOaid(Context context) {
        // The OAID also comes from the tracking prefs, not this file.
        return TrackPrefs.getOaid(context);
    }

    public static String getDeviceType(Context context) {
        // Empty until saveDeviceType or setDeviceType stores a value.
        return getString(context, KEY_DEVICE_TYPE, "");
    }

    public static void saveDeviceType(Context context, String deviceType) {
        putString(context, KEY_DEVICE_TYPE, deviceType);
    }

    public static void setDeviceType(Context context, String deviceType) {
        saveDeviceType(context, deviceType);
    }

    public static void setSpecialDevice(Context context, boolean special) {
        putBoolean(context, KEY_SPECIAL_DEVICE, special);
    }

    public static void setTestDevice(Context context, boolean test) {
        putBoolean(context, KEY_TEST_DEVICE, test);
    }

    public static String getApiType(Context context) {
        // Defaults to "main" until setApiType stores another value.
        return getString(context, KEY_API_TYPE, "main");
    }

    public static void setApiType(Context context, String apiType) {
        putString(context, KEY_API_TYPE, apiType);
    }

    public static String getEncryptAppKey(Context context) {
        return getString(context, KEY_ENCRYPT_APP_KEY, "");
    }

    public static void setEncryptAppKey(Context context, String key) {
        putString(context, KEY_ENCRYPT_APP_KEY, key);
    }

    public static boolean isPolicyAgreed(Context context) {
        // Defaults to false, so a fresh install counts as not agreed.
        return getBoolean(context, KEY_POLICY_AGREED, false);
    }

    public static void setPolicyAgreed(Context context, boolean agreed) {
        putBoolean(context, KEY_POLICY_AGREED, agreed);
    }

    /**
     * @Description: 隐私政策同意前调用（此时不得采集设备信息）
     **/
    public static boolean isApiCallTooEarly(Context context) {
        // Plain negation of the stored consent flag: true until setPolicyAgreed(context, true) has
        // been stored.
        return !isPolicyAgreed(context);
    }

    public static void setInitComplete(Context context, boolean complete) {
        putBoolean(context, KEY_INIT_COMPLETE, complete);
    }

    // ========= 账号 =========

    public static String getAccessToken(Context context) {
        // Never null: an absent key gives "", and putString stores null as "", so callers test for
        // an empty string rather than null.
        return getString(context, KEY_TOKEN, "");
    }

    public static String getSavedAccessToken(Context context) {
        return getAccessToken(context);
    }

    public static String getToken(Context context) {
        return getAccessToken(context);
    }

    public static void saveToken(Context context, String token) {
        putString(context, KEY_TOKEN, token);
    }

    public static void setToken(Context context, String token) {
        saveToken(context, token);
    }

    public static String getUid(Context context) {
        return getString(context, KEY_UID, "");
    }

    public static String getUserId(Context context) {
        return getUid(context);
    }

    public static void saveUid(Context context, String uid) {
        putString(context, KEY_UID, uid);
    }

    public static void setUid(Context context, String uid) {
        saveUid(context, uid);
    }

    public static void saveUserId(Context context, String userId) {
        saveUid(context, userId);
    }

    /**
     * @Description: 用户open id，登录未返回时用uid
     **/
    public static String getOpenId(Context context) {
        // A non-empty in-memory open id from SdkConfig wins; null or empty falls through to the
        // stored uid, which may itself be "".
        if (SdkConfig.openId != null && SdkConfig.openId.length() > 0) {
            return SdkConfig.openId;
        }
        return getUid(context);
    }

    public static String getUserName(Context context) {
        return getString(context, KEY_UNAME, "");
    }

    public static void saveUname(Context context, String uname) {
        putString(context, KEY_UNAME, uname);
    }

    public static void saveUserName(Context context, String userName) {
        saveUname(context, userName);
    }

    public static void setAccount(Context context, String account) {
        saveUname(context, account);
    }

    public static void saveVname(Context context, String vname) {
        putString(context, KEY_VNAME, vname);
    }

    public static void setNickname(Context context, String nickname) {
        putString(context, KEY_NICKNAME, nickname);
    }

    public static void savePwd(Context context, String pwd) {
        putString(context, KEY_PWD, pwd);
    }

    public static void setBindPhone(Context context, String phone) {
        putString(context, KEY_BIND_PHONE, phone);
    }

    public static void setThirdParty(Context context, boolean thirdParty) {
        putBoolean(context, KEY_THIRD_PARTY, thirdParty);
    }

    /**
     * @Description: 本地保存的账号记录（已加密）
     **/
    public static String getSavedAccount(Context context) {
        return getString(context, KEY_SAVED_ACCOUNT, "");
    }

    public static String getCurrentAccount(Context context) {
        return getSavedAccount(context);
    }

    public static void setSavedAccount(Context context, String account) {
        putString(context, KEY_SAVED_ACCOUNT, account);
    }

    public static String getLoginCount(Context context) {
        // The count is kept as a string with default "0"; callers parse it themselves.
        return getString(context, KEY_LOGIN_COUNT, "0");
    }

    public static void setLoginCount(Context context, String count) {
        putString(context, KEY_LOGIN_COUNT, count);
    }

    public static void setLoginSuccess(Context context, boolean success) {
        putBoolean(context, KEY_LOGGED_IN, success);
    }

    public static void setLoggedIn(Context context, boolean loggedIn) {
        setLoginSuccess(context, loggedIn);
    }

    public static boolean isLogout(Context context) {
        return getBoolean(context, KEY_LOGOUT, false);
    }

    public static void setLogout(Context context, boolean logout) {
        putBoolean(context, KEY_LOGOUT, logout);
    }

    public static boolean isAutoLogin(Context context) {
        // Defaults to true, so auto login stays on until it is explicitly turned off.
        return getBoolean(context, KEY_AUTO_LOGIN, true);
    }

    public static void setAutoLogin(Context context, boolean autoLogin) {
        putBoolean(context, KEY_AUTO_LOGIN, autoLogin);
    }

    /**
     * @Description: 服务端要求切换到SDK自有流程
     **/
    public static boolean isSelfFlowOn(Context context) {
        // Stored under the key "switch" by saveSwitch; false until that is written.
        return getBoolean(context, KEY_SWITCH, false);
    }

    public static void saveSwitch(Context context, boolean on) {
        putBoolean(context, KEY_SWITCH, on);
    }

    public static boolean isNeedVerify(Context context) {
        // Both verification flags default to false when never written.
        return getBoolean(context, KEY_NEED_VERIFY, false);
    }

    public static boolean isSafeVerified(Context context) {
        return getBoolean(context, KEY_SAFE_VERIFIED, false);
    }

    /**
     * @Description: 游客账号切换前提示绑定
     **/
    public static boolean shouldShowSwitchWarning(Context context) {
        // Not read from the prefs file: returns the static SdkConfig.visitorMode field, and the
        // context is unused.
        return SdkConfig.visitorMode;
    }

    public static boolean isNotifyEnabled(Context context) {
        // Notify and VIP both default to true when never written.
        return getBoolean(context, KEY_NOTIFY_ENABLED, true);
    }

    public static boolean isVipEnabled(Context context) {
        return getBoolean(context, KEY_VIP_ENABLED, true);
    }

    public static boolean shouldHideHeader(Context context) {
        // Defaults to false, so the header shows until this key is set.
        return getBoolean(context, KEY_HIDE_HEADER, false);
    }

    // ========= 角色 =========

    public static String getRoleId(Context context) {
        // Role getters return "" until a role has been saved.
        return getString(context, KEY_ROLE_ID, "");
    }

    public static void setRoleId(Context context, String roleId) {
        // The set and save forms write the same key, so either may be used.
        putString(context, KEY_ROLE_ID, roleId);
    }

    public static void saveRoleId(Context context, String roleId) {
        setRoleId(context, roleId);
    }

    public static String getRoleName(Context context) {
        return getString(context, KEY_ROLE_NAME, "");
    }

    public static void setRoleName(Context context, String roleName) {
        putString(context, KEY_ROLE_NAME, roleName);
    }

    public static void saveRoleName(Context context, String roleName) {
        setRoleName(context, roleName);
    }

    public static String getRoleLevel(Context context) {
        return getString(context, KEY_ROLE_LEVEL, "");
    }

    public static void setRoleLevel(Context context, String roleLevel) {
        putString(context, KEY_ROLE_LEVEL, roleLevel);
    }

    public static void saveRoleLevel(Context context, String roleLevel) {
        setRoleLevel(context, roleLevel);
    }

    public static String getServerId(Context context) {
        return getString(context, KEY_SERVER_ID, "");
    }

    /**
     * Zone id and server id are one stored value.
     */
    public static String getZoneId(Context context) {
        return getServerId(context);
    }

    public static void setServerId(Context context, String serverId) {
        putString(context, KEY_SERVER_ID, serverId);
    }

    public static void saveServerId(Context context, String serverId) {
        setServerId(context, serverId);
    }

    public static String getServerName(Context context) {
        return getString(context, KEY_SERVER_NAME, "");
    }

    public static String getZoneName(Context context) {
        return getServerName(context);
    }

    public static void setServerName(Context context, String serverName) {
        putString(context, KEY_SERVER_NAME, serverName);
    }

    public static void saveServerName(Context context, String serverName) {
        setServerName(context, serverName);
    }

    public static void setRealServerId(Context context, String realServerId) {
        // Real server id and name use keys separate from server_id and server_name, so writing one
        // pair leaves the other unchanged.
        putString(context, KEY_REAL_SERVER_ID, realServerId);
    }

    public static void setRealServerName(Context context, String realServerName) {
        putString(context, KEY_REAL_SERVER_NAME, realServerName);
    }

    public static void setVip(Context context, String vip) {
        putString(context, KEY_VIP, vip);
    }

    public static void saveVipLevel(Context context, String vipLevel) {
        setVip(context, vipLevel);
    }

    public static void setPartyName(Context context, String partyName) {
        putString(context, KEY_PARTY_NAME, partyName);
    }

    public static void setBalance(Context context, String balance) {
        putString(context, KEY_BALANCE, balance);
    }

    public static void setTimeCreate(Context context, String timeCreate) {
        putString(context, KEY_TIME_CREATE, timeCreate);
    }

    public static void setExtra(Context context, String extra) {
        putString(context, KEY_EXTRA, extra);
    }

    public static void saveExtra(Context context, String extra) {
        setExtra(context, extra);
    }

    // ========= 悬浮球 =========

    public static int getBallX(Context context) {
        // Stored as an int; 0 until saveBallX stores a position.
        return getInt(context, KEY_BALL_X, 0);
    }

    public static void saveBallX(Context context, int x) {
        putInt(context, KEY_BALL_X, x);
    }

    public static int getBallY(Context context) {
        return getInt(context, KEY_BALL_Y, 0);
    }

    public static void saveBallY(Context context, int y) {
        putInt(context, KEY_BALL_Y, y);
    }

    public static String getBallPositionMode(Context context) {
        // Unlike the int coordinates, the mode is a string with default "0".
        return getString(context, KEY_BALL_POSITION_MODE, "0");
    }

    public static boolean isBallEnabled(Context context) {
        // Defaults to true when never written.
        return getBoolean(context, KEY_BALL_ENABLED, true);
    }

    public static void setBallEnabled(Context context, boolean enabled) {
        putBoolean(context, KEY_BALL_ENABLED, enabled);
    }

    public static boolean isBallPositionReset(Context context) {
        // Defaults to false when never written.
        return getBoolean(context, KEY_BALL_POSITION_RESET, false);
    }

    public static void setBallPositionReset(Context context, boolean reset) {
        putBoolean(context, KEY_BALL_POSITION_RESET, reset);
    }

    // ========= 个人资料 =========

    public static int getBirthYear(Context context) {
        // Unsaved birth fields default to year 1990, month index 0 and day 1.
        return getInt(context, KEY_BIRTH_YEAR, 1990);
    }

    public static void saveBirthYear(Context context, int year) {
        putInt(context, KEY_BIRTH_YEAR, year);
    }

    /** 月份为 Calendar 的 0 起值 */
    public static int getBirthMonth(Context context) {
        return getInt(context, KEY_BIRTH_MONTH, 0);
    }

    public static void saveBirthMonth(Context context, int month) {
        putInt(context, KEY_BIRTH_MONTH, month);
    }

    public static int getBirthDay(Context context) {
        return getInt(context, KEY_BIRTH_DAY, 1);
    }

    public static void saveBirthDay(Context context, int day) {
        putInt(context, KEY_BIRTH_DAY, day);
    }

    public static int getProvinceIndex(Context context) {
        // Index defaults are 0, the first entry of whatever list the caller indexes.
        return getInt(context, KEY_PROVINCE_INDEX, 0);
    }

    public static void saveProvinceIndex(Context context, int index) {
        putInt(context, KEY_PROVINCE_INDEX, index);
    }

    public static int getCityIndex(Context context) {
        return getInt(context, KEY_CITY_INDEX, 0);
    }

    public static void saveCityIndex(Context context, int index) {
        putInt(context, KEY_CITY_INDEX, index);
    }

    public static int getSexIndex(Context context) {
        return getInt(context, KEY_SEX_INDEX, 0);
    }

    public static void saveSexIndex(Context context, int index) {
        putInt(context, KEY_SEX_INDEX, index);
    }

    // ========= 页面 =========

    /**
     * @Description: Activity 仍可显示界面（未结束、未销毁）
     **/
    public static boolean isActive(Context context) {
        // A null context counts as inactive.
        if (context == null) {
            return false;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            // Both checks are needed: an activity can be finishing before it is destroyed.
            return !activity.isFinishing() && !activity.isDestroyed();
        }
        // Any non-Activity context, such as the application, is always treated as active.
        return true;
    }

    public static boolean isActivityValid(Context context) {
        return isActive(context);
    }

    // ========= 内部读写 =========

    private static SharedPreferences prefs(Context context) {
        // Prefers the application context so every caller opens the same file without holding on
        // to an activity; falls back to the given context when that returns null.
        Context app = context.getApplicationContext();
        return (app != null ? app : context).getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static String getString(Context context, String key, String def) {
        String value = prefs(context).getString(key, def);
        // Returns def instead of null, so callers always get a non-null string when def is
        // non-null.
        return value == null ? def : value;
    }

    private static void putString(Context context, String key, String value) {
        // Null is stored as "", so a later read returns "" and not the getter's default; e.g.
        // setLoginCount(context, null) then makes getLoginCount return "" instead of "0".
        prefs(context).edit().putString(key, value == null ? "" : value).apply();
    }

    private static boolean getBoolean(Context context, String key, boolean def) {
        // Throws ClassCastException if the key holds a value of another type.
        return prefs(context).getBoolean(key, def);
    }

    private static void putBoolean(Context context, String key, boolean value) {
        // apply updates the in-memory value at once and writes to disk in the background.
        prefs(context).edit().putBoolean(key, value).apply();
    }

    private static int getInt(Context context, String key, int def) {
        return prefs(context).getInt(key, def);
    }

    private static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    private static boolean isTrue(String value) {
        // Accepts exactly "1" or "true" in any case; e.g. "TRUE" is on while "01" is off.
        // configValue trims before this, so spaces around a 1 in the file still count.
        return "1".equals(value) || "true".equalsIgnoreCase(value);
    }

    /**
     * @Description: 读游戏配置：assets/sjoys_app.ini，没有该键时读清单 meta-data（RS_ + 大写键名）
     **/
    private static String configValue(Context context, String key, String def) {
        // The properties are loaded once and reused for every later key.
        Properties config = loadAppConfig(context);
        String value = config.getProperty(key);
        // A blank ini value counts as missing, so meta-data can still supply that key.
        if (value != null && value.trim().length() > 0) {
            return value.trim();
        }
        try {
            // Meta-data is fetched from the package manager again on every call that misses the
            // ini file; only the assets file is cached.
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null) {
                // Bundle.get accepts non-string meta-data, so a numeric value such as 1001 comes
                // back as "1001" through String.valueOf.
                Object meta = metaData.get("RS_" + key.toUpperCase());
                if (meta != null && String.valueOf(meta).trim().length() > 0) {
                    return String.valueOf(meta).trim();
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A failed package lookup is only printed, and the default is returned.
            e.printStackTrace();
        }
        // Reached when both sources are absent or blank; e.g. region_code then gives "0".
        return def;
    }

    /**
     * Synchronized so concurrent first calls load the file only once.
     */
    private static synchronized Properties loadAppConfig(Context context) {
        if (appConfig != null) {
            return appConfig;
        }
        Properties properties = new Properties();
        InputStream is = null;
        try {
            is = context.getAssets().open(APP_CONFIG_FILE);
            properties.load(is);
        } catch (IOException e) {
            // 没有配置文件时只用 meta-data
        } finally {
            if (is != null) {
                try {
                    // Closed in finally so the stream is released even when load fails.
                    is.close();
                } catch (IOException ignored) {
                }
            }
        }
        // Cached even when empty, so a missing file is never looked for again in this process and
        // only meta-data is used.
        appConfig = properties;
        return appConfig;
    }
}

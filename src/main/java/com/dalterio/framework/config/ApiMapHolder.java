/*
 * Resolves an interface name to its request address. A delivered table is used first, and a
 * default address is built when the table has no usable entry. The default path takes its group
 * from a fixed name-to-group table and uses the user group for any name not in it. Both public
 * methods share the delivered table under the class lock.
 */
package com.dalterio.framework.config;

import java.util.HashMap;
import java.util.Map;

/**
 * Description: 初始化下发的接口表（接口名 → 地址）
 *
 * 接口名同初始化配置 api 段的键（如 check_active、capt_init）。表中没有的接口用默认地址：
 * 主域名下 /sdk/v1/{分组}/{接口名}，与 ApiUrlHolder 的默认地址规则相同。
 **/
public class ApiMapHolder {

    /** 主域名 */
    private static final String MAIN_HOST = "https://sdk-main.example";

    /** 不属于 user 分组的接口名 → 分组 */
    private static final Map<String, String> SECTIONS = new HashMap<>();

    static {
        // SECTIONS must be declared above this block: static initialisers run in text order, and a
        // later declaration would still be null when section() calls put.
        section("log", "device", "role", "run_log", "run_ex", "node_log");
        section("pay", "paycenter", "create_order", "cch_create_order", "bs_pay_notify");
        section("captcha", "capt_init", "capt_check", "capt_token");
        section("freeze", "unfreeze_account", "freeze_account", "check_account_state");
        section("report", "sdk_response_error_report", "sdk_error_report");
        section("channelpnr_apis", "agreement", "certification_report");
        section("kf_service_apis", "authorize", "sdk_login", "web_login");
    }

    /**
     * Only setApiMap and getUrl read or write this table, and both are synchronized on the class.
     */
    private static final Map<String, String> apiMap = new HashMap<>();

    private ApiMapHolder() {}

    private static void section(String section, String... names) {
        for (String name : names) {
            SECTIONS.put(name, section);
        }
    }

    /**
     * @Description: 保存接口表，替换原有内容
     * @param map 接口名到地址
     **/
    public static synchronized void setApiMap(Map<String, String> map) {
        // Clearing first makes a replacement table drop the old entries, so a name missing from
        // the new table goes back to its default address. A null map leaves the table empty.
        apiMap.clear();
        if (map != null) {
            apiMap.putAll(map);
        }
    }

    /**
     * @Description: 接口地址
     * @param name 接口名
     * @return 下发的地址，未下发时为默认地址
     **/
    public static synchronized String getUrl(String name) {
        String url = apiMap.get(name);
        // An entry that is null, empty or only whitespace counts as missing; otherwise its trimmed
        // value is returned.
        if (url != null && url.trim().length() > 0) {
            return url.trim();
        }
        String section = SECTIONS.get(name);
        // For example, an undelivered "capt_init" resolves to the main host plus
        // /sdk/v1/captcha/capt_init. An undelivered "login" is not in SECTIONS, so it resolves to
        // /sdk/v1/user/login.
        return MAIN_HOST + "/sdk/v1/" + (section == null ? "user" : section) + "/" + name;
    }
}

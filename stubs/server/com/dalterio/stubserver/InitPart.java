/*
 * Stand-in server, init part: the init config that SdkInitHandle fetches (/sdk/v1/init), the role
 * creation time and role name lookups (MsdkBridge), the SDK's web pages (customer service, gift
 * codes, error report, notice, ...) and the translate service (GoogleTranslateManager).
 *
 * The init config names this server for every URL it hands out (the api list of
 * BootstrapPart.apiList, the web pages under /web/), and carries the "device" part encrypted with
 * the app's key as ConfigDecryptor decrypts it. Roles are kept in memory: the first report of a
 * role (app, server, role name) fixes its creation time.
 */
package com.dalterio.stubserver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.mockwebserver.MockResponse;

public class InitPart implements StubServer.Part {

    public static final String INIT = "/sdk/v1/init";
    /** ApiUrlHolder.roleNameUrl (api log.role): the role's creation time by server id and name. */
    public static final String ROLE_NAME = StubServer.apiPath("log", "role");
    /** ApiUrlHolder.ROLE_CREATE_TIME (api user.role_cre_time). */
    public static final String ROLE_CREATE_TIME = StubServer.apiPath("user", "role_cre_time");
    /** The web pages, one a key of the init config's web_page part. */
    public static final String WEB = "/web/";
    /** The notice page, at the default address that ApiConfig.NOTICE_URL names. */
    public static final String NOTICE = "/dist/notice/index";
    public static final String TRANSLATE = "/language/translate/v2";

    /** The web_page keys that SdkInitHandle reads. */
    static final String[] WEB_PAGES = {
        "ucenter", "gf_display", "user_agreement", "private_protocal", "find_pwd", "kf", "kf_display",
        "old_kf", "visitor_permanent", "help", "lt_display", "strategy", "msg_display", "game_center",
        "user_confirm", "h5sdk", "pay", "k_issue_page", "vip_livechat_page", "error_web_report_page",
        "coupon_display", "outside_captcha_webpage", "real_name_certification",
        "personal_info_collection_usage_page", "gift_code_display", "vip", "sdk_client_protocol",
        "logout_account_page",
    };

    /** Titles of the pages a game opens through the SDK. */
    static final Map<String, String> PAGE_TITLES = new LinkedHashMap<>();

    static {
        PAGE_TITLES.put("kf", "客服中心");
        PAGE_TITLES.put("gift_code_display", "礼包码");
        PAGE_TITLES.put("error_web_report_page", "问题上报");
        PAGE_TITLES.put("user_agreement", "用户协议");
        PAGE_TITLES.put("private_protocal", "隐私政策");
        PAGE_TITLES.put("notice", "公告");
    }

    /** The login types the login panel offers (MUmengConfig). */
    static final List<String> LOGIN_TYPES = Arrays.asList("account", "phone", "qq", "wechat");

    /** The languages the translate service knows. */
    static final List<String> LANGUAGES = Arrays.asList("en", "zh-CN", "zh-TW", "ja", "ko", "fr", "de", "es", "ru");

    /** A few phrases the translate service knows, by language. */
    static final String[][] PHRASES = {
        {"en", "hello", "zh-CN", "你好"},
        {"en", "thank you", "zh-CN", "谢谢"},
        {"en", "goodbye", "zh-CN", "再见"},
        {"en", "hello", "ja", "こんにちは"},
        {"zh-CN", "你好", "ja", "こんにちは"},
    };

    /**
     * The exit panel the init config names: "2" the game recommendation page (three games), or
     * "1" the normal exit page (banner and three buttons). The normal page needs the banner image
     * (img), and the SDK also shows that image as a dialog right at init, so it is only sent with
     * "1". Tests may change it before the SDK asks.
     */
    public volatile String exitType = "2";

    /**
     * The update the init config offers: "0" none, "1" forced or "2" optional, with its
     * description; an offered update downloads from UpdatePart on this server. Tests may change it
     * before the SDK asks.
     */
    public volatile String updateState = "0";
    public volatile String updateDesc = "";

    /** Role creation times in seconds, by app id, server id and role name. */
    private final Map<String, Long> roles = new ConcurrentHashMap<>();
    /** The translation keys handed out. */
    private final Set<String> translationKeys = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

    @Override
    public void register(final StubServer server) {
        server.route(INIT, new StubServer.Handler() {
            @Override
            public MockResponse handle(StubServer.Req req) throws Exception {
                return init(server, req);
            }
        });
        StubServer.Handler role = new StubServer.Handler() {
            @Override
            public MockResponse handle(StubServer.Req req) {
                return roleCreateTime(server, req);
            }
        };
        server.route(ROLE_NAME, role);
        server.route(ROLE_CREATE_TIME, role);
        for (final String page : WEB_PAGES) {
            server.route(WEB + page, new StubServer.Handler() {
                @Override
                public MockResponse handle(StubServer.Req req) {
                    return page(server, req, page);
                }
            });
        }
        server.route(NOTICE, new StubServer.Handler() {
            @Override
            public MockResponse handle(StubServer.Req req) {
                return page(server, req, "notice");
            }
        });
        server.route(TRANSLATE, new StubServer.Handler() {
            @Override
            public MockResponse handle(StubServer.Req req) {
                return translate(req);
            }
        });
        server.route(TRANSLATE + "/detect", new StubServer.Handler() {
            @Override
            public MockResponse handle(StubServer.Req req) {
                return detect(req);
            }
        });
        server.route(TRANSLATE + "/languages", new StubServer.Handler() {
            @Override
            public MockResponse handle(StubServer.Req req) {
                return languages(req);
            }
        });
    }

    /**
     * The init config of the app that asks (signed request). data is a JSON string, as the SDK
     * parses it.
     */
    MockResponse init(StubServer server, StubServer.Req req) throws Exception {
        if (!server.signed(req)) {
            return StubServer.signError();
        }
        String appId = req.param("app_id");
        String appKey = server.appKey(appId);
        String base = server.url();

        Map<String, Object> data = new LinkedHashMap<>();
        Map<String, Object> webPage = new LinkedHashMap<>();
        for (String page : WEB_PAGES) {
            webPage.put(page, base + WEB + page);
        }
        data.put("web_page", webPage);
        data.put("api", BootstrapPart.apiList(server));

        // The device part: an id of this device, never the one the SDK treats as special.
        Map<String, Object> device = new LinkedHashMap<>();
        device.put("id", "d" + md5(appId + ":" + req.param("device_id")).substring(0, 12));
        data.put("device", Accounts.encrypt(StubServer.toJson(device), appKey));

        data.put("top_scroll", map("title", "欢迎来到游戏", "url", base + NOTICE));
        data.put("skin", map("float_logo", map("right_icon", "", "left_icon", "", "full_icon", "", "display", 1)));

        Map<String, Object> logout = new LinkedHashMap<>();
        logout.put("display_type", exitType);
        logout.put("img", "1".equals(exitType) ? base + AccountCentrePart.AVATAR_PATH + "1.png" : "");
        logout.put("url", base + WEB + "game_center");
        logout.put("tag_1", map("display_name", "礼包", "icon_url", "", "target_url", base + WEB + "gift_code_display"));
        logout.put("tag_2", map("display_name", "论坛", "icon_url", "", "target_url", base + WEB + "lt_display"));
        logout.put("tag_3", map("display_name", "VIP", "icon_url", "", "target_url", base + WEB + "vip"));
        for (int i = 1; i <= 3; i++) {
            logout.put("app_game_" + i, map("app_id", String.valueOf(1000 + i), "app_name", "推荐游戏" + i,
                    "category_name", i == 1 ? "角色扮演" : i == 2 ? "策略" : "休闲",
                    "app_icon", "", "dow_url", base + WEB + "game_center?game=" + (1000 + i)));
        }
        data.put("dialog", map("logout", logout, "init", map("state", "0", "url", "")));
        data.put("update", map("desc", updateDesc, "state", updateState,
                "update_url", "0".equals(updateState) ? "" : base + UpdatePart.DOWNLOAD));
        data.put("activity", map("redbag", map("enter_url", "", "full_icon", "", "left_icon", "",
                "right_icon", "", "verify_url", "")));
        data.put("login_panels_conf", map("logintype_list", LOGIN_TYPES));
        data.put("h5_pic_url", "");
        data.put("one_click_auth_config", "");
        data.put("allow_host", hostOf(base));
        String translationKey = "tk" + md5("translate:" + appId + ":" + appKey).substring(0, 16);
        translationKeys.add(translationKey);
        data.put("translation_key", translationKey);
        data.put("is_test_device", 0);
        return StubServer.json(200, "success", StubServer.toJson(data));
    }

    /**
     * The creation time of the role named by sid (server id) and role_name (signed request):
     * the time the server first heard of it, in seconds.
     */
    MockResponse roleCreateTime(StubServer server, StubServer.Req req) {
        if (!server.signed(req)) {
            return StubServer.signError();
        }
        String sid = req.param("sid") != null ? req.param("sid") : req.param("server_id");
        String roleName = req.param("role_name");
        if (isEmpty(sid) || isEmpty(roleName)) {
            return StubServer.json(40002, "缺少角色参数", null);
        }
        String key = req.param("app_id") + "\n" + sid + "\n" + roleName;
        Long created = roles.get(key);
        if (created == null) {
            roles.putIfAbsent(key, System.currentTimeMillis() / 1000);
            created = roles.get(key);
        }
        return StubServer.json(200, "success", map("create_time", created));
    }

    /** A web page of the SDK (signed, as UrlBuilder builds page URLs); a plain HTML page. */
    MockResponse page(StubServer server, StubServer.Req req, String page) {
        if (!server.signed(req)) {
            return new MockResponse().setResponseCode(403).setHeader("Content-Type", "text/html; charset=utf-8")
                    .setBody("<!DOCTYPE html><html><body>签名错误</body></html>");
        }
        String title = PAGE_TITLES.containsKey(page) ? PAGE_TITLES.get(page) : page;
        String user = "";
        Accounts.User player = Accounts.of(server).byToken(req.param("access_token"));
        if (player != null) {
            user = "<p>账号：" + escape(player.uname) + "</p>";
        }
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>"
                + "<body><h3>" + title + "</h3><p>应用 " + escape(req.param("app_id")) + "</p>" + user + "</body></html>";
        return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8").setBody(html);
    }

    /** Translate: q from source (or the detected language) to target, for a key handed out. */
    MockResponse translate(StubServer.Req req) {
        MockResponse refused = checkKey(req);
        if (refused != null) {
            return refused;
        }
        String q = req.param("q");
        String target = req.param("target");
        if (isEmpty(q) || !LANGUAGES.contains(target)) {
            return error(400, "Invalid Value");
        }
        String source = isEmpty(req.param("source")) ? detectLanguage(q) : req.param("source");
        String text = source.equals(target) ? q : phrase(source, q, target);
        Map<String, Object> translation = map("translatedText", text, "detectedSourceLanguage", source);
        return StubServer.json(StubServer.toJson(map("data", map("translations", Collections.singletonList(translation)))));
    }

    /** Detect: the language of q, by its script. */
    MockResponse detect(StubServer.Req req) {
        MockResponse refused = checkKey(req);
        if (refused != null) {
            return refused;
        }
        String q = req.param("q");
        if (isEmpty(q)) {
            return error(400, "Invalid Value");
        }
        Map<String, Object> detection = map("language", detectLanguage(q), "confidence", 1);
        List<Object> detections = new ArrayList<>();
        detections.add(Collections.singletonList(detection));
        return StubServer.json(StubServer.toJson(map("data", map("detections", detections))));
    }

    /** The languages the service knows. */
    MockResponse languages(StubServer.Req req) {
        MockResponse refused = checkKey(req);
        if (refused != null) {
            return refused;
        }
        List<Object> languages = new ArrayList<>();
        for (String language : LANGUAGES) {
            languages.add(map("language", language));
        }
        return StubServer.json(StubServer.toJson(map("data", map("languages", languages))));
    }

    private MockResponse checkKey(StubServer.Req req) {
        return translationKeys.contains(req.param("key")) ? null : error(403, "API key not valid");
    }

    /** The known phrase for q in target; otherwise q marked with the target language. */
    static String phrase(String source, String q, String target) {
        for (String[] entry : PHRASES) {
            if (entry[0].equals(source) && entry[1].equalsIgnoreCase(q.trim()) && entry[2].equals(target)) {
                return entry[3];
            }
            if (entry[2].equals(source) && entry[3].equals(q.trim()) && entry[0].equals(target)) {
                return entry[1];
            }
        }
        return "[" + target + "] " + q;
    }

    /** The language of a text by the script of its letters. */
    static String detectLanguage(String q) {
        for (int i = 0; i < q.length(); i++) {
            Character.UnicodeBlock block = Character.UnicodeBlock.of(q.charAt(i));
            if (block == Character.UnicodeBlock.HIRAGANA || block == Character.UnicodeBlock.KATAKANA) {
                return "ja";
            }
            if (block == Character.UnicodeBlock.HANGUL_SYLLABLES) {
                return "ko";
            }
            if (block == Character.UnicodeBlock.CYRILLIC) {
                return "ru";
            }
        }
        for (int i = 0; i < q.length(); i++) {
            if (Character.UnicodeBlock.of(q.charAt(i)) == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS) {
                return "zh-CN";
            }
        }
        return "en";
    }

    private static MockResponse error(int code, String message) {
        return StubServer.json(StubServer.toJson(map("error", map("code", code, "message", message))));
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(String.valueOf(keysAndValues[i]), keysAndValues[i + 1]);
        }
        return map;
    }

    private static String hostOf(String url) {
        String host = url.replaceFirst("^[a-z]+://", "");
        int colon = host.indexOf(':');
        return colon < 0 ? host : host.substring(0, colon);
    }

    private static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    private static String escape(String text) {
        return text == null ? "" : text.replaceAll("[<>&\"]", "");
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

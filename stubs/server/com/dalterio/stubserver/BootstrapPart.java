/*
 * Stand-in server, bootstrap part: what the SDK asks before init (ServerApi, MsdkManager,
 * ChannelRequests, trackcore's ServerTimeCallback): the domain probe, the server time, the privacy
 * agreement and the api list, whose URLs all name this server.
 */
package com.dalterio.stubserver;

import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;

public class BootstrapPart implements StubServer.Part {

    public static final String SERVER_TIME = "/sdk/v1/hybrid/servertime";
    public static final String AGREEMENT = "/sdk/v1/hybrid/agreement";
    public static final String AGREEMENT_PAGE = "/sdk/v1/hybrid/agreement/page";
    public static final String REFRESH_API_LIST = "/sdk/v1/hybrid/refresh-api-list";

    /** The header and value ServerApi.checkServerAvailable probes a host with (HttpUtils.head). */
    static final String PROBE_HEADER = "Rastar-Client-Op";
    static final String PROBE_VALUE = "detectionNetwork";

    /** The api list's sections and keys, as SdkInitHandle reads them (parseApiList, parseInitData). */
    static final String[][] API_KEYS = {
        {"log", "device", "role", "login", "run_log", "run_ex", "node_log"},
        {"user", "login", "cch_login", "account_reg", "mobile_reg", "get_user", "get_uname",
            "mobile_vcode", "check_mobile", "email_vcode", "user_sms", "role_cre_time", "push_msg",
            "check_active", "do_active", "service_time", "encode_s_time", "confirm_info", "bind_id",
            "bind_mobile", "change_mobile", "bind_email", "change_email", "get_bind_info", "find_pwd",
            "avatar_list", "up_avatar", "up_nickname", "get_user_info_by_uid", "get_extra_info",
            "vip_info", "score_log", "sign_in", "is_sign", "vis_to_mob", "vis_to_acc", "up_pwd",
            "ch_pwd", "up_sex", "up_bir", "up_area", "ch_vcode", "websocket", "ws_connect", "ws_token",
            "identify_report", "query_bind", "third_login", "third_bind", "third_unbind",
            "check_empty_pwd", "third_bind_info", "id_device_check", "id_verify",
            "id_blacklist_check", "underage_tips", "zxb_verify_check", "one_click_login", "sms_login",
            "token", "before_login", "is_mobile_valid", "check_reg_state", "kfvip_client_wss_connect",
            "refresh_user_token"},
        {"pay", "paycenter", "create_order", "cch_create_order", "bs_pay_notify"},
        {"captcha", "capt_init", "capt_check", "capt_token"},
        {"freeze", "unfreeze_account", "freeze_account", "check_account_state"},
        {"report", "sdk_response_error_report", "sdk_error_report"},
        {"channelpnr_apis", "bind_id", "agreement", "certification_report"},
        {"kf_service_apis", "authorize", "sdk_login", "web_login"},
    };

    @Override
    public void register(final StubServer server) {
        server.route("/", new StubServer.Handler() {
            @Override
            public MockResponse handle(StubServer.Req req) {
                return probe(req);
            }
        });
        server.route(SERVER_TIME, new StubServer.Handler() {
            @Override
            public MockResponse handle(StubServer.Req req) {
                return serverTime();
            }
        });
        server.route(AGREEMENT, new StubServer.Handler() {
            @Override
            public MockResponse handle(StubServer.Req req) throws Exception {
                return agreement(server, req);
            }
        });
        server.route(AGREEMENT_PAGE, new StubServer.Handler() {
            @Override
            public MockResponse handle(StubServer.Req req) {
                return agreementPage(req);
            }
        });
        server.route(REFRESH_API_LIST, new StubServer.Handler() {
            @Override
            public MockResponse handle(StubServer.Req req) {
                return refreshApiList(server, req);
            }
        });
    }

    /** The domain probe: a HEAD to the host root marked with the probe header is answered 200. */
    static MockResponse probe(StubServer.Req req) {
        if ("HEAD".equals(req.method) && PROBE_VALUE.equals(req.header(PROBE_HEADER))) {
            return new MockResponse().setResponseCode(200);
        }
        return new MockResponse().setResponseCode(404);
    }

    /** The server's current time: data.service_time_ms, in milliseconds. */
    static MockResponse serverTime() {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("service_time_ms", System.currentTimeMillis());
        return StubServer.json(200, "success", data);
    }

    /**
     * The privacy agreement: data.url names the agreement page of the app and channel that asked
     * (the common parameters app_id and cch_id), for the agreement dialog to show. The SDK signs
     * this request (UrlBuilder.buildParams); a wrong signature is refused.
     */
    static MockResponse agreement(StubServer server, StubServer.Req req) throws Exception {
        if (!server.signed(req)) {
            return StubServer.signError();
        }
        String appId = req.param("app_id") == null ? "" : req.param("app_id");
        String cchId = req.param("cch_id") == null ? "" : req.param("cch_id");
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("url", server.url() + AGREEMENT_PAGE + "?app_id=" + URLEncoder.encode(appId, "UTF-8")
                + "&cch_id=" + URLEncoder.encode(cchId, "UTF-8"));
        return StubServer.json(200, "success", data);
    }

    /** The agreement page itself: a plain HTML page. */
    static MockResponse agreementPage(StubServer.Req req) {
        String appId = req.param("app_id") == null ? "" : req.param("app_id").replaceAll("[<>&\"]", "");
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>用户协议与隐私政策</title></head>"
                + "<body><h3>用户协议与隐私政策</h3>"
                + "<p>应用 " + appId + " 使用本SDK提供账号登录、支付与数据统计服务。"
                + "为此我们会收集设备标识、网络信息与账号信息，仅用于上述服务。</p>"
                + "<p>点击“同意”即表示您已阅读并同意本协议。</p></body></html>";
        return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8").setBody(html);
    }

    /**
     * The api list: data.apiList holds every section and key that the SDK reads, each URL on this
     * server ({@link #apiList(StubServer)}). The SDK signs this request (ServerApi.refreshApiList);
     * a wrong signature is refused.
     */
    static MockResponse refreshApiList(StubServer server, StubServer.Req req) {
        if (!server.signed(req)) {
            return StubServer.signError();
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("apiList", apiList(server));
        return StubServer.json(200, "success", data);
    }

    /**
     * The api sections, keyed as the SDK reads them, with URLs on this server: each at
     * {@link StubServer#apiPath(String, String)}, except the server time and the channel agreement,
     * which are the bootstrap endpoints above, and the web-socket entries, which are ws:// URLs.
     * The init answer (api) holds the same sections.
     */
    public static Map<String, Object> apiList(StubServer server) {
        String base = server.url();
        String wsBase = base.replaceFirst("^http", "ws");
        Map<String, Object> apiList = new LinkedHashMap<>();
        for (String[] section : API_KEYS) {
            Map<String, String> urls = new LinkedHashMap<>();
            for (int i = 1; i < section.length; i++) {
                String key = section[i];
                String url;
                if ("service_time".equals(key)) {
                    url = base + SERVER_TIME;
                } else if ("agreement".equals(key)) {
                    url = base + AGREEMENT;
                } else if ("websocket".equals(key) || "ws_connect".equals(key)
                        || "kfvip_client_wss_connect".equals(key)) {
                    url = wsBase + StubServer.apiPath(section[0], key);
                } else {
                    url = base + StubServer.apiPath(section[0], key);
                }
                urls.put(key, url);
            }
            apiList.put(section[0], urls);
        }
        return apiList;
    }
}

package com.dalterio.module.vip;

/**
 * Addresses of the VIP customer service on the SDK's main host: verify, login and the socket.
 * The paths are those of the api list's kf_service_apis "authorize" and "sdk_login" and user
 * "kfvip_client_wss_connect".
 */
public class VipUrls {

    private static final String HOST = "https://sdk-main.example";
    private static final String WS_HOST = "wss://sdk-main.example";

    public static final String VERIFY_URL = HOST + "/sdk/v1/kf_service_apis/authorize";

    public static final String LOGIN_URL = HOST + "/sdk/v1/kf_service_apis/sdk_login";

    public static final String SOCKET_URL = WS_HOST + "/sdk/v1/user/kfvip_client_wss_connect";

    private VipUrls() {
    }
}

package com.dalterio.module.online.api;

import android.content.Context;
import android.text.TextUtils;

import com.dalterio.framework.callback.RSHttpCallback;
import com.dalterio.framework.config.ActivityUtils;
import com.dalterio.framework.config.ApiMapHolder;
import com.dalterio.framework.http.HttpUtils;
import com.dalterio.framework.http.UrlBuilder;
import com.dalterio.module.login.config.SdkConfig;

import java.util.HashMap;

/**
 * Asks the server for the token that opens the online web socket (the "ws_token" api). The
 * callback gets the raw answer {code, msg, data: {forbidden, token}}.
 */
public class ConnectApi {

    /**
     * The in-memory access token is sent, else the saved one; the role is the one last entered.
     */
    public static void fetchConnectInfo(Context context, RSHttpCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        String accessToken = SdkConfig.accessToken;
        if (TextUtils.isEmpty(accessToken)) {
            accessToken = ActivityUtils.getAccessToken(context);
        }
        params.put("access_token", accessToken == null ? "" : accessToken);
        params.put("role_id", ActivityUtils.getRoleId(context));
        params.put("server_id", ActivityUtils.getServerId(context));
        HttpUtils.post(ApiMapHolder.getUrl("ws_token"), UrlBuilder.buildParams(context, params), callback);
    }
}

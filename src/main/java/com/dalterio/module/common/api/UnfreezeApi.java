package com.dalterio.module.common.api;

import android.content.Context;

import com.dalterio.framework.callback.RSHttpCallback;
import com.dalterio.framework.config.ActivityUtils;
import com.dalterio.framework.config.ApiMapHolder;
import com.dalterio.framework.http.HttpUtils;
import com.dalterio.framework.http.JsonCallback;
import com.dalterio.framework.http.RequestConfig;
import com.dalterio.framework.http.UrlBuilder;

import java.util.HashMap;

/**
 * Account requests of the common module: unfreezing, the access-code activation, the real-name
 * checks, the logged-in heartbeat, and requests whose URL the caller configures. URLs come from
 * the api list that init hands out (ApiMapHolder); every request carries the common parameters
 * and the signature (UrlBuilder.buildParams).
 */
public class UnfreezeApi {

    /**
     * Sends a request set up by the caller: config.url, config.method ("GET" or "POST") and
     * config.timeout (ms). The params are sent as given.
     */
    public static void request(Context context, int requestType, HashMap<String, String> params,
                               RequestConfig config, JsonCallback callback) {
        HashMap<String, String> headers = new HashMap<>();
        if (HttpUtils.HTTP_METHOD_GET.equalsIgnoreCase(config.method)) {
            HttpUtils.getWithHeaders(config.url, config.timeout, params, headers, callback);
        } else {
            HttpUtils.postWithHeaders(config.url, config.timeout, params, headers, callback);
        }
    }

    /**
     * 解冻账号
     */
    public static void unfreezeAccount(Context context, String vname, JsonCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("vname", vname);
        post(context, "unfreeze_account", params, callback);
    }

    public static void unfreeze(Context context, String vname, JsonCallback callback) {
        unfreezeAccount(context, vname, callback);
    }

    public static void checkUnfreeze(Context context, String vname, JsonCallback callback) {
        unfreezeAccount(context, vname, callback);
    }

    /**
     * 内测资格码激活. The answer's data is encrypted; it holds "active".
     */
    public static void requestActive(Context context, String appId, String code, JsonCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("app_id", appId);
        params.put("active_code", code);
        params.put("access_token", ActivityUtils.getAccessToken(context));
        post(context, "do_active", params, callback);
    }

    /**
     * 实名信息预校验（姓名、身份证号、手机号），passed before the SMS code is sent.
     */
    public static void checkRealName(Context context, String channelId, String name, String idNumber,
                                     String phone, JsonCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("cch_id", channelId);
        BeforeRealNameVerifyApi.precheck(context, params, name, idNumber, phone, callback);
    }

    public static void verifyRealName(Context context, String appId, String name, String idNumber,
                                      String phone, JsonCallback callback) {
        BeforeRealNameVerifyApi.check(context, appId, name, idNumber, phone, callback);
    }

    /**
     * 提交实名认证. mode "2" also sends the phone and its SMS code.
     */
    public static void submitRealName(Context context, String channelId, String name, String idNumber,
                                      String mode, String phone, String smsCode, JsonCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("cch_id", channelId);
        params.put("access_token", ActivityUtils.getAccessToken(context));
        params.put("real_name", name);
        params.put("id_card", idNumber);
        params.put("mode", mode);
        if ("2".equals(mode)) {
            params.put("mobile", phone);
            params.put("sms_code", smsCode);
        }
        post(context, "id_verify", params, callback);
    }

    /**
     * 登录后的心跳：asks whether the logged-in account is still allowed to play. The nonce is
     * echoed in the answer.
     */
    public static void verifyRequest(Context context, String timestamp, String nonce,
                                     HashMap<String, String> extras, RSHttpCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        if (extras != null) {
            params.putAll(extras);
        }
        params.put("tm", timestamp);
        params.put("nonce", nonce);
        params.put("access_token", ActivityUtils.getAccessToken(context));
        post(context, "check_account_state", params, callback);
    }

    static void post(Context context, String api, HashMap<String, String> params, RSHttpCallback callback) {
        HttpUtils.post(ApiMapHolder.getUrl(api), UrlBuilder.buildParams(context, params), callback);
    }
}

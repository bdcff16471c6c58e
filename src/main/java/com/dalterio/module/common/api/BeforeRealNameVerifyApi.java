package com.dalterio.module.common.api;

import android.content.Context;

import com.dalterio.framework.http.JsonCallback;

import java.util.HashMap;

/**
 * 实名认证前的预校验：checks name, ID number and phone before an SMS code is sent, so a rejected
 * identity never triggers an SMS.
 */
public class BeforeRealNameVerifyApi {

    public static void check(Context context, String appId, String name, String idNumber,
                             String phone, JsonCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("app_id", appId);
        precheck(context, params, name, idNumber, phone, callback);
    }

    static void precheck(Context context, HashMap<String, String> params, String name,
                         String idNumber, String phone, JsonCallback callback) {
        params.put("real_name", name);
        params.put("id_card", idNumber);
        params.put("mobile", phone);
        UnfreezeApi.post(context, "id_blacklist_check", params, callback);
    }
}

/*
 * Stand-in for Alibaba Cloud's phone-number auth SDK (com.mobile.auth.gatewayauth, "one-click
 * login"), which no Maven registry serves. Only the members the SDK calls.
 */
package com.mobile.auth.gatewayauth.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the auth page hands back: {"code", "msg", "token"}. Codes: 600000 token ready, 600001
 * auth page shown, 700000 the user left, 700001 the user chose another login method.
 */
public class TokenRet {

    private String code = "";
    private String msg = "";
    private String token = "";

    public static TokenRet fromJson(String json) {
        TokenRet ret = new TokenRet();
        try {
            JSONObject object = new JSONObject(json);
            ret.code = object.optString("code");
            ret.msg = object.optString("msg");
            ret.token = object.optString("token");
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /** The JSON text of a result. */
    public static String toJson(String code, String msg, String token) {
        JSONObject object = new JSONObject();
        try {
            object.put("code", code);
            object.put("msg", msg);
            if (token != null) {
                object.put("token", token);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getToken() {
        return token;
    }
}

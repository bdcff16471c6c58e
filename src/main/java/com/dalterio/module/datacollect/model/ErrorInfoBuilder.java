/*
 * Holds a failed response's code, message and body for a record. It is built with chained setters
 * and converted to and from JSON. For example, setCode(500).setMessage("") serializes to
 * {"code":500}, and reading that back gives code 500 with a null message.
 */
package com.dalterio.module.datacollect.model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The failed response of a record (net_resp): its code, message and response body.
 */
public class ErrorInfoBuilder {
    /**
     * Defaults to 0. Since toJson always writes it and fromJson reads a missing code as 0, a code
     * that was never set and a real 0 look the same.
     */
    private int code;
    private String message;
    private String responseData;

    public ErrorInfoBuilder setCode(int code) {
        this.code = code;
        return this;
    }

    public ErrorInfoBuilder setMessage(String message) {
        this.message = message;
        return this;
    }

    public ErrorInfoBuilder setResponseData(String responseData) {
        this.responseData = responseData;
        return this;
    }

    @Override
    public String toString() {
        return "ErrorInfoBuilder{" +
                "code=" + code +
                ", message='" + message + '\'' +
                ", response_data='" + responseData + '\'' +
                '}';
    }

    /**
     * code is always written; message and response_data only when non-empty.
     */
    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("code", code);
            if (!TextUtils.isEmpty(message)) {
                obj.put("message", message);
            }
            if (!TextUtils.isEmpty(responseData)) {
                obj.put("response_data", responseData);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * Returns null for a null object.
     */
    public static ErrorInfoBuilder fromJson(JSONObject obj) {
        if (obj == null) {
            return null;
        }
        // optString with a null fallback keeps an absent message or body as null instead of an
        // empty string.
        return new ErrorInfoBuilder()
                .setCode(obj.optInt("code"))
                .setMessage(obj.optString("message", null))
                .setResponseData(obj.optString("response_data", null));
    }
}

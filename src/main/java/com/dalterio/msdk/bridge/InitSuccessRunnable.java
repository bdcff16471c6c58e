package com.dalterio.msdk.bridge;

import com.dalterio.framework.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs on the main thread after the agreement fetch of the doInit path answered. A 200 answer
 * shows the agreement page at data.url; any other answer shows the built-in agreement text.
 */
class InitSuccessRunnable implements Runnable {

    final AgreementCallback callback;
    final String msg;

    InitSuccessRunnable(final AgreementCallback callback, final String msg) {
        this.callback = callback;
        this.msg = msg;
    }

    @Override
    public void run() {
        callback.manager.showConfirmDialog(callback.manager.context, agreementUrl(msg), new InitSuccessConfirmListener(this));
    }

    /**
     * The agreement page of an answer {code, msg, data:{url}} (data may also come as a JSON
     * string); "" when the code is not 200 or the answer has no url.
     */
    static String agreementUrl(String body) {
        try {
            JSONObject json = new JSONObject(body);
            if (JsonUtils.getInt(json, "code") != 200) {
                return "";
            }
            JSONObject data = JsonUtils.getJsonObject(json, "data");
            if (data == null) {
                data = new JSONObject(JsonUtils.getString(json, "data"));
            }
            return JsonUtils.getString(data, "url");
        } catch (JSONException | RuntimeException e) {
            return "";
        }
    }
}

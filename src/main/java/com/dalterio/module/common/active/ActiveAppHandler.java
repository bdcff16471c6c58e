package com.dalterio.module.common.active;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.dalterio.framework.config.ActivityUtils;
import com.dalterio.framework.config.ApiMapHolder;
import com.dalterio.framework.http.ApiResponse;
import com.dalterio.framework.http.HttpUtils;
import com.dalterio.framework.http.JsonCallback;
import com.dalterio.framework.http.UrlBuilder;
import com.dalterio.framework.utils.ConfigDecryptor;
import com.dalterio.framework.utils.InputUtils;
import com.dalterio.framework.utils.JsonUtils;
import com.dalterio.module.common.ActiveDialog;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * 内测资格码（beta access code）gate after login. The login answer's "app_active" names the app
 * that needs an access code; when it is empty the login goes on at once. Otherwise the server is
 * asked whether this account is already activated, and if not the access-code dialog is shown:
 * the login goes on (onActive) only once the server has accepted a code.
 */
public class ActiveAppHandler {

    public interface ActiveCallback {
        void onActive();
    }

    public static void handleActive(Context context, String appActive, ActiveCallback callback) {
        if (TextUtils.isEmpty(appActive) || "0".equals(appActive)) {
            callback.onActive();
            return;
        }
        checkActive(context, appActive, callback);
    }

    public static void handle(Activity activity, String appActive, ActiveCallback callback) {
        handleActive(activity, appActive, callback);
    }

    /**
     * The answer's data is encrypted like the activation answer: {active, website, qq}. A failed
     * request, or a context that is no Activity, leaves the gate closed: the callback is not called.
     */
    private static void checkActive(final Context context, final String appId, final ActiveCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("app_id", appId);
        params.put("access_token", ActivityUtils.getAccessToken(context));
        HttpUtils.post(ApiMapHolder.getUrl("check_active"), UrlBuilder.buildParams(context, params), new JsonCallback() {
            @Override
            public void onBusinessSuccess(ApiResponse response) {
                try {
                    JSONObject data = new JSONObject(ConfigDecryptor.decrypt(context, response.data));
                    if ("1".equals(JsonUtils.getString(data, "active"))) {
                        callback.onActive();
                        return;
                    }
                    if (context instanceof Activity) {
                        new ActiveDialog((Activity) context, appId, JsonUtils.getString(data, "website"),
                                JsonUtils.getString(data, "qq"), callback).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    InputUtils.showToast(context, "内测资格校验失败！");
                }
            }

            @Override
            public void handleFail(int errorCode, String errorMsg) {
                InputUtils.showToast(context, errorMsg);
            }
        });
    }
}

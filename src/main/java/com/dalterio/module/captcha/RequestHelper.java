package com.dalterio.module.captcha;

import android.app.Activity;
import android.os.Bundle;

import com.dalterio.module.captcha.api.CaptchaApi;

/**
 * Runs the captcha a request needs before it is sent. The server is asked first; when it wants
 * no captcha the token it handed out goes straight back, otherwise the image or slider captcha it
 * names is shown and its verified token goes back through onSuccess ("action", "capt_token").
 */
public class RequestHelper {

    /**
     * @param scene   the request the captcha guards, e.g. "account_login"
     * @param reqBody the request's own data, which the server may weigh
     */
    public static void showCaptcha(final Activity activity, final String scene, final String reqBody,
                                   final CaptchaCallback callback) {
        CaptchaApi.getCaptchaStatus(activity, scene, reqBody, new CaptchaCallback() {
            @Override
            public void onSuccess(Bundle data) {
                int type = data.getInt("capt_type");
                String token = data.getString("capt_token");
                if (data.getInt("vcaptcha") == 0) {
                    Bundle result = new Bundle();
                    result.putString("action", scene);
                    result.putString("capt_token", token);
                    callback.onSuccess(result);
                } else if (type == CaptchaApi.TYPE_SLIDER) {
                    SliderCaptchaDialog.show(activity, scene, reqBody, type, token, callback);
                } else {
                    CaptchaDialog.show(activity, scene, reqBody, type, token, callback);
                }
            }

            @Override
            public void onError(int code, String msg) {
                callback.onError(code, msg);
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }
        });
    }

    public static void post(Activity activity, String scene, String reqBody, CaptchaCallback callback) {
        showCaptcha(activity, scene, reqBody, callback);
    }
}

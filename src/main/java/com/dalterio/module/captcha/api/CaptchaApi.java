package com.dalterio.module.captcha.api;

import android.content.Context;
import android.os.Bundle;

import com.dalterio.framework.config.ApiMapHolder;
import com.dalterio.framework.http.ApiResponse;
import com.dalterio.framework.http.HttpUtils;
import com.dalterio.framework.http.JsonCallback;
import com.dalterio.framework.http.UrlBuilder;
import com.dalterio.module.captcha.CaptchaCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 验证码接口. capt_init tells whether a scene needs a captcha and hands out its token, capt_token
 * hands out the captcha for a token, capt_check checks the answer. Each answer's data reaches the
 * callback as a Bundle: ints stay ints, everything else is a String.
 */
public class CaptchaApi {

    /** 图片验证码 */
    public static final int TYPE_IMAGE = 1;
    /** 滑动验证码 */
    public static final int TYPE_SLIDER = 2;

    /**
     * data: vcaptcha (0: no captcha needed), capt_type, capt_token.
     */
    public static void getCaptchaStatus(Context context, String scene, String action, CaptchaCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("scene", scene);
        params.put("action", action == null ? "" : action);
        post(context, "capt_init", params, callback);
    }

    /**
     * data: graph_image (a base64 PNG), captcha_input_tips.
     */
    public static void getGraphCaptcha(Context context, String action, String token, CaptchaCallback callback) {
        post(context, "capt_token", tokenParams(action, token, TYPE_IMAGE), callback);
    }

    /**
     * data: bg_img and cover_img, the URLs of the background and of the puzzle piece.
     */
    public static void getSliderCaptcha(Context context, String action, String token, CaptchaCallback callback) {
        post(context, "capt_token", tokenParams(action, token, TYPE_SLIDER), callback);
    }

    public static void verifyImageCaptcha(Context context, String scene, String token, String input,
                                          CaptchaCallback callback) throws UnsupportedEncodingException {
        HashMap<String, String> params = tokenParams(scene, token, TYPE_IMAGE);
        params.put("vcode", URLEncoder.encode(input, "UTF-8"));
        post(context, "capt_check", params, callback);
    }

    /**
     * offset: where the piece was dropped, in the same pixels as width, the track width.
     */
    public static void verifySliderCaptcha(Context context, String scene, String token, int offset,
                                           float width, CaptchaCallback callback) {
        HashMap<String, String> params = tokenParams(scene, token, TYPE_SLIDER);
        params.put("offset", String.valueOf(offset));
        params.put("width", String.valueOf(width));
        post(context, "capt_check", params, callback);
    }

    private static HashMap<String, String> tokenParams(String scene, String token, int type) {
        HashMap<String, String> params = new HashMap<>();
        params.put("scene", scene);
        params.put("capt_token", token == null ? "" : token);
        params.put("capt_type", String.valueOf(type));
        return params;
    }

    private static void post(Context context, String api, HashMap<String, String> params, final CaptchaCallback callback) {
        HttpUtils.post(ApiMapHolder.getUrl(api), UrlBuilder.buildParams(context, params), new JsonCallback() {
            @Override
            public void onBusinessSuccess(ApiResponse response) throws JSONException {
                callback.onSuccess(toBundle(response.data));
            }

            @Override
            public void handleFail(int errorCode, String errorMsg) {
                callback.onError(errorCode, errorMsg);
            }
        });
    }

    private static Bundle toBundle(String data) throws JSONException {
        Bundle bundle = new Bundle();
        if (data == null || data.isEmpty()) {
            return bundle;
        }
        JSONObject object = new JSONObject(data);
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = object.get(key);
            if (value instanceof Integer) {
                bundle.putInt(key, (Integer) value);
            } else {
                bundle.putString(key, String.valueOf(value));
            }
        }
        return bundle;
    }
}

/*
 * Sends translate, detect and supported-language requests to the translation service, each
 * carrying the configured key. One answer per request comes back on the main thread. Every request
 * builds its parameters from keyParams and passes a ResultCallback whose parse pulls the needed
 * value out of the response's data object. That shared callback sends an error object, a JSON
 * problem or a transport failure to onFail, and everything else to onSuccess.
 */
package com.dalterio.module.googletranslate;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dalterio.framework.callback.RSHttpCallback;
import com.dalterio.framework.config.BallImageConfig;
import com.dalterio.framework.http.HttpUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * 谷歌翻译：以初始化配置下发的 translation_key 调用翻译服务（translate v2 接口）：
 * 翻译、检测语言、查询支持的语言。结果在主线程回调。
 */
public class GoogleTranslateManager {

    /** 翻译服务地址 */
    public static final String TRANSLATE_URL = "https://translation.googleapis.example/language/translate/v2";

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile GoogleTranslateManager instance;
    /**
     * Bound to the main looper, so listener calls run on the UI thread whatever thread the HTTP
     * layer answers on.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private GoogleTranslateManager() {
    }

    public static GoogleTranslateManager getInstance() {
        if (instance == null) {
            synchronized (GoogleTranslateManager.class) {
                if (instance == null) {
                    instance = new GoogleTranslateManager();
                }
            }
        }
        return instance;
    }

    /**
     * 翻译
     *
     * @param content        原文
     * @param localeLanguage 原文语言，空时由服务检测
     * @param targetLanguage 目标语言
     */
    public void googleTranslate(String content, String localeLanguage, String targetLanguage, final GoogleTranslateListener listener) {
        // A new map is made for each request, so parameters from one call never carry into
        // another.
        HashMap<String, String> params = keyParams();
        params.put("q", content);
        params.put("target", targetLanguage);
        params.put("format", "text");
        // When source is left out, the service detects the language of the text itself.
        if (!TextUtils.isEmpty(localeLanguage)) {
            params.put("source", localeLanguage);
        }
        HttpUtils.post(TRANSLATE_URL, params, new ResultCallback(listener) {
            @Override
            String parse(JSONObject data) throws JSONException {
                // Only the first translation is taken, since one q value yields one entry.
                return data.getJSONArray("translations").getJSONObject(0).getString("translatedText");
            }
        });
    }

    /**
     * 检测语言，结果为语言代码（如 "en"）
     */
    public void googleDetectLanguage(String content, final GoogleTranslateListener listener) {
        HashMap<String, String> params = keyParams();
        params.put("q", content);
        HttpUtils.post(TRANSLATE_URL + "/detect", params, new ResultCallback(listener) {
            @Override
            String parse(JSONObject data) throws JSONException {
                // detections holds one array per input text, each listing candidates. The first
                // candidate for the first text is returned.
                return data.getJSONArray("detections").getJSONArray(0).getJSONObject(0).getString("language");
            }
        });
    }

    /**
     * 检查能否从 localeLanguage 翻译到 remoteLanguage，结果为 "true" 或 "false"
     */
    public void googleCheckSupportLanguage(final String localeLanguage, final String remoteLanguage, final GoogleTranslateListener listener) {
        HttpUtils.get(TRANSLATE_URL + "/languages", keyParams(), new ResultCallback(listener) {
            @Override
            String parse(JSONObject data) throws JSONException {
                JSONArray languages = data.getJSONArray("languages");
                boolean locale = false;
                boolean remote = false;
                // locale and remote can only change from false to true. Example: with the list
                // [en, fr], localeLanguage en and remoteLanguage de give true and false, so the
                // result is "false".
                for (int i = 0; i < languages.length(); i++) {
                    String language = languages.getJSONObject(i).getString("language");
                    locale |= language.equals(localeLanguage);
                    remote |= language.equals(remoteLanguage);
                }
                // A null argument never equals an entry, so it yields "false".
                return String.valueOf(locale && remote);
            }
        });
    }

    private HashMap<String, String> keyParams() {
        HashMap<String, String> params = new HashMap<>();
        // The key is read at each call, so a key changed by a later config applies to the next
        // request.
        params.put("key", BallImageConfig.translationKey);
        return params;
    }

    /**
     * 解析 {data:{...}} 形式的返回；出错时返回 {error:{message}}
     */
    private abstract class ResultCallback implements RSHttpCallback {

        private final GoogleTranslateListener listener;

        ResultCallback(GoogleTranslateListener listener) {
            this.listener = listener;
        }

        abstract String parse(JSONObject data) throws JSONException;

        @Override
        public void onSuccess(String body) {
            // error stays null only on the successful parse path, and deliver uses that to choose
            // onSuccess.
            String result = null;
            String error;
            try {
                JSONObject json = new JSONObject(body);
                // An error object takes priority over data. Its message falls back to "translate
                // error" when absent.
                if (json.has("error")) {
                    error = json.getJSONObject("error").optString("message", "translate error");
                } else {
                    result = parse(json.getJSONObject("data"));
                    error = null;
                }
            } catch (JSONException e) {
                // Missing data, or a field that parse cannot find, also lands here, because
                // getJSONObject and getString throw JSONException.
                error = "translate data parse exception --> " + e.getMessage();
            }
            deliver(result, error);
        }

        @Override
        public void onFail(int errorCode, String errorMsg) {
            // Transport or status failures pass the HTTP layer's message straight to onFail.
            deliver(null, errorMsg);
        }

        private void deliver(final String result, final String error) {
            // With a null listener the request still runs, but its result is dropped.
            if (listener == null) {
                return;
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (error == null) {
                        listener.onSuccess(result);
                    } else {
                        listener.onFail(error);
                    }
                }
            });
        }
    }
}

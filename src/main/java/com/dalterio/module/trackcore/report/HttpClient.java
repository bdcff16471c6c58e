package com.dalterio.module.trackcore.report;

import com.dalterio.module.trackcore.RastarTrackHttpCallback;
import com.dalterio.open.main.OpenHttpUtils;

import java.util.Map;

/**
 * Sends the track engine's requests: a form POST through the SDK's shared HTTP client (so the
 * dalterio.server setting applies), the result on the main thread. A 2xx answer goes to onSuccess
 * with its body; any other status to onFail with that status, no answer at all to onFail with 0.
 */
public class HttpClient {

    private HttpClient() {
    }

    /**
     * @param headers extra request headers, or null
     */
    public static void request(String url, Map<String, String> params, Map<String, String> headers,
                               final RastarTrackHttpCallback callback) {
        OpenHttpUtils.getInstance().post(url, params, headers, new OpenHttpUtils.OpenCallBack() {
            @Override
            public void onSuccess(String response) {
                try {
                    callback.onSuccess(response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(int failCode, String errorMsg) {
                callback.onFail(failCode, errorMsg);
            }
        });
    }
}

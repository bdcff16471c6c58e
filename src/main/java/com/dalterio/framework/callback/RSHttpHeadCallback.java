package com.dalterio.framework.callback;

/**
 * HEAD请求结果回调
 */
public interface RSHttpHeadCallback {
    /**
     * @param httpCode http状态码
     * @param result   响应体
     */
    void onSuccess(int httpCode, String result);

    void onFail(int errorCode, String errorMsg);
}

package com.dalterio.framework.callback;

/**
 * Http请求结果回调
 */
public interface RSHttpCallback {
    /**
     * @param result 响应体
     */
    void onSuccess(String result);

    /**
     * @param code     http状态码或失败code
     * @param errorMsg 失败信息
     */
    void onFail(int code, String errorMsg);
}

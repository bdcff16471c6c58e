package com.dalterio.module.datacollect;

/**
 * 日志上报结果回调
 */
public interface RastarCollectHttpCallback {

    /**
     * @param response 响应体
     * @param info     http状态，没有响应对象时为null
     */
    void onSuccess(String response, ResponseInfo info);

    /**
     * @param code    http状态码，没有响应时为0
     * @param message 失败信息
     */
    void onFail(int code, String message);

    /**
     * 一次上报的http状态
     */
    class ResponseInfo {
        public final int code;
        public final String message;
        public final String error;

        public ResponseInfo(int code, String message, String error) {
            this.code = code;
            this.message = message;
            this.error = error;
        }
    }
}

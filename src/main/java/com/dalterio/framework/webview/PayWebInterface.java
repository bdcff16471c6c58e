package com.dalterio.framework.webview;

/**
 * Calls the cashier page makes through its bridge.
 */
public interface PayWebInterface {

    void paySuccess();

    void payFail();

    /**
     * Starts a WeChat payment from the order JSON.
     */
    void payWeixin(String payJson);

    /**
     * Starts a UnionPay payment from the order data.
     */
    void payUpomp(String payData);

    void payClose();
}

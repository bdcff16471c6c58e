/*
 * Presenter results reach the methods of both the account page and the phone page. Those methods
 * default to nothing, so each page reacts only to its own, while every implementer must write
 * onBindSuccess and onInfo.
 */
package com.dalterio.module.account.contract.bind;

/**
 * 游客绑定页面的视图。账号页与手机页各实现用到的方法；presenter回调所用的名字转到页面方法。
 */
public interface BindView {

    void setPresenter(BindPresenter presenter);

    void onBindSuccess(String name, String message);

    void onInfo(String message);

    // ======== 账号页 ========

    default void onAccountChecked(boolean error, boolean isExists, String message) {
    }

    default void onBindError(String account, String message) {
    }

    default void onToast(String message) {
    }

    default void onWarning(String message) {
    }

    // ======== 手机页 ========

    default void onCheckResult(boolean error, boolean isRegistered, String message) {
    }

    default void showError(String action, String message) {
    }

    default void onCodeSent(String message) {
    }

    default void onError(String message) {
    }

    // ======== presenter回调 ========

    /**
     * @param error    不能绑定
     * @param isExists 手机号或账号已注册
     */
    default void onVerifyResult(boolean error, boolean isExists, String message) {
        // Both pages' check methods are called with the same arguments.
        onAccountChecked(error, isExists, message);
        onCheckResult(error, isExists, message);
    }

    default void onVerifyError(String message) {
        onToast(message);
        onInfo(message);
    }

    default void onSuccess(String tag, String message) {
        onBindSuccess(tag, message);
    }

    /**
     * This two-argument onError is separate from the one-argument page method that onSendCodeError
     * calls; the tag reaches onBindError as the account and showError as the action.
     */
    default void onError(String tag, String message) {
        onBindError(tag, message);
        showError(tag, message);
    }

    default void onSendCodeSuccess(String message) {
        onCodeSent(message);
    }

    default void onSendCodeError(String message) {
        onError(message);
    }
}

/*
 * Presenter callbacks on this interface translate account results into page methods. Every page
 * method defaults to doing nothing, so a page overrides only what it renders, and setPresenter is
 * the only method it must write. Some callbacks reshape the data first, and onPasswordError
 * reaches two page methods.
 */
package com.dalterio.module.account.contract.account;

import com.dalterio.module.account.bean.AccountBindInfo;
import com.dalterio.module.account.bean.BindInfo;

/**
 * 账号安全、关联与解除关联页面的视图。各页面只实现用到的方法；presenter回调所用的名字
 * 转到页面方法。
 */
public interface IAccountView {

    void setPresenter(IAccountPresenter presenter);

    // ======== 页面方法 ========

    default void onBindInfo(BindInfo info) {
    }

    default void onBindInfo(AccountBindInfo info) {
    }

    default void onVerifyResult(boolean isPwdEmpty, String pwd) {
    }

    default void onThirdPartyLogin(String token, String message) {
    }

    default void onError(String message) {
    }

    default void onLoadError(String error) {
    }

    default void onRefresh() {
    }

    default void onBindChanged(BindInfo info) {
    }

    default void onWarning(String msg) {
    }

    default void onResume() {
    }

    default void onFailed(String errorMsg) {
    }

    default void onToast(String toast) {
    }

    default void onWarningMessage(String message) {
    }

    default void onInfoMessage(String message) {
    }

    default void onResult(String key, String msg) {
    }

    default void refreshBindingView() {
    }

    default void onHint(String msg) {
    }

    default void onNotice(String msg) {
    }

    default void onSuccess() {
    }

    default void onReset(AccountBindInfo info) {
    }

    // ======== presenter回调 ========

    /** 手机、身份证绑定信息 */
    default void onAccountLoaded(AccountBindInfo info) {
        // Only mobile and id are copied, with id going into verify rather than idCard. Every other
        // BindInfo field stays null, and the BindInfo overload of onBindInfo is the one chosen.
        BindInfo bindInfo = new BindInfo();
        bindInfo.phone = info.mobile;
        bindInfo.verify = info.id;
        onBindInfo(bindInfo);
    }

    default void onAccountError(String message) {
        onError(message);
    }

    /** QQ、微信关联状态：wxu/qqu为 {unionid, name} */
    default void onBindLoaded(AccountBindInfo info) {
        // This changes the given object: qqId and wechatId receive the whole {unionid, name} JSON
        // text, not a parsed id. The AccountBindInfo overload of onBindInfo then runs.
        info.qqId = info.qqu;
        info.wechatId = info.wxu;
        onBindInfo(info);
    }

    default void onBindError(String message) {
        onLoadError(message);
    }

    /** isEmpty为未设置密码 */
    default void onPasswordStatus(boolean isEmpty, String pwd) {
        onVerifyResult(isEmpty, pwd);
    }

    default void onPasswordError(String message) {
        // Both warning methods are called, onWarningMessage first, so a page may implement either
        // one.
        onWarningMessage(message);
        onWarning(message);
    }

    default void onVerifySuccess(String token, String message) {
        onThirdPartyLogin(token, message);
    }

    default void onVerifyError(String message) {
        onInfoMessage(message);
    }

    default void onCodeSent() {
        onRefresh();
    }

    default void onCodeError(String message) {
        onToast(message);
    }

    default void onCheckCodeSuccess() {
        // The message is always null here, so onResult must accept a null msg.
        onResult("check_code", null);
    }

    default void onCheckCodeError(String message) {
        onFailed(message);
    }
}

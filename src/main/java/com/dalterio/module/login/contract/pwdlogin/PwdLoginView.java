/*
 * Callbacks a password login page gets: presenter registration, the 500 message, errors, state
 * reset and dialog close.
 */
package com.dalterio.module.login.contract.pwdlogin;

/**
 * 手机号密码登录页：PwdPhoneLoginPage
 */
public interface PwdLoginView {

    void setPresenter(PwdLoginPresenter presenter);

    /** 服务端错误码500时的提示 */
    void onPhoneChanged(String message);

    void onError(int code, String message);

    void resetState();

    void closeDialog();
}

/*
 * Main-login presenter contract. LoginContract.LoginPresenter gives all three methods default
 * forwarders.
 */
package com.dalterio.module.login.contract.mainlogin;

/**
 * 登录主页的业务：PhoneLoginPresenter（见 LoginContract.LoginPresenter）
 */
public interface LoginPresenter {

    void start();

    void detach();

    /** 校验手机号、验证码后发送登录短信 */
    void requestAuthCode(String phone);
}

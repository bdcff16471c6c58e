/*
 * Presenter contract for SMS-code login, which PhoneView.setPresenter accepts. verifyCodeLogin's
 * flag decides whether a password goes along.
 */
package com.dalterio.module.login.contract.phone;

/**
 * 短信验证码登录的业务：VerifyCodePresenter
 */
public interface PhoneActions {

    void onStart();

    void onStop();

    /** 重发登录验证码 */
    void sendVerifyCode(String phone);

    /** 验证码登录；flag 不为空时作为密码一同提交 */
    void verifyCodeLogin(String phone, String code, String flag);
}

/*
 * Page side of phone login, paired with mainlogin.LoginPresenter. Sending the SMS code reports
 * through three separate callbacks: sent, send failed, and pre-send check failed.
 */
package com.dalterio.module.login.contract.mainlogin;

/**
 * 登录主页（手机号登录）：UserLoginView
 */
public interface LoginView {

    void setPresenter(LoginPresenter presenter);

    /** 进入账号注册页（可以注册时） */
    void goToAccountLogin();

    void showToast(int code, String message);

    /** 服务端错误码500时，用提示信息查询帮助页 */
    void fetchHelpId(String message);

    /** 短信验证码已发送 */
    void onAuthCodeSuccess(String message);

    /** 短信验证码发送失败 */
    void onAuthCodeFailed(int code, String message);

    /** 发送前的手机号校验失败 */
    void onAuthCodeError(int code, String message);

    void onError(int code, String message);

    void resetState();

    void closeDialog();
}

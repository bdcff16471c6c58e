/*
 * Page side of SMS-code login, paired with PhoneActions. A send result arrives as onCodeSent or
 * onSendFailed, and other failures arrive as onError with a code.
 */
package com.dalterio.module.login.contract.phone;

/**
 * 短信验证码登录页：PhoneAuthCodeView
 */
public interface PhoneView {

    void setPresenter(PhoneActions presenter);

    void onCodeSent(String message);

    void onSendFailed(String message);

    void onError(int code, String message);

    /** 服务端错误码500时，用提示信息查询帮助页 */
    void checkAccountId(String message);

    void resetState();

    void closeDialog();
}

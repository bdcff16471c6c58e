/*
 * Callbacks of the recovery code page: code sent or not, code accepted with the token for the new
 * password, or code rejected.
 */
package com.dalterio.module.login.contract.verify;

/**
 * 找回密码的验证码页：ForgetVerifyPage
 */
public interface VerifyCodeView {

    void setPresenter(FindPwdContract presenter);

    void onCodeSent(String message);

    void onSendFailed(String message);

    /** 验证码正确，verifyToken 用于设置新密码 */
    void onVerifySuccess(String verifyToken, String message);

    void onVerifyFailed(String message);
}

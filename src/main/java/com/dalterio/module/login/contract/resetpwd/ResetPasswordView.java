/*
 * Callbacks of the new-password page: presenter registration and the success or failure message.
 */
package com.dalterio.module.login.contract.resetpwd;

/**
 * 找回密码的设置新密码页：ResetPasswordPage
 */
public interface ResetPasswordView {

    void setPresenter(ResetPasswordPresenter presenter);

    void onPwdSetSuccess(String message);

    void onPwdSetFailed(String message);
}

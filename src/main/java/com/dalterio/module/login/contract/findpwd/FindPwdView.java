/*
 * Page side of phone find-password, paired with FindPwdPresenter. It has the same shape as
 * FindAccountView under its own method names.
 */
package com.dalterio.module.login.contract.findpwd;

/**
 * 手机号找回密码页：FindPwdPage
 */
public interface FindPwdView {

    void setPresenter(FindPwdPresenter presenter);

    void showCheckError(String message);

    /** 账号绑定的手机号（为空时未绑定） */
    void submitAccount(String phone);

    /** 找回密码验证码已发送（message 为服务端提示） */
    void onPhoneCheckFailed(String message);
}

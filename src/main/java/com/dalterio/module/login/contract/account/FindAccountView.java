/*
 * Page side of the first find-password step, paired with AccountPresenter. submitAccount receives
 * the bound phone, and onSubmitFailed receives the server's message.
 */
package com.dalterio.module.login.contract.account;

/**
 * 找回密码首页（输入账号）：ForgetAccountPage
 */
public interface FindAccountView {

    void setPresenter(AccountPresenter presenter);

    void showErrorMessage(String message);

    /** 账号绑定的手机号（为空时未绑定） */
    void submitAccount(String phone);

    /** 找回密码验证码已发送（message 为服务端提示） */
    void onSubmitFailed(String message);
}

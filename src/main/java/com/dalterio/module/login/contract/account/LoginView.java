/*
 * Page side of account-password login, paired with account.LoginPresenter. Errors, login failures,
 * cancels and shown errors each have their own code-and-message callback.
 */
package com.dalterio.module.login.contract.account;

/**
 * 账号密码登录页：RastarLoginView
 */
public interface LoginView {

    void setPresenter(LoginPresenter presenter);

    void onError(int code, String message);

    void onLoginFailed(int code, String message);

    void onCancel(int code, String message);

    void onMessage(String message);

    /** 可以注册时进入账号注册页 */
    void switchToAccountPage();

    void showError(int code, String message);

    /** 服务端错误码500时，用提示信息查询并显示帮助入口 */
    void loadHelpIcon(String message);

    void resetState();

    void closeDialog();
}

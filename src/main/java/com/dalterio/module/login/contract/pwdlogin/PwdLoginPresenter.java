/*
 * Password login actions: lifecycle hooks and a login by account and password.
 */
package com.dalterio.module.login.contract.pwdlogin;

/**
 * 手机号密码登录的业务：PasswordLoginPresenter
 */
public interface PwdLoginPresenter {

    void onStart();

    void onStop();

    void login(String account, String password);
}

/*
 * Account-login presenter contract. LoginContract.LoginPresenter extends it and supplies start and
 * destroy as defaults.
 */
package com.dalterio.module.login.contract.account;

/**
 * 账号密码登录的业务：AccountLoginPresenter（见 LoginContract.LoginPresenter）
 */
public interface LoginPresenter {

    void start();

    void destroy();

    void login(String account, String password);
}

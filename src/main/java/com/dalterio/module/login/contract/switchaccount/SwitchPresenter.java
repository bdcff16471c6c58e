/*
 * Switch-account actions: lifecycle hooks and a login with a saved account's password.
 */
package com.dalterio.module.login.contract.switchaccount;

/**
 * 切换账号的业务：SwitchPresenterImpl
 */
public interface SwitchPresenter {

    void start();

    void stop();

    /** 用保存的账号密码登录 */
    void switchAccount(String account, String password);
}

/*
 * Presenter contract for account registration; AccountView.setPresenter takes this type, which
 * links the page to it.
 */
package com.dalterio.module.login.contract.account;

/**
 * 账号注册的业务：RegisterPresenter
 */
public interface AccountActions {

    void onStart();

    void onStop();

    /** 获取一个可用的账号名 */
    void fetchAccount();

    /** 注册并登录 */
    void register(String account, String password);
}

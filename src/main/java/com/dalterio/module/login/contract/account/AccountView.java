/*
 * Page side of registration, paired with AccountActions through setPresenter. Errors arrive in two
 * forms: message only, or code plus message.
 */
package com.dalterio.module.login.contract.account;

/**
 * 账号注册页：AccountRegisterView
 */
public interface AccountView {

    void setPresenter(AccountActions presenter);

    /** 服务端错误码500时，用提示信息查询帮助页 */
    void fetchUserId(String message);

    /** 填入服务端给出的可用账号名 */
    void fillAccount(String account);

    void onMessage(String message);

    void onError(int code, String message);

    void resetState();

    void closeDialog();
}

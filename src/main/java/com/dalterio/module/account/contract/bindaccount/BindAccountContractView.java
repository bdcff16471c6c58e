/*
 * The three presenter defaults forward to onCodeSent, onBindSuccess and onBindFailed; the tag
 * becomes the username on success and the code on failure.
 */
package com.dalterio.module.account.contract.bindaccount;

/**
 * 绑定手机或账号（分页签）的视图
 */
public interface BindAccountContractView {

    void setPresenter(BindAccountPresenter presenter);

    void onCodeSent(String msg);

    void onBindSuccess(String username, String msg);

    void onBindFailed(String code, String msg);

    default void onSendCodeSuccess(String msg) {
        onCodeSent(msg);
    }

    default void onSuccess(String tag, String msg) {
        onBindSuccess(tag, msg);
    }

    default void onError(String tag, String msg) {
        onBindFailed(tag, msg);
    }
}

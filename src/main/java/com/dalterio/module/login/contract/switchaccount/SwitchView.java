/*
 * Callbacks of the switch-account page: presenter registration, errors with code and message,
 * dialog close.
 */
package com.dalterio.module.login.contract.switchaccount;

/**
 * 切换账号页：SwitchAccountView
 */
public interface SwitchView {

    void setPresenter(SwitchPresenter presenter);

    void onError(int code, String message);

    void closeDialog();
}

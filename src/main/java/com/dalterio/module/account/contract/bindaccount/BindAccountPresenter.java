/*
 * Binding presenter: phone binding with a sent code, or account binding with a password.
 */
package com.dalterio.module.account.contract.bindaccount;

/**
 * 绑定手机或账号（分页签）
 */
public interface BindAccountPresenter {

    void attach();

    void sendPhoneCode(String phone);

    void bindPhone(String userName, String code, String sign);

    void bindAccount(String account, String password);

    void detach();
}

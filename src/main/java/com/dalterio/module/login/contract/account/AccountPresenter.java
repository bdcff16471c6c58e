/*
 * Presenter contract for the first find-password page; FindAccountView.setPresenter takes this
 * type.
 */
package com.dalterio.module.login.contract.account;

/**
 * 找回密码首页的业务：MobileBindPresenter
 */
public interface AccountPresenter {

    void onStart();

    void onStop();

    /** 查询账号绑定的手机 */
    void bindMobile(String account);

    /** 向手机发送找回密码验证码 */
    void sendFindPwdCode(String phone);
}

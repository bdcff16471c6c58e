/*
 * Presenter contract for the phone find-password page; checkAccount and verifyPhone mirror
 * AccountPresenter's bindMobile and sendFindPwdCode.
 */
package com.dalterio.module.login.contract.findpwd;

/**
 * 手机号找回密码页的业务：MobileUnbindPresenter（见 UnbindActions）
 */
public interface FindPwdPresenter {

    void onStart();

    void onStop();

    /** 查询账号绑定的手机 */
    void checkAccount(String account);

    /** 向手机发送找回密码验证码 */
    void verifyPhone(String phone);
}

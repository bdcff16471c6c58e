/*
 * Presenter for binding a phone inside account security; start and stop only forward to attach and
 * detach.
 */
package com.dalterio.module.account.contract.bind;

/**
 * 账号安全中绑定手机：校验密码、发送验证码、绑定
 */
public interface PhoneBindContract {

    void attach();

    void detach();

    void verifyPassword(String password);

    void sendCode(String phone, String checkId);

    void bindPhone(String code, String phone, String codeBizId, String checkId);

    default void start() {
        attach();
    }

    default void stop() {
        detach();
    }
}

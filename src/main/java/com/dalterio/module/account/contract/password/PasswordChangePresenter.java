/*
 * Password-change presenter contract. verifyPassword checks a password, changePassword submits two
 * strings, and start simply calls attach.
 */
package com.dalterio.module.account.contract.password;

/**
 * 修改密码：先校验原密码取得凭证，再用凭证设置新密码
 */
public interface PasswordChangePresenter {

    void attach();

    void detach();

    void verifyPassword(String password);

    /**
     * @param oldPassword 页面传入的新密码
     * @param newPassword 页面传入的校验凭证
     */
    void changePassword(String oldPassword, String newPassword);

    default void start() {
        attach();
    }
}

/*
 * Password-change view contract. The three defaults forward unchanged to the display methods, and
 * onVerified passes its token as showPasswordStep's verifyCode.
 */
package com.dalterio.module.account.contract.password;

/**
 * 修改密码视图
 */
public interface PasswordChangeView {

    void setPresenter(PasswordChangePresenter presenter);

    void showError(String message);

    void showPasswordStep(String verifyCode, String message);

    void showSuccess(String message);

    default void onError(String message) {
        showError(message);
    }

    default void onVerified(String token, String message) {
        showPasswordStep(token, message);
    }

    default void onChanged(String message) {
        showSuccess(message);
    }
}

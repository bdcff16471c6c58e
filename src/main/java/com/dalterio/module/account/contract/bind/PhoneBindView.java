/*
 * Presenter results arrive through the three defaults, which forward to the abstract methods each
 * page writes.
 */
package com.dalterio.module.account.contract.bind;

/**
 * 账号安全中绑定手机的视图。出错的步骤："check"校验密码，"code"发送验证码，"bind_phone"绑定。
 */
public interface PhoneBindView {

    void setPresenter(PhoneBindContract presenter);

    void onBindError(String code, String tip);

    /** 密码校验通过，ticket为校验凭证 */
    void onPasswordChecked(String tip, String ticket);

    void onCodeSent(String tip);

    /** 手机绑定成功 */
    void onBindSuccess(String tip);

    default void onStepError(String step, String message) {
        onBindError(step, message);
    }

    default void onPasswordVerified(String token, String message) {
        // The arguments swap places: the token becomes the ticket, the second parameter of
        // onPasswordChecked.
        onPasswordChecked(message, token);
    }

    default void onPhoneBound(String message) {
        onBindSuccess(message);
    }
}

/*
 * The six defaults rename presenter results to the abstract page methods; none of them forwards to
 * onBindCodeSent.
 */
package com.dalterio.module.account.contract.bound;

/**
 * 换绑手机或邮箱的视图
 */
public interface BoundView {

    void setPresenter(BoundPresenter presenter);

    void onVerifyError(String title, String msg);

    /** 原联系方式校验通过，scene为凭证 */
    void onOldVerified(String scene, String title);

    void onBindSuccess(String title);

    void onChangeSuccess(String title);

    void onOldCodeSent(String msg);

    void onBindCodeSent(String msg);

    void onChangeCodeSent(String msg);

    default void onStepError(String step, String msg) {
        // The failed step arrives as the title.
        onVerifyError(step, msg);
    }

    default void onConfirmCodeSent(String msg) {
        onOldCodeSent(msg);
    }

    default void onNewBindCodeSent(String msg) {
        onChangeCodeSent(msg);
    }

    default void onTokenReceived(String token, String msg) {
        // The arguments swap: the token becomes scene and the message becomes title.
        onOldVerified(token, msg);
    }

    default void onPhoneChanged(String msg) {
        onChangeSuccess(msg);
    }

    default void onPhoneBound(String msg) {
        onBindSuccess(msg);
    }
}

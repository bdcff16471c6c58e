/*
 * Real-name view contract. Implementers must supply the success and info display methods, while
 * both failure hooks do nothing unless overridden.
 */
package com.dalterio.module.account.contract.identity;

import com.dalterio.module.account.bean.IdentityInfo;

/**
 * 实名认证视图
 */
public interface IdentityView {

    void setPresenter(IdentityPresenter presenter);

    void onVerifySuccess(String msg);

    void showVerifiedInfo(IdentityInfo info);

    default void onVerifyFailed(int errorCode, String msg) {
    }

    default void onVerifyError(int errorCode, String msg) {
    }

    default void showIdentity(IdentityInfo info) {
        showVerifiedInfo(info);
    }

    /**
     * Calls both hooks with the same code and message, so an error has no visible effect when
     * neither is overridden.
     */
    default void onError(int errorCode, String msg) {
        onVerifyFailed(errorCode, msg);
        onVerifyError(errorCode, msg);
    }
}

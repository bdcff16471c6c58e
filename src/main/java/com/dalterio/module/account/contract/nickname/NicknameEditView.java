/*
 * Nickname view contract. The two defaults forward to onNickSaved and showError, and the nickname
 * is passed in the config position.
 */
package com.dalterio.module.account.contract.nickname;

/**
 * 昵称视图
 */
public interface NicknameEditView {

    void setPresenter(NicknameContract presenter);

    /**
     * @param message 提示
     * @param config  新昵称
     */
    void onNickSaved(String message, String config);

    void showError(String message);

    default void onNicknameUpdated(String message, String nickname) {
        onNickSaved(message, nickname);
    }

    default void onNicknameError(String message) {
        showError(message);
    }
}

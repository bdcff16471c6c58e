/*
 * Nickname presenter contract. start and saveNickname are aliases that forward to attach and
 * updateNickname.
 */
package com.dalterio.module.account.contract.nickname;

/**
 * 昵称：修改昵称
 */
public interface NicknameContract {

    void attach();

    void detach();

    void updateNickname(String nickname);

    default void start() {
        attach();
    }

    default void saveNickname(String nickname) {
        updateNickname(nickname);
    }
}

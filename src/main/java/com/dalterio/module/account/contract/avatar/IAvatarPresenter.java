/*
 * Avatar presenter; start, release, requestAvatars and saveAvatar only forward to attach, detach,
 * loadAvatars and updateAvatar.
 */
package com.dalterio.module.account.contract.avatar;

/**
 * 头像：读取可选头像，设置头像
 */
public interface IAvatarPresenter {

    void attach();

    void detach();

    void loadAvatars();

    void updateAvatar(String url);

    default void start() {
        attach();
    }

    default void release() {
        detach();
    }

    default void requestAvatars() {
        loadAvatars();
    }

    default void saveAvatar(String url) {
        updateAvatar(url);
    }
}

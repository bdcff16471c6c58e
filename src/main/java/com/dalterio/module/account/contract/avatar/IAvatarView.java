/*
 * The presenter reports through the three onAvatar defaults, which forward to showAvatars,
 * onAvatarSaved and onError. An implementer writes those three plus setPresenter.
 */
package com.dalterio.module.account.contract.avatar;

import com.dalterio.module.account.model.AvatarInfo;

import java.util.ArrayList;

/**
 * 头像视图
 */
public interface IAvatarView {

    void setPresenter(IAvatarPresenter presenter);

    void showAvatars(ArrayList<AvatarInfo> avatars);

    void onAvatarSaved(String message, String imageUrl);

    void onError(String errorMsg);

    default void onAvatarsLoaded(ArrayList<AvatarInfo> avatars) {
        showAvatars(avatars);
    }

    default void onAvatarUpdated(String message, String imageUrl) {
        onAvatarSaved(message, imageUrl);
    }

    default void onAvatarError(String errorMsg) {
        onError(errorMsg);
    }
}

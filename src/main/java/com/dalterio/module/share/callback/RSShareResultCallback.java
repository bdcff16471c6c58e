package com.dalterio.module.share.callback;

/**
 * Result of a share started with RastarShareCore.
 */
public interface RSShareResultCallback {

    /**
     * The user picked an app to share to.
     */
    void onSuccess();

    void onFail(String reason);
}

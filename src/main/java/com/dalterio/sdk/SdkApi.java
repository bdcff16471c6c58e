/*
 * Contract for the SDK's own init, login, account switch, payment, logout and lifecycle handling.
 * By default, onResume and onActivityResult forward to onResume2 and onActivityResult2, and those
 * do nothing unless overridden. The remaining lifecycle hooks default to empty. An implementer
 * whose onResume2 calls onResume must also override onResume, or the two loop.
 */
package com.dalterio.sdk;

import android.content.Context;
import android.content.Intent;

import com.dalterio.framework.callback.RSActionCallback;
import com.dalterio.framework.callback.RSResultCallback;
import com.dalterio.sdk.model.PayRequest;
import com.dalterio.sdk.model.SdkListener;

/**
 * SDK 自有流程的接口，SdkFacade（对外）与 SdkManager（实现）共同实现。
 *
 * SdkFacade 以 onResume / onActivityResult 接收生命周期，SdkManager 以 onResume2 /
 * onActivityResult2 处理，两种叫法互相转到对方；SdkManager 不处理的生命周期（onStart、
 * onStop、onAfterResume 等）默认什么也不做。
 */
public interface SdkApi {

    void init(Context context, String appKey, RSResultCallback callback);

    /**
     * 用户注销（悬浮球内退出账号等）的通知
     */
    void setAuthCallback(RSResultCallback callback);

    void login(Context context, RSActionCallback callback);

    /**
     * 切换账号
     */
    void bindAccount(Context context, RSActionCallback callback);

    void pay(Context context, PayRequest payRequest, RSActionCallback callback);

    /**
     * 退出游戏（退出面板）
     */
    void logout(Context context, RSActionCallback callback);

    void saveUserInfo(SdkListener listener);

    void onPause();

    void onDestroy();

    default void onResume() {
        onResume2();
    }

    default void onResume2() {
    }

    /**
     * The arguments are forwarded unchanged, including a null data Intent.
     */
    default void onActivityResult(int requestCode, int resultCode, Intent data) {
        onActivityResult2(requestCode, resultCode, data);
    }

    default void onActivityResult2(int requestCode, int resultCode, Intent data) {
    }

    default void onAfterResume() {
    }

    default void onStart() {
    }

    default void onRestart() {
    }

    default void onStop() {
    }

    default void onBackPressed() {
    }

    default void onLowMemory() {
    }

    default void onApplyThemeResource() {
    }
}

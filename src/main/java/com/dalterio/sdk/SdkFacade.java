/*
 * Process-wide singleton that exposes the SDK API and forwards nearly every call to a SdkManager
 * that init creates. init must run first: most methods dereference impl with no null check, and
 * only hideFloatWindow, showFloatWindow and getFloatModule handle a missing manager. The
 * service-issue callback is kept on this facade and is not handed to the manager in this code.
 */
package com.dalterio.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;

import com.dalterio.framework.callback.RSActionCallback;
import com.dalterio.framework.callback.RSResultCallback;
import com.dalterio.framework.callback.RSServiceIssueCallback;
import com.dalterio.module.floatwindow.FloatWindowManager;
import com.dalterio.module.login.config.SdkConfig;
import com.dalterio.sdk.model.PayRequest;
import com.dalterio.sdk.model.SdkListener;

import java.util.HashMap;

public class SdkFacade implements SdkApi {

    /**
     * Monitor object for the synchronized block in getInstance.
     */
    private static byte[] lock = new byte[0];
    private static SdkFacade instance;
    private RSServiceIssueCallback serviceIssueCallback;
    private SdkManager impl;
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private SdkFacade(){}

    /**
     * The outer check skips locking once the instance exists, and the inner check keeps two
     * threads that both saw null from each creating an instance.
     */
    public static SdkFacade getInstance() {
        if (null == instance) {
            synchronized (lock) {
                if (null == instance) {
                    instance = new SdkFacade();
                }
            }
        }
        return instance;
    }

    @Override
    public void init(final Context context, final String appKey, final RSResultCallback callback) {
        // Each init call builds a fresh manager and replaces the previous one held here.
        impl = new SdkManager(context);
        impl.init(context, appKey, callback);
    }

    @Override
    public void setAuthCallback(RSResultCallback callback) {
        impl.setAuthCallback(callback);
    }

    @Override
    public void bindAccount(final Context context, final RSActionCallback bindAccountCallback) {
        impl.bindAccount(context, bindAccountCallback);
    }

    @Override
    public void login(Context context, RSActionCallback callback) {
        impl.login(context, callback);
    }

    @Override
    public void pay(Context context, PayRequest payRequest, RSActionCallback callback) {
        impl.pay(context, payRequest, callback);
    }

    @Override
    public void logout(Context context, RSActionCallback callback) {
        impl.logout(context, callback);
    }

    public void checkPasswordState() {
        impl.checkPasswordState();
    }

    public void onStart() {
        impl.onStart();
    }

    public void onRestart() {
        impl.onRestart();
    }

    public void onPause() {
        impl.onPause();
    }

    public void onStop() {
        impl.onStop();
    }

    public void onBackPressed() {
        impl.onBackPressed();
    }

    public void hideFloatWindow() {
        // Does nothing before init instead of dereferencing a null manager.
        if(impl != null) impl.hideFloatView();
    }

    public void showFloatWindow() {
        if(impl != null) impl.showFloatView();
    }

    /**
     * Returns null until init has created the manager.
     */
    public FloatWindowManager getFloatModule() {
        if (impl == null) {
            return null;
        } else {
            return impl.getFloatWindow();
        }
    }

    @Override
    public void onResume() {
        // onResume is forwarded to the manager's onResume2, and onActivityResult to
        // onActivityResult2.
        impl.onResume2();
    }

    @Override
    public void onAfterResume() {
        impl.onAfterResume();
    }

    @Override
    public void onDestroy() {
        impl.onDestroy();
    }

    @Override
    public void saveUserInfo(SdkListener listener) {
        impl.saveUserInfo(listener);
    }

    public RSServiceIssueCallback getServiceIssueCallback() {
        return serviceIssueCallback;
    }

    @Override
    public void onActivityResult(int request, int result, Intent data) {
        impl.onActivityResult2(request, result, data);
    }

    public void onLowMemory() {
        impl.onLowMemory();
    }

    public void onApplyThemeResource() {
        impl.onApplyThemeResource();
    }

    public void onConfigurationChanged(Configuration configuration) {
        impl.onConfigurationChanged(configuration);
    }

    /**
     * Only stored here; getServiceIssueCallback returns it to whoever asks.
     */
    public void setServiceIssueCallback(RSServiceIssueCallback callback) {
        this.serviceIssueCallback = callback;
    }

    public void setExtras(HashMap<String,String> extras) {
        impl.setExtras(extras);
    }

    /**
     * Saves the reported role (camelCase keys of the role map) with the logged-in user.
     */
    public void submitRoleInfo(HashMap<String, String> roleInfo) {
        // The listener takes whatever uid and uname SdkConfig holds at call time and goes through
        // the same manager path as saveUserInfo.
        impl.saveUserInfo(new SdkListener(SdkConfig.uid, SdkConfig.uname, roleInfo));
    }
}

/*
 * Exposes the SDK's public API as a facade in which nearly every call is forwarded unchanged to
 * one MsdkManager, created in the constructor, so all calls on one MsdkCore share that manager.
 * The lifecycle methods from onStart to onRestart relay Activity-style events with the same names
 * and arguments. A few getters skip the manager and read from DeviceInfo, AppKeyProvider or
 * MAppConfig, and getPfType returns a constant. Several public names differ from the manager
 * method they reach, such as onScanQRCode, freezeSDKAccountAction and showUploadErrorView.
 */
package com.dalterio.msdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.dalterio.framework.info.AppKeyProvider;
import com.dalterio.framework.info.DeviceInfo;
import com.dalterio.framework.callback.RSCertificationCallback;
import com.dalterio.framework.callback.RSPolicyResult;
import com.dalterio.framework.callback.RSResultCallback;
import com.dalterio.framework.callback.RSServiceIssueCallback;
import com.dalterio.module.googletranslate.GoogleTranslateListener;
import com.dalterio.msdk.bridge.MsdkManager;
import com.dalterio.msdk.extend.OnExtendResultListener;
import com.dalterio.msdk.extend.RSExtendResult;
import com.dalterio.msdk.interfaces.MsdkInterface;
import com.dalterio.msdk.model.MAppConfig;
import com.dalterio.msdk.model.bean.AppBean;
import com.dalterio.msdk.platform.api.GameLifeCycleLike;
import com.dalterio.msdk.platform.ysdk.ScreenCaptureDrawable;

import java.util.HashMap;

public class MsdkCore implements MsdkInterface {

    /**
     * Set once in a constructor and never reassigned in this class, so every call on this instance
     * reaches the same manager.
     */
    private MsdkManager sdkCore;

    /**
     * Passes the game lifecycle hook into the manager; the no-argument constructor builds the
     * manager without one.
     */
    public MsdkCore(GameLifeCycleLike gameLifeCycleLike) {
       sdkCore = new MsdkManager(gameLifeCycleLike);
    }

    public MsdkCore() {
        sdkCore = new MsdkManager();
    }

    @Override
    public void doInit(Context context, String aKey, final SJoyMsdkCallback sdkCallback) {
        // No result is returned here; the callback is passed to the manager as is.
        sdkCore.doInit(context, aKey, sdkCallback);
    }

    @Override
    public void userLogin(Context context) {
        sdkCore.userLogin(context);
    }

    @Override
    public void userPay(Context context, HashMap<String, String> payInfo) {
        sdkCore.userPay(context, payInfo);
    }

    @Override
    public void userSwitch(Context context) {
        sdkCore.userSwitch(context);
    }

    @Override
    public void openSdkWebPage(Context context, String uid, String visitTag) {
        sdkCore.openSdkWebPage(context, uid, visitTag);
    }

    @Override
    public void openSdkCustomerService(Context context) {
        sdkCore.openSdkCustomerService(context);
    }


    @Override
    public void doExitGame(Context context) {
        sdkCore.doExitGame(context);
    }

    @Override
    public void roleEnterGame(HashMap<String, String> roleInfo) {
        sdkCore.roleEnterGame(roleInfo);
    }

    @Override
    public void roleCreate(HashMap<String, String> roleInfo) {
        sdkCore.roleCreate(roleInfo);
    }

    @Override
    public void roleUpgrade(HashMap<String, String> roleInfo) {
        sdkCore.roleUpgrade(roleInfo);
    }

    @Override
    public void roleUpdate(HashMap<String, String> roleInfo) {
        sdkCore.roleUpdate(roleInfo);
    }

    @Override
    public void callExtendsAPI(Bundle extras) {
        sdkCore.callExtendsAPI(extras);
    }

    public void callExtendsAPI(Context context, Bundle extras, OnExtendResultListener<RSExtendResult> listener) {
        sdkCore.callExtendsAPI(context, extras, listener);
    }

    @Override
    public void submitExtendsInfo(String key, HashMap<String, String> value) {
        sdkCore.submitExtendsInfo(key, value);
    }

    @Override
    public void onStart() {
        sdkCore.onStart();
    }

    @Override
    public void onResume() {
        sdkCore.onResume();
    }

    @Override
    public void onPause() {
        sdkCore.onPause();
    }

    @Override
    public void onStop() {
        sdkCore.onStop();
    }

    @Override
    public void onDestroy() {
        sdkCore.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        sdkCore.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        sdkCore.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onNewIntent(Intent intent) {
        sdkCore.onNewIntent(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        sdkCore.onConfigurationChanged(newConfig);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        sdkCore.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onRestart() {
        sdkCore.onRestart();
    }


    public void onScanQRCode(Activity activity) {
        // Despite its name, this hands the activity to the manager's onAttach; no QR-specific call
        // is made here.
        sdkCore.onAttach(activity);
    }

    public String getSessionId(Context context) {
        return sdkCore.getSessionId(context);
    }

    public String getSdkDev(Context context) {
        // Returns the manager's getDeviceId value under an SDK-prefixed name.
        return sdkCore.getDeviceId(context);
    }

    public String getSdkIMEI(Context context) {
        // Bypasses the manager and reads straight from the DeviceInfo singleton, as getSdkMac
        // does.
        return DeviceInfo.getInstance().getImei(context);
    }

    /**
     * 获取mac地址
     */
    public String getSdkMac(Context context) {
        return DeviceInfo.getInstance().getMac(context);
    }

    public String getSdkUserUid() {
        // The user uid returned here is the manager's open id, not a separate uid value.
        return sdkCore.getOpenId();
    }

    /**
     * 获取pfType
     *
     * @return pfType，固定值
     */
    public String getPfType() {
        return "sy-sdk";
    }

    /**
     * 退出登陆时调用
     */
    public void logoutRoleOnline() {
        // This makes the same logoutRoleOnline call as offlineGameRole, so the two methods have the same
        // effect.
        sdkCore.logoutRoleOnline();
    }

    /**
     * 角色上线调用
     */
    public void onlineGameRole(Activity activity) {
        sdkCore.onlineGameRole(activity);
    }

    /**
     * 角色下线调用
     */
    public void offlineGameRole() {
        // This makes the same logoutRoleOnline call as logoutRoleOnline.
        sdkCore.logoutRoleOnline();
    }

    /**
     * 冻结账号
     */
    public void freezeSDKAccountAction(Activity activity) {
        // The freeze action maps to the manager's showPlatformNotice for the given activity;
        // nothing else is called.
        sdkCore.showPlatformNotice(activity);
    }

    /**
     * 显示上传错误界面
     */
    public void showUploadErrorView(Activity activity) {
        // Maps to the manager's generic showCommonWeb; no error details are passed in.
        sdkCore.showCommonWeb(activity);
    }

    public AppBean getAppConfig(Context context) {
        // Reads configuration through the static MAppConfig.initConfig, so it does not touch the
        // manager.
        return MAppConfig.initConfig(context);
    }

    public void getCertificationInfo(RSResultCallback callback) {
        // The result arrives through the callback; the manager method is named
        // requestCertificationInfo.
        sdkCore.requestCertificationInfo(callback);
    }

    public String getGameAkey(Context context) {
        // Reads the key from the AppKeyProvider singleton for the given context, not through the
        // manager.
        return AppKeyProvider.getInstance().getAkey(context);
    }

    /**
     * 开启礼包码显示
     */
    public void openGiftCodeDisplay(Activity context) {
        // Forwards to the manager's showGiftCode with the activity.
        sdkCore.showGiftCode(context);
    }

    public void setServiceIssueListener(RSServiceIssueCallback iServiceIssueMessage) {
        // Nothing is kept in this class; the listener is registered on the manager.
        sdkCore.setServiceIssueCallback(iServiceIssueMessage);
    }

    public void sumitChatData(HashMap<String, String> roleInfo) {
        // The public name is spelled sumitChatData while the manager method is submitChatData, so
        // renaming this method would break callers.
        sdkCore.submitChatData(roleInfo);
    }

    public void submitRoleTask(HashMap<String,String> taskData) {
        // Forwards to submitRoleTask.
        sdkCore.submitRoleTask(taskData);
    }

    /**
     * 获取实名认证信息
     *
     * @param callback 回调
     */
    public void getVerifyUserInfo(RSCertificationCallback callback){
       // Returns nothing; the verification info arrives through the callback.
       sdkCore.getVerifyUserInfo(callback);
    }

    /**
     * 是否支持实名认证
     */
    public boolean isSupportCertificationInfo() {
        return sdkCore.isSupportCertificationInfo();
    }

    /**
     * 是否支持实名认证(页面)
     */
    public boolean isSupportCertificationPage() {
        return sdkCore.isSupportCertificationPage();
    }

    /**
     * 实名认证
     */
    public void showCertificationPage(RSResultCallback callback) {
        sdkCore.showCertificationPage(callback);
    }

    /**
     * 谷歌翻译
     */
    public void googleTranslate(String content, String localeLanguage, String targetLanguage, GoogleTranslateListener googleTranslate) {
        // Forwards to googleTranslate.
        sdkCore.googleTranslate(content, localeLanguage, targetLanguage, googleTranslate);
    }

    /**
     * 谷歌翻译检测语言
     */
    public void googleDetectLanguage(String content, GoogleTranslateListener googleTranslate) {
        // The public name says googleDetectLanguage while the manager method is detectLanguage;
        // the result arrives through the listener.
        sdkCore.detectLanguage(content, googleTranslate);
    }

    /**
     * 谷歌翻译检测是否支持指定语言翻译
     *
     * @param localeLanguage  本地语言
     * @param remoteLanguage  要翻译配置语言
     */
    public void googleCheckSupportLanguage(String localeLanguage, String remoteLanguage, GoogleTranslateListener googleTranslate) {
        // The answer arrives through the listener rather than a return value.
        sdkCore.checkSupportLanguage(localeLanguage, remoteLanguage, googleTranslate);
    }

    /**
     * 展示隐私协议
     */
    @Deprecated
    public void showPrivacyPolicy(Context mActivity, String policyType, final RSPolicyResult callback) {
        // This deprecated overload with a policy type routes to initLegacyWithPolicy, while the
        // two-argument overload below uses initWithPolicy, so the overload chosen decides which
        // manager path runs.
        sdkCore.initLegacyWithPolicy(mActivity,policyType,callback);
    }

    /**
     * 展示隐私协议
     */
    public void showPrivacyPolicy(Context activity, final RSPolicyResult callback) {
        sdkCore.initWithPolicy(activity, callback);
    }

    /**
     * 注入自定义截屏实现
     * @param drawable
     */
    public void setScreenCaptureDrawable(ScreenCaptureDrawable drawable) {
       // Hands the custom capture implementation to the manager unchanged.
       sdkCore.setScreenCaptureDrawable(drawable);
    }
}

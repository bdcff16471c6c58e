/*
 * Every hook here has an empty body and each certification query returns false, so a subclass that
 * overrides nothing, as SdkPlatform does, acts as a channel with no features of its own. Hooks
 * return void, so results leave only through callbacks: mCallBack for the main flow and an
 * RSResultCallback for the certification calls.
 */
package com.dalterio.msdk.platform.api;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.dalterio.framework.callback.RSResultCallback;
import com.dalterio.msdk.bridge.MsdkBridge;
import com.dalterio.msdk.model.MacBean;

import java.util.HashMap;

/**
 * 渠道平台的基类。MsdkBridge 决定每个调用走 SDK 自有流程还是渠道流程；走渠道流程时调用
 * 这里的 m 开头的钩子。渠道平台覆写它接入的钩子，并通过 mCallBack 把结果交回
 * （如 mInit 完成后 mCallBack.onInitSuccess()）。未覆写的钩子什么也不做，
 * 实名相关的查询返回 false。
 */
public abstract class PlatformCore extends MsdkBridge {

    /**
     * 设置渠道包开关配置（退出方式等）
     */
    public void setPlatformConfig(MacBean config) {
        // Stores into mConfig inherited from MsdkBridge, replacing any earlier value; its showExit
        // switch chooses between the SDK or channel exit flow and the local exit dialog.
        this.mConfig = config;
    }

    /**
     * The default reports nothing, so an override is the only place an init result reaches
     * mCallBack.
     */
    public void mInit(Context context) {
    }

    public void mUserLogin(Context context) {
    }

    public void mUserSwitch(Context context) {
    }

    /**
     * @param payInfos 游戏的支付参数，另带服务端订单号 order_no_m 与渠道数据 order_cch_data
     */
    public void mUserPay(Context context, HashMap<String, String> payInfos) {
    }

    public void mExitGame(Context context) {
    }

    public void mRoleCreate(HashMap<String, String> infos) {
    }

    public void mRoleEnterGame(HashMap<String, String> infos) {
    }

    public void mRoleUpgrade(HashMap<String, String> infos) {
    }

    public void mRoleUpdate(HashMap<String, String> infos) {
    }

    public void mSubmitExtendsInfo(String action, HashMap<String, String> infos) {
    }

    public void mCallExtendsAPI(Bundle bundle) {
    }

    public void mOnStart() {
    }

    public void mOnResume() {
    }

    public void mOnPause() {
    }

    public void mOnStop() {
    }

    public void mOnRestart() {
    }

    public void mOnDestroy() {
    }

    public void mOnNewIntent(Intent intent) {
    }

    public void mOnActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void mOnConfigurationChanged(Configuration configuration) {
    }

    public void mOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void mOnWindowFocusChanged(boolean hasFocus) {
    }

    /**
     * Each of the three support queries is overridden on its own, so a channel can return true for
     * the page while still returning false for the info.
     */
    public boolean mIsSupportCertification() {
        return false;
    }

    public boolean mIsSupportCertificationInfo() {
        return false;
    }

    public boolean mIsSupportCertificationPage() {
        return false;
    }

    /**
     * The default never invokes callback, so a channel whose matching query returns true must
     * override this too for a result to arrive.
     */
    public void mGetCertificationInfo(RSResultCallback callback) {
    }

    public void mShowCertificationPage(RSResultCallback callback, boolean isFromGame) {
    }

    public void mGetPlatformCertificationInfo(RSResultCallback callback) {
    }

    public void mShowPlatformCertificationPage(RSResultCallback callback) {
    }
}

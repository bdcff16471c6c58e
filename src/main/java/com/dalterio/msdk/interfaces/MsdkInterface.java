/*
 * Declares every call a game makes into the SDK. Role and extension calls take string maps or a
 * Bundle instead of a Context, and the on* methods pass the host Activity's lifecycle events with
 * the arguments Android gave them.
 */
package com.dalterio.msdk.interfaces;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.dalterio.msdk.SJoyMsdkCallback;

import java.util.HashMap;

/**
 * 游戏调用 SDK 的接口：初始化、登录、支付、切换账号、网页与客服、退出、角色上报、
 * 拓展接口，以及 Activity 生命周期的转发。
 */
public interface MsdkInterface {

    /**
     * sdkCallback is the only callback parameter in this interface, so no other route for results
     * of the later calls is declared here.
     */
    void doInit(Context context, String aKey, SJoyMsdkCallback sdkCallback);

    void userLogin(Context context);

    void userPay(Context context, HashMap<String, String> payInfo);

    void userSwitch(Context context);

    void openSdkWebPage(Context context, String targetUrl, String type);

    void openSdkCustomerService(Context context);

    void doExitGame(Context context);

    void roleEnterGame(HashMap<String, String> roleInfo);

    void roleCreate(HashMap<String, String> roleInfo);

    void roleUpgrade(HashMap<String, String> roleInfo);

    void roleUpdate(HashMap<String, String> roleInfo);

    void callExtendsAPI(Bundle extras);

    void submitExtendsInfo(String key, HashMap<String, String> value);

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onRestart();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onWindowFocusChanged(boolean hasFocus);

    void onNewIntent(Intent intent);

    void onConfigurationChanged(Configuration newConfig);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}

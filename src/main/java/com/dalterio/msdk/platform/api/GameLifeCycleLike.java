/*
 * Receives the host Activity's lifecycle events: every method except onRequestPermissionsResult
 * gets the Context first, followed by the arguments of the matching Activity callback.
 */
package com.dalterio.msdk.platform.api;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

/**
 * 游戏自己的生命周期对象：MsdkCore 把 Activity 生命周期转发给它（在 doInit 时先调 onCreate）。
 */
public interface GameLifeCycleLike {

    void onCreate(Context context);

    void onStart(Context context);

    void onResume(Context context);

    void onPause(Context context);

    void onStop(Context context);

    void onReStart(Context context);

    void onDestroy(Context context);

    void onActivityResult(Context context, int requestCode, int resultCode, Intent data);

    void mOnConfigurationChanged(Context context, Configuration newConfig);

    void onNewIntent(Context context, Intent intent);

    /**
     * No Context arrives here, so an implementation that needs one must keep it from an earlier
     * call such as onCreate.
     */
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}

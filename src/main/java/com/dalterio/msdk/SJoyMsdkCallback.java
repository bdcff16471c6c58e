/*
 * Declares how the game receives SDK results, with one success and one failure method per
 * operation; login, pay and switch successes carry a Bundle, most failures a message.
 */
package com.dalterio.msdk;

import android.os.Bundle;

/**
 * 游戏接收 SDK 结果的回调：初始化、登录、注销、支付、切换账号与退出游戏。
 * 登录与切换成功的 Bundle 至少带 token 与 uid。
 */
public interface SJoyMsdkCallback {

    void onInitSuccess();

    void onInitFail(String msg);

    void onLoginSuccess(Bundle bundle);

    void onLoginFail(String msg);

    void onLogoutSuccess();

    void onLogoutFail(String msg);

    void onPaySuccess(Bundle bundle);

    void onPayFail(String msg);

    void onUserSwitchSuccess(Bundle bundle);

    void onUserSwitchFail(String msg);

    void onExitGameSuccess();

    void onExitGameFail();
}

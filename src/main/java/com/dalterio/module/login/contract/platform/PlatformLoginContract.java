/*
 * Callbacks a third-party login page receives from its presenter: registration, the 500 help
 * lookup, frozen-account replies, errors, state reset and dialog close.
 */
package com.dalterio.module.login.contract.platform;

import com.dalterio.framework.http.ApiResponse;

/**
 * 第三方（QQ、微信）登录页：UserPlatformLoginView
 */
public interface PlatformLoginContract {

    void setPresenter(PlatformLoginPresenter presenter);

    /** 服务端错误码500时，用提示信息查询帮助页 */
    void checkAccount(String message);

    /** 账号被冻结（600010）的应答 */
    void onLoginResult(ApiResponse response);

    void onError(int code, String message);

    void resetState();

    void closeDialog();
}

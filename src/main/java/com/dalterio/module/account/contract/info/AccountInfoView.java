/*
 * Account home view contract. Each default forwards its arguments unchanged to exactly one
 * abstract page method, so a page implements only the abstract methods and presenter calls still
 * reach them.
 */
package com.dalterio.module.account.contract.info;

import com.dalterio.module.account.bean.AccountBindInfo;
import com.dalterio.module.account.bean.BaseInfo;
import com.dalterio.module.account.bean.BindInfo;
import com.dalterio.module.account.bean.UserInfo;

/**
 * 账户首页视图。页面实现的方法在前，presenter回调所用的名字在后（转到页面方法）。
 */
public interface AccountInfoView {

    void setPresenter(AccountInfoPresenter presenter);

    void onCodeVerified(String verifyCode);

    void onThirdPartyLogin(String token, String message);

    void onOldPasswordVerified(String oldPwd);

    void updateBindInfo(String name, String message);

    void showUserInfo(UserInfo userInfo);

    void updateSelfMessageState(BindInfo bindInfo);

    void updateSafePointState(AccountBindInfo bindInfo);

    void setSignInState(boolean hasSignedIn);

    void onSignedIn(String message);

    void onDetach();

    void onLoginSuccess(BaseInfo baseInfo);

    void onVerifyResult(boolean isPwdEmpty, String pwd);

    /** 加载出错，name为出错的加载项 */
    default void onError(String name, String message) {
        updateBindInfo(name, message);
    }

    /**
     * Loading base info reuses the login-success display.
     */
    default void showBaseInfo(BaseInfo baseInfo) {
        onLoginSuccess(baseInfo);
    }

    default void showExtraInfo(BindInfo bindInfo) {
        updateSelfMessageState(bindInfo);
    }

    default void showVipInfo(UserInfo userInfo) {
        showUserInfo(userInfo);
    }

    default void showSignInState(boolean signed) {
        setSignInState(signed);
    }

    default void showSignIn(String message) {
        onSignedIn(message);
    }

    default void showBindInfo(AccountBindInfo bindInfo) {
        updateSafePointState(bindInfo);
    }

    /** 密码状态：isEmpty为未设置密码，pwd为校验所用的值 */
    default void showPasswordState(boolean isEmpty, String pwd) {
        // Both values reach onVerifyResult in the same order: isEmpty first, then the value used
        // for checking.
        onVerifyResult(isEmpty, pwd);
    }

    /**
     * The token arrives in onThirdPartyLogin's token slot.
     */
    default void onVerifySuccess(String token, String message) {
        onThirdPartyLogin(token, message);
    }

    /**
     * The error message is handed to onCodeVerified in its verifyCode position.
     */
    default void onPasswordStateError(String message) {
        onCodeVerified(message);
    }

    /**
     * The error message is handed to onOldPasswordVerified in its oldPwd position.
     */
    default void onVerifyError(String message) {
        onOldPasswordVerified(message);
    }
}

/*
 * Names the pwdlogin presenter under this contract without adding members or defaults.
 */
package com.dalterio.module.login.contract;

/**
 * 手机号密码登录（PwdPhoneLoginPage / PasswordLoginPresenter）
 */
public interface PwdLoginContract {

    interface PwdLoginPresenter extends com.dalterio.module.login.contract.pwdlogin.PwdLoginPresenter {
    }
}

/*
 * Merges the account-login and main-login presenter interfaces into one type. Its defaults map
 * their lifecycle and SMS calls onto onStart, onStop and requestCaptcha, so an implementer writes
 * only those.
 */
package com.dalterio.module.login.contract;

/**
 * 登录页业务的共同接口：账号密码登录（AccountLoginPresenter）与手机号登录
 * （PhoneLoginPresenter）都实现它，各页只用到其中一部分。
 */
public interface LoginContract {

    interface LoginPresenter extends com.dalterio.module.login.contract.account.LoginPresenter,
            com.dalterio.module.login.contract.mainlogin.LoginPresenter {

        void login(String account, String password);

        void loginWithToken(String token, String openId, String platformType);

        void requestCaptcha(String phone);

        void onStart();

        void onStop();

        @Override
        default void start() {
            // Both parent interfaces declare start(), and this single default satisfies both.
            onStart();
        }

        @Override
        default void detach() {
            onStop();
        }

        @Override
        default void destroy() {
            // detach and destroy both end in onStop, so the two pages' teardown paths run the same
            // code.
            onStop();
        }

        @Override
        default void requestAuthCode(String phone) {
            requestCaptcha(phone);
        }
    }
}

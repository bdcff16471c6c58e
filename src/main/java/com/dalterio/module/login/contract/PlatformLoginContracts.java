/*
 * Adapts the platform presenter's init, release and login to onStart, onStop and loginByPlatform
 * through default methods, so implementers write only the latter three.
 */
package com.dalterio.module.login.contract;

/**
 * 第三方登录的业务（ThirdPartyLoginPresenter）；页面用 platform.PlatformLoginPresenter 的名字调用。
 */
public interface PlatformLoginContracts {

    interface PlatformLoginPresenter extends com.dalterio.module.login.contract.platform.PlatformLoginPresenter {

        void onStart();

        void onStop();

        void loginByPlatform(String unionId, String info, String platformType);

        @Override
        default void init() {
            onStart();
        }

        @Override
        default void release() {
            onStop();
        }

        @Override
        default void login(String unionId, String info, String platformType) {
            // The arguments pass through in the same order: unionId, info, platformType.
            loginByPlatform(unionId, info, platformType);
        }
    }
}

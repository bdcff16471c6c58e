/*
 * Logs in with an access token and open id from a third-party platform. loginByPlatform tags the
 * request for data collection and sends the token, open id and platform type through
 * AccountApi.loginThirdParty. Success goes through LoginManager, which closes the view's dialog.
 * Ordinary failures go to LoginManager and the view. Code 600010 is skipped in handleFail and
 * reported from onDataParsed instead.
 */
package com.dalterio.module.login.presenter;

import com.dalterio.framework.config.ActivityUtils;
import com.dalterio.framework.config.ApiUrlHolder;
import com.dalterio.framework.http.ApiResponse;
import com.dalterio.framework.http.JsonCallback;
import com.dalterio.module.datacollect.config.DataCollectConfig;
import com.dalterio.module.login.LoginManager;
import com.dalterio.module.login.api.AccountApi;
import com.dalterio.module.login.contract.PlatformLoginContracts;
import com.dalterio.module.forgetpwd.UserPlatformLoginView;

public class ThirdPartyLoginPresenter implements PlatformLoginContracts.PlatformLoginPresenter {

    private UserPlatformLoginView view;

    public ThirdPartyLoginPresenter(UserPlatformLoginView view) {
        this.view = view;
    }

    @Override
    public void loginByPlatform(String accessToken, String openId, String platformType) {
        // Region code "0" maps to type "1", and any other code maps to "2".
        String regionType = ActivityUtils.getRegionCode(view.getActivity()).equals("0") ? "1" : "2";
        DataCollectConfig.module = "login";
        // Platform type "4" is tagged as wechat, and any other value is tagged as qq. platformType
        // must be non-null because equals is called on it.
        DataCollectConfig.loginType = platformType.equals("4") ? "wechat" : "qq";
        DataCollectConfig.eventName = platformType.equals("4") ? "login-wechat_verify" : "login-qq-verify";
        // The callback comes first here. It is followed by region type, an empty string, token,
        // open id and platform type.
        AccountApi.loginThirdParty(view.getActivity(), new JsonCallback() {

            @Override
            public void handleFail(int errorCode, String message) {
                // 600010 (frozen account) is handled in onDataParsed
                if(errorCode != 600010){
                    LoginManager.getInstance().onLoginFailed(view.getActivity(), message, view.dialog.getCallback().loginMode);
                    view.onError(errorCode, message);
                    // Code 500 also passes the message to checkAccount.
                    if (errorCode == 500) {
                        view.checkAccount(message);
                    }
                }
            }

            @Override
            public void onBusinessSuccess(ApiResponse r) {
                // The password argument is an empty string here, while the SMS flow passes null.
                LoginManager.getInstance().onLoginResult(view.getActivity(), ApiUrlHolder.THIRD_PARTY_LOGIN_URL, r.data,
                        "", view.dialog.getCallback().loginMode, new LoginManager.LoginFlowCallback() {
                    @Override
                    public void onSuccess() {
                        view.closeDialog();
                    }

                    @Override
                    public void onFailed(String msg) {
                        view.onError(0, msg);
                    }
                });
            }

            @Override
            public void onDataParsed(ApiResponse response) {
                if(response.code == 600010){
                    // The frozen response is reported to LoginManager here, since handleFail skips
                    // this code.
                    LoginManager.getInstance().onLoginFailed(view.getActivity(), response.message, view.dialog.getCallback().loginMode);
                    // The whole response, not just its message, goes to the view's onLoginResult.
                    view.onLoginResult(response);
                }
            }
        }, regionType, "", accessToken, openId, platformType);
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }
}

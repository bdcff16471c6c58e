/*
 * Sends a password login request directly, with no captcha step, for a phone-login page. login
 * builds the body through AccountStorage and sends it with an empty captcha token. On a 200
 * response it hands the data to LoginManager, whose flow callback closes the dialog and records a
 * tracking event, or shows the error. Every outcome is reported only through the view given to the
 * constructor.
 */
package com.dalterio.module.login.presenter;

import com.dalterio.framework.config.ActivityUtils;
import com.dalterio.framework.config.ApiUrlHolder;
import com.dalterio.framework.http.ApiResponse;
import com.dalterio.framework.http.JsonCallback;
import com.dalterio.module.login.AccountStorage;
import com.dalterio.module.login.LoginManager;
import com.dalterio.module.login.api.AccountApi;
import com.dalterio.module.login.contract.PwdLoginContract;
import com.dalterio.module.forgetpwd.PwdPhoneLoginPage;
import com.dalterio.module.track.DotConstants;
import com.dalterio.module.track.TrackReporter;

import org.json.JSONException;

public class PasswordLoginPresenter implements PwdLoginContract.PwdLoginPresenter {
    private PwdPhoneLoginPage view;

    public PasswordLoginPresenter(PwdPhoneLoginPage view){
        this.view = view;
    }


    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void login(final String account, final String password) {
        // Region code "0" gives region type "1", and every other code gives "2".
        String regionType = ActivityUtils.getRegionCode(view.getActivity()).equals("0") ? "1" : "2";

        String request;
        try {
            request = AccountStorage.buildLoginRequest(view.getActivity(), account, password);
        } catch (JSONException e) {
            e.printStackTrace();
            view.onError(0, "make request error.");
            return;
        }
        // The empty string in the captcha-proof position sends the request without any captcha
        // token.
        AccountApi.sendLoginRequest(view.getActivity(), request, regionType, 1, 12000, "", new JsonCallback() {
            @Override
            public void handleFail(int errorCode, String message) {
                view.onError(errorCode, message);
                // For error code 500 the message is also passed to onPhoneChanged.
                if (errorCode == 500) {
                    view.onPhoneChanged(message);
                }
            }

            @Override
            public void onBusinessSuccess(ApiResponse r) {
                // Responses with any other code are dropped without a report.
                if (r.code == 200) {//success
                    LoginManager.getInstance().onLoginResult(view.getActivity(), ApiUrlHolder.ACCOUNT_LOGIN_URL, r.data, password,
                            view.dialog.getCallback().loginMode, new LoginManager.LoginFlowCallback() {
                        @Override
                        public void onSuccess() {
                            view.closeDialog();
                            // This event passes an empty app tag, whereas the account captcha flow
                            // passes SdkConfig.appTag.
                            TrackReporter.trackSessionNode(view.getActivity(), ActivityUtils.getAppId(view.getActivity()), "sdkDot",
                                    "sdkDot", "login_password_login_login_done",
                                    "", "", true, DotConstants.DotConfig.dotIds.get("login_password_login_login_done"));
                        }

                        @Override
                        public void onFailed(String msg) {
                            view.onError(0, msg);
                        }
                    });
                }
            }
        });
    }


}

/*
 * Runs account-and-password login behind a captcha step. login builds a request body and hands it
 * to the captcha screen. Only after the captcha succeeds does it rebuild the request and send it
 * with the captcha proof. Server results go to LoginManager, whose flow callback either closes the
 * view's dialog and records a tracking event, or shows the error on the view.
 * checkLoginAvailability asks the server whether login is open and moves the view to the account
 * page on success. The view from the constructor is the only state, and every callback uses it
 * without a null check.
 */
package com.dalterio.module.login.presenter;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.dalterio.framework.config.ActivityUtils;
import com.dalterio.framework.config.ApiUrlHolder;
import com.dalterio.framework.http.ApiResponse;
import com.dalterio.framework.http.JsonCallback;
import com.dalterio.module.captcha.CaptchaCallback;
import com.dalterio.module.captcha.RequestHelper;
import com.dalterio.module.datacollect.config.DataCollectConfig;
import com.dalterio.module.login.AccountStorage;
import com.dalterio.module.login.LoginManager;
import com.dalterio.module.login.api.AccountApi;
import com.dalterio.module.login.config.SdkConfig;
import com.dalterio.module.login.contract.LoginContract;
import com.dalterio.module.forgetpwd.RastarLoginView;
import com.dalterio.module.track.DotConstants;
import com.dalterio.module.track.TrackReporter;
import com.dalterio.msdk.bridge.MsdkManager;

import org.json.JSONException;

import java.io.UnsupportedEncodingException;

public class AccountLoginPresenter implements LoginContract.LoginPresenter {

    RastarLoginView view;

    public AccountLoginPresenter(RastarLoginView view) {
        this.view = view;
    }

    @Override
    public void login(final String account, final String password) {
        // The view's activity is preferred, and the application context cast to Activity is the
        // fallback. The captcha screen and every later callback use this one resolved activity.
        final Activity activity;
        if (view.getActivity() != null) {
            activity = view.getActivity();
        } else {
            activity = (Activity) MsdkManager.appContext;
        }
        // If building fails, only the stack trace is printed and loginRequest stays null, and the
        // captcha screen still opens with that value.
        String loginRequest = null;
        try {
            loginRequest = AccountStorage.buildLoginRequest(view.getActivity(), account, password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The "account_login" scene and request body go to the captcha screen. The login continues
        // only in onSuccess; onCancel resets the view and onError shows the error.
        RequestHelper.showCaptcha(activity, "account_login", loginRequest, new CaptchaCallback() {
            @Override
            public void onSuccess(Bundle args) {
                String captToken = args.getString("capt_token");
                String verifyTicket = args.getString("verify_ticket");
                // Region code "0" maps to region type "1" and any other code to "2", so a region
                // code of "3" sends "2".
                String regionType = ActivityUtils.getRegionCode(activity).equals("0") ? "1" : "2";

                String request;
                try {
                    // The body is built again here from the resolved activity, not from
                    // view.getActivity() as in the first build.
                    request = AccountStorage.buildLoginRequest(activity, account, password);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A build failure is reported to LoginManager with the dialog callback's
                    // loginMode and to the view, then returns before any request is sent.
                    LoginManager.getInstance().onLoginFailed(activity, "make request error.", view.dialog.getCallback().loginMode);
                    view.onError(0, "make request error.");
                    return;
                }
                // These are static fields shared across flows. They tag this request as an account
                // login until another flow overwrites them.
                DataCollectConfig.loginType = "account";
                DataCollectConfig.eventName = "login-account-request";
                // The captcha proof is capt_token alone when verify_ticket is empty or missing;
                // otherwise the two are joined by a dot, so "a1" and "b2" give "a1.b2".
                AccountApi.sendLoginRequest(activity, request, regionType, 1, 12000, !TextUtils.isEmpty(verifyTicket) ? captToken + "." + verifyTicket : captToken, new JsonCallback() {
                    @Override
                    public void handleFail(int errorCode, String message) {
                        LoginManager.getInstance().onLoginFailed(activity, message, view.dialog.getCallback().loginMode);
                        view.onError(errorCode, message);
                        // Only error code 500 also loads the help icon, using the same message.
                        if (errorCode == 500) {
                            view.loadHelpIcon(message);
                        }
                    }

                    @Override
                    public void onBusinessSuccess(ApiResponse r) {
                        // A business response with any code other than 200 is dropped here, and
                        // neither the view nor LoginManager hears of it.
                        if (r.code == 200) {//success
                            // The raw response data, the plain password and the dialog's loginMode
                            // go to LoginManager, which reports the outcome through the flow
                            // callback.
                            LoginManager.getInstance().onLoginResult(activity, ApiUrlHolder.ACCOUNT_LOGIN_URL, r.data, password, view.dialog.getCallback().loginMode, new LoginManager.LoginFlowCallback() {
                                @Override
                                public void onSuccess() {
                                    view.closeDialog();
                                    // The tracking event is recorded after the dialog closes. Its
                                    // dot id is looked up under the same event name in
                                    // DotConstants.DotConfig.dotIds.
                                    TrackReporter.trackSessionNode(activity, ActivityUtils.getAppId(activity), "sdkDot",
                                            "sdkDot", "login_rastar_account_login_done",
                                            "", SdkConfig.appTag, true, DotConstants.DotConfig.dotIds.get("login_rastar_account_login_done"));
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

            @Override
            public void onCancel() {
                // A cancelled captcha only resets the view, and nothing is reported to
                // LoginManager.
                view.resetState();
            }

            @Override
            public void onError(int code, String message) {
                view.onError(code, message);
            }
        });
    }

    @Override
    public void loginWithToken(String token, String openId, String from) {

    }

    /**
     * On failure the view shows the code and message. Any success switches to the account page
     * without reading the response.
     */
    public void checkLoginAvailability() {
        AccountApi.checkLoginAvailable(view.getActivity(), new JsonCallback() {
            @Override
            public void handleFail(int errorCode, String message) {
                view.showError(errorCode, message);
            }

            @Override
            public void onBusinessSuccess(ApiResponse r) throws JSONException, UnsupportedEncodingException {
                view.switchToAccountPage();
            }
        });
    }

    @Override
    public void requestCaptcha(String phone) {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

}

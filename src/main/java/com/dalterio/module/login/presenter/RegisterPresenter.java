/*
 * Drives account registration. fetchAccount asks the server for an account name and fills it into
 * the page. register builds a login request from the username and password, runs a captcha step,
 * and only after the captcha succeeds submits the registration. A successful reply goes to
 * LoginManager, which completes the login and then lets this presenter close the dialog. Failures
 * are reported both to LoginManager, with the dialog's login mode, and to the page.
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
import com.dalterio.module.login.AccountStorage;
import com.dalterio.module.login.LoginManager;
import com.dalterio.module.login.api.AccountApi;
import com.dalterio.module.login.contract.account.AccountActions;
import com.dalterio.module.forgetpwd.AccountRegisterView;
import com.dalterio.module.track.TrackReporter;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterPresenter implements AccountActions {

    /**
     * Page used for the Activity, the dialog's login mode, and all result callbacks.
     */
    AccountRegisterView view;

    public RegisterPresenter(AccountRegisterView view) {
        this.view = view;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void fetchAccount() {
        AccountApi.queryAccount(view.getActivity(), new JsonCallback() {
            @Override
            public void handleFail(int code, String msg) {
                view.onMessage(msg);
                // A 500 failure also passes the message to fetchUserId after it is shown.
                if (code == 500) {
                    view.fetchUserId(msg);
                }
            }

            @Override
            public void onBusinessSuccess(ApiResponse apiResponse) {
                // Only a reply code of 200 reaches fillAccount; other success codes produce no
                // page update.
                if (apiResponse.code == 200) {
                    try {
                        JSONObject object = new JSONObject(apiResponse.data);
                        // The reply data must be JSON with an account string, otherwise a format
                        // error is reported and a parse message shown.
                        String account = object.getString("account");
                        view.fillAccount(account);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        TrackReporter.reportResponseFormatError(view.getActivity(), ApiUrlHolder.ACCOUNT_PARSE_ERROR);
                        view.onMessage("data parse error.");
                    }
                }
            }
        });
    }

    @Override
    public void register(final String username, final String password) {
        String request;
        try {
            // The same request is used both for the captcha step and for the registration call.
            request = AccountStorage.buildLoginRequest(view.getActivity(), username, password);
        } catch (JSONException e) {
            e.printStackTrace();
            // A build failure is reported like a failed login, both to LoginManager and to the
            // page, and nothing is sent.
            LoginManager.getInstance().onLoginFailed(view.getActivity(), "make request error.",view.dialog.getCallback().loginMode);
            view.onError(0, "make request error.");
            return;
        }
        CaptchaCallback captchaCallback = new CaptchaCallback() {
            @Override
            public void onSuccess(Bundle bundle) {
                // The captcha result supplies the token and ticket that are joined into the last
                // argument of the registration call.
                final String gt = bundle.getString("capt_token");
                String challenge = bundle.getString("verify_ticket");
                // Device type "0" maps to "1", and any other value maps to "2".
                String type = ActivityUtils.getDeviceType(view.getActivity()).equals("0") ? "1" : "2";

                // The final argument joins token and ticket with a dot when the ticket is
                // non-empty; for example, "abc" and "xyz" give "abc.xyz", while an empty ticket
                // gives just "abc".
                AccountApi.registerWithCaptcha(view.getActivity(), new JsonCallback() {
                    @Override
                    public void handleFail(int code, String msg) {
                        // A failed registration is reported to LoginManager first, then to the
                        // page; a 500 code also passes the message to fetchUserId.
                        LoginManager.getInstance().onLoginFailed(view.getActivity(), msg, view.dialog.getCallback().loginMode);
                        view.onError(code, msg);
                        if (code == 500) {
                            view.fetchUserId(msg);
                        }
                    }

                    @Override
                    public void onBusinessSuccess(ApiResponse apiResponse) {
                        Activity activity = view.getActivity();
                        // The password goes to LoginManager together with the reply data; on
                        // success the loading indicator is hidden before the dialog is closed.
                        LoginManager.getInstance().onLoginResult(activity, ApiUrlHolder.REG_LOGIN_ACTION,apiResponse.data,password,
                                view.dialog.getCallback().loginMode, new LoginManager.LoginFlowCallback() {
                            @Override
                            public void onSuccess() {
                                view.hideLoading();
                                view.closeDialog();
                            }

                            @Override
                            public void onFailed(String msg) {
                                view.onError(0, msg);
                            }
                        });
                    }
                }, request, type, 1, 12000, !TextUtils.isEmpty(challenge) ? gt + "." + challenge : gt);
            }

            @Override
            public void onCancel() {
                // Cancelling the captcha only resets the page; no registration request is sent.
                view.resetState();
            }

            @Override
            public void onError(int code, String msg) {
                view.onError(code, msg);
            }
        };
        // Starts the captcha under the "reg_account" scene; everything above runs from its
        // callbacks.
        RequestHelper.post(view.getActivity(), "reg_account", request, captchaCallback);
    }


}

/*
 * Captcha callback for an account login started from SwitchPresenterImpl. When the captcha passes,
 * it builds the login request from the stored account and password and sends it with the captcha
 * proof. Results go to LoginManager and to the presenter's view, read through presenter.view at
 * each step. Unlike AccountLoginPresenter, it records no tracking event and hands every business
 * success to LoginManager without checking the response code.
 */
package com.dalterio.module.login.presenter;

import android.os.Bundle;
import android.text.TextUtils;

import com.dalterio.framework.config.ActivityUtils;
import com.dalterio.framework.config.ApiUrlHolder;
import com.dalterio.framework.http.ApiResponse;
import com.dalterio.framework.http.JsonCallback;
import com.dalterio.module.captcha.CaptchaCallback;
import com.dalterio.module.datacollect.config.DataCollectConfig;
import com.dalterio.module.login.AccountStorage;
import com.dalterio.module.login.LoginManager;
import com.dalterio.module.login.api.AccountApi;

import org.json.JSONException;

/**
 * The presenter, account and password are fixed at construction, so the later captcha result can
 * send the login with them.
 */
class SwitchLoginCaptchaCallback implements CaptchaCallback {
    final SwitchPresenterImpl presenter;
    final String account;
    final String password;

    SwitchLoginCaptchaCallback(SwitchPresenterImpl presenter, String account, String password) {
        this.presenter = presenter;
        this.account = account;
        this.password = password;
    }

    @Override
    public void onSuccess(Bundle args) {
        String captToken = args.getString("capt_token");
        String verifyTicket = args.getString("verify_ticket");
        // Region code "0" maps to type "1", and any other code maps to "2".
        String regionType = ActivityUtils.getRegionCode(presenter.view.getActivity()).equals("0") ? "1" : "2";

        String request;
        try {
            request = AccountStorage.buildLoginRequest(presenter.view.getActivity(), account, password);
        } catch (JSONException e) {
            e.printStackTrace();
            // A build failure stops before sending. It is reported to LoginManager with the
            // dialog's loginMode and to the view.
            LoginManager.getInstance().onLoginFailed(presenter.view.getActivity(), "make request error.", presenter.view.dialog.getCallback().loginMode);
            presenter.view.onError(0, "make request error.");
            return;
        }
        DataCollectConfig.loginType = "account";
        DataCollectConfig.eventName = "login-account-request";
        // The proof is capt_token alone when verify_ticket is empty; otherwise it is both joined
        // by a dot, such as "a1.b2".
        AccountApi.sendLoginRequest(presenter.view.getActivity(), request, regionType, 1, 12000, !TextUtils.isEmpty(verifyTicket) ? captToken + "." + verifyTicket : captToken, new JsonCallback() {
            @Override
            public void handleFail(int errorCode, String message) {
                // Every failure code takes the same path, with no special case for 500.
                LoginManager.getInstance().onLoginFailed(presenter.view.getActivity(), message, presenter.view.dialog.getCallback().loginMode);
                presenter.view.onError(errorCode, message);
            }

            @Override
            public void onBusinessSuccess(ApiResponse r) {
                // The data goes to LoginManager whatever r.code holds, together with the plain
                // password and the dialog's loginMode.
                LoginManager.getInstance().onLoginResult(presenter.view.getActivity(), ApiUrlHolder.ACCOUNT_LOGIN_URL, r.data, password, presenter.view.dialog.getCallback().loginMode, new LoginManager.LoginFlowCallback() {
                    @Override
                    public void onSuccess() {
                        presenter.view.closeDialog();
                    }

                    @Override
                    public void onFailed(String msg) {
                        presenter.view.onError(0, msg);
                    }
                });
            }
        });
    }

    @Override
    public void onCancel() {
        // Cancelling only resets the view and reports nothing to LoginManager.
        presenter.view.resetState();
    }

    @Override
    public void onError(int code, String message) {
        presenter.view.onError(code, message);
    }
}

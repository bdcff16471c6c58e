/*
 * Sends the final password-recovery request for a ResetPasswordPage. setNewPassword packs the
 * password into a single-field request, calls AccountApi.resetPassword with the phone and the
 * verification token, and reports the outcome through the page's onPwdSetSuccess or
 * onPwdSetFailed.
 */
package com.dalterio.module.login.presenter;

import com.dalterio.framework.http.ApiResponse;
import com.dalterio.framework.http.JsonCallback;
import com.dalterio.module.forgetpwd.ResetPasswordPage;
import com.dalterio.module.login.AccountStorage;
import com.dalterio.module.login.api.AccountApi;
import com.dalterio.module.login.contract.resetpwd.ResetPasswordPresenter;

import org.json.JSONException;

/**
 * Last step of password recovery: sets the new password with the token the code check handed out
 * (f_token). The new password goes encrypted like the other requests.
 */
public class ResetPasswordPresenterImpl implements ResetPasswordPresenter {

    private ResetPasswordPage view;

    public ResetPasswordPresenterImpl(ResetPasswordPage view) {
        this.view = view;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void setNewPassword(String phone, String password, String verifyToken) {
        String request;
        // If the request cannot be built, the page gets a fixed failure message and no network
        // call is made.
        try {
            request = AccountStorage.buildSingleFieldRequest(view.getActivity(), "pwd", password);
        } catch (JSONException e) {
            e.printStackTrace();
            view.onPwdSetFailed("make request error.");
            return;
        }
        // Failures pass the code's message to the page unchanged, and success shows the response
        // message.
        AccountApi.resetPassword(view.getActivity(), new JsonCallback() {
            @Override
            public void handleFail(int code, String msg) {
                view.onPwdSetFailed(msg);
            }

            @Override
            public void onBusinessSuccess(ApiResponse apiResponse) {
                view.onPwdSetSuccess(apiResponse.message);
            }
        }, phone, request, verifyToken);
    }
}

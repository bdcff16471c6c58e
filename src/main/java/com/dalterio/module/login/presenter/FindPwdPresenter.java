/*
 * Drives the password-recovery screen. One call asks the server to send a recovery code to a
 * phone. The other builds a request from the phone and code, submits the reset, and turns the
 * reply's f_token into a success callback on the page. Both calls report only through the
 * ForgetVerifyPage given to the first constructor; the PhoneAuthCodeView constructor fills only
 * bindView, which these methods do not read.
 */
package com.dalterio.module.login.presenter;

import com.dalterio.framework.config.ApiUrlHolder;
import com.dalterio.framework.http.ApiResponse;
import com.dalterio.framework.http.JsonCallback;
import com.dalterio.module.login.AccountStorage;
import com.dalterio.module.login.api.AccountApi;
import com.dalterio.module.login.contract.verify.FindPwdContract;
import com.dalterio.module.forgetpwd.ForgetVerifyPage;
import com.dalterio.module.forgetpwd.PhoneAuthCodeView;
import com.dalterio.module.track.TrackReporter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回密码业务处理类
 */
public class FindPwdPresenter implements FindPwdContract {

    /**
     * Page that receives every result and supplies the Activity for each request; it is set only
     * by the ForgetVerifyPage constructor.
     */
    private ForgetVerifyPage view;
    private PhoneAuthCodeView bindView;

    public FindPwdPresenter(ForgetVerifyPage view) {
        this.view = view;
    }

    public FindPwdPresenter(PhoneAuthCodeView bindView) {
        this.bindView = bindView;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void sendFindPwdCode(String phone) {
        // Code type "findpwd" selects the recovery flow; the server's message goes to onCodeSent
        // on success, and the failure message goes to onSendFailed.
        AccountApi.requestVerifyCode(view.getActivity(), new JsonCallback() {
            @Override
            public void handleFail(int code, String msg) {
                view.onSendFailed(msg);
            }

            @Override
            public void onBusinessSuccess(ApiResponse apiResponse) {
                view.onCodeSent(apiResponse.message);
            }
        }, phone, "findpwd", null);
    }

    @Override
    public void resetPassword(String phone, String code, String account, String pToken) {
        String request;
        try {
            // The request is built from phone and code only; if building it throws, the page gets
            // a generic error and no network call is made.
            request = AccountStorage.buildBindRequest(view.getActivity(), phone, code);
        } catch (JSONException e) {
            e.printStackTrace();
            view.onSendFailed("make request error.");
            return;
        }

        // account and pToken are sent alongside the built request rather than inside it.
        AccountApi.submitResetPassword(view.getActivity(), new JsonCallback() {
            @Override
            public void handleFail(int code, String msg) {
                view.onVerifyFailed(msg);
            }

            @Override
            public void onBusinessSuccess(ApiResponse apiResponse) {
                try {
                    // Success needs data to be JSON holding an f_token string; non-JSON data or a
                    // missing key is reported as a format error, and the page sees a parse error
                    // instead of success.
                    JSONObject object = new JSONObject(apiResponse.data);
                    String token = object.getString("f_token");
                    view.onVerifySuccess(token, apiResponse.message);
                } catch (JSONException e) {
                    e.printStackTrace();
                    TrackReporter.reportResponseFormatError(view.getActivity(), ApiUrlHolder.FIND_PWD_PARSE_ERROR);
                    view.onSendFailed("data parse error.");
                }
            }
        }, account, pToken, request);
    }

}

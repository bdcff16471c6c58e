/*
 * Handles phone lookup on the account-recovery page. It submits a phone number, records in the
 * shared AccountSafeState flags whether the account has a bound mobile or ID and whether extra
 * verification is needed, and then hands the returned mobile to the page. It can also request a
 * recovery code for a phone. Every outcome is reported to the ForgetAccountPage passed to the
 * constructor, with failures shown as error messages there.
 */
package com.dalterio.module.login.presenter;

import com.dalterio.framework.config.ActivityUtils;
import com.dalterio.framework.config.ApiUrlHolder;
import com.dalterio.framework.http.ApiResponse;
import com.dalterio.framework.http.JsonCallback;
import com.dalterio.module.floating.AccountSafeState;
import com.dalterio.module.login.AccountStorage;
import com.dalterio.module.login.api.AccountApi;
import com.dalterio.module.login.contract.account.AccountPresenter;
import com.dalterio.module.forgetpwd.ForgetAccountPage;
import com.dalterio.module.track.DotConstants;
import com.dalterio.module.track.TrackReporter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回页手机号绑定业务类
 *
 */
public class MobileBindPresenter implements AccountPresenter {

    /**
     * Single page used for the Activity and every callback; it must be set before either method
     * runs.
     */
    private ForgetAccountPage view;

    public MobileBindPresenter(ForgetAccountPage view) {
        this.view = view;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void bindMobile(String phone) {
        String request;
        try {
            // If the request cannot be built, an error message is shown and nothing is submitted.
            request = AccountStorage.buildVnameRequest(view.getActivity(), phone);
        } catch (JSONException e) {
            e.printStackTrace();
            view.showErrorMessage("make request error.");
            return;
        }

        AccountApi.submitMobileRequest(view.getActivity(), new JsonCallback() {
            @Override
            public void handleFail(int code, String msg) {
                // A failure with code 1509 also tracks the tips_unbind event with its configured
                // parameters before the message is shown.
                if (code == 1509) {
                    TrackReporter.trackSessionNode(view.getActivity(), ActivityUtils.getDeviceId(view.getActivity()), "sdkDot", "sdkDot", "tips_unbind", "", "", true,
                            DotConstants.DotConfig.eventParams.get("tips_unbind"));
                }
                // needVerify is raised on failure as well as on success; this code only ever sets
                // it to true, never back to false.
                if (ActivityUtils.isNeedVerify(view.getActivity())) {
                    AccountSafeState.needVerify = true;
                }
                view.showErrorMessage(msg);
            }

            @Override
            public void onBusinessSuccess(ApiResponse apiResponse) {
                try {
                    JSONObject object = new JSONObject(apiResponse.data);
                    // mobile stays empty when the reply lacks that key; for example, data
                    // {"id":"x"} sets idCardBound, leaves mobileBound untouched, and submits an
                    // empty mobile.
                    String mobile = "";

                    if (object.has("mobile")) {
                        mobile = object.getString("mobile");
                        AccountSafeState.mobileBound = true;
                    }
                    // Only the presence of the key matters; its value is never read.
                    if (object.has("id")) {
                        AccountSafeState.idCardBound = true;
                    }
                    if (ActivityUtils.isNeedVerify(view.getActivity())) {
                        AccountSafeState.needVerify = true;
                    }
                    view.submitAccount(mobile);
                } catch (JSONException e) {
                    e.printStackTrace();
                    TrackReporter.reportResponseFormatError(view.getActivity(), ApiUrlHolder.MOBILE_PARSE_ERROR);
                    view.showErrorMessage("data parse error.");
                }
            }
        }, request);
    }

    @Override
    public void sendFindPwdCode(final String phone) {
        // Uses the same findpwd code type as the recovery screen; on success the server message is
        // passed to onSubmitFailed, and on failure it is passed to showErrorMessage.
        AccountApi.requestVerifyCode(view.getActivity(), new JsonCallback() {
            @Override
            public void handleFail(int code, String msg) {
                view.showErrorMessage(msg);
            }

            @Override
            public void onBusinessSuccess(ApiResponse apiResponse) {
                view.onSubmitFailed(apiResponse.message);
            }
        }, phone, "findpwd", null);
    }


}

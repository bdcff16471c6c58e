/*
 * Checks a phone number on the recovery page before unbinding. It submits the phone, updates the
 * shared AccountSafeState flags from the reply (bound mobile, bound ID, need for verification) and
 * passes the returned mobile to the page. It can also request a recovery code for the phone. All
 * results go back to the FindPwdPage given to the constructor, and every failure goes through
 * showCheckError.
 */
package com.dalterio.module.login.presenter;

import com.dalterio.framework.config.ActivityUtils;
import com.dalterio.framework.config.ApiUrlHolder;
import com.dalterio.framework.http.ApiResponse;
import com.dalterio.framework.http.JsonCallback;
import com.dalterio.module.floating.AccountSafeState;
import com.dalterio.module.login.AccountStorage;
import com.dalterio.module.login.api.AccountApi;
import com.dalterio.module.login.contract.unbind.UnbindActions;
import com.dalterio.module.forgetpwd.FindPwdPage;
import com.dalterio.module.track.DotConstants;
import com.dalterio.module.track.TrackReporter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回页手机号解绑业务类
 */
public class MobileUnbindPresenter implements UnbindActions {

    /**
     * Page that supplies the Activity and receives every result; it is assigned only in the
     * constructor.
     */
    private FindPwdPage view;

    public MobileUnbindPresenter(FindPwdPage view) {
        this.view = view;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void unbindMobile(String phone) {
        String request;
        try {
            // The request carries only the phone; if building it throws, a check error is shown
            // and the method returns without sending.
            request = AccountStorage.buildVnameRequest(view.getActivity(), phone);
        } catch (JSONException e) {
            e.printStackTrace();
            view.showCheckError("make request error.");
            return;
        }

        AccountApi.submitMobileRequest(view.getActivity(), new JsonCallback() {
            @Override
            public void handleFail(int code, String msg) {
                // Code 1509 additionally tracks the tips_unbind event, using the parameters
                // configured under that same key.
                if (code == 1509) {
                    TrackReporter.trackSessionNode(view.getActivity(), ActivityUtils.getDeviceId(view.getActivity()), "sdkDot", "sdkDot", "tips_unbind", "", "", true,
                            DotConstants.DotConfig.eventParams.get("tips_unbind"));
                }
                // On failure the verification flag can still be raised, and this code never clears
                // it.
                if (ActivityUtils.isNeedVerify(view.getActivity())) {
                    AccountSafeState.needVerify = true;
                }
                view.showCheckError(msg);
            }

            @Override
            public void onBusinessSuccess(ApiResponse apiResponse) {
                try {
                    JSONObject object = new JSONObject(apiResponse.data);
                    // The page receives an empty mobile when the reply has no mobile key, and
                    // mobileBound is then left as it was.
                    String mobile = "";
                    if (object.has("mobile")) {
                        mobile = object.getString("mobile");
                        AccountSafeState.mobileBound = true;
                    }
                    // ID binding is inferred from the presence of an id key alone; its value is
                    // ignored.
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
                    view.showCheckError("data parse error.");
                }
            }
        }, request);
    }

    @Override
    public void sendUnbindCode(final String phone) {
        // Sends a findpwd-type code; the success message is delivered through onPhoneCheckFailed,
        // and a failure message through showCheckError.
        AccountApi.requestVerifyCode(view.getActivity(), new JsonCallback() {
            @Override
            public void handleFail(int code, String msg) {
                view.showCheckError(msg);
            }

            @Override
            public void onBusinessSuccess(ApiResponse apiResponse) {
                view.onPhoneCheckFailed(apiResponse.message);
            }
        }, phone, "findpwd", null);
    }




}

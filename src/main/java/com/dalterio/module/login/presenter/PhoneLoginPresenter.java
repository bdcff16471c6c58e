/*
 * Runs SMS phone login and the frozen-account recovery tied to it. requestCaptcha asks
 * checkCaptchaRequired first, then shows the captcha, then sends the login SMS with the captcha
 * proof. sendSmsCode calls requestSmsCode with the phone and region type, and on success passes
 * the data to LoginManager as an SMS login result. Failures go to LoginManager's switch or login
 * callback, as notifyLoginFailed picks, and to the view when one exists. sendSmsCode and its
 * callbacks use MsdkManager.appContext rather than the view's activity.
 */
package com.dalterio.module.login.presenter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.dalterio.framework.config.ActivityUtils;
import com.dalterio.framework.config.ApiUrlHolder;
import com.dalterio.framework.http.ApiResponse;
import com.dalterio.framework.http.JsonCallback;
import com.dalterio.framework.info.AppKeyProvider;
import com.dalterio.framework.utils.ConfigDecryptor;
import com.dalterio.framework.utils.JsonUtils;
import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.framework.utils.ToastUtils;
import com.dalterio.module.captcha.CaptchaCallback;
import com.dalterio.module.captcha.RequestHelper;
import com.dalterio.module.common.ConfirmDialog2;
import com.dalterio.module.common.api.UnfreezeApi;
import com.dalterio.module.datacollect.config.DataCollectConfig;
import com.dalterio.module.login.LoginManager;
import com.dalterio.module.login.api.AccountApi;
import com.dalterio.module.login.contract.LoginContract;
import com.dalterio.module.forgetpwd.UserLoginView;
import com.dalterio.module.track.DotConstants;
import com.dalterio.module.track.TrackReporter;
import com.dalterio.msdk.bridge.MsdkManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;

public class PhoneLoginPresenter implements LoginContract.LoginPresenter {

    /**
     * The sendSmsCode callbacks check view for null before each use. requestCaptcha and
     * checkLoginAvailability use it without a check.
     */
    UserLoginView view;

    private int timeoutMillis = 60 * 1000;

    public PhoneLoginPresenter(UserLoginView view) {
        this.view = view;
    }

    @Override
    public void login(String account, String password) {

    }

    @Override
    public void loginWithToken(String accessToken, String openId, String platformType) {

    }

    /**
     * On any success, whatever the data, the view goes to account login. A failure shows a toast
     * with the code and message.
     */
    public void checkLoginAvailability() {
        AccountApi.checkLoginAvailable(view.getActivity(), new JsonCallback() {
            @Override
            public void handleFail(int errorCode, String message) {
                view.showToast(errorCode, message);
            }

            @Override
            public void onBusinessSuccess(ApiResponse r) throws JSONException, UnsupportedEncodingException {
                view.goToAccountLogin();
            }
        });
    }

    /**
     * In a switch flow only the switch callback hears of the failure; otherwise only the login
     * callback does. The last argument to onLoginFailed is the inverse of the switch flag, so it
     * is true for a first login and false for a switch.
     */
    private void notifyLoginFailed(String message) {
        if(LoginManager.getInstance().isSwitchFlow()){
            LoginManager.getInstance().getSwitchCallback().onFailed(message);
        } else {
            LoginManager.getInstance().getLoginCallback().onFailed(message);
        }
        LoginManager.getInstance().onLoginFailed((Activity) MsdkManager.appContext, message, !LoginManager.getInstance().isSwitchFlow());
    }

    public void sendSmsCode(final String phone){
        // The region lookup and the request both use the application context, not the view's
        // activity.
        Context c = MsdkManager.appContext;
        // Region code "0" maps to type "1", and any other code maps to "2".
        final String regionType = ActivityUtils.getRegionCode(c).equals("0") ? "1" : "2";

        AccountApi.requestSmsCode(c, regionType, phone, new JsonCallback() {
            @Override
            public void handleFail(int errorCode, String message) {

                // 600010 (frozen account) is handled in onDataParsed
                if(errorCode != 600010){
                    // For every other code, LoginManager's callbacks are notified first, then the
                    // view if present; code 500 also fetches a help id from the message.
                    notifyLoginFailed(message);
                    if (view != null) {
                        view.onError(errorCode, message);
                        if (errorCode == 500) {
                            view.fetchHelpId(message);
                        }
                    }
                }
            }

            @Override
            public void onDataParsed(ApiResponse response) {
                // Only code 600010 is acted on here, and only while the application context is
                // non-null; without a context the response goes unreported here.
                if(response.code == 600010){
                    if(MsdkManager.appContext != null){
                        // The dialog shows the server's message. Confirm may unfreeze the account,
                        // and cancel reports the failure.
                        new ConfirmDialog2(MsdkManager.appContext, new ConfirmDialog2.ConfirmCallback() {
                            @Override
                            public void onConfirm() {
                                // Unfreezing needs "vname" from the encrypted "u_info" in the
                                // data. With empty data, a parse error or no name, confirming
                                // reports the failure as cancel does.
                                if(!TextUtils.isEmpty(response.data)){
                                    String vName = null;
                                    try {
                                        JSONObject dataJson = new JSONObject(response.data);
                                        String strUser = JsonUtils.getString(dataJson, "u_info");
                                        // u_info is decrypted with the key that AppKeyProvider
                                        // returns for the application context before it is parsed
                                        // as JSON.
                                        strUser = ConfigDecryptor.decrypt(strUser, AppKeyProvider.getInstance().getKey(MsdkManager.appContext));
                                        JSONObject userJson = new JSONObject(strUser);

                                        vName = JsonUtils.getString(userJson, "vname");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    if(!TextUtils.isEmpty(vName)){
                                        // A successful unfreeze shows a toast and restarts
                                        // one-click login. A failed unfreeze is reported like a
                                        // failed login.
                                        UnfreezeApi.unfreezeAccount(MsdkManager.appContext, vName, new JsonCallback() {
                                            @Override
                                            public void handleFail(int errorCode, String message) {
                                                notifyLoginFailed(message);
                                                if (view != null) {
                                                    view.onError(errorCode, message);
                                                }
                                            }

                                            @Override
                                            public void onBusinessSuccess(ApiResponse r) throws JSONException, UnsupportedEncodingException {
                                                ToastUtils.showShort(MsdkManager.appContext, MsdkManager.appContext.getString(ResourceUtils.getStringId("rsdk_unfreeze_account_tips_platform_success", MsdkManager.appContext)));
                                                LoginManager.getInstance().startOneClickLogin((Activity) MsdkManager.appContext);
                                            }
                                        });
                                        // Returning here keeps onCancel from running once the
                                        // unfreeze request has been sent.
                                        return;
                                    }
                                }
                                onCancel();
                            }

                            @Override
                            public void onCancel() {
                                // Cancel reports the frozen response's own message and code. Its
                                // 500 branch works as the one in handleFail does.
                                notifyLoginFailed(response.message);
                                if (view != null) {
                                    view.onError(response.code, response.message);
                                    if (response.code == 500) {
                                        view.fetchHelpId(response.message);
                                    }
                                }

                            }
                        }).setMessage(response.message).show();
                    }
                }
            }

            @Override
            public void onBusinessSuccess(ApiResponse r) {
                // The password argument is null here, and the flag is the inverse of the switch
                // flag, computed as in notifyLoginFailed.
                LoginManager.getInstance().onLoginResult((Activity) MsdkManager.appContext, ApiUrlHolder.SMS_LOGIN_URL, r.data, null,
                        !LoginManager.getInstance().isSwitchFlow(),new LoginManager.LoginFlowCallback() {

                    @Override
                    public void onSuccess() {
                        try {
                            // Tracking reads is_reg from the decrypted u_info. The string "true"
                            // records the registration event, and any other value records the
                            // plain login event. A missing is_reg records neither.
                            JSONObject rawJson = new JSONObject(r.data);
                            JSONObject userJson = null;
                            if (rawJson.has("u_info")) {
                                String userInfoStr = ConfigDecryptor.decrypt(rawJson.getString("u_info"), AppKeyProvider.getInstance().getKey(MsdkManager.appContext));
                                userJson = new JSONObject(userInfoStr);
                            }
                            if (userJson.has("is_reg")) {
                                if (TextUtils.equals("true", userJson.getString("is_reg"))) {
                                    TrackReporter.trackSessionNode(MsdkManager.appContext, ActivityUtils.getAppId(MsdkManager.appContext), "sdkDot",
                                            "sdkDot", "login_button_localnumber_reg_done_new",
                                            "", "", true, DotConstants.DotConfig.dotIds.get("login_button_localnumber_reg_done_new"));
                                } else {
                                    TrackReporter.trackSessionNode(MsdkManager.appContext, ActivityUtils.getAppId(MsdkManager.appContext), "sdkDot",
                                            "sdkDot", "login_button_localnumber_done_new",
                                            "", "", true, DotConstants.DotConfig.dotIds.get("login_button_localnumber_done_new"));
                                }
                            }
                        }catch (Exception e){
                            // Any exception from parsing, decryption or tracking is printed and
                            // swallowed, so the dialog below still closes.
                            e.printStackTrace();
                        }
                        if (view != null) {
                            view.closeDialog();
                        }
                    }

                    @Override
                    public void onFailed(String msg) {
                        if (view != null) {
                            view.onError(0, msg);
                        }
                    }
                });
            }

        });
    }

    @Override
    public void requestCaptcha(final String phone) {
        // The view's activity is preferred, and the application context cast to Activity is the
        // fallback.
        final Activity activity;
        if (view.getActivity() != null) {
            activity = view.getActivity();
        } else {
            activity = (Activity) MsdkManager.appContext;
        }

        // The captcha opens on any successful reply, whatever it contains. Only a failure stops
        // the flow, through onAuthCodeError.
        AccountApi.checkCaptchaRequired(activity, phone, new JsonCallback() {
            @Override
            public void handleFail(int errorCode, String message) {
                view.onAuthCodeError(errorCode, message);
            }

            @Override
            public void onBusinessSuccess(ApiResponse r) throws JSONException {
                // The fallback is null when MsdkManager.appContext is null, so an error is
                // reported instead of opening the captcha.
                if (activity == null) {
                    view.onAuthCodeError(0,"activity is null");
                } else {
                    // The "sms_login" scene opens with an empty request body, unlike the account
                    // flow, which passes its login body.
                    RequestHelper.showCaptcha(activity, "sms_login", "", new CaptchaCallback() {
                        @Override
                        public void onSuccess(Bundle args) {
                            String captToken = args.getString("capt_token");
                            String verifyTicket = args.getString("verify_ticket");

                            // These static fields tag the SMS send as a phone login in the login
                            // module until another flow overwrites them.
                            DataCollectConfig.module = "login";
                            DataCollectConfig.loginType = "phone";
                            DataCollectConfig.eventName = "login-phone-sms";
                            // The phone goes with the "login" purpose and the captcha proof. The
                            // proof is capt_token and verify_ticket joined by a dot when a ticket
                            // is present ("t1" and "v9" give "t1.v9"); otherwise it is the token
                            // alone.
                            AccountApi.sendLoginSms(activity, phone, "login", null, !TextUtils.isEmpty(verifyTicket) ? captToken + "." + verifyTicket : captToken, new JsonCallback() {
                                @Override
                                public void handleFail(int errorCode, String message) {
                                    view.onAuthCodeFailed(errorCode, message);
                                }

                                @Override
                                public void onBusinessSuccess(ApiResponse r) throws JSONException {
                                    // On success, the view receives the server's message, not its
                                    // data.
                                    view.onAuthCodeSuccess(r.message);
                                }
                            });
                        }

                        @Override
                        public void onCancel() {
                            // A cancelled captcha resets the view without reporting an error.
                            view.resetState();
                        }

                        @Override
                        public void onError(int code, String message) {
                            view.onAuthCodeFailed(code, message);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }


}

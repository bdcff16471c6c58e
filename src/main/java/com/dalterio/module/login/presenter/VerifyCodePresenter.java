/*
 * Drives phone verification-code login. One method asks the server to send a login code. The other
 * builds a login request, submits it with the code and the device type, and hands a successful
 * reply to LoginManager. Once LoginManager reports success, the presenter decrypts u_info from the
 * reply with the app key to learn whether the login also created an account, and tracks one of two
 * events before closing the dialog. Failures go to LoginManager, with the dialog's login mode, and
 * to the PhoneAuthCodeView.
 */
package com.dalterio.module.login.presenter;

import android.app.Activity;
import android.text.TextUtils;

import com.dalterio.framework.config.ActivityUtils;
import com.dalterio.framework.config.ApiUrlHolder;
import com.dalterio.framework.http.ApiResponse;
import com.dalterio.framework.http.JsonCallback;
import com.dalterio.framework.info.AppKeyProvider;
import com.dalterio.framework.utils.ConfigDecryptor;
import com.dalterio.module.login.AccountStorage;
import com.dalterio.module.login.LoginManager;
import com.dalterio.module.login.api.AccountApi;
import com.dalterio.module.login.contract.phone.PhoneActions;
import com.dalterio.module.forgetpwd.PhoneAuthCodeView;
import com.dalterio.module.track.DotConstants;
import com.dalterio.module.track.TrackReporter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 验证码登录业务处理类
 *
 */
public class VerifyCodePresenter implements PhoneActions {

    /**
     * Page that supplies the Activity, the dialog's login mode, and every result callback.
     */
    PhoneAuthCodeView view;

    public VerifyCodePresenter(PhoneAuthCodeView view) {
        this.view = view;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void sendVerifyCode(String phone) {
        // Code type "login" selects the login flow, as opposed to the findpwd type used by the
        // recovery presenters.
        AccountApi.requestVerifyCode(view.getActivity(), new JsonCallback() {
            @Override
            public void handleFail(int code, String msg) {
                view.onSendFailed(msg);
            }

            @Override
            public void onBusinessSuccess(ApiResponse apiResponse) {
                view.onCodeSent(apiResponse.message);
            }
        }, phone, "login", null);
    }

    @Override
    public void verifyCodeLogin(String phone, final String code, final String flag) {
        // Device type "0" becomes "1", and any other value becomes "2".
        String type = ActivityUtils.getDeviceType(view.getActivity()).equals("0") ? "1" : "2";
        String request;
        try {
            // With no flag, the request holds only the phone. With a flag, it is built as a login
            // request with flag in the password position, and flag is also passed to LoginManager
            // later.
            if (TextUtils.isEmpty(flag)) {
                request = AccountStorage.buildVnameRequest(view.getActivity(), phone);
            } else {
                request = AccountStorage.buildLoginRequest(view.getActivity(), phone, flag);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A build failure is reported to LoginManager as a failed login and to the page, and
            // no request is sent.
            LoginManager.getInstance().onLoginFailed(view.getActivity(), "make request error.",view.dialog.getCallback().loginMode);
            view.onError( 0,"make request error.");
            return;
        }
        AccountApi.loginWithVerifyCode(view.getActivity(), new JsonCallback() {
            @Override
            public void handleFail(int code, String msg) {
                // Every failure is reported to LoginManager and the page; a 500 code also passes
                // the message to checkAccountId.
                LoginManager.getInstance().onLoginFailed(view.getActivity(), msg, view.dialog.getCallback().loginMode);
                view.onError(code, msg);
                if (code == 500) {
                    view.checkAccountId(msg);
                }
            }

            @Override
            public void onBusinessSuccess(ApiResponse apiResponse) {
                Activity activity = view.getActivity();
                // onSuccess reads apiResponse.data from this same reply again after LoginManager
                // finishes its own handling.
                LoginManager.getInstance().onLoginResult(activity, ApiUrlHolder.VERIFY_LOGIN_ACTION,apiResponse.data, flag, view.dialog.getCallback().loginMode, new LoginManager.LoginFlowCallback() {
                    @Override
                    public void onSuccess() {
                        try {
                            JSONObject jsonObject = new JSONObject(apiResponse.data);
                            JSONObject uInfoObject =null;
                            if(jsonObject.has("u_info")){
                                String uInfo = jsonObject.getString("u_info");
                                // u_info is decrypted with the app key from AppKeyProvider, and
                                // the result must parse as JSON.
                                String decrypt = ConfigDecryptor.decrypt(uInfo, AppKeyProvider.getInstance().getAppKey(view.getActivity()));
                                uInfoObject = new JSONObject(decrypt);
                            }
                            // report only when the server tells whether this login registered a new account
                            if(uInfoObject.has("is_reg")){
                                // Only the exact string "true" counts as a registration; any other
                                // value tracks the plain login event.
                                boolean isReg = TextUtils.equals("true",uInfoObject.getString("is_reg"));
                                if(isReg){
                                    TrackReporter.trackSessionNode(view.getActivity(), ActivityUtils.getDeviceId(view.getActivity()), "sdkDot", "sdkDot", "login_verification_code_login_reg_done", "", "", true,
                                            DotConstants.DotConfig.eventParams.get("login_verification_code_login_reg_done"));
                                }else{
                                    TrackReporter.trackSessionNode(view.getActivity(), ActivityUtils.getDeviceId(view.getActivity()), "sdkDot", "sdkDot", "login_verification_code_login_done", "", "", true,
                                            DotConstants.DotConfig.eventParams.get("login_verification_code_login_done"));
                                }
                            }
                        }catch (Exception e){
                            // Any failure while decrypting, parsing, or reading u_info only prints
                            // the stack trace, so tracking is skipped but the dialog still closes.
                            e.printStackTrace();
                        }
                        // The dialog closes on every LoginManager success, whether or not an event
                        // was tracked.
                        view.closeDialog();
                    }

                    @Override
                    public void onFailed(String msg) {
                        // A LoginManager failure after a successful server reply is shown with
                        // code 0.
                        view.onError(0, msg);
                    }
                });
            }
        }, request, code, type);
    }

}

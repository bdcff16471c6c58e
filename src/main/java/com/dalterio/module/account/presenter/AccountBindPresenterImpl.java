/*
 * Presenter for the binding screen. Each public method starts one AccountApi request and turns its
 * outcome into a call on the BindView it was built with. Request-layer failures arrive in
 * handleFail and go to the view with the server message. Successes arrive in onBusinessSuccess.
 * verifyCode also parses the body to set two flags. bindAccount and bindPhone catch a
 * JSONException thrown while the request is being built and report it with a fixed message. No
 * state is kept between calls beyond the activity and view, and attach and detach do nothing.
 */
package com.dalterio.module.account.presenter;

import android.app.Activity;

import com.dalterio.framework.config.ApiUrlHolder;
import com.dalterio.framework.http.ApiResponse;
import com.dalterio.framework.http.JsonCallback;
import com.dalterio.module.account.contract.bind.BindPresenter;
import com.dalterio.module.account.contract.bind.BindView;
import com.dalterio.module.login.api.AccountApi;
import com.dalterio.module.login.config.SdkConfig;
import com.dalterio.module.track.TrackReporter;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountBindPresenterImpl implements BindPresenter {

    /**
     * The activity is passed to every AccountApi call and to TrackReporter. It is kept for the
     * presenter's lifetime, since detach does not clear it.
     */
    private Activity activity;
    private BindView view;

    public AccountBindPresenterImpl(Activity activity, BindView view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void attach() {

    }

    @Override
    public void verifyCode(String userName, String code) {
        com.dalterio.module.login.api.AccountApi.verifyCode(activity, userName, code, new JsonCallback() {
            @Override
            public void handleFail(int errorCode, String msg) {
                view.onVerifyError(msg);
            }

            @Override
            public void onBusinessSuccess(ApiResponse response){
                try{
                    JSONObject object = new JSONObject(response.body);
                    // Both flags start false, so a code of 201 or any unlisted value reports
                    // (false, false).
                    boolean validate = false;
                    boolean canBind = false;
                    if(object.has("code")) {
                        String state = object.getString("code");
                        // Traced mapping: "200" gives validate=false, canBind=true. "202" and
                        // "203" both give true, true.
                        switch (state) {
                            case "200":
                                canBind = true;
                                break;
                            case "201":
                                break;
                            case "202":
                                validate = true;
                                canBind = true;
                                break;
                            case "203":
                                validate = true;
                                canBind = true;
                                break;
                            default:
                                break;
                        }
                        // This call sits inside the has check, so a body with no code key produces
                        // no view callback at all.
                        view.onVerifyResult(validate, canBind, response.data);
                    }
                }catch (JSONException e){
                    // A body that is not a JSON object lands here. The format error is tracked,
                    // and the view gets a fixed message instead of the server's.
                    e.printStackTrace();
                    TrackReporter.reportResponseFormatError(activity, ApiUrlHolder.BIND_RESPONSE_ERROR);
                    view.onVerifyError("数据解析错误！");
                }
            }
        });
    }

    @Override
    public void sendBindCode(String userName) {
        // sendBindCode takes the callback before its arguments. The purpose "bind" and
        // SdkConfig.appId are fixed here, so only the user name varies.
        com.dalterio.module.login.api.AccountApi.sendBindCode(activity, new JsonCallback() {
            @Override
            public void handleFail(int errorCode, String msg) {
                view.onSendCodeError(msg);
            }

            @Override
            public void onBusinessSuccess(ApiResponse response) {
                view.onSendCodeSuccess(response.data);
            }
        }, userName, "bind", SdkConfig.appId);
    }

    @Override
    public void bindAccount(String phone, String code) {
        // The try only covers building the request. AccountApi.bindAccount declares JSONException,
        // and if it is thrown the view gets onError before anything is sent.
        try{
            AccountApi.bindAccount(activity, phone, code, new JsonCallback() {
                @Override
                public void handleFail(int errorCode, String msg) {
                    // The ACCOUNT tag lets the view tell this result apart from bindPhone's, which
                    // uses PHONE with the same two callbacks.
                    view.onError("ACCOUNT", msg);
                }

                @Override
                public void onBusinessSuccess(ApiResponse response) {
                    view.onSuccess("ACCOUNT", response.data);
                }
            });
        }catch (JSONException e){
            e.printStackTrace();
            view.onError("ACCOUNT", "账号绑定数据组装异常！");
        }
    }

    @Override
    public void bindPhone(String userName, String code, String sign) {
        try{
            AccountApi.bindPhone(activity, userName, code, sign, new JsonCallback() {
                @Override
                public void handleFail(int errorCode, String msg) {
                    view.onError("PHONE", msg);
                }

                @Override
                public void onBusinessSuccess(ApiResponse response) {
                    view.onSuccess("PHONE", response.data);
                }
            });
        }catch (JSONException e){
            e.printStackTrace();
            view.onError("PHONE", "手机绑定数据组装异常！");
        }
    }

    @Override
    public void detach() {

    }
}

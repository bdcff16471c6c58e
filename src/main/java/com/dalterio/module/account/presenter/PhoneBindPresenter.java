/*
 * Drives binding a phone in three steps: check the password in exchange for a token, send a "bind"
 * SMS code, then bind with that code. Failures reach PhoneBindView.onStepError with the label of
 * the failing step ("check", "code" or "bind_phone"), whether they come from the server, from
 * parsing or from building the request. Each method is one separate AccountApi call, and the
 * presenter stores nothing between steps.
 */
package com.dalterio.module.account.presenter;

import android.app.Activity;

import com.dalterio.framework.config.ApiUrlHolder;
import com.dalterio.framework.http.ApiResponse;
import com.dalterio.framework.http.JsonCallback;
import com.dalterio.module.account.contract.bind.PhoneBindContract;
import com.dalterio.module.account.contract.bind.PhoneBindView;
import com.dalterio.module.login.api.AccountApi;
import com.dalterio.module.login.config.SdkConfig;
import com.dalterio.module.track.TrackReporter;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneBindPresenter implements PhoneBindContract {
    private Activity activity;
    private PhoneBindView view;

    public PhoneBindPresenter(Activity activity, PhoneBindView view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void attach() {
    }

    @Override
    public void detach() {
    }

    @Override
    public void verifyPassword(String password) {
        try {
            AccountApi.verifyPassword(activity, password, new JsonCallback() {
                @Override
                public void handleFail(int code, String msg) {
                    view.onStepError("check", msg);
                }

                @Override
                public void onBusinessSuccess(ApiResponse ap) {
                    try {
                        // "f_token" is required. If it is missing, getString throws and the
                        // failure is reported as a format error under "check".
                        String token = new JSONObject(ap.data).getString("f_token");
                        view.onPasswordVerified(token, ap.message);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        TrackReporter.reportResponseFormatError(activity, ApiUrlHolder.VERIFY_PASSWORD_URL);
                        view.onStepError("check", "校验密码服务端数据解析异常！");
                    }
                }
            });
        } catch (JSONException e1) {
            e1.printStackTrace();
            view.onStepError("check", "校验密码数据组装异常！");
        }
    }

    @Override
    public void sendCode(String phone, String checkId) {
        // Uses the "bind" scene with SdkConfig.appId; only the phone comes from the caller.
        AccountApi.sendSmsCode(activity, new JsonCallback() {
            @Override
            public void handleFail(int code, String msg) {
                view.onStepError("code", msg);
            }

            @Override
            public void onBusinessSuccess(ApiResponse ap) {
                view.onCodeSent(ap.message);
            }
        }, phone, "bind", SdkConfig.appId);
    }

    @Override
    public void bindPhone(String code, String phone, String codeBizId, String checkId) {
        try {
            // Sends phone, code and codeBizId in that order, which differs from this method's
            // parameter order.
            AccountApi.bindPhone(activity, phone, code, codeBizId, new JsonCallback() {
                @Override
                public void handleFail(int code, String msg) {
                    view.onStepError("bind_phone", msg);
                }

                @Override
                public void onBusinessSuccess(ApiResponse ap) {
                    view.onPhoneBound(ap.message);
                }
            });
        } catch (JSONException e1) {
            e1.printStackTrace();
            view.onStepError("bind_phone", "绑定手机组装数据异常！");
        }
    }
}

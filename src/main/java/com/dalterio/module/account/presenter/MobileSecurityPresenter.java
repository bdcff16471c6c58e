/*
 * Runs the steps for binding or changing the account phone: sending SMS codes, checking a code in
 * exchange for a token, and submitting the bind or change. Each method makes one AccountApi call.
 * Its callback reports success through a step-specific BoundView method and failure through
 * onStepError with a fixed step label, so the view can tell which step failed from the label
 * alone. JSONExceptions thrown while building a request are caught in each method and reported
 * under that method's label with a fixed message.
 */
package com.dalterio.module.account.presenter;

import android.app.Activity;

import com.dalterio.framework.config.ApiUrlHolder;
import com.dalterio.framework.http.ApiResponse;
import com.dalterio.framework.http.JsonCallback;
import com.dalterio.module.account.contract.bound.BoundPresenter;
import com.dalterio.module.account.contract.bound.BoundView;
import com.dalterio.module.login.api.AccountApi;
import com.dalterio.module.login.config.SdkConfig;
import com.dalterio.module.track.TrackReporter;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileSecurityPresenter implements BoundPresenter {
    private Activity activity;
    private BoundView view;

    public MobileSecurityPresenter(Activity activity, BoundView view) {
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
    public void sendBindCode(String phone, String affectedPhone) {
        // Sends the code under the "bind" scene with SdkConfig.appId; failures carry the label
        // "3".
        AccountApi.sendSmsCode(activity, new JsonCallback() {
            @Override
            public void handleFail(int code, String msg) {
                view.onStepError("3", msg);
            }

            @Override
            public void onBusinessSuccess(ApiResponse ap) {
                view.onBindCodeSent(ap.message);
            }
        }, phone, "bind", SdkConfig.appId);
    }

    @Override
    public void sendConfirmCode(String phone, String action) {
        // Same request as sendBindCode but with the "confirm" scene and the label "1"; success
        // goes to onConfirmCodeSent.
        AccountApi.sendSmsCode(activity, new JsonCallback() {
            @Override
            public void handleFail(int code, String msg) {
                view.onStepError("1", msg);
            }

            @Override
            public void onBusinessSuccess(ApiResponse ap) {
                view.onConfirmCodeSent(ap.message);
            }
        }, phone, "confirm", SdkConfig.appId);
    }

    @Override
    public void sendNewBindCode(String phone, String action) {
        // Uses the same "bind" scene and appId as sendBindCode. Only the failure label "2" and the
        // onNewBindCodeSent callback tell the two apart.
        AccountApi.sendSmsCode(activity, new JsonCallback() {
            @Override
            public void handleFail(int code, String msg) {
                view.onStepError("2", msg);
            }

            @Override
            public void onBusinessSuccess(ApiResponse ap) {
                view.onNewBindCodeSent(ap.message);
            }
        }, phone, "bind", SdkConfig.appId);
    }

    @Override
    public void verifyConfirmCode(String phone, String code, String codeBizId) {
        try {
            // AccountApi.verifyCode takes code before phone, the reverse of this method's
            // parameter order, and then codeBizId.
            AccountApi.verifyCode(activity, code, phone, codeBizId, new JsonCallback() {
                @Override
                public void handleFail(int code, String msg) {
                    view.onStepError("4", msg);
                }

                @Override
                public void onBusinessSuccess(ApiResponse ap) {
                    try {
                        // The "f_token" key is required. Without it getString throws, and the step
                        // fails under label "4" as a format error reported to TrackReporter.
                        String token = new JSONObject(ap.data).getString("f_token");
                        view.onTokenReceived(token, ap.message);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        TrackReporter.reportResponseFormatError(activity, ApiUrlHolder.VERIFY_CODE_URL);
                        view.onStepError("4", "验证验证码解析服务端数据异常！");
                    }
                }
            });
        } catch (JSONException e1) {
            e1.printStackTrace();
            view.onStepError("4", "验证验证码组装数据异常！");
        }
    }

    @Override
    public void changePhone(String token, String phone, String bindCode, String bizId) {
        try {
            // Arguments are sent as phone, token, bindCode, which is not this method's parameter
            // order; mixing them up would send the token as the phone.
            AccountApi.changePhone(activity, phone, token, bindCode, new JsonCallback() {
                @Override
                public void handleFail(int code, String msg) {
                    view.onStepError("6", msg);
                }

                @Override
                public void onBusinessSuccess(ApiResponse ap) {
                    view.onPhoneChanged(ap.message);
                }
            });
        } catch (JSONException e1) {
            e1.printStackTrace();
            view.onStepError("6", "改绑手机组装数据异常！");
        }
    }

    @Override
    public void bindPhone(String code, String phone, String codeBizId, String action) {
        try {
            // Sends phone, code and codeBizId in that order, which differs from the parameter
            // list; failures carry the label "5".
            AccountApi.bindPhone(activity, phone, code, codeBizId, new JsonCallback() {
                @Override
                public void handleFail(int code, String msg) {
                    view.onStepError("5", msg);
                }

                @Override
                public void onBusinessSuccess(ApiResponse ap) {
                    view.onPhoneBound(ap.message);
                }
            });
        } catch (JSONException e1) {
            e1.printStackTrace();
            view.onStepError("5", "绑定手机组装数据异常！");
        }
    }
}

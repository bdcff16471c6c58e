/*
 * Handles changing the password: verifyPassword exchanges the current password for a token, and
 * changePassword submits the old and new passwords. Every failure, whether from the server, from
 * parsing or from building the request, goes to the single onError callback. The view can tell
 * these failures apart only by their message.
 */
package com.dalterio.module.account.presenter;

import android.app.Activity;

import com.dalterio.framework.config.ApiUrlHolder;
import com.dalterio.framework.http.ApiResponse;
import com.dalterio.framework.http.JsonCallback;
import com.dalterio.module.account.contract.password.PasswordChangePresenter;
import com.dalterio.module.account.contract.password.PasswordChangeView;
import com.dalterio.module.login.api.AccountApi;
import com.dalterio.module.track.TrackReporter;

import org.json.JSONException;
import org.json.JSONObject;

public class PasswordPresenter implements PasswordChangePresenter {
    private Activity activity;
    private PasswordChangeView view;

    public PasswordPresenter(Activity activity, PasswordChangeView view) {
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
                    view.onError(msg);
                }

                @Override
                public void onBusinessSuccess(ApiResponse ap) {
                    try {
                        // The token is required. A response without "f_token" is reported to
                        // TrackReporter as a format error for the verify-password endpoint.
                        String token = new JSONObject(ap.data).getString("f_token");
                        view.onVerified(token, ap.message);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        TrackReporter.reportResponseFormatError(activity, ApiUrlHolder.VERIFY_PASSWORD_URL);
                        view.onError("校验密码服务端数据解析异常！");
                    }
                }
            });
        } catch (JSONException e1) {
            e1.printStackTrace();
            view.onError("校验密码数据组装异常！");
        }
    }

    @Override
    public void changePassword(String oldPassword, String newPassword) {
        try {
            // AccountApi.changePassword takes the new password before the old one, the reverse of
            // this method's parameters. Swapping them would submit the old password as the new
            // one.
            AccountApi.changePassword(activity, newPassword, oldPassword, new JsonCallback() {
                @Override
                public void handleFail(int code, String msg) {
                    view.onError(msg);
                }

                @Override
                public void onBusinessSuccess(ApiResponse ap) {
                    view.onChanged(ap.message);
                }
            });
        } catch (JSONException e1) {
            e1.printStackTrace();
            view.onError("修改密码数据组装异常！");
        }
    }
}

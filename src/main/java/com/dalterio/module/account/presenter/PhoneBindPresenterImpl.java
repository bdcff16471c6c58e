/*
 * Presenter for the bind-account screen. It makes the same AccountApi calls as
 * AccountBindPresenterImpl but reports to a BindAccountContractView. sendPhoneCode, bindPhone and
 * bindAccount each start one request and forward its result with a tag. No state is kept, and
 * attach and detach do nothing.
 */
package com.dalterio.module.account.presenter;

import android.app.Activity;

import com.dalterio.framework.http.ApiResponse;
import com.dalterio.framework.http.JsonCallback;
import com.dalterio.module.account.contract.bindaccount.BindAccountContractView;
import com.dalterio.module.account.contract.bindaccount.BindAccountPresenter;
import com.dalterio.module.login.api.AccountApi;
import com.dalterio.module.login.config.SdkConfig;

import org.json.JSONException;

public class PhoneBindPresenterImpl implements BindAccountPresenter {

    private Activity activity;
    private BindAccountContractView view;

    public PhoneBindPresenterImpl(Activity activity, BindAccountContractView view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void attach() {

    }

    @Override
    public void sendPhoneCode(String phone) {
        // The purpose "bind" and SdkConfig.appId are fixed, so only the phone varies. Failures are
        // tagged CODE, while success has its own onSendCodeSuccess callback.
        com.dalterio.module.login.api.AccountApi.sendBindCode(activity, new JsonCallback() {
            @Override
            public void handleFail(int errorCode, String msg) {
                view.onError("CODE", msg);
            }

            @Override
            public void onBusinessSuccess(ApiResponse response) {
                view.onSendCodeSuccess(response.data);
            }
        }, phone, "bind", SdkConfig.appId);
    }

    @Override
    public void bindPhone(String userName, String code, String sign) {
        try{
            // This AccountApi call declares JSONException, so a build failure is caught below and
            // reported with the PHONE tag and a fixed message.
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
    public void bindAccount(String phone, String code) {
        try{
            AccountApi.bindAccount(activity, phone, code, new JsonCallback() {
                @Override
                public void handleFail(int errorCode, String msg) {
                    // Failures here are tagged ACTION but success is tagged ACCOUNT, so a view
                    // that matches on tags must handle both for this request.
                    view.onError("ACTION", msg);
                }

                @Override
                public void onBusinessSuccess(ApiResponse response) {
                    view.onSuccess("ACCOUNT", response.data);
                }
            });
        }catch (JSONException e){
            e.printStackTrace();
            // A build failure uses the same ACTION tag as a request failure.
            view.onError("ACTION", "账号绑定数据组装异常！");
        }
    }

    @Override
    public void detach() {

    }
}

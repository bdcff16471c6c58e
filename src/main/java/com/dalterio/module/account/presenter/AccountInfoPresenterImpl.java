/*
 * Presenter for the account information screen. Each load method issues one AccountApi request and
 * reports either the parsed result or an error tagged with the section name to the
 * AccountInfoView. Most loaders act in onBusinessSuccess only when response.code is 200. They read
 * named fields from response.body with JSONObject, and on a parse failure they report a
 * per-endpoint key through TrackReporter before telling the view. loadBindInfo also writes static
 * flags in AccountSafeState, so its result outlives this presenter. The methods are independent of
 * each other, and attach and detach do nothing.
 */
package com.dalterio.module.account.presenter;

import android.app.Activity;

import com.dalterio.framework.config.ActivityUtils;
import com.dalterio.framework.config.ApiUrlHolder;
import com.dalterio.framework.http.ApiResponse;
import com.dalterio.framework.http.JsonCallback;
import com.dalterio.module.account.bean.AccountBindInfo;
import com.dalterio.module.account.bean.BaseInfo;
import com.dalterio.module.account.bean.BindInfo;
import com.dalterio.module.account.bean.UserInfo;
import com.dalterio.module.account.contract.info.AccountInfoPresenter;
import com.dalterio.module.account.contract.info.AccountInfoView;
import com.dalterio.module.login.api.AccountApi;
import com.dalterio.module.floating.AccountSafeState;
import com.dalterio.module.track.TrackReporter;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountInfoPresenterImpl implements AccountInfoPresenter{

    private Activity activity;
    private AccountInfoView view;

    public AccountInfoPresenterImpl(Activity activity, AccountInfoView view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void attach() {

    }

    @Override
    public void loadBaseInfo() {
        try {
            AccountApi.getBaseInfo(activity, new JsonCallback() {

                @Override
                public void handleFail(int code, String msg) {
                    // The loaders drop the failure message (null), so only the tag tells the view
                    // which section failed.
                    view.onError("BASE_INFO", null);
                }

                @Override
                public void onBusinessSuccess(ApiResponse response){
                    // A success with any other code gives no view callback, and the section keeps
                    // whatever it showed before.
                    if (response.code == 200) {
                        try{
                            JSONObject object = new JSONObject(response.body);
                            BaseInfo baseInfo = new BaseInfo();
                            // getString throws if a key is missing, so a body lacking avatar or
                            // nickname goes to the catch rather than showing half a record. Avatar
                            // is stored in key and nickname in config.
                            baseInfo.key = object.getString("avatar");
                            baseInfo.config = object.getString("nickname");
                            view.showBaseInfo(baseInfo);
                        }catch (JSONException e){
                            e.printStackTrace();
                            TrackReporter.reportResponseFormatError(activity, ApiUrlHolder.BASE_INFO_ERROR);
                            view.onError("BASE_INFO", null);
                        }
                    }
                }
            });
        } catch (JSONException e) {
            // This is thrown while the request is built, before anything is sent. It is reported
            // with the same tag and null message as a response failure.
            e.printStackTrace();
            view.onError("BASE_INFO", null);
        }

    }

    @Override
    public void loadExtraInfo() {
        try{
            AccountApi.getUserDetail(activity, new JsonCallback() {

                @Override
                public void handleFail(int code, String msg) {
                    view.onError("EXTRA_INFO", null);
                }

                @Override
                public void onBusinessSuccess(ApiResponse response) {
                    if (response.code == 200) {
                        try{
                            JSONObject object = new JSONObject(response.body);
                            BindInfo info = new BindInfo();
                            // All five keys are required. One missing key discards the whole
                            // record and reports EXTRA_INFO.
                            info.sex = object.getString("sex");
                            info.birthday = object.getString("birthday");
                            info.country = object.getString("country");
                            info.province = object.getString("province");
                            info.city = object.getString("city");
                            view.showExtraInfo(info);
                        }catch (JSONException e){
                            e.printStackTrace();
                            TrackReporter.reportResponseFormatError(activity, ApiUrlHolder.DETAIL_ERROR);
                            view.onError("EXTRA_INFO", null);
                        }
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            view.onError("EXTRA_INFO", null);
        }

    }

    @Override
    public void loadVip() {
        try {
            AccountApi.getVipInfo(activity, new JsonCallback() {

                @Override
                public void handleFail(int code, String msg) {
                    view.onError("VIP", null);
                }

                @Override
                public void onBusinessSuccess(ApiResponse response){
                    if (response.code == 200) {
                        try {
                            JSONObject object = new JSONObject(response.body);
                            UserInfo user = new UserInfo();
                            user.balance = object.getString("balance");
                            user.totalMoney = object.getString("total_money");
                            user.diffMoney = object.getString("diff_money");
                            user.vipLevel = object.getString("vip_level");
                            user.upperLevel = object.getString("upper_level");
                            // The key read here is precent, and the lookup must match the body's
                            // key exactly for the parse to succeed.
                            user.percent = object.getString("precent");
                            user.balanceScore = object.getString("balance_score");
                            view.showVipInfo(user);
                        }catch (JSONException e){
                            e.printStackTrace();
                            TrackReporter.reportResponseFormatError(activity, ApiUrlHolder.VIP_INFO_ERROR);
                            view.onError("VIP", null);
                        }
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            // Unlike the response-side failures above, a build failure here passes a fixed message
            // to the view.
            view.onError("VIP", "VIP数据组装异常！");
        }
    }

    @Override
    public void checkSignIn() {
        // There is no try here, so this AccountApi call declares no checked JSONException.
        AccountApi.checkSignIn(activity, new JsonCallback() {

            @Override
            public void handleFail(int code, String msg) {
                view.onError("CHECK_SIGN_IN", null);
            }

            @Override
            public void onBusinessSuccess(ApiResponse response) {
                if (response.code == 200) {
                    // The body is compared as raw text. Only exactly "true" counts as signed,
                    // while "TRUE", " true" or a null body give false.
                    boolean signed = "true".equals(response.body);
                    view.showSignInState(signed);
                }
            }
        });
    }

    @Override
    public void loadSignIn() {
        AccountApi.getSignIn(activity, new JsonCallback() {
            @Override
            public void handleFail(int code, String msg) {
                view.onError("SIGN_IN", msg);
            }

            @Override
            public void onBusinessSuccess(ApiResponse response) {
                if (response.code == 200) {
                    // response.data is passed through without being parsed here.
                    view.showSignIn(response.data);
                }
            }
        });
    }

    @Override
    public void loadBindInfo() {
        try{
            AccountApi.getBindInfo(activity, new JsonCallback() {

                @Override
                public void handleFail(int code, String msg) {
                    // bindChecked is set only while the activity is still valid, so a result
                    // arriving after the screen is gone leaves it untouched. It is set on failure
                    // as well as on success.
                    if (ActivityUtils.isActivityValid(activity)) {
                        AccountSafeState.bindChecked = true;
                    }
                    view.onError("BIND_INFO", null);
                }

                @Override
                public void onBusinessSuccess(ApiResponse response){
                    // Unlike the other loaders, there is no code == 200 check here; every business
                    // success is parsed.
                    try{
                        AccountBindInfo info = new AccountBindInfo();
                        JSONObject object = new JSONObject(response.body);
                        // Each key is optional, and a present key both fills the info and raises
                        // its shared flag. This method only ever sets the flags to true, so a
                        // later body without mobile leaves an earlier true in place.
                        if (object.has("mobile")) {
                            info.mobile = object.getString("mobile");
                            AccountSafeState.mobileBound = true;
                        }
                        if (object.has("id")) {
                            info.id = object.getString("id");
                            AccountSafeState.idBound = true;
                        }
                        if (ActivityUtils.isActivityValid(activity)) {
                            AccountSafeState.bindChecked = true;
                        }
                        // For a body of {}, the view gets an empty info, and only bindChecked may
                        // change.
                        view.showBindInfo(info);
                    }catch (JSONException e){
                        e.printStackTrace();
                        TrackReporter.reportResponseFormatError(activity, ApiUrlHolder.BIND_INFO_ERROR);
                        view.onError("BIND_INFO", null);
                    }

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            view.onError("BIND_INFO", null);
        }

    }

    @Override
    public void loadPasswordState() {
        com.dalterio.module.login.api.AccountApi.getPasswordState(activity, new JsonCallback() {

            @Override
            public void handleFail(int code, String msg) {
                view.onPasswordStateError(msg);
            }

            @Override
            public void onBusinessSuccess(ApiResponse response){
                try {
                    JSONObject object = new JSONObject(response.body);
                    // Defaults apply when keys are absent, so a body of {} reports (true, "").
                    boolean isEmpty = true;
                    if (object.has("is_empty")) {
                        isEmpty = object.getBoolean("is_empty");
                    }
                    String pwd = "";
                    if (object.has("pwd")) {
                        pwd = object.getString("pwd");
                    }
                    view.showPasswordState(isEmpty, pwd);
                }catch (JSONException e){
                    e.printStackTrace();
                    TrackReporter.reportResponseFormatError(activity, ApiUrlHolder.PASSWORD_STATE_ERROR);
                    // This passes a null message, whereas handleFail passes the server's msg.
                    view.onPasswordStateError(null);
                }
            }
        });
    }

    @Override
    public void verifyPassword(String password) {
        try{
            AccountApi.verifyPassword(activity, password, new JsonCallback() {

                @Override
                public void handleFail(int code, String msg) {
                    view.onVerifyError(msg);
                }

                @Override
                public void onBusinessSuccess(ApiResponse response){
                    try{
                        JSONObject object = new JSONObject(response.body);
                        // f_token is required, and its value goes to the view as the key along
                        // with response.data.
                        String key = object.getString("f_token");
                        view.onVerifySuccess(key, response.data);
                    }catch (JSONException e){
                        e.printStackTrace();
                        TrackReporter.reportResponseFormatError(activity, ApiUrlHolder.VERIFY_PASSWORD_ERROR);
                        // A fixed message is used here, separate from the build-time one below, so
                        // the two failures stay distinguishable.
                        view.onVerifyError("校验密码服务端数据解析异常！");
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            view.onVerifyError("校验密码数据组装异常！");
        }

    }

    @Override
    public void detach() {

    }
}

/*
 * Drives the account screen by sending account, binding, password, code and third-party-login
 * requests through AccountApi and turning each asynchronous JsonCallback outcome into one call on
 * the IAccountView. Each request method stands alone: it builds its callback, handleFail passes
 * the server message on, and onBusinessSuccess parses ap.data as a JSON object before telling the
 * view. Only the account-info load touches shared state, by writing flags into the static
 * AccountSafeState. Parse failures go to TrackReporter with the matching endpoint constant and
 * reach the view as an error.
 */
package com.dalterio.module.account.presenter;

import android.app.Activity;

import com.dalterio.framework.config.ActivityUtils;
import com.dalterio.framework.config.ApiUrlHolder;
import com.dalterio.framework.http.ApiResponse;
import com.dalterio.framework.http.JsonCallback;
import com.dalterio.module.account.contract.account.IAccountPresenter;
import com.dalterio.module.account.contract.account.IAccountView;
import com.dalterio.module.floating.AccountSafeState;
import com.dalterio.module.account.bean.AccountBindInfo;
import com.dalterio.module.track.TrackReporter;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountPresenter implements IAccountPresenter {
    /**
     * Kept for the presenter's lifetime and used in two ways: as the request context, and for the
     * activity-alive check before AccountSafeState is written.
     */
    private Activity activity;
    /**
     * Every callback below dereferences this, so it must be non-null for as long as requests may
     * still complete.
     */
    private IAccountView view;

    public AccountPresenter(Activity activity, IAccountView view) {
        this.activity = activity;
        this.view = view;
    }

    /**
     * Both lifecycle hooks are empty, so requests can be issued without calling attach first.
     */
    @Override
    public void attach() {
    }

    @Override
    public void loadAccount() {
        // AccountApi.loadAccountInfo can throw JSONException while it builds the request, before
        // any callback runs; that path reports an error with a null message.
        try {
            com.dalterio.module.login.api.AccountApi.loadAccountInfo(activity, new JsonCallback() {
                @Override
                public void handleFail(int code, String msg) {
                    // The refresh flag is raised only while the activity is still alive, but the
                    // view is notified whether or not that check passes.
                    if (ActivityUtils.isActive(AccountPresenter.this.activity)) {
                        AccountSafeState.refreshNeeded = true;
                    }
                    view.onAccountError(msg);
                }

                @Override
                public void onBusinessSuccess(ApiResponse ap) {
                    try {
                        // Both keys are optional. A missing "mobile" or "id" leaves that field
                        // null and leaves the matching AccountSafeState flag as it was, so this
                        // code only ever sets those flags to true. For example, {"id":"7"} sets
                        // info.id and hasId, while hasMobile keeps its earlier value.
                        AccountBindInfo info = new AccountBindInfo();
                        JSONObject obj = new JSONObject(ap.data);
                        if (obj.has("mobile")) {
                            info.mobile = obj.getString("mobile");
                            AccountSafeState.hasMobile = true;
                        }
                        if (obj.has("id")) {
                            info.id = obj.getString("id");
                            AccountSafeState.hasId = true;
                        }
                        // This is the same alive-guarded refresh flag as in handleFail, set after
                        // parsing, so both a success and a failure ask for a refresh.
                        if (ActivityUtils.isActive(AccountPresenter.this.activity)) {
                            AccountSafeState.refreshNeeded = true;
                        }
                        view.onAccountLoaded(info);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        TrackReporter.reportResponseFormatError(activity, ApiUrlHolder.ACCOUNT_INFO_URL);
                        view.onAccountError(null);
                    }
                }
            });
        } catch (JSONException e1) {
            e1.printStackTrace();
            view.onAccountError(null);
        }
    }

    @Override
    public void detach() {
    }

    /**
     * Loads the third-party binding ids. Unlike loadAccount it writes no shared state, and a
     * missing "wxu" or "qqu" key leaves that field null in the AccountBindInfo passed to the view.
     */
    @Override
    public void loadBindStatus() {
        try {
            com.dalterio.module.login.api.AccountApi.loadBindStatus(activity, new JsonCallback() {
                @Override
                public void handleFail(int code, String msg) {
                    view.onBindError(msg);
                }

                @Override
                public void onBusinessSuccess(ApiResponse ap) {
                    try {
                        AccountBindInfo info = new AccountBindInfo();
                        JSONObject obj = new JSONObject(ap.data);
                        if (obj.has("wxu")) {
                            info.wxu = obj.getString("wxu");
                        }
                        if (obj.has("qqu")) {
                            info.qqu = obj.getString("qqu");
                        }
                        view.onBindLoaded(info);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        TrackReporter.reportResponseFormatError(activity, ApiUrlHolder.BIND_STATUS_URL);
                        view.onBindError(null);
                    }
                }
            });
        } catch (JSONException e1) {
            e1.printStackTrace();
            view.onBindError(null);
        }
    }

    @Override
    public void loadPasswordStatus() {
        // There is no outer try here because this AccountApi call declares no checked
        // JSONException.
        com.dalterio.module.login.api.AccountApi.loadPasswordStatus(activity, new JsonCallback() {
            @Override
            public void handleFail(int code, String msg) {
                view.onPasswordError(msg);
            }

            @Override
            public void onBusinessSuccess(ApiResponse ap) {
                try {
                    JSONObject obj = new JSONObject(ap.data);
                    // Defaults apply when keys are missing: is_empty counts as true and pwd as an
                    // empty string. So {"is_empty":false} gives onPasswordStatus(false, "") and {}
                    // gives onPasswordStatus(true, "").
                    boolean isEmpty = true;
                    if (obj.has("is_empty")) {
                        isEmpty = obj.getBoolean("is_empty");
                    }
                    String pwd = "";
                    if (obj.has("pwd")) {
                        pwd = obj.getString("pwd");
                    }
                    view.onPasswordStatus(isEmpty, pwd);
                } catch (JSONException e) {
                    e.printStackTrace();
                    TrackReporter.reportResponseFormatError(activity, ApiUrlHolder.PASSWORD_STATUS_URL);
                    view.onPasswordError(null);
                }
            }
        });
    }

    @Override
    public void verifyPassword(String password) {
        try {
            com.dalterio.module.login.api.AccountApi.verifyPassword(activity, password, new JsonCallback() {
                @Override
                public void handleFail(int code, String msg) {
                    view.onVerifyError(msg);
                }

                @Override
                public void onBusinessSuccess(ApiResponse ap) {
                    try {
                        // getString throws when "f_token" is absent, so a response without it
                        // takes the catch branch and is reported as a format error with a fixed
                        // message.
                        String token = new JSONObject(ap.data).getString("f_token");
                        view.onVerifySuccess(token, ap.message);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        TrackReporter.reportResponseFormatError(activity, ApiUrlHolder.VERIFY_PASSWORD_URL);
                        view.onVerifyError("校验密码服务端数据解析异常！");
                    }
                }
            });
        } catch (JSONException e1) {
            e1.printStackTrace();
            view.onVerifyError("校验密码数据组装异常！");
        }
    }

    @Override
    public void sendCode(String phone, String scene) {
        // In this call the callback comes before phone and scene, unlike most other AccountApi
        // calls here. The success path ignores the response body.
        com.dalterio.module.login.api.AccountApi.sendCode(activity, new JsonCallback() {
            @Override
            public void handleFail(int code, String msg) {
                view.onCodeError(msg);
            }

            @Override
            public void onBusinessSuccess(ApiResponse ap) {
                view.onCodeSent();
            }
        }, phone, scene);
    }

    @Override
    public void checkCode(String scene, String codeBizid, String code) {
        // Inside the anonymous callback, the int parameter of handleFail is also named code and
        // hides this method's String code. Any use of the verification code inside handleFail
        // would therefore reach the int instead.
        com.dalterio.module.login.api.AccountApi.checkCode(activity, new JsonCallback() {
            @Override
            public void handleFail(int code, String msg) {
                view.onCheckCodeError(msg);
            }

            @Override
            public void onBusinessSuccess(ApiResponse ap) {
                view.onCheckCodeSuccess();
            }
        }, scene, codeBizid, code);
    }

    @Override
    public void bindOpenLogin(String unionId, String info, String type) {
        // Failures go to onError, whereas relieveOpenLogin sends its failures to onNotice.
        com.dalterio.module.login.api.AccountApi.bindOpenLogin(activity, unionId, info, type, new JsonCallback() {
            @Override
            public void handleFail(int code, String msg) {
                view.onError(msg);
            }

            @Override
            public void onBusinessSuccess(ApiResponse ap) {
                // The page already holds the new id and name; it only redraws the row.
                view.refreshBindingView();
            }
        });
    }

    @Override
    public void relieveOpenLogin(String openId, String type) {
        // Unbinding failures are shown through onNotice rather than an error callback, and success
        // calls onSuccess without passing any response data.
        com.dalterio.module.login.api.AccountApi.relieveOpenLogin(activity, openId, type, new JsonCallback() {
            @Override
            public void handleFail(int code, String msg) {
                view.onNotice(msg);
            }

            @Override
            public void onBusinessSuccess(ApiResponse ap) {
                view.onSuccess();
            }
        });
    }
}

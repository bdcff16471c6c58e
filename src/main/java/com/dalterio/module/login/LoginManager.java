/*
 * Central login controller, kept as a process-wide singleton. It chooses between auto-login with a
 * saved account, the account-switch dialog and phone-number one-click login, and it shows or
 * replaces the login, welcome and agreement dialogs. onLoginResult turns a server login response
 * into saved state: it wipes SdkConfig and the persisted values, refills them from the response,
 * stores the account, then runs the real-name and agreement checks, whose VerifyCallback carries
 * the flow onward. The small callback classes in this package read and write package-private
 * fields such as loginCallback, loggedIn, loginInProgress, activity, authHelper and token
 * directly. Most steps use this.activity, which only login and switchAccount assign.
 */
package com.dalterio.module.login;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.mobile.auth.gatewayauth.AuthUIControlClickListener;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.PreLoginResultListener;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.dalterio.framework.callback.RSActionCallback;
import com.dalterio.framework.callback.RSResultCallback;
import com.dalterio.framework.config.ActivityUtils;
import com.dalterio.framework.config.ApiUrlHolder;
import com.dalterio.framework.config.BallImageConfig;
import com.dalterio.framework.http.ApiResponse;
import com.dalterio.framework.http.JsonCallback;
import com.dalterio.framework.log.LogUtils;
import com.dalterio.framework.info.AppKeyProvider;
import com.dalterio.framework.utils.ConfigDecryptor;
import com.dalterio.framework.utils.FileUtils;
import com.dalterio.framework.utils.InputUtils;
import com.dalterio.framework.utils.JsonUtils;
import com.dalterio.framework.utils.TimeUtils;
import com.dalterio.framework.utils.ToastUtils;
import com.dalterio.framework.view.dialog.BounceEnter.BounceBottomEnter;
import com.dalterio.framework.view.dialog.BounceEnter.BounceTopEnter;
import com.dalterio.framework.view.dialog.ZoomExit.ZoomOutExit;
import com.dalterio.module.common.CommonCallbacks;
import com.dalterio.module.common.CommonDialogs;
import com.dalterio.module.common.IdVerifyDialog;
import com.dalterio.module.common.MinorDialog;
import com.dalterio.module.common.MobileBindDialog;
import com.dalterio.module.datacollect.config.DataCollectConfig;
import com.dalterio.module.floatwindow.FloatWindowManager;
import com.dalterio.module.floating.MenuConfig;
import com.dalterio.module.account.ui2.PhoneBindPage;
import com.dalterio.module.login.api.AccountApi;
import com.dalterio.module.login.data.AccountStore;
import com.dalterio.module.login.config.SdkConfig;
import com.dalterio.module.login.model.AccountInfo;
import com.dalterio.module.login.model.LoginResponse;
import com.dalterio.module.forgetpwd.UserPlatformLoginView;
import com.dalterio.module.online.OnLineManager;
import com.dalterio.module.track.DotConstants;
import com.dalterio.module.track.TrackReporter;
import com.dalterio.sdk.SdkFacade;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginManager {

    public static final String TAG = "User";
    /**
     * Created lazily by getInstanceSync.
     */
    private static LoginManager instance = null;

    private LoginManager(){}

    /**
     * The fast path reads instance without locking. Creation goes through getInstanceSync, which
     * checks again under the class lock so that a single instance is made.
     */
    public static LoginManager getInstance() {
        if (null != instance) {
            return instance;
        }
        return getInstanceSync();
    }

    private static LoginManager getInstanceSync() {
        synchronized (LoginManager.class) {
            if (null == instance) {
                instance = new LoginManager();
            }
            return instance;
        }
    }

    /**
     * Set by login. Callback classes in this package call onSuccess, onFailed and onCancel on it.
     */
    RSActionCallback loginCallback;
    /**
     * Set by switchAccount. showLoginDialog and onLoginResult use it instead of loginCallback when
     * the flow flag is false.
     */
    RSActionCallback switchCallback;
    /**
     * Passed to the welcome dialogs. login sets it true only when the user is not logged out, a
     * saved account exists and auto-login is on. startSwitchLogin and switchAccount reset it to
     * false.
     */
    boolean switchFlow;

    /**
     * Set true on every successful completion. notifyLogout, dismissAllDialogs and the start of
     * onLoginResult reset it.
     */
    boolean loggedIn = false;
    /**
     * Set true by login and switchAccount. Completion paths and onLoginFailed clear it.
     */
    boolean loginInProgress = false;
    /**
     * True only after switchAccount (or setFromSwitch). isSwitchFlow reports this flag, not
     * switchFlow.
     */
    private boolean fromSwitch = false;

    public RSActionCallback getLoginCallback() {
        return loginCallback;
    }

    public RSActionCallback getSwitchCallback() {
        return switchCallback;
    }

    public boolean isSwitchFlow() {
        return fromSwitch;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public boolean isLoginInProgress() {
        return loginInProgress;
    }

    /**
     * Only one agreement dialog is referenced at a time; showAgreementDialog dismisses the old one
     * before creating another.
     */
    private IdVerifyDialog agreementDialog;
    private LoginDialog loginDialog;
    public LoginDialog getLoginDialog() {
        return loginDialog;
    }

    /**
     * Welcome dialog. showLoginDialog and showLoginDialogWithCallback each replace the previous
     * one.
     */
    LoginWelcomeDialog switchDialog;

    Activity activity;

    /**
     * Main-thread handler. It runs the delayed back-button updates and the wait that lets
     * pre-login finish.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /*********** 一键登录 */

    private TextView privacyView;


    /**
     * Set when accelerateLoginPage starts. startOneClickLogin measures the time since then against
     * preLoginTimeout.
     */
    private long preLoginTime = 0;
    //预登录等待时间
    private final long preLoginTimeout = 3000;
    /**
     * Null until initAuthHelper succeeds; startOneClickLogin treats null as "one-click login
     * unavailable".
     */
    PhoneNumberAuthHelper authHelper;
    private TokenResultListener tokenListener;
    /**
     * Time of the last token request. startOneClickLogin ignores calls made within 3000 ms of it.
     */
    private long lastLoginTokenTime = 0;
    private QuickLoginPageBuilder authPage;
    /**
     * Phone-auth token that TokenListener stores when it gets the success code.
     */
    String token;
    /*********** 一键登录 end */

    // 显示实名提示
    public void showRealNameSuccess() {
        // Confirming the message calls notifyLogout, so the game receives the logout callback.
        InputUtils.showMessage(activity, "实名认证成功，请重新登录游戏！", new CommonDialogs.DialogCallback() {
            @Override
            public void onConfirm() {
                LoginManager.getInstance().notifyLogout();
            }
        });
    }

    // 通知游戏用户注销
    public void notifyLogout() {
        // Hides the float window, then fires logoutCallback with an empty Bundle if one has been
        // registered.
        loggedIn = false;
        SdkFacade.getInstance().hideFloatWindow();
        if (logoutCallback != null) {
            logoutCallback.onSuccess(new Bundle());
        }
    }

    // 关闭所有弹窗
    public void dismissAllDialogs() {
        // Also clears loggedIn. Each dialog is dismissed only if it is showing, and its reference
        // is dropped either way.
        loggedIn = false;
        if (loginDialog != null && loginDialog.isShowing()) {
            loginDialog.dismiss();
        }
        loginDialog = null;
        if (switchDialog != null && switchDialog.isShowing()) {
            switchDialog.dismiss();
        }
        switchDialog = null;
        if (agreementDialog != null && agreementDialog.isShowing()) {
            agreementDialog.dismiss();
        }
        agreementDialog = null;
    }

    /**
     * Any existing loginDialog is dismissed and dropped first, so only one login dialog is
     * referenced at a time.
     */
    void showMainLoginDialog(final Activity activity) {
        if (loginDialog != null) {
            if (loginDialog.isShowing()) {
                loginDialog.dismiss();
            }
            loginDialog = null;
        }
        loginDialog = new LoginDialog(activity, "main_login", true);
        loginDialog.showAnim(new BounceTopEnter()).dismissAnim(new ZoomOutExit()).show();
        // Posted 1 ms later on the main thread, so updateBackButton runs after show() has
        // returned; any exception there is only printed.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    loginDialog.updateBackButton("main_login");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 1);
    }

    /**
     * Same replace, show and delayed back-button pattern as showMainLoginDialog, using the
     * "rastar_login" page.
     */
    final void showAccountLoginDialog(final Activity activity) {
        if (loginDialog != null) {
            if (loginDialog.isShowing()) {
                loginDialog.dismiss();
            }
            loginDialog = null;
        }
        loginDialog = new LoginDialog(activity, "rastar_login", true);
        loginDialog.showAnim(new BounceTopEnter()).dismissAnim(new ZoomOutExit()).show();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    loginDialog.updateBackButton("rastar_login");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 1);
    }

    /**
     * Same pattern with the "switch" page plus the extra "switch_tag" argument. The third argument
     * true matches the login entry, while switchAccount passes false.
     */
    private void showSwitchDialog(final Activity activity) {
        if (loginDialog != null) {
            if (loginDialog.isShowing()) {
                loginDialog.dismiss();
            }
            loginDialog = null;
        }
        loginDialog = new LoginDialog(activity, "switch", true, "switch_tag");
        loginDialog.showAnim(new BounceTopEnter()).dismissAnim(new ZoomOutExit()).show();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    loginDialog.updateBackButton("switch");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 1);
    }

    final void autoLogin(final Activity activity) {
        // Mode "1" when the stored login count is "0", otherwise "2". onLoginResult increments
        // that count after each successful login.
        final String mode = ActivityUtils.getLoginCount(activity).equals("0") ? "1" : "2";    // LoginMode

        // Without a saved account the method returns without any request or callback.
        String account = AccountStorage.readSavedAccount(activity);
        if (account == null) {
            return;
        }

        String vname;
        String pwd;
        try {
            // The saved JSON is the decrypted u_info that onLoginResult stored, plus "pwd". A
            // parse failure is reported to loginCallback as "make request error.".
            JSONObject object = new JSONObject(account);
            vname = JsonUtils.getString(object, "vname");
            pwd = JsonUtils.getString(object, "pwd");
        } catch (JSONException e) {
            e.printStackTrace();
            loginCallback.onFailed("make request error.");
            return;
        }

        DataCollectConfig.collectType = "slient";
        DataCollectConfig.collectEvent = "login-slient-request";
        // The whole saved JSON is encrypted with the app key and sent. PasswordCheckCallback
        // receives vname, pwd, the raw JSON and the mode so it can handle the reply.
        AccountApi.loginRequest(activity, ConfigDecryptor.encrypt(account, AppKeyProvider.getInstance().getKey(activity)),
                mode, 1, 12000, "", new PasswordCheckCallback(this, activity, vname, pwd, account, mode));

    }

    /**
     * Clears switchFlow before opening the switch dialog, so later welcome dialogs are built with
     * the flag false.
     */
    final void startSwitchLogin(Activity activity) {
        switchFlow = false;
        showSwitchDialog(activity);
    }

    void showLoginDialog(final Activity activity, String loginType, final boolean isLoginFlow,
                                     final Bundle bundle) {
        if (switchDialog != null) {
            if (switchDialog.isShowing()) {
                switchDialog.dismiss();
            }
            switchDialog = null;
        }

        // The dialog's flag is true when switchFlow is set or the user is logged out. Whatever
        // result value arrives, closing the dialog completes the login.
        switchDialog = new LoginWelcomeDialog(activity, switchFlow || ActivityUtils.isLogout(activity), loginType,
                new LoginWelcomeDialog.OnDismissCallback() {
            @Override
            public void onResult(boolean result) {
                // Marks success and clears the in-progress flag before notifying. The bundle goes
                // to loginCallback for the login flow and to switchCallback for the switch flow.
                loggedIn = true;
                ActivityUtils.setLoginSuccess(activity, true);
                loginInProgress = false;
                if (isLoginFlow) {
                    loginCallback.onSuccess(bundle);
                } else {
                    switchCallback.onSuccess(bundle);
                }
                FloatWindowManager.dismissDialog();
            }
        });
        switchDialog.show();
    }

    /**校验密码**/
    private void checkPasswordSet(final Activity activity) {
        // Asks the server whether a password exists. The result decides whether to open the
        // bind-safe page straight away or to verify the password first.
        AccountApi.queryPassword(activity, new JsonCallback() {
            @Override
            public void handleFail(int code, String msg) {
                ToastUtils.showShort(LoginManager.this.activity, msg);
            }

            @Override
            public void onBusinessSuccess(ApiResponse resp) {
                try {
                    JSONObject data = new JSONObject(resp.data);
                    // A missing "is_empty" counts as true and a missing "pwd" as "", so an
                    // incomplete reply leads to checkPasswordWithServer with an empty password.
                    boolean isEmpty = true;
                    if (data.has("is_empty")) {
                        isEmpty = data.getBoolean("is_empty");
                    }
                    String pwd = "";
                    if (data.has("pwd")) {
                        pwd = data.getString("pwd");
                    }
                    if (!isEmpty) {
                        //已设置密码
                        SdkFacade.getInstance().getFloatModule().bindSafe();
                    } else {
                        //没有设置密码(未绑定，未修改过密码)，则验证密码接口
                        checkPasswordWithServer(pwd);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed reply is only reported as a format error with
                    // ERROR_QUERY_PASSWORD; no page opens.
                    TrackReporter.reportResponseFormatError(activity, ApiUrlHolder.ERROR_QUERY_PASSWORD);
                }
            }
        });
    }

    public void setFromSwitch(boolean value) {
        this.fromSwitch = value;
    }

    public void setLoginInProgress(boolean value) {
        this.loginInProgress = value;
    }

    /**
     * Uses the same "1"/"2" mode rule as autoLogin. PhoneBindCallback handles the reply.
     */
    void verifyPassword(String pwd) {
        AccountApi.verifyPassword(activity, ActivityUtils.getLoginCount(activity).equals("0") ? "1" : "2", pwd, new PhoneBindCallback(this));
    }

    /**设置密码 - 校验密码接口**/
    private void checkPasswordWithServer(String password) {
        // The outer catch covers a JSONException thrown while AccountApi.verifyPassword builds the
        // request.
        try {
            AccountApi.verifyPassword(activity, password, new JsonCallback() {
                @Override
                public void handleFail(int code, String msg) {
                    ToastUtils.showShort(LoginManager.this.activity, msg);
                }

                @Override
                public void onBusinessSuccess(ApiResponse resp) {
                    try {
                        JSONObject data = new JSONObject(resp.data);
                        // f_token and the "Third" login type must be stored on PhoneBindPage
                        // before bindSafe opens the page that reads them.
                        PhoneBindPage.ticket = data.getString("f_token");
                        PhoneBindPage.loginType = "Third";
                        SdkFacade.getInstance().getFloatModule().bindSafe();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        TrackReporter.reportResponseFormatError(LoginManager.this.activity, ApiUrlHolder.ERROR_VERIFY_PASSWORD);
                        ToastUtils.showShort(LoginManager.this.activity, "校验密码服务端数据解析异常！");
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.showShort(activity, "校验密码数据组装异常！");
        }
    }

    public void savePassword(String password) {
        // The preference copy is written first and always. The saved account JSON and AccountStore
        // are updated only when a saved account exists, because the early return skips both.
        ActivityUtils.savePwd(activity, password);

        String content = AccountStorage.readSavedAccount(activity);
        if (content == null) {
            return;
        }
        JSONObject object;
        try {
            object = new JSONObject(content);
            object.put("pwd", password);
            AccountStorage.saveAccountJson(activity, object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AccountInfo account = new AccountInfo();
        account.setUname(SdkConfig.uname);
        account.setVname(SdkConfig.vname);
        account.setUserId(SdkConfig.userId);
        account.setPwd(password);
        account.setThirdParty(false);

        AccountStore.updateAccount(activity, account);
    }

    /**
     * SdkConfig is updated even when no saved account exists. The stored JSON, the AccountStore
     * entry and the success message follow only when one exists. The AccountInfo built here
     * carries no userId.
     */
    public void bindAccount(String vname, String pwd) {
        SdkConfig.uname = vname;
        SdkConfig.vname = vname;
        SdkConfig.thirdParty = false;

        AccountInfo account = new AccountInfo();
        account.setUname(vname);
        account.setVname(vname);
        account.setPwd(pwd);
        account.setThirdParty(false);

        String content = AccountStorage.readSavedAccount(activity);
        if (content == null) {
            return;
        }
        JSONObject object;
        try {
            object = new JSONObject(content);
            object.put("vname", vname);
            object.put("pwd", pwd);
            AccountStorage.saveAccountJson(activity, object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AccountStore.updateAccount(activity, account);
        // Confirming calls notifyLogout, so the game must log in again with the bound account.
        InputUtils.showMessage(activity, "账号绑定成功，请重新登录游戏！", new CommonDialogs.DialogCallback() {
            @Override
            public void onConfirm() {
                LoginManager.getInstance().notifyLogout();
            }
        });

    }

    void showLoginDialogWithCallback(Activity activity, final String loginType, final String data, final String pwd) {
        if (switchDialog != null) {
            if (switchDialog.isShowing()) {
                switchDialog.dismiss();
            }
            switchDialog = null;
        }
        // Unlike showLoginDialog, the dialog flag here is switchFlow alone. LoginDialogCallback
        // decides what happens when it closes.
        switchDialog = new LoginWelcomeDialog(activity, switchFlow, loginType, new LoginDialogCallback(this, activity, data, pwd));
        switchDialog.show();
    }

    // 系统注销回调
    public void setLogoutCallback(RSResultCallback cb) {
        logoutCallback = cb;
    }
    /**
     * Set by setLogoutCallback; notifyLogout calls it with an empty Bundle.
     */
    RSResultCallback logoutCallback;

    // 账号登录入口
    public void login(Activity activity, RSActionCallback callback) {
        // Entry for the game's login. It stores the activity and callback, marks login in progress
        // and clears fromSwitch.
        this.activity = activity;
        this.loginInProgress = true;

        fromSwitch = false;

        loginCallback = callback;

        // Auto-login is expected only when the user is not logged out, a saved account exists and
        // auto-login is enabled.
        switchFlow = !ActivityUtils.isLogout(activity)
                && !TextUtils.isEmpty(AccountStorage.readSavedAccount(activity))
                && ActivityUtils.isAutoLogin(activity);

        // With a saved account and no logout, auto-login is used if enabled, otherwise the switch
        // dialog; every other case starts one-click login.
        if (!ActivityUtils.isLogout(activity) && !TextUtils.isEmpty(AccountStorage.readSavedAccount(activity))) {
            if (!TextUtils.isEmpty(AccountStorage.readSavedAccount(activity))) {
                if (ActivityUtils.isAutoLogin(activity)) {
                    autoLogin(activity);
                } else {
                    showSwitchDialog(activity);
                }
            }
        } else {
            startOneClickLogin(activity);
        }
    }

    // 账号切换入口
    public void switchAccount(final Activity activity, RSActionCallback callback) {
        // Entry for switching accounts. fromSwitch becomes true and switchFlow false, and results
        // go to switchCallback.
        this.activity = activity;
        this.loginInProgress = true;

        switchFlow = false;
        fromSwitch = true;
        switchCallback = callback;

        if (loginDialog != null) {
            if (loginDialog.isShowing()) {
                loginDialog.dismiss();
            }
            loginDialog = null;
        }

        // The "main_login" page is used when the stored account list is null or empty or no saved
        // account JSON exists; otherwise the "switch" page is used. Both pass false as the third
        // argument.
        if (AccountStore.getAccounts(activity) == null || AccountStore.getAccounts(activity).isEmpty() || TextUtils.isEmpty(AccountStorage.readSavedAccount(activity))) {
            loginDialog = new LoginDialog(activity, "main_login", false);
            loginDialog.showAnim(new BounceTopEnter()).dismissAnim(new ZoomOutExit()).show();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        loginDialog.updateBackButton("main_login");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 1);
        } else {
            loginDialog = new LoginDialog(activity, "switch", false);
            loginDialog.showAnim(new BounceTopEnter()).dismissAnim(new ZoomOutExit()).show();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        loginDialog.updateBackButton("switch");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 1);
        }
    }

    /*********** 一键登录 */
    public void initAuthHelper(final Activity activity) {

        // Prepares the phone-number auth helper and starts pre-login.
        try {
            // Without network the method returns before authHelper and tokenListener are created,
            // so startOneClickLogin later falls back to the main login dialog.
            if (!FileUtils.isNetworkAvailable(activity.getApplicationContext())) {
                return;
            }

            TrackReporter.trackSessionNode(activity, ActivityUtils.getAppId(activity), "init", "init", "init-alisdk", "", "", true, "");

            // The listener keeps this manager and the activity given here. Token results are
            // handled in TokenListener.
            tokenListener = new TokenListener(this, activity);

            authHelper = PhoneNumberAuthHelper.getInstance(activity, tokenListener);
            authHelper.getReporter().setLoggerEnable(ActivityUtils.isLogEnabled(activity));
            authHelper.setAuthSDKInfo(BallImageConfig.AUTH_SDK_INFO);

            AuthUIControlClickListener uiClick = new AuthUIControlClickListener() {
                @Override
                public void onClick(String code, Context context, String jsonObj) {
                    LogUtils.log(TAG, "OnUIControlClick:code=" + code + "+ json:" + jsonObj);
                    // UI event codes from the auth page; each tracked case sends its named
                    // tracking event.
                    switch (code) {
                        case "700001":
                            TrackReporter.trackSessionNode(activity, ActivityUtils.getAppId(activity), "sdkDot", "sdkDot", "click_selectanother_loginmethod_new", "", "", true, DotConstants.DotMap.events.get("click_selectanother_loginmethod_new"));
                            //更换登录点击事件
                            break;
                        case "700002":
                            TrackReporter.trackSessionNode(activity, ActivityUtils.getAppId(activity), "sdkDot", "sdkDot", "click_button_localnumber_oneclick", "", "", true, DotConstants.DotMap.events.get("click_button_localnumber_oneclick"));
                            //登录点击事件
                            break;
                        // The bubble tip comes from authPage, which exists only after
                        // startOneClickLogin has built it. Until then privacyView can stay null
                        // and the visibility changes are skipped.
                        case "700003":
                            //勾选框事件
                            try {
                                JSONObject jsonObject = new JSONObject(jsonObj);
                                boolean isChecked = JsonUtils.getBoolean(jsonObject, "isChecked");
                                if (null != authPage) {
                                    privacyView = authPage.getBubbleTips();
                                }
                                if (isChecked) {
                                    if (null != privacyView) {
                                        privacyView.setVisibility(View.GONE);
                                    }
                                    TrackReporter.trackSessionNode(activity, ActivityUtils.getAppId(activity), "sdkDot", "sdkDot", "click_prefetch_pagenumber_user_agreement", "", "", true, DotConstants.DotMap.events.get("click_prefetch_pagenumber_user_agreement"));
                                } else {
                                    if (null != privacyView) {
                                        privacyView.setVisibility(View.VISIBLE);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            break;
                        case "700007":
                            //授权页协议二次弹窗已关闭
                            Log.e(TAG, "授权页协议二次弹窗已关闭");
                            break;
                        case "700006":
                            TrackReporter.trackSessionNode(activity, ActivityUtils.getAppId(activity), "sdkDot", "sdkDot", "show_prefetch_pagenumber_policy_index", "", "", true, DotConstants.DotMap.events.get("show_prefetch_pagenumber_policy_index"));
                            //隐私协议二次弹窗已展示
                            break;
                        case "700008":
                            TrackReporter.trackSessionNode(activity, ActivityUtils.getAppId(activity), "sdkDot", "sdkDot", "click_prefetch_pagenumber_policy_yes", "", "", true, DotConstants.DotMap.events.get("click_prefetch_pagenumber_policy_yes"));
                            // 用户点击二次弹窗同意按钮
                            break;
                        default:
                            break;
                    }
                }
            };

            authHelper.setUIClickListener(uiClick);

            // 先预登录缓存
            preLoginTime = TimeUtils.now();
            // Pre-login starts with a 3000 ms timeout. Both outcomes are only logged;
            // startOneClickLogin relies on preLoginTime alone.
            authHelper.accelerateLoginPage(Integer.valueOf((int) preLoginTimeout), new PreLoginResultListener() {
                // 预获取失败
                @Override
                public void onTokenFailed(String vendor, String result) {
                    LogUtils.log(TAG, "onTokenFailed:s=" + vendor);
                }

                // 预获取成功
                @Override
                public void onTokenSuccess(String vendor) {
                    LogUtils.log(TAG, "onTokenSuccess:s=" + vendor);
                }
            });

        } catch (Throwable throwable) {
            // Any failure during setup is only printed. authHelper or tokenListener may stay null,
            // which startOneClickLogin checks.
            throwable.printStackTrace();
        }
    }

    // 登录流程回调
    public interface LoginFlowCallback {
        /**
         * Called by onLoginResult after all login state has been saved but before the agreement
         * checks run.
         */
        void onSuccess();

        /**
         * Called from onLoginResult's failure path only while loginDialog is showing.
         */
        void onFailed(String message);
    }

    /**
     * message is used only as the error key for the format-error report. loginFlow picks
     * loginCallback or switchCallback on failure and is forwarded to AgreementCallback.
     */
    public void onLoginResult(final Activity activity, final String message, String data, final String pwd, final boolean loginFlow, final LoginFlowCallback callback) {

        TrackReporter.trackSessionNode(activity, ActivityUtils.getAppId(activity), "login", "login", "login-request-success", "", "", true, "");

        // 清除旧数据
        loggedIn = false;
        // Old session state is wiped before parsing. A response that fails to parse therefore
        // leaves the user with nothing from the previous account.
        SdkConfig.clear();
        SdkConfig.reset();
        ActivityUtils.saveUid(activity, "");
        ActivityUtils.saveUname(activity, "");
        ActivityUtils.saveVname(activity, "");
        ActivityUtils.savePwd(activity, "");
        ActivityUtils.setThirdParty(activity, false);
        ActivityUtils.saveToken(activity, "");

        // object keeps the raw response for AgreementCallback, which reads "app_active" from it.
        LoginResponse resp = LoginResponse.parse(data, activity);
        JSONObject object;
        try {
            object = new JSONObject(data);

            JSONObject info = new JSONObject();

            String u_info;
            SdkConfig.token = SdkConfig.accessToken = resp.getToken();
            u_info = resp.getEncryptedInfo();
            SdkConfig.encryptedInfo = u_info;
            SdkConfig.uinfo = u_info;
            // u_info is decrypted with the app key. If the result is not valid JSON, info stays an
            // empty object: no is_reg tracking is sent, and the saved account JSON holds only
            // "pwd".
            u_info = ConfigDecryptor.decrypt(u_info, AppKeyProvider.getInstance().getKey(activity));

            try {
                info = new JSONObject(u_info);
            } catch (Exception e) {
                e.printStackTrace();
            }


            SdkConfig.userId = resp.getUserInfo().getUserId();
            SdkConfig.uid = resp.getUserInfo().getUid();
            SdkConfig.uname = resp.getUserInfo().getUname();
            SdkConfig.vname = resp.getUserInfo().getVname();
            SdkConfig.userName = SdkConfig.uname;
            SdkConfig.defaultName = SdkConfig.vname;
            SdkConfig.accountType = resp.getUserInfo().getAccountType();
            String password = resp.getUserInfo().getPassword();
            SdkConfig.sessionKey = resp.getUserInfo().getSessionKey();

            SdkConfig.mobileCode = resp.getUserInfo().getMobileInfo().getMobileCode();
            SdkConfig.mobileNumber = resp.getUserInfo().getMobileInfo().getMobileNumber();


            // Tracking runs only when the decrypted info has "is_reg". Platforms "7" and "4"
            // choose the registration or login event names, and other platforms send nothing.
            if (info.has("is_reg")) {
                if (resp.getUserInfo().isNewUser()) {
                    if ("7".equals(UserPlatformLoginView.loginPlatform)) {
                        TrackReporter.trackSessionNode(activity, ActivityUtils.getAppId(activity), "sdkDot", "sdkDot", "login_login_home_qq_reg_done", "", "", true, DotConstants.DotMap.events.get("login_login_home_qq_reg_done"));
                    } else if ("4".equals(UserPlatformLoginView.loginPlatform)) {
                        TrackReporter.trackSessionNode(activity, ActivityUtils.getAppId(activity), "sdkDot", "sdkDot", "login_login_home_reg_done", "", "", true, DotConstants.DotMap.events.get("login_login_home_reg_done"));
                    }
                } else {
                    if ("7".equals(UserPlatformLoginView.loginPlatform)) {
                        TrackReporter.trackSessionNode(activity, ActivityUtils.getAppId(activity), "sdkDot", "sdkDot", "login_login_home_qq_done", "", "", true, DotConstants.DotMap.events.get("login_login_home_qq_done"));
                    } else if ("4".equals(UserPlatformLoginView.loginPlatform)) {
                        TrackReporter.trackSessionNode(activity, ActivityUtils.getAppId(activity), "sdkDot", "sdkDot", "login_login_home_done", "", "", true, DotConstants.DotMap.events.get("login_login_home_done"));
                    }
                }
            }

            // The caller's pwd is the fallback when the response carries no password.
            if (TextUtils.isEmpty(password)) {
                password = pwd;
            }
            AccountInfo account = new AccountInfo();
            account.setUname(SdkConfig.uname);
            account.setVname(SdkConfig.vname);
            account.setUserId(SdkConfig.userId);
            account.setPwd(password);

            // Account type "3" marks a third-party account in both SdkConfig and the stored
            // AccountInfo.
            if (SdkConfig.accountType.equals("3")) {
                SdkConfig.thirdParty = true;
                account.setThirdParty(true);
            } else {
                SdkConfig.thirdParty = false;
                account.setThirdParty(false);
            }
            // The per-account count starts at 1 for an account not stored yet, otherwise it goes
            // up by one; a stored count of 4 becomes 5.
            AccountInfo savedAccount = AccountStore.getAccount(this.activity, SdkConfig.vname);
            if (savedAccount == null) {
                account.setLoginCount(1);
            } else {
                account.setLoginCount(savedAccount.getLoginCount()+1);
            }
            account.setLoginTime(TimeUtils.now());
            AccountStore.saveAccount(this.activity, account);

            ActivityUtils.saveUid(activity, SdkConfig.userId);
            ActivityUtils.saveUname(activity, SdkConfig.uname);
            ActivityUtils.saveVname(activity, SdkConfig.vname);
            ActivityUtils.savePwd(activity, password);
            ActivityUtils.setThirdParty(activity, SdkConfig.thirdParty);
            ActivityUtils.saveToken(activity, SdkConfig.token);
            ActivityUtils.setLogout(activity, false);
            // The global count is a decimal string, so "0" becomes "1". autoLogin and
            // verifyPassword compare it with "0" to choose the mode.
            ActivityUtils.setLoginCount(activity, String.valueOf(Integer.parseInt(ActivityUtils.getLoginCount(activity))+1));

            info.put("pwd", password);

            // This JSON, the decrypted info plus "pwd", is what autoLogin later reads, encrypts
            // and sends.
            AccountStorage.saveAccountJson(activity, info.toString());

            MenuConfig.parseConfig(resp.getMenuConfig());

            // The flow callback runs before the agreement checks. The bundle built below reaches
            // the caller only through AgreementCallback.
            callback.onSuccess();

            // 登录成功回调
            Bundle bundle = new Bundle();
            bundle.putString("uid", !TextUtils.isEmpty(SdkConfig.uid) ? SdkConfig.uid : SdkConfig.userId);
            bundle.putString("uname", SdkConfig.uname);
            bundle.putString("vname", SdkConfig.vname);
            bundle.putString("token", SdkConfig.token);

            // AgreementCallback receives the raw response, the flow flag and the result bundle, so
            // the steps after the dialog can finish the login.
            handleAgreement(activity, resp, new AgreementCallback(this, object, activity, loginFlow, bundle));
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.log(TAG, "login exception --> " + e.toString());
            TrackReporter.reportResponseFormatError(activity, message);
            // The flow callback is told of the failure only while the login dialog is showing. The
            // caller's loginCallback or switchCallback is always told, chosen by loginFlow.
            if (loginDialog != null && loginDialog.isShowing()) {
                callback.onFailed("data parse error.");
            }
            if (loginFlow) {
                loginCallback.onFailed("data parse error.");
            } else {
                switchCallback.onFailed("data parse error.");
            }
        }
    }

    /**
     * Replaces any current agreement dialog. cannotClose is passed to IdVerifyDialog, and callback
     * runs when the dialog closes.
     */
    private void showAgreementDialog(Activity activity, boolean cannotClose, final IdVerifyDialog.VerifyCallback callback) {
        if (agreementDialog != null) {
            if (agreementDialog.isShowing()) {
                agreementDialog.dismiss();
            }
            agreementDialog = null;
        }
        agreementDialog = new IdVerifyDialog(activity, cannotClose, callback);
        agreementDialog.showAnim(new BounceBottomEnter()).dismissAnim(new ZoomOutExit()).dimEnabled(true).show();
    }

    // 失败回调
    public void onLoginFailed(Activity activity, String message, boolean loginFlow) {

        // Only clears the in-progress flag and logs; it sends no callback.
        loginInProgress = false;

        LogUtils.log(TAG, "LoginFail --> \nerrorMsg --> " + message + "\nisLoginFlow --> " + loginFlow);
    }

    /**
     * 处理实名
     * @param activity 界面
     * @param resp 登录响应
     * @param callback 结果回调
     */
    private void handleAgreement(Activity activity, LoginResponse resp, IdVerifyDialog.VerifyCallback callback) {
        // Every branch that returns early hands callback to a dialog. All other cases, including
        // an exception while reading the real-name info, fall through to callback.onClosed() at
        // the end.
        try {
            // 实名认证以及协议更新
            String state = String.valueOf(resp.getUserInfo().getRealNameInfo().getRealNameState());
            String phone = String.valueOf(resp.getUserInfo().getRealNameInfo().getPhone());
            int age = resp.getUserInfo().getRealNameInfo().getAge();
            String adultFlag = String.valueOf(resp.getUserInfo().getRealNameInfo().getAdultFlag());

            SdkConfig.realNamePhone = phone;
            // Verified only for state "1". adultFlag and ageKnown are only ever set to true here,
            // and only when adultFlag is "4" or the age is non-zero.
            SdkConfig.realNameVerified = state.equals("1");
            if (adultFlag.equals("4")) {
                SdkConfig.adultFlag = true;
            }
            if (age != 0) {
                SdkConfig.ageKnown = true;
            }

            // State "3" uses a fresh non-closable IdVerifyDialog that is not stored in
            // agreementDialog, so dismissAllDialogs does not close it.
            if (state.equals("3")) {
                new IdVerifyDialog(activity, true, callback).showAnim(new BounceBottomEnter()).dismissAnim(new ZoomOutExit()).dimEnabled(true).show();
                return;
            }

            // For state "0" the confirm state picks the dialog: "1" and "4" are non-closable, "2"
            // is closable, and "3" depends on the confirm type. Any other value falls through to
            // callback.onClosed().
            if (state.equals("0")) {
                String status = String.valueOf(resp.getUserInfo().getRealNameInfo().getConfirmState());
                if (status.equals("1")) {
                    showAgreementDialog(activity, true, callback);
                    return;
                } else if (status.equals("2")) {
                    showAgreementDialog(activity, false, callback);
                    return;
                } else if (status.equals("3")) {
                    // With confirm type "1" only the non-closable dialog is shown. Any other type
                    // shows a closable dialog and registers an online listener.
                    SdkConfig.verifyRequired = true;
                    String content = String.valueOf(resp.getUserInfo().getRealNameInfo().getConfirmType());
                    if (content.equals("1")) {
                        showAgreementDialog(activity, true, callback);
                        return;
                    }
                    showAgreementDialog(activity, false, callback);
                    SdkConfig.confirmRequired = true;
                    // Pushed messages re-show the agreement dialog with no-op callbacks: state 1
                    // is non-closable, 2 is closable, and 3 chooses by confirm_state 1 or 2. Other
                    // values show nothing.
                    OnLineManager.getInstance().setCallback(new OnLineManager.OnJsonCallback() {
                        @Override
                        public void onJson(JSONObject json) throws JSONException {
                            int cmd = JsonUtils.getInt(json, "state");
                            if (cmd == 1) {
                                showAgreementDialog(LoginManager.this.activity, true, new IdVerifyDialog.VerifyCallback() {
                                    @Override
                                    public void onClosed() {

                                    }
                                });
                            } else if (cmd == 2) {
                                showAgreementDialog(LoginManager.this.activity, false, new IdVerifyDialog.VerifyCallback() {
                                    @Override
                                    public void onClosed() {

                                    }
                                });
                            } else if (cmd == 3) {
                                if (JsonUtils.getInt(json, "confirm_state") == 1) {
                                    showAgreementDialog(LoginManager.this.activity, true, new IdVerifyDialog.VerifyCallback() {
                                        @Override
                                        public void onClosed() {

                                        }
                                    });
                                } else if (JsonUtils.getInt(json, "confirm_state") == 2) {
                                    showAgreementDialog(LoginManager.this.activity, false, new IdVerifyDialog.VerifyCallback() {
                                        @Override
                                        public void onClosed() {

                                        }
                                    });
                                }
                            }
                        }
                    });
                    return;
                } else if (status.equals("4")) {
                    showAgreementDialog(activity, true, callback);
                    return;
                }

            } else if (state.equals("1")) {
                // The minor dialog appears only for ages 1 to 17 with adultFlag set. It uses
                // this.activity, not the parameter.
                if (age < 18 && age > 0 && SdkConfig.adultFlag) {
                    // 未成年
                    new MinorDialog(this.activity).show();
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached when no dialog took ownership of callback, so the login continues at once.
        callback.onClosed();
    }

    /**
     * Reads the "dialog" object. When "logined" is present, its message (from "url") is shown
     * first, and it can be cancelled when "state" is "1". The message's action then leads to the
     * mobile-bind step; without "logined" that step runs at once.
     */
    void handleDialogConfig(final Activity activity, final JSONObject dialog) {
        try {
            if (dialog.has("dialog")) {
                final JSONObject dialogInfo = dialog.getJSONObject("dialog");
                if (dialogInfo != null) {
                    if (dialogInfo.has("logined")) {
                        JSONObject loginInfo = dialogInfo.getJSONObject("logined");
                        if (loginInfo != null) {
                            String message = JsonUtils.getString(loginInfo, "url");
                            boolean cancelable = "1".equals(JsonUtils.getString(loginInfo, "state"));
                            InputUtils.showMessageWithAction(activity, cancelable, message, new CommonCallbacks.CallbackAction() {
                                @Override
                                public void onAction() {
                                    try {
                                        showMobileBindDialog(dialogInfo, activity);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                        } else {
                            showMobileBindDialog(dialogInfo, activity);
                        }
                    } else {
                        showMobileBindDialog(dialogInfo, activity);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * context must be an Activity, because the yes handler casts it for checkPasswordSet.
     */
    private void showMobileBindDialog(JSONObject dialog, final Context context) throws JSONException {
        if (dialog.has("mobile_bind")) {
            JSONObject mobileInfo = dialog.getJSONObject("mobile_bind");
            if (mobileInfo != null) {
                int state = JsonUtils.getInt(mobileInfo, "state");
                // Only state 1 shows the bind panel. A JSONException from reading the nested
                // object propagates to the caller.
                if (state == 1) {
                    // 显示绑定手机面板
                    new MobileBindDialog(context).setCallback(new MobileBindDialog.Callback() {
                        @Override
                        public void onNo() {
                            TrackReporter.trackSessionNode(context, ActivityUtils.getAppId(context), "sdkDot", "sdkDot", "ball_phone_button_no_new", "", "", true, DotConstants.DotMap.events.get("ball_phone_button_no_new"));
                        }

                        @Override
                        public void onYes() {
                            TrackReporter.trackSessionNode(context, ActivityUtils.getAppId(context), "sdkDot", "sdkDot", "ball_phone_button_yes_new", "", "", true, DotConstants.DotMap.events.get("ball_phone_button_yes_new"));
                            checkPasswordSet((Activity) context);
                        }
                    }).show();
                    TrackReporter.trackSessionNode(context, ActivityUtils.getAppId(context), "sdkDot", "sdkDot", "ball_phone_new_index", "", "", true, DotConstants.DotMap.events.get("ball_phone_new_index"));
                }
            }
        }
    }


    /**************** 一键登录 */
    /*
  一键授权请求接口
   */
    public void startOneClickLogin(final Activity activity) {


        try {

            // Falls back to the main login dialog when initAuthHelper did not finish setup or
            // there is no network.
            if (authHelper == null || tokenListener == null || !FileUtils.isNetworkAvailable(activity)) {
                showMainLoginDialog(activity);
                return;
            }

            // Repeat calls within 3000 ms of the last token request return without any action or
            // callback.
            if (TimeUtils.now() - lastLoginTokenTime < 3000) {
                return;
            }

            lastLoginTokenTime = TimeUtils.now();
            // If pre-login started more than preLoginTimeout ago, the page opens now; otherwise it
            // waits out the rest. Pre-login at t and a call at t+1200 give wait 1200, so the page
            // opens 1800 ms later.
            long wait = TimeUtils.now() - preLoginTime;
            if (wait > preLoginTimeout) {
                authHelper.setAuthListener(tokenListener);

                authPage = new QuickLoginPageBuilder(authHelper, activity);
                authPage.configureAuthPage();

                authHelper.keepAuthPageLandscapeFullSreen(true);

                authHelper.setAuthPageUseDayLight(false);

                authHelper.keepAllPageHideNavigationBar();

                authHelper.expandAuthPageCheckedScope(true);

                // Builds the auth page, keeping authPage for the checkbox tip handling, and asks
                // for a token with a 5000 ms timeout; TokenListener receives the result.
                authHelper.getLoginToken(activity, 5000);

            } else {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        authHelper.setAuthListener(tokenListener);

                        authPage = new QuickLoginPageBuilder(authHelper, activity);
                        authPage.configureAuthPage();
                        authHelper.keepAuthPageLandscapeFullSreen(true);

                        authHelper.setAuthPageUseDayLight(false);

                        authHelper.keepAllPageHideNavigationBar();

                        authHelper.expandAuthPageCheckedScope(true);
                        authHelper.getLoginToken(activity, 5000);
                    }
                }, preLoginTimeout - wait);
            }
        } catch (Throwable throwable) {
            // Any failure while starting one-click login falls back to the main login dialog.
            throwable.printStackTrace();
            showMainLoginDialog(activity);
        }
    }

}

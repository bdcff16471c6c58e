/*
 * SdkManager forwards host-app calls to singleton modules (AppInitializer, LoginManager,
 * PayManager, VipSocketManager) and to two instances it owns, a FloatWindowManager and an
 * ExitController, both built in init. Login and account switch wrap the caller's callback: the
 * float ball is hidden while the flow runs and shown again on cancel or failure. On success they
 * start a heartbeat loop on the main-thread Handler. Several paths clear every pending message on
 * that shared Handler, and each clear stops the loop: startPolling, the auth success callback and
 * onDestroy. Float-window methods do nothing until init has run, and again after logout or
 * onDestroy null the owned instances.
 */
package com.dalterio.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dalterio.framework.callback.RSActionCallback;
import com.dalterio.framework.callback.RSResultCallback;
import com.dalterio.framework.config.ActivityUtils;
import com.dalterio.framework.config.ApiUrlHolder;
import com.dalterio.framework.http.ApiResponse;
import com.dalterio.framework.http.JsonCallback;
import com.dalterio.framework.utils.FileUtils;
import com.dalterio.framework.utils.TimeUtils;
import com.dalterio.framework.utils.ToastUtils;
import com.dalterio.framework.utils.emulator.EmulatorDetector;
import com.dalterio.module.account.ui2.PhoneBindPage;
import com.dalterio.module.common.api.UnfreezeApi;
import com.dalterio.module.init.AppInitializer;
import com.dalterio.module.exit.ExitController;
import com.dalterio.module.floatwindow.FloatWindowManager;
import com.dalterio.module.login.LoginManager;
import com.dalterio.module.login.model.AccountInfo;
import com.dalterio.module.login.data.AccountStore;
import com.dalterio.module.floating.StateManager;
import com.dalterio.module.pay.PayManager;
import com.dalterio.module.track.TrackReporter;
import com.dalterio.module.vip.VipSocketManager;
import com.dalterio.module.share.RastarShareCore;
import com.dalterio.sdk.model.PayRequest;
import com.dalterio.sdk.model.SdkListener;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK内部门面 / 编排层.
 */
public class SdkManager implements SdkApi {

    // ========= 字段 =========
    private Context appContext;
    /**
     * Created in init and nulled by releaseModules; every wrapper null-checks it, so calls before
     * init or after logout are silently ignored.
     */
    private FloatWindowManager floatWindow;
    /**
     * Drives logout; logout reuses this instance or builds a new one when releaseModules has
     * already cleared it.
     */
    private ExitController accountManager;

    /**
     * Holds the wrapper handed to AppInitializer in init, so it relays the init result rather than
     * a login result.
     */
    private RSResultCallback loginCallback;
    private RSResultCallback authCallback;
    private RSActionCallback loginActionCallback;
    private RSActionCallback bindActionCallback;
    /**
     * Both logout and setAuthCallback take a parameter with this same name, so inside those
     * methods the bare name means the parameter, not this field.
     */
    private RSActionCallback logoutCallback;
    private RSActionCallback payCallback;

    // ========= 轮询上报 =========
    private static final int POLL_MIN_SECONDS = 30;
    /**
     * Both bounds are inclusive, so nextDelay can return any of 31 whole-second values.
     */
    private static final int POLL_MAX_SECONDS = 60;
    /**
     * Passed as the starting retry count on every heartbeat tick; each new tick starts again from
     * this value.
     */
    private static final int MAX_RETRY = 3;

    /**
     * All posts run on the main thread. removeCallbacksAndMessages(null) drops everything queued
     * here, pollTask included, and that is how the heartbeat loop is stopped.
     */
    final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Kept as a field so the running task can repost itself by reference.
     */
    private Runnable pollTask;                                 // 轮询上报任务引用
    /**
     * startPolling resets this to null, so values given to setExtras before login are dropped;
     * values set afterwards go out with the next tick.
     */
    private HashMap<String, String> extras;                    // 心跳请求的附加参数

    /**
     * init later casts this context to Activity, so it must be an Activity instance or init throws
     * ClassCastException.
     */
    public SdkManager(Context appContext) {
        this.appContext = appContext;
    }

    /**
     * Shared by logout success and onDestroy. Afterwards both owned instances are null, so
     * float-window calls are no-ops until init runs again.
     */
    private void releaseModules() {
        AppInitializer.getInstance().release();
        LoginManager.getInstance().dismissAllDialogs();
        PayManager.getInstance().clearCallback();
        if (accountManager != null) {
            accountManager.onFinish();
            accountManager = null;
        }
        if (floatWindow != null) {
            floatWindow.release();
            floatWindow = null;
        }
    }

    // ========= 生命周期 =========

    @Override
    public void init(Context context, String appId, final RSResultCallback initCompleteCallback) {
        // The caller's callback is captured without a null check; a null initCompleteCallback
        // throws when AppInitializer reports back.
        this.loginCallback = new RSResultCallback() {
            @Override
            public void onFail(String errorMsg) {
                initCompleteCallback.onFail(errorMsg);
            }
            @Override
            public void onSuccess(Bundle result) {
                initCompleteCallback.onSuccess(result);
            }
        };
        // 委托到 AppInitializer 完成初始化
        AppInitializer.getInstance().init(context, loginCallback);

        // Casts the constructor's appContext, not the context argument, so the instance passed to
        // the constructor decides whether this cast succeeds.
        this.floatWindow = new FloatWindowManager((Activity) appContext);
        this.accountManager = new ExitController(appContext);
        //检测用户设备
        if (TextUtils.isEmpty(ActivityUtils.getDeviceType(context.getApplicationContext()))){
            //检测环境
            boolean isEmulator = EmulatorDetector.getInstance().isEmulator(context.getApplicationContext());
            // The emulator probe runs only when no device type is stored yet, so it happens once
            // and later inits reuse the saved value.
            String deviceType = isEmulator ? "emulator" : "device";
            ActivityUtils.saveDeviceType(context.getApplicationContext(), deviceType);

        }

        // Also needs an Activity; it uses the same appContext cast as the float window.
        LoginManager.getInstance().initAuthHelper((Activity) appContext);
    }

    @Override
    public void onDestroy() {
        // UMShareAPI is released only when both RS_UM_APPKEY and RS_UM_CHANNEL meta-data values
        // are non-empty.
        String UMKey = FileUtils.getMetaData(appContext,"RS_UM_APPKEY");
        String channel = FileUtils.getMetaData(appContext,"RS_UM_CHANNEL");
        if (!TextUtils.isEmpty(UMKey) && !TextUtils.isEmpty(channel)) {
            UMShareAPI.get(appContext).release();
        }
        VipSocketManager.getInstance().stop(appContext);
        releaseModules();

        // Runs after the modules are released and drops any queued heartbeat, so no tick fires
        // after destroy.
        mainHandler.removeCallbacksAndMessages(null);
    }

    public void bindVisitorPhone() {
        if (floatWindow != null) {
            floatWindow.bindVisitorPhone();
        }
    }

    @Override
    public void onPause() {
        if (floatWindow != null) {
            floatWindow.onPause();
        }
    }

    @Override
    public void onResume2() {
        // Throwable is caught so that a failure in the share core, even an Error, still lets the
        // float window resume.
        try {
            RastarShareCore.getInstance().onResume();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (floatWindow != null) {
            floatWindow.onResume();
        }


    }

    public void showPanelE() {
        if (floatWindow != null) {
            floatWindow.showPanelE();
        }
    }

    /**
     * Opens the VIP page through the float window's panel G.
     */
    public void showVipPage() {
        if (floatWindow != null) {
            floatWindow.showPanelG();
        }
    }

    public void showPanelD() {
        if (floatWindow != null) {
            floatWindow.showPanelD();
        }
    }

    public void showPanelF() {
        if (floatWindow != null) {
            floatWindow.showPanelF();
        }
    }

    public void showFloatView() {
        if (floatWindow != null) {
            floatWindow.showBallIfAllowed();
        }
    }

    public void hideFloatView() {
        if (floatWindow != null) {
            floatWindow.hideBall();
        }
    }

    public FloatWindowManager getFloatWindow() {
        return floatWindow;
    }

    public void bindId() {
        // The field is read once into a local, and only that copy is null-checked and used.
        FloatWindowManager fw = floatWindow;
        if (fw != null) {
            fw.bindId();
        }
    }

    public void refreshPanel() {
        if (floatWindow != null) {
            // Reloads user info with the flag set to true.
            floatWindow.loadUserInfo(true);
        }
    }

    /** 查询密码状态: 已设置时直接进入安全绑定, 否则先用服务端返回的pwd校验密码 */
    public void checkPasswordState() {
        // Both values have defaults: is_empty starts true and pwd starts empty. A body of
        // {"is_empty":false} goes straight to bindSafe, {"pwd":"x"} verifies "x", and an empty
        // object {} verifies an empty string. A parse error reports the endpoint and stops.
        if (floatWindow != null) {
            com.dalterio.module.login.api.AccountApi.queryPassword(appContext, new JsonCallback() {
                @Override
                public void onBusinessSuccess(ApiResponse response) {
                    boolean isEmpty = true;
                    String password = "";
                    try {
                        JSONObject data = new JSONObject(response.body);
                        if (data.has("is_empty")) {
                            isEmpty = data.getBoolean("is_empty");
                        }
                        if (data.has("pwd")) {
                            password = data.getString("pwd");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        TrackReporter.reportResponseFormatError(appContext, ApiUrlHolder.QUERY_PASSWORD_STATE);
                        return;
                    }
                    if (isEmpty == false){
                        floatWindow.bindSafe();
                    } else {
                        verifyPassword(password);
                    }
                }
                // Request failures are ignored here; no toast or report is shown.
                @Override public void handleFail(int code, String message) {}
            });
        }
    }

    // ========= 功能能力层 =========

    @Override
    public void setAuthCallback(final RSResultCallback logoutCallback) {
        // On success every queued handler message is dropped before the host is told, which stops
        // the heartbeat loop. Failures are only forwarded.
        this.authCallback = new RSResultCallback() {
            @Override
            public void onFail(String errorMsg) {
                logoutCallback.onFail(errorMsg);
            }
            @Override
            public void onSuccess(Bundle result) {
                mainHandler.removeCallbacksAndMessages(null);
                logoutCallback.onSuccess(result);
            }
        };
        LoginManager.getInstance().setLogoutCallback(authCallback);
    }

    @Override
    public void login(final Context activity, final RSActionCallback loginCallback) {
        // The ball stays hidden for the whole login flow. The wrapper restores it on cancel or
        // failure, and on success it re-enables the window instead.
        if (floatWindow != null) {
            floatWindow.hideBall();
        }
        this.loginActionCallback = new RSActionCallback() {
            @Override
            public void onCancel(String msg) {
                loginCallback.onCancel(msg);
                if (floatWindow != null) {
                    floatWindow.showBallIfAllowed();
                }
            }
            @Override
            public void onFailed(String msg) {
                loginCallback.onFailed(msg);
                if (floatWindow != null) {
                    floatWindow.showBallIfAllowed();
                }
            }
            @Override
            public void onSuccess(Bundle result) {
                // Floating state is reset before the host sees the new session.
                StateManager.resetAll();
                loginCallback.onSuccess(result);
                if (floatWindow != null) {
                    floatWindow.setEnabled(true);
                    // The VIP socket is stopped only when a float window exists.
                    VipSocketManager.getInstance().stop(appContext);
                }
                try {
                    // Polling errors are swallowed after the host's onSuccess has already run, so
                    // a failure here never reaches the caller.
                    SdkManager.this.startPolling(activity);
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        };
        // The activity argument must be an Activity for this cast.
        LoginManager.getInstance().login((Activity) activity, loginActionCallback);
    }

    @Override
    public void logout(Context activity, final RSActionCallback logoutCallback) {
        this.logoutCallback = new RSActionCallback() {
            @Override
            public void onCancel(String msg) {
                logoutCallback.onCancel(msg);
            }
            @Override
            public void onFailed(String msg) {
                logoutCallback.onFailed(msg);
            }
            @Override
            public void onSuccess(Bundle result) {
                // Modules are released and the VIP socket stopped before the host hears of
                // success. The heartbeat loop keeps running, because nothing here clears
                // mainHandler.
                releaseModules();
                VipSocketManager.getInstance().stop(appContext);
                logoutCallback.onSuccess(result);
            }
        };
        // The exit controller is kept in the field so later logouts reuse it.
        ExitController am = accountManager != null ? accountManager : new ExitController(activity);
        accountManager = am;
        am.startExit(this.logoutCallback);
    }

    @Override
    public void bindAccount(final Context activity, final RSActionCallback bindCallback) {
        // 切换前先隐藏悬浮球, 取消或失败时恢复悬浮球
        if (floatWindow != null) {
            floatWindow.hideBall();
        }

        // Same wrapping as login, including restarting the heartbeat on success, but it goes
        // through switchAccount.
        this.bindActionCallback = new RSActionCallback() {
            @Override
            public void onCancel(String msg) {
                bindCallback.onCancel(msg);
                if (floatWindow != null) {
                    floatWindow.showBallIfAllowed();
                }
            }
            @Override
            public void onFailed(String msg) {
                bindCallback.onFailed(msg);
                if (floatWindow != null) {
                    floatWindow.showBallIfAllowed();
                }
            }
            @Override
            public void onSuccess(Bundle result) {
                StateManager.resetAll();
                bindCallback.onSuccess(result);
                if (floatWindow != null) {
                    floatWindow.setEnabled(true);
                    VipSocketManager.getInstance().stop(appContext);
                }
                try {
                    SdkManager.this.startPolling(activity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        LoginManager.getInstance().switchAccount((Activity) activity, bindActionCallback);
    }

    @Override
    public void pay(Context activity, final PayRequest payRequest, final RSActionCallback payResult) {
        this.payCallback = new RSActionCallback() {
            @Override
            public void onCancel(String msg) {
                payResult.onCancel(msg);
            }
            @Override
            public void onFailed(String msg) {
                payResult.onFailed(msg);
            }
            @Override
            public void onSuccess(Bundle bundle) {
                payResult.onSuccess(bundle);
            }
        };
        // When nobody is logged in, the wrapper fails at once and PayManager is never called.
        if (LoginManager.getInstance().isLoggedIn()) {
            PayManager.getInstance().pay((Activity) activity, payRequest, payCallback);
        } else {
            payCallback.onFailed("充值失败，用户未登录！");
        }
    }

    @Override
    public void saveUserInfo(SdkListener initListener) {
        // Copies nine fields from the listener into ActivityUtils storage; the listener must be
        // non-null.
        ActivityUtils.saveUserId(appContext, initListener.getUserId());
        ActivityUtils.saveUserName(appContext, initListener.getUserName());
        ActivityUtils.saveRoleId(appContext, initListener.getRoleId());
        ActivityUtils.saveRoleName(appContext, initListener.getRoleName());
        ActivityUtils.saveRoleLevel(appContext, initListener.getRoleLevel());
        ActivityUtils.saveServerId(appContext, initListener.getServerId());
        ActivityUtils.saveServerName(appContext, initListener.getServerName());
        ActivityUtils.saveVipLevel(appContext, initListener.getVipLevel());
        ActivityUtils.saveExtra(appContext, initListener.getExtra());
    }

    // ========= Activity 生命周期 =========

    @Override
    public void onActivityResult2(int requestCode, int resultCode, Intent data) {
        if (floatWindow != null) {
            floatWindow.onActivityResult(requestCode, resultCode, data);
        }

        // Throwable is caught so that errors in either share SDK do not reach the host's
        // onActivityResult.
        if (appContext !=null){
            try {
                UMShareAPI.get(appContext).onActivityResult(requestCode, resultCode, data);
                RastarShareCore.getInstance().onActivityResult(requestCode, resultCode, data);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Only tells the float window that the display changed.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        if (floatWindow != null) {
            floatWindow.onDisplayChanged();
        }
    }

    // ========= 内部实现 =========

    private void verifyPassword(String pwd) {
        try {
            // Building the request can itself throw JSONException; the outer catch covers that
            // case with a separate toast.
            com.dalterio.module.login.api.AccountApi.verifyPassword(appContext, pwd, new JsonCallback() {
                @Override
                public void onBusinessSuccess(ApiResponse response) {
                    String fTicket = "";
                    try {
                        JSONObject data = new JSONObject(response.body);
                        // f_token is required: if it is missing, getString throws and the code
                        // reports, toasts and skips bindSafe. The static ticket and login type are
                        // set before bindSafe so the bind page can read them.
                        fTicket = data.getString("f_token");
                        PhoneBindPage.ticket = fTicket;
                        PhoneBindPage.loginType = "Third"; // 设置为三方
                        floatWindow.bindSafe();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        TrackReporter.reportResponseFormatError(appContext, ApiUrlHolder.CHECK_PASSWORD);
                        ToastUtils.showShort(appContext,"校验密码服务端数据解析异常！");
                    }
                }
                @Override
                public void handleFail(int code, String message) {
                    // The toast appears only when the server sent a non-empty message.
                    if (!TextUtils.isEmpty(message)) {
                        ToastUtils.showShort(appContext,"校验密码服务端数据解析异常！");
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtils.showShort(appContext,"校验密码数据组装异常！");
        }

    }

    // ========= 轮询上报 =========

    /** 开始轮询: 取消旧任务后立即首报一次, 再按 30–60s 随机间隔调度下一轮 */
    private void startPolling(final Context activity) {
        // Any earlier loop is cancelled here, so at most one pollTask is queued at a time.
        extras = null;
        mainHandler.removeCallbacksAndMessages(null);
        final Random random = new Random();
        // Each run sends a heartbeat and then reposts itself with a fresh random delay. The loop
        // ends only when the handler's queue is cleared.
        pollTask = new Runnable() {
            @Override
            public void run() {
                sendHeartbeat(activity, MAX_RETRY);
                mainHandler.postDelayed(pollTask, nextDelay(random));
            }
        };
        // A zero delay still posts, so the first heartbeat runs on a later pass of the main loop,
        // not inside the login callback.
        mainHandler.postDelayed(pollTask, 0);
    }

    /** 构造并发送心跳请求 */
    private void sendHeartbeat(Context ctx,int retryCount) {
        // The timestamp is turned into a string; IP and timestamp hold the same value.
        String IP = TimeUtils.getTimestamp()+"";
        String timestamp = IP;
        // A fresh 12-character nonce is made for each heartbeat and also given to the response
        // callback.
        String nonce = FileUtils.randomString(12);

        UnfreezeApi.verifyRequest(ctx, timestamp, nonce, extras,
                new SdkRequestCallback(this,nonce,ctx,retryCount));
    }

    /** 计算下一次轮询延迟(ms): (30..60)s */
    private int nextDelay(Random random) {
        // nextInt(31) returns 0 to 30, which gives 30 to 60 seconds, or 30000 to 60000 ms. For
        // example, a draw of 7 gives (30 + 7) × 1000 = 37000 ms.
        return (POLL_MIN_SECONDS + random.nextInt(POLL_MAX_SECONDS - POLL_MIN_SECONDS + 1)) * 1000;
    }

    private void sendBatchReversed(Context context, ArrayList<AccountInfo> tailReversed) {
        for (int i = 0; i < tailReversed.size(); i++) {
            // Sends the list from last to first: a size of 3 visits indices 2, 1 and 0.
            AccountInfo tail = tailReversed.get(tailReversed.size() - 1 - i);
            AccountStore.send(context,tail);
        }
    }

    /**
     * Stores the map reference as given. It is read afresh on every tick, but startPolling resets
     * it to null, so call this after login has succeeded.
     */
    public void setExtras(HashMap<String, String> extras) {
        this.extras = extras;
    }
}

/*
 * Central facade that takes the game's init, login, switch, pay, role, chat and lifecycle calls
 * and forwards them to a channel PlatformCore on the main-thread handler. doInit resets state and
 * wraps the game callback, then initDomain runs a server check and a server-time fetch. After that
 * it goes either straight to startInit, when the policy is already agreed, or through
 * syncServerTime, whose agreement listeners call startInit. startInit builds an SdkInitHandle, and
 * its completion calls initPlatformCore, which is the only place platform is assigned. Static
 * flags set in the wrapped callback (initialized, loggedIn, loggedOut, pendingLogin,
 * pendingSwitch) gate most game calls, and per-action timestamps reject repeats inside a 300 ms
 * window. initWithPolicy and initLegacyWithPolicy set policyInited and run a separate domain,
 * server-time and agreement chain through the package's helper callback classes.
 */
package com.dalterio.msdk.bridge;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.orhanobut.logger.PrettyFormatStrategy;
import com.dalterio.framework.info.AppKeyProvider;
import com.dalterio.framework.info.DeviceInfo;
import com.dalterio.framework.callback.RSCertificationCallback;
import com.dalterio.framework.callback.RSPolicyResult;
import com.dalterio.framework.callback.RSResultCallback;
import com.dalterio.framework.callback.RSServiceIssueCallback;
import com.dalterio.framework.config.ActivityUtils;
import com.dalterio.framework.config.ApiConfig;
import com.dalterio.framework.config.BallImageConfig;
import com.dalterio.framework.http.ApiResponse;
import com.dalterio.framework.http.HttpUtils;
import com.dalterio.framework.http.JsonCallback;
import com.dalterio.framework.http.ServerApi;
import com.dalterio.framework.http.UrlBuilder;
import com.dalterio.framework.log.LogUtils;
import com.dalterio.framework.utils.FileUtils;
import com.dalterio.framework.utils.InputUtils;
import com.dalterio.framework.utils.JsonUtils;
import com.dalterio.framework.utils.ServiceTimeUtils;
import com.dalterio.framework.utils.ToastUtils;
import com.dalterio.framework.utils.ping.PingResult;
import com.dalterio.framework.utils.ping.PingTask;
import com.dalterio.framework.view.dialog.BounceEnter.BounceBottomEnter;
import com.dalterio.framework.view.dialog.ZoomExit.ZoomOutExit;
import com.dalterio.module.SjoysApplication;
import com.dalterio.module.adlogevent.RSAppLogImpl;
import com.dalterio.module.common.AgreementDialog;
import com.dalterio.module.common.DebugDialog;
import com.dalterio.module.common.ExitDialog;
import com.dalterio.module.common.NetworkErrorDialog;
import com.dalterio.module.common.NoticeDialog;
import com.dalterio.module.common.PolicyDialog;
import com.dalterio.module.datacollect.LogCollectCore;
import com.dalterio.module.exit.ExitController;
import com.dalterio.module.googletranslate.GoogleTranslateListener;
import com.dalterio.module.googletranslate.GoogleTranslateManager;
import com.dalterio.module.login.config.SdkConfig;
import com.dalterio.module.online.OnLineManager;
import com.dalterio.module.online.chat.ChatReporter;
import com.dalterio.module.online.role.RoleLevelReporter;
import com.dalterio.module.online.role.RoleNameReporter;
import com.dalterio.module.vip.VipSocketManager;
import com.dalterio.module.track.TrackReporter;
import com.dalterio.module.trackcore.RastarTrackResult;
import com.dalterio.msdk.SJoyMSDK;
import com.dalterio.msdk.SJoyMsdkCallback;
import com.dalterio.msdk.extend.OnExtendResultListener;
import com.dalterio.msdk.extend.RSExtendResult;
import com.dalterio.msdk.init.SdkInitHandle;
import com.dalterio.msdk.interfaces.MsdkInterface;
import com.dalterio.msdk.model.MAppConfig;
import com.dalterio.msdk.model.MUmengConfig;
import com.dalterio.msdk.model.MacBean;
import com.dalterio.msdk.model.MacConfig;
import com.dalterio.msdk.model.bean.AppBean;
import com.dalterio.msdk.platform.PlatformHelper;
import com.dalterio.msdk.platform.api.GameLifeCycleLike;
import com.dalterio.msdk.platform.api.PlatformCore;
import com.dalterio.msdk.platform.ysdk.ScreenCaptureDrawable;
import com.dalterio.open.common.AppUtils;
import com.dalterio.open.common.NetworkUtils;
import com.dalterio.open.common.TimeUtil;
import com.dalterio.open.main.OpenHttpUtils;
import com.tencent.tauth.Tencent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

public class MsdkManager implements MsdkInterface {

    /**
     * RASTAR_TAG labels the Logger output that initLogger configures; MSDK_TAG is the tag
     * logMessage passes to LogUtils for every trace line in this class.
     */
    private static final String RASTAR_TAG = "RaStar";
    private static final String MSDK_TAG = "MsdkManager";

    /** 防止重复初始化 */
    private static boolean initialized = false;
    /** 日志是否已打开（initLogger） */
    public static boolean logEnabled = false;
    /** 是否已登录 */
    private static boolean loggedIn = false;
    /** 标记是否已登出，用于区分"未登录"和"已登出"状态 */
    private static boolean loggedOut = false;
    /** onResume 时置为 true */
    public static boolean resumed = false;

    /** 标记初始化完成后是否需要自动发起登录 */
    private static boolean pendingLogin = false;
    /** 标记初始化完成后是否需要自动发起用户切换 */
    private static boolean pendingSwitch = false;

    /**
     * Set on every doInit before any early return, so it is always the most recent doInit context.
     * It is package-private because the listener classes reach it through
     * runnable.callback.manager.context. Lifecycle forwards pass it even when it is still null.
     */
    Context context;
    /** doInit 传入的上下文 */
    public static Context appContext;

    /**
     * Created only by startInit. Until then restartInit finds it null and does nothing but log, so
     * a login or switch that arrives before the first startInit just leaves its pending flag set.
     */
    private SdkInitHandle initHelper;
    /**
     * doInit loads this only when it is null, but both policy entry points reload it
     * unconditionally. startPay reads isDebug from it, so it must be loaded before any payment.
     */
    private AppBean appConfig;
    /**
     * A logger switch of 1 here, or debug mode, turns on verbose logging, HTTP debug, debug
     * activation tracking and debug flags for app logging in every place that checks it.
     */
    private MacBean macConfig;
    /**
     * Assigned only in initPlatformCore, after SdkInitHandle reports completion. Lifecycle
     * forwards null-check it, and the other calls go through isPlatformReady first, because the
     * posted runnables use it without a check.
     */
    private PlatformCore platform;
    /**
     * Holds the wrapper built by wrapCallback, never the game's own object, so every event routed
     * here first updates the SDK flags. It stays null until doInit reaches wrapCallback.
     */
    private SJoyMsdkCallback callback;
    /**
     * Only one agreement dialog is tracked. showConfirmDialog dismisses a visible one and replaces
     * the reference before showing the next.
     */
    private AgreementDialog confirmDialog;

    /** 隐私政策弹窗 */
    private PolicyDialog policyDialog;
    /** 是否使用了新版隐私政策初始化方式 */
    private boolean policyInited = false;
    /** 标记域名检测是否已完成 */
    boolean domainReady = false;
    /**
     * Debug payment-confirmation dialog. It is built once by showDialog and then reused with new
     * data on later calls.
     */
    private DebugDialog dialog;

    public void onAttach(Activity activity) {
    }

    /**
     * Bound to the main looper, so platform calls, dialogs and the helper classes' runnables
     * (which post through this package-private field) all run on the UI thread, whichever thread
     * the game calls from.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());



    /**
     * Optional game lifecycle hook. Every forward null-checks it because the no-argument
     * constructor, or a null argument, leaves it unset.
     */
    private GameLifeCycleLike lifeCycle;
    /**
     * Minimum gap between two accepted calls of the same action, and each last*Time field holds
     * the time of the last accepted call. Example: userPay at t=1000 ms is accepted and sets
     * lastPayTime to 1000; another at t=1250 gives 250 < 300 and fails fast; one at t=1300 gives
     * 300, which is not below 300, so it passes.
     */
    private int callIntervalMs = 300;
    private long lastInitTime = 0;
    private long lastLoginTime = 0;
    private long lastSwitchTime = 0;
    private long lastPayTime = 0;
    private long lastExitTime = 0;

    /**
     * A null lifeCycle keeps the field null, which gives the same state as the no-argument
     * constructor.
     */
    public MsdkManager(GameLifeCycleLike lifeCycle) {
        if (null != lifeCycle) {
            this.lifeCycle = lifeCycle;
        }
    }

    public MsdkManager() {
    }

    /**
     * The runnable sets pendingSwitch on the main thread just before asking the platform to
     * switch. Only the wrapped onInitSuccess clears that flag again.
     */
    private void doUserSwitch(Context context) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                pendingSwitch = true;
                platform.userSwitch(context);
            }
        });
    }


    /**
     * Callers check isPlatformReady and loggedIn first, because the runnable uses platform without
     * a null check.
     */
    private void doRoleCreate(final HashMap<String, String> roleInfos) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                platform.roleCreate(roleInfos);
            }
        });
    }

    /**
     * The platform upgrade always runs first. The level report follows only when roleLevel and
     * timeLevelUp are both non-empty and the online connection is up. Any exception in the report
     * is printed and swallowed, so it cannot undo the platform call.
     */
    private void doRoleUpgrade(final HashMap<String, String> roleInfos) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                platform.roleUpgrade(roleInfos);
                try {
                    String roleLevel = roleInfos.get("roleLevel");
                    String timeLevelUp = roleInfos.get("timeLevelUp");
                    if (!TextUtils.isEmpty(roleLevel) && !TextUtils.isEmpty(timeLevelUp)) {
                        if (OnLineManager.getInstance().isConnected()) {
                            RoleLevelReporter.getInstance(context).report(roleInfos);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        });
    }

    /**
     * The platform update always runs. The name report is added only for a non-empty roleName, and
     * its exceptions are printed and swallowed.
     */
    private void doRoleUpdate(final HashMap<String, String> roleInfos) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                platform.roleUpdate(roleInfos);
                try {
                    //加入onlinegame逻辑
                    String roleName = roleInfos.get("roleName");
                    if (!TextUtils.isEmpty(roleName)) {
                        RoleNameReporter.getInstance(context).report(roleInfos);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * 初始化日志框架，根据调试开关决定是否展示日志。
     */
    private void initLogger(boolean isShowLog) {
        // logEnabled records the switch even when it is false. In that case the existing Logger
        // adapters are left untouched rather than cleared.
        logEnabled = isShowLog;
        //配置日志输出规则，logger switch 开启时才输出日志
        if (isShowLog) {
            PrettyFormatStrategy formatStrategy = PrettyFormatStrategy.newBuilder()
                    .showThreadInfo(true)
                    .methodCount(5)
                    .tag(RASTAR_TAG)
                    .build();
            AndroidLogAdapter logAdapter = new AndroidLogAdapter(formatStrategy);
            // Clearing before adding keeps repeated init calls from stacking adapters, which would
            // print each log line several times.
            Logger.clearLogAdapters();
            Logger.addLogAdapter(logAdapter);
        }
    }

    /**
     * 启动SDK初始化流程：由 SdkInitHandle 处理初始化，完成后初始化渠道平台。
     */
    final void startInit() {
        // A new SdkInitHandle is built on every call, replacing the previous helper. Its
        // onInitComplete is the only path to initPlatformCore, so the platform exists only after
        // this flow finishes.
        initHelper = new SdkInitHandle(
                context, appConfig, macConfig, callback,
                new SdkInitHandle.InitCallback() {
                    @Override
                    public void onInitComplete() {
                        // 初始化渠道平台
                        initPlatformCore();
                    }
                });

        /** 官方包先初始化友盟 */
        if (ActivityUtils.isOfficialPackage(context)) {
            // For the official package, Umeng and the share platforms are configured before the
            // init flow starts. Apart from that step, both branches run dealInitFlow(true) and
            // then logStartup in the same order.
            initUmeng();
            initHelper.dealInitFlow(true);
            // logStartup later calls initHelper.requestInit from a posted runnable, so initHelper
            // must already be assigned, as it is above.
            this.logStartup();
        } else {
            initHelper.dealInitFlow(true);
            this.logStartup();
        }
    }

    /**
     * 拉取隐私协议，结果在主线程处理。
     */
    final void syncServerTime() {
        // Requests the agreement with the fixed arguments 1, 1, 12000. AgreementCallback posts the
        // outcome to mainHandler as an InitFailRunnable or InitSuccessRunnable, and the agreement
        // listeners holding those runnables call startInit once the user agrees.
        ServerApi.getInstance().fetchAgreement(context, 1, 1, 12000, new AgreementCallback(this));
    }

    /**
     * Runs on every doInit that gets past the signature check. It wipes the stored token, account,
     * nickname, uid, login flag and phone binding, and resets SdkConfig, so no earlier account
     * survives a re-init.
     */
    private void clearUserData() {
        ActivityUtils.setToken(context, "");
        ActivityUtils.setAccount(context, "");
        ActivityUtils.setNickname(context, "");
        ActivityUtils.setUid(context, "");
        ActivityUtils.setLoggedIn(context, false);
        ActivityUtils.setBindPhone(context, "");
        SdkConfig.reset();
    }

    /**
     * synchronized guards the platform assignment. The channel core gets the mac config, the app
     * key and the wrapped callback, so whatever init result it reports passes through wrapCallback
     * and sets or clears initialized.
     */
    private synchronized void initPlatformCore() {
        platform = SJoyMSDK.getPlatform();
        platform.setPlatformConfig(macConfig);
        String appKey = AppKeyProvider.getInstance().getAppKey(context);
        platform.doInit(context, appKey, callback);
    }

    /**
     * 检查平台是否已初始化完成
     */
    private boolean isPlatformReady() {
        // Both parts are needed: initialized is static and shared by every instance, while
        // platform belongs to this instance and stays null until initPlatformCore.
        return initialized && platform != null;
    }

    /**
     * Re-runs the existing helper's flow with false, where startInit passes true. If startInit has
     * never run, only the log line happens.
     */
    private void restartInit() {
        logMessage("SDK未初始化，正在重新初始化！");
        if (initHelper != null) {
            initHelper.dealInitFlow(false);
        }
    }

    /**
     * 检查平台是否支持实人认证
     * @return true-支持实名认证，false-不支持实名认证
     */
    private boolean isCertificationSupported() {
        // Certification support is only asked of the platform once it is ready and a user is
        // logged in; otherwise the answer is false.
        if (isPlatformReady() && loggedIn) {
            return platform.isSupportCertification();
        }
        return false;
    }

    /**
     * 配置了 RS_UM_APPKEY 和 RS_UM_CHANNEL 时初始化友盟统计。
     * 同时配置 QQ 和微信的参数，供第三方登录/分享使用。
     */
    private void initUmeng() {
        // Everything comes from manifest meta-data. Without both the Umeng app key and channel
        // nothing is configured. Inside that block, QQ and WeChat are each set up only when their
        // own id and key are both present.
        String umengAppKey = FileUtils.getMetaData(context, "RS_UM_APPKEY");
        String umengChannel = FileUtils.getMetaData(context, "RS_UM_CHANNEL");
        if (!TextUtils.isEmpty(umengAppKey) && !TextUtils.isEmpty(umengChannel)) {
            TrackReporter.trackSessionNode(context, ActivityUtils.getLogSessionId(context), "init", "init", "init-umsdk", "", "", false, "");
            UMConfigure.init(context, umengAppKey, umengChannel, UMConfigure.DEVICE_TYPE_PHONE, "");
            String qqAppId = FileUtils.getMetaData(context, "RS_QQ_APPID");
            String qqAppKey = FileUtils.getMetaData(context, "RS_QQ_APPKEY");
            if (!TextUtils.isEmpty(qqAppId) && !TextUtils.isEmpty(qqAppKey)) {
                PlatformConfig.setQQZone(qqAppId, qqAppKey);
                Tencent.setIsPermissionGranted(true);
                // Both share providers use the package name plus ".fileprovider" as the authority,
                // for example com.example.game.fileprovider.
                PlatformConfig.setQQFileProvider(context.getPackageName() + ".fileprovider");
            }
            String wxAppId = FileUtils.getMetaData(context, "RS_WEIXIN_APPID");
            String wxAppKey = FileUtils.getMetaData(context, "RS_WEIXIN_APPKEY");
            if (!TextUtils.isEmpty(wxAppId) && !TextUtils.isEmpty(wxAppKey)) {
                PlatformConfig.setWeixin(wxAppId, wxAppKey);
                PlatformConfig.setWXFileProvider(context.getPackageName() + ".fileprovider");
            }
            // Umeng logging follows debug mode only; the macConfig logger switch has no effect
            // here.
            UMConfigure.setLogEnabled(ActivityUtils.isDebugMode(context));
            UMShareConfig shareConfig = new UMShareConfig();
            shareConfig.isNeedAuthOnGetUserInfo(true);
            UMShareAPI.get(context).setShareConfig(shareConfig);
        }
    }

    /**
     * 初始化 OAID 后上报启动埋点事件，再触发初始化请求。
     * 若 OAID 已缓存则跳过异步采集。
     */
    public void logStartup() {
        // SdkConfig is filled synchronously before OAID collection. The app id also serves as
        // gameId and gameCode, and the channel id also serves as channelCode.
        SdkConfig.appId = SdkConfig.gameId = SdkConfig.gameCode = ActivityUtils.getAppId(context);
        SdkConfig.appKey = AppKeyProvider.getInstance().getAppKey(context);
        SdkConfig.channelId = SdkConfig.channelCode = ActivityUtils.getChannelId(context);
        SdkConfig.sdkVersion = ActivityUtils.getSdkVersion(context);
        // Activation, the init-request tracking node and requestInit all wait for this first OAID
        // result, and then run on the main thread.
        TrackReporter.initOaid(context, new RastarTrackResult() {

            @Override
            public void onResult() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Activation is sent in debug form under the same rule as logging:
                        // macConfig logger switch 1 or debug mode.
                        if ((macConfig != null && macConfig.getLoggerSwitch() == 1) || ActivityUtils
                                .isDebugMode(context)) {
                            TrackReporter.initActive(context, ActivityUtils.getAppId(context), ActivityUtils.getChannelId(context),
                                    ActivityUtils.getSubChannelId(context), ActivityUtils.getEncryptAppKey(context), true);
                        } else {
                            TrackReporter.initActive(context, ActivityUtils.getAppId(context), ActivityUtils.getChannelId(context),
                                    ActivityUtils.getSubChannelId(context), ActivityUtils.getEncryptAppKey(context), false);
                        }
                        TrackReporter.trackSessionNode(context, ActivityUtils.getLogSessionId(context), "init", "init", "init-request", "", "", true, "");

                        // The init-complete flag is cleared just before requestInit, so a value
                        // from an earlier run does not carry over into this request.
                        ActivityUtils.setInitComplete(context, false);
                        initHelper.requestInit(context, 1, 1, 6000);
                        // An empty OAID or the literal "0" counts as missing. A background thread
                        // then collects it again and resends activation only if that retry
                        // produces a non-empty value other than "0".
                        if (TextUtils.isEmpty(ActivityUtils.getOaid(context)) || ActivityUtils.getOaid(context).equals("0")) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    TrackReporter.initOaid(context, new RastarTrackResult() {
                                        @Override
                                        public void onResult() {
                                            if ((!TextUtils.isEmpty(ActivityUtils.getOaid(context)) && !ActivityUtils.getOaid(context).equals("0"))) {
                                                if ((macConfig != null && macConfig.getLoggerSwitch() == 1) || ActivityUtils
                                                        .isDebugMode(context)) {
                                                    TrackReporter.initActive(context, ActivityUtils.getAppId(context), ActivityUtils.getChannelId(context),
                                                            ActivityUtils.getSubChannelId(context), ActivityUtils.getEncryptAppKey(context), true);
                                                } else {
                                                    TrackReporter.initActive(context, ActivityUtils.getAppId(context), ActivityUtils.getChannelId(context),
                                                            ActivityUtils.getSubChannelId(context), ActivityUtils.getEncryptAppKey(context), false);
                                                }
                                            }
                                        }
                                    });
                                }
                            }).start();

                        }

                    }
                });
            }
        });
    }

    @Override
    public void callExtendsAPI(final Bundle extBundle) {
        // extBundle must not be null because it is logged before any check. When the platform is
        // not ready, the call is dropped without a callback.
        logMessage("callExtendsAPI do. bundle --> " + extBundle.toString());
        if (SjoysApplication.rastarTest != null) {
            SjoysApplication.rastarTest.notifyChange("callExtendsAPI");
        }
        if (isPlatformReady()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    platform.callExtendsAPI(extBundle);
                }
            });
        }
    }

    @Override
    public void doExitGame(final Context context) {
        logMessage("doExitGame do.");
        if (SjoysApplication.rastarTest != null) {
            SjoysApplication.rastarTest.notifyChange("doExitGame");
        }

        // Before doInit has wrapped a callback, the exit request is ignored. A repeat within 300
        // ms of the last accepted exit reports onExitGameFail at once.
        if (null == callback) return;
        if (System.currentTimeMillis() - lastExitTime < this.callIntervalMs) {
            callback.onExitGameFail();
            return;
        }
        lastExitTime = System.currentTimeMillis();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Readiness is checked when the runnable runs, not when it is posted. A platform
                // that becomes ready in between handles the exit; otherwise the SDK's own exit
                // dialog is shown.
                if (isPlatformReady()) {
                    platform.doExitGame(context);
                } else {
                    showExitDialog(context);
                }
            }
        });
    }


    /**
     * 执行SDK初始化：校验应用合法性 → 加载渠道配置 → 初始化日志/网络 →
     * 检测域名后继续初始化。
     *
     * @param context  Activity 上下文
     * @param appKey   游戏 AppKey
     * @param callback SJOY SDK 初始化回调
     */
    @Override
    public void doInit(final Context context, final String appKey, SJoyMsdkCallback callback) {
        // context is stored before the readiness return, so calling doInit again after success
        // still changes the context that the lifecycle forwards and reports use.
        this.context = context;
        appContext = context;
        if (isPlatformReady()) return;
        if (this.appConfig == null) {
            this.appConfig = MAppConfig.initConfig(this.context);
        }
        AppBean appBean = appConfig;
        /** 应用密钥 */
        ActivityUtils.setEncryptAppKey(this.context, appBean.getGameEncryptAppKey());
        /** 检测当前 APK 是否为正版，非正版拦截 */
        if (!policyInited && ActivityUtils.isOfficialPackage(context) && !FileUtils.checkSignature(this.context, this.appConfig)) {
            // The signature check runs here only outside the policy flow, since initWithPolicy and
            // initLegacyWithPolicy already did it. The dialog cannot be cancelled, and its button
            // only reports onExitGameSuccess to the game's raw callback, because wrapCallback has
            // not run yet.
            new AlertDialog.Builder(context)
                    .setMessage("非正版应用")
                    .setCancelable(false)
                    .setPositiveButton("退出游戏", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (callback != null) {
                                callback.onExitGameSuccess();
                            }
                        }
                    })
                    .show();
            return;
        }
        // Loaded only when it is null, so a policy entry point that already loaded it is not
        // repeated.
        if (this.macConfig == null) {
            this.macConfig = MacConfig.initConfig(this.context);
        }
        MUmengConfig.initPlatformUmengConfig(this.context);
        /** 初始化 SDK 标识 */
        if (TextUtils.isEmpty(HttpUtils.USER_SDK_TAG)) {
            // The SDK tag is built only while the shared tag is empty, so later doInit calls keep
            // the first value. The policy entry points overwrite it unconditionally.
            HttpUtils.USER_SDK_TAG = FileUtils.buildSdkTag(this.context, AppKeyProvider.getInstance().getAppKey(context));
        }
        /** 仅在非隐私政策流程时初始化网络和日志 */
        if (!policyInited) {
            /** 配置日志和网络调试模式 */
            if ((this.macConfig != null && this.macConfig.getLoggerSwitch() == 1) || ActivityUtils
                    .isDebugMode(this.context)) {
                // This setup is skipped when policyInited is true, because the policy entry points
                // already applied the same logging and HTTP rule.
                initLogger(true);
                HttpUtils.setDebug(true);
                // context must be an Activity here, since its Application is reached through a
                // cast.
                OpenHttpUtils.getInstance().initDebug(((Activity) context).getApplication());
            } else {
                initLogger(false);
                HttpUtils.setDebug(false);
                OpenHttpUtils.getInstance().init(((Activity) context).getApplication());
            }
        }
        // These resets happen before the throttle check, so even a doInit rejected as too fast has
        // already cleared the stored user data and the login and init flags.
        this.clearUserData();
        initialized = false;
        loggedIn = false;
        loggedOut = false;
        // From here on this.callback is the wrapper. The fast-call failure below goes through it,
        // so onInitFail also resets the started flag and tracks init-fail.
        this.wrapCallback(callback);
        if (this.lifeCycle != null) this.lifeCycle.onCreate(context);
        // Example: doInit at t=5000 ms passes and records 5000; a second doInit at t=5100 fails
        // with "init fail. api call fast." and never reaches initDomain.
        if (System.currentTimeMillis() - lastInitTime < this.callIntervalMs) {
            if (this.callback != null) this.callback.onInitFail("init fail. api call fast.");
            else callback.onInitFail("init fail. api call fast.");
            return;
        }
        lastInitTime = System.currentTimeMillis();
        if (SjoysApplication.rastarTest != null) {
            // The test hook is initialised with context cast to an Activity, so only an Activity
            // context works when the hook is present.
            SjoysApplication.rastarTest.init((Activity) context);
            SjoysApplication.rastarTest.notifyChange("doInit");
        }
        /** 检查域名，再继续后续初始化 */
        initDomain(context);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (SjoysApplication.rastarTest != null) {
            SjoysApplication.rastarTest.notifyChange("onActivityResult");
        }

        // Request code 8881234 ends the process with status 1, first finishing the stored Activity
        // when there is one. The forwards below never run for this code.
        if (requestCode == 8881234) {
            if (context == null) {
                System.exit(1);
                return;
            }
            ((Activity) context).finish();
            System.exit(1);
        }

        // Results that arrive before doInit has stored a context are neither logged nor forwarded.
        if (context != null) {
            logMessage("onActivityResult do. requestCode --> " + requestCode + " resultCode --> " + resultCode);
            if (this.lifeCycle != null)
                this.lifeCycle.onActivityResult(context, requestCode, resultCode, data);
            if (this.platform != null) platform.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        logMessage("onConfigurationChanged do.");
        if (SjoysApplication.rastarTest != null) {
            SjoysApplication.rastarTest.notifyChange("onConfigurationChanged");
        }
        if (this.lifeCycle != null)
            this.lifeCycle.mOnConfigurationChanged(context, newConfig);
        if (this.platform != null) platform.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDestroy() {
        logMessage("onDestroy do.");
        if (SjoysApplication.rastarTest != null) {
            SjoysApplication.rastarTest.notifyChange("onDestroy");
            SjoysApplication.rastarTest.stopTest();
        }
        // splashAllowed is reset even without a context. The log collector, the hook and the
        // platform are torn down only after doInit has stored one.
        SdkInitHandle.splashAllowed = true;
        if (this.context != null) {
            LogCollectCore.stop(this.context);
            if (this.lifeCycle != null) this.lifeCycle.onDestroy(context);
            if (this.platform != null) this.platform.onDestroy();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        logMessage("onNewIntent do.");
        if (SjoysApplication.rastarTest != null) {
            SjoysApplication.rastarTest.notifyChange("onNewIntent");
        }
        if (this.lifeCycle != null) this.lifeCycle.onNewIntent(context, intent);
        if (this.platform != null) platform.onNewIntent(intent);
    }

    @Override
    public void onPause() {
        logMessage("onPause do.");
        if (SjoysApplication.rastarTest != null) {
            SjoysApplication.rastarTest.notifyChange("onPause");
        }
        if (this.lifeCycle != null) this.lifeCycle.onPause(context);
        if (this.platform != null) platform.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (SjoysApplication.rastarTest != null) {
            SjoysApplication.rastarTest.notifyChange("onRequestPermissionsResult");
        }
        logMessage("onRequestPermissionsResult do.");
        if (this.lifeCycle != null)
            this.lifeCycle.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (platform != null)
            this.platform.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onRestart() {
        logMessage("onRestart do.");
        if (SjoysApplication.rastarTest != null) {
            SjoysApplication.rastarTest.notifyChange("onRestart");
        }
        if (this.lifeCycle != null) this.lifeCycle.onReStart(context);
        if (this.platform != null) platform.onRestart();
    }

    @Override
    public void onResume() {
        // resumed and the splash start time, in epoch milliseconds, are set before any forwarding,
        // so they update even when nothing else is attached.
        resumed = true;
        if (SjoysApplication.rastarTest != null) {
            SjoysApplication.rastarTest.notifyChange("onResume");
        }
        SdkInitHandle.splashStartTime = System.currentTimeMillis();
        logMessage("onResume do.");
        /** 切换在线心跳消息：前台 */
        OnLineManager.PING_MESSAGE = "{\"action\":\"ping\",\"type\":\"1\"}";
        if (this.lifeCycle != null) this.lifeCycle.onResume(context);
        if (this.platform != null) platform.onResume();
    }

    @Override
    public void onStart() {
        logMessage("onStart do.");
        if (SjoysApplication.rastarTest != null) {
            SjoysApplication.rastarTest.notifyChange("onStart");
        }
        if (this.lifeCycle != null) this.lifeCycle.onStart(context);
        if (this.platform != null) platform.onStart();
    }

    @Override
    public void onStop() {
        logMessage("onStop do.");
        if (SjoysApplication.rastarTest != null) {
            SjoysApplication.rastarTest.notifyChange("onStop");
        }
        /** 切换在线心跳消息：后台 */
        OnLineManager.PING_MESSAGE = "{\"action\":\"ping\",\"type\":\"2\"}";

        if (this.lifeCycle != null) this.lifeCycle.onStop(context);
        if (this.platform != null) platform.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        if (platform != null) platform.onWindowFocusChanged(hasWindowFocus);
    }

    @Override
    public void openSdkCustomerService(final Context context) {
        logMessage("openSdkCustomerServer do.");
        if (SjoysApplication.rastarTest != null) {
            SjoysApplication.rastarTest.notifyChange("openSdkCustomerService");
        }
        if (isPlatformReady() && loggedIn) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    platform.openSdkCustomerService(context);
                }
            });
        }
    }

    @Override
    public void openSdkWebPage(final Context context, final String targetUrl, final String type) {
        logMessage("openSdkWebPage do. targetUrl --> " + targetUrl + " type --> " + type);
        if (SjoysApplication.rastarTest != null) {
            SjoysApplication.rastarTest.notifyChange("openSdkWebPage");
        }
        if (isPlatformReady()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    platform.openSdkWebPage(context, targetUrl, type);
                }
            });
        }
    }

    @Override
    public void roleCreate(HashMap<String, String> roleInfos) {
        // roleInfos is logged and passed to the test hook even when the SDK is not ready. Only a
        // ready platform with a logged-in user receives the role event. The other role and
        // extension methods below follow this same pattern.
        logMessage("roleCreate do. infos --> " + FileUtils.mapToString(roleInfos));
        if (SjoysApplication.rastarTest != null) {
            SjoysApplication.rastarTest.notifyChange("roleCreate");
            SjoysApplication.rastarTest.notifyRoleChange("roleCreate", roleInfos);
        }
        if (isPlatformReady() && loggedIn) {
            doRoleCreate(roleInfos);
        }

    }


    @Override
    public void roleEnterGame(HashMap<String, String> roleInfos) {
        logMessage("roleEnterGame do. infos --> " + FileUtils.mapToString(roleInfos));
        if (SjoysApplication.rastarTest != null) {
            SjoysApplication.rastarTest.notifyChange("roleEnterGame");
            SjoysApplication.rastarTest.notifyRoleChange("roleEnterGame", roleInfos);
        }
        if (isPlatformReady() && loggedIn) {
            postRoleEnterGame(roleInfos);
        }
    }

    @Override
    public void roleUpdate(HashMap<String, String> roleInfos) {
        logMessage("roleUpdate do. infos --> " + FileUtils.mapToString(roleInfos));
        if (SjoysApplication.rastarTest != null) {
            SjoysApplication.rastarTest.notifyChange("roleUpdate");
            SjoysApplication.rastarTest.notifyRoleChange("roleUpdate", roleInfos);
        }
        if (isPlatformReady() && loggedIn) {
            doRoleUpdate(roleInfos);
        }

    }

    @Override
    public void roleUpgrade(HashMap<String, String> roleInfos) {
        logMessage("roleUpgrade do. infos --> " + FileUtils.mapToString(roleInfos));
        if (SjoysApplication.rastarTest != null) {
            SjoysApplication.rastarTest.notifyChange("roleUpgrade");
            SjoysApplication.rastarTest.notifyRoleChange("roleUpgrade", roleInfos);
        }
        if (isPlatformReady() && loggedIn) {
            this.doRoleUpgrade(roleInfos);
        }
    }

    @Override
    public void submitExtendsInfo(String type, HashMap<String, String> info) {
        logMessage("submitExtendsInfo do. type --> " + type + " infos --> " + info);
        if (SjoysApplication.rastarTest != null) {
            SjoysApplication.rastarTest.notifyChange("submitExtendsInfo");
            SjoysApplication.rastarTest.notifyRoleChange("submitExtendsInfo", info);
        }
        if (isPlatformReady() && loggedIn) {
            this.postExtendsInfo(type, info);
        }
    }

    @Override
    public void userLogin(Context context) {
        logMessage("userLogin do.");
        if (SjoysApplication.rastarTest != null) {
            SjoysApplication.rastarTest.notifyChange("userLogin");
        }
        // After an explicit logout, login is handed to userSwitch, which applies its own throttle
        // and tracking; lastLoginTime is left unchanged.
        if (loggedOut) {
            userSwitch(context);
            return;
        }
        // login-start is tracked before the throttle check, so calls rejected as too fast are
        // still recorded.
        TrackReporter.trackSessionNode(context, ActivityUtils.getLogSessionId(context), "login", "login", "login-start", "", "", true, "");
        if (System.currentTimeMillis() - lastLoginTime < this.callIntervalMs) {
            if (this.callback != null) this.callback.onLoginFail("login fail. api call fast.");
        } else {
            lastLoginTime = System.currentTimeMillis();
            // When the platform is not ready, the request is parked in pendingLogin and
            // restartInit is tried. The wrapped onInitSuccess later calls doLogin.
            if (!isPlatformReady()) {
                pendingLogin = true;
                restartInit();
            } else {
                doLogin(context);
            }
        }

    }

    @Override
    public void userPay(final Context context, final HashMap<String, String> payInfos) {
        logMessage("userPay do.");
        if (SjoysApplication.rastarTest != null) {
            SjoysApplication.rastarTest.notifyChange("userPay");
            SjoysApplication.rastarTest.notifyRoleChange("userPay", payInfos);
        }
        TrackReporter.trackSessionNode(context, ActivityUtils.getLogSessionId(context), "pay", "pay", "pay-start",
                payInfos.get("server_id"), SdkConfig.uid, true, "");
        if (isPlatformReady() && loggedIn) {
            if (System.currentTimeMillis() - lastPayTime < this.callIntervalMs) {
                this.callback.onPayFail("pay fail. api call fast.");
            } else {
                lastPayTime = System.currentTimeMillis();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        startPay(context, payInfos);
                    }
                });
            }
        } else {
            if (this.callback != null) {
                this.callback.onPayFail("支付失败，用户未登录！");
            }
        }

    }

    @Override
    public void userSwitch(Context context) {
        logMessage("userSwitch do.");
        if (SjoysApplication.rastarTest != null) {
            SjoysApplication.rastarTest.notifyChange("userSwitch");
        }
        TrackReporter.trackSessionNode(context,ActivityUtils.getLogSessionId(context),
                "login","login","login-start","","",true,"");
        // The throttle is separate from login's, and lastSwitchTime changes only on accepted
        // calls. Pending switches are parked in the same way as pending logins.
        if (System.currentTimeMillis() - lastSwitchTime < this.callIntervalMs) {
            if (this.callback != null) {
                this.callback.onUserSwitchFail("user switch fail. api call fast.");
            }
        } else {
            lastSwitchTime = System.currentTimeMillis();
            if (!isPlatformReady()) {
                pendingSwitch = true;
                restartInit();
            } else {
                doUserSwitch(context);
            }
        }
    }

    /**
     * 平台就绪后执行登录操作
     */
    private void doLogin(final Context context) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                platform.userLogin(context);
            }
        });
    }

    /**
     * Without a context no dialog is shown and no callback fires. Confirm maps to
     * onExitGameSuccess and cancel to onExitGameFail on the wrapped callback.
     */
    private void showExitDialog(final Context context) {
        if (context == null) return;
        new ExitDialog(context, new ExitController.ExitCallback() {
            @Override
            public void onConfirm() {
                if (null != callback)
                    callback.onExitGameSuccess();
            }

            @Override
            public void onCancel() {
                if (null != callback)
                    callback.onExitGameFail();
            }
        }).dimEnabled(true).show();
    }

    /**
     * One DebugDialog is reused. A visible one is dismissed and then refreshed with setData
     * instead of being rebuilt, so it keeps the context it was first created with.
     */
    private void showDialog(String message, DebugDialog.DebugListener listener) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (dialog == null) {
            dialog = new DebugDialog(context, message, listener)
                    .showAnim(new BounceBottomEnter())
                    .dismissAnim(new ZoomOutExit())
                    .dimEnabled(true);
        } else {
            dialog.setData(message, listener);
        }

        dialog.show();
    }

    /**
     * 开始支付流程，调试模式下先弹出支付信息确认对话框。
     *
     * @param context  上下文
     * @param payInfos 支付信息
     */
    public void startPay(Context context, HashMap<String, String> payInfos) {
        // The fields are read only to build the debug confirmation text; doPay reads and checks
        // them again. An empty prepare_id is shown as an empty string.
        String priceYuan = payInfos.get("money");
        String orderNo = payInfos.get("order_no");
        String orderName = payInfos.get("order_name");
        String orderExt = payInfos.get("order_ext");
        String rolelId = payInfos.get("role_id");
        String roleName = payInfos.get("role_name");
        String roleLevel = payInfos.get("role_level");
        String serverId = payInfos.get("server_id");
        String serverName = payInfos.get("server_name");

        /** 预支付 id，未填写时为空串 */
        String prepareId = TextUtils.isEmpty(payInfos.get("prepare_id")) ? "" : payInfos.get("prepare_id");
        // In a debug app config the order is shown for confirmation first: confirm goes on to
        // doPay, and cancel reports "pay_cancel" through the wrapped callback.
        if (appConfig.isDebug()) {
            StringBuilder messageBuilder = new StringBuilder();
            messageBuilder.append("充值金额：" + priceYuan + "元\n");
            messageBuilder.append("订单单号：" + orderNo + "\n");
            messageBuilder.append("商品名称：" + orderName + "\n");
            messageBuilder.append("拓展数据：" + orderExt + "\n");
            messageBuilder.append("角色ID：" + rolelId + "\n");
            messageBuilder.append("角色名称：" + roleName + "\n");
            messageBuilder.append("角色等级：" + roleLevel + "\n");
            messageBuilder.append("服务器ID：" + serverId + "\n");
            messageBuilder.append("服务器名：" + serverName + "\n");
            messageBuilder.append("预支付Id：" + prepareId + "\n");
            showDialog(messageBuilder.toString(), new DebugDialog.DebugListener() {

                @Override
                public void onConfirm() {
                    doPay(context, payInfos);
                }

                @Override
                public void onCancel() {
                    callback.onPayFail("pay_cancel");
                }
            });
        } else {
            doPay(context, payInfos);
        }

    }

    /**
     * 发起支付
     */
    private void doPay(Context context, HashMap<String, String> payInfos) {
        // Eight fields are required, while order_ext and prepare_id are optional. Example: a map
        // with every field except role_level fails with the empty-parameter message and never
        // reaches the platform.
        String priceYuan = payInfos.get("money");
        String orderNo = payInfos.get("order_no");
        String orderName = payInfos.get("order_name");
        String roleId = payInfos.get("role_id");
        String roleName = payInfos.get("role_name");
        String roleLevel = payInfos.get("role_level");
        String serverId = payInfos.get("server_id");
        String serverName = payInfos.get("server_name");

        /** 充值金额、订单号、商品名、角色信息、服务器信息为必填项 */
        if (TextUtils.isEmpty(priceYuan) || TextUtils.isEmpty(orderNo) || TextUtils.isEmpty(orderName)
                || TextUtils.isEmpty(roleId) || TextUtils.isEmpty(roleName)
                || TextUtils.isEmpty(roleLevel) || TextUtils.isEmpty(serverId) || TextUtils.isEmpty(serverName)) {
            callback.onPayFail("支付参数为空");
            return;
        }

        if (null != platform) {
            // The platform receives the context stored by doInit, not the context argument of this
            // method.
            platform.userPay(this.context, payInfos);
        }
    }

    /**
     * 初始化域名：检测域名，成功后置 domainReady 并串联后续初始化。
     * 已检测过域名时直接继续初始化。
     *
     * @param context 上下文
     */
    private void initDomain(final Context context) {
        // 当前初始化周期已检测过域名，无需重复请求
        if (domainReady) {
            // domainReady is set by the first successful check and cleared only by the policy
            // entry points, so on later doInit calls this shortcut skips both the server-time
            // fetch and the agreement check.
            startInit();
            return;
        }
        TrackReporter.trackSessionNode(context, ActivityUtils.getLogSessionId(context), "init", "init", "init-domain", "", "", false, "");

        // The chain runs domain check, then server time, then either init or the agreement fetch.
        // A failed server-time request shows a toast and reports an init failure.
        ServerApi.getInstance().checkServerAvailable(context, 1, new InitCallback() {
            @Override
            public void onInitReady() {
                // The flag is set before the server-time request, so even if that request fails,
                // the next doInit goes straight to startInit.
                domainReady = true;
                TrackReporter.trackSessionNode(context, ActivityUtils.getLogSessionId(context), "init", "init", "init-getServerTime", "", "", false, "");
                ServerApi.getInstance().fetchServerTime(context, 1, 1, 12000, new JsonCallback() {
                    @Override
                    public void handleFail(int errorCode, String msg) {
                        ToastUtils.showShort(context, msg);
                        if (MsdkManager.this.callback != null) MsdkManager.this.callback.onInitFail(msg);
                    }

                    @Override
                    public void onBusinessSuccess(ApiResponse apiResponse) throws JSONException, UnsupportedEncodingException {
                        // service_time_ms is read as a Long and given to both time utilities so
                        // that they agree. A body that is not valid JSON throws JSONException out
                        // of this handler.
                        JSONObject jsonObject = new JSONObject(apiResponse.data);
                        Long serviceTime = JsonUtils.getLong(jsonObject, "service_time_ms");
                        ServiceTimeUtils.setServiceTime(serviceTime);
                        TimeUtil.initServiceTime(serviceTime);
                        // The stored agreement chooses the branch. When agreed, startInit runs
                        // now. When not, syncServerTime fetches the agreement and startInit waits
                        // for the user to agree.
                        boolean agreed = ActivityUtils.isPolicyAgreed(context);
                        if (agreed) {
                            startInit();
                        } else {
                            syncServerTime();
                        }
                    }
                });
            }
        });
    }

    /**
     * The online disconnect always runs. Game-online upload stops only when a context exists, and
     * the VIP socket stops only for the official package.
     */
    public void logoutRoleOnline() {
        if (SjoysApplication.rastarTest != null) {
            SjoysApplication.rastarTest.notifyChange("logoutRoleOnline");
        }
        if (context != null) {
            RSAppLogImpl.getInstance().stopGameOnlineUpload(context);
        }
        OnLineManager.getInstance().disconnect(null);
        if (context != null && ActivityUtils.isOfficialPackage(context))
            VipSocketManager.getInstance().stop(null);
    }

    /**
     * The application-level session id wins when it is non-empty; otherwise the stored log session
     * id is returned.
     */
    public String getSessionId(Context context) {
        if (!TextUtils.isEmpty(SjoysApplication.getAppSessionId()))
            return SjoysApplication.getAppSessionId();
        else
            return ActivityUtils.getLogSessionId(context);
    }

    /**
     * The translation request is dropped without feedback when the platform is not ready; no login
     * is required.
     */
    public void googleTranslate(final String language, final String encoding, final String keySet, final GoogleTranslateListener googleTranslateListener){
        if (SjoysApplication.rastarTest != null) {
            SjoysApplication.rastarTest.notifyChange("googleTranslate");
        }
        if (isPlatformReady()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    GoogleTranslateManager.getInstance().googleTranslate(language,encoding,keySet,googleTranslateListener);
                }
            });
        }
    }
    /**
     * Like the role helpers, these posters expect callers to have checked isPlatformReady, because
     * platform is used on the main thread without a check.
     */
    private void postExtendsInfo(final String type, final HashMap<String, String> info) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                platform.submitExtendsInfo(type, info);
            }
        });
    }
    private void postRoleTask(final HashMap<String, String> info) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                platform.submitRoleTask(info);
            }
        });
    }
    /**
     * The bundle must not be null because it is logged first. The listener gets a result only when
     * the platform is ready; otherwise the call is dropped.
     */
    public void callExtendsAPI(final Context context, final Bundle bundle, final OnExtendResultListener<RSExtendResult> listener) {
        logMessage("callExtendsAPI do. bundle --> " + bundle.toString());
        if (SjoysApplication.rastarTest != null) {
            SjoysApplication.rastarTest.notifyChange("callExtendsAPI");
        }
        if (isPlatformReady()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    platform.callExtendsAPI(context, bundle, listener);
                }
            });
        }
    }

    public void detectLanguage(final String filePath, final GoogleTranslateListener googleTranslateListener){
        if (SjoysApplication.rastarTest != null) {
            SjoysApplication.rastarTest.notifyChange("googleDetectLanguage");
        }
        if (isPlatformReady()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    GoogleTranslateManager.getInstance().googleDetectLanguage(filePath,googleTranslateListener);
                }
            });
        }
    }
    /**
     * Returns an empty string, not null, when called too early, so callers can compare without a
     * null check.
     */
    public String getDeviceId(Context context) {
        if(ActivityUtils.isApiCallTooEarly(context)) {
            logMessage("API 调用时机过早无法获取设备ID");
            return "";
        }else {
            return DeviceInfo.getInstance().getDeviceId(context);
        }
    }
    public void checkSupportLanguage(final String filePath, final String fileLanguage,final GoogleTranslateListener googleTranslateListener){
        if (SjoysApplication.rastarTest != null) {
            SjoysApplication.rastarTest.notifyChange("googleCheckSupportLanguage");
        }
        if (isPlatformReady()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    GoogleTranslateManager.getInstance().googleCheckSupportLanguage(filePath,fileLanguage,googleTranslateListener);
                }
            });
        }
    }
    /**
     * The gift-code page needs a ready platform and a logged-in user; its URL is built with the
     * user-specific builder.
     */
    public void showGiftCode(final Activity mActivity) {
        if (isPlatformReady() && loggedIn) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    String webUrl = UrlBuilder.buildUserUrl(mActivity, ApiConfig.GIFT_CODE_URL);
                    InputUtils.openWebPage(mActivity, webUrl, "web_type_gift_code_display");
                }
            });
        }
    }

    private void postRoleEnterGame(final HashMap<String, String> roleInfos) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                platform.roleEnterGame(roleInfos);
            }
        });
    }
    

    /**
     * 检查平台是否支持实人认证页面
     * @return true-支持实名认证，false-不支持实名认证
     */
    public boolean isSupportCertificationPage() {
        // Support is asked only when the base certification check passes, and that check already
        // requires readiness and login.
        logMessage("isSupportCertificationPage-->isSupportCertification()-->" + isCertificationSupported());
        if (isCertificationSupported()) {
            return platform.isSupportCertificationPage();
        } else {
            return false;
        }

    }
    /**
     * 检查平台是否支持获取实名认证信息
     * @return true-支持实名认证，false-不支持实名认证
     */
    public boolean isSupportCertificationInfo() {
        logMessage("isSupportCertificationInfo-->isSupportCertification()-->" + isCertificationSupported());
        if (isCertificationSupported()) {
            return platform.isSupportCertificationInfo();
        } else {
            return false;
        }

    }

    private void logMessage(String message) {
        LogUtils.log(MSDK_TAG, message);
    }

    /**
     * 检查网络，无网络时弹出重试提示，有网络时回调结果 0。
     *
     * @param context 上下文
     * @param result  结果回调
     */
    private void checkNetworkAndPolicy(final Context context, final RSPolicyResult result) {
        // With no connection, the retry button calls this method again, so result receives 0 only
        // once a connection is found.
        if (!NetworkUtils.isConnected(context)) {
            InputUtils.showNetworkError(context, new NetworkErrorDialog.NetworkErrorListener() {
                @Override
                public void onRetry() {
                    checkNetworkAndPolicy(context, result);
                }
            });
        } else {
            if (result != null) {
                result.onResult(0);
            }
        }
    }


    /**
     * openId is preferred and uid is the fallback when openId is empty. A platform that is not
     * ready, or a user not logged in, gives an empty string.
     */
    public String getOpenId() {
        if (isPlatformReady() && loggedIn) {
            try {
                if (!TextUtils.isEmpty(SdkConfig.openId)) {
                    return SdkConfig.openId;
                } else {
                    return SdkConfig.uid;
                }
            } catch (Exception e) {
                logMessage("无法获取用户openid");
            }
        }
        logMessage("SDK 未登录");
        return "";
    }
    /**
     * Unlike the other page openers, this one has no readiness or login gate.
     */
    public void showCommonWeb(final Activity activity) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                String webUrl = UrlBuilder.buildUrl(activity, ApiConfig.COMMON_WEB_URL, "");
                InputUtils.openWebPage(activity, webUrl, "web_type_common");
            }
        });
    }
    /**
     * 设置截屏Drawable
     * @param screenCaptureDrawable 截屏Drawable对象
     */
    public void setScreenCaptureDrawable(ScreenCaptureDrawable screenCaptureDrawable) {
        // Ignored before initPlatformCore has run, so this only takes effect after platform init.
        if (platform != null) {
            platform.setScreenCaptureDrawable(screenCaptureDrawable);
        }
    }


    /**
     * 设置在线客服监听
     * @param issueListener 在线客服监听
     */
    public void setServiceIssueCallback(RSServiceIssueCallback issueListener) {
        if (platform != null) {
            platform.setServiceIssueListener(issueListener);
        }
    }

    /**
     * 显示实名认证页面
     * @param listener 认证结果监听
     */
    public void showCertificationPage(final RSResultCallback listener) {
        logMessage("showCertificationPage do ");
        if (SjoysApplication.rastarTest != null) {
            SjoysApplication.rastarTest.notifyChange("showCertificationPage");
        }
        if (isPlatformReady() && loggedIn) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    platform.showCertificationPage(listener);
                }
            });
        }
    }

    public void submitChatData(HashMap<String, String> chatInfos) {
        // chatInfos must not be null because it is logged first. The report is sent only when all
        // seven fields are non-empty; a missing one drops it without notice.
        logMessage("sumitChatData do. infos --> " + FileUtils.mapToString(chatInfos));
        if (SjoysApplication.rastarTest != null) {
            SjoysApplication.rastarTest.notifyChange("sumitChatData");
            SjoysApplication.rastarTest.notifyRoleChange("sumitChatData", chatInfos);
        }
        if (isPlatformReady() && loggedIn) {
            String where = chatInfos.get("where");
            String guildId = chatInfos.get("guild_id");
            String message = chatInfos.get("message");
            String roleLevel = chatInfos.get("role_level");
            String vip = chatInfos.get("vip");
            String pay = chatInfos.get("pay");
            String chatTimestamp = chatInfos.get("chat_timestamp");
            if (!TextUtils.isEmpty(where) && !TextUtils.isEmpty(message) && !TextUtils.isEmpty(guildId)
                    && !TextUtils.isEmpty(roleLevel) && !TextUtils.isEmpty(vip) && !TextUtils.isEmpty(pay)
                    && !TextUtils.isEmpty(chatTimestamp)) {
                try {
                    ChatReporter.getInstance(context).report(chatInfos);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void onlineGameRole(final Activity activity) {
        if (SjoysApplication.rastarTest != null) {
            SjoysApplication.rastarTest.notifyChange("onlineGameRole");
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // platform is read once into a local on the main thread, so the null check and the
                // call use the same reference.
                PlatformCore core = platform;
                if (core != null && activity != null) {
                    core.onlineGameRole(activity);
                }
            }
        });
    }

    public void getVerifyUserInfo(final RSCertificationCallback listener) {
        logMessage("getVerifyUserInfo do ");
        if (SjoysApplication.rastarTest != null) {
            SjoysApplication.rastarTest.notifyChange("getVerifyUserInfo");
        }
        if (isPlatformReady() && loggedIn) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    platform.getVerifyUserInfo(listener);
                }
            });
        }
    }

    /**
     * 获取实名认证信息
     * @param listener 认证回调
     */
    public void requestCertificationInfo(final RSResultCallback listener) {
        logMessage("getCertificationInfo do ");
        if (SjoysApplication.rastarTest != null) {
            SjoysApplication.rastarTest.notifyChange("getCertificationInfo");
        }
        if (isPlatformReady() && loggedIn) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    platform.getCertificationInfo(listener);
                }
            });
        }
    }

    public void submitRoleTask(HashMap<String, String> taskInfos) {
        logMessage("submitRoleTask do. infos --> " + taskInfos);
        if (SjoysApplication.rastarTest != null) {
            SjoysApplication.rastarTest.notifyChange("submitRoleTask");
            SjoysApplication.rastarTest.notifyRoleChange("submitRoleTask", taskInfos);
        }
        if (isPlatformReady() && loggedIn) {
            postRoleTask(taskInfos);
        }
    }

    /**
     * <p>check Privacy Agreement.</p>
     * <p>已同意隐私协议时直接回调结果，否则先检测域名并拉取协议。</p>
     *
     * @param context           context
     * @param appKey            app key
     * @param policyResult    rSPolicyResult{@link RSPolicyResult}
     */
    @Deprecated
    public void initLegacyWithPolicy(Context context, String appKey, RSPolicyResult policyResult) {
        // A null context or policyResult returns without any callback. Unlike initWithPolicy, this
        // one builds the SDK tag from the appKey argument, skips the network check, and reports 0
        // at once when agreement is already stored.
        if (context == null || policyResult == null) {
            return;
        }

        // Clearing domainReady makes the policy chain run the domain check again. Setting
        // policyInited makes a later doInit skip its signature, logging and HTTP setup, which are
        // done here instead.
        this.domainReady = false;
        this.policyInited = true;
        this.appConfig = MAppConfig.initConfig(context);
        if (ActivityUtils.isOfficialPackage(context)) {
            if (!FileUtils.checkSignature(context, this.appConfig)) {
                // A package that fails the signature check here exits the whole process, whereas
                // doInit only reports exit success to the game.
                new AlertDialog.Builder(context)
                        .setMessage("非正版应用")
                        .setCancelable(false)
                        .setPositiveButton("退出游戏", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AppUtils.exitApp();
                                System.exit(0);
                            }
                        })
                        .show();
                return;
            }
        }
        /**
         * 加入 appkey 验签
         */
        ActivityUtils.setEncryptAppKey(context, appConfig.getGameEncryptAppKey());
        this.macConfig = MacConfig.initConfig(context);
        HttpUtils.USER_SDK_TAG = FileUtils.buildSdkTag(context, appKey);
        if ((macConfig != null && macConfig.getLoggerSwitch() == 1)
                || ActivityUtils.isDebugMode(context)) {
            initLogger(true);
            HttpUtils.setDebug(true);
            OpenHttpUtils.getInstance().initDebug(((Activity)context).getApplication());
        } else {
            initLogger(false);
            HttpUtils.setDebug(false);
            OpenHttpUtils.getInstance().init(((Activity)context).getApplication());
        }

        if (ActivityUtils.isPolicyAgreed(context)) {
            policyResult.onResult(0);
        } else {
            initDomainWithPolicy(context, policyResult);
        }
    }

    /**
     *
     * <p>do privacy policy.</p>
     *
     * @param context           context
     * @param policyResult      rSPolicyResult{@link RSPolicyResult}
     */
    public void initWithPolicy(Context context, RSPolicyResult policyResult) {
        // Always goes through the network check and PolicyInitAction, whatever agreement is
        // stored.
        if (context == null || policyResult == null) {
            return;
        }

        // The signature, logging and HTTP setup below repeat what doInit does when policyInited is
        // false; the SDK tag here always comes from AppKeyProvider.
        this.domainReady = false; // 重置域名标记
        this.policyInited = true;
        this.appConfig = MAppConfig.initConfig(context);
        if (ActivityUtils.isOfficialPackage(context)) {
            if (!FileUtils.checkSignature(context, this.appConfig)) {
                new AlertDialog.Builder(context)
                        .setMessage("非正版应用")
                        .setCancelable(false)
                        .setPositiveButton("退出游戏", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AppUtils.exitApp();
                                System.exit(0);
                            }
                        })
                        .show();
                return;
            }
        }
        /**
         * 加入 appkey 验签
         */
        ActivityUtils.setEncryptAppKey(context, appConfig.getGameEncryptAppKey());
        this.macConfig = MacConfig.initConfig(context);
        HttpUtils.USER_SDK_TAG = FileUtils.buildSdkTag(context, AppKeyProvider.getInstance().getAppKey(context));
        if ((macConfig != null && macConfig.getLoggerSwitch() == 1)
                || ActivityUtils.isDebugMode(context)) {
            initLogger(true);
            HttpUtils.setDebug(true);
            OpenHttpUtils.getInstance().initDebug(((Activity)context).getApplication());
        } else {
            initLogger(false);
            HttpUtils.setDebug(false);
            OpenHttpUtils.getInstance().init(((Activity)context).getApplication());
        }

        checkNetworkAndPolicy(context, new PolicyInitAction(this, context, policyResult));
    }

    /**
     * <p>domain init.</p>
     *
     * @param context           context
     * @param policyResult      rSPolicyResult{@link RSPolicyResult}
     */
    private void initDomainWithPolicy(final Context context, final RSPolicyResult policyResult) {
        // PolicyDomainCallback continues with the server-time fetch, and PolicyServerTimeCallback
        // then fetches the agreement, so each step runs only after the previous one succeeds.
        TrackReporter.trackSessionNode(context, ActivityUtils.getLogSessionId(context), "init", "init", "init-domain", "", "", false, "");

        ServerApi.getInstance().checkServerAvailable(context, 1, new PolicyDomainCallback(this, context, policyResult));
    }

    /**
     * 显示SDK官方公告
     * @param activity activity
     */
    public void showPlatformNotice(final Activity activity) {
        // loggedIn is checked when the runnable runs. The notice is shown only on the RaStar
        // platform.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (PlatformHelper.isRaStarPlatform(activity)) {
                    if (loggedIn) {
                        NoticeDialog dialog = new NoticeDialog(activity,false, UrlBuilder.buildNoticeUrl(activity, ApiConfig.NOTICE_URL));
                        dialog.show();
                    }
                }
            }
        });
    }
    
    /**
     * 包装游戏传入的回调：每个事件先做 SDK 自身处理（状态、埋点、日志），再转发给原回调。
     */
    private void wrapCallback(SJoyMsdkCallback callback) {
        // The game's callback is captured as is and never null-checked, so doInit must receive a
        // non-null one. Each override updates SDK state or tracking and then forwards, and the
        // order differs per event.
        this.callback = new SJoyMsdkCallback() {
            @Override
            public void onExitGameFail() {
                callback.onExitGameFail();
            }
            @Override
            public void onExitGameSuccess() {
                if (context != null) {
                    RSAppLogImpl.getInstance().stopGameOnlineUpload(context);
                }

                callback.onExitGameSuccess();
            }
            @Override
            public void onInitFail(String msg) {
                if (SjoysApplication.rastarTest != null) {
                    SjoysApplication.rastarTest.notifyChange("onInitFail(初始化失败)");
                }
                // Clearing initialized and the started flag lets a later login, switch or doInit
                // try initialization again.
                initialized = false;
                SdkInitHandle.setInitStarted(false);
                callback.onInitFail(msg);
                TrackReporter.trackSessionNode(context, ActivityUtils.getLogSessionId(context), "init", "init", "init-fail", "", "", true, msg);
            }
            @Override
            public void onInitSuccess() {
                // initialized is set before forwarding, so a game that calls userLogin from inside
                // onInitSuccess already sees a ready platform.
                initialized = true;
                SdkInitHandle.setInitStarted(false);
                TrackReporter.trackSessionNode(context,ActivityUtils.getLogSessionId(context),
                        "init","init","init-success","","",true,"");

                callback.onInitSuccess();
                // 登录或切换请求若早于初始化到达，此处补发
                if (pendingLogin) {
                    // When both are pending, login wins over switch. Both flags are cleared
                    // afterwards in either case.
                    doLogin(context);
                } else if (pendingSwitch) {
                    doUserSwitch(context);
                }
                pendingLogin = false;
                pendingSwitch = false;
                if (SjoysApplication.rastarTest != null) {
                    SjoysApplication.rastarTest.startTest((Activity) context);
                    SjoysApplication.rastarTest.notifyChange("onInitSuccess(初始化成功)");

                }
            }
            @Override
            public void onLoginFail(String msg) {
                callback.onLoginFail(msg);
                // A user cancel reported as "login_cancel" is not tracked as a login failure.
                if(!"login_cancel".equals(msg)){
                    TrackReporter.trackSessionNode(context,ActivityUtils.getLogSessionId(context),
                            "login","login","login-fail","","",true,"");
                }

            }

            @Override
            public void onLoginSuccess(Bundle bundle) {
                loggedIn = true;
                loggedOut = false;
                TrackReporter.trackSessionNode(context,ActivityUtils.getLogSessionId(context),
                        "login","login","login-success","",SdkConfig.uid,true,"");
                // Any earlier online upload is stopped before app logging is started again for the
                // new uid.
                RSAppLogImpl.getInstance().stopGameOnlineUpload(context);
                RSAppLogImpl.getInstance().initLog(context, ActivityUtils.getAppId(context), ActivityUtils.getChannelId(context), ActivityUtils.getSubChannelId(context),
                        DeviceInfo.getInstance().getDeviceId(context), ActivityUtils.getOaid(context),
                        SdkConfig.uid, (macConfig != null && macConfig.getLoggerSwitch() == 1) || ActivityUtils.isDebugMode(context));

                callback.onLoginSuccess(bundle);
                // Probing starts only when no round is running; pingListener then starts a new
                // round after each completion while loggedIn stays true.
                if (!PingTask.getInstance().isRunning()) {
                    PingTask.getInstance().addHost(BallImageConfig.PING_HOST_MAIN).addHost(BallImageConfig.PING_HOST_SECOND).addHost(BallImageConfig.PING_HOST_THIRD).setCount(BallImageConfig.PING_COUNT).setTimeout(BallImageConfig.PING_TIMEOUT).start(pingListener);
                }
            }


            @Override
            public void onLogoutFail(String msg) {
                callback.onLogoutFail(msg);
            }

            @Override
            public void onLogoutSuccess() {
                loggedIn = false;
                // loggedOut makes the next userLogin go through userSwitch instead.
                loggedOut = true;
                callback.onLogoutSuccess();
                if (context != null) {
                    RSAppLogImpl.getInstance().stopGameOnlineUpload(context);
                }
                PingTask.getInstance().setEnabled(false);
            }

            @Override
            public void onPayFail(String msg) {
                callback.onPayFail(msg);
            }

            @Override
            public void onPaySuccess(Bundle bundle) {
                callback.onPaySuccess(bundle);
                TrackReporter.trackSessionNode(context, ActivityUtils.getLogSessionId(context), "pay", "pay", "pay-success", "", SdkConfig.uid, true, "");
            }

            @Override
            public void onUserSwitchFail(String msg) {
                callback.onUserSwitchFail(msg);
                if(!"switch_cancel".equals(msg)){
                    TrackReporter.trackSessionNode(context,ActivityUtils.getLogSessionId(context),
                            "login","login","login-fail","","",true,"");
                }
            }

            @Override
            public void onUserSwitchSuccess(Bundle bundle) {
                // Switch success sets the same flags as login success, but forwards before
                // tracking and does not stop the earlier online upload first.
                loggedIn = true;
                loggedOut = false;
                callback.onUserSwitchSuccess(bundle);
                TrackReporter.trackSessionNode(context, ActivityUtils.getLogSessionId(context), "login", "login", "login-success", "", SdkConfig.uid, true, "");
                RSAppLogImpl.getInstance().initLog(context, ActivityUtils.getAppId(context), ActivityUtils.getChannelId(context), ActivityUtils.getSubChannelId(context),
                        DeviceInfo.getInstance().getDeviceId(context), ActivityUtils.getOaid(context),
                        SdkConfig.uid, (macConfig != null && macConfig.getLoggerSwitch() == 1) || ActivityUtils.isDebugMode(context));

                if (!PingTask.getInstance().isRunning()) {
                    PingTask.getInstance().addHost(BallImageConfig.PING_HOST_MAIN).addHost(BallImageConfig.PING_HOST_SECOND).addHost(BallImageConfig.PING_HOST_THIRD).setCount(BallImageConfig.PING_COUNT).setTimeout(BallImageConfig.PING_TIMEOUT).start(pingListener);
                }

            }
        };
    }

    /**
     * An empty platformUrl selects the local dialog with LocalAgreementListener; otherwise the URL
     * dialog with RemoteAgreementListener is used. Either dialog is stored before show, so the
     * next call can dismiss it.
     */
    void showConfirmDialog(Context context, String platformUrl, AgreementDialog.AgreementListener listener) {
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }
        confirmDialog = null;
        AgreementDialog confirmDialog;
        if (TextUtils.isEmpty(platformUrl)) {
            confirmDialog = new AgreementDialog(context).setListener(new LocalAgreementListener(this, listener, context, platformUrl)).dimEnabled(true);
            this.confirmDialog = confirmDialog;
            confirmDialog.show();
        } else {
            confirmDialog = new AgreementDialog(context, platformUrl).setListener(new RemoteAgreementListener(this, listener, context, platformUrl)).dimEnabled(true);
            this.confirmDialog = confirmDialog;
            confirmDialog.show();
        }
    }

    /**
     * 显示隐私政策对话框
     * @param context 上下文
     * @param callback 隐私政策回调
     */
    private void showPolicyDialog(Context context, PolicyDialog.PolicyCallback callback) {
        // Any visible policy dialog is dismissed first, and a new one is always created and shown.
        if (policyDialog != null && policyDialog.isShowing()) {
            policyDialog.dismiss();
        }
        policyDialog = new PolicyDialog(context, callback).dimEnabled(true);
        policyDialog.show();
    }

    /**
     * 登录后的网络探测监听，结束后若仍在登录状态则再次探测
     */
    private PingTask.PingListener pingListener = new PingTask.PingListener() {

        @Override
        public void onResult(PingResult response) {
            // The one measured time is passed in three argument slots, together with the host,
            // loss and ip from the result.
            TrackReporter.trackNetworkPing(response.host, response.time, response.time, response.time, 0f, response.loss, response.ip);
        }

        @Override
        public void onComplete() {
            // Each completion re-adds the three hosts and starts another round while loggedIn.
            // After logout the loop ends at the next completion.
            if (loggedIn) {
                PingTask.getInstance().addHost(BallImageConfig.PING_HOST_MAIN)
                        .addHost(BallImageConfig.PING_HOST_SECOND)
                        .addHost(BallImageConfig.PING_HOST_THIRD)
                        .setCount(BallImageConfig.PING_COUNT)
                        .setTimeout(BallImageConfig.PING_TIMEOUT)
                        .start(pingListener);
            }
        }

        @Override
        public void onError(Exception e) {
            logMessage("----->onError:");
        }
    };

    /**
     * 域名检测完成回调
     */
    public interface InitCallback {
        /**
         * Passed to checkServerAvailable and called once the domain check reports ready.
         * initDomain and PolicyDomainCallback both implement it.
         */
        void onInitReady();
    }

}

/*
 * Connects a game to one of two payment and account backends. One is the in-house SdkFacade core,
 * called the self flow. The other is a channel PlatformCore held in a static field. isToSelfFlow
 * picks between them again on each call, using the stored context. doInit must run first, because
 * it stores that context and wraps the game's callback in mCallBack, which carries the init,
 * login, switch, exit and pay results. In the platform flow a payment first creates a server
 * order, then hands the enriched map to the platform. Role events save role fields through
 * ActivityUtils, fetch a missing create time, and start online reporting.
 */
package com.dalterio.msdk.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import com.dalterio.framework.info.AppKeyProvider;
import com.dalterio.framework.callback.RSActionCallback;
import com.dalterio.framework.callback.RSCertificationCallback;
import com.dalterio.framework.callback.RSHttpCallback;
import com.dalterio.framework.callback.RSResultCallback;
import com.dalterio.framework.callback.RSServiceIssueCallback;
import com.dalterio.framework.config.ActivityUtils;
import com.dalterio.framework.config.ApiConfig;
import com.dalterio.framework.config.ApiUrlHolder;
import com.dalterio.framework.http.ApiResponse;
import com.dalterio.framework.http.JsonCallback;
import com.dalterio.framework.http.UrlBuilder;
import com.dalterio.framework.log.LogUtils;
import com.dalterio.framework.utils.ConfigDecryptor;
import com.dalterio.framework.utils.FileUtils;
import com.dalterio.framework.utils.InputUtils;
import com.dalterio.framework.utils.ToastUtils;
import com.dalterio.framework.view.dialog.BounceEnter.BounceBottomEnter;
import com.dalterio.framework.view.dialog.ZoomExit.ZoomOutExit;
import com.dalterio.module.adlogevent.RSAppLogImpl;
import com.dalterio.module.common.ExitDialog;
import com.dalterio.module.common.IdVerifyDialog;
import com.dalterio.module.common.IdVerifyDialog2;
import com.dalterio.module.exit.ExitController;
import com.dalterio.module.login.api.AccountApi;
import com.dalterio.module.login.config.SdkConfig;
import com.dalterio.module.online.OnLineManager;
import com.dalterio.module.vip.VipApi;
import com.dalterio.module.pay.MoneyInputDialog;
import com.dalterio.module.pay.PayManager;
import com.dalterio.module.track.TrackReporter;
import com.dalterio.msdk.SJoyMsdkCallback;
import com.dalterio.msdk.extend.OnExtendResultListener;
import com.dalterio.msdk.extend.RSExtendResult;
import com.dalterio.msdk.interfaces.MsdkInterface;
import com.dalterio.msdk.model.MacBean;
import com.dalterio.msdk.network.ChannelRequests;
import com.dalterio.msdk.platform.api.PlatformCore;
import com.dalterio.msdk.platform.ysdk.ScreenCaptureDrawable;
import com.dalterio.sdk.SdkFacade;
import com.dalterio.sdk.model.PayRequest;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * mPlatform is static, so the channel set through setPlatform on any instance is the one every
 * instance uses. It must be set before doInit takes the platform branch, because that branch calls
 * mPlatform.mInit directly.
 */
public class MsdkBridge implements MsdkInterface {
    /**
     * Read only in doExitGame. While this is null, exit goes straight to the active backend and
     * the local exit dialog is never shown.
     */
    protected MacBean mConfig;
    /**
     * Assigned only in doInit, and isToSelfFlow, tracking and the dialogs all read it.
     * showCertificationPage and the switch-pay branch cast it to Activity, so those paths need an
     * Activity context.
     */
    protected Context mContext;
    /**
     * Holds the wrapper built by initPlatformCallBack, not the game's own callback. userPay and
     * the backend result handlers call it directly, so they depend on doInit having run first.
     */
    protected SJoyMsdkCallback mCallBack;
    /**
     * Set true on login success and on platform-flow resume, false on platform-flow stop. Being
     * static, it is shared by all instances.
     */
    static private boolean isGameActive = false;

    /**
     * Each platform-flow branch dispatches here. roleEnterGame, roleUpgrade, roleUpdate,
     * submitExtendsInfo and callExtendsAPI call it in both flows, so it must be set even when the
     * self flow is active.
     */
    public static PlatformCore mPlatform;
    private ScreenCaptureDrawable mScreenCaptureDrawable;
    /**
     * Each dialog field holds at most one live instance. The show helpers and userPay dismiss a
     * visible dialog before building its replacement.
     */
    private IdVerifyDialog verifyIdDialog;
    private IdVerifyDialog2 mVerifyIdPlatformDialog;
    private MoneyInputDialog mSelectMoneyDialog;

    /**
     * The last role map given to roleCreate, roleEnterGame or roleUpgrade; roleUpdate does not set
     * it. It is a reference to the caller's map, and onlineGameRole reuses it to restart online
     * upload and the online connection.
     */
    protected HashMap<String,String> mCurrentRoleInfo;
    protected String payDataExtra;// 支付请求额外需要的参数

    /**
     * Null until doInitS runs. The self-flow login, switch, exit and pay helpers create it lazily,
     * while the role and lifecycle forwards skip it while it is still null.
     */
    private SdkFacade mSJoySdkCore;
    /**
     * Log tag used by printMsg for every message in this class.
     */
    private static final String MY_LOG = "Platform";

    /**
     * Keeps the first non-null drawable it receives and ignores every later call, so
     * getmScreenCaptureDrawable keeps returning that first instance.
     */
    public void setScreenCaptureDrawable(ScreenCaptureDrawable drawable){
        if(this.mScreenCaptureDrawable == null){
            this.mScreenCaptureDrawable = drawable;
        }
    }

    /**
     * Handles the create-order response {code, data, msg}, where data is itself a JSON string.
     * "data" and "msg" are read as optional before code is checked, so an error response without
     * them is still reported as a server error, not as a format error.
     */
    private void handlePayReqSuccess(Context context, String respStr, HashMap<String, String> payInfos) {
        // An empty or null body fails the payment at once, without parsing or any format-error
        // report.
        if (TextUtils.isEmpty(respStr)) {
            printMsg("pay fail. http content is null.");
            mCallBack.onPayFail("pay fail. http content is null.");
            return;
        }
        try {
            JSONObject respObject = new JSONObject(respStr);
            // getInt throws when code is missing or not numeric. That lands in the JSONException
            // handler below, which reports a format error rather than a server error.
            int code = respObject.getInt("code");
            String data = respObject.optString("data");
            String msg = respObject.optString("msg");
            // These server codes also show the server message as a short toast. Because there is
            // no return here, they still reach the code != 200 check and fail the payment.
            switch (code) {
                case -5021:
                case -5022:
                case -5023:
                case -5024:
                case -5025:
                case -5026:
                case -5027:
                case -5028:
                case -5029:
                case -5014:
                    ToastUtils.showShort(context, msg);
                    break;
            }
            // Any code other than 200, including the toasted ones, ends here with the server's
            // msg, which may be empty, as the failure text.
            if (code != 200) {
                printMsg("pay fail. server error, msg --> " + msg);
                mCallBack.onPayFail(msg);
                return;
            }

            // data is a nested JSON string. If it was absent, optString returned an empty string,
            // so this parse throws and the order fails as a format error.
            JSONObject dataObject = new JSONObject(data);
            String deviceId = "";
            String url = "";
            // Any failure while decrypting or parsing the device blob is swallowed here. deviceId
            // stays empty, so control falls through to the normal platform payment below.
            try {
                if (dataObject.has("device")) {
                    String device_encrypted = dataObject.getString("device");
                    String device = ConfigDecryptor.decrypt(mContext, device_encrypted);
                    JSONObject deviceObj = new JSONObject(device);
                    // Both id and pay_url must be present. If only one is present, neither is
                    // taken and the platform path is used.
                    if (deviceObj.has("id") && deviceObj.has("pay_url")) {
                        deviceId = deviceObj.getString("id");
                        url = deviceObj.getString("pay_url");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // 该 device id 通过 pay_url 与 trade_data 走 SDK 自己的支付页
            try {
                // The order is diverted only when the decrypted id equals this fixed value and
                // trade_data is non-empty. In every other case it continues to the platform
                // payment.
                if (!TextUtils.isEmpty(deviceId) && "ff9aCXiM".equals(deviceId)) {
                    String trade_data = "";
                    if (dataObject.has("trade_data")) {
                        trade_data = dataObject.getString("trade_data");
                    }
                    if (!TextUtils.isEmpty(trade_data)) {
                        // Casts mContext to Activity. A success reports an empty Bundle, a failure
                        // reports "pay_fail" and a cancel reports "pay_cancel", whatever message
                        // the pay screen supplies.
                        PayManager.startSwitchPay((Activity) mContext, url, trade_data, new RSActionCallback() {
                            @Override
                            public void onSuccess(Bundle data) {
                                mCallBack.onPaySuccess(new Bundle());
                            }

                            @Override
                            public void onFailed(String message) {
                                mCallBack.onPayFail("pay_fail");
                            }

                            @Override
                            public void onCancel(String message) {
                                mCallBack.onPayFail("pay_cancel");
                            }
                        });
                        // Returning here keeps the platform's mUserPay from also running for an
                        // order already handed to the switch pay screen.
                        return;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A missing r_order_no or cch_data becomes an empty string rather than an error, so
            // the platform always receives both keys.
            String orderNoM = "";
            String orderCchData = "";
            if (dataObject.has("r_order_no")) {
                orderNoM = dataObject.getString("r_order_no");
            }
            if (dataObject.has("cch_data")) {
                orderCchData = dataObject.getString("cch_data");
            }
            // Writes into the caller's payInfos itself. The platform therefore sees the game's
            // original fields plus the server order number and channel data under these two keys.
            payInfos.put("order_no_m", orderNoM);
            payInfos.put("order_cch_data", orderCchData);
            mPlatform.mUserPay(context, payInfos);

        } catch (JSONException e) {
            e.printStackTrace();
            printMsg("pay fail. data parse exception --> " + e.toString());
            TrackReporter.reportResponseFormatError(mContext, ApiUrlHolder.PAY_ORDER);
            mCallBack.onPayFail("data parse exception.");
        }
    }

    /**
     * Used for transport-level failures from createOrder. The message is passed through unchanged
     * and, unlike a parse failure, no format error is reported.
     */
    private void handlePayReqFail(Context context, String errorMsg) {
        printMsg("handlePayReqFail do. errorMsg --> " + errorMsg);
        mCallBack.onPayFail(errorMsg);
    }

    /**
     * Takes serverId and roleName from the role map and passes getRoleCreateTime's result straight
     * to callback. A missing key is sent to the request as null.
     */
    private void handleRoleCreateTime(HashMap<String,String> infos, final RSResultCallback callback) {
        final String serverId = infos.get("serverId");
        final String roleName = infos.get("roleName");
        getRoleCreateTime(serverId, roleName, new RSResultCallback() {
            @Override
            public void onSuccess(Bundle data) {
                callback.onSuccess(data);
            }

            @Override
            public void onFail(String errorMsg) {
                callback.onFail(errorMsg);
            }
        });
    }

    /**
     * Every event is passed to the game's callback. Added side effects: init tracking in the
     * platform flow, online disconnect on login, logout, switch and exit, and trimming login and
     * switch bundles in the self flow.
     */
    private void initPlatformCallBack(final SJoyMsdkCallback callback) {
        mCallBack = new SJoyMsdkCallback() {
            @Override
            public void onInitSuccess() {
                callback.onInitSuccess();
                // Init tracking only happens in the platform flow and only once mContext is set;
                // doInit sets it before either backend starts.
                if (!isToSelfFlow()) {
                    if(mContext != null) {
                        TrackReporter.trackSessionNode(mContext, ActivityUtils.getAccessId(mContext),
                                "init", "init", "init-platform-success", "", "", true, "");
                    }
                }
            }

            @Override
            public void onInitFail(String errorMsg) {
                callback.onInitFail(errorMsg);
                if (!isToSelfFlow()) {
                    if(mContext != null) {
                        String accessId = ActivityUtils.getAccessId(mContext);
                        TrackReporter.trackTrackingError(mContext, accessId,
                                "init", "init", "init-platform", "respdata-platform-error", null, "", "", null, true, errorMsg);
                    }
                }
            }

            @Override
            public void onLoginSuccess(Bundle bundle) {
                // Any previous online session is disconnected on login, so the next roleEnterGame
                // or onlineGameRole starts a fresh connection.
                isGameActive = true;
                OnLineManager.getInstance().disconnect(mContext);
                // In the self flow the game receives a new bundle with only token and uid. A core
                // bundle with three extra keys arrives with just those two, and a missing key is
                // stored as null.
                if(isToSelfFlow()) {
                    Bundle bu = new Bundle();
                    bu.putString("token", bundle.getString("token"));
                    bu.putString("uid", bundle.getString("uid"));
                    callback.onLoginSuccess(bu);
                }else{
                    callback.onLoginSuccess(bundle);
                }

            }

            @Override
            public void onLoginFail(String errorMsg) {
                callback.onLoginFail(errorMsg);
            }

            @Override
            public void onLogoutSuccess() {
                OnLineManager.getInstance().disconnect(mContext);
                callback.onLogoutSuccess();
            }

            @Override
            public void onLogoutFail(String errorMsg) {
                callback.onLogoutFail(errorMsg);
            }

            @Override
            public void onPaySuccess(Bundle bundle) {
                callback.onPaySuccess(bundle);
            }

            @Override
            public void onPayFail(String errorMsg) {
                callback.onPayFail(errorMsg);
            }

            @Override
            public void onUserSwitchSuccess(Bundle bundle) {
                // Switching users drops the online connection just like login does. The bundle is
                // trimmed to token and uid in the self flow in the same way.
                OnLineManager.getInstance().disconnect(mContext);
                if(isToSelfFlow()) {
                    Bundle bu = new Bundle();
                    bu.putString("token", bundle.getString("token"));
                    bu.putString("uid", bundle.getString("uid"));
                    callback.onUserSwitchSuccess(bu);
                }else{
                    callback.onUserSwitchSuccess(bundle);
                }
            }

            @Override
            public void onUserSwitchFail(String errorMsg) {
                callback.onUserSwitchFail(errorMsg);
            }

            @Override
            public void onExitGameSuccess() {
                // Exit success disconnects the online session before telling the game, matching
                // the login, logout and switch handlers.
                OnLineManager.getInstance().disconnect(mContext);
                callback.onExitGameSuccess();
            }

            @Override
            public void onExitGameFail() {
                callback.onExitGameFail();
            }
        };
    }

    /**
     * All log output goes through LogUtils under the "Platform" tag.
     */
    private void printMsg(String msg) {
        LogUtils.log(MY_LOG, msg);
    }

    /**
     * Asks the server for a role's create time and reports it as a string under create_time. For
     * example, code 200 with data {create_time:12345} yields "12345", and a create_time of 0
     * fails.
     */
    final void getRoleCreateTime(String serverId, String roleName, final RSResultCallback callback) {
        ChannelRequests.submitRoleName(mContext, serverId, roleName, new RSHttpCallback() {
            @Override
            public void onSuccess(String responseStr) {
                try {
                    JSONObject jsonObject = new JSONObject(responseStr);
                    int code = jsonObject.getInt("code");
                    // msg is read with getString. A response without msg therefore fails through
                    // the outer catch even when code is 200.
                    String msg = jsonObject.getString("msg");
                    if (code != 200) {
                        callback.onFail(msg);
                        return;
                    }
                    try {
                        // The body is parsed again to read data as an object. A missing or
                        // non-object data throws and is reported as a create-time parse error.
                        JSONObject data = (new JSONObject(responseStr)).getJSONObject("data");
                        if (data.has("create_time")) {
                            long createTime = data.getLong("create_time");
                            // Only a positive value counts. Zero or a negative value fails with a
                            // message rather than producing a create time.
                            if (createTime > 0) {
                                Bundle bundle = new Bundle();
                                bundle.putString("create_time", "" + createTime);
                                callback.onSuccess(bundle);
                            } else {
                                callback.onFail("create_time的值不正确");
                            }
                        } else {
                            callback.onFail("json数据没有字段：create_time");
                        }

                    } catch (final JSONException e) {
                        e.printStackTrace();
                        TrackReporter.reportResponseFormatError(mContext, ApiUrlHolder.ROLE_CREATE_TIME);
                        callback.onFail("解析角色创建时间发生错误.");
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                    TrackReporter.reportResponseFormatError(mContext, ApiUrlHolder.ROLE_CREATE_TIME);
                    callback.onFail("数据解析错误");
                }
            }

            @Override
            public void onFail(int httpCode, String errorMsg) {
                callback.onFail(errorMsg);
            }
        });
    }

    /**
     * First step of a platform-flow payment. The server creates an order from payInfos and
     * payDataExtra, and only a successful response reaches the platform through
     * handlePayReqSuccess.
     */
    private void payPlatform(final Context context, final HashMap<String, String> payInfos) {
        printMsg("payPlatform do.");
        ChannelRequests.createOrder(context, payInfos, payDataExtra, new RSHttpCallback() {
            @Override
            public void onSuccess(String responseStr) {
                handlePayReqSuccess(context, responseStr, payInfos);
            }

            @Override
            public void onFail(int httpCode, String errorMsg) {
                handlePayReqFail(context, errorMsg);
            }
        });
    }

    /**
     * Initializes the shared SdkFacade with the app key and sends init results to mCallBack, which
     * forwards them to the game. A lazy call from a login, switch, exit or pay helper therefore
     * also delivers onInitSuccess or onInitFail to the game.
     */
    private synchronized void doInitS(Context context) {
        mSJoySdkCore = SdkFacade.getInstance();
        String appKey = AppKeyProvider.getInstance().getAppKey(context);
        mSJoySdkCore.init(context, appKey, new RSResultCallback() {
            @Override
            public void onSuccess(Bundle data) {
                printMsg("doInitS onSuccess.");
                mCallBack.onInitSuccess();
            }

            @Override
            public void onFail(String errorMsg) {
                printMsg("doInitS onFail. errorMsg --> " + errorMsg);
                mCallBack.onInitFail(errorMsg);
            }
        });

        // The core's auth callback is reported to the game as logout success or failure.
        mSJoySdkCore.setAuthCallback(new RSResultCallback() {
            @Override
            public void onSuccess(Bundle data) {
                printMsg("doLogoutS onSuccess.");
                mCallBack.onLogoutSuccess();
            }

            @Override
            public void onFail(String errorMsg) {
                printMsg("doLogoutS onFail. errorMsg --> " + errorMsg);
                mCallBack.onLogoutFail(errorMsg);
            }
        });
    }

    /**
     * Lazily initializes the core, then starts login. A cancel becomes a login failure with the
     * fixed text "login_cancel".
     */
    private void userLoginS(Context context) {
        if (mSJoySdkCore == null) {
            doInitS(context);
        }
        mSJoySdkCore.login(context, new RSActionCallback() {
            @Override
            public void onSuccess(Bundle data) {
                printMsg("userLoginS onSuccess.");
                mCallBack.onLoginSuccess(data);
            }

            @Override
            public void onFailed(String message) {
                printMsg("userLoginS onFailed. errorMsg --> " + message);
                mCallBack.onLoginFail(message);
            }

            @Override
            public void onCancel(String message) {
                printMsg("userLoginS onCancel. msg --> " + message);
                mCallBack.onLoginFail("login_cancel");
            }
        });
    }

    /**
     * User switching goes through the core's bindAccount. A cancel is reported as a switch failure
     * with "switch_cancel".
     */
    private void userSwitchS(Context context) {
        if (mSJoySdkCore == null) {
            doInitS(context);
        }
        mSJoySdkCore.bindAccount(context, new RSActionCallback() {
            @Override
            public void onSuccess(Bundle data) {
                printMsg("userSwitchS onSuccess.");
                mCallBack.onUserSwitchSuccess(data);
            }

            @Override
            public void onFailed(String message) {
                printMsg("userSwitchS onFailed. message --> " + message);
                mCallBack.onUserSwitchFail(message);
            }

            @Override
            public void onCancel(String message) {
                printMsg("userSwitchS onCancel. message --> " + message);
                mCallBack.onUserSwitchFail("switch_cancel");
            }
        });
    }

    /**
     * Exit goes through the core's logout. Both a failure and a cancel map to onExitGameFail,
     * which carries no message.
     */
    private void exitGameS(Context context) {
        if (mSJoySdkCore == null) {
            doInitS(context);
        }
        mSJoySdkCore.logout(context, new RSActionCallback() {
            @Override
            public void onSuccess(Bundle data) {
                printMsg("exitGameS onSuccess.");
                mCallBack.onExitGameSuccess();
            }

            @Override
            public void onFailed(String message) {
                printMsg("exitGameS onFailed. message --> " + message);
                mCallBack.onExitGameFail();
            }

            @Override
            public void onCancel(String message) {
                printMsg("exitGameS onCancel. message --> " + message);
                mCallBack.onExitGameFail();
            }
        });
    }

    /**
     * Copies the game's pay map key by key into a PayRequest. Keys the game left out reach the
     * core as null.
     */
    private void userPayS(Context context, HashMap<String, String> payInfos) {
        if (mSJoySdkCore == null) {
            doInitS(context);
        }
        PayRequest request = new PayRequest();
        request.setMoney(payInfos.get("money"));
        request.setOrderNo(payInfos.get("order_no"));
        request.setOrderName(payInfos.get("order_name"));
        request.setOrderExt(payInfos.get("order_ext"));
        request.setRoleId( payInfos.get("role_id"));
        request.setRoleName(payInfos.get("role_name"));
        request.setRoleLevel(payInfos.get("role_level"));

        request.setServerId(payInfos.get("server_id"));
        request.setServerName(payInfos.get("server_name"));

        // Only prepare_id is normalized: a missing or empty value becomes "" instead of null.
        String prepareId = TextUtils.isEmpty(payInfos.get("prepare_id")) ? "" : payInfos.get("prepare_id");
        request.setPrepareId(prepareId);

        mSJoySdkCore.pay(context, request, new RSActionCallback() {
            @Override
            public void onSuccess(Bundle data) {
                printMsg("userPayS onSuccess.");
                mCallBack.onPaySuccess(data);
            }

            @Override
            public void onFailed(String message) {
                printMsg("userPayS onFailed. message --> " + message);
                mCallBack.onPayFail(message);
            }

            @Override
            public void onCancel(String message) {
                printMsg("userPayS onCancel. message --> " + message);
                mCallBack.onPayFail("pay_cancel");
            }
        });
    }

    @Override
    public void doInit(Context context, String appId, final SJoyMsdkCallback callback) {
        // mContext must be set before anything else, because isToSelfFlow reads it to pick the
        // backend on the next line.
        mContext = context;
        // The wrapper must exist before either backend is started, since both report their init
        // result through mCallBack.
        initPlatformCallBack(callback);

        if (isToSelfFlow()) {
            printMsg("doInit S do.");
            doInitS(context);
        } else {
            // Records the start of platform init. The matching success or failure node is recorded
            // by the wrapper built above.
            TrackReporter.trackSessionNode(mContext, ActivityUtils.getAccessId(mContext),
                    "init", "init", "init-platform", "", "", true, "");
            printMsg("doInit M do.");
            mPlatform.mInit(context);
        }
    }


    @Override
    public void userLogin(Context activity) {
        printMsg("userLogin do.");

        if (isToSelfFlow()) {
            printMsg("userLogin S do.");
            userLoginS(activity);
        } else {
            // Only the platform-flow login records a session node here; the self flow has no
            // tracking at this step.
            TrackReporter.trackSessionNode(activity, ActivityUtils.getAccessId(activity),
                    "login", "channel", "login-channel", "", "", true, "");
            printMsg("userLogin M do");
            mPlatform.mUserLogin(activity);
        }
    }

    @Override
    public void userSwitch(Context activity) {
        printMsg("userSwitch do.");
        // Switching has no tracking in either flow and just dispatches to the active backend.
        if (isToSelfFlow()) {
            userSwitchS(activity);
            printMsg("userSwitch S do.");
        } else {
            mPlatform.mUserSwitch(activity);
            printMsg("userSwitch M do");
        }
    }

    private boolean isToSelfFlow() {
        // Re-evaluated on every call here. If either ActivityUtils flag changes between calls,
        // later calls go to the other backend.
        return (ActivityUtils.isSelfChannel(mContext) || ActivityUtils.isSelfFlowOn(mContext));
    }

    @Override
    public void userPay(final Context context, final HashMap<String, String> payInfos) {
        printMsg("userPay do. payInfos --> " + FileUtils.mapToString(payInfos));
        // Logging runs before this check, and a null map fails the payment with a fixed message
        // without touching either backend.
        if (payInfos == null) {
            mCallBack.onPayFail("支付参数为空！");
            return;
        }

        // Only the exact string "0" opens the amount dialog; "0.00", an empty string or a missing
        // money key go straight to payment.
        if ("0".equals(payInfos.get("money"))) {
            if (mSelectMoneyDialog != null && mSelectMoneyDialog.isShowing()) {
                mSelectMoneyDialog.dismiss();
            }
            mSelectMoneyDialog = null;
            // On confirm the entered amount replaces money and userPay runs again, so the backend
            // is chosen once the amount is known. For example, "0" followed by typing 6 re-enters
            // with money "6"; entering 0 again reopens the dialog.
            mSelectMoneyDialog = new MoneyInputDialog(mContext, new MoneyInputDialog.InputCallback() {
                @Override
                public void onConfirmed(String money) {
                    payInfos.remove("money");
                    payInfos.put("money", money);
                    userPay(context, payInfos);
                }

                @Override
                public void onCancelled() {
                    // Closing the amount dialog without confirming fails the payment with
                    // "pay_cancel".
                    mCallBack.onPayFail("pay_cancel");
                }
            }).showAnim(new BounceBottomEnter())
                    .dismissAnim(new ZoomOutExit())
                    .dimEnabled(true);

            mSelectMoneyDialog.show();
            // Stops here, so no order is created until the amount dialog returns a value.
            return;
        }

        // The self flow pays directly through the core, while the platform flow first creates a
        // server order through payPlatform.
        if (isToSelfFlow()) {
            printMsg("userPay S do.");
            userPayS(context, payInfos);
        } else {
            printMsg("userPay M do.");
            payPlatform(context, payInfos);
        }
    }


    /**
     * 角色登录
     *
     * @param infos
     */
    @Override
    public void roleEnterGame(final HashMap<String, String> infos) {
        // If timeCreate is missing or "-1", the create time is fetched first, and role saving, the
        // platform call, the online connection and the VIP check all wait in the callback. The
        // scheduler start and self submit at the end run right away and may see the map before
        // timeCreate is filled in.
        printMsg("roleEnterGame do. infos --> " + FileUtils.mapToString(infos));
        TrackReporter.trackSessionNode(mContext, ActivityUtils.getAccessId(mContext), "role", "role", "role_enter_game", infos.get("serverId"), SdkConfig.userId, true, FileUtils.mapToString(infos));
        String createTime = infos.get("timeCreate");

        // "-1" is treated like a missing value. A map that stored "-1" after a failed lookup
        // therefore triggers another lookup on the next enter.
        if (TextUtils.isEmpty(createTime) || "-1".equals(createTime)) {
            handleRoleCreateTime(infos, new RSResultCallback() {
                @Override
                public void onSuccess(Bundle data) {
                    String createTime = data.getString("create_time");
                    infos.put("timeCreate", createTime);
                    // Entering clears timeLevelUp to an empty string, whereas roleUpgrade sets it
                    // to the current time.
                    infos.put("timeLevelUp", "");

                    printMsg("roleEnterGame createTime --> " + createTime);

                    updateRoleInfos(infos);
                    TrackReporter.trackRoleAction(mContext, "enter", infos);
                    mCurrentRoleInfo = infos;
                    //平台
                    if (!TextUtils.isEmpty(mCurrentRoleInfo.get("timeCreate"))) {
                        mPlatform.mRoleEnterGame(infos);
                    }
                    // Connects the online session for this role using the core's float module.
                    // This happens in both flows and after the role fields are saved.
                    OnLineManager.getInstance(SdkFacade.getInstance().getFloatModule()).connect(mContext, infos);
                    if(isToSelfFlow()) {
                        // VIP verification runs only in the self flow.
                        VipApi.getInstance().verifyVip(mContext);
                    }
                }

                @Override
                public void onFail(String errorMsg) {
                    // On lookup failure both times are stored as "-1" and the enter continues. The
                    // platform is told unconditionally in this branch.
                    infos.put("timeCreate", "-1");
                    infos.put("timeLevelUp", "-1");
                    updateRoleInfos(infos);
                    TrackReporter.trackRoleAction(mContext, "enter", infos);
                    mCurrentRoleInfo = infos;
                    mPlatform.mRoleEnterGame(mCurrentRoleInfo);
                    OnLineManager.getInstance(SdkFacade.getInstance().getFloatModule()).connect(mContext, infos);
                    if(isToSelfFlow()) {
                        VipApi.getInstance().verifyVip(mContext);
                    }
                }
            });
        } else {
            updateRoleInfos(infos);
            TrackReporter.trackRoleAction(mContext, "enter", infos);
            mCurrentRoleInfo = infos;
            mPlatform.mRoleEnterGame(infos);
            OnLineManager.getInstance(SdkFacade.getInstance().getFloatModule()).connect(mContext, infos);
            if(isToSelfFlow()) {
                VipApi.getInstance().verifyVip(mContext);
            }
        }
        // Starts the periodic online upload with the role and server from the map; it runs in both
        // flows and does not wait for the create-time lookup.
        RSAppLogImpl.getInstance().startSchedulerGameOnlineUpload(mContext, infos.get("roleId"), infos.get("roleName"),
                infos.get("serverId"), infos.get("serverName"));

        if (isToSelfFlow()) {
            printMsg("roleEnterGame S do.");
            // The role is submitted to the core only in the self flow and only if the core was
            // already created.
            if (mSJoySdkCore != null) {
                mSJoySdkCore.submitRoleInfo(infos);
            }
        }
    }

    /**
     * 角色升级
     *
     * @param infos
     */
    @Override
    public void roleUpgrade(final HashMap<String, String> infos) {
        // Fetches a missing create time in the same way as roleEnterGame, but does not connect
        // online or verify VIP. The platform is told of the upgrade in both flows.
        printMsg("roleUpgrade do. infos --> " + FileUtils.mapToString(infos));
        TrackReporter.trackSessionNode(mContext, ActivityUtils.getAccessId(mContext), "role", "role", "role_upgrade", infos.get("serverId"), SdkConfig.userId, true, FileUtils.mapToString(infos));
        String createTime = infos.get("timeCreate");
        if (TextUtils.isEmpty(createTime) || "-1".equals(createTime)) {
            handleRoleCreateTime(infos, new RSResultCallback() {
                @Override
                public void onSuccess(Bundle data) {
                    String createTime = data.getString("create_time");
                    infos.put("timeCreate", createTime);
                    // The level-up time is the current epoch time in whole seconds; for example,
                    // 5,000,999 ms becomes "5000".
                    infos.put("timeLevelUp", "" + System.currentTimeMillis() / 1000);

                    printMsg("roleUpgrade createTime --> " + createTime);

                    updateRoleInfos(infos);
                    TrackReporter.trackRoleAction(mContext, "up_level", infos);
                    mCurrentRoleInfo = infos;
                    //平台
                    if (!TextUtils.isEmpty(mCurrentRoleInfo.get("timeCreate"))) {
                        mPlatform.mRoleUpgrade(infos);
                    }
                }

                @Override
                public void onFail(String errorMsg) {
                    infos.put("timeCreate", "-1");
                    infos.put("timeLevelUp", "" + System.currentTimeMillis() / 1000);

                    updateRoleInfos(infos);
                    TrackReporter.trackRoleAction(mContext, "up_level", infos);
                    mCurrentRoleInfo = infos;
                    mPlatform.mRoleUpgrade(mCurrentRoleInfo);
                }
            });
        } else {
            updateRoleInfos(infos);
            TrackReporter.trackRoleAction(mContext, "up_level", infos);
            mCurrentRoleInfo = infos;
            mPlatform.mRoleUpgrade(infos);
        }

        // The self-flow submit runs right away and does not wait for a pending create-time lookup.
        if (isToSelfFlow()) {
            printMsg("roleUpgrade S do.");
            if (mSJoySdkCore != null) {
                mSJoySdkCore.submitRoleInfo(infos);
            }
        }
    }

    /**
     * 角色创建
     *
     * @param infos
     */
    @Override
    public void roleCreate(HashMap<String, String> infos) {
        // Creating a role does not fetch a create time. Unlike enter, upgrade and update, the
        // platform is only told in the platform flow.
        printMsg("roleCreate do. infos --> " + FileUtils.mapToString(infos));
        TrackReporter.trackSessionNode(mContext, ActivityUtils.getAccessId(mContext), "role", "role", "role_create", infos.get("serverId"), SdkConfig.userId, true, FileUtils.mapToString(infos));
        updateRoleInfos(infos);
        TrackReporter.trackRoleAction(mContext, "create", infos);
        mCurrentRoleInfo = infos;

        if (isToSelfFlow()) {
            printMsg("roleCreate S do.");
            if (mSJoySdkCore != null) {
                mSJoySdkCore.submitRoleInfo(infos);
            }
        } else {
            printMsg("roleCreate M do.");
            mPlatform.mRoleCreate(infos);
        }
    }


    /**
     * 角色更新
     *
     * @param infos
     */
    @Override
    public void roleUpdate(HashMap<String, String> infos) {
        printMsg("roleUpdate do. infos --> " + FileUtils.mapToString(infos));
        TrackReporter.trackSessionNode(mContext, ActivityUtils.getAccessId(mContext), "role", "role", "role_update", infos.get("serverId"), SdkConfig.userId, true, FileUtils.mapToString(infos));
        // Writes the same role fields as updateRoleInfos except balance and timeCreate, and does
        // not replace mCurrentRoleInfo.
        ActivityUtils.setRoleId(mContext, infos.get("roleId"));
        ActivityUtils.setRoleName(mContext, infos.get("roleName"));
        ActivityUtils.setRoleLevel(mContext, infos.get("roleLevel"));
        ActivityUtils.setServerId(mContext, infos.get("serverId"));
        ActivityUtils.setServerName(mContext, infos.get("serverName"));
        ActivityUtils.setVip(mContext, infos.get("vip"));
        ActivityUtils.setPartyName(mContext, infos.get("partyName"));
        ActivityUtils.setExtra(mContext, infos.get("extra"));
        ActivityUtils.setRealServerId(mContext, infos.get("realServerId"));
        ActivityUtils.setRealServerName(mContext, infos.get("realServerName"));
        TrackReporter.trackRoleAction(mContext, "update", infos);
        // The platform is notified in both flows; the self core additionally gets the role when it
        // exists.
        mPlatform.mRoleUpdate(infos);
        if (isToSelfFlow()) {
            printMsg("roleUpdate S do.");
            if (mSJoySdkCore != null) {
                mSJoySdkCore.submitRoleInfo(infos);
            }

        }
    }

    /**
     * 提交拓展信息
     *
     * @param action
     * @param infos
     */
    @Override
    public void submitExtendsInfo(String action, HashMap<String, String> infos) {
        printMsg("submitExtendsInfo do. infos --> " + FileUtils.mapToString(infos));
        // Passed to the platform in both flows with no self-flow equivalent.
        mPlatform.mSubmitExtendsInfo(action, infos);
    }

    /**
     * 调用平台拓展接口
     *
     * @param bundle
     */
    @Override
    public void callExtendsAPI(Bundle bundle) {
        // bundle is logged before dispatch, so it must not be null.
        printMsg("callExtendsAPI do. bundle --> " + bundle.toString());
        mPlatform.mCallExtendsAPI(bundle);
    }

    public void callExtendsAPI(Context context, Bundle bundle, OnExtendResultListener<RSExtendResult> listener) {
        printMsg("callExtendsAPI do. bundle --> " + bundle.toString());
    }

    /**
     * 设置平台
     *
     * @param platform
     */
    public void setPlatform(PlatformCore platform) {
        // Writes the static field, so the channel is replaced for every instance, not only this
        // one.
        this.mPlatform = platform;
    }


    /**
     * Returns whatever setScreenCaptureDrawable first stored, or null if it was never called with
     * a drawable.
     */
    public ScreenCaptureDrawable getmScreenCaptureDrawable() {
        return mScreenCaptureDrawable;
    }

    /**
     * 请求平台生命周期
     */

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Lifecycle calls go to the platform in the platform flow and to the self core, if it
        // exists, in the self flow. onNewIntent, onRequestPermissionsResult, onRestart, onStart,
        // onStop and onWindowFocusChanged reach only the platform.
        printMsg("onActivityResult do.");
        if (!isToSelfFlow()) {
            mPlatform.mOnActivityResult(requestCode, resultCode, data);
        } else {
            if (mSJoySdkCore != null) {
                mSJoySdkCore.onActivityResult(requestCode, resultCode, data);
            }
        }
    }


    @Override
    public void onConfigurationChanged(Configuration configuration) {
        printMsg("onConfigurationChanged do.");
        if (!isToSelfFlow()) {
            mPlatform.mOnConfigurationChanged(configuration);
        } else {
            if (mSJoySdkCore != null) {
                mSJoySdkCore.onConfigurationChanged(configuration);
            }
        }
    }

    @Override
    public void onDestroy() {
        printMsg("onDestroy do.");
        // Online upload and the online connection are stopped in both flows, before the backend
        // gets its destroy call.
        RSAppLogImpl.getInstance().stopGameOnlineUpload(mContext);
        OnLineManager.getInstance().disconnect(mContext);
        if (!isToSelfFlow()) {
            mPlatform.mOnDestroy();
        } else {
            if (mSJoySdkCore != null) {
                mSJoySdkCore.onDestroy();
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        printMsg("onNewIntent do.");
        if (!isToSelfFlow()) {
            mPlatform.mOnNewIntent(intent);
        }
    }

    @Override
    public void onPause() {
        printMsg("onPause do.");
        if (!isToSelfFlow()) {
            mPlatform.mOnPause();
        } else {
            if (mSJoySdkCore != null) {
                mSJoySdkCore.onPause();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        printMsg("onRequestPermissionsResult do.");
        if (!isToSelfFlow()) {
            mPlatform.mOnRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onRestart() {
        printMsg("onRestart do.");
        if (!isToSelfFlow()) {
            mPlatform.mOnRestart();
        }
    }

    @Override
    public void onResume() {
        printMsg("onResume do.");
        if (!isToSelfFlow()) {
            // The active flag is only raised here in the platform flow; in the self flow it
            // changes only on login.
            isGameActive = true;
            mPlatform.mOnResume();
        } else {
            if (mSJoySdkCore != null) {
                mSJoySdkCore.onResume();
            }
        }
        // Sends the start-duration message in both flows, but only when a context exists and the
        // builder returns non-empty text.
        if(mContext != null && !TextUtils.isEmpty(OnLineManager.getInstance().buildStartDurationMsg(mContext))) {
            OnLineManager.getInstance().sendMessage(mContext, OnLineManager.getInstance().buildStartDurationMsg(mContext));
        }
    }

    @Override
    public void onStart() {
        printMsg("onStart do.");
        if (!isToSelfFlow()) {
            mPlatform.mOnStart();
        }
    }

    @Override
    public void onStop() {
        printMsg("onStop do.");
        if (!isToSelfFlow()) {
            // Like onResume, the active flag is only cleared here in the platform flow.
            isGameActive = false;
            mPlatform.mOnStop();
        }
        // Sends the stop-duration message under the same condition as the start message in
        // onResume.
        if(mContext != null && !TextUtils.isEmpty(OnLineManager.getInstance().buildStopDurationMsg(mContext))) {
            OnLineManager.getInstance().sendMessage(mContext, OnLineManager.getInstance().buildStopDurationMsg(mContext));
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        printMsg("onWindowFocusChanged do.");
        // Focus changes reach only the platform, and only after doInit has set the context. Any
        // Throwable from the channel is printed and not passed up to the Activity.
        if (mContext != null && !isToSelfFlow()) {
            try {
                mPlatform.mOnWindowFocusChanged(hasFocus);
            } catch (Throwable e1) {
                e1.printStackTrace();
            }
        }
    }


    /**
     * A visible instance is dismissed before the new dialog is built, so at most one of these is
     * on screen.
     */
    private void showRastarVerifyDialog(final Activity activity, boolean isFromGame, IdVerifyDialog.VerifyCallback callback) {
        if (this.verifyIdDialog != null && this.verifyIdDialog.isShowing()) {
            this.verifyIdDialog.dismiss();
        }
        this.verifyIdDialog = null;
        this.verifyIdDialog = new IdVerifyDialog(activity, isFromGame, callback);
        this.verifyIdDialog.showAnim(new BounceBottomEnter())
                .dismissAnim(new ZoomOutExit())
                .dimEnabled(true)
                .show();

    }

    /**
     * Follows the same replace-then-show pattern for the IdVerifyDialog2 instance.
     */
    private void showVerifyDialog(final Activity activity, boolean isFromGame, IdVerifyDialog2.OnVerifyListener listener) {
        if (this.mVerifyIdPlatformDialog != null && this.mVerifyIdPlatformDialog.isShowing()) {
            this.mVerifyIdPlatformDialog.dismiss();
        }
        this.mVerifyIdPlatformDialog = null;
        this.mVerifyIdPlatformDialog = new IdVerifyDialog2(activity, isFromGame, listener);
        this.mVerifyIdPlatformDialog.showAnim(new BounceBottomEnter())
                .dismissAnim(new ZoomOutExit())
                .dimEnabled(true)
                .show();
    }

    /**
     * Confirming reports exit success and cancelling reports exit failure. With no context no
     * dialog appears and no exit result is sent.
     */
    private void showAndroidExit() {
        if(mContext != null) {
            ExitDialog dialog = new ExitDialog(mContext, new ExitController.ExitCallback() {
                @Override
                public void onConfirm() {
                    if (mCallBack != null) {
                        mCallBack.onExitGameSuccess();
                    }
                }

                @Override
                public void onCancel() {
                    if (mCallBack != null) {
                        mCallBack.onExitGameFail();
                    }
                }
            });
            dialog.dimEnabled(true).show();
        }
    }

    @Override
    public void doExitGame(Context context) {
        printMsg("doExitGame do.");
        // With a config whose show-exit value is anything but 1, such as 0 or 2, the local dialog
        // replaces the backend exit entirely. With no config, or a value of 1, the backend handles
        // exit.
        if(mConfig != null && mConfig.getShowExit() != 1){
            showAndroidExit();
            return;
        }
        if (isToSelfFlow()) {
            exitGameS(context);
        } else {
            mPlatform.mExitGame(context);
        }
    }

    /**
     * 获取实名认证信息
     * @param callback
     */
    public void getCertificationInfo(final RSResultCallback callback){
        // In the self flow the server's id_confirm is mapped to an age code and a verifying flag.
        // "1" gives the age, "2" gives verifying with code 0, "0" or "3" give code 0, and any
        // other value gives the age. So id_confirm "1" with age 20 yields code 20, verifying
        // false.
        printMsg("getCertificationInfo do.");
        if(isToSelfFlow()) {
            if(mContext != null) {
                try {
                    AccountApi.getIdentity(mContext, new JsonCallback() {
                        @Override
                        public void onBusinessSuccess(ApiResponse response) {
                            try {
                                JSONObject jsonObject = new JSONObject(response.content);
                                String idConfirm = "";
                                if (jsonObject.has("id_confirm")) {
                                    idConfirm = jsonObject.getString("id_confirm");
                                }
                                // In the "1" branch and the fallback branch, no callback fires
                                // when age is missing. A JSON error also ends with no callback.
                                if (idConfirm.equals("1")) {
                                    if (jsonObject.has("age")) {
                                        int age = jsonObject.getInt("age");
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("rs_verify_code", age);
                                        bundle.putBoolean("rs_verifying", false);
                                        callback.onSuccess(bundle);
                                    }
                                } else if (idConfirm.equals("2")) {
                                    Bundle bundle = new Bundle();
                                    bundle.putBoolean("rs_verifying", true);
                                    bundle.putInt("rs_verify_code", 0);
                                    callback.onSuccess(bundle);
                                } else if (idConfirm.equals("0") || idConfirm.equals("3")) {
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("rs_verify_code", 0);
                                    bundle.putBoolean("rs_verifying", false);
                                    callback.onSuccess(bundle);
                                }else {
                                    if (jsonObject.has("age")) {
                                        int age = jsonObject.getInt("age");
                                        Bundle bundle = new Bundle();
                                        bundle.putBoolean("rs_verifying", false);
                                        bundle.putInt("rs_verify_code", age);
                                        callback.onSuccess(bundle);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void handleFail(int code, String message) {
                            // A failed identity request is reported through onSuccess as code 0,
                            // not verifying, the same as an unverified user.
                            Bundle bundle = new Bundle();
                            bundle.putInt("rs_verify_code", 0);
                            bundle.putBoolean("rs_verifying", false);
                            callback.onSuccess(bundle);
                        }
                    });
                } catch (Error error) {
                    error.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }else{
            try {
                mPlatform.mGetCertificationInfo(callback);
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
                printMsg("mGetCertificationInfo is NotFound.");
            } catch (Exception e){
                e.printStackTrace();
                printMsg("mGetCertificationInfo is NotFound.");
            }
        }
    }

    /**
     * 查询平台是否支持实名认证
     * @return
     */
    public boolean isSupportCertification(){
        // The self flow always answers false. In the platform flow a missing method or any
        // exception also yields false.
        if(isToSelfFlow()){
            return false;
        }else{
            boolean result = false;
            try {
                result = mPlatform.mIsSupportCertification();
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
            } catch (Exception e){
                e.printStackTrace();
            }
            return result;
        }
    }

    /**
     * 显示实名认证页面
     * @param callback
     */
    public void showCertificationPage(final RSResultCallback callback){
        printMsg("showCertificationPage do.");
        if(isToSelfFlow()){
            try {
                // An already verified user only gets a log line here, and callback is never
                // invoked.
                if(SdkConfig.realNameVerified){
                    printMsg("该用户已实名");
                }else{
                    // A non-Activity context fails this cast. The exception is caught below and no
                    // dialog or callback follows.
                    Activity activity = (Activity)mContext;
                    showRastarVerifyDialog(activity, false, new IdVerifyDialog.VerifyCallback() {
                        @Override
                        public void onClosed() {
                            getCertificationInfo(new RSResultCallback() {
                                @Override
                                public void onFail(String errorMsg) {
                                }

                                @Override
                                public void onSuccess(Bundle data) {
                                    int code = data.getInt("rs_verify_code");
                                    boolean verifying = data.getBoolean("rs_verifying");
                                    // Code 0 while not verifying counts as unverified and fails
                                    // with a message. Code 0 while verifying, or an age such as
                                    // 17, succeeds with the same bundle.
                                    if (!verifying && code == 0) {
                                        callback.onFail("未实名");
                                    }else{
                                        callback.onSuccess(data);
                                    }
                                }
                            });
                        }
                    });
                }
            } catch (Error e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            try {
                // The platform shows its own page, with false as the second argument; missing
                // methods are caught as in getCertificationInfo.
                mPlatform.mShowCertificationPage(callback, false);
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
                printMsg("mShowCertificationPage is NotFound.");
            } catch (Exception e){
                e.printStackTrace();
                printMsg("mShowCertificationPage is NotFound.");
            }
        }
    }

    /**
     * 查询平台是否支持获取认证信息
     * @return
     */
    public boolean isSupportCertificationInfo(){
        printMsg("isSupportCertificationInfo do.");
        // The self flow always reports no support; the platform flow gives false when the method
        // is missing or throws.
        if(isToSelfFlow()){
            return false;
        }else{

            boolean result = false;
            try {
                result = mPlatform.mIsSupportCertificationInfo();
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
                printMsg("isSupportCertificationInfo is NotFound.");
            } catch (Exception e){
                e.printStackTrace();
                printMsg("isSupportCertificationInfo is NotFound.");
            }
            return result;
        }
    }

    /**
     * 查询是否支持调用平台认证页面
     * @return
     */
    public boolean isSupportCertificationPage() {
        printMsg("isSupportCertificationPage do");
        // Same rule as isSupportCertificationInfo: false in the self flow or when the platform
        // call fails.
        if (isToSelfFlow()) {
            return false;
        } else {
            boolean result = false;
            try {
                result = mPlatform.mIsSupportCertificationPage();
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
                printMsg("isSupportCertificationPage is NotFound.");
            } catch (Exception e){
                e.printStackTrace();
                printMsg("isSupportCertificationPage is NotFound.");
            }
            return result;
        }
    }

    /**
     * 获取平台认证信息
     * @param callback
     */
    public void getPlatformCertificationInfo(final RSResultCallback callback){
        // No flow check is made here. Only NoSuchMethodError is caught, so any other exception
        // from the platform reaches the caller.
        try {
            mPlatform.mGetPlatformCertificationInfo(callback);
        } catch (NoSuchMethodError e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示平台认证页面
     * @param callback
     */
    public void showPlatformCertificationPage(final RSResultCallback callback){
        // Goes directly to the platform regardless of flow and catches only a missing method, like
        // getPlatformCertificationInfo.
        try {
            mPlatform.mShowPlatformCertificationPage(callback);
        } catch (NoSuchMethodError e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置服务问题回调
     * @param listener
     */
    public void setServiceIssueListener(RSServiceIssueCallback listener) {
        // Installed on the shared SdkFacade instance whichever flow is active.
        SdkFacade.getInstance().setServiceIssueCallback(listener);
    }

    /**
     * 校验用户实名信息
     * @param callback
     */
    public void getVerifyUserInfo(final RSCertificationCallback callback) {
        printMsg("getVerifyUserInfo do.");
        // Outside the self flow, or before doInit, this returns without ever calling callback.
        if(mContext == null || !isToSelfFlow()){
            return;
        }
        try {
            AccountApi.getRealNameInfo(mContext, new JsonCallback() {
                @Override
                public void onBusinessSuccess(ApiResponse response) {
                    // Success ignores the response content and reports an empty Bundle; failure
                    // passes the code and message through.
                    callback.onSuccess(new Bundle());
                }

                @Override
                public void handleFail(int code, String message) {
                    callback.onFailed(code, message);
                }
            });
        } catch (Error error) {
            error.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void openSdkCustomerService(Context context){
        printMsg("openSdkCustomerService do.");
        // The customer service URL is built from the API config for this context and opened as a
        // web page of the customer-service type.
        String url = UrlBuilder.buildUrl(context, ApiConfig.CUSTOMER_SERVICE);
        InputUtils.openWebPage(context, url, "web_type_customer_service");
    }

    /**
     * @param context
     * @param targetUrl
     * @param type
     */
    @Override
    public void openSdkWebPage(Context context, String targetUrl, String type) {
        printMsg("openSdkWebPage do. targetUrl --> " + targetUrl + " type --> " + type);
        // Both values are required. Only "rs_web_dialog_type" opens a dialog, and every other type
        // opens a common web page.
        if (TextUtils.isEmpty(targetUrl) || TextUtils.isEmpty(type)) {
            return;
        }
        if (type.equals("rs_web_dialog_type")) {
            InputUtils.openWebDialog(context, targetUrl);
        } else {
            InputUtils.openWebPage(context, targetUrl, "web_type_common");
        }
    }

    /**
     * 更新角色信息
     */
    public void updateRoleInfos(HashMap<String, String> infos){
        // A null map is a no-op. Missing keys are passed to the setters as null, and balance and
        // timeCreate are saved here, unlike in roleUpdate.
        if(infos == null) return;
        ActivityUtils.setRoleId(mContext, infos.get("roleId"));
        ActivityUtils.setRoleName(mContext, infos.get("roleName"));
        ActivityUtils.setRoleLevel(mContext, infos.get("roleLevel"));
        ActivityUtils.setServerId(mContext, infos.get("serverId"));
        ActivityUtils.setServerName(mContext, infos.get("serverName"));
        ActivityUtils.setBalance(mContext, infos.get("balance"));
        ActivityUtils.setVip(mContext, infos.get("vip"));
        ActivityUtils.setTimeCreate(mContext, infos.get("timeCreate"));
        ActivityUtils.setPartyName(mContext, infos.get("partyName"));
        ActivityUtils.setExtra(mContext, infos.get("extra"));
        ActivityUtils.setRealServerId(mContext, infos.get("realServerId"));
        ActivityUtils.setRealServerName(mContext, infos.get("realServerName"));
    }

    public void submitRoleTask(HashMap<String, String> infos){
        printMsg("submitRoleTask do. infos --> " + FileUtils.mapToString(infos));
        // Only sent to tracking; neither backend is told about role tasks.
        TrackReporter.trackRoleTask(infos);
    }

    public void onlineGameRole(Activity activity) {
        // Restarts online upload and the online connection for the last role seen, using the given
        // activity; VIP verification uses mContext and runs only in the self flow. Nothing happens
        // before any role event has set mCurrentRoleInfo.
        printMsg("onlineGameRole do. infos --> " + FileUtils.mapToString(mCurrentRoleInfo));
        if (mCurrentRoleInfo != null && !mCurrentRoleInfo.isEmpty()) {
            RSAppLogImpl.getInstance().startSchedulerGameOnlineUpload(activity, mCurrentRoleInfo.get("roleId"), mCurrentRoleInfo.get("roleName"),
                    mCurrentRoleInfo.get("serverId"), mCurrentRoleInfo.get("serverName"));
            OnLineManager.getInstance(SdkFacade.getInstance().getFloatModule()).connect(activity, mCurrentRoleInfo);
            if (mContext != null && isToSelfFlow()) {
                VipApi.getInstance().verifyVip(mContext);
            }
        }
    }
}

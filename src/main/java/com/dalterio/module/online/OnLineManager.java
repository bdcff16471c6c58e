/*
 * Keeps one websocket session to the online service for the current game role and handles what the
 * server pushes over it. connect fetches a token over HTTP, builds a signed URL with
 * buildConnectUrl and starts a WebSocketClient whose events reach the listener field. The listener
 * dispatches each JSON text by its "action", checks signatures, sets floating-ball and
 * display-state flags, and answers with signed receipts from the private reply builders. A server
 * "connect" reply with code 200 starts a 30-second heartbeat on a main-looper Handler, and
 * disconnect clears that Handler and stops the client. The client, both contexts, the last parsed
 * response and the dialog all live on one process-wide instance.
 */
package com.dalterio.module.online;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.dalterio.framework.callback.RSHttpCallback;
import com.dalterio.framework.config.ActivityUtils;
import com.dalterio.framework.config.ApiUrlHolder;
import com.dalterio.framework.http.UrlBuilder;
import com.dalterio.framework.info.AppKeyProvider;
import com.dalterio.framework.info.DeviceInfo;
import com.dalterio.framework.log.LogUtils;
import com.dalterio.framework.utils.FileUtils;
import com.dalterio.framework.utils.JsonUtils;
import com.dalterio.framework.utils.TimeUtils;
import com.dalterio.framework.view.dialog.BounceEnter.BounceBottomEnter;
import com.dalterio.framework.view.dialog.ZoomExit.ZoomOutExit;
import com.dalterio.module.common.MinorsDialog;
import com.dalterio.module.coupon.state.CouponDisplayState;
import com.dalterio.module.floatwindow.FloatWindowManager;
import com.dalterio.module.floating.GiftDisplayState;
import com.dalterio.module.floating.MessageDisplayState;
import com.dalterio.module.floating.ServiceDisplayState;
import com.dalterio.module.c.pages.FloatingBall;
import com.dalterio.module.login.config.SdkConfig;
import com.dalterio.module.online.chat.ChatTrack;
import com.dalterio.module.online.level.UpgradeTrack;
import com.dalterio.module.online.api.ConnectApi;
import com.dalterio.module.online.model.MinorsLimitMessage;
import com.dalterio.module.online.model.NotifyMessage;
import com.dalterio.module.online.model.RealNameMessage;
import com.dalterio.module.online.model.ServerResponse;
import com.dalterio.module.vip.VipSocketManager;
import com.dalterio.module.track.TrackReporter;
import com.dalterio.msdk.platform.PlatformHelper;
import com.dalterio.open.common.AppUtils;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okio.ByteString;
import com.dalterio.sdk.SdkFacade;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton: the static instance is made by whichever getInstance overload runs first. Both
 * creation paths lock on the class, but the outer null check in each runs without the lock.
 */
public class OnLineManager {

    public final static String PING_TYPE_ONE = "{\"action\":\"ping\",\"type\":\"1\"}";
    public final static String PING_TYPE_TWO = "{\"action\":\"ping\",\"type\":\"2\"}";
    private static final String LOG_TAG = "OnLine";
    /**
     * Delay between heartbeat pings in milliseconds, 30000 ms = 30 s; it runs in addition to the
     * 30-second OkHttp ping interval set in connect.
     */
    private static final long HEARTBEAT_INTERVAL = 30000;
    /**
     * Application context taken in connect and read by the listener, the reply builders and the
     * signing calls; it is null until connect has run once.
     */
    private Context context;
    /**
     * The Activity passed to connect, kept so the minors dialog can be created on it and the
     * delayed disconnect has a context.
     */
    private Activity activity;
    /**
     * Last ServerResponse parsed by the listener. It is reset at the start of every text message,
     * so it only holds a value after a connect, chat, level_up or role_rename reply that parsed.
     */
    private ServerResponse response;
    /**
     * Static, so a mode chosen by setServerMode applies to every later buildConnectUrl; null means
     * the default online URL is used.
     */
    private static String serverUrl;
    public static OnLineManager instance;
    /**
     * Text sent by sendHeartbeat on each tick of heartbeatTask.
     */
    public static String PING_MESSAGE = "{\"action\":\"ping\"}";
    private NotifyMessage notifyMessage;
    /**
     * Current socket, replaced on each successful token fetch and set to null by disconnect. State
     * 1 is treated as open by isConnected, startHeartbeat and the duration builders; heartbeatTask
     * sets -1 when a ping cannot be sent.
     */
    private WebSocketClient client;
    /**
     * Receives the "data" object of each notify_fcm_without_real_name_popup message that passes
     * the platform check; onMessage calls it without a null check, so it must be set before such a
     * message arrives.
     */
    private OnJsonCallback callback;
    /**
     * Minors-limit dialog, created on the first warning and reused for later ones.
     */
    private MinorsDialog dialog;
    /**
     * Listener given to every WebSocketClient built by connect; all server pushes are handled
     * here.
     */
    private SocketListener listener = new SocketListener() {
        @Override
        public void onOpen(Response response) {

        }

        @Override
        public void onClosing(int code, String reason) {
            // A closing handshake from the server tears the whole session down through disconnect,
            // including the heartbeat.
            LogUtils.log(LOG_TAG, "onClosing --> code --> " + code + " reason --> " + reason);
            disconnect(context);
        }

        @Override
        public void onClosed(int code, String reason) {
            LogUtils.log(LOG_TAG, "onClose --> code --> " + code + " reason --> " + reason);
        }

        @Override
        public void onFailure(Throwable throwable, Response response) {
            // Failures are only logged here; the client was built with retry on failure, so
            // reconnecting is left to it.
            LogUtils.log(LOG_TAG, "onFailure --> throwable --> " + throwable.toString());
        }

        @Override
        public void onMessage(String text) {
            LogUtils.log(LOG_TAG, "onMessage response--> text --> " + text);
            // Empty frames are ignored before any state changes.
            if (TextUtils.isEmpty(text)) {
                return;
            }
            // response is cleared first so getResponse returns a fresh ServerResponse after any
            // action that does not parse one, rather than an earlier reply. A JSONException thrown
            // inside the switch is caught below and ends handling of that message with nothing
            // sent.
            try {
                /**
                 * 初始化 为空
                 */
                response = null;
                JSONObject jsonObject = new JSONObject(text);
                // Every branch keys on this action; a text whose action matches no case is only
                // logged above.
                String action = JsonUtils.getString(jsonObject, "action");
                // 为 true 时在处理完后显示悬浮窗
                boolean isPop = false;
                // isPop is set only by a signature-checked notify of dtype 1 to 4 or a
                // signature-checked staff message; it makes the block after the switch show the
                // floating ball.
                switch (action) {
                    //开启服务
                    case "connect":
                        /**
                         * 解析 描述
                         */
                        response = parseResponse(text);
                        // A parse failure returns null and ends handling without any reply.
                        if (response == null) {
                            return;
                        }
                        // Code 200 means the server accepted the session: the heartbeat is armed
                        // first and then start_record_app_duration is sent. Codes 4000 to 4999
                        // drop the session; any other code leaves the socket open without a
                        // heartbeat.
                        if (response.getCode() == 200) {
                            startHeartbeat();
                            sendMessage(context, buildStartDurationMsg(context));
                        } else if (response.getCode() >= 4000 && response.getCode() <= 4999) {
                            disconnect(context);
                        }
                        break;
                    //notify 消息
                    case "notify":
                        // Notifications are dropped without a receipt when
                        // ActivityUtils.isNotifyEnabled is false.
                        if (!ActivityUtils.isNotifyEnabled(context)) {
                            return;
                        }
                        // parseNotify needs a "data" member; without it null comes back and the
                        // message gets no receipt.
                        notifyMessage = parseNotify(text);
                        if (notifyMessage == null) {
                            return;
                        }
                        // The expected signature is recomputed with the app key over the nine
                        // fields the server signs. is_browser is an int in the model, so 1 is
                        // signed as "1"; fields missing from the message keep the model's defaults
                        // and are signed as such.
                        HashMap<String, String> data = new HashMap<>();
                        data.put("action", notifyMessage.getAction());
                        data.put("notify_msg_id", notifyMessage.getNotifyMsgId());
                        data.put("tm", notifyMessage.getTm());
                        data.put("title", notifyMessage.getData().getTitle());
                        data.put("content", notifyMessage.getData().getContent());
                        data.put("intro", notifyMessage.getData().getIntro());
                        data.put("dtype", notifyMessage.getData().getDtype());
                        data.put("url", notifyMessage.getData().getUrl());
                        data.put("is_browser", notifyMessage.getData().getIsBrowser() + "");
                        String sign = UrlBuilder.sign(data, AppKeyProvider.getInstance().getAppKey(context));
                        // Only a matching sign changes floating-ball state; a mismatch still falls
                        // through to the receipt below.
                        if (sign.equals(notifyMessage.getSign())) {
                            // 签名验证通过
                            switch (notifyMessage.getData().getDtype()) {
                                // dtype "1" to "4" each reset the ball's static flags first so
                                // only the new kind is marked, then set the matching display
                                // state's needShow. Any other dtype changes nothing and leaves
                                // isPop false.
                                case "1":
                                    //重置所有的标志位
                                    FloatingBall.resetStaticState();
                                    // 代表是礼包消息
                                    FloatingBall.hasGiftMessage = true;
                                    // 启动最小化定时器
                                    FloatingBall.isAutoHideEnabled = true;
                                    // 设置要悬浮球进行闪烁
                                    FloatingBall.hasNewMessage = true;
                                    GiftDisplayState.needShow = true;
                                    isPop = true;
                                    break;
                                case "2":
                                    //重置所有的标志位
                                    FloatingBall.resetStaticState();
                                    // 代表是消息
                                    FloatingBall.hasNormalMessage = true;
                                    // 启动最小化定时器
                                    FloatingBall.isAutoHideEnabled = true;
                                    // 设置要悬浮球进行闪烁
                                    FloatingBall.hasNewMessage = true;
                                    MessageDisplayState.needShow = true;
                                    isPop = true;
                                    break;
                                case "3":
                                    //重置所有的标志位
                                    FloatingBall.resetStaticState();
                                    // 代表是客服消息
                                    FloatingBall.hasKefuMessage = true;
                                    // 启动最小化定时器
                                    FloatingBall.isAutoHideEnabled = true;
                                    // 设置要悬浮球进行闪烁
                                    FloatingBall.hasNewMessage = true;
                                    ServiceDisplayState.needShow = true;
                                    isPop = true;
                                    break;
                                // Unlike the other three kinds, dtype "4" does not set
                                // hasNewMessage; it sets keepStateFlag instead.
                                case "4":
                                    //重置所有的标志位
                                    FloatingBall.resetStaticState();
                                    // 代表是优惠券消息
                                    FloatingBall.keepStateFlag = true;
                                    // 启动最小化定时器
                                    FloatingBall.isAutoHideEnabled = true;
                                    CouponDisplayState.needShow = true;
                                    isPop = true;
                                    break;
                            }
                        }
                        // The receipt is sent whether or not the signature matched.
                        sendMessage(context, buildNotifyReply(notifyMessage));
                        break;
                    //notify_day_span
                    case "notify_day_span":
                        // The raw text is parsed again and only notify_msg_id is read from it; a
                        // missing id or a null context ends handling with no receipt.
                        JSONObject jsonday = new JSONObject(text);
                        String msgId = JsonUtils.getString(jsonday, "notify_msg_id");
                        if (TextUtils.isEmpty(msgId)) {
                            return;
                        }
                        Context contextDay = context;
                        if (contextDay == null) {
                            return;
                        }
                        // TrackReporter is given the device before the day-span event is recorded
                        // with the game and channel ids from SdkConfig; the receipt then echoes
                        // msgId.
                        TrackReporter.initDevice(contextDay);
                        TrackReporter.trackDaySpan(SdkConfig.gameId, SdkConfig.channelId, "ext");
                        sendMessage(context, buildDayspanReply(msgId));
                        break;
                    case "start_record_app_duration":
                        // Both duration acknowledgements only log on code 200; nothing else
                        // depends on them.
                        int code_start_record_app_duration = JsonUtils.getInt(jsonObject, "code");
                        if (code_start_record_app_duration == 200) {
                            LogUtils.log(LOG_TAG, "start_record_app_duration");
                        }
                        break;
                    case "stop_record_app_duration":
                        int code_stop_record_app_duration = JsonUtils.getInt(jsonObject, "code");
                        if (code_stop_record_app_duration == 200) {
                            LogUtils.log(LOG_TAG, "stop_record_app_duration");
                        }
                        break;
                    case "notify_fcm_without_real_name_popup":
                        // The message must carry a "data" object; the callback receives that
                        // object itself, not the whole message.
                        JSONObject jsonobject = JsonUtils.getJSONObject(jsonObject, "data");
                        if (jsonobject == null) {
                            return;
                        }
                        // When the PlatformHelper check fails, the popup message is neither passed
                        // on nor acknowledged.
                        if (PlatformHelper.isRaStarPlatform(context)) {
                            LogUtils.log(LOG_TAG, "northwind certification confrim state 1");
                            // parseCertification is used here only to get notify_msg_id for the
                            // receipt.
                            RealNameMessage realNameMessage = parseCertification(text);
                            if (realNameMessage == null) {
                                return;
                            }
                            callback.onJson(jsonobject);
                            sendMessage(context, buildFcmPopupReply(realNameMessage.getNotifyMsgId()));
                        }
                        break;

                    /**
                     * "notify_minors_limit"消息：低龄用户预警
                     */
                    case "notify_minors_limit":
                        // A message that fails to parse is neither shown nor acknowledged.
                        MinorsLimitMessage minorsLimit = parseMinorsLimit(text);
                        if (minorsLimit == null) {
                            return;
                        }
                        // confirm_state 为 1 时弹窗显示 tips，上报后断开连接
                        if (minorsLimit.getData().getConfirmState() == 1) {
                            // Only confirm_state 1 ends the session; any other value is
                            // acknowledged and the connection stays open.
                            String confirmTips = minorsLimit.getData().getTips();
                            if (PlatformHelper.isRaStarPlatform(context)) {
                                LogUtils.log("OnLine", "northwind minors confrim state 1");
                                // Three cases: an existing hidden dialog is reused with the new
                                // tips, a missing one is created on activity and shown, and a
                                // dialog already on screen is left alone, so a second warning's
                                // tips are not shown while the first is open.
                                boolean canShow = dialog != null && !dialog.isShowing();
                                if (canShow) {
                                    dialog.setTips(confirmTips)
                                            .showAnim(new BounceBottomEnter())
                                            .dismissAnim(new ZoomOutExit())
                                            .dimEnabled(true)
                                            .show();
                                }
                                if (dialog == null) {
                                    dialog = new MinorsDialog(activity);
                                    dialog.setTips(confirmTips)
                                            .showAnim(new BounceBottomEnter())
                                            .dismissAnim(new ZoomOutExit())
                                            .dimEnabled(true)
                                            .show();
                                }
                            }
                            sendMessage(context, buildMinorsReply(minorsLimit));
                            // The disconnect runs 1000 ms later on the shared main-looper handler,
                            // after the receipt has been handed to the client, and uses the stored
                            // Activity as its context.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    disconnect(activity);
                                }
                            }, 1000);
                        } else {
                            sendMessage(context, buildMinorsReply(minorsLimit));
                        }
                        break;

                    case "chat":
                        // chat and level_up both report the server's msg_id to their trackers only
                        // on code 200; role_rename only logs.
                        response = parseResponse(text);
                        if (response == null) {
                            return;
                        }
                        if (response.getCode() == 200) {
                            // 上报统计
                            ChatTrack.instance.report(response.getMsgId());
                            LogUtils.log(LOG_TAG, "chat report success!");
                        }
                        break;
                    case "real_name":
                        // The real_name acknowledgement is read straight from the JSON code;
                        // nothing is stored.
                        if (!TextUtils.isEmpty(text) && JsonUtils.getInt(jsonObject, "code") == 200) {
                            LogUtils.log(LOG_TAG, "real_namereport success!");
                        }
                        break;
                    case "level_up":
                        response = parseResponse(text);
                        if (response == null) {
                            return;
                        }
                        if (response.getCode() == 200) {
                            // 上报统计
                            UpgradeTrack.instance.report(response.getMsgId());
                            LogUtils.log(LOG_TAG, "level_up report success!");
                        }
                        break;
                    case "role_rename":
                        response = parseResponse(text);
                        if (response == null) {
                            return;
                        }
                        if (response.getCode() == 200) {
                            LogUtils.log(LOG_TAG, "role_rename update report success!");
                        }
                        break;

                    /**
                     * 七鱼客服有消息给用户时，添加客服消息标识
                     */
                    case "notify_qiyu_staff_message": {
                        // This branch follows the notify pattern: disabled notifications drop it,
                        // the sign is checked over action, notify_msg_id, tm and the nested id,
                        // and a receipt always follows.
                        if (!ActivityUtils.isNotifyEnabled(context)) {
                            return;
                        }
                        String skMsgId = "";
                        String skTm = "";
                        String skSign = "";
                        String skMsg = "";

                        skMsgId = JsonUtils.getString(jsonObject, "notify_msg_id");
                        skTm = JsonUtils.getString(jsonObject, "tm");
                        skSign = JsonUtils.getString(jsonObject, "sign");
                        // A missing "data" object leaves the nested id at its initial value
                        // instead of failing the message.
                        JSONObject subjsonobject = JsonUtils.getJSONObject(jsonObject, "data");
                        if (subjsonobject != null) {
                            skMsg = JsonUtils.getString(subjsonobject, "qiyu_msg_id");
                        }

                        HashMap<String, String> signMap = new HashMap<>();
                        signMap.put("action", action);
                        signMap.put("notify_msg_id", skMsgId);
                        signMap.put("tm", skTm);
                        signMap.put("qiyu_msg_id", skMsg);
                        String expectedSign = UrlBuilder.sign(signMap, AppKeyProvider.getInstance().getAppKey(context));
                        boolean skSignCheckResult = expectedSign.equals(skSign);
                        // A valid signature marks a customer-service message on the ball, starts
                        // auto-hide and blinking, and sets ServiceDisplayState's staff-message
                        // flag.
                        if (skSignCheckResult) {
                            // 签名验证通过
                            //重置所有的标志位
                            FloatingBall.resetStaticState();
                            // 代表是客服消息
                            FloatingBall.hasKefuMessage = true;
                            // 启动最小化定时器
                            FloatingBall.isAutoHideEnabled = true;
                            // 设置要悬浮球进行闪烁
                            FloatingBall.hasNewMessage = true;
                            ServiceDisplayState.needShowQiyu = true;
                            isPop = true;
                        }
                        // As with notify, the receipt goes out even when the signature check
                        // failed.
                        sendMessage(context, buildQiyuReply(skMsgId));
                    }
                    break;
                }

                if (isPop) {
                    // The FloatWindowManager is fetched from SdkFacade on first need, because an
                    // instance made by the no-argument getInstance starts without one. The ball is
                    // shown only while the manager reports no dialog showing.
                    if (sdkConfig == null) {
                        sdkConfig = SdkFacade.getInstance().getFloatModule();
                    }
                    if (sdkConfig != null && !sdkConfig.isDialogShowing()) {
                        sdkConfig.showBallAfterLogin();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onMessage(ByteString bytes) {
            // Binary frames are only logged.
            LogUtils.log(LOG_TAG, "onMessage --> bytes --> " + bytes.toString());
        }

        @Override
        public void onReconnect() {
            //------------------在线服务：onReconnect
            LogUtils.log(LOG_TAG, "onReconnect --> do");

        }
    };

    /**
     * Main-looper handler shared by the heartbeat and the delayed minors disconnect; disconnect
     * and heartbeatTask clear all of its callbacks and messages, not just their own.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Each tick sends one ping, then re-posts itself 30 s later. A failed send marks the client
     * state -1 and stops the loop; only startHeartbeat, run on a code-200 connect reply, arms it
     * again.
     */
    private Runnable heartbeatTask = new Runnable() {
        @Override
        public void run() {
            boolean sendStatus = sendHeartbeat();
            try {
                if (!sendStatus) {
                    //发消息失败
                    if (client != null) {
                        client.setState(-1);
                    }
                    handler.removeCallbacksAndMessages(null);
                    return;
                }
                //重新设置定时任务
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(heartbeatTask, HEARTBEAT_INTERVAL);
            } catch (Throwable t) {
                t.printStackTrace();
                handler.removeCallbacksAndMessages(null);
            }
        }
    };
    /**
     * Float window manager used to show the ball; null until given to the constructor or fetched
     * in onMessage.
     */
    private FloatWindowManager sdkConfig;


    /**
     * Used by the no-argument getInstance; leaves the float manager null until onMessage fetches
     * it.
     */
    private OnLineManager() {
    }

    /**
     * Also hands the manager to VipSocketManager, which happens only on this path.
     */
    private OnLineManager(FloatWindowManager sdkConfig) {
        this.sdkConfig = sdkConfig;
        VipSocketManager.getInstance().setSession(this.sdkConfig);
    }

    /**
     * If an instance already exists the argument is ignored, so a manager passed after the
     * no-argument getInstance ran never reaches the field.
     */
    public static OnLineManager getInstance(FloatWindowManager sdkConfig) {
        if (instance == null) {
            return createInstance(sdkConfig);
        }
        return instance;
    }

    /**
     * 单例
     */
    public static OnLineManager getInstance() {
        // Creates the instance with no float manager and without calling VipSocketManager.
        if (instance == null) {
            synchronized (OnLineManager.class) {
                if (instance == null) {
                    instance = new OnLineManager();
                }
            }
        }
        return instance;
    }

    /**
     * The locked second null test keeps a caller that passed the unlocked check in getInstance
     * from replacing an instance made meanwhile.
     */
    private static OnLineManager createInstance(FloatWindowManager sdkConfig) {
        synchronized (OnLineManager.class) {
            if (instance == null) {
                instance = new OnLineManager(sdkConfig);
            }
            return instance;
        }
    }

    /**
     * Must be called before a real-name popup message can arrive, since onMessage uses the
     * callback unchecked.
     */
    public void setCallback(OnJsonCallback callback) {
        this.callback = callback;
    }

    /**
     * Implementations may throw JSONException; onMessage's catch then swallows it and the popup
     * receipt is not sent.
     */
    public interface OnJsonCallback {
        void onJson(JSONObject json) throws JSONException;
    }

    /**
     * The context parameter is not read. true selects ApiUrlHolder.ONLINE_WS_URL; false selects
     * the fixed websocket endpoint written below.
     */
    public void setServerMode(Context context, boolean isOnlineEnv) {
        if (isOnlineEnv) {
            serverUrl = ApiUrlHolder.ONLINE_WS_URL;
        } else {
            serverUrl = "ws://sdk-ws.example:7373";
        }
    }

    /**
     * Never returns null: before any parsed reply, or after a message that parses none, it returns
     * a new empty ServerResponse.
     */
    public ServerResponse getResponse() {
        if (response != null) {
            return response;
        }
        return new ServerResponse();
    }

    /**
     * Repeated calls do no harm: with no client it only clears the handler, cancelling the
     * heartbeat and any pending delayed disconnect. The context argument is not read.
     */
    public void disconnect(Context context) {
        LogUtils.log(LOG_TAG, "disposeOnLineService--->close online");
        handler.removeCallbacksAndMessages(null);
        if (client != null) {
            client.stop();
            client = null;
        }
    }

    /**
     * Open means a client exists and reports state 1; after a failed heartbeat the state is -1 and
     * this returns false.
     */
    public boolean isConnected() {
        return client != null && client.getState() == 1;
    }

    /**
     * All five role keys must be non-empty or nothing happens. The context must be an Activity,
     * since it is cast without a check and any other context throws ClassCastException.
     */
    public synchronized void connect(final Context context, final HashMap<String, String> roleInfo) {
        if (roleInfo == null || roleInfo.isEmpty()) {
            return;
        }
        if (TextUtils.isEmpty(roleInfo.get("roleId"))
                || TextUtils.isEmpty(roleInfo.get("roleName"))
                || TextUtils.isEmpty(roleInfo.get("roleLevel"))
                || TextUtils.isEmpty(roleInfo.get("serverId"))
                || TextUtils.isEmpty(roleInfo.get("serverName"))) {
            Log.d("OnLineManager", "websocket start fail.because roleInfo is not complete.");
            return;
        }
        // The Activity is kept for the dialog while everything else uses the application context.
        this.activity = (Activity) context;
        this.context = context.getApplicationContext();

        // The HTTP reply must have code, msg and data; data is itself JSON text carrying forbidden
        // and token.
        ConnectApi.fetchConnectInfo(context, new RSHttpCallback() {
            @Override
            public void onSuccess(String result) {
                if (TextUtils.isEmpty(result)) {
                    return;
                }
                try {
                    JSONObject object = new JSONObject(result);
                    int code = object.getInt("code");
                    // msg is read and discarded, but getString throws when it is missing, so such
                    // a reply is dropped through the catch.
                    object.getString("msg");
                    String body = object.getString("data");
                    JSONObject dataJsonObj = new JSONObject(body);
                    // forbidden true tears down any running session and takes precedence over the
                    // code.
                    boolean forbidden = JsonUtils.getBoolean(dataJsonObj, "forbidden");
                    if (forbidden) {
                        LogUtils.log(LOG_TAG, "不进行websocket 连接，并断开链接-->forbidden:" + forbidden);
                        disconnect(context);
                        return;
                    }
                    if (code == 200) {
                        // An earlier client is stopped before the new one replaces it, so the
                        // field holds one socket at a time.
                        if (client != null) {
                            client.stop();
                            client = null;
                        }
                        String onlineToken = JsonUtils.getString(dataJsonObj, "token");
                        // OkHttp sends its own pings every 30 s and retries failed connections;
                        // the client is also built with retry on failure.
                        client = new WebSocketClient.Builder(context)
                                .setHttpClient(new OkHttpClient().newBuilder()
                                        .pingInterval(30, TimeUnit.SECONDS)
                                        .retryOnConnectionFailure(true)
                                        .build())
                                .setUrl(buildConnectUrl(context, roleInfo, onlineToken))
                                .setRetryOnFailure(true)
                                .build();
                        LogUtils.log(LOG_TAG, roleInfo.toString());
                        // The listener is attached before start, so the connect reply that arms
                        // the heartbeat reaches it.
                        client.setListener(listener);
                        client.start();
                    } else if (code >= 4000 && code <= 4999) {
                        //不进行重新连接
                        LogUtils.log(LOG_TAG, "不进行重新连接");
                    } else {
                        // Any code outside 200 and 4000 to 4999 fetches a new token by calling
                        // connect again with the same arguments.
                        connect(context, roleInfo);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(int errorCode, String message) {

            }
        });
    }

    /**
     * Builds a RealNameMessage from the top-level notify fields and the data fields confirm_state,
     * state and verify_type; any JSONException returns null.
     */
    private RealNameMessage parseCertification(String response) {
        try {
            RealNameMessage realNameMessage = new RealNameMessage();
            JSONObject jsonObject = new JSONObject(response);
            realNameMessage.setAction(JsonUtils.getString(jsonObject, "action"));
            realNameMessage.setNotifyMsgId(JsonUtils.getString(jsonObject, "notify_msg_id"));
            realNameMessage.setSign(JsonUtils.getString(jsonObject, "sign"));
            realNameMessage.setTm(JsonUtils.getString(jsonObject, "tm"));
            RealNameMessage.RealNameData realNameData = new RealNameMessage.RealNameData();
            JSONObject jsonobject = JsonUtils.getJSONObject(jsonObject, "data");
            realNameData.setConfirmState(JsonUtils.getInt(jsonobject, "confirm_state"));
            realNameData.setState(JsonUtils.getInt(jsonobject, "state"));
            realNameData.setVerifyType(JsonUtils.getInt(jsonobject, "verify_type"));


            realNameMessage.setData(realNameData);
            return realNameMessage;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same pattern as parseCertification, reading confirm_state and tips from data; any
     * JSONException returns null.
     */
    private MinorsLimitMessage parseMinorsLimit(String response) {
        try {
            MinorsLimitMessage minorsLimitMessage = new MinorsLimitMessage();
            JSONObject jsonObject = new JSONObject(response);
            minorsLimitMessage.setAction(JsonUtils.getString(jsonObject, "action"));
            minorsLimitMessage.setNotifyMsgId(JsonUtils.getString(jsonObject, "notify_msg_id"));
            minorsLimitMessage.setSign(JsonUtils.getString(jsonObject, "sign"));
            minorsLimitMessage.setTm(JsonUtils.getString(jsonObject, "tm"));
            MinorsLimitMessage.MinorsLimitData minorsLimitData = new MinorsLimitMessage.MinorsLimitData();
            JSONObject jsonobject = JsonUtils.getJSONObject(jsonObject, "data");
            minorsLimitData.setConfirmState(JsonUtils.getInt(jsonobject, "confirm_state"));
            minorsLimitData.setTips(JsonUtils.getString(jsonobject, "tips"));

            minorsLimitMessage.setData(minorsLimitData);
            return minorsLimitMessage;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Every field except "sign" is put in first, because the signature covers the whole map.
     * Optional fields are added only when non-empty, so an absent value is neither sent nor
     * signed. The URL is built on serverUrl once setServerMode has set it, else on
     * ApiUrlHolder.ONLINE_WS_URL, which init may have replaced.
     */
    public String buildConnectUrl(Context context, HashMap<String, String> roleInfo, String token) {
        // The role fields come from the map that connect already checked for non-empty values.
        HashMap<String, String> dataMap = new HashMap<>();
        dataMap.put("cch_id", ActivityUtils.getChannelId(context));
        dataMap.put("app_id", ActivityUtils.getAppId(context));
        dataMap.put("md_id", ActivityUtils.getMdId(context));
        dataMap.put("action", "connect");
        dataMap.put("sdk_ver", ActivityUtils.getSdkVersion(context));
        dataMap.put("game_ver", AppUtils.getAppVersionName(context));
        dataMap.put("device_id", DeviceInfo.getInstance().getDeviceId(context));
        dataMap.put("os", "android");
        dataMap.put("server_id", roleInfo.get("serverId"));
        dataMap.put("role_id", roleInfo.get("roleId"));
        dataMap.put("role_level", roleInfo.get("roleLevel"));
        // tm is part of the signed data, so each URL carries a fresh timestamp and signature.
        dataMap.put("tm", "" + TimeUtils.getTimestamp());
        dataMap.put("version", "2.0");
        dataMap.put("role_name", roleInfo.get("roleName"));
        dataMap.put("server_name", roleInfo.get("serverName"));
        dataMap.put("token", token);
        if (!TextUtils.isEmpty(SdkConfig.accessToken)) {
            dataMap.put("access_token", SdkConfig.accessToken);
        }
        // Example: with SdkConfig.accessToken empty and a stored token "t", this adds
        // access_token=t; with both set, the SdkConfig value stays because this check needs the
        // first one to be empty.
        if (TextUtils.isEmpty(SdkConfig.accessToken) && !TextUtils.isEmpty(ActivityUtils.getAccessToken(context))) {
            dataMap.put("access_token", ActivityUtils.getAccessToken(context));
        }
        if (!TextUtils.isEmpty(ActivityUtils.getOaid(context))) {
            dataMap.put("oaid", ActivityUtils.getOaid(context));
        }
        if (!TextUtils.isEmpty(SdkConfig.bindInfo)) {
            dataMap.put("bind_info", SdkConfig.bindInfo);
        }
        if (!TextUtils.isEmpty(DeviceInfo.getInstance().getAndroidId(context))) {
            dataMap.put("android_id", DeviceInfo.getInstance().getAndroidId(context));
        }

        if (!TextUtils.isEmpty(DeviceInfo.getInstance().getImei(context))) {
            dataMap.put("imei", DeviceInfo.getInstance().getImei(context));
        }

        // Signing happens after every optional field is in; a field added after this line would
        // sit outside the signature.
        String sign = UrlBuilder.sign(dataMap, AppKeyProvider.getInstance().getAppKey(context));
        dataMap.put("sign", sign);
        return UrlBuilder.buildUrl(serverUrl != null ? serverUrl : ApiUrlHolder.ONLINE_WS_URL, dataMap);
    }

    /**
     * Returns false without a client, otherwise the client's own send result, which heartbeatTask
     * uses to stop the loop.
     */
    public boolean sendHeartbeat() {
        boolean sendStatus = false;
        if (client != null) {
            sendStatus = client.sendText(PING_MESSAGE);
        }
        LogUtils.log(LOG_TAG, "心跳消息 --> sendStatus --> " + sendStatus + " msg --> " + PING_MESSAGE);
        return sendStatus;
    }

    /**
     * The context argument is not read; with no client the text is dropped and false is returned.
     */
    public boolean sendMessage(Context context, String text) {
        boolean sendStatus = false;
        if (client != null) {
            sendStatus = client.sendText(text);
        }
        LogUtils.log(LOG_TAG, "senMsg --> sendStatus --> " + sendStatus + " msg --> " + text);
        return sendStatus;
    }

    /**
     * Arms the first tick only while the client is open (state 1); later ticks are scheduled by
     * heartbeatTask itself.
     */
    private void startHeartbeat() {
        if (client == null) {
            return;
        }
        if (client.getState() != 1) {
            return;
        }
        LogUtils.log(LOG_TAG, "启动心跳");
        handler.postDelayed(heartbeatTask, HEARTBEAT_INTERVAL);
    }

    /**
     * Each of code, action, msg and msg_id is copied only if present, so absent ones keep
     * ServerResponse defaults. Bad JSON is logged, reported as a format error against the
     * websocket URL, and returns null.
     */
    private ServerResponse parseResponse(String response) {
        if (TextUtils.isEmpty(response)) {
            return null;
        }
        try {
            ServerResponse serverResponse = new ServerResponse();
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.has("code")) {
                serverResponse.setCode(jsonObject.getInt("code"));
            }
            if (jsonObject.has("action")) {
                serverResponse.setAction(jsonObject.getString("action"));
            }
            if (jsonObject.has("msg")) {
                serverResponse.setMsg(jsonObject.getString("msg"));
            }
            if (jsonObject.has("msg_id")) {
                serverResponse.setMsgId(jsonObject.getString("msg_id"));
            }
            return serverResponse;
        } catch (JSONException e) {
            LogUtils.log(LOG_TAG, "解析出错:" + e.toString());
            TrackReporter.reportResponseFormatError(context, ApiUrlHolder.ONLINE_WS_URL);
        }
        return null;
    }

    /**
     * All top-level and data fields are optional except "data" itself; a missing data member, data
     * that is not an object, or a non-numeric is_browser makes the whole parse return null after a
     * format error is reported.
     */
    private NotifyMessage parseNotify(String data) {
        try {
            NotifyMessage notifyMessage = new NotifyMessage();
            JSONObject jsonObject = new JSONObject(data);
            if (jsonObject.has("action")) {
                notifyMessage.setAction(jsonObject.getString("action"));
            }
            if (jsonObject.has("notify_msg_id")) {
                notifyMessage.setNotifyMsgId(jsonObject.getString("notify_msg_id"));
            }
            if (jsonObject.has("tm")) {
                notifyMessage.setTm(jsonObject.getString("tm"));
            }
            if (jsonObject.has("sign")) {
                notifyMessage.setSign(jsonObject.getString("sign"));
            }

            JSONObject notifyObj = new JSONObject(jsonObject.getString("data"));
            NotifyMessage.NotifyData notifyData = new NotifyMessage.NotifyData();
            if (notifyObj.has("title")) {
                notifyData.setTitle(notifyObj.getString("title"));
            }
            if (notifyObj.has("content")) {
                notifyData.setContent(notifyObj.getString("content"));
            }
            if (notifyObj.has("intro")) {
                notifyData.setIntro(notifyObj.getString("intro"));
            }
            if (notifyObj.has("dtype")) {
                notifyData.setDtype(notifyObj.getString("dtype"));
            }
            if (notifyObj.has("url")) {
                notifyData.setUrl(notifyObj.getString("url"));
            }
            if (notifyObj.has("is_browser")) {
                notifyData.setIsBrowser(notifyObj.getInt("is_browser"));
            }
            notifyMessage.setData(notifyData);
            return notifyMessage;
        } catch (JSONException e) {
            LogUtils.log(LOG_TAG, "onMessage --> data -->解析出错 " + e.toString());
            TrackReporter.reportResponseFormatError(context, ApiUrlHolder.ONLINE_WS_URL);
        }
        return null;
    }

    /**
     * The signature covers action, tm and msg_id together with every data field as one flat map,
     * while the JSON nests the data fields. msg_id is the action plus the current epoch second,
     * e.g. 1234 s gives "receive_notification1234".
     */
    private String buildNotifyReply(NotifyMessage notifyMessage) {
        String tm = TimeUtils.getTimestamp() + "";
        /**
         * {"action":"receive_notification","msg_id":"receive_notification1490874342","tm":"1490874342","sign":"86DC31F72189C097EF4673DE057514D9","data":{"notify_msg_id":"1490855080119014517","receive_timestamp":"1490874342","code":"200","msg":"处理成功"}}
         */
        HashMap<String, String> signMap = new HashMap<>();
        signMap.put("action", "receive_notification");
        signMap.put("tm", TimeUtils.getTimestamp() + "");
        signMap.put("msg_id", "receive_notification" + (System.currentTimeMillis() / 1000));
        signMap.put("code", "200");
        signMap.put("notify_msg_id", notifyMessage.getNotifyMsgId());
        signMap.put("receive_timestamp", tm);
        signMap.put("dtype", notifyMessage.getData().getDtype());
        signMap.put("msg", "处理成功");
        String sign = UrlBuilder.sign(signMap, AppKeyProvider.getInstance().getAppKey(context));

        JSONObject data = new JSONObject();
        try {
            data.put("code", "200");
            data.put("notify_msg_id", notifyMessage.getNotifyMsgId());
            data.put("receive_timestamp", tm);
            data.put("msg", "处理成功");
            data.put("dtype", notifyMessage.getData().getDtype());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "receive_notification");
            jsonObject.put("msg_id", signMap.get("msg_id"));
            jsonObject.put("tm", signMap.get("tm"));
            jsonObject.put("data", data);
            jsonObject.put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Here only action, tm and msg_id are signed; the data block with notify_msg_id sits outside
     * the signature. msg_id is built from the epoch second as in buildNotifyReply.
     */
    private String buildDayspanReply(String notifyMsgId) {
        String tm = TimeUtils.getTimestamp() + "";
        HashMap<String, String> signMap = new HashMap<>();
        signMap.put("action", "receive_day_span");
        signMap.put("tm", TimeUtils.getTimestamp() + "");
        signMap.put("msg_id", "receive_day_span" + (System.currentTimeMillis() / 1000));
        String sign = UrlBuilder.sign(signMap, AppKeyProvider.getInstance().getAppKey(context));

        JSONObject data = new JSONObject();
        try {
            data.put("code", "200");
            data.put("notify_msg_id", notifyMsgId);
            data.put("receive_timestamp", tm);
            data.put("msg", "处理成功");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "receive_day_span");
            jsonObject.put("msg_id", signMap.get("msg_id"));
            jsonObject.put("tm", signMap.get("tm"));
            jsonObject.put("data", data);
            jsonObject.put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Same shape as buildDayspanReply under action receive_fcm_minors_limit, with the id taken
     * from the parsed message.
     */
    private String buildMinorsReply(MinorsLimitMessage minorsLimitMessage) {
        String tm = TimeUtils.getTimestamp() + "";
        HashMap<String, String> signMap = new HashMap<>();
        signMap.put("action", "receive_fcm_minors_limit");
        signMap.put("tm", TimeUtils.getTimestamp() + "");
        signMap.put("msg_id", "receive_fcm_minors_limit" + (System.currentTimeMillis() / 1000));
        String sign = UrlBuilder.sign(signMap, AppKeyProvider.getInstance().getAppKey(context));

        JSONObject data = new JSONObject();
        try {
            data.put("code", "200");
            data.put("notify_msg_id", minorsLimitMessage.getNotifyMsgId());
            data.put("receive_timestamp", tm);
            data.put("msg", "处理成功");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "receive_fcm_minors_limit");
            jsonObject.put("msg_id", signMap.get("msg_id"));
            jsonObject.put("tm", signMap.get("tm"));
            jsonObject.put("data", data);
            jsonObject.put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Same shape again for the real-name popup receipt; notifyMsgId comes from parseCertification.
     */
    private String buildFcmPopupReply(String notifyMsgId) {
        String tm = TimeUtils.getTimestamp() + "";
        HashMap<String, String> signMap = new HashMap<>();
        signMap.put("action", "receive_fcm_without_real_name_popup");
        signMap.put("tm", TimeUtils.getTimestamp() + "");
        signMap.put("msg_id", "receive_fcm_without_real_name_popup" + (System.currentTimeMillis() / 1000));
        String sign = UrlBuilder.sign(signMap, AppKeyProvider.getInstance().getAppKey(context));

        JSONObject data = new JSONObject();
        try {
            data.put("code", "200");
            data.put("notify_msg_id", notifyMsgId);
            data.put("receive_timestamp", tm);
            data.put("msg", "处理成功");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "receive_fcm_without_real_name_popup");
            jsonObject.put("msg_id", signMap.get("msg_id"));
            jsonObject.put("tm", signMap.get("tm"));
            jsonObject.put("data", data);
            jsonObject.put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * {
     * "action":"real_name",
     * "msg_id":"real_name1481453090",
     * "tm":"1491979922",
     * "data":{
     * "age":1,
     * "real_name_timestamp":"1491979922"
     * },
     * "sign":"79B1A330A1FEA6A8742CF0F9FFC2AC89"
     * }
     *
     * @param state
     */
    public String buildRealNameMessage(String state, Context context) {
        // msg_id reuses tm, so the message id, tm and real_name_timestamp share one timestamp,
        // e.g. tm 1234 gives msg_id "real_name1234". state is sent under the key age and signed in
        // the flat map together with the top-level fields.
        String tm = TimeUtils.getTimestamp() + "";
        HashMap<String, String> signMap = new HashMap<>();
        signMap.put("action", "real_name");
        signMap.put("msg_id", "real_name" + tm);
        signMap.put("tm", tm);
        signMap.put("age", state);
        signMap.put("real_name_timestamp", tm);
        String sign = UrlBuilder.sign(signMap, AppKeyProvider.getInstance().getAppKey(context));

        JSONObject data = new JSONObject();
        try {
            data.put("age", state);
            data.put("real_name_timestamp", tm);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "real_name");
            jsonObject.put("msg_id", "real_name" + tm);
            jsonObject.put("tm", tm);
            jsonObject.put("data", data);
            jsonObject.put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Returns an empty string unless the client is open; otherwise a flat map of action and tm,
     * signed and then given its sign, serialised by FileUtils.toJson. The connect branch of
     * onMessage sends it right after the heartbeat starts.
     */
    public String buildStartDurationMsg(Context context) {
        if (client == null) {
            return "";
        }
        if (client.getState() != 1) {
            return "";
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("action", "start_record_app_duration");
        params.put("tm", (TimeUtils.getTimestamp() + ""));
        String sign = UrlBuilder.sign(params, AppKeyProvider.getInstance().getAppKey(context));
        params.put("sign", sign);
        return FileUtils.toJson(params);
    }

    /**
     * Mirror of buildStartDurationMsg for stop_record_app_duration. It has to be built and sent
     * before disconnect, because afterwards client is null and this returns an empty string.
     */
    public String buildStopDurationMsg(Context context) {
        if (client == null) {
            return "";
        }
        if (client.getState() != 1) {
            return "";
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("action", "stop_record_app_duration");
        params.put("tm", (TimeUtils.getTimestamp() + ""));
        String sign = UrlBuilder.sign(params, AppKeyProvider.getInstance().getAppKey(context));
        params.put("sign", sign);
        return FileUtils.toJson(params);
    }

    /**
     * Unlike the other receipts, this reply is flat with no data block or msg_id: the signed
     * fields action, notify_msg_id and tm plus sign.
     */
    private String buildQiyuReply(String msgId) {
        String tm = TimeUtils.getTimestamp() + "";
        /**
         * {action','receive_qiyu_staff_message', 'tm' => $tm, 'notify_msg_id' => $notify_msg_id, 'sign' => $sign}
         * */
        HashMap<String, String> signMap = new HashMap<>();
        signMap.put("action", "receive_qiyu_staff_message");
        signMap.put("notify_msg_id", msgId);
        signMap.put("tm", tm + "");
        String sign = UrlBuilder.sign(signMap, AppKeyProvider.getInstance().getAppKey(context));

        JSONObject data = new JSONObject();
        try {
            data.put("action", "receive_qiyu_staff_message");
            data.put("notify_msg_id", msgId);
            data.put("tm", tm);
            data.put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data.toString();

    }
}

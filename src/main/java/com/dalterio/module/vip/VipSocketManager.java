/*
 * Owns the single WebSocket connection of the VIP customer-service channel and routes its text
 * frames. VipApi.verifyVip calls connect() after a successful verify. The server's init frame then
 * triggers VipApi.login with the client id, and a failed login comes back here as reconnect().
 * Ping frames get a pong reply, and say frames set the floating-ball flags and show the ball
 * through a FloatWindowManager. Within this file, the public static connected and connecting flags
 * are written only by stop(), which sets both to false.
 */
package com.dalterio.module.vip;

import android.content.Context;
import android.text.TextUtils;

import com.dalterio.framework.config.ActivityUtils;
import com.dalterio.framework.log.LogUtils;
import com.dalterio.module.floatwindow.FloatWindowManager;
import com.dalterio.module.c.pages.FloatingBall;
import com.dalterio.module.floating.ServiceDisplayState;
import com.dalterio.module.online.SocketClient;
import com.dalterio.module.online.SocketListener;
import com.dalterio.module.track.TrackReporter;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okio.ByteString;
import com.dalterio.sdk.SdkFacade;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class VipSocketManager {

    private static final String TAG = "VipSocket";
    /**
     * Sent unchanged by sendPong() in reply to each ping frame.
     */
    private static final String PONG_MESSAGE = "{\"type\":\"pong\"}";
    private static final String PING_TYPE = "ping";
    private static final String INIT_TYPE = "init";
    private static final String SAY_TYPE = "say";
    private static volatile VipSocketManager instance;
    public static boolean connected = false;
    public static boolean connecting = false;

    /**
     * Set by connect() and read by the listener and parseMessage(). The listener only receives
     * frames from a client that connect() creates after this field is set.
     */
    private Context appContext;
    private SocketClient socketClient;
    private VipSocketManager() {
    }
    /**
     * Supplied by setSession(), or fetched from SdkFacade when a say frame arrives and it is still
     * null. It is kept once found.
     */
    private FloatWindowManager session;

    public static VipSocketManager getInstance() {
        if (instance == null) {
            synchronized (VipSocketManager.class) {
                if (instance == null) {
                    instance = new VipSocketManager();
                }
            }
        }
        return instance;
    }

    /**
     * Package-private and entered from VipApi after a verify returns code 200. Keeping the
     * application context rather than the one passed in keeps the manager from holding an
     * Activity.
     */
    void connect(Context context) {
        LogUtils.log(TAG, "startConnectVipSocket--->开始连接VipSocket");
        appContext =  context.getApplicationContext();
        // The previous client is stopped before the new one starts, because both would report to
        // the same listener.
        if (socketClient != null) {
            socketClient.stopConnect();
            socketClient = null;
        }
        // OkHttp sends its own WebSocket ping frames every 15 seconds. These are separate from the
        // JSON "ping" messages that onMessage answers with a pong.
        socketClient = new SocketClient.Builder(context)
                .client(new OkHttpClient().newBuilder()
                        .pingInterval(15, TimeUnit.SECONDS)
                        .retryOnConnectionFailure(true)
                        .build())
                .wsUrl(VipUrls.SOCKET_URL)
                .needReconnect(true)
                .build();
        socketClient.setSocketListener(listener);
        socketClient.startConnect();
    }

    /**
     * Does nothing before connect() or after stop(), because socketClient is null then. VipApi's
     * failed logins call this.
     */
    void reconnect() {
        LogUtils.log(TAG, "reconnectVipSocket--->重新连接VipSocket");
        if (socketClient != null) {
            socketClient.setCurrentStatus(-1);
            socketClient.reconnect();
        }
    }

    /**
     * The context parameter is not read. Both flags are reset only when a client exists, so a
     * second call, or a call before any connect(), changes nothing.
     */
    public void stop(Context context) {
        if (socketClient != null){
            LogUtils.log(TAG, "stopConnectVipSocket--->停止连接VipSocket");
            connected = false;
            connecting = false;
            socketClient.stopConnect();
            socketClient = null;
        }
    }

    public void setSession(FloatWindowManager session) {
        this.session = session;
    }

    private SocketListener listener = new SocketListener() {
        @Override
        public void onOpen(Response response) {
            LogUtils.log(TAG, "onOpen --> do");
        }

        @Override
        public void onClosed(int code, String reason) {
            LogUtils.log(TAG, "onClose --> code --> " + code + " reason --> " + reason);
        }

        @Override
        public void onMessage(String text) {
            LogUtils.log(TAG, "onMessage --> text --> " + text);
            // Frames are dropped, not queued, while VIP is disabled. Exceptions from parsing or
            // from any branch are caught below, so they stay inside this callback.
            if (!TextUtils.isEmpty(text) && ActivityUtils.isVipEnabled(appContext)) {
                try {
                    VipMessage message = parseMessage(text);
                    if (message != null) {
                        String type = message.getType();
                        // If a frame had no "type" key and getType() returns null, switching on it
                        // throws NullPointerException, which the Throwable catch absorbs.
                        switch (type) {
                            case INIT_TYPE:
                                // login() puts this client id into its signed parameters, and a
                                // failed login may lead back here through reconnect().
                                VipApi.getInstance().login(appContext, message.getClientId());
                                break;
                            case PING_TYPE:
                                sendPong();
                                break;
                            case SAY_TYPE:
                                // A customer service message arrived: flag it and show the floating ball
                                FloatingBall.resetStaticState();
                                FloatingBall.hasKefuMessage = true;
                                FloatingBall.isAutoHideEnabled = true;
                                FloatingBall.hasNewMessage = true;
                                ServiceDisplayState.needShow = true;
                                // The float module is fetched from SdkFacade only while no session
                                // is set. A null result is simply tried again on the next say
                                // frame.
                                if (session == null){
                                    session = SdkFacade.getInstance().getFloatModule();
                                }
                                // The ball is not shown while the float window's dialog is open,
                                // but the flags set above stay on.
                                if (session != null && !session.isDialogShowing()) {
                                    session.showBallAfterLogin();
                                }
                                break;
                            default:
                                break;
                        }
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }

        @Override
        public void onMessage(ByteString bytes) {
            // Binary frames are only logged.
            LogUtils.log(TAG, "onMessage --> bytes --> " + bytes.toString());
        }

        @Override
        public void onReconnect() {
            LogUtils.log(TAG, "onReconnect --> do");
        }

        @Override
        public void onClosing(int code, String reason) {
            LogUtils.log(TAG, "onClosing --> code --> " + code + " reason --> " + reason);
        }

        @Override
        public void onFailure(Throwable t, Response response) {
            LogUtils.log(TAG, "onFailure --> throwable --> " + t.toString());
        }
    };

    /**
     * Returns null only when the JSON or a typed getter throws, and that failure is also reported
     * through TrackReporter with the socket URL. Fields are read by type: client_id only for init,
     * and the data object only for say. For example, {"type":"init","client_id":"abc"} gives type
     * init with client id abc, while a ping frame yields a message with just its type.
     */
    private VipMessage parseMessage(String msg) {
        try {
            JSONObject jsonObject = new JSONObject(msg);
            VipMessage message = new VipMessage();
            if (jsonObject.has("type")) {
                message.setType(jsonObject.getString("type"));
            }
            if (INIT_TYPE.equals(message.getType())) {
                if (jsonObject.has("client_id")) {
                    message.setClientId(jsonObject.getString("client_id"));
                }
            }
            if (SAY_TYPE.equals(message.getType())) {
                if (jsonObject.has("data")) {
                    JSONObject jData = jsonObject.getJSONObject("data");
                    VipMessage.VipMessageData data = new VipMessage.VipMessageData();
                    if (jData.has("from_client_id")) {
                        data.setFromClientId(jData.getString("from_client_id"));
                    }
                    if (jData.has("from_client_name")) {
                        data.setFromClientName(jData.getString("from_client_name"));
                    }
                    if (jData.has("avatar")) {
                        data.setAvatar(jData.getString("avatar"));
                    }
                    if (jData.has("content")) {
                        data.setContent(jData.getString("content"));
                    }
                    if (jData.has("image")) {
                        data.setImage(jData.getString("image"));
                    }
                    if (jData.has("audio")) {
                        data.setAudio(jData.getString("audio"));
                    }
                    if (jData.has("time")) {
                        data.setTime(jData.getString("time"));
                    }
                    if (jData.has("timestamp")) {
                        // getInt throws when timestamp cannot be read as an int. The catch below
                        // then drops the whole frame and returns null.
                        data.setTimestamp(jData.getInt("timestamp"));
                    }
                    if (jData.has("uuid")) {
                        data.setTime(jData.getString("uuid"));
                    }
                    message.setData(data);
                }
            }
            return message;
        } catch (Exception e) {
            LogUtils.log(TAG, "响应数据解析出错");
            TrackReporter.reportResponseFormatError(appContext, VipUrls.SOCKET_URL);
        }
        return null;
    }

    /**
     * Returns false when no client exists, and otherwise whatever SocketClient.sendMessage
     * reports. onMessage ignores the result, so it is only logged.
     */
    private boolean sendPong() {
        boolean sent = false;
        if (socketClient != null){
            sent = socketClient.sendMessage(PONG_MESSAGE);
        }
        LogUtils.log(TAG, "senMsg --> sendStatus --> " + sent + " msg --> " + PONG_MESSAGE);
        return sent;
    }
}

/*
 * Stand-in server, online and VIP part: what module.online (OnLineManager, WebSocketClient,
 * ConnectApi, the reporters) and module.vip (VipApi, VipSocketManager) ask.
 *
 * Online: ws_token hands a logged-in player (Accounts) a socket token (or answers forbidden); the sockets at
 * websocket and ws_connect take a signed address with a known token, answer "connect", the
 * heartbeat and the client's reports, and record every message the SDK sends. Pushes (notices,
 * minors limit, real-name prompt, next-day login, customer-service message) go out only when a
 * test asks for them (Sessions.push*), signed with the app's key as the SDK checks them.
 *
 * VIP: authorize verifies a VIP player, sdk_login binds a socket's client id to the player, and
 * the socket at kfvip_client_wss_connect says "init" with a client id on open; pings and "say"
 * messages go out when a test asks (Sessions.vipPing, vipSay). Both requests are signed the way
 * VipApi signs them: sorted k=v pairs without empty values joined by '&', the VIP key appended,
 * lowercase MD5.
 */
package com.dalterio.stubserver;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.internal.ws.RealWebSocket;
import okhttp3.mockwebserver.MockResponse;

import org.json.JSONObject;

public class OnlinePart implements StubServer.Part {

    /** Not a logged-in player's access token: no socket (the SDK does not retry 4000..4999). */
    public static final int CODE_NOT_LOGGED_IN = 4001;
    /** A socket address with a wrong signature or an unknown token: the SDK ends the session. */
    public static final int CODE_BAD_CONNECT = 4003;
    /** A client message whose signature does not match. */
    public static final int CODE_BAD_SIGN = 4002;
    /** VIP: the request's signature does not match. */
    public static final int CODE_VIP_SIGN = 4011;
    /** VIP: the player is not a VIP. */
    public static final int CODE_NOT_VIP = 4012;
    /** VIP: the client id is not one a VIP socket was given. */
    public static final int CODE_UNKNOWN_CLIENT = 4013;

    /** The key VipApi signs with (its SIGN_KEY). */
    public static final String VIP_SIGN_KEY = "YOUR_SIGN_KEY";
    /** The parameters VipApi signs; the others it sends unsigned. */
    static final String[] VIP_SIGNED = {"client_id", "game_id", "openid", "role_id", "platform_id", "timestamp"};

    public static final String WS_TOKEN = StubServer.apiPath("user", "ws_token");
    public static final String WEBSOCKET = StubServer.apiPath("user", "websocket");
    public static final String WS_CONNECT = StubServer.apiPath("user", "ws_connect");
    public static final String VIP_VERIFY = StubServer.apiPath("kf_service_apis", "authorize");
    public static final String VIP_LOGIN = StubServer.apiPath("kf_service_apis", "sdk_login");
    public static final String VIP_SOCKET = StubServer.apiPath("user", "kfvip_client_wss_connect");

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<StubServer, Sessions> BY_SERVER = Collections.synchronizedMap(new WeakHashMap<StubServer, Sessions>());

    /** The online and VIP state of a started server. */
    public static Sessions sessions(StubServer server) {
        return BY_SERVER.get(server);
    }

    @Override
    public void register(final StubServer server) {
        final Sessions sessions = new Sessions(server);
        BY_SERVER.put(server, sessions);
        server.route(WS_TOKEN, new StubServer.Handler() {
            @Override
            public MockResponse handle(StubServer.Req req) {
                return sessions.token(req);
            }
        });
        StubServer.Handler socket = new StubServer.Handler() {
            @Override
            public MockResponse handle(StubServer.Req req) {
                return sessions.online(req);
            }
        };
        server.route(WEBSOCKET, socket);
        server.route(WS_CONNECT, socket);
        server.route(VIP_VERIFY, new StubServer.Handler() {
            @Override
            public MockResponse handle(StubServer.Req req) {
                return sessions.vipVerify(req);
            }
        });
        server.route(VIP_LOGIN, new StubServer.Handler() {
            @Override
            public MockResponse handle(StubServer.Req req) {
                return sessions.vipLogin(req);
            }
        });
        server.route(VIP_SOCKET, new StubServer.Handler() {
            @Override
            public MockResponse handle(StubServer.Req req) {
                return sessions.vipSocket();
            }
        });
    }

    /** One online socket: who opened it and what the SDK sent on it. */
    public static class Connection {
        public final String appId;
        public final String roleId;
        public final String serverId;
        public final String deviceId;
        final String appKey;
        volatile WebSocket socket;
        volatile boolean open;
        final List<JSONObject> received = new CopyOnWriteArrayList<>();

        Connection(String appId, String appKey, StubServer.Req req) {
            this.appId = appId;
            this.appKey = appKey;
            this.roleId = req.param("role_id");
            this.serverId = req.param("server_id");
            this.deviceId = req.param("device_id");
        }

        /** The messages the SDK sent on this socket, oldest first (a copy). */
        public List<JSONObject> received() {
            return new ArrayList<>(received);
        }

        public boolean isOpen() {
            return open;
        }
    }

    /** One VIP socket and the client id it was given. */
    public static class VipConnection {
        public final String clientId;
        volatile WebSocket socket;
        volatile boolean open;
        final List<String> received = new CopyOnWriteArrayList<>();

        VipConnection(String clientId) {
            this.clientId = clientId;
        }

        /** The texts the SDK sent on this socket, oldest first (a copy). */
        public List<String> received() {
            return new ArrayList<>(received);
        }
    }

    /** The tokens, sockets and VIP players of one server. */
    public static class Sessions {
        private final StubServer server;
        /** Socket token to the app it was given for. */
        private final Map<String, String> tokens = new HashMap<>();
        private final Set<String> forbiddenDevices = new HashSet<>();
        private final Set<String> vipPlayers = new HashSet<>();
        /** VIP client id to the player (openid) that logged in with it. */
        private final Map<String, String> vipLogins = new HashMap<>();
        private final List<Connection> connections = new CopyOnWriteArrayList<>();
        private final List<VipConnection> vipConnections = new CopyOnWriteArrayList<>();
        private int serial;

        Sessions(StubServer server) {
            this.server = server;
        }

        // ------------------------------------------------------------ what tests call

        /** The device gets "forbidden" from ws_token (true) or a token again (false). */
        public synchronized void forbid(String deviceId, boolean forbidden) {
            if (forbidden) {
                forbiddenDevices.add(deviceId);
            } else {
                forbiddenDevices.remove(deviceId);
            }
        }

        /** Makes a player (the openid VipApi sends) a VIP, whom authorize then verifies. */
        public synchronized void addVip(String openid) {
            vipPlayers.add(openid);
        }

        /** The player a VIP client id logged in as, or null. */
        public synchronized String vipLogin(String clientId) {
            return vipLogins.get(clientId);
        }

        /** Every online socket opened so far, oldest first. */
        public List<Connection> connections() {
            return new ArrayList<>(connections);
        }

        /** The online sockets still open. */
        public List<Connection> openConnections() {
            List<Connection> out = new ArrayList<>();
            for (Connection connection : connections) {
                if (connection.open) {
                    out.add(connection);
                }
            }
            return out;
        }

        /** Every message the SDK sent with this action, on any online socket, oldest first. */
        public List<JSONObject> received(String action) {
            List<JSONObject> out = new ArrayList<>();
            for (Connection connection : connections) {
                for (JSONObject message : connection.received) {
                    if (action.equals(message.optString("action"))) {
                        out.add(message);
                    }
                }
            }
            return out;
        }

        /**
         * Pushes a notice to every open online socket. dtype: "1" gift, "2" message, "3" customer
         * service, "4" coupon. Returns the notify_msg_id.
         */
        public String pushNotify(String dtype, String title, String content) {
            String id = nextId();
            for (Connection connection : openConnections()) {
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("title", title);
                data.put("content", content);
                data.put("intro", content);
                data.put("dtype", dtype);
                data.put("url", server.url() + "/notice/" + id);
                data.put("is_browser", 0);
                // Signed over the top fields and the data fields together, as OnLineManager checks.
                Map<String, String> signed = new HashMap<>();
                signed.put("action", "notify");
                signed.put("notify_msg_id", id);
                String tm = now();
                signed.put("tm", tm);
                for (Map.Entry<String, Object> entry : data.entrySet()) {
                    signed.put(entry.getKey(), String.valueOf(entry.getValue()));
                }
                send(connection, push("notify", id, tm, StubServer.sign(signed, connection.appKey), data));
            }
            return id;
        }

        /** Pushes the minors limit (confirm_state 1: the SDK shows the tips and disconnects). */
        public String pushMinorsLimit(String tips) {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("confirm_state", 1);
            data.put("tips", tips);
            return pushPlain("notify_minors_limit", data);
        }

        /** Pushes the prompt to verify a real name. */
        public String pushRealNamePrompt() {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("confirm_state", 1);
            data.put("state", 0);
            data.put("verify_type", 1);
            return pushPlain("notify_fcm_without_real_name_popup", data);
        }

        /** Pushes the next-day login notice. */
        public String pushDaySpan() {
            return pushPlain("notify_day_span", new LinkedHashMap<String, Object>());
        }

        /** Pushes a customer-service message notice. */
        public String pushServiceMessage(String qiyuMsgId) {
            String id = nextId();
            for (Connection connection : openConnections()) {
                String tm = now();
                Map<String, String> signed = new HashMap<>();
                signed.put("action", "notify_qiyu_staff_message");
                signed.put("notify_msg_id", id);
                signed.put("tm", tm);
                signed.put("qiyu_msg_id", qiyuMsgId);
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("qiyu_msg_id", qiyuMsgId);
                send(connection, push("notify_qiyu_staff_message", id, tm, StubServer.sign(signed, connection.appKey), data));
            }
            return id;
        }

        /**
         * Drops every open online socket without a close handshake, as a lost network would: the
         * server side's connection is shut (MockWebServer keeps it in the socket's streams), so
         * the SDK sees a failure.
         */
        public void dropConnections() throws IOException {
            for (Connection connection : openConnections()) {
                connection.open = false;
                try {
                    Field field = RealWebSocket.class.getDeclaredField("streams");
                    field.setAccessible(true);
                    RealWebSocket.Streams streams = (RealWebSocket.Streams) field.get(connection.socket);
                    if (streams != null) {
                        streams.source.close();
                    }
                } catch (ReflectiveOperationException e) {
                    throw new IOException("cannot drop the connection", e);
                }
            }
        }

        /** Every VIP socket opened so far, oldest first. */
        public List<VipConnection> vipConnections() {
            return new ArrayList<>(vipConnections);
        }

        /** Sends a ping on every open VIP socket (the SDK answers pong). */
        public void vipPing() {
            for (VipConnection connection : vipConnections) {
                if (connection.open) {
                    connection.socket.send("{\"type\":\"ping\"}");
                }
            }
        }

        /** Sends a customer-service line on every open VIP socket. */
        public void vipSay(String fromName, String content) {
            long now = System.currentTimeMillis();
            for (VipConnection connection : vipConnections) {
                if (!connection.open) {
                    continue;
                }
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("from_client_id", "kf-" + fromName.hashCode());
                data.put("from_client_name", fromName);
                data.put("avatar", "");
                data.put("content", content);
                data.put("image", "");
                data.put("audio", "");
                data.put("time", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(now)));
                data.put("timestamp", now / 1000);
                data.put("uuid", nextId());
                Map<String, Object> message = new LinkedHashMap<>();
                message.put("type", "say");
                message.put("data", data);
                connection.socket.send(StubServer.toJson(message));
            }
        }

        // ------------------------------------------------------------ online

        /** ws_token: a token for a logged-in player on a known app, or forbidden for the device. */
        synchronized MockResponse token(StubServer.Req req) {
            if (!server.signed(req)) {
                return StubServer.signError();
            }
            if (Accounts.of(server).byToken(req.param("access_token")) == null) {
                return StubServer.json(CODE_NOT_LOGGED_IN, "请先登录", new LinkedHashMap<String, Object>()); // data is read before code
            }
            Map<String, Object> data = new LinkedHashMap<>();
            if (forbiddenDevices.contains(req.param("device_id"))) {
                data.put("forbidden", true);
                data.put("token", "");
                return StubServer.json(200, "success", data);
            }
            String token = randomHex();
            tokens.put(token, req.param("app_id"));
            data.put("forbidden", false);
            data.put("token", token);
            return StubServer.json(200, "success", data);
        }

        /**
         * An online socket. The address must be signed and carry a token given to the same app;
         * otherwise the socket opens only to answer "connect" with CODE_BAD_CONNECT.
         */
        synchronized MockResponse online(StubServer.Req req) {
            String appId = req.param("app_id");
            final boolean valid = server.signed(req) && appId != null && appId.equals(tokens.get(req.param("token")));
            final Connection connection = new Connection(appId, server.appKey(appId), req);
            return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
                @Override
                public void onOpen(WebSocket webSocket, Response response) {
                    connection.socket = webSocket;
                    if (!valid) {
                        webSocket.send(answer("connect", CODE_BAD_CONNECT, "连接参数无效", "connect" + now()));
                        webSocket.close(1000, "bad connect");
                        return;
                    }
                    connection.open = true;
                    connections.add(connection);
                    webSocket.send(answer("connect", 200, "连接成功", "connect" + now()));
                }

                @Override
                public void onMessage(WebSocket webSocket, String text) {
                    reply(connection, text);
                }

                @Override
                public void onClosing(WebSocket webSocket, int code, String reason) {
                    connection.open = false;
                    webSocket.close(code, null);
                }

                @Override
                public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                    connection.open = false;
                }
            });
        }

        /**
         * Records a message from the SDK and answers it: the heartbeat, the duration records and
         * the reports (chat, level_up, role_rename, real_name) by their action; the replies to
         * pushes (receive_*) are only recorded. A report whose signature does not match is
         * answered CODE_BAD_SIGN.
         */
        void reply(Connection connection, String text) {
            JSONObject message;
            try {
                message = new JSONObject(text);
            } catch (Exception e) {
                return;
            }
            connection.received.add(message);
            String action = message.optString("action");
            switch (action) {
                case "ping":
                    send(connection, answer("ping", 200, "pong", null));
                    break;
                case "start_record_app_duration":
                case "stop_record_app_duration":
                case "chat":
                case "level_up":
                case "role_rename":
                case "real_name":
                    boolean ok = signedBy(message, connection.appKey);
                    send(connection, answer(action, ok ? 200 : CODE_BAD_SIGN, ok ? "处理成功" : "签名错误",
                            message.optString("msg_id", null)));
                    break;
                default:
                    break;
            }
        }

        // ------------------------------------------------------------ VIP

        /** authorize: 200 for a VIP player with a valid signature. */
        synchronized MockResponse vipVerify(StubServer.Req req) {
            if (!vipSigned(req)) {
                return StubServer.json(CODE_VIP_SIGN, "签名错误", null);
            }
            if (!vipPlayers.contains(req.param("openid"))) {
                return StubServer.json(CODE_NOT_VIP, "非VIP用户", null);
            }
            return StubServer.json(200, "success", null);
        }

        /** sdk_login: binds a client id that a VIP socket was given to a VIP player. */
        synchronized MockResponse vipLogin(StubServer.Req req) {
            if (!vipSigned(req)) {
                return StubServer.json(CODE_VIP_SIGN, "签名错误", null);
            }
            if (!vipPlayers.contains(req.param("openid"))) {
                return StubServer.json(CODE_NOT_VIP, "非VIP用户", null);
            }
            String clientId = req.param("client_id");
            boolean known = false;
            for (VipConnection connection : vipConnections) {
                known |= connection.clientId.equals(clientId);
            }
            if (!known) {
                return StubServer.json(CODE_UNKNOWN_CLIENT, "客户端不存在", null);
            }
            vipLogins.put(clientId, req.param("openid"));
            return StubServer.json(200, "success", null);
        }

        /** A VIP socket: says "init" with a new client id on open and records what the SDK sends. */
        synchronized MockResponse vipSocket() {
            final VipConnection connection = new VipConnection(randomHex());
            return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
                @Override
                public void onOpen(WebSocket webSocket, Response response) {
                    connection.socket = webSocket;
                    connection.open = true;
                    vipConnections.add(connection);
                    webSocket.send("{\"type\":\"init\",\"client_id\":\"" + connection.clientId + "\"}");
                }

                @Override
                public void onMessage(WebSocket webSocket, String text) {
                    connection.received.add(text);
                }

                @Override
                public void onClosing(WebSocket webSocket, int code, String reason) {
                    connection.open = false;
                    webSocket.close(code, null);
                }

                @Override
                public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                    connection.open = false;
                }
            });
        }

        /** VipApi's rule: sorted signed keys, empty values left out, '&' between, the key appended. */
        static boolean vipSigned(StubServer.Req req) {
            String[] keys = VIP_SIGNED.clone();
            Arrays.sort(keys);
            List<String> present = new ArrayList<>();
            for (String key : keys) {
                if (req.params.containsKey(key)) {
                    present.add(key);
                }
            }
            StringBuilder text = new StringBuilder();
            for (int i = 0; i < present.size(); i++) {
                String value = req.param(present.get(i));
                if (value == null || value.isEmpty()) {
                    continue;
                }
                text.append(present.get(i)).append('=').append(value);
                if (i != present.size() - 1) {
                    text.append('&');
                }
            }
            text.append(VIP_SIGN_KEY);
            return md5(text.toString()).equals(req.param("sign"));
        }

        // ------------------------------------------------------------ helpers

        /**
         * A client message is signed either over its top fields or over its top and data fields
         * together (the SDK signs its kinds of message one way or the other).
         */
        static boolean signedBy(JSONObject message, String appKey) {
            String sign = message.optString("sign", null);
            if (sign == null || appKey == null) {
                return false;
            }
            Map<String, String> top = new HashMap<>();
            Iterator<String> keys = message.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if (!"sign".equals(key) && !"data".equals(key)) {
                    top.put(key, message.optString(key));
                }
            }
            if (sign.equalsIgnoreCase(StubServer.sign(top, appKey))) {
                return true;
            }
            JSONObject data = message.optJSONObject("data");
            if (data == null) {
                return false;
            }
            Iterator<String> dataKeys = data.keys();
            while (dataKeys.hasNext()) {
                String key = dataKeys.next();
                top.put(key, data.optString(key));
            }
            return sign.equalsIgnoreCase(StubServer.sign(top, appKey));
        }

        /** A push whose signature covers action, notify_msg_id and tm. */
        private String pushPlain(String action, Map<String, Object> data) {
            String id = nextId();
            for (Connection connection : openConnections()) {
                String tm = now();
                Map<String, String> signed = new HashMap<>();
                signed.put("action", action);
                signed.put("notify_msg_id", id);
                signed.put("tm", tm);
                send(connection, push(action, id, tm, StubServer.sign(signed, connection.appKey), data));
            }
            return id;
        }

        private static String push(String action, String id, String tm, String sign, Map<String, Object> data) {
            Map<String, Object> message = new LinkedHashMap<>();
            message.put("action", action);
            message.put("notify_msg_id", id);
            message.put("tm", tm);
            message.put("sign", sign);
            message.put("data", data);
            return StubServer.toJson(message);
        }

        private static String answer(String action, int code, String msg, String msgId) {
            Map<String, Object> message = new LinkedHashMap<>();
            message.put("action", action);
            message.put("code", code);
            message.put("msg", msg);
            if (msgId != null) {
                message.put("msg_id", msgId);
            }
            return StubServer.toJson(message);
        }

        private static void send(Connection connection, String text) {
            if (connection.open) {
                connection.socket.send(text);
            }
        }

        private synchronized String nextId() {
            return System.currentTimeMillis() + String.format("%04d", ++serial);
        }

        private static String now() {
            return String.valueOf(System.currentTimeMillis() / 1000);
        }
    }

    static String randomHex() {
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

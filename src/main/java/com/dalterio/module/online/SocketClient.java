package com.dalterio.module.online;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dalterio.framework.log.LogUtils;
import com.dalterio.open.main.ServerRedirect;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

/**
 * A web-socket client of its own: each instance holds its own socket, state and listener, so
 * several callers (the VIP service beside the online service) keep separate connections. The
 * listener is told on the main thread. With needReconnect on, a lost connection is tried again
 * after a delay that grows with the attempts; a close by the server is not retried, and
 * stopConnect ends the client for good.
 */
public class SocketClient {

    private static final String TAG = "SocketClient";
    /**
     * The first retry waits this long, each later one this much more, up to the maximum.
     */
    private static final long RECONNECT_DELAY_MS = 5 * 1000;
    private static final long RECONNECT_MAX_DELAY_MS = 60 * 1000;

    private final OkHttpClient httpClient;
    private final String wsUrl;
    private final boolean needReconnect;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private SocketListener listener;
    private WebSocket webSocket;
    // -1=未连接
    // 0=正在连接
    // 1=已连接
    // 2=等待重连
    private int currentStatus = -1;
    private boolean manualClose = false;
    private int reconnectCount = 0;

    public static final class Builder {
        private OkHttpClient httpClient;
        private String wsUrl;
        private boolean needReconnect = true;

        /**
         * The client keeps no context: everything it needs is set on the builder.
         */
        public Builder(Context context) {
        }

        public Builder client(OkHttpClient httpClient) {
            this.httpClient = httpClient;
            return this;
        }

        public Builder wsUrl(String wsUrl) {
            this.wsUrl = wsUrl;
            return this;
        }

        /**
         * 连接失败或断开后是否自动重连
         */
        public Builder needReconnect(boolean needReconnect) {
            this.needReconnect = needReconnect;
            return this;
        }

        public SocketClient build() {
            return new SocketClient(this);
        }
    }

    private SocketClient(Builder builder) {
        this.httpClient = builder.httpClient != null ? builder.httpClient : new OkHttpClient();
        this.wsUrl = builder.wsUrl;
        this.needReconnect = builder.needReconnect;
    }

    public void setSocketListener(SocketListener listener) {
        this.listener = listener;
    }

    public synchronized void setCurrentStatus(int status) {
        this.currentStatus = status;
    }

    /**
     * Opens the connection unless one is open or opening.
     */
    public void startConnect() {
        manualClose = false;
        connect();
    }

    /**
     * Closes the connection and cancels any pending retry; the client stays closed.
     */
    public synchronized void stopConnect() {
        manualClose = true;
        handler.removeCallbacks(reconnectTask);
        reconnectCount = 0;
        if (webSocket != null) {
            if (!webSocket.close(1000, "normal close")) {
                webSocket.cancel();
            }
            webSocket = null;
        }
        currentStatus = -1;
    }

    /**
     * Drops the current socket, if any, and connects again at once.
     */
    public void reconnect() {
        synchronized (this) {
            if (manualClose) {
                return;
            }
            handler.removeCallbacks(reconnectTask);
            if (webSocket != null) {
                webSocket.cancel();
                webSocket = null;
            }
            currentStatus = -1;
        }
        if (listener != null) {
            listener.onReconnect();
        }
        connect();
    }

    /**
     * @return false unless the socket is open and OkHttp queued the text
     */
    public synchronized boolean sendMessage(String text) {
        if (webSocket == null || currentStatus != 1) {
            return false;
        }
        return webSocket.send(text);
    }

    private synchronized void connect() {
        if (currentStatus == 0 || currentStatus == 1 || manualClose) {
            return;
        }
        currentStatus = 0;
        // The SDK's hosts are pointed at the server that the settings name (ServerRedirect).
        Request request = new Request.Builder().url(ServerRedirect.mapUrl(wsUrl)).build();
        LogUtils.log(TAG, "connect --> " + wsUrl);
        webSocket = httpClient.newWebSocket(request, socketListener);
    }

    private synchronized void scheduleReconnect() {
        if (!needReconnect || manualClose) {
            return;
        }
        currentStatus = 2;
        long delay = Math.min(RECONNECT_DELAY_MS * (reconnectCount + 1), RECONNECT_MAX_DELAY_MS);
        reconnectCount++;
        handler.postDelayed(reconnectTask, delay);
    }

    private final Runnable reconnectTask = new Runnable() {
        @Override
        public void run() {
            reconnect();
        }
    };

    /**
     * Runs the listener call on the main thread.
     */
    private void deliver(Runnable event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            event.run();
        } else {
            handler.post(event);
        }
    }

    private synchronized boolean isCurrent(WebSocket socket) {
        return socket == webSocket;
    }

    /**
     * Events of a socket this client has already dropped are ignored.
     */
    private final WebSocketListener socketListener = new WebSocketListener() {
        @Override
        public void onOpen(WebSocket socket, final Response response) {
            if (!isCurrent(socket)) {
                return;
            }
            synchronized (SocketClient.this) {
                currentStatus = 1;
                reconnectCount = 0;
            }
            deliver(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onOpen(response);
                    }
                }
            });
        }

        @Override
        public void onMessage(WebSocket socket, final String text) {
            if (!isCurrent(socket)) {
                return;
            }
            deliver(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onMessage(text);
                    }
                }
            });
        }

        @Override
        public void onMessage(WebSocket socket, final ByteString bytes) {
            if (!isCurrent(socket)) {
                return;
            }
            deliver(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onMessage(bytes);
                    }
                }
            });
        }

        @Override
        public void onClosing(WebSocket socket, final int code, final String reason) {
            if (!isCurrent(socket)) {
                return;
            }
            // Answers the server's close so that the connection ends.
            socket.close(code, null);
            deliver(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onClosing(code, reason);
                    }
                }
            });
        }

        @Override
        public void onClosed(WebSocket socket, final int code, final String reason) {
            synchronized (SocketClient.this) {
                if (socket != webSocket) {
                    return;
                }
                webSocket = null;
                currentStatus = -1;
            }
            deliver(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onClosed(code, reason);
                    }
                }
            });
        }

        @Override
        public void onFailure(WebSocket socket, final Throwable t, final Response response) {
            synchronized (SocketClient.this) {
                if (socket != webSocket) {
                    return;
                }
                webSocket = null;
                currentStatus = -1;
            }
            scheduleReconnect();
            deliver(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onFailure(t, response);
                    }
                }
            });
        }
    };
}

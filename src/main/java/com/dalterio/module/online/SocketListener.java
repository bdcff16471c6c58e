package com.dalterio.module.online;

import okhttp3.Response;
import okio.ByteString;

/**
 * Events of one web-socket connection, delivered on the main thread by the client that owns it.
 */
public interface SocketListener {

    void onOpen(Response response);

    /**
     * The server started the closing handshake.
     */
    void onClosing(int code, String reason);

    void onClosed(int code, String reason);

    /**
     * The connection failed or was lost; response is null when no HTTP answer arrived.
     */
    void onFailure(Throwable throwable, Response response);

    void onMessage(String text);

    void onMessage(ByteString bytes);

    /**
     * A reconnect attempt is about to start.
     */
    void onReconnect();
}

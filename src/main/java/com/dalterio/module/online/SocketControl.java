package com.dalterio.module.online;

import okhttp3.WebSocket;
import okio.ByteString;

/**
 * Control of a web-socket client. States: -1 not connected, 0 connecting, 1 connected,
 * 2 waiting to reconnect.
 */
public interface SocketControl {

    void start();

    void stop();

    boolean isConnected();

    int getState();

    void setState(int state);

    WebSocket getWebSocket();

    /**
     * @return true when the text was queued on an open socket
     */
    boolean sendText(String text);

    boolean sendBytes(ByteString bytes);
}

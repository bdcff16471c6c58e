package com.dalterio.module.online.chat;

import com.dalterio.module.track.TrackReporter;

/**
 * 聊天上报统计: once the server confirms a chat message ("chat" answer with code 200), one SDK
 * run record names it.
 */
public class ChatTrack {

    public static final ChatTrack instance = new ChatTrack();

    private ChatTrack() {
    }

    /**
     * @param msgId the msg_id of the confirmed message, as ChatReporter sent it
     */
    public void report(String msgId) {
        TrackReporter.trackRunAction(null, "online_chat_" + msgId);
    }
}

package com.dalterio.module.online.chat;

import android.content.Context;

import com.dalterio.module.online.SocketReporter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the game's chat lines on the online socket as a "chat" message. The server answers with
 * the same msg_id, and a 200 answer is counted by ChatTrack. Without an open socket the line is
 * dropped.
 */
public class ChatReporter extends SocketReporter {

    private static volatile ChatReporter instance;

    private ChatReporter(Context context) {
        super(context, "chat");
    }

    public static ChatReporter getInstance(Context context) {
        if (instance == null) {
            synchronized (ChatReporter.class) {
                if (instance == null) {
                    instance = new ChatReporter(context);
                }
            }
        }
        return instance;
    }

    /**
     * {"action":"chat","msg_id":"chat<ms>","tm":"<s>","data":{where, guild_id, message, ...},"sign":...}
     *
     * @param chatInfos the game's chat fields, sent as the data block
     */
    @Override
    protected void putData(JSONObject data, HashMap<String, String> chatInfos) throws JSONException {
        for (Map.Entry<String, String> entry : chatInfos.entrySet()) {
            data.put(entry.getKey(), entry.getValue());
        }
    }
}

package com.dalterio.module.online.chat;

import android.content.Context;

import com.dalterio.framework.http.UrlBuilder;
import com.dalterio.framework.info.AppKeyProvider;
import com.dalterio.framework.utils.TimeUtils;
import com.dalterio.module.online.OnLineManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the game's chat lines on the online socket as a "chat" message. The server answers with
 * the same msg_id, and a 200 answer is counted by ChatTrack. Without an open socket the line is
 * dropped.
 */
public class ChatReporter {

    private static volatile ChatReporter instance;
    private final Context context;

    private ChatReporter(Context context) {
        this.context = context.getApplicationContext();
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
     * Only action, msg_id and tm are signed, as in the other client messages.
     *
     * @param chatInfos the game's chat fields, sent as the data block
     * @return whether the message was queued on the socket
     */
    public boolean report(HashMap<String, String> chatInfos) {
        String tm = TimeUtils.getTimestamp() + "";
        String msgId = "chat" + System.currentTimeMillis();
        HashMap<String, String> signMap = new HashMap<>();
        signMap.put("action", "chat");
        signMap.put("msg_id", msgId);
        signMap.put("tm", tm);
        String sign = UrlBuilder.sign(signMap, AppKeyProvider.getInstance().getAppKey(context));
        JSONObject message = new JSONObject();
        try {
            JSONObject data = new JSONObject();
            for (Map.Entry<String, String> entry : chatInfos.entrySet()) {
                data.put(entry.getKey(), entry.getValue());
            }
            message.put("action", "chat");
            message.put("msg_id", msgId);
            message.put("tm", tm);
            message.put("data", data);
            message.put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        return OnLineManager.getInstance().sendMessage(context, message.toString());
    }
}

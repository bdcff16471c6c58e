package com.dalterio.module.online;

import android.content.Context;

import com.dalterio.framework.http.UrlBuilder;
import com.dalterio.framework.info.AppKeyProvider;
import com.dalterio.framework.utils.TimeUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends one kind of the game's reports on the online socket:
 * {"action":"<action>","msg_id":"<action><ms>","tm":"<s>","data":{...},"sign":...}.
 * A subclass names the action and fills the data block. Without an open socket the report is
 * dropped.
 */
public abstract class SocketReporter {

    protected final Context context;
    private final String action;

    protected SocketReporter(Context context, String action) {
        this.context = context.getApplicationContext();
        this.action = action;
    }

    /**
     * Fills the data block from the game's fields.
     */
    protected abstract void putData(JSONObject data, HashMap<String, String> infos) throws JSONException;

    /**
     * Only action, msg_id and tm are signed, as in the other client messages.
     *
     * @param infos the game's fields, see {@link #putData}
     * @return whether the message was queued on the socket
     */
    public boolean report(HashMap<String, String> infos) {
        String tm = TimeUtils.getTimestamp() + "";
        String msgId = action + System.currentTimeMillis();
        HashMap<String, String> signMap = new HashMap<>();
        signMap.put("action", action);
        signMap.put("msg_id", msgId);
        signMap.put("tm", tm);
        String sign = UrlBuilder.sign(signMap, AppKeyProvider.getInstance().getAppKey(context));
        JSONObject message = new JSONObject();
        try {
            JSONObject data = new JSONObject();
            putData(data, infos);
            message.put("action", action);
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

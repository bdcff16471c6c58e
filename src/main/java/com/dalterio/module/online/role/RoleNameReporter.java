package com.dalterio.module.online.role;

import android.content.Context;

import com.dalterio.framework.http.UrlBuilder;
import com.dalterio.framework.info.AppKeyProvider;
import com.dalterio.framework.utils.TimeUtils;
import com.dalterio.module.online.OnLineManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a role's new name on the online socket as a "role_rename" message. Without an open
 * socket the change is dropped.
 */
public class RoleNameReporter {

    private static volatile RoleNameReporter instance;
    private final Context context;

    private RoleNameReporter(Context context) {
        this.context = context.getApplicationContext();
    }

    public static RoleNameReporter getInstance(Context context) {
        if (instance == null) {
            synchronized (RoleNameReporter.class) {
                if (instance == null) {
                    instance = new RoleNameReporter(context);
                }
            }
        }
        return instance;
    }

    /**
     * Only action, msg_id and tm are signed, as in the other client messages.
     *
     * @param roleInfos the game's role fields: roleId, roleName, serverId, serverName
     * @return whether the message was queued on the socket
     */
    public boolean report(HashMap<String, String> roleInfos) {
        String tm = TimeUtils.getTimestamp() + "";
        String msgId = "role_rename" + System.currentTimeMillis();
        HashMap<String, String> signMap = new HashMap<>();
        signMap.put("action", "role_rename");
        signMap.put("msg_id", msgId);
        signMap.put("tm", tm);
        String sign = UrlBuilder.sign(signMap, AppKeyProvider.getInstance().getAppKey(context));
        JSONObject message = new JSONObject();
        try {
            JSONObject data = new JSONObject();
            data.put("role_id", roleInfos.get("roleId"));
            data.put("role_name", roleInfos.get("roleName"));
            data.put("server_id", roleInfos.get("serverId"));
            data.put("server_name", roleInfos.get("serverName"));
            message.put("action", "role_rename");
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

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
 * Sends a role's level-up on the online socket as a "level_up" message. The server answers with
 * the same msg_id, and a 200 answer is counted by UpgradeTrack.
 */
public class RoleLevelReporter {

    private static volatile RoleLevelReporter instance;
    private final Context context;

    private RoleLevelReporter(Context context) {
        this.context = context.getApplicationContext();
    }

    public static RoleLevelReporter getInstance(Context context) {
        if (instance == null) {
            synchronized (RoleLevelReporter.class) {
                if (instance == null) {
                    instance = new RoleLevelReporter(context);
                }
            }
        }
        return instance;
    }

    /**
     * Only action, msg_id and tm are signed, as in the other client messages.
     *
     * @param roleInfos the game's role fields: roleId, roleName, roleLevel, serverId, serverName,
     *                  timeLevelUp
     * @return whether the message was queued on the socket
     */
    public boolean report(HashMap<String, String> roleInfos) {
        String tm = TimeUtils.getTimestamp() + "";
        String msgId = "level_up" + System.currentTimeMillis();
        HashMap<String, String> signMap = new HashMap<>();
        signMap.put("action", "level_up");
        signMap.put("msg_id", msgId);
        signMap.put("tm", tm);
        String sign = UrlBuilder.sign(signMap, AppKeyProvider.getInstance().getAppKey(context));
        JSONObject message = new JSONObject();
        try {
            JSONObject data = new JSONObject();
            data.put("role_id", roleInfos.get("roleId"));
            data.put("role_name", roleInfos.get("roleName"));
            data.put("role_level", roleInfos.get("roleLevel"));
            data.put("server_id", roleInfos.get("serverId"));
            data.put("server_name", roleInfos.get("serverName"));
            data.put("level_up_time", roleInfos.get("timeLevelUp"));
            message.put("action", "level_up");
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

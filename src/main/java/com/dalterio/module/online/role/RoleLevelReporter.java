package com.dalterio.module.online.role;

import android.content.Context;

import com.dalterio.module.online.SocketReporter;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a role's level-up on the online socket as a "level_up" message. The server answers with
 * the same msg_id, and a 200 answer is counted by UpgradeTrack.
 */
public class RoleLevelReporter extends SocketReporter {

    private static volatile RoleLevelReporter instance;

    private RoleLevelReporter(Context context) {
        super(context, "level_up");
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
     * @param roleInfos the game's role fields: roleId, roleName, roleLevel, serverId, serverName,
     *                  timeLevelUp
     */
    @Override
    protected void putData(JSONObject data, HashMap<String, String> roleInfos) throws JSONException {
        data.put("role_id", roleInfos.get("roleId"));
        data.put("role_name", roleInfos.get("roleName"));
        data.put("role_level", roleInfos.get("roleLevel"));
        data.put("server_id", roleInfos.get("serverId"));
        data.put("server_name", roleInfos.get("serverName"));
        data.put("level_up_time", roleInfos.get("timeLevelUp"));
    }
}

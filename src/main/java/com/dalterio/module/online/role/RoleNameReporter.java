package com.dalterio.module.online.role;

import android.content.Context;

import com.dalterio.module.online.SocketReporter;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a role's new name on the online socket as a "role_rename" message. Without an open
 * socket the change is dropped.
 */
public class RoleNameReporter extends SocketReporter {

    private static volatile RoleNameReporter instance;

    private RoleNameReporter(Context context) {
        super(context, "role_rename");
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
     * @param roleInfos the game's role fields: roleId, roleName, serverId, serverName
     */
    @Override
    protected void putData(JSONObject data, HashMap<String, String> roleInfos) throws JSONException {
        data.put("role_id", roleInfos.get("roleId"));
        data.put("role_name", roleInfos.get("roleName"));
        data.put("server_id", roleInfos.get("serverId"));
        data.put("server_name", roleInfos.get("serverName"));
    }
}

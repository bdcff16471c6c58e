/*
 * Holds the uid, role id, role name, role level and server id for a record, set through chained
 * setters and converted to and from JSON. toJson writes a key only when its value is non-empty,
 * and fromJson returns null for any absent key. For example, {"uid":"42"} reads back with every
 * other field null. The putIfSet helper is also used by DeviceInfo.
 */
package com.dalterio.module.datacollect.model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user and role a record was collected for (user_info).
 */
public class UserInfo {
    private String uid;
    private String roleId;
    private String roleName;
    private String roleLevel;
    private String serverId;

    public UserInfo setUid(String uid) {
        this.uid = uid;
        return this;
    }

    public UserInfo setRoleId(String roleId) {
        this.roleId = roleId;
        return this;
    }

    public UserInfo setRoleName(String roleName) {
        this.roleName = roleName;
        return this;
    }

    /**
     * Role level is kept as a string, so no numeric check or range applies here.
     */
    public UserInfo setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
        return this;
    }

    public UserInfo setServerId(String serverId) {
        this.serverId = serverId;
        return this;
    }

    @Override
    public String toString() {
        return "UserInfo{" +
                "uid='" + uid + '\'' +
                ", role_id='" + roleId + '\'' +
                ", role_name='" + roleName + '\'' +
                ", role_level='" + roleLevel + '\'' +
                ", server_id='" + serverId + '\'' +
                '}';
    }

    /**
     * Only non-empty fields are written.
     */
    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        try {
            putIfSet(obj, "uid", uid);
            putIfSet(obj, "role_id", roleId);
            putIfSet(obj, "role_name", roleName);
            putIfSet(obj, "role_level", roleLevel);
            putIfSet(obj, "server_id", serverId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * Returns null for a null object.
     */
    public static UserInfo fromJson(JSONObject obj) {
        if (obj == null) {
            return null;
        }
        return new UserInfo()
                .setUid(obj.optString("uid", null))
                .setRoleId(obj.optString("role_id", null))
                .setRoleName(obj.optString("role_name", null))
                .setRoleLevel(obj.optString("role_level", null))
                .setServerId(obj.optString("server_id", null));
    }

    /**
     * Skips null and empty strings alike, but writes any other value, including one made only of
     * whitespace. It declares JSONException so that callers can handle several puts in a single
     * try block.
     */
    static void putIfSet(JSONObject obj, String key, String value) throws JSONException {
        if (!TextUtils.isEmpty(value)) {
            obj.put(key, value);
        }
    }
}

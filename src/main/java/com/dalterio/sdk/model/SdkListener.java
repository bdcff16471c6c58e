/*
 * Immutable snapshot of a user and one of their roles. The user id and name come as arguments, and
 * the seven role fields are copied once from the map in the constructor, so later changes to the
 * map are not seen. All getters return the stored values unchanged.
 */
package com.dalterio.sdk.model;

import java.util.Map;

/**
 * Description: 当前用户与角色的信息，SdkManager.saveUserInfo 逐项保存
 *
 * 角色部分取自游戏上报的角色参数（roleId、roleName、roleLevel、serverId、serverName、
 * vip、extra）。
 **/
public class SdkListener {

    private final String userId;
    private final String userName;
    private final String roleId;
    private final String roleName;
    private final String roleLevel;
    private final String serverId;
    private final String serverName;
    private final String vipLevel;
    private final String extra;

    public SdkListener(String userId, String userName, Map<String, String> roleInfo) {
        this.userId = userId;
        this.userName = userName;
        // Keys must match exactly; a missing key leaves its field null. A null roleInfo makes the
        // constructor throw NullPointerException.
        this.roleId = roleInfo.get("roleId");
        this.roleName = roleInfo.get("roleName");
        this.roleLevel = roleInfo.get("roleLevel");
        this.serverId = roleInfo.get("serverId");
        this.serverName = roleInfo.get("serverName");
        // The VIP level is read under the key "vip", not "vipLevel".
        this.vipLevel = roleInfo.get("vip");
        this.extra = roleInfo.get("extra");
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public String getExtra() {
        return extra;
    }
}

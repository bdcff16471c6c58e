/*
 * Carries the role and role-task fields of one role event as a mutable bean. Nothing is validated
 * or defaulted: string fields stay null and numeric fields stay 0 until their setter runs. Fields
 * are plain, neither volatile nor synchronized, so the object should be filled on one thread
 * before another reads it.
 */
package com.dalterio.module.trackcore.bean;

/**
 * Role and role-task fields of a role event; the setters chain.
 */
public class RoleParams {

    private String roleName;
    private String roleId;
    private String serverName;
    private String serverId;
    private String partyName;
    private String vip;
    /**
     * The level is text, not a number, so a caller passes for example "12" and no range is
     * checked.
     */
    private String roleLevel;
    private String realServerId;
    private String realServerName;
    private String taskParentId;
    private String taskId;
    private String taskName;
    /**
     * Time fields are primitives, so an unset time reads as 0 rather than null.
     */
    private long createTime;
    private long levelUpTime;
    /**
     * An int of seconds, per getCoastTime; a duration measured in milliseconds, such as 90000, has
     * to be divided by 1000 to give 90.
     */
    private int coastTime;
    private int taskType;

    public String getRoleName() {
        return roleName;
    }

    /**
     * Each setter stores its argument unchanged and returns this, so calls chain, as in new
     * RoleParams().setRoleId("1001").setRoleLevel("12"); a later call on the same field replaces
     * the earlier value.
     */
    public RoleParams setRoleName(String roleName) {
        this.roleName = roleName;
        return this;
    }

    public String getRoleId() {
        return roleId;
    }

    public RoleParams setRoleId(String roleId) {
        this.roleId = roleId;
        return this;
    }

    public String getServerName() {
        return serverName;
    }

    public RoleParams setServerName(String serverName) {
        this.serverName = serverName;
        return this;
    }

    public String getServerId() {
        return serverId;
    }

    public RoleParams setServerId(String serverId) {
        this.serverId = serverId;
        return this;
    }

    public String getPartyName() {
        return partyName;
    }

    public RoleParams setPartyName(String partyName) {
        this.partyName = partyName;
        return this;
    }

    public String getVip() {
        return vip;
    }

    public RoleParams setVip(String vip) {
        this.vip = vip;
        return this;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public RoleParams setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
        return this;
    }

    public String getRealServerId() {
        return realServerId;
    }

    public RoleParams setRealServerId(String realServerId) {
        this.realServerId = realServerId;
        return this;
    }

    public String getRealServerName() {
        return realServerName;
    }

    public RoleParams setRealServerName(String realServerName) {
        this.realServerName = realServerName;
        return this;
    }

    public String getTaskParentId() {
        return taskParentId;
    }

    public RoleParams setTaskParentId(String taskParentId) {
        this.taskParentId = taskParentId;
        return this;
    }

    public String getTaskId() {
        return taskId;
    }

    public RoleParams setTaskId(String taskId) {
        this.taskId = taskId;
        return this;
    }

    public String getTaskName() {
        return taskName;
    }

    public RoleParams setTaskName(String taskName) {
        this.taskName = taskName;
        return this;
    }

    /**
     * Creation time of the role, epoch ms.
     */
    public long getCreateTime() {
        return createTime;
    }

    /**
     * Takes epoch milliseconds per getCreateTime; a value in seconds would be stored as is and
     * read back as a date near 1970.
     */
    public RoleParams setCreateTime(long createTime) {
        this.createTime = createTime;
        return this;
    }

    public long getLevelUpTime() {
        return levelUpTime;
    }

    /**
     * Time spent on the task, in seconds.
     */
    public int getCoastTime() {
        return coastTime;
    }

    public RoleParams setCoastTime(int coastTime) {
        this.coastTime = coastTime;
        return this;
    }

    public RoleParams setTaskType(int taskType) {
        this.taskType = taskType;
        return this;
    }
}

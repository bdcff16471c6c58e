/*
 * Holds the URLs of the api.log section; only role has a getter, and ConfigResponse.getApiMap
 * copies it under the key role.
 */
package com.dalterio.module.config.model;

/**
 * Description: 日志接口地址（初始化配置 api.log 段）
 **/
public class LogApi {

    /** device */
    private String device;
    /** role */
    private String role;
    /** login */
    private String login;
    /** run_log */
    private String runLog;
    /** run_ex */
    private String runEx;
    /** node_log */
    private String nodeLog;

    public void setDevice(String device) {
        this.device = device;
    }

    /**
     * Returns null until setRole is called; getApiMap then leaves role out of its map.
     */
    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public void setRunLog(String runLog) {
        this.runLog = runLog;
    }

    public void setRunEx(String runEx) {
        this.runEx = runEx;
    }

    public void setNodeLog(String nodeLog) {
        this.nodeLog = nodeLog;
    }
}

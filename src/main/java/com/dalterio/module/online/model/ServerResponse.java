package com.dalterio.module.online.model;

/**
 * The server's answer on the online socket to a message the SDK sent: {action, code, msg, msg_id}.
 */
public class ServerResponse {

    private int code;
    private String action;
    private String msg;
    private String msgId;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }
}

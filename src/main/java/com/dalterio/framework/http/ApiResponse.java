/*
 * Holds a parsed server reply as code, message and raw data, plus alias fields for readers that
 * use other names.
 */
package com.dalterio.framework.http;

/**
 * 服务端统一返回结构 {"code", "msg", "data"}，由JsonCallback解析填充。
 * data保留原始字符串，由各业务自行解析。
 */
public class ApiResponse {
    /** 业务code，200为成功 */
    public int code;
    /** 提示信息 */
    public String msg;
    /** 业务数据原始字符串 */
    public String data;

    /** 以下为各业务读取时使用的别名：message同msg，body、content、c同data，a同code */
    public String message;
    public String body;
    public String content;
    public String c;
    public int a;

    /**
     * code/msg/data解析完成后同步别名字段
     */
    public void fillAliases() {
        // Call this only after code, msg and data are set. The aliases are copies, so a later
        // change to data does not reach body, content or c.
        a = code;
        message = msg;
        body = data;
        content = data;
        c = data;
    }
}

package com.dalterio.framework.http;

/**
 * 单个业务请求的配置
 */
public class RequestConfig {
    /** 请求类型 */
    public int requestType;
    /** 超时时间（毫秒） */
    public int timeout;
    /** 请求地址 */
    public String url;
    /** GET 或 POST */
    public String method;
    /** 请求的业务动作 */
    public String action;
    /** 请求标记 */
    public String tag;
}

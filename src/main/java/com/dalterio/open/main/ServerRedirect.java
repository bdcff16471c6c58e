/*
 * Reroutes SDK traffic to the server named in the dalterio.server system property, keeping the
 * path and query. mapUrl(HttpUrl) replaces the scheme, host and port of any URL whose host ends in
 * ".example". The string overload wraps it for ws and wss addresses, and INTERCEPTOR applies it to
 * each OkHttp call. The property is read on every call, so setting or clearing it affects the next
 * request.
 */
package com.dalterio.open.main;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 服务器地址设置：Java系统属性 dalterio.server（如 "http://127.0.0.1:12345"）。
 * 设置后，SDK发往以 ".example" 结尾主机的每个请求改发到该地址，路径与查询串不变。
 * 共享的OkHttpClient通过 {@link #INTERCEPTOR} 使用；自行建连接的地方调用 {@link #mapUrl(String)}。
 */
public final class ServerRedirect {

    /** 系统属性名 */
    public static final String PROPERTY = "dalterio.server";

    /** 被改发的主机后缀 */
    private static final String HOST_SUFFIX = ".example";

    /** 按设置改写请求地址的拦截器 */
    public static final Interceptor INTERCEPTOR = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            HttpUrl url = mapUrl(request.url());
            // The identity test works because mapUrl returns the very same object when it changes
            // nothing, so such requests are passed on unchanged.
            return chain.proceed(url == request.url() ? request : request.newBuilder().url(url).build());
        }
    };

    private ServerRedirect() {
    }

    /**
     * 未设置属性或主机不以 ".example" 结尾时原样返回
     */
    public static HttpUrl mapUrl(HttpUrl url) {
        String server = System.getProperty(PROPERTY);
        if (server == null || server.isEmpty() || !url.host().endsWith(HOST_SUFFIX)) {
            return url;
        }
        HttpUrl target = HttpUrl.get(server);
        return url.newBuilder().scheme(target.scheme()).host(target.host()).port(target.port()).build();
    }

    /**
     * 字符串形式，支持 http(s):// 与 ws(s):// 地址；无法解析时原样返回
     */
    public static String mapUrl(String url) {
        if (url == null) {
            return null;
        }
        boolean webSocket = url.regionMatches(true, 0, "ws", 0, 2);
        // ws:// -> http://, wss:// -> https://
        HttpUrl parsed = HttpUrl.parse(webSocket ? "http" + url.substring(2) : url);
        if (parsed == null) {
            return url;
        }
        HttpUrl mapped = mapUrl(parsed);
        if (mapped == parsed) {
            return url;
        }
        // http:// -> ws://, https:// -> wss://
        return webSocket ? "ws" + mapped.toString().substring(4) : mapped.toString();
    }
}

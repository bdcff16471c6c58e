/*
 * Stand-in for the OkGo HTTP library (com.lzy.net:okgo 2.x API, not served by any registry),
 * repackaged by the SDK under com.dalterio.open.http.okgo. Only the members that HttpUtils and
 * datacollect/HttpPoster call; requests run on the shared OkHttpClient of OpenHttpUtils.
 */
package com.dalterio.open.http.okgo.model;

import java.util.LinkedHashMap;

/** Request parameters, in the order put. */
public class HttpParams {

    public final LinkedHashMap<String, String> urlParamsMap = new LinkedHashMap<>();

    public void put(String key, String value) {
        urlParamsMap.put(key, value);
    }
}

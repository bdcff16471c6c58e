/*
 * Stand-in for the OkGo HTTP library (com.lzy.net:okgo 2.x API, not served by any registry),
 * repackaged by the SDK under com.dalterio.open.http.okgo. Only the members that HttpUtils and
 * datacollect/HttpPoster call; requests run on the shared OkHttpClient of OpenHttpUtils.
 */
package com.dalterio.open.http.okgo;

import com.dalterio.open.http.okgo.request.GetRequest;
import com.dalterio.open.http.okgo.request.HeadRequest;
import com.dalterio.open.http.okgo.request.PostRequest;

public class OkGo {

    public static GetRequest get(String url) {
        return new GetRequest(url);
    }

    public static PostRequest post(String url) {
        return new PostRequest(url);
    }

    public static HeadRequest head(String url) {
        return new HeadRequest(url);
    }
}

/*
 * Stand-in for the OkGo HTTP library (com.lzy.net:okgo 2.x API, not served by any registry),
 * repackaged by the SDK under com.dalterio.open.http.okgo. Only the members that HttpUtils and
 * datacollect/HttpPoster call; requests run on the shared OkHttpClient of OpenHttpUtils.
 */
package com.dalterio.open.http.okgo.request;

import okhttp3.HttpUrl;
import okhttp3.Request;

/** HEAD: the parameters go in the query string. */
public class HeadRequest extends BaseRequest<HeadRequest> {

    public HeadRequest(String url) {
        super(url);
    }

    @Override
    Request.Builder method(Request.Builder builder, HttpUrl url) {
        return builder.url(withQuery(url)).head();
    }
}

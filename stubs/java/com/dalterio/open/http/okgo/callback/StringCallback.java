/*
 * Stand-in for the OkGo HTTP library (com.lzy.net:okgo 2.x API, not served by any registry),
 * repackaged by the SDK under com.dalterio.open.http.okgo. Only the members that HttpUtils and
 * datacollect/HttpPoster call; requests run on the shared OkHttpClient of OpenHttpUtils.
 */
package com.dalterio.open.http.okgo.callback;

import okhttp3.Call;
import okhttp3.Response;

/** Result of a request, delivered on the main thread. */
public abstract class StringCallback {

    /** A 2xx answer, with its body as text. */
    public abstract void onSuccess(String body, Call call, Response response);

    /** Another answer (response set, e null) or no answer (response null, e set). */
    public void onError(Call call, Response response, Exception e) {
    }
}

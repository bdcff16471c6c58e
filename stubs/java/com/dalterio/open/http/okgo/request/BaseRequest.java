/*
 * Stand-in for the OkGo HTTP library (com.lzy.net:okgo 2.x API, not served by any registry),
 * repackaged by the SDK under com.dalterio.open.http.okgo. Only the members that HttpUtils and
 * datacollect/HttpPoster call; requests run on the shared OkHttpClient of OpenHttpUtils.
 */
package com.dalterio.open.http.okgo.request;

import android.os.Handler;
import android.os.Looper;

import com.dalterio.open.http.okgo.callback.StringCallback;
import com.dalterio.open.http.okgo.model.HttpHeaders;
import com.dalterio.open.http.okgo.model.HttpParams;
import com.dalterio.open.main.OpenHttpUtils;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** A request being set up; execute() sends it and answers on the main thread. */
public abstract class BaseRequest<R extends BaseRequest<R>> {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final String url;
    final Map<String, String> params = new LinkedHashMap<>();
    private final Map<String, String> headers = new LinkedHashMap<>();
    private long connTimeOut = -1;
    private long readTimeOut = -1;
    private long writeTimeOut = -1;
    /** Further attempts after a failure with no answer. */
    private int retryCount = 0;

    BaseRequest(String url) {
        this.url = url;
    }

    /** Sets the method, body and final URL. */
    abstract Request.Builder method(Request.Builder builder, HttpUrl url);

    @SuppressWarnings("unchecked")
    private R self() {
        return (R) this;
    }

    public R headers(HttpHeaders headers) {
        this.headers.putAll(headers.headersMap);
        return self();
    }

    public R params(HttpParams params) {
        this.params.putAll(params.urlParamsMap);
        return self();
    }

    public R params(Map<String, String> params) {
        this.params.putAll(params);
        return self();
    }

    public R connTimeOut(long ms) {
        connTimeOut = ms;
        return self();
    }

    public R readTimeOut(long ms) {
        readTimeOut = ms;
        return self();
    }

    public R writeTimeOut(long ms) {
        writeTimeOut = ms;
        return self();
    }

    public R setRetryCount(int retryCount) {
        this.retryCount = retryCount;
        return self();
    }

    HttpUrl withQuery(HttpUrl url) {
        HttpUrl.Builder builder = url.newBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.addQueryParameter(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        }
        return builder.build();
    }

    public void execute(final StringCallback callback) {
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) {
            deliver(callback, null, null, null, new IOException("invalid url: " + url));
            return;
        }
        Request.Builder builder = new Request.Builder();
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            builder.header(entry.getKey(), entry.getValue());
        }
        OkHttpClient.Builder client = OpenHttpUtils.client().newBuilder();
        if (connTimeOut > 0) client.connectTimeout(connTimeOut, TimeUnit.MILLISECONDS);
        if (readTimeOut > 0) client.readTimeout(readTimeOut, TimeUnit.MILLISECONDS);
        if (writeTimeOut > 0) client.writeTimeout(writeTimeOut, TimeUnit.MILLISECONDS);
        client.build().newCall(method(builder, httpUrl).build()).enqueue(new Callback() {
            private int attempts = 0;

            @Override
            public void onFailure(Call call, IOException e) {
                if (attempts++ < retryCount && !call.isCanceled()) {
                    call.clone().enqueue(this);
                    return;
                }
                deliver(callback, null, call, null, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    String body = response.body() == null ? "" : response.body().string();
                    deliver(callback, body, call, response, null);
                } catch (IOException e) {
                    deliver(callback, null, call, null, e);
                } finally {
                    response.close();
                }
            }
        });
    }

    /** A 2xx answer goes to onSuccess; anything else to onError. */
    private static void deliver(final StringCallback callback, final String body, final Call call,
                                final Response response, final Exception e) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (response != null && response.isSuccessful()) {
                    callback.onSuccess(body, call, response);
                } else {
                    callback.onError(call, response, e);
                }
            }
        });
    }
}

/*
 * Sends GET and POST requests through one shared OkHttp client and hands each outcome to an
 * OpenCallBack on the main thread. get and post both parse the URL first. An unparseable URL is
 * reported to the callback at once, on the caller's thread. Otherwise they build the request,
 * apply headers through addHeaders and pass it to enqueue, which runs the call asynchronously. The
 * client is built lazily with 12-second timeouts and the ServerRedirect interceptor, so any
 * request made here can be rerouted. The debug flag set by init or initDebug only decides whether
 * requests and answers are logged.
 */
package com.dalterio.open.main;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 基于OkHttp的GET/POST请求，结果回调在主线程。
 * 所有请求共用一个OkHttpClient（{@link #client()}），其上装有服务器地址设置 {@link ServerRedirect}。
 */
public class OpenHttpUtils {

    private static final String TAG = "OpenHttp";
    /** 未得到http响应时的失败code */
    public static final int FAIL_CODE = 0;
    /** 默认超时（毫秒） */
    private static final int TIMEOUT_MS = 12000;

    /**
     * Volatile so that a thread taking the unsynchronized fast path in getInstance sees a fully
     * constructed object.
     */
    private static volatile OpenHttpUtils instance;
    private static OkHttpClient client;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean debug = false;

    private OpenHttpUtils() {
    }

    public static OpenHttpUtils getInstance() {
        // The outer check skips locking once the instance exists; the inner check stops two
        // threads that both saw null from creating two instances.
        if (instance == null) {
            synchronized (OpenHttpUtils.class) {
                if (instance == null) {
                    instance = new OpenHttpUtils();
                }
            }
        }
        return instance;
    }

    /**
     * 共用的OkHttpClient，需要其他超时的调用方用newBuilder()派生
     */
    public static synchronized OkHttpClient client() {
        // Guarded by the synchronized method rather than volatile, so every read of the client
        // must go through client().
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(TIMEOUT_MS, TimeUnit.MILLISECONDS)
                    .readTimeout(TIMEOUT_MS, TimeUnit.MILLISECONDS)
                    .writeTimeout(TIMEOUT_MS, TimeUnit.MILLISECONDS)
                    .addInterceptor(ServerRedirect.INTERCEPTOR)
                    .build();
        }
        return client;
    }

    public void init(Application application) {
        debug = false;
    }

    /**
     * 初始化并打开请求日志
     */
    public void initDebug(Application application) {
        debug = true;
    }

    public void get(String url, Map<String, String> params, OpenCallBack callBack) {
        get(url, params, null, callBack);
    }

    /**
     * GET请求，参数拼入查询串
     */
    public void get(String url, Map<String, String> params, Map<String, String> headers, OpenCallBack callBack) {
        // HttpUrl.parse returns null for malformed or non-http(s) URLs. The failure is then
        // delivered synchronously on the calling thread, not through mainHandler.
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) {
            callBack.onFail(FAIL_CODE, "invalid url: " + url);
            return;
        }
        HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Appended to any query already in the URL and percent-encoded by OkHttp; a null
                // value is sent empty, so {"a": null} gives "?a=".
                urlBuilder.addQueryParameter(entry.getKey(), valueOf(entry.getValue()));
            }
        }
        Request.Builder builder = new Request.Builder().url(urlBuilder.build()).get();
        enqueue(addHeaders(builder, headers).build(), callBack);
    }

    /**
     * POST请求，参数以表单提交
     */
    public void post(String url, Map<String, String> params, Map<String, String> headers, OpenCallBack callBack) {
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) {
            callBack.onFail(FAIL_CODE, "invalid url: " + url);
            return;
        }
        FormBody.Builder body = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                body.add(entry.getKey(), valueOf(entry.getValue()));
            }
        }
        // FormBody sends the pairs form-urlencoded; with no params the body is empty but the
        // method is still POST.
        Request.Builder builder = new Request.Builder().url(httpUrl).post(body.build());
        enqueue(addHeaders(builder, headers).build(), callBack);
    }

    private static Request.Builder addHeaders(Request.Builder builder, Map<String, String> headers) {
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                // header() replaces an earlier value with the same name rather than adding a
                // second one.
                builder.header(entry.getKey(), valueOf(entry.getValue()));
            }
        }
        return builder;
    }

    /**
     * 2xx响应回调onSuccess；其他响应回调onFail(http状态码)；无响应回调onFail(FAIL_CODE)
     */
    private void enqueue(final Request request, final OpenCallBack callBack) {
        log(request.method() + " " + request.url());
        client().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                log("fail " + request.url() + " " + e);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onFail(FAIL_CODE, String.valueOf(e.getMessage()));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                final int code = response.code();
                final String message = response.message();
                String text;
                try {
                    // The body is read fully here, before the response is closed. A read error is
                    // reported through onFailure, as FAIL_CODE with the exception message, just
                    // like a network failure.
                    text = response.body() == null ? "" : response.body().string();
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                } finally {
                    response.close();
                }
                final String body = text;
                // True for status 200 to 299; the status code is still readable after close.
                final boolean success = response.isSuccessful();
                log(code + " " + request.url() + "\n" + body);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            callBack.onSuccess(body);
                        } else {
                            // For example a 404 answer gives onFail(404, reason phrase); its body
                            // only reaches the debug log.
                            callBack.onFail(code, message);
                        }
                    }
                });
            }
        });
    }

    private void log(String msg) {
        if (debug) {
            Log.d(TAG, msg);
        }
    }

    /**
     * Maps null to "" so that OkHttp builders, which reject null names or values, receive a
     * string.
     */
    private static String valueOf(String value) {
        return value == null ? "" : value;
    }

    /**
     * 请求结果回调
     */
    public interface OpenCallBack {
        void onSuccess(String response);

        void onFail(int failCode, String errorMsg);
    }
}

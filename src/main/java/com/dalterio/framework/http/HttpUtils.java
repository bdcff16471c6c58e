/*
 * Wraps outbound HTTP behind static methods that report only through callbacks. get and post go
 * through the OpenHttpUtils singleton and add the user-sdk-tag header when USER_SDK_TAG is set.
 * head, postWithHeaders and getWithHeaders drive OkGo directly, using one caller-given timeout for
 * connect, read and write, with OkGo's own retry set to 0. Every entry point first rejects an
 * empty URL or a null params map through onFail, before any request is built. Request and result
 * logging shares log, which prints only after setDebug(true).
 */
package com.dalterio.framework.http;

import android.text.TextUtils;

import com.dalterio.framework.callback.RSHttpCallback;
import com.dalterio.framework.callback.RSHttpHeadCallback;
import com.dalterio.framework.log.LogUtils;
import com.dalterio.open.http.okgo.OkGo;
import com.dalterio.open.http.okgo.model.HttpHeaders;
import com.dalterio.open.http.okgo.model.HttpParams;
import okhttp3.Call;
import okhttp3.Response;
import com.dalterio.open.main.OpenHttpUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Description: 统一的http请求封装
 **/
public class HttpUtils {
    /** Http请求GET方式 */
    public final static String HTTP_METHOD_GET = "GET";
    /** Http请求POST方式 */
    public final static String HTTP_METHOD_POST = "POST";
    /** 请求连接超时时间 */
    public final static int CONNECT_TIMEOUT_MS = 12000;
    /** 读取超时时间 */
    public final static int READ_TIMEOUT_MS = 6000;
    /** 默认重试次数 */
    public final static int DEFAULT_RETRY_COUNT = 1;
    /** 网络请求失败code定义为0 */
    public final static int FAIL_CODE = 0;
    /** 提示请求参数不能为空 */
    private final static String INVALID_PARAMS_MSG = "请求参数不能为空";
    /** 提示http请求失败 */
    public final static String HTTP_ERROR_MSG = "Http Error!";
    /** 提示http请求异常失败 */
    public final static String NOT_HTTP_EXCEPTION_MSG = "Request Fail:Not HttpException!";
    /** 是否开启调试 默认不开启 */
    private static boolean DEBUG_ENABLED = false;

    /**
     * When non-empty, get/post send this as the "user-sdk-tag" header, and ServerApi adds it to
     * its own header maps. When empty, no such header is sent.
     */
    public static String USER_SDK_TAG = "";

    /**
     * @Description: 通过OpenHttpUtils发送get请求
     * @param [url, params, callback]
     * @return void
     **/
    public static void get(final String url, final HashMap<String,String> params, final RSHttpCallback callback) {
        // The check fails synchronously on the calling thread, so the callback can run before get
        // returns; an empty map passes the check.
        if(TextUtils.isEmpty(url) || params == null) {
            callback.onFail(FAIL_CODE,INVALID_PARAMS_MSG);
            return;
        }

        // The URL with the params folded in by UrlBuilder is built only for this log line; the
        // request itself receives url and params separately.
        log(">>>>>>>>>>[GET]{Request}: > " + UrlBuilder.buildUrl(url,params));
        // A new header map is built per call, so a change to USER_SDK_TAG affects the next request
        // without touching earlier ones.
        HashMap<String, String> headets = new HashMap<>();
        if(!TextUtils.isEmpty(USER_SDK_TAG)){
            headets.put("user-sdk-tag",USER_SDK_TAG);
        }
        OpenHttpUtils.getInstance().get(url, params, headets, new OpenHttpUtils.OpenCallBack() {
            @Override
            public void onSuccess(String response) {
                log("<<<<<<<<<<[GET]{Success}: > " + url + "\n" + response);
                callback.onSuccess(response);
            }

            @Override
            public void onFail(int failCode, String errorMsg) {
                log("<<<<<<<<<<[GET]{Fail}: > " + url + "\n" + errorMsg);
                // The failure code passes through unchanged and only the text gets a prefix; for
                // example, errorMsg "timeout" arrives as "网络请求失败:timeout".
                callback.onFail(failCode, "网络请求失败:" + errorMsg);
            }
        });
    }

    /**
     * Follows the same flow as get, with the same validation, header and failure prefix, but goes
     * through OpenHttpUtils.post.
     */
    public static void post(final String url, final HashMap<String,String> params, final RSHttpCallback callback) {

        if(TextUtils.isEmpty(url) || params == null) {
            callback.onFail(FAIL_CODE,INVALID_PARAMS_MSG);
            return;
        }

        // Unlike get, the log shows the raw map through HashMap.toString rather than a built URL.
        log(">>>>>>>>>>[POST]{Request}: > " + url +"\n"+ params.toString());

        HashMap<String, String> headets = new HashMap<>();
        if(!TextUtils.isEmpty(USER_SDK_TAG)){
            headets.put("user-sdk-tag",USER_SDK_TAG);
        }
        OpenHttpUtils.getInstance().post(url, params, headets, new OpenHttpUtils.OpenCallBack() {
            @Override
            public void onSuccess(String response) {
                log("<<<<<<<<<<[POST]{Success}: > " + url + "\n" + response);
                callback.onSuccess(response);
            }

            @Override
            public void onFail(int failCode, String errorMsg) {
                log("<<<<<<<<<<[POST]{Fail}: > " + url + "\n" + errorMsg);
                callback.onFail(failCode, "网络请求失败:" + errorMsg);
            }
        });
    }

    /**
     * @Description: HEAD请求检测网络 仅根据http code 判断请求，无响应时按retryTimes重试
     * @param [url, retryTimes, connTimeout, params, callback]
     * @return void
     **/
    public static void head(String url, final int retryTimes, int connTimeout, HashMap<String, String> params, final RSHttpHeadCallback callback){
        // The same empty-URL or null-map guard is used here; an empty map is allowed and just
        // sends no extra parameters.
        if(TextUtils.isEmpty(url) || params == null) {
            callback.onFail(FAIL_CODE,INVALID_PARAMS_MSG);
            return;
        }

        // httpParams is captured by the callback below, so every retry resends exactly these
        // parameters.
        HttpParams httpParams = new HttpParams();
        if(!params.isEmpty()) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                httpParams.put(entry.getKey(), entry.getValue());
            }
        }

        final HttpHeaders headers = new HttpHeaders();
        // This is a fixed header for the probe; retries reuse this same headers object.
        headers.put("Rastar-Client-Op", "detectionNetwork");
        // These copies are final so the anonymous callback can rebuild the identical request on
        // retry.
        final String netUrl = url;
        final int timeout = connTimeout;
        // OkGo's built-in retry is 0, so the only retries are the ones counted by retryCount
        // below, and they happen only when no HTTP response arrived.
        OkGo.<String>head(url).
                headers(headers).
                connTimeOut((long)connTimeout).
                readTimeOut((long) connTimeout).
                writeTimeOut((long) connTimeout).
                setRetryCount(0).
                params(httpParams).
                execute(new com.dalterio.open.http.okgo.callback.StringCallback() {
                    // The counter lives in the callback object, and the retry passes this same
                    // object to execute, so the count carries across attempts. With retryTimes 1,
                    // the first no-response failure sees 0<1 and resends; the second sees 1<1 and
                    // reports FAIL_CODE, which makes two attempts in all.
                    private int retryCount = 0;

                    @Override
                    public void onSuccess(String body, Call call, Response response) {
                        // Whatever status reaches here is passed on with its code; a HEAD reply
                        // carries no body, so body is normally empty.
                        if(response != null) {
                            callback.onSuccess(response.code(), body);
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        // A response means the server was reached, so there is no retry. The
                        // status message is appended without a separator: a 404 with message Not
                        // Found gives onFail(404, "Http Error!Not Found").
                        if(response != null) {
                            callback.onFail(response.code(), HTTP_ERROR_MSG + response.message());
                            return;
                        }

                        // Reached only when no response exists, for example a connect timeout or
                        // an unresolved host.
                        if(retryCount < retryTimes) {
                            retryCount++;
                            OkGo.<String>head(netUrl).
                                    headers(headers).
                                    connTimeOut((long)timeout).
                                    readTimeOut((long) timeout).
                                    writeTimeOut((long) timeout).
                                    setRetryCount(0).
                                    params(httpParams).
                                    execute(this);
                            return;
                        }
                        // With retries used up, code 0 means no server answered;
                        // ServerApi.retryServerCheck relies on exactly this code to switch hosts.
                        callback.onFail(FAIL_CODE, NOT_HTTP_EXCEPTION_MSG);
                    }
                });
    }

    /**
     * @Description: post请求 统一body 和 head入参
     **/
    public static void postWithHeaders(final String url, int timeout, final HashMap<String,String> params, final Map<String,String> headerParams, final RSHttpCallback callback) {
        // Same guard as the other entry points: an empty URL or null params map is reported as
        // FAIL_CODE before any request.
        if(TextUtils.isEmpty(url) || params == null) {
            callback.onFail(FAIL_CODE,INVALID_PARAMS_MSG);
            return;
        }

        log(">>>>>>>>>>[POST]{Request}: > " + UrlBuilder.buildUrl(url,params));

        HttpParams httpParams = new HttpParams();
        if(!params.isEmpty()) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                httpParams.put(entry.getKey(), entry.getValue());
            }
        }

        // Caller headers are copied in as given; a null or empty headerParams adds none.
        HttpHeaders headers = new HttpHeaders();
        if(headerParams != null && !headerParams.isEmpty()) {
            for (Map.Entry<String, String> entry : headerParams.entrySet()) {
                headers.put(entry.getKey(), entry.getValue());
            }
        }

        // One timeout value covers all three phases and OkGo's retry is off; failures are not
        // retried here, and ServerApi runs its own retry loop on top.
        OkGo.<String>post(url).
                headers(headers).
                connTimeOut((long) timeout).
                readTimeOut((long) timeout).
                writeTimeOut((long) timeout).
                setRetryCount(0).
                params(params).
                execute(new com.dalterio.open.http.okgo.callback.StringCallback() {
                    @Override
                    public void onSuccess(String body, Call call, Response response) {
                        log("<<<<<<<<<<[POST]{Success}: > " + url + "\n" + body);
                        callback.onSuccess(body);
                    }

                    @Override
                    public void onError(Call call, Response response, Exception exception) {
                        // The message joins the status message and the exception text, leaving out
                        // empty parts. For example, a 500 with message Internal Server Error and
                        // exception text boom gives "Http Error!|message:Internal Server Error
                        // |exception:boom".
                        super.onError(call, response, exception);

                        if(response != null) {
                            log("<<<<<<<<<<[POST]{Fail}: > " + url + "\n" + response.message());
                            callback.onFail(response.code(), HTTP_ERROR_MSG+
                                    (TextUtils.isEmpty(response.message()) ? "":"|message:"+response.message())
                                    +
                                    (exception != null ? (" |exception:"+exception.getMessage()):""));
                        }else{
                            log("<<<<<<<<<<[POST]{Fail}: > " + url + "\n" +NOT_HTTP_EXCEPTION_MSG+
                                    (exception != null ? (" |exception:"+exception.getMessage()):""));
                            // With no response, the code is FAIL_CODE 0 and the exception text is
                            // appended when there is one.
                            callback.onFail(FAIL_CODE, NOT_HTTP_EXCEPTION_MSG+
                                    (exception != null ? (" |exception:"+exception.getMessage()):""));
                        }
                    }
                });
    }

    /**
     * @Description: get请求 统一body 和 head入参
     **/
    public static void getWithHeaders(final String url, int timeout, final HashMap<String,String> params, final Map<String,String> headerParams,final RSHttpCallback callback) {
        // Invalid input reports -1 here, unlike the FAIL_CODE 0 used by the other entry points and
        // by a request that got no response.
        if(TextUtils.isEmpty(url) || params == null) {
            callback.onFail(-1,INVALID_PARAMS_MSG);
            return;
        }

        log(">>>>>>>>>>[GET]{Request}: > " + UrlBuilder.buildUrl(url,params));

        HttpParams httpParams = new HttpParams();
        if(!params.isEmpty()) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                httpParams.put(entry.getKey(), entry.getValue());
            }
        }

        final HttpHeaders headers = new HttpHeaders();
        if(headerParams != null && !headerParams.isEmpty()) {
            for (Map.Entry<String, String> entry : headerParams.entrySet()) {
                headers.put(entry.getKey(), entry.getValue());
            }
        }

        // This mirrors postWithHeaders as a GET: one timeout for every phase, no OkGo retry, and
        // the params passed straight to OkGo.
        OkGo.<String>get(url).
                headers(headers).
                connTimeOut((long)timeout).
                readTimeOut((long) timeout).
                writeTimeOut((long) timeout).
                setRetryCount(0).
                params(params).
                execute(new com.dalterio.open.http.okgo.callback.StringCallback() {
                    @Override
                    public void onSuccess(String body, Call call, Response response) {
                        log("<<<<<<<<<<[GET]{Success}: > " + url + "\n" + body);
                        callback.onSuccess(body);
                    }

                    @Override
                    public void onError(Call call, Response response, Exception exception) {
                        super.onError(call, response, exception);

                        if(response != null) {
                            log("<<<<<<<<<<[GET]{Fail}: > " + url + "\n" + response.message());
                            // The message is composed as in postWithHeaders, for example "Http
                            // Error!|message:Not Found |exception:..." when both parts are
                            // present.
                            callback.onFail(response.code(), HTTP_ERROR_MSG +
                                    (TextUtils.isEmpty(response.message()) ? "":"|message:"+response.message())
                                    +
                                    (exception != null ? (" |exception:"+exception.getMessage()):""));
                        }else{
                            log("<<<<<<<<<<[GET]{Fail}: > " + url + "\n" + NOT_HTTP_EXCEPTION_MSG);
                            // With no response, FAIL_CODE is reported with the exception text
                            // appended; this is the case ServerApi's retry helpers see as a failed
                            // request.
                            callback.onFail(FAIL_CODE, NOT_HTTP_EXCEPTION_MSG +
                                    (exception != null ? (" |exception:"+exception.getMessage()):""));
                        }
                    }
                });
    }

    /**
     * Output goes under the tag Http and only when debugging is on; callers still build their
     * message strings either way.
     */
    private static void log(String message){
        if (DEBUG_ENABLED) {
            LogUtils.print("Http", message);
        }
    }

    /**
     * 是否开启调试
     * @param enable true:开启 / false:不开启
     */
    public static void setDebug(boolean enable){
        // The static flag is read when each line is logged, so toggling it also affects callbacks
        // of requests already in flight.
        DEBUG_ENABLED = enable;
    }
}

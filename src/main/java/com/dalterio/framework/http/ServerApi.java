/*
 * Issues startup calls against a main or backup host picked from the api type stored through
 * ActivityUtils: API list refresh, privacy agreement, server time and a HEAD reachability check.
 * Each request method hands failures to a private retry helper that calls the same method again.
 * currentOP 1 retries on the current host, then flips the stored api type and restarts with
 * currentOP 2 and one retry. currentOP 2 reports failure once its retries run out. The stored api
 * type is thus state shared across calls, changed by the retries and read by every later request.
 */
package com.dalterio.framework.http;

import android.content.Context;
import android.text.TextUtils;

import com.dalterio.framework.callback.RSHttpCallback;
import com.dalterio.framework.callback.RSHttpHeadCallback;
import com.dalterio.framework.config.ActivityUtils;
import com.dalterio.framework.config.ApiUrlHolder;
import com.dalterio.framework.info.AppKeyProvider;
import com.dalterio.framework.info.DeviceInfo;
import com.dalterio.framework.utils.FileUtils;
import com.dalterio.framework.utils.InputUtils;
import com.dalterio.framework.utils.TimeUtils;
import com.dalterio.module.config.model.ApiConfig;
import com.dalterio.module.common.NetworkErrorDialog;
import com.dalterio.module.datacollect.model.ErrorInfoBuilder;
import com.dalterio.module.track.TrackReporter;
import com.dalterio.msdk.bridge.MsdkManager.InitCallback;
import com.dalterio.msdk.init.SdkInitHandle;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 网络接口
 **/
public class ServerApi {
    /** 单例对象 */
    private static ServerApi instance;

    private ServerApi() {}

    /**
     * 单例
     * @return ServerApi
     */
    private static ServerApi createInstance() {
        // Creation happens under the class lock; getInstance checks outside the lock and takes it
        // only while instance is still null.
        synchronized (ServerApi.class) {
            if (instance == null) {
                instance = new ServerApi();
            }
            return instance;
        }
    }

    public static ServerApi getInstance(){
        return instance == null ? createInstance():instance;
    }

    /**
     * @Description: 刷新ApiList
     * @param context
     * @param currentOP
     * @param retryTimes
     * @param timeout
     * @param callback
     **/
    public void refreshApiList(final Context context, final int currentOP, final int retryTimes, final int timeout, final JsonCallback callback){
        String peerRfrUrl;
        // The host follows the stored api type, which retryRefreshApiList flips, so retries after
        // the flip go to the other host.
        if(ActivityUtils.getApiType(context).equals("main")){
            peerRfrUrl = "https://sdk-main.example/sdk/v1/hybrid/refresh-api-list";
        }else{
            peerRfrUrl = "https://sdk-backup.example/sdk/v1/hybrid/refresh-api-list";
        }
        HashMap<String,String> params = new HashMap<>();
        // tm and nonce are regenerated on every call, so each retry sends a fresh timestamp and
        // random string and is signed again.
        params.put("tm",""+TimeUtils.now());   params.put("app_id",ActivityUtils.getAppId(context));
        params.put("cch_id",ActivityUtils.getChannelId(context));
        params.put("nonce",FileUtils.randomString(12));
        params.put("version","1.1");
        params.put("sdk_ver",ActivityUtils.getSdkVersion(context));
        params.put("device_id", DeviceInfo.getInstance().getDeviceId(context));
        params.put("api_type", ActivityUtils.getApiType(context));
        // sign is added last, so it is computed from a map that already holds every other entry;
        // an entry put after this line would not be part of it.
        params.put("sign", UrlBuilder.sign(params, AppKeyProvider.getInstance().getAppKey(context)));

        // USER_SDK_TAG 非空，则添加到请求头
        Map<String, String> headerParams = new HashMap<>();
        if(!TextUtils.isEmpty(HttpUtils.USER_SDK_TAG)){
            headerParams.put("user-sdk-tag", HttpUtils.USER_SDK_TAG);
        }

        // Through JsonCallback, a non-200 code, a parse error and a transport failure all reach
        // handleFail and start a retry.
        HttpUtils.getWithHeaders(peerRfrUrl, timeout, params, headerParams, new JsonCallback() {
            @Override
            public void onBusinessSuccess(ApiResponse response) throws JSONException, UnsupportedEncodingException {
                // A JSONException or UnsupportedEncodingException thrown here is caught by
                // JsonCallback.onSuccess and sent to handleFail, so it also triggers a retry. A
                // null config leaves ApiUrlHolder unchanged but still reports success.
                ApiConfig apiConfig = SdkInitHandle.parseApiList(response.data);
                if(null != apiConfig) {
                    //更新ApiList配置
                    ApiUrlHolder.update(apiConfig);
                }
                callback.onBusinessSuccess(response);
            }

            @Override
            public void handleFail(int errorCode, String errorMsg) {
                int newOP = currentOP;
                // currentOP passes on unchanged, and errorCode is kept so the final failure
                // carries the code of the last attempt.
                ServerApi.this.retryRefreshApiList(context,newOP,retryTimes,timeout,errorCode,callback);
            }
        });
    }

    /**
     * @Description: 获取隐私政策协议
     * @param context
     * @param currentOP
     * @param retryTimes
     * @param timeout
     * @param callback
     **/
    public void fetchAgreement(final Context context, final int currentOP, final int retryTimes, final int timeout, final RSHttpCallback callback){
        //判断域名
        String peerRfrUrl;
        // The URL depends on two stored settings: the domain kind picks the host family and the
        // api type picks main or backup.
        if (ActivityUtils.isGameSdkDomain(context)) {
            if(ActivityUtils.getApiType(context).equals("main")){
                peerRfrUrl = "https://sdk-main.example/sdk/v1/hybrid/agreement";
            }else{
                peerRfrUrl = "https://sdk-backup.example/sdk/v1/hybrid/agreement";
            }
        }else{
            if(ActivityUtils.getApiType(context).equals("main")){
                peerRfrUrl = "https://channel-main.example/sdk/v1/hybrid/agreement";
            }else{
                peerRfrUrl = "https://channel-backup.example/sdk/v1/hybrid/agreement";
            }
        }
        HashMap<String,String> params = new HashMap<>();

        // USER_SDK_TAG 非空，则添加到请求头
        Map<String, String> headerParams = new HashMap<>();
        if(!TextUtils.isEmpty(HttpUtils.USER_SDK_TAG)){
            headerParams.put("user-sdk-tag", HttpUtils.USER_SDK_TAG);
        }

        final String finalPeerRfrUrl = peerRfrUrl;
        final HashMap<String,String> finalParams = params;
        // The params map starts empty and is filled by UrlBuilder.buildParams; the tracking below
        // uses the unfilled map.
        HttpUtils.getWithHeaders(peerRfrUrl, timeout, UrlBuilder.buildParams(context, params), headerParams, new RSHttpCallback() {
            @Override
            public void onSuccess(String successData) {
                // The caller gets the raw body first, whatever its code; the check that follows
                // only feeds tracking, and a parse error there is swallowed.
                callback.onSuccess(successData);
                try {
                    JSONObject object = new JSONObject(successData);
                    int code = object.getInt("code");
                    // A reply whose code is not 200 still counts as success for the caller and is
                    // only reported to TrackReporter.
                    if (200 != code) {
                        TrackReporter.trackTrackingError(context, ActivityUtils.getTrackAppId(context), "init", "init", "init-privacyPolicy-request"
                                , "respdata-code-invalid"
                                , new ErrorInfoBuilder().setCode(code).setResponseData(successData), ""
                                , UrlBuilder.buildUrl(finalPeerRfrUrl, finalParams), params, false, object.getString("msg"));
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                int newOP = currentOP;
                // The failure's own code and message are dropped; once retries run out the caller
                // sees code 0 and a fixed network error text.
                ServerApi.this.retryWithCallback(context,newOP,retryTimes,timeout,callback);
            }
        });
    }

    /**
     * @Description: 检测服务
     * @param context ctx
     * @param currentOP 当前请求的域名
     * @param callback 回调
     * @return void
     **/
    public void checkServerAvailable(final Context context, final int currentOP, final InitCallback callback){
        // currentOP 1 probes the main host and any other value the backup host. The stored api
        // type is set to match first, so requests made after this one use the host being probed.
        String finalTime = 1 == currentOP ? "https://sdk-main.example" : "https://sdk-backup.example";
        //请求新的api之前先把当前sdkapi地址更换为当前opdomain
        if (currentOP == 1) {
            ActivityUtils.setApiType(context,"main");
        }else {
            ActivityUtils.setApiType(context,"backup");
        }

        // The probe is a HEAD request with one no-response retry, using the 12000 connect timeout
        // for connect, read and write alike.
        HttpUtils.head(finalTime, HttpUtils.DEFAULT_RETRY_COUNT, HttpUtils.CONNECT_TIMEOUT_MS, new HashMap<String, String>(), new RSHttpHeadCallback() {
            @Override
            public void onSuccess(int httpCode, String result) {
                if(null != callback) {
                    // Any HTTP status, including error codes, reaching onSuccess counts as
                    // reachable.
                    callback.onInitReady();
                }
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                int newOP = currentOP;
                ServerApi.this.retryServerCheck(context,newOP,errorCode,callback);
            }
        });
    }

    /**
     * Only FAIL_CODE, which head sends when no HTTP response arrived after its own retry, counts
     * as unreachable. Trace: main is silent, so backup is checked with currentOP 2; if backup is
     * also silent, the network error dialog appears and its retry restarts from main. A real
     * status, such as 503 from head's onFail, falls to the else branch and init proceeds.
     */
    private void retryServerCheck(Context context, final int currentOP, final int errorCode, final InitCallback callback) {
        if(errorCode == HttpUtils.FAIL_CODE && currentOP == 1) {
            ServerApi.this.checkServerAvailable(context, currentOP + 1, callback);
        }else if(errorCode == HttpUtils.FAIL_CODE && currentOP == 2) {
            InputUtils.showNetworkError(context, new NetworkErrorDialog.NetworkErrorListener() {
                @Override
                public void onRetry() {
                    //切换回主域名重试
                    checkServerAvailable(context, 1, callback);
                }
            });
        }else {
            if(null != callback) {
                callback.onInitReady();
            }
        }
    }

    /**
     * @Description: 获取服务器时间
     **/
    public void fetchServerTime(final Context context, final int currentOP, final int retryTimes, final int timeout, final JsonCallback callback){
        // The URL comes from the ApiUrlHolder constants for the stored api type, so flipping the
        // type in the retry changes the host.
        String peerRfrUrl = ActivityUtils.getApiType(context).equals("main") ? ApiUrlHolder.SERVER_TIME_MAIN_URL : ApiUrlHolder.SERVER_TIME_BACKUP_URL;

        // USER_SDK_TAG 非空，则添加到请求头
        Map<String, String> headerParams = new HashMap<>();
        if(!TextUtils.isEmpty(HttpUtils.USER_SDK_TAG)){
            headerParams.put("user-sdk-tag", HttpUtils.USER_SDK_TAG);
        }

        // No query parameters are sent; JsonCallback routes every non-200 code and every failure
        // to handleFail and therefore to a retry.
        HttpUtils.getWithHeaders(peerRfrUrl, timeout, new HashMap<String, String>(), headerParams, new JsonCallback() {
            @Override
            public void onBusinessSuccess(ApiResponse response) throws JSONException, UnsupportedEncodingException {
                callback.onBusinessSuccess(response);
            }

            @Override
            public void handleFail(int errorCode, String errorMsg) {
                int newOP = currentOP;
                ServerApi.this.retryWithJsonCallback(context,newOP,retryTimes,timeout,callback);
            }
        });
    }

    /**
     * @Description: http GET请求重试   执行回调
     **/
    private void retryWithCallback(final Context context, final int currentOP, final int retryTimes, int timeout, RSHttpCallback callback){
        // currentOP is never changed inside this method, so at most one of the two blocks runs per
        // call. Trace with retryTimes 2 at currentOP 1: attempts with 2, 1 and 0 on the first
        // host, then the type flips and currentOP 2 runs with 1 and 0, which makes five requests
        // before onFail.
        if(currentOP == 1){
            if(retryTimes > 0){
                int newRetryTimes = retryTimes-1;
                fetchAgreement(context,currentOP, newRetryTimes, timeout, callback);
            }else{
                // Flipping the stored type makes fetchAgreement pick the other host on its next
                // call.
                if(ActivityUtils.getApiType(context).equals("main")){
                    ActivityUtils.setApiType(context,"backup");
                }else{
                    ActivityUtils.setApiType(context,"main");
                }
                fetchAgreement(context,2,1,timeout,callback);
            }
        }

        if(currentOP == 2){
            if(retryTimes > 0){
                int newRetryTimes = retryTimes-1;
                fetchAgreement(context,currentOP, newRetryTimes, timeout, callback);
            }else{
                // With retries used up on the second host, the caller gets a fixed code 0
                // regardless of the last error.
                callback.onFail(0, "网络错误！");
            }
        }

    }


    /**
     * @Description: http GET请求重试  执行回调为JsonCallback
     **/
    private void retryWithJsonCallback(final Context context, final int currentOP, final int retryTimes, int timeout, JsonCallback callback){
        // Same retry shape as retryWithCallback: up to retryTimes extra attempts, then a host flip
        // with currentOP 2 and one retry.
        if(currentOP == 1){
            if(retryTimes > 0){
                int newRetryTimes = retryTimes-1;
                fetchServerTime(context,currentOP, newRetryTimes, timeout, callback);
            }else{
                if(ActivityUtils.getApiType(context).equals("main")){
                    ActivityUtils.setApiType(context,"backup");
                }else{
                    ActivityUtils.setApiType(context,"main");
                }
                fetchServerTime(context,2,1,timeout,callback);
            }
        }

        if(currentOP == 2){
            if(retryTimes > 0){
                int newRetryTimes = retryTimes-1;
                fetchServerTime(context,currentOP, newRetryTimes, timeout, callback);
            }else{
                // After the caller is told, the failure is reported to tracking with the server
                // time URL of the api type now stored.
                callback.onFail(0, "网络错误！");
                TrackReporter.trackTrackingError(context.getApplicationContext(), ActivityUtils.getTrackAppId(context), "init", "init", "init-getServerTime", "net-req-error", null, "",
                        ActivityUtils.getApiType(context).equals("main")?ApiUrlHolder.SERVER_TIME_MAIN_URL : ApiUrlHolder.SERVER_TIME_BACKUP_URL ,null, false, "网络错误！");
            }
        }
    }

    /**
     * @Description: 刷新 retry peer rfrapilst:callback
     **/
    private void retryRefreshApiList(final Context context, final int currentOP, final int retryTimes, int timeout, int errorCode, JsonCallback callback){
        // Same retry shape as the other helpers, but errorCode is threaded through each attempt.
        if(currentOP == 1){
            if(retryTimes > 0){
                int newRetryTimes = retryTimes-1;
                refreshApiList(context,currentOP, newRetryTimes, timeout, callback);
            }else{
                if(ActivityUtils.getApiType(context).equals("main")){
                    ActivityUtils.setApiType(context,"backup");
                }else{
                    ActivityUtils.setApiType(context,"main");
                }
                refreshApiList(context,2,1,timeout,callback);
            }
        }

        if(currentOP == 2){
            if(retryTimes > 0){
                int newRetryTimes = retryTimes-1;
                refreshApiList(context,currentOP, newRetryTimes, timeout, callback);
            }else{
                // The code of the last failed attempt reaches the caller through
                // JsonCallback.onFail and then handleFail.
                callback.onFail(errorCode, "网络错误！");
            }
        }
    }
}

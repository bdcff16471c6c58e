/*
 * Sends two signed POST reports: upload posts the name of an interface whose response was
 * malformed, and uploadReportError posts the current uid and log session id, the server answering
 * with a record id. Both start from commonParams, add their own fields, sign the map with the app
 * key and pass it to HttpUtils.post, which answers through the given callback.
 */
package com.dalterio.module.track;

import android.content.Context;

import com.dalterio.framework.callback.RSHttpCallback;
import com.dalterio.framework.config.ActivityUtils;
import com.dalterio.framework.http.HttpUtils;
import com.dalterio.framework.http.UrlBuilder;
import com.dalterio.framework.info.AppKeyProvider;
import com.dalterio.framework.utils.TimeUtils;

import java.util.HashMap;

/**
 * 埋点附带的两种上报：响应格式错误，以及错误记录（服务端返回记录id）
 */
public class TrackUploader {

    /** 响应格式错误上报地址 */
    static final String FORMAT_ERROR_URL = "https://log-collect.example/format-error";
    /** 错误记录上报地址，成功时 data 为 {"id": 记录id} */
    static final String REPORT_ERROR_URL = "https://log-collect.example/report-error";

    /**
     * 上报响应格式错误
     *
     * @param info 返回格式错误的接口
     */
    public static void upload(Context context, String info, RSHttpCallback callback) {
        HashMap<String, String> params = commonParams(context);
        params.put("info", info);
        // Runs after every field is put, so a field added below this line would come after the
        // sign step.
        UrlBuilder.addSign(params, AppKeyProvider.getInstance().getAppKey(context));
        HttpUtils.post(FORMAT_ERROR_URL, params, callback);
    }

    /**
     * 上报当前用户的错误记录，回调收到服务端生成的记录id
     */
    public static void uploadReportError(Context context, RSHttpCallback callback) {
        HashMap<String, String> params = commonParams(context);
        params.put("uid", ActivityUtils.getUid(context));
        params.put("session_id", ActivityUtils.getLogSessionId(context));
        UrlBuilder.addSign(params, AppKeyProvider.getInstance().getAppKey(context));
        HttpUtils.post(REPORT_ERROR_URL, params, callback);
    }

    /**
     * Builds a fresh map on each call, so the two uploads never share fields.
     */
    private static HashMap<String, String> commonParams(Context context) {
        HashMap<String, String> params = new HashMap<>();
        params.put("app_id", ActivityUtils.getAppId(context));
        params.put("cch_id", ActivityUtils.getChannelId(context));
        params.put("sdk_ver", ActivityUtils.getSdkVersion(context));
        params.put("device_id", ActivityUtils.getDeviceId(context));
        // Prefixing with an empty string turns the number into its decimal text.
        params.put("ts", "" + TimeUtils.now());
        return params;
    }
}

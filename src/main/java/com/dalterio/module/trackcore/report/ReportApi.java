/*
 * Every report method only picks a path and passes the event to post, which builds a flat form
 * from all fields of the TrackInfos, adds the signature and hands the request to HttpClient; the
 * callback then gets the answer as HttpClient delivers it. The fixed paths equal the trackEvent
 * names that ReportCache switches on, and retryReport uses the stored name as the path, so a path
 * string and its event name must change together.
 */
package com.dalterio.module.trackcore.report;

import android.content.Context;

import com.dalterio.framework.http.UrlBuilder;
import com.dalterio.module.trackcore.RastarTrackHttpCallback;
import com.dalterio.module.trackcore.bean.TrackInfos;
import com.dalterio.module.trackcore.prefs.TrackPrefs;

import java.util.HashMap;

/**
 * The track server's endpoints: one path per event kind, {@link #TRACK_URL} + the event name. Each
 * request is a form of the TrackInfos fields (the event's protobuf as base64, the other payload
 * fields empty), signed with the key saved by TrackPrefs.saveSign (UrlBuilder.sign).
 */
public class ReportApi {

    /**
     * Every request goes to this base with the path appended, so it must end with a slash.
     */
    public static final String TRACK_URL = "https://sdk-track.example/track/v1/";

    private ReportApi() {
    }

    public static void reportDeviceActive(Context context, TrackInfos infos, RastarTrackHttpCallback callback) {
        post(context, "active", infos, callback);
    }

    public static void reportCacheDeviceInfo(Context context, TrackInfos infos, RastarTrackHttpCallback callback) {
        post(context, "cacheDeviceInfo", infos, callback);
    }

    public static void reportSdkDot(Context context, TrackInfos infos, RastarTrackHttpCallback callback) {
        post(context, "sdkDot", infos, callback);
    }

    public static void reportRunLog(Context context, TrackInfos infos, RastarTrackHttpCallback callback) {
        // The path keeps this spelling because it must equal the stored event name "sdkRuning"; a
        // retry of such an event builds the same URL from that name.
        post(context, "sdkRuning", infos, callback);
    }

    public static void reportRunError(Context context, TrackInfos infos, RastarTrackHttpCallback callback) {
        post(context, "sdkRunError", infos, callback);
    }

    public static void reportRole(Context context, TrackInfos infos, RastarTrackHttpCallback callback) {
        post(context, "role", infos, callback);
    }

    public static void reportRoleTask(Context context, TrackInfos infos, RastarTrackHttpCallback callback) {
        post(context, "roleTask", infos, callback);
    }

    public static void reportTomorrowLogin(Context context, TrackInfos infos, RastarTrackHttpCallback callback) {
        post(context, "tomorrow_login", infos, callback);
    }

    public static void reportNetworkSonar(Context context, TrackInfos infos, RastarTrackHttpCallback callback) {
        post(context, "network_sonar", infos, callback);
    }

    public static void reportChannelSdkDot(Context context, TrackInfos infos, RastarTrackHttpCallback callback) {
        post(context, "channel_sdk_dot", infos, callback);
    }

    public static void reportGyro(Context context, TrackInfos infos, RastarTrackHttpCallback callback) {
        post(context, "gyroChange", infos, callback);
    }

    /**
     * Sends a stored event again, to the path of its own kind.
     */
    public static void retryReport(Context context, TrackInfos infos, RastarTrackHttpCallback callback) {
        // A null or blank event name leaves the path empty, so the form is posted to TRACK_URL
        // itself.
        post(context, infos.getTrackEvent() == null ? "" : infos.getTrackEvent().trim(), infos, callback);
    }

    private static void post(Context context, String event, TrackInfos infos, RastarTrackHttpCallback callback) {
        // All fifteen keys are sent on every request, each empty one as "", so the server always
        // gets the same set of fields.
        HashMap<String, String> params = new HashMap<>();
        params.put("app_id", valueOf(infos.getAppId()));
        params.put("cch_id", valueOf(infos.getCchId()));
        params.put("time", valueOf(infos.getTime()));
        params.put("track_event", valueOf(infos.getTrackEvent()));
        params.put("basic_info", valueOf(infos.getBasicInfoStr()));
        params.put("device_active_info", valueOf(infos.getDeviceActiveInfoStr()));
        params.put("sdk_dot_info", valueOf(infos.getSdkDotInfoStr()));
        params.put("sdk_run_log_info", valueOf(infos.getSdkRunLogInfoStr()));
        params.put("sdk_run_err_info", valueOf(infos.getSdkRunErrInfoStr()));
        params.put("role_info", valueOf(infos.getRoleInfoStr()));
        params.put("gyro_info", valueOf(infos.getGyroInfoStr()));
        params.put("sdk_role_task", valueOf(infos.getSdkRoleTaskStr()));
        params.put("sdk_tomorrow_login_log", valueOf(infos.getSdkTomorrowLoginLogStr()));
        params.put("sdk_client_network_sonar", valueOf(infos.getSdkClientNetworkSonarStr()));
        params.put("channel_sdk_dot", valueOf(infos.getChannelSdkDotStr()));
        // Called after the last field is put; when no key has been saved, getSign passes "".
        UrlBuilder.addSign(params, TrackPrefs.getSign(context));
        // No extra headers are sent.
        HttpClient.request(TRACK_URL + event, params, null, callback);
    }

    private static String valueOf(String value) {
        // Keeps null out of the form, where it would otherwise be passed on as a null value.
        return value == null ? "" : value;
    }
}

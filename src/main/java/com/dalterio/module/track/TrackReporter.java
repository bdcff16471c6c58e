/*
 * Static facade that routes the SDK's tracking calls. Most methods write a line under the
 * RSTracker tag and pass their arguments straight to RastarTrackHelper. Error and session-node
 * records go to LogCollectCore, and response-format and error-record uploads go through
 * TrackUploader with callbacks that only log or forward results. The two role methods do the real
 * work here: each fills defaults in a string map, builds a RoleParams from it and sends it with
 * SdkConfig.appId. report and reportError are plain aliases of trackSessionNode and
 * trackTrackingError, and no state is kept between calls.
 */
package com.dalterio.module.track;

import android.content.Context;
import android.text.TextUtils;

import com.dalterio.framework.callback.RSHttpCallback;
import com.dalterio.framework.log.LogUtils;
import com.dalterio.framework.utils.FileUtils;
import com.dalterio.framework.utils.TimeUtils;
import com.dalterio.module.datacollect.LogCollectCore;
import com.dalterio.module.datacollect.model.ErrorInfoBuilder;
import com.dalterio.module.login.config.SdkConfig;
import com.dalterio.module.trackcore.RastarEventType;
import com.dalterio.module.trackcore.RastarIdsListener;
import com.dalterio.module.trackcore.RastarTrackHelper;
import com.dalterio.module.trackcore.RastarTrackResult;
import com.dalterio.module.trackcore.bean.RoleParams;

import java.util.HashMap;

/**
 * 采集入口
 */
public class TrackReporter {

    /**
     * Shared tag for every line written through log(), so all output from this class can be
     * filtered together.
     */
    private final static String TAG = "RSTracker";

    private static void log(String log) {
        LogUtils.log(TAG, log);
    }

    /**
     * 初始化埋点中oaid
     */
    public static void initOaid(Context context, RastarTrackResult trackResult) {
        // Only delegates, and returns nothing; any outcome of obtaining the oaid reaches the
        // caller through trackResult.
        RastarTrackHelper.initObtainOaid(context, trackResult);
    }

    /**
     * 获取oaid,已弃用
     */
    @Deprecated
    public static boolean getDeviceOaid(Context context, RastarIdsListener rastarIdsListener) {
        log("getDeviceOAID do  -->");
        // Returns whatever RastarTrackHelper reports, while the ids themselves are delivered to
        // the listener.
        return RastarTrackHelper.getDeviceOAID(context, rastarIdsListener);
    }

    /**
     * 返回响应格式上传
     */
    public static void reportResponseFormatError(Context context, String info) {
        log("trackSDKResponseFormatError do. ");
        // Fire-and-forget: the caller gets no callback, and success or failure only ends up in the
        // log.
        TrackUploader.upload(context, info, new RSHttpCallback() {
            @Override
            public void onFail(int code, String message) {
                log("trackSDKResponseFormatError\nonFail --> " + message);
            }

            @Override
            public void onSuccess(String result) {
                log("trackSDKResponseFormatError\nonSuccess --> " + result);
            }
        });
    }

    /**
     * 构建错误信息上传
     */
    public static void trackTrackingError(Context context, String sessionId, String sceneId, String stageId,
                                   String activeId, String nodeId, ErrorInfoBuilder extra, String rstrace,
                                   String message, HashMap<String, String> extralog, boolean isSdkErr, String extraInfo) {
        // Passes all twelve arguments through unchanged and in the same order; unlike most methods
        // here, nothing is logged first.
        LogCollectCore.onEvenTrackingError(context, sessionId, sceneId, stageId, activeId, nodeId, extra, rstrace, message, extralog, isSdkErr, extraInfo);

    }

    /** 同 {@link #trackTrackingError} */
    public static void reportError(Context context, String sessionId, String sceneId, String stageId, String activeId, String nodeId, ErrorInfoBuilder extra, String rstrace, String message, HashMap<String, String> extralog, boolean isSdkErr, String extraInfo) {
        trackTrackingError(context, sessionId, sceneId, stageId, activeId, nodeId, extra, rstrace, message, extralog, isSdkErr, extraInfo);
    }

    /**
     * 采集SDK执行的错误上传
     */
    public static void trackRunError(Context context, String action, String error) {
        log("trackSDKError do. \nerrorAction --> " + action + "\nerrorMsg --> " + error);
        // The context parameter is not passed on; only action and error reach the helper.
        RastarTrackHelper.onEventRunError(action, error);
    }

    /**
     * 采集SDK执行记录上传
     */
    public static void trackRunAction(Context context, String action) {
        log("trackSDKRunLog do. runAction --> " + action);
        RastarTrackHelper.onEventRunning(action);
    }

    /**
     * 采集SDK执行的节点上传
     */
    public static void trackSessionNode(Context context, String sessionId, String sceneId, String stageId,
                                 String action, String reason, String ext, boolean isSdkErr, String extraInfo) {
        log("trackSDKRunLog do. runAction --> " + "sessionId:" + sessionId + " |sceneId:" + sceneId + " |actionId:" + action);
        // Every argument is forwarded, but the log line above shows only sessionId, sceneId and
        // action, so stageId, reason and ext never appear in this log.
        LogCollectCore.onEvenTrackingNode(context, sessionId, sceneId, stageId, action, reason, ext, isSdkErr, extraInfo);
    }

    /** 同 {@link #trackSessionNode} */
    public static void report(Context context, String sessionId, String sceneId, String stageId, String action, String reason, String ext, boolean isSdkErr, String extraInfo) {
        trackSessionNode(context, sessionId, sceneId, stageId, action, reason, ext, isSdkErr, extraInfo);
    }

    /**
     * 采集SDK节点数据上传
     */
    public static void trackNode(Context context, String action) {
        log("trackSDKNodeLog do. node --> " + action);
        RastarTrackHelper.onEventNode(action);
    }

    /**
     * 上报错误记录
     */
    public static void trackReportError(Context context, RSHttpCallback callback) {
        log("trackSDKReportError do. ");
        // Wraps the caller's callback so each result is logged first and then forwarded. A null
        // callback is allowed, and results are then only logged.
        TrackUploader.uploadReportError(context, new RSHttpCallback() {
            @Override
            public void onFail(int code, String message) {
                log("trackSDKReportError\nonFail --> " + message);
                if (callback != null) {
                    callback.onFail(code, message);
                }
            }

            @Override
            public void onSuccess(String result) {
                log("trackSDKReportError\nonSuccess --> " + result);
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }
        });
    }

    /**
     * 陀螺仪采集上传
     */
    public static void trackGyroscope(String data) {
        log("trackSDKGyroscopeCollect do  --> " + data);
        RastarTrackHelper.onEventGyro(data);
    }

    /**
     * 天数数据采集
     */
    public static void trackDaySpan(String mondaySpan, String loginSpan, String playSpan) {
        // Unlike the other track methods, this one writes no log line.
        RastarTrackHelper.onEvenDaySpan(mondaySpan, loginSpan, playSpan);
    }

    /**
     * 角色信息数据采集
     */
    public static void trackRoleAction(Context context, String action, HashMap<String, String> infos) {
        RoleParams params = new RoleParams();
        // Works on a copy, so the caller's map is not modified. If infos is null, putAll throws
        // and the catch below leaves a map holding only timeCreate.
        HashMap<String, String> trackingInfos = new HashMap<>();
        try {
            trackingInfos.putAll(infos);
            if (trackingInfos.containsKey("timeCreate") && !TextUtils.isEmpty(trackingInfos.get("timeCreate"))) {
                // Parses the value and appends three zeros as text, turning seconds into
                // milliseconds: "12" parses to 12 and becomes "12000". A missing or empty value
                // falls back to the current time.
                trackingInfos.put("timeCreate", (Long.parseLong(trackingInfos.get("timeCreate")) + "000"));
            } else {
                trackingInfos.put("timeCreate", "" + TimeUtils.getCurrentTime());
            }
        } catch (Throwable throwable) {
            // Any parse failure, such as "12a", also falls back to the current time, so timeCreate
            // is always set once this block ends.
            trackingInfos.put("timeCreate", "" + TimeUtils.getCurrentTime());
        }
        log("trackRoleAction do. \naction --> " + action + "\ntrackInfos --> " + FileUtils.mapToString(trackingInfos));
        // Missing real server fields default to the plain ones. A map holding only serverId "7"
        // therefore also reports realServerId "7".
        if (TextUtils.isEmpty(trackingInfos.get("realServerId"))) {
            trackingInfos.put("realServerId", trackingInfos.get("serverId"));
        }
        if (TextUtils.isEmpty(trackingInfos.get("realServerName"))) {
            trackingInfos.put("realServerName", trackingInfos.get("serverName"));
        }
        // timeCreate is parsed again here as a long, with 0 used when it is empty.
        params.setRoleName(trackingInfos.get("roleName"))
                .setRoleId(trackingInfos.get("roleId"))
                .setServerName(trackingInfos.get("serverName"))
                .setServerId(trackingInfos.get("serverId"))
                .setPartyName(trackingInfos.get("partyName"))
                .setVip(trackingInfos.get("vip"))
                .setRoleLevel(trackingInfos.get("roleLevel"))
                .setRealServerId(trackingInfos.get("realServerId"))
                .setRealServerName(trackingInfos.get("realServerName"))
                .setCreateTime(TextUtils.isEmpty(trackingInfos.get("timeCreate")) ? 0L :
                        Long.parseLong(trackingInfos.get("timeCreate")));
        // Maps the four known action strings to event types. Any other action leaves eventType
        // null, and that null is passed on to the helper.
        RastarEventType eventType = null;
        switch (action) {
            case "create":
                eventType = RastarEventType.ROLE_CREATE;
                break;
            case "enter":
                eventType = RastarEventType.ENTER_GAME;
                break;
            case "up_level":
                eventType = RastarEventType.ROLE_LEVELUP;
                break;
            case "update":
                eventType = RastarEventType.ROLE_UPDATE;
                break;
        }
        // The app id is read at call time from the static SdkConfig.appId rather than taken from
        // the arguments.
        RastarTrackHelper.onEventGameRole(params, SdkConfig.appId, eventType);
    }

    /**
     * 渠道包激活
     */
    public static void initActive(Context context, String channelId, String packageName, String appId,
                           String gameVersion, boolean debug) {
        RastarTrackHelper.initActive(context, channelId, packageName, appId, gameVersion, debug);
    }

    /**
     * 角色任务埋点上传
     */
    public static void trackRoleTask(HashMap<String, String> infos) {
        log("trackRoleTaskAction do. \ninfos --> " + FileUtils.mapToString(infos));
        // Unlike trackRoleAction, this writes the defaults straight into the caller's map, so the
        // caller sees realServerId, realServerName and task_type filled in after the call.
        if (TextUtils.isEmpty(infos.get("realServerId"))) {
            infos.put("realServerId", infos.get("serverId"));
        }
        if (TextUtils.isEmpty(infos.get("realServerName"))) {
            infos.put("realServerName", infos.get("serverName"));
        }
        if (TextUtils.isEmpty(infos.get("task_type"))) {
            infos.put("task_type", "1");
        }
        // coast_time defaults to 0 and task_type to 1 when either is missing or not an integer. A
        // task_type of "x", for example, becomes 1 through parseIntOr.
        RoleParams params = new RoleParams().setRoleName(infos.get("roleName"))
                .setRoleId(infos.get("roleId"))
                .setServerName(infos.get("serverName"))
                .setServerId(infos.get("serverId"))
                .setRoleLevel(infos.get("roleLevel"))
                .setTaskParentId(infos.get("task_parent_id"))
                .setTaskId(infos.get("gameTaskId"))
                .setTaskName(infos.get("gameTaskName"))
                .setRealServerId(infos.get("realServerId"))
                .setRealServerName(infos.get("realServerName"))
                .setCoastTime(parseIntOr(infos.get("coast_time"), 0))
                .setTaskType(parseIntOr(infos.get("task_type"), 1));
        RastarTrackHelper.onEventRoleTask(params, SdkConfig.appId);
    }

    /**
     * Returns defValue instead of throwing for null, empty or unparseable input. parseIntOr("15",
     * 0) gives 15, while parseIntOr("1.5", 0) logs the value and gives 0.
     */
    private static int parseIntOr(String value, int defValue) {
        if (TextUtils.isEmpty(value)) {
            return defValue;
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            log("parseIntOr invalid value --> " + value);
            return defValue;
        }
    }

    /**
     * 初始化设备信息
     */
    public static void initDevice(Context context) {
        RastarTrackHelper.onEventInitDevice(context);
    }

    /**
     * 埋点 ping 结果上传
     *
     * @param target 目标地址
     * @param min    最小延迟
     * @param max    最大延迟
     * @param avg    平均延迟
     * @param mdev   网络抖动
     * @param loss   丢包率
     * @param ext    扩展信息
     */
    public static void trackNetworkPing(String target, float min, float max, float avg, float mdev, float loss, String ext) {
        log("trackNetworkPing do  --> min:" + min + "|max:" + max + "|average:" + avg + "|mdev:" + mdev + "|packetLoss:" + loss + "|ext:" + ext);
        // Only the measurements and ext are logged; target is forwarded but left out of the log
        // line.
        RastarTrackHelper.onEvenNetworkPing(target, min, max, avg, mdev, loss, ext);
    }

    /**
     * 渠道埋点
     */
    public static void trackChannelDot(String name, int type, String number, String log, String extend) {
        log("trackChannelSdkDot do  --> sdkType:" + name + "|eventType:" + type + "|actionId:" + number
                + "|action:" + log + "|actionData:" + extend);
        // The log uses different labels from the parameter names: name is logged as sdkType,
        // number as actionId, log as action and extend as actionData.
        RastarTrackHelper.onEventChannelDot(name, type, number, log, extend);
    }


}

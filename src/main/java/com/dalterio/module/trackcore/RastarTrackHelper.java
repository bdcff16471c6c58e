package com.dalterio.module.trackcore;

import android.content.Context;
import android.text.TextUtils;

import com.dalterio.module.trackcore.bean.RoleParams;
import com.dalterio.module.trackcore.format.DeviceInfoUtils;
import com.dalterio.module.trackcore.format.OaidManager;
import com.dalterio.module.trackcore.msa.MittApi;

/**
 * 数据采集API
 */
public final class RastarTrackHelper {

    /**
     * Only static methods; no instances.
     */
    private RastarTrackHelper() {
    }

    /**
     * 初始化激活类事件上报服务
     * <p>
     * 存在 SJoyMSDK 时直接初始化，否则先获取 OAID 再初始化
     *
     * @param context   Context
     * @param appId     SDK分配的app_id
     * @param channel   渠道
     * @param mdId      SDK分配的md_id
     * @param appKey    SDK分配的app_key
     * @param logSwitch 是否打开SDK日志
     */
    public static void initActive(Context context,
                           String appId, String channel,
                           String mdId,
                           String appKey,
                           final boolean logSwitch) {
        // Every required argument is checked before any work. Empty strings also raise
        // NullPointerException.
        if (context == null) {
            throw new NullPointerException("Context can not be null!");
        }
        if (TextUtils.isEmpty(appId)) {
            throw new NullPointerException("appid can not be empty!");
        }
        if (TextUtils.isEmpty(channel)) {
            throw new NullPointerException("channel can not be empty!");
        }

        if (TextUtils.isEmpty(mdId)) {
            throw new NullPointerException("mdid can not be empty!");
        }
        if (TextUtils.isEmpty(appKey)) {
            throw new NullPointerException("appkey can not be empty!");
        }

        // The SJoyMSDK class is looked up by name. When it is present, init runs at once.
        // Otherwise initTrack runs only in onResult, and if onResult never comes, tracking stays
        // uninitialised.
        boolean hasMsdk = (DeviceInfoUtils.loadClass("com.dalterio.msdk.SJoyMSDK") != null);
        if (hasMsdk) {
            TrackReporter.initTrack(context, appId, channel, mdId, appKey, logSwitch);
        } else {
            TrackReporter.fetchOaidAndNotify(context, new RastarTrackResult() {
                @Override
                public void onResult() {
                    TrackReporter.initTrack(context, appId, channel, mdId, appKey, logSwitch);
                }
            });
        }
    }


    /**
     * 初始化埋点前的设备id采集
     *
     * @param context context
     */
    public static void initEntry(Context context) {
        // init(context) is chained before getProvider() on every call, so the provider is set up
        // from the given context first.
        OaidManager.getInstance().init(context).getProvider().initEntry(context);
    }

    /**
     * 获取oaid结果并回调
     *
     * @param context         Context
     * @param rastarIdsListener 结果回调
     */
    public static void initObtainOaid(Context context, RastarTrackResult rastarIdsListener) {
        // A null context or listener is ignored silently, unlike initActive, which throws.
        if (context == null) {
            return;
        }

        if (rastarIdsListener == null) {
            return;
        }

        TrackReporter.fetchOaidAndNotify(context, rastarIdsListener);
    }

    /**
     * 登录游戏统计服务
     *
     * @param AppId     SDK分配的AppId
     * @param MdId      与SDK分配的mdid对应
     * @param VUid      虚拟用户ID
     */
    public static void onEvenDaySpan(String AppId, String MdId, String VUid) {
        TrackReporter.reportTomorrowLogin(AppId, MdId, VUid);
    }

    /**
     * 网络状态上报
     *
     * @param ip                   ip
     * @param reqPackageSize       请求包大小
     * @param rspPackageSize       响应包大小
     * @param averageRtime         平均反应时间
     * @param lostRate             丢包率
     * @param lastRtime            最后反应时间
     * @param acctRestResultString 测试结果字符串
     */
    public static void onEvenNetworkPing(String ip, float reqPackageSize, float rspPackageSize,
                                         float averageRtime, float lostRate, float lastRtime,
                                         String acctRestResultString
    ) {

        TrackReporter.reportNetworkSonar(ip, reqPackageSize, rspPackageSize, averageRtime, lostRate, lastRtime, acctRestResultString);
    }

    /**
     * 渠道打点上报
     *
     * @param eventId    埋点唯一标识码
     * @param osVersion  系统版本
     * @param sdkVersion sdk版本号
     * @param mdId       与SDK分配的mdid对应
     * @param appId      SDK分配的AppId
     */
    public static void onEventChannelDot(String eventId, int osVersion, String sdkVersion, String mdId, String appId) {
        TrackReporter.reportChannelSdkDot(eventId, osVersion, sdkVersion, mdId, appId);
    }

    /**
     * 游戏角色行为统计服务
     *
     * @param roleParams role model
     * @param action     用户行为
     * @param flowPosition 流程布点
     */
    public static void onEventGameRole(RoleParams roleParams, String action, RastarEventType flowPosition) {
        // Only roleParams is checked; action and flowPosition are passed on as given, even when
        // null.
        if (roleParams == null) {
            throw new NullPointerException("RoleParams can not be null!");
        }
        TrackReporter.reportRoleEvent(roleParams, action, flowPosition);
    }

    /**
     * 陀螺仪参数变化上报
     *
     * @param mGyroParams 上报值
     */
    public static void onEventGyro(String mGyroParams) {
        TrackReporter.reportGyroChange(mGyroParams);
    }

    /**
     * 上报设备信息
     *
     * @param context context
     */
    public static void onEventInitDevice(Context context) {
        TrackReporter.cacheDeviceInfo(context, 0);
    }



    /**
     * 自定义行为埋点上报
     *
     * @param key 传入上报值
     */
    public static void onEventNode(String key) {
        TrackReporter.reportSdkDot(key);
    }

    /**
     * 游戏角色任务行为统计服务
     *
     * @param roleParams role model
     * @param action     任务ID
     */
    public static void onEventRoleTask(RoleParams roleParams, String action) {
        // No null check here, unlike onEventGameRole.
        TrackReporter.reportRoleTask(roleParams, action);
    }

    /**
     * 运行日志上报
     *
     * @param key SDK异常Key
     * @param val SDK异常信息
     */
    public static void
    onEventRunError(String key,
                    String val) {
        TrackReporter.reportRunError(key, val);
    }

    /**
     * 运行日志上报
     *
     * @param errorLogStr SDK运行时信息
     */
    public static void onEventRunning(String errorLogStr) {
        TrackReporter.reportSdkRunLog(errorLogStr);
    }


    /**
     *  获取OAID方法
     *
     * @param context  上下文
     * @param listener oaid 返回值监听
     */
    public static boolean getDeviceOAID(Context context, MittApi.OaidListener listener) {
        // Returns whatever the provider returns.
        return OaidManager.getInstance().init(context).getProvider().getDeviceOAID(context, listener);
    }

    /**
     *  已废弃，始终返回 false
     *
     * @param context  上下文
     * @param listener ids 返回值监听
     * @return false
     */
    @Deprecated
    public static boolean getDeviceOAID(Context context, RastarIdsListener listener) {
        // Never calls the listener. Passing a bare null listener does not compile, because it
        // matches both overloads.
        return false;
    }


}

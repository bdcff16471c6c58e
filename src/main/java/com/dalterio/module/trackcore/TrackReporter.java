/*
 * Static entry point that turns SDK and game events into protobuf payloads and uploads them.
 * initTrack stores the app and channel ids and builds the shared basic-info message. It then calls
 * reportDeviceActive, either directly or after a server-time request, and that call also creates
 * the ReportCache. Every report method refuses to run until initTrack's state exists. Each fills a
 * TrackInfos with one base64 payload and empty strings in every other slot, asks the ReportCache
 * to report stored records, then calls a send method that attaches a per-type callback with a
 * budget of 60. Those callbacks call back into the package-private send methods, mainHandler and
 * cacheDeviceInfo to retry.
 */
package com.dalterio.module.trackcore;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dalterio.module.testcore.RastarTestAbs;
import com.dalterio.module.trackcore.bean.PbAppleDeviceInfoOuterClass;
import com.dalterio.module.trackcore.bean.PbChannelSdkDotOuterClass;
import com.dalterio.module.trackcore.bean.PbClientNetworkSonar;
import com.dalterio.module.trackcore.bean.PbComm;
import com.dalterio.module.trackcore.bean.PbDeviceActiveOuterClass;
import com.dalterio.module.trackcore.bean.PbGyroOuterClass;
import com.dalterio.module.trackcore.bean.PbRoleOuterClass;
import com.dalterio.module.trackcore.bean.PbRoleTaskOuterClass;
import com.dalterio.module.trackcore.bean.PbSdkDotOuterClass;
import com.dalterio.module.trackcore.bean.PbSdkRunErrOuterClass;
import com.dalterio.module.trackcore.bean.PbSdkRunLogOuterClass;
import com.dalterio.module.trackcore.bean.PbTomorrowLoginLog;
import com.dalterio.module.trackcore.bean.RoleParams;
import com.dalterio.module.trackcore.bean.TrackInfos;
import com.dalterio.module.trackcore.format.DeviceIdProvider;
import com.dalterio.module.trackcore.format.DeviceInfoUtils;
import com.dalterio.module.trackcore.format.TrackLog;
import com.dalterio.module.trackcore.prefs.TrackPrefs;
import com.dalterio.module.trackcore.report.HttpClient;
import com.dalterio.module.trackcore.report.ReportApi;
import com.dalterio.module.trackcore.report.ReportCache;
import com.dalterio.open.common.EncodeUtils;
import com.dalterio.open.common.NetworkUtils;
import com.dalterio.open.common.TimeUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

import repackage.rs.com.adids.AppIdentifierListener;
import repackage.rs.com.adids.MittOAIDApi;

public final class TrackReporter {

    private TrackReporter() {
    }

    /**
     * Set by initTrack before basicInfo is built. Every report method except reportChannelSdkDot
     * returns early while this or cchId is empty.
     */
    private static String appId;
    private static String cchId;
    /**
     * Built only on the first initTrack call, so later calls keep the first debug setting.
     */
    private static TrackLog trackConfig;
    /**
     * Context used by every report method. It is null until initTrack runs, and those methods then
     * log and return.
     */
    private static Context appContext;
    /**
     * Shared basic-info message embedded in every payload, built by initTrack from the numeric app
     * and channel ids, the trimmed mdId and the device id.
     */
    private static PbComm.PbBasicInfo basicInfo;
    /**
     * Last device-active message built by reportDeviceActive. cacheDeviceInfo does nothing while
     * it is null.
     */
    private static PbDeviceActiveOuterClass.PbDeviceActive deviceActiveInfo;
    /**
     * Holds records that could not be delivered. It is replaced on each reportDeviceActive call,
     * created lazily by the other report methods when still null, and passed to every callback so
     * fallbacks and retries can save into it.
     */
    private static ReportCache reportSender;
    /**
     * Main-looper handler that the callbacks use to post their one-second retries, so Retry
     * runnables always run on the main thread.
     */
    static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Tells the caller once that OAID lookup has settled; the value stored through TrackPrefs is
     * what reportDeviceActive later reads. A usable stored OAID, or a device the OAID library
     * reports as unsupported, notifies at once. Otherwise the library is queried, and the first of
     * its result, its error, a thrown exception or an 800 ms timeout triggers the notification. A
     * null context or callback returns without notifying.
     */
    public static void fetchOaidAndNotify(Context context, RastarTrackResult callback) {
        if (context == null || callback == null) {
            return;
        }
        // Local flag flipped with getAndSet on every path. In the two early branches it is always
        // still false, so those calls always notify.
        final AtomicBoolean notified = new AtomicBoolean(false);
        String oaId = TrackPrefs.getOaid(context);
        // A stored "0" counts as no value, so the library is asked again.
        boolean hasCache = !TextUtils.isEmpty(oaId) && !oaId.equals("0");
        if (hasCache) {
            if (!notified.getAndSet(true)) {
                callback.onResult();
            }
        } else {
            boolean supported = MittOAIDApi.supported(context);
            if (!supported) {
                if (!notified.getAndSet(true)) {
                    callback.onResult();
                }
            } else {
                // Notifies the callback only once, whichever of the OAID result or the timeout comes first
                final Runnable timeout = new Runnable() {
                    @Override
                    public void run() {
                        if (!notified.getAndSet(true)) {
                            callback.onResult();
                        }
                    }
                };
                long timeoutMs = 800L;
                // Fresh handler for this call only. removeCallbacks on it cancels just the timeout
                // posted below, not anything on the class-wide mainHandler.
                final Handler mainHandler = new Handler(Looper.getMainLooper());
                try {
                    MittOAIDApi.getOAID(context, new AppIdentifierListener() {
                        @Override
                        public void onOAIDGetComplete(String oaId) {
                            try {
                                if (TextUtils.isEmpty(oaId)) {
                                    oaId = "";
                                }
                                // Only non-empty identifiers are persisted, so an empty result
                                // leaves the stored value unchanged.
                                if (!TextUtils.isEmpty(oaId)) {
                                    TrackPrefs.saveOaid(context, oaId);
                                }
                            } catch (Throwable tq) {
                                tq.printStackTrace();
                            }
                            // Cancels the pending timeout and notifies at once. If the library
                            // answered synchronously, the timeout is not posted yet, so it still
                            // fires later and the guard makes it a no-op.
                            mainHandler.removeCallbacks(timeout);
                            timeout.run();
                        }

                        @Override
                        public void onOAIDGetError(Throwable e) {
                            mainHandler.removeCallbacks(timeout);
                            timeout.run();
                        }
                    });
                } catch (Throwable t) {
                    // A throw from the request call notifies immediately instead of waiting 800
                    // ms.
                    t.printStackTrace();
                    mainHandler.removeCallbacks(timeout);
                    timeout.run();
                }
                // Posted after the request call, so it runs 800 ms later unless a listener path
                // removed it first.
                mainHandler.postDelayed(timeout, timeoutMs);
            }
        }
    }

    /**
     * Builds the device-active message and wraps it as the "active" event. The message combines
     * proxy state, VPN state, device identifiers, hardware and locale readings, and an optional
     * JSON file read through DeviceInfoUtils. The upload starts with device refresh on and 60
     * attempts. The appId and cchId parameters shadow the static fields, so the TrackInfos carries
     * the values passed in. basicInfo comes from initTrack, which must have run first.
     */
    static void reportDeviceActive(Context context, String appId, String cchId, final String mdId) {
        // Proxy state as a small JSON string. isConnectProxy is "1" or "0", and host and port
        // become empty strings when unset. A JSONException only stops the remaining keys from
        // being added.
        JSONObject tempProxy = new JSONObject();
        try {
            String proxy = NetworkUtils.isWifiProxy() ? "1" : "0";
            tempProxy.put("isConnectProxy", proxy);
            tempProxy.put("host", TextUtils.isEmpty(NetworkUtils.getProxyHost()) ? "" : NetworkUtils.getProxyHost());
            tempProxy.put("port", TextUtils.isEmpty(NetworkUtils.getProxyPort()) ? "" : NetworkUtils.getProxyPort());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // An empty or missing file yields an empty ext field further down.
        String packageInfo = DeviceInfoUtils.readFile(context, "biligame_package_info.json");
        // VPN state as YES or NO and the proxy JSON travel inside a nested device-info message of
        // the device-active record.
        PbAppleDeviceInfoOuterClass.PbAppleDeviceInfo pbAppleDeviceInfo =
                PbAppleDeviceInfoOuterClass.PbAppleDeviceInfo.newBuilder()
                        .setIsOpenVpn(NetworkUtils.isUsingVPN(context) ? PbComm.PbYesOrNo.YES : PbComm.PbYesOrNo.NO)
                        .setCurrentProxyStatus(tempProxy.toString())
                        .build();


        // Kept in a static field so cacheDeviceInfo can resend the same device data later. adnetId
        // is the literal "0", and the OAID is whatever fetchOaidAndNotify stored, possibly empty.
        deviceActiveInfo = PbDeviceActiveOuterClass.PbDeviceActive.newBuilder()
                .setBasic(basicInfo)
                .setAdnetId("0")
                .setAndroidId(DeviceIdProvider.getInstance().getAndroidId(context))
                .setOaid(TrackPrefs.getOaid(context))
                .setMac(DeviceIdProvider.getInstance().getMac(context))
                .setImei(DeviceIdProvider.getInstance().getImei(context))
                .setPackageName(DeviceInfoUtils.getPackageName(context))
                .setDeviceBrand(DeviceInfoUtils.getDeviceBrand())
                .setDeviceModel(DeviceInfoUtils.getDeviceModel())
                .setOsValue(DeviceInfoUtils.getOsValue())
                .setOsVer(DeviceInfoUtils.getOsVersion())
                .setSdkVer(DeviceInfoUtils.getSdkVersion())
                .setWpi(DeviceInfoUtils.getWidthPixels(context))
                .setHpi(DeviceInfoUtils.getHeightPixels(context))
                .setMemtotal(DeviceInfoUtils.getMemTotal())
                .setCpuArchitecture(DeviceInfoUtils.getCpuArchitecture())
                .setNet(DeviceInfoUtils.getNetworkType(context))
                .setAppVer(DeviceInfoUtils.getAppVersionName(context))
                .setAppVersionCode(DeviceInfoUtils.getAppVersionCode(context))
                .setTimeZone(DeviceInfoUtils.getTimeZone())
                .setLanguage(DeviceInfoUtils.getLanguage() + "")
                .setDisk(DeviceInfoUtils.getDiskInfo())
                .setCarrierInfo(DeviceInfoUtils.getCarrierInfo(context))
                .setCountryCode(DeviceInfoUtils.getCountryCode(context))
                .setAppleDeviceInfo(pbAppleDeviceInfo)
                .setExt(TextUtils.isEmpty(packageInfo) ? "" : packageInfo)
                .build();
        // Only the basic and device-active slots carry payloads. Every other slot is set to an
        // empty string, matching the shape every report method builds.
        TrackInfos trackInfos = new TrackInfos();
        // Stamped with TimeUtil's service time, which ServerTimeCallback sets when a server-time
        // reply carries code 200.
        trackInfos.setTime(TimeUtil.getCurrentServiceTime() + "");
        trackInfos.setBasicInfoStr(EncodeUtils.base64Encode2String(basicInfo.toByteArray()));
        trackInfos.setSdkRunLogInfoStr("");
        trackInfos.setSdkRunErrInfoStr("");
        trackInfos.setSdkDotInfoStr("");
        trackInfos.setRoleInfoStr("");
        trackInfos.setDeviceActiveInfoStr(EncodeUtils.base64Encode2String(deviceActiveInfo.toByteArray()));
        trackInfos.setGyroInfoStr("");
        trackInfos.setTrackEvent("active");
        trackInfos.setSdkRoleTaskStr("");
        trackInfos.setSdkTomorrowLoginLogStr("");
        trackInfos.setSdkClientNetworkSonarStr("");
        trackInfos.setAppId(appId);
        trackInfos.setCchId(cchId);
        trackInfos.setChannelSdkDotStr("");

        // A new ReportCache replaces any earlier one on every call. reportStored is called on it
        // before this record is sent.
        reportSender = new ReportCache(context);
        reportSender.reportStored();
        // Device refresh on and a budget of 60. InitCallback and InitRetry drive any retries from
        // here.
        sendInit(context, trackInfos, reportSender, true, 60);
    }

    /**
     * Stores the context, sign, ids and logger, builds the basic-info message, then reports device
     * activation. appId and cchId are trimmed and parsed with Integer.parseInt. A value such as
     * "12a" therefore throws NumberFormatException out of this method after the id fields were set
     * but before basicInfo changes. Being synchronized on the class, it cannot interleave with the
     * synchronized report methods.
     */
    public static synchronized void initTrack(Context context, String appId, String cchId, String mdId, String sign, boolean DEBUG) {
        appContext = context;
        // The sign is persisted first, so it is saved even if a later step throws.
        TrackPrefs.saveSign(appContext, sign);
        TrackReporter.appId = appId;
        TrackReporter.cchId = cchId;
        if (trackConfig == null) {
            trackConfig = new TrackLog.LoggerBuilder()
                    .setDebug(DEBUG)
                    .build();
        }
        // Every later payload embeds this message, so a change of ids or device id only takes
        // effect through another initTrack call.
        basicInfo = PbComm.PbBasicInfo
                .newBuilder()
                .setAppId(Integer.parseInt(appId.trim()))
                .setCchId(Integer.parseInt(cchId.trim()))
                .setMdId(mdId.trim())
                .setDeviceId(DeviceIdProvider.getInstance().getDeviceId(context))
                .build();
        TrackLog.log("track sessionId:" + TrackPrefs.getSessionId(appContext));
        // A non-null result from findClass selects the direct path, which skips the server-time
        // request and reports at once.
        if ((DeviceInfoUtils.findClass("com.dalterio.msdk.SJoyMSDK") != null)) {
            reportDeviceActive(context, appId, cchId, mdId);
        } else {
            String timeUrl = "https://gamesdk.example/sdk/v1/hybrid/servertime";
            // Empty header map and null body. ServerTimeCallback and ServerTimeFallback call
            // reportDeviceActive on code 200, other codes, JSON errors and transport failures.
            HttpClient.request(timeUrl, new HashMap<String, String>(), null, new ServerTimeCallback(context, appId, cchId, mdId));
        }
    }

    /**
     * Uploads a named SDK step as an "sdkDot" event. initTrack must have set the context, basic
     * info and both ids, otherwise the call logs and drops the event without saving it. The node
     * string goes into the payload unchecked.
     */
    public static synchronized void reportSdkDot(String node) {
        // All four values come from initTrack. A call made before it is lost rather than queued.
        if ((appContext == null || basicInfo == null) || (TextUtils.isEmpty(appId) || TextUtils.isEmpty(cchId))) {
            TrackLog.log("please init sdk first...");
            return;
        }
        PbSdkDotOuterClass.PbSdkDot sdkDotInfo = PbSdkDotOuterClass.PbSdkDot
                .newBuilder()
                .setBasic(basicInfo)
                .setNode(node)
                .build();
        TrackInfos trackInfos = new TrackInfos();
        trackInfos.setBasicInfoStr(EncodeUtils.base64Encode2String(basicInfo.toByteArray()));
        trackInfos.setTrackEvent("sdkDot");
        trackInfos.setTime(TimeUtil.getCurrentServiceTime() + "");
        trackInfos.setSdkRunLogInfoStr("");
        trackInfos.setSdkRunErrInfoStr("");
        trackInfos.setSdkDotInfoStr(EncodeUtils.base64Encode2String(sdkDotInfo.toByteArray()));
        trackInfos.setRoleInfoStr("");
        trackInfos.setDeviceActiveInfoStr("");
        trackInfos.setGyroInfoStr("");
        trackInfos.setSdkRoleTaskStr("");
        trackInfos.setSdkTomorrowLoginLogStr("");
        trackInfos.setSdkClientNetworkSonarStr("");
        trackInfos.setAppId(appId);
        trackInfos.setCchId(cchId);
        trackInfos.setChannelSdkDotStr("");
        // reportSender is normally created by reportDeviceActive. This lazy creation covers
        // reports made before that has run, for example while the server-time request is still
        // pending.
        if (reportSender == null) {
            reportSender = new ReportCache(appContext);
        }
        reportSender.reportStored();
        // true lets the first 11000 reply re-upload device info, and 60 is the budget SdkDotRetry
        // counts down.
        sendSdkDot(appContext, trackInfos, reportSender, true, 60);
    }


    /**
     * Uploads an action string as an "sdkRuning" event, tagged with the run id from
     * DeviceInfoUtils. Guarding, caching and retry budget match reportSdkDot.
     */
    public static synchronized void reportSdkRunLog(String action) {
        if ((appContext == null || basicInfo == null) || (TextUtils.isEmpty(appId) || TextUtils.isEmpty(cchId))) {
            TrackLog.log("please init sdk first...");
            return;
        }
        // getRunId supplies the same kind of run id that reportRunError attaches to its records.
        PbSdkRunLogOuterClass.PbSdkRunLog sdkRunLog = PbSdkRunLogOuterClass.PbSdkRunLog
                .newBuilder()
                .setBasic(basicInfo)
                .setRunId(DeviceInfoUtils.getRunId(appContext))
                .setAction(action)
                .build();
        TrackInfos trackInfos = new TrackInfos();
        trackInfos.setBasicInfoStr(EncodeUtils.base64Encode2String(basicInfo.toByteArray()));
        trackInfos.setTrackEvent("sdkRuning");
        trackInfos.setTime(TimeUtil.getCurrentServiceTime() + "");
        trackInfos.setSdkRunLogInfoStr(EncodeUtils.base64Encode2String(sdkRunLog.toByteArray()));
        trackInfos.setSdkRunErrInfoStr("");
        trackInfos.setSdkDotInfoStr("");
        trackInfos.setRoleInfoStr("");
        trackInfos.setDeviceActiveInfoStr("");
        trackInfos.setGyroInfoStr("");
        trackInfos.setSdkRoleTaskStr("");
        trackInfos.setSdkTomorrowLoginLogStr("");
        trackInfos.setSdkClientNetworkSonarStr("");
        trackInfos.setAppId(appId);
        trackInfos.setCchId(cchId);
        trackInfos.setChannelSdkDotStr("");
        if (reportSender == null) {
            reportSender = new ReportCache(appContext);
        }
        reportSender.reportStored();
        sendRunLog(appContext, trackInfos, reportSender, true, 60);
    }

    /**
     * Validates role parameters for the event type, maps the type to an action value and uploads a
     * role record. It is not synchronized. It writes the static eventName before validating, so
     * eventName reflects the last call even when that call is rejected.
     */
    public static void reportRoleEvent(RoleParams roleParams, String userId, RastarEventType eventType) {
        if ((appContext == null || basicInfo == null) || (TextUtils.isEmpty(appId) || TextUtils.isEmpty(cchId))) {
            TrackLog.log("please init sdk first...");
            return;
        } else {
            // Mapping: ROLE_CREATE 1, ROLE_LEVELUP 2, ENTER_GAME 0, ROLE_UPDATE 3. Any type not
            // matched by a case keeps 0.
            int actionValue = 0;
            // Read later by RoleCallback when it hands a response to the test hook. A null
            // eventType throws here.
            eventName = eventType.getSubmitType();
            switch (eventType) {
                case ROLE_CREATE:
                    // Every case checks the same seven string fields plus createTime. Level-up
                    // also checks levelUpTime, and ROLE_UPDATE checks no times. A failed check
                    // logs and returns before any upload.
                    if (TextUtils.isEmpty(roleParams.getRoleId())
                            || TextUtils.isEmpty(roleParams.getRoleName())
                            || TextUtils.isEmpty(roleParams.getRoleLevel())
                            || TextUtils.isEmpty(roleParams.getServerId())
                            || TextUtils.isEmpty(roleParams.getServerName())
                            || TextUtils.isEmpty(roleParams.getVip())
                            || TextUtils.isEmpty(roleParams.getPartyName())
                            || TextUtils.isEmpty(String.valueOf(roleParams.getCreateTime()))) {
                        TrackLog.log("RoleParams 参数不完整");
                        return;
                    } else {
                        actionValue = 1;
                    }
                    break;
                case ROLE_LEVELUP:
                    if (TextUtils.isEmpty(roleParams.getRoleId())
                            || TextUtils.isEmpty(roleParams.getRoleName())
                            || TextUtils.isEmpty(roleParams.getRoleLevel())
                            || TextUtils.isEmpty(roleParams.getServerId())
                            || TextUtils.isEmpty(roleParams.getServerName())
                            || TextUtils.isEmpty(roleParams.getVip())
                            || TextUtils.isEmpty(roleParams.getPartyName())
                            || TextUtils.isEmpty(String.valueOf(roleParams.getCreateTime()))
                            || TextUtils.isEmpty(String.valueOf(roleParams.getLevelUpTime()))) {
                        TrackLog.log("RoleParams 参数不完整");
                        return;
                    } else {
                        actionValue = 2;
                    }
                    break;
                case ENTER_GAME:
                    if (TextUtils.isEmpty(roleParams.getRoleId())
                            || TextUtils.isEmpty(roleParams.getRoleName())
                            || TextUtils.isEmpty(roleParams.getRoleLevel())
                            || TextUtils.isEmpty(roleParams.getServerId())
                            || TextUtils.isEmpty(roleParams.getServerName())
                            || TextUtils.isEmpty(roleParams.getVip())
                            || TextUtils.isEmpty(roleParams.getPartyName())
                            || TextUtils.isEmpty(String.valueOf(roleParams.getCreateTime()))) {
                        TrackLog.log("RoleParams 参数不完整");
                        return;
                    } else {
                        actionValue = 0;
                    }
                    break;
                case ROLE_UPDATE:
                    if (TextUtils.isEmpty(roleParams.getRoleId())
                            || TextUtils.isEmpty(roleParams.getRoleName())
                            || TextUtils.isEmpty(roleParams.getRoleLevel())
                            || TextUtils.isEmpty(roleParams.getServerId())
                            || TextUtils.isEmpty(roleParams.getServerName())
                            || TextUtils.isEmpty(roleParams.getVip())
                            || TextUtils.isEmpty(roleParams.getPartyName())) {
                        TrackLog.log("RoleParams 参数不完整");
                        return;
                    } else {
                        actionValue = 3;
                    }
                    break;
            }
            // Created lazily here too, because private sendRole passes this reportSender into the
            // callback without checking it.
            if (reportSender == null) {
                reportSender = new ReportCache(appContext);
            }
            reportSender.reportStored();
            // sendRole parses userId, vip and role level with Integer.parseInt. A non-numeric
            // value such as vip "v3" therefore throws out of this method after validation passed.
            sendRole(roleParams, userId, actionValue);
        }
    }

    /**
     * Uploads a channel SDK event as "channel_sdk_dot". Its guard checks only the context and
     * basic info, not the ids. The five arguments are copied into the payload unchecked.
     */
    public static synchronized void reportChannelSdkDot(String sdkType, int eventType, String actionId, String action, String actionData) {
        if ((appContext == null || basicInfo == null)) {
            TrackLog.log("please init sdk first...");
            return;
        }
        PbChannelSdkDotOuterClass.PbChannelSdkDot channelSdkDotInfo = PbChannelSdkDotOuterClass.PbChannelSdkDot
                .newBuilder()
                .setBasic(basicInfo)
                .setSdkType(sdkType)
                .setEvnetType(eventType)
                .setActionId(actionId)
                .setAction(action)
                .setActionData(actionData)
                .build();
        TrackInfos trackInfos = new TrackInfos();
        trackInfos.setBasicInfoStr(EncodeUtils.base64Encode2String(basicInfo.toByteArray()));
        trackInfos.setTrackEvent("channel_sdk_dot");
        trackInfos.setTime(TimeUtil.getCurrentServiceTime() + "");
        trackInfos.setSdkRunLogInfoStr("");
        trackInfos.setSdkRunErrInfoStr("");
        trackInfos.setSdkDotInfoStr("");
        trackInfos.setRoleInfoStr("");
        trackInfos.setDeviceActiveInfoStr("");
        trackInfos.setGyroInfoStr("");
        trackInfos.setSdkRoleTaskStr("");
        trackInfos.setSdkTomorrowLoginLogStr("");
        trackInfos.setSdkClientNetworkSonarStr("");
        trackInfos.setAppId(appId);
        trackInfos.setCchId(cchId);
        trackInfos.setChannelSdkDotStr(EncodeUtils.base64Encode2String(channelSdkDotInfo.toByteArray()));
        if (reportSender == null) {
            reportSender = new ReportCache(appContext);
        }
        reportSender.reportStored();
        sendChannelSdkDot(appContext, trackInfos, reportSender, true, 60);
    }

    /**
     * Uploads an error as an "sdkRunError" event with the run id. The slotId argument is stored in
     * the errMsg field of the payload.
     */
    public static synchronized void reportRunError(String action, String slotId) {

        if ((appContext == null || basicInfo == null) || (TextUtils.isEmpty(appId) || TextUtils.isEmpty(cchId))) {
            TrackLog.log("please init sdk first...");
            return;
        }
        PbSdkRunErrOuterClass.PbSdkRunErr sdkRunErrInfo = PbSdkRunErrOuterClass.PbSdkRunErr
                .newBuilder()
                .setBasic(basicInfo)
                .setRunId(DeviceInfoUtils.getRunId(appContext))
                .setAction(action)
                .setErrMsg(slotId)
                .build();
        TrackInfos trackInfos = new TrackInfos();
        trackInfos.setBasicInfoStr(EncodeUtils.base64Encode2String(basicInfo.toByteArray()));
        trackInfos.setTrackEvent("sdkRunError");
        trackInfos.setTime(TimeUtil.getCurrentServiceTime() + "");
        trackInfos.setSdkRunLogInfoStr("");
        trackInfos.setSdkRunErrInfoStr(EncodeUtils.base64Encode2String(sdkRunErrInfo.toByteArray()));
        trackInfos.setSdkDotInfoStr("");
        trackInfos.setRoleInfoStr("");
        trackInfos.setDeviceActiveInfoStr("");
        trackInfos.setGyroInfoStr("");
        trackInfos.setSdkRoleTaskStr("");
        trackInfos.setSdkTomorrowLoginLogStr("");
        trackInfos.setSdkClientNetworkSonarStr("");
        trackInfos.setAppId(appId);
        trackInfos.setCchId(cchId);
        trackInfos.setChannelSdkDotStr("");
        if (reportSender == null) {
            reportSender = new ReportCache(appContext);
        }
        reportSender.reportStored();
        sendRunError(appContext, trackInfos, reportSender, true, 60);
    }

    /**
     * Uploads an xyz reading as a gyro event. It is not synchronized, unlike reportSdkDot. Replies
     * are handled by sendGyro's inline callback rather than a callback class.
     */
    public static void reportGyroChange(String xyz) {
        if ((appContext == null || basicInfo == null) || (TextUtils.isEmpty(appId) || TextUtils.isEmpty(cchId))) {
            TrackLog.log("please init sdk first...");
            return;
        }
        PbGyroOuterClass.PbGyro pbGyro = PbGyroOuterClass.PbGyro
                .newBuilder()
                .setBasic(basicInfo)
                .setXyz(xyz)
                .build();
        TrackInfos trackInfos = new TrackInfos();
        trackInfos.setBasicInfoStr(EncodeUtils.base64Encode2String(basicInfo.toByteArray()));
        trackInfos.setTrackEvent(" gyroChange");
        trackInfos.setTime(TimeUtil.getCurrentServiceTime() + "");
        trackInfos.setSdkRunLogInfoStr("");
        trackInfos.setSdkRunErrInfoStr("");
        trackInfos.setSdkDotInfoStr("");
        trackInfos.setRoleInfoStr("");
        trackInfos.setDeviceActiveInfoStr("");
        trackInfos.setGyroInfoStr(EncodeUtils.base64Encode2String(pbGyro.toByteArray()));
        trackInfos.setSdkRoleTaskStr("");
        trackInfos.setSdkTomorrowLoginLogStr("");
        trackInfos.setSdkClientNetworkSonarStr("");
        trackInfos.setAppId(appId);
        trackInfos.setCchId(cchId);
        trackInfos.setChannelSdkDotStr("");
        if (reportSender == null) {
            reportSender = new ReportCache(appContext);
        }
        reportSender.reportStored();
        // Gyro retries are made inside the reply handler without the one-second delay used by the
        // other types.
        sendGyro(appContext, trackInfos, reportSender, true, 60);
    }

    /**
     * Requires a non-empty userId and eight role and task fields. userId is parsed with
     * Integer.parseInt and the role level with Long.parseLong, so a level of "12.5" throws
     * NumberFormatException out of this method.
     */
    public static void reportRoleTask(RoleParams taskParams, String userId) {
        if ((appContext == null || basicInfo == null) || (TextUtils.isEmpty(appId) || TextUtils.isEmpty(cchId))) {
            TrackLog.log("please init sdk first...");
            return;
        }
        if (TextUtils.isEmpty(userId)) {
            TrackLog.log("userId can not be null");
            return;
        }
        if (TextUtils.isEmpty(taskParams.getRoleId())
                || TextUtils.isEmpty(taskParams.getRoleName())
                || TextUtils.isEmpty(taskParams.getRoleLevel())
                || TextUtils.isEmpty(taskParams.getServerId())
                || TextUtils.isEmpty(taskParams.getServerName())
                || TextUtils.isEmpty(taskParams.getTaskParentId())
                || TextUtils.isEmpty(taskParams.getTaskId())
                || TextUtils.isEmpty(taskParams.getTaskName())) {
            TrackLog.log("RoleParams 参数不完整");
            return;
        }
        // coastTime and the real-server fields are copied unchecked. Only the eight fields tested
        // above must be non-empty.
        PbRoleTaskOuterClass.PbRoleTask pbRoleTask = PbRoleTaskOuterClass.PbRoleTask
                .newBuilder()
                .setBasic(basicInfo)
                .setUid(Integer.parseInt(userId))
                .setRoleName(taskParams.getRoleName())
                .setRoleId(taskParams.getRoleId())
                .setRoleLevel(Long.parseLong(taskParams.getRoleLevel()))
                .setServerName(taskParams.getServerName())
                .setServerId(taskParams.getServerId())
                .setTaskParentId(taskParams.getTaskParentId())
                .setTaskId(taskParams.getTaskId())
                .setTaskName(taskParams.getTaskName())
                .setCoastTime(taskParams.getCoastTime())
                .setRealServerId(taskParams.getRealServerId())
                .setRealServerName(taskParams.getRealServerName())
                .build();
        TrackInfos trackInfos = new TrackInfos();
        trackInfos.setBasicInfoStr(EncodeUtils.base64Encode2String(basicInfo.toByteArray()));
        trackInfos.setTrackEvent("roleTask");
        trackInfos.setTime(TimeUtil.getCurrentServiceTime() + "");
        trackInfos.setSdkRunLogInfoStr("");
        trackInfos.setSdkRunErrInfoStr("");
        trackInfos.setSdkDotInfoStr("");
        trackInfos.setRoleInfoStr("");
        trackInfos.setDeviceActiveInfoStr("");
        trackInfos.setGyroInfoStr("");
        trackInfos.setSdkRoleTaskStr(EncodeUtils.base64Encode2String(pbRoleTask.toByteArray()));
        trackInfos.setSdkTomorrowLoginLogStr("");
        trackInfos.setSdkClientNetworkSonarStr("");
        trackInfos.setAppId(appId);
        trackInfos.setCchId(cchId);
        trackInfos.setChannelSdkDotStr("");
        if (reportSender == null) {
            reportSender = new ReportCache(appContext);
        }
        reportSender.reportStored();
        sendRoleTask(appContext, trackInfos, reportSender, true, 60);
    }

    /**
     * Uploads a login record as a "tomorrow_login" event. uid is parsed with Integer.parseInt
     * without an empty check, so an empty or non-numeric uid throws out of this method.
     */
    public static void reportTomorrowLogin(String uid, String uname, String ext) {
        if ((appContext == null || basicInfo == null) || (TextUtils.isEmpty(appId) || TextUtils.isEmpty(cchId))) {
            TrackLog.log("please init sdk first...");
            return;
        }

        PbTomorrowLoginLog.PbTomorrowLgoinLog pbTomorrowLgoinLog = PbTomorrowLoginLog.PbTomorrowLgoinLog
                .newBuilder()
                .setBasic(basicInfo)
                .setUid(Integer.parseInt(uid))
                .setUname(uname)
                .setExt(ext)
                .build();
        TrackInfos trackInfos = new TrackInfos();
        trackInfos.setBasicInfoStr(EncodeUtils.base64Encode2String(basicInfo.toByteArray()));
        trackInfos.setTrackEvent("tomorrow_login");
        trackInfos.setTime(TimeUtil.getCurrentServiceTime() + "");
        trackInfos.setSdkRunLogInfoStr("");
        trackInfos.setSdkRunErrInfoStr("");
        trackInfos.setSdkDotInfoStr("");
        trackInfos.setRoleInfoStr("");
        trackInfos.setDeviceActiveInfoStr("");
        trackInfos.setGyroInfoStr("");
        trackInfos.setSdkRoleTaskStr("");
        trackInfos.setSdkTomorrowLoginLogStr(EncodeUtils.base64Encode2String(pbTomorrowLgoinLog.toByteArray()));
        trackInfos.setSdkClientNetworkSonarStr("");
        trackInfos.setAppId(appId);
        trackInfos.setCchId(cchId);
        trackInfos.setChannelSdkDotStr("");
        if (reportSender == null) {
            reportSender = new ReportCache(appContext);
        }
        reportSender.reportStored();
        sendTomorrowLogin(appContext, trackInfos, reportSender, true, 60);
    }

    /**
     * Uploads caller-measured delay and packet-loss figures as a "network_sonar" event. It adds
     * device brand, model, network type and a VPN flag of 1 or 0. uid is parsed with
     * Integer.parseInt, so a non-numeric value throws here.
     */
    public static void reportNetworkSonar(String uid, float minDelay, float maxDelay, float averageDelay, float delayStd, float packetLossRate, String ext) {
        if ((appContext == null || basicInfo == null) || (TextUtils.isEmpty(appId) || TextUtils.isEmpty(cchId))) {
            TrackLog.log("please init sdk first...");
            return;
        }
        PbClientNetworkSonar.PbClientNetWorkSonar pbClientNetWorkSonar = PbClientNetworkSonar.PbClientNetWorkSonar
                .newBuilder()
                .setBasic(basicInfo)
                .setUid(Integer.parseInt(uid))
                .setDeviceBrand(DeviceInfoUtils.getDeviceBrand())
                .setDeviceModel(DeviceInfoUtils.getDeviceModel())
                .setIsVpn(NetworkUtils.isUsingVPN(appContext)?1:0)
                .setNetwork(DeviceInfoUtils.getNetworkType(appContext))
                .setMinDelay(minDelay)
                .setMaxDelay(maxDelay)
                .setAverageDelay(averageDelay)
                .setDelayStd(delayStd)
                .setPacketLossRate(packetLossRate)
                .setExt(ext)
                .build();

        TrackInfos trackInfos = new TrackInfos();
        trackInfos.setBasicInfoStr(EncodeUtils.base64Encode2String(basicInfo.toByteArray()));
        trackInfos.setTrackEvent("network_sonar");
        trackInfos.setTime(TimeUtil.getCurrentServiceTime() + "");
        trackInfos.setSdkRunLogInfoStr("");
        trackInfos.setSdkRunErrInfoStr("");
        trackInfos.setSdkDotInfoStr("");
        trackInfos.setRoleInfoStr("");
        trackInfos.setDeviceActiveInfoStr("");
        trackInfos.setGyroInfoStr("");
        trackInfos.setSdkRoleTaskStr("");
        trackInfos.setSdkTomorrowLoginLogStr("");
        trackInfos.setSdkClientNetworkSonarStr(EncodeUtils.base64Encode2String(pbClientNetWorkSonar.toByteArray()));
        trackInfos.setAppId(appId);
        trackInfos.setCchId(cchId);
        trackInfos.setChannelSdkDotStr("");
        if (reportSender == null) {
            reportSender = new ReportCache(appContext);
        }
        reportSender.reportStored();
        sendNetworkSonar(appContext, trackInfos, reportSender, true, 60);
    }

    /**
     * Shared by reportSdkDot and SdkDotRetry. It decodes the payload only to log it, then uploads
     * with a fresh SdkDotCallback carrying the given budget and device flag. A decode failure is
     * printed, and the upload still goes ahead.
     */
    static void sendSdkDot(Context context, final TrackInfos infos, final ReportCache reporter, final boolean cacheDevice, final int retryTime) {
        try {
            TrackLog.log("node collect:" + PbSdkDotOuterClass.PbSdkDot.parseFrom(EncodeUtils.base64Decode(infos.getSdkDotInfoStr())));
        } catch (Exception e) {
            e.printStackTrace();
        }
        ReportApi.reportSdkDot(context, infos, new SdkDotCallback(infos, retryTime, cacheDevice, context, reporter));
    }

    /**
     * Shared by reportDeviceActive and InitRetry. It logs the decoded device-active message, then
     * uploads it with an InitCallback holding the budget and device flag. A decode failure only
     * skips the log line.
     */
    static void sendInit(final Context context, final TrackInfos infos, final ReportCache reporter, final boolean cacheDevice, final int retryTime) {
        try {
            TrackLog.log("init collect:" + PbDeviceActiveOuterClass.PbDeviceActive.parseFrom(EncodeUtils.base64Decode(infos.getDeviceActiveInfoStr())));
        } catch (Exception e) {
            e.printStackTrace();
        }
        ReportApi.reportDeviceActive(context, infos, new InitCallback(retryTime, cacheDevice, context, infos, reporter));
    }

    /**
     * Shared by reportTomorrowLogin and TomorrowLoginRetry. It logs the decoded payload, then
     * uploads with a TomorrowLoginCallback carrying the budget and device flag.
     */
    static void sendTomorrowLogin(final Context context, final TrackInfos infos, final ReportCache reporter, final boolean cacheDevice, final int retryTime) {
        try {
            TrackLog.log("TomorrowLoginLog collect:" + PbTomorrowLoginLog.PbTomorrowLgoinLog.parseFrom(EncodeUtils.base64Decode(infos.getSdkTomorrowLoginLogStr())));
        } catch (Exception e) {
            e.printStackTrace();
        }
        ReportApi.reportTomorrowLogin(context, infos, new TomorrowLoginCallback(retryTime, cacheDevice, context, infos, reporter));
    }
    /**
     * Shared by reportNetworkSonar and NetworkSonarRetry. It logs the decoded payload, then
     * uploads with a NetworkSonarCallback built from the budget, context, record and cache.
     */
    static void sendNetworkSonar(final Context context, final TrackInfos infos, final ReportCache reporter, final boolean cacheDevice, final int retryTime) {
        try {
            TrackLog.log("PbClientNetworkSonar collect:" + PbClientNetworkSonar.PbClientNetWorkSonar.parseFrom(EncodeUtils.base64Decode(infos.getSdkClientNetworkSonarStr())));
        } catch (Exception e) {
            e.printStackTrace();
        }
        ReportApi.reportNetworkSonar(context, infos, new NetworkSonarCallback(retryTime, context, infos, reporter));
    }

    /**
     * Uploads a gyro record with an inline reply handler. On 11000 it refreshes device info when
     * allowed, then calls itself again at once with the budget lowered by one while that stays at
     * or above zero. From 60, sends happen at budgets 60 down to 0, 61 in all.
     */
    private static void sendGyro(final Context context, final TrackInfos infos, final ReportCache reporter,
                                 final boolean cacheDevice, final int retryTime) {
        try {
            TrackLog.log("Gyro collect:" + PbGyroOuterClass.PbGyro.parseFrom(EncodeUtils.base64Decode(infos.getGyroInfoStr())).getXyz());
        } catch (Exception e) {
            e.printStackTrace();
        }
        ReportApi.reportGyro(context, infos, new RastarTrackHttpCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject resultObj = new JSONObject(response);
                    if (resultObj.has("code") && resultObj.getInt("code") == 200) {
                        TrackLog.log("Gyro:" + PbGyroOuterClass.PbGyro.parseFrom(EncodeUtils.base64Decode(infos.getGyroInfoStr())).getXyz() + " report success!");
                    } else if (resultObj.has("code") && resultObj.getInt("code") == 11000) {
                        TrackLog.log("Gyro:" + PbGyroOuterClass.PbGyro.parseFrom(EncodeUtils.base64Decode(infos.getGyroInfoStr())).getXyz() + " report resultCode:11000. Need to report again!  retryTime:" + retryTime);
                        // Only the first attempt re-uploads device info, because the recursive
                        // call passes false.
                        if (cacheDevice) {
                            TrackReporter.cacheDeviceInfo(context, 5);
                        }
                        // When the lowered budget would be -1, the check fails and nothing further
                        // is done with the record.
                        if (retryTime - 1 >= 0) {
                            TrackReporter.sendGyro(context, infos, reporter, false, retryTime - 1);
                        }
                    } else if (resultObj.has("code") && resultObj.getInt("code") != 202) {
                        // Codes other than 200, 11000 and 202 save the record. A reply without a
                        // code key is neither retried nor saved.
                        reporter.addInfo(infos);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(int errorCode, String error) {
            }
        });
    }

    /**
     * Shared by reportChannelSdkDot and ChannelDotRetry. It logs the decoded payload, then uploads
     * with a ChannelDotCallback holding the budget, context and cache.
     */
    static void sendChannelSdkDot(Context context, final TrackInfos infos, final ReportCache reporter, final boolean cacheDevice, final int retryTime) {
        try {
            TrackLog.log("channelSdkDot collect:" + PbChannelSdkDotOuterClass.PbChannelSdkDot.parseFrom(EncodeUtils.base64Decode(infos.getChannelSdkDotStr())));
        } catch (Exception e) {
            e.printStackTrace();
        }
        ReportApi.reportChannelSdkDot(context, infos, new ChannelDotCallback(infos, retryTime, context, reporter));
    }

    /**
     * Shared by reportRoleTask and RoleTaskRetry. It logs the decoded role-task message, then
     * uploads with a RoleTaskCallback carrying the budget and device flag.
     */
    static void sendRoleTask(final Context context, final TrackInfos infos, final ReportCache reporter, final boolean cacheDevice, final int retryTime) {
        try {
            TrackLog.log("roleTask report:" + PbRoleTaskOuterClass.PbRoleTask.parseFrom(EncodeUtils.base64Decode(infos.getSdkRoleTaskStr())));
        } catch (Exception e) {
            e.printStackTrace();
        }
        ReportApi.reportRoleTask(context, infos, new RoleTaskCallback(retryTime, cacheDevice, context, infos, reporter));
    }

    /**
     * Builds the role message from the validated parameters and action value, wraps it as a "role"
     * event and sends it through the context-taking sendRole with device refresh on and 60
     * attempts. Numeric fields are parsed here, so a failed parse throws before any upload.
     */
    private static void sendRole(final RoleParams roleParam, String userId, int actionValue) {
        PbRoleOuterClass.PbRole pbRole = PbRoleOuterClass.PbRole
                .newBuilder()
                .setBasic(basicInfo)
                .setUid(Integer.parseInt(userId))
                .setActionValue(actionValue)
                .setRoleName(roleParam.getRoleName())
                .setRoleId(roleParam.getRoleId())
                .setServerName(roleParam.getServerName())
                .setServerId(roleParam.getServerId())
                .setPartyName(roleParam.getPartyName())
                .setVipLevel(Integer.parseInt(roleParam.getVip()))
                .setRoleLevel(Integer.parseInt(roleParam.getRoleLevel()))
                .setCreateTime(roleParam.getCreateTime())
                .setRealServerId(roleParam.getRealServerId())
                .setRealServerName(roleParam.getRealServerName())
                .build();
        TrackInfos trackInfos = new TrackInfos();
        trackInfos.setBasicInfoStr(EncodeUtils.base64Encode2String(basicInfo.toByteArray()));
        trackInfos.setTrackEvent("role");
        trackInfos.setTime(TimeUtil.getCurrentServiceTime() + "");
        trackInfos.setSdkRunLogInfoStr("");
        trackInfos.setSdkRunErrInfoStr("");
        trackInfos.setSdkDotInfoStr("");
        trackInfos.setRoleInfoStr(EncodeUtils.base64Encode2String(pbRole.toByteArray()));
        trackInfos.setDeviceActiveInfoStr("");
        trackInfos.setGyroInfoStr("");
        trackInfos.setSdkRoleTaskStr("");
        trackInfos.setSdkTomorrowLoginLogStr("");
        trackInfos.setSdkClientNetworkSonarStr("");
        trackInfos.setAppId(appId);
        trackInfos.setCchId(cchId);
        trackInfos.setChannelSdkDotStr("");
        sendRole(appContext, trackInfos, reportSender, true, 60);
    }

    /**
     * Shared by the private sendRole and RoleRetry. Before uploading, each call made while
     * testCore is still null tries to create the test hook by reflection from a fixed class name.
     * Every reflection failure is printed and leaves testCore null.
     */
    static void sendRole(final Context context, final TrackInfos infos, final ReportCache reporter, final boolean cacheDevice, final int retryTime) {
        try {
            TrackLog.log("role report:" + PbRoleOuterClass.PbRole.parseFrom(EncodeUtils.base64Decode(infos.getRoleInfoStr())));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (testCore == null) {
                Class<?> proxyClass = Class.forName("com.dalterio.module.test.RastarTestCore");
                Constructor con = proxyClass.getDeclaredConstructor();
                // Allows a non-public no-argument constructor to be used.
                con.setAccessible(true);
                testCore = (RastarTestAbs) con.newInstance();
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        // The hook is settled before the callback is built, since RoleCallback reads testCore on
        // every reply.
        ReportApi.reportRole(context, infos, new RoleCallback(retryTime, cacheDevice, context, infos, reporter));
    }

    /**
     * Test hook created by sendRole. RoleCallback passes it each role response when non-null.
     * Being public and static, it can also be assigned from outside.
     */
    public static RastarTestAbs testCore;

    /**
     * Shared by reportSdkRunLog and RunLogRetry. It logs the decoded run-log message, then uploads
     * with a RunLogCallback carrying the budget and device flag.
     */
    static void sendRunLog(Context context, final TrackInfos infos, final ReportCache reporter, final boolean cacheDevice, final int retryTime) {
        try {
            TrackLog.log("Running collect:" + PbSdkRunLogOuterClass.PbSdkRunLog.parseFrom(EncodeUtils.base64Decode(infos.getSdkRunLogInfoStr())));
        } catch (Exception e) {
            e.printStackTrace();
        }
        ReportApi.reportRunLog(context, infos, new RunLogCallback(infos, retryTime, cacheDevice, context, reporter));
    }

    /**
     * Shared by reportRunError and RunErrRetry. It logs the decoded run-error message, then
     * uploads with a RunErrCallback carrying the budget and device flag.
     */
    static void sendRunError(Context context, final TrackInfos infos, final ReportCache reporter, final boolean cacheDevice, final int retryTime) {
        try {
            TrackLog.log("Runrror collect:" + PbSdkRunErrOuterClass.PbSdkRunErr.parseFrom(EncodeUtils.base64Decode(infos.getSdkRunErrInfoStr())));
        } catch (Exception e) {
            e.printStackTrace();
        }
        ReportApi.reportRunError(context, infos, new RunErrCallback(infos, retryTime, cacheDevice, context, reporter));
    }

    /**
     * Re-uploads the last device-active message as a "cacheDeviceInfo" event. Every reply other
     * than code 200, including one without a code key, calls it again with the budget lowered by
     * one while the current budget is at or above zero. From 5, the calls run with 5, 4, 3, 2, 1,
     * 0 and -1, seven requests at most. Transport failures are only logged.
     */
    public static void cacheDeviceInfo(final Context context, int retryTime) {
        // Nothing to send until initTrack and reportDeviceActive have built both messages.
        if (basicInfo == null || deviceActiveInfo == null) {
            return;
        }
        // Empty ids skip the upload without a log line.
        if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(cchId)) {
            final TrackInfos deviceInfos = new TrackInfos();
            deviceInfos.setTime(TimeUtil.getCurrentServiceTime() + "");
            deviceInfos.setBasicInfoStr(EncodeUtils.base64Encode2String(basicInfo.toByteArray()));
            deviceInfos.setSdkRunLogInfoStr("");
            deviceInfos.setSdkRunErrInfoStr("");
            deviceInfos.setSdkDotInfoStr("");
            deviceInfos.setRoleInfoStr("");
            deviceInfos.setDeviceActiveInfoStr(EncodeUtils.base64Encode2String(deviceActiveInfo.toByteArray()));
            deviceInfos.setGyroInfoStr("");
            deviceInfos.setTrackEvent("cacheDeviceInfo");
            deviceInfos.setSdkRoleTaskStr("");
            deviceInfos.setSdkTomorrowLoginLogStr("");
            deviceInfos.setSdkClientNetworkSonarStr("");
            deviceInfos.setAppId(appId);
            deviceInfos.setCchId(cchId);

            try {
                TrackLog.log("device report collect:" + PbDeviceActiveOuterClass.PbDeviceActive.parseFrom(EncodeUtils.base64Decode(deviceInfos.getDeviceActiveInfoStr())));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // This upload uses its own inline handler and never saves into the ReportCache.
            ReportApi.reportCacheDeviceInfo(context, deviceInfos, new RastarTrackHttpCallback() {
                @Override
                public void onSuccess(String response) {
                    try {
                        JSONObject resultObj = new JSONObject(response);
                        if (resultObj.has("code") && resultObj.getInt("code") == 200) {
                            TrackLog.log("device report success!");
                        } else {
                            // The check below tests the current budget, not t, so a call made with
                            // 0 still triggers one more attempt at -1.
                            int t = retryTime - 1;
                            if (retryTime >= 0) {
                                TrackLog.log("device report fail! 重复次数：" + t);
                                cacheDeviceInfo(context, t);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFail(int errorCode, String error) {
                    TrackLog.log("device report onFail-->code:" + errorCode + " errorMsg:" + error);
                }
            });
        }
    }

    /**
     * Static and shared by every role upload in flight, so it holds the type of the latest
     * reportRoleEvent call, not necessarily the one whose reply is being handled.
     */
    static String eventName;
}

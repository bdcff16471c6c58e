/*
 * Keeps one process-wide instance that holds the session identity set by initLog, plus a single
 * self-rescheduling Runnable that reports role online time through TrackReporter. Starting always
 * cancels the previous task first, so at most one schedule runs through these methods. Stopping
 * removes the pending post and forgets the task.
 */
package com.dalterio.module.adlogevent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dalterio.framework.log.LogUtils;
import com.dalterio.module.track.TrackReporter;

/**
 * 角色在线时长上报：登录后 initLog 记下应用、渠道、设备与用户，角色进入游戏后
 * startSchedulerGameOnlineUpload 每隔 {@link #UPLOAD_INTERVAL_MS} 上报一次该角色在线
 * （埋点节点 role-online，附带本次累计在线秒数），直到 stopGameOnlineUpload。
 */
public class RSAppLogImpl {

    private static final String TAG = "RSAppLogImpl";
    /** 在线上报间隔 */
    public static final long UPLOAD_INTERVAL_MS = 5 * 60 * 1000;

    /**
     * volatile makes the double-checked locking in getInstance safe, so another thread never sees
     * a partly constructed instance.
     */
    private static volatile RSAppLogImpl instance;
    /**
     * Bound to the main looper, so every upload runs on the main thread whichever thread started
     * the schedule.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private String appId;
    private String channelId;
    private String subChannelId;
    private String deviceId;
    private String oaid;
    private String uid;
    private boolean debug;
    private Runnable uploadTask;

    private RSAppLogImpl() {
    }

    public static RSAppLogImpl getInstance() {
        if (instance == null) {
            synchronized (RSAppLogImpl.class) {
                if (instance == null) {
                    instance = new RSAppLogImpl();
                }
            }
        }
        return instance;
    }

    /**
     * 登录成功后记下本次会话的应用、渠道、设备与用户
     */
    public void initLog(Context context, String appId, String channelId, String subChannelId,
                        String deviceId, String oaid, String uid, boolean debug) {
        this.appId = appId;
        this.channelId = channelId;
        this.subChannelId = subChannelId;
        this.deviceId = deviceId;
        this.oaid = oaid;
        this.uid = uid;
        this.debug = debug;
        log("initLog uid --> " + uid);
    }

    /**
     * 开始（或以新角色重新开始）在线上报。initLog 之前调用时不上报。
     */
    public void startSchedulerGameOnlineUpload(final Context context, final String roleId, final String roleName,
                                                final String serverId, final String serverName) {
        stopGameOnlineUpload(context);
        // A null uid means initLog has not run or was given no uid. The earlier task is already
        // stopped by then, so an early call still cancels a running upload.
        if (uid == null) {
            log("startSchedulerGameOnlineUpload before initLog, skipped.");
            return;
        }
        final Context appContext = context.getApplicationContext();
        // Captured once per start. For example, the third run, about 15 minutes in, reports
        // online_seconds near 900.
        final long startTime = System.currentTimeMillis();
        uploadTask = new Runnable() {
            @Override
            public void run() {
                // Integer division drops the milliseconds, so 299999 ms counts as 299 seconds.
                long onlineSeconds = (System.currentTimeMillis() - startTime) / 1000;
                // appId, channel, device and uid are read from the fields on each run, so a later
                // initLog changes later uploads. The role and server values stay fixed for this
                // schedule.
                String ext = "app_id=" + appId + "&cch_id=" + channelId + "&sub_cch_id=" + subChannelId
                        + "&device_id=" + deviceId + "&oaid=" + oaid + "&role_id=" + roleId
                        + "&role_name=" + roleName + "&server_name=" + serverName
                        + "&online_seconds=" + onlineSeconds;
                TrackReporter.trackSessionNode(appContext, uid, "role", "online", "role-online", serverId, uid, false, ext);
                log("online upload --> " + ext);
                // Reposting the same Runnable keeps uploadTask pointing at the pending callback,
                // so removeCallbacks in stopGameOnlineUpload can cancel it.
                handler.postDelayed(this, UPLOAD_INTERVAL_MS);
            }
        };
        // The first upload comes only after one full interval, so a role that leaves within five
        // minutes reports nothing.
        handler.postDelayed(uploadTask, UPLOAD_INTERVAL_MS);
    }

    /**
     * 停止在线上报
     */
    public void stopGameOnlineUpload(Context context) {
        if (uploadTask != null) {
            handler.removeCallbacks(uploadTask);
            uploadTask = null;
        }
    }

    private void log(String msg) {
        // debug is false until initLog sets it, so messages logged before initLog, such as the
        // skip notice, are dropped.
        if (debug) {
            LogUtils.log(TAG, msg);
        }
    }
}

/*
 * Turns flow events and errors into upload records and queues them for reporting. Both public
 * entry points drop the call when context is null. They build a PropertiesInfo through
 * baseProperties, add their own fields, then pass it to enqueue with a record type. enqueue wraps
 * the properties in a CollectRecord stamped with app, channel and version values and the current
 * time, and creates the shared CollectManager on first use. stop shuts that manager down and
 * clears it; both methods are synchronized on the class, so a report and a stop never interleave
 * on the manager field.
 */
package com.dalterio.module.datacollect;

import android.content.Context;
import android.text.TextUtils;

import com.dalterio.framework.config.ActivityUtils;
import com.dalterio.framework.utils.TimeUtils;
import com.dalterio.module.datacollect.model.AttachData;
import com.dalterio.module.datacollect.model.CollectRecord;
import com.dalterio.module.datacollect.model.DeviceInfo;
import com.dalterio.module.datacollect.model.ErrorInfoBuilder;
import com.dalterio.module.datacollect.model.NetReqInfo;
import com.dalterio.module.datacollect.model.PropertiesInfo;
import com.dalterio.module.datacollect.model.UserInfo;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 日志采集入口：把节点和错误组成一条记录，交给 CollectManager 排队上报
 */
public class LogCollectCore {

    /** 记录类型：流程节点 */
    static final String TYPE_NODE = "node";
    /** 记录类型：错误 */
    static final String TYPE_ERROR = "error";
    /** 来源：SDK 自身流程 */
    static final String FROM_SDK = "sdk";
    /** 来源：初始化前的系统环节（隐私协议、域名、服务器时间等） */
    static final String FROM_SYSTEM = "system";

    /**
     * Created lazily by enqueue and cleared by stop, and guarded by the class lock because both
     * methods that touch it are static synchronized. After stop, the next enqueue calls
     * CollectManager.getInstance again.
     */
    private static CollectManager manager;

    /**
     * 采集流程节点
     *
     * @param reason    区服id（角色、支付节点），其余为空
     * @param ext       附带数据
     * @param extraInfo 节点说明
     */
    public static void onEvenTrackingNode(Context context, String sessionId, String sceneId, String stageId,
                                          String action, String reason, String ext, boolean isSdkErr,
                                          String extraInfo) {
        if (context == null) {
            // a page already released reports with no context: nothing to read the device from
            return;
        }
        // reason ends up as the server id inside properties. This is separate from the user_info
        // server id, which baseProperties reads from ActivityUtils.
        PropertiesInfo properties = baseProperties(context, sceneId, stageId, action)
                .setServerId(reason)
                .setMessage(extraInfo);
        // ext is attached only when non-empty, so both null and "" leave attach data unset.
        if (!TextUtils.isEmpty(ext)) {
            properties.setAttachData(new AttachData().setCallData(ext));
        }
        enqueue(context, sessionId, TYPE_NODE, isSdkErr, properties);
    }

    /**
     * 采集错误
     *
     * @param nodeId    错误类别，如 net-req-error、respdata-code-invalid
     * @param extra     失败的响应
     * @param rstrace   附带数据
     * @param message   请求地址
     * @param extralog  请求参数
     * @param extraInfo 错误说明
     */
    public static void onEvenTrackingError(Context context, String sessionId, String sceneId, String stageId,
                                           String activeId, String nodeId, ErrorInfoBuilder extra, String rstrace,
                                           String message, HashMap<String, String> extralog, boolean isSdkErr,
                                           String extraInfo) {
        if (context == null) {
            // a page already released reports with no context: nothing to read the device from
            return;
        }
        // Error records put activeId in the action-id slot. nodeId becomes the category, message
        // the API URI, and extra the failed response, which is passed on as given without a null
        // check.
        PropertiesInfo properties = baseProperties(context, sceneId, stageId, activeId)
                .setCategory(nodeId)
                .setApiUri(message)
                .setNetResp(extra)
                .setMessage(extraInfo);
        // The parameter map is turned into JSON text; for example, a map of a to 1 becomes
        // {"a":"1"}. A null map leaves net_req unset, while an empty map still writes "{}".
        if (extralog != null) {
            properties.setNetReq(new NetReqInfo().setType("http").setData(new JSONObject(extralog).toString()));
        }
        if (!TextUtils.isEmpty(rstrace)) {
            properties.setAttachData(new AttachData().setCallData(rstrace));
        }
        enqueue(context, sessionId, TYPE_ERROR, isSdkErr, properties);
    }

    /**
     * 停止上报；未上报成功的记录留在重试队列文件中
     */
    public static synchronized void stop(Context context) {
        // The null check turns stop into a no-op when nothing was ever queued or stop has already
        // run.
        if (manager != null) {
            manager.shutdown();
            manager = null;
        }
    }

    /**
     * Reads the device id, the user and role values and the Build values at call time. Each record
     * therefore carries a snapshot taken when the event happened, not when it is uploaded.
     */
    private static PropertiesInfo baseProperties(Context context, String sceneId, String stageId, String actionId) {
        return new PropertiesInfo()
                .setSceneId(sceneId)
                .setChildSceneId(stageId)
                .setActionId(actionId)
                .setDeviceId(ActivityUtils.getDeviceId(context))
                .setUserInfo(new UserInfo()
                        .setUid(ActivityUtils.getUid(context))
                        .setRoleId(ActivityUtils.getRoleId(context))
                        .setRoleName(ActivityUtils.getRoleName(context))
                        .setRoleLevel(ActivityUtils.getRoleLevel(context))
                        .setServerId(ActivityUtils.getServerId(context)))
                .setDeviceInfo(DeviceInfo.current());
    }

    private static synchronized void enqueue(Context context, String sessionId, String type, boolean isSdkErr,
                                             PropertiesInfo properties) {
        // isSdkErr true marks the record as from "sdk", false as from "system". The timestamp is
        // the current time in milliseconds, written as a decimal string.
        CollectRecord record = new CollectRecord(sessionId, isSdkErr ? FROM_SDK : FROM_SYSTEM,
                ActivityUtils.getSdkVersion(context), type, ActivityUtils.getChannelId(context),
                ActivityUtils.getAppId(context), ActivityUtils.getVersionName(context),
                String.valueOf(TimeUtils.currentTimeMillis()), properties);
        if (manager == null) {
            // The application context is handed over so that the long-lived manager does not hold
            // on to the reporting page.
            manager = CollectManager.getInstance(context.getApplicationContext());
        }
        manager.enqueue(record);
    }
}

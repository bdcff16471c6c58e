/*
 * Carries one log record through queueing, persistence and upload. Every field except the retry
 * count is fixed at construction. The count changes only through synchronized methods, so threads
 * that retry and threads that serialize the record see a consistent number. toJson and fromJson
 * convert to and from the snake_case upload form, and a write followed by a read keeps the retry
 * count.
 */
package com.dalterio.module.datacollect.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One collected log record: the upload fields and its properties. The retry count is kept with
 * the record so that it survives a reload of the retry queue.
 */
public class CollectRecord {
    private final String sessionId;
    private final String from;
    private final String callerVer;
    private final String type;
    private final String cchId;
    private final String appId;
    private final String ver;
    /** 采集时间，毫秒 */
    private final String timestamp;
    private final PropertiesInfo properties;
    /**
     * Starts at 0 for a new record; only incrementRetry and fromJson change it.
     */
    private int retryCount;

    public CollectRecord(String sessionId, String from, String callerVer, String type, String cchId,
                         String appId, String ver, String timestamp, PropertiesInfo properties) {
        this.sessionId = sessionId;
        this.from = from;
        this.callerVer = callerVer;
        this.type = type;
        this.cchId = cchId;
        this.appId = appId;
        this.ver = ver;
        this.timestamp = timestamp;
        this.properties = properties;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getFrom() {
        return from;
    }

    public String getCallerVer() {
        return callerVer;
    }

    public String getType() {
        return type;
    }

    public String getCchId() {
        return cchId;
    }

    public String getAppId() {
        return appId;
    }

    public String getVer() {
        return ver;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public PropertiesInfo getProperties() {
        return properties;
    }

    public synchronized int getRetryCount() {
        return retryCount;
    }

    /**
     * No upper bound is applied here, so any retry limit has to be checked by the caller through
     * getRetryCount.
     */
    public synchronized void incrementRetry() {
        retryCount++;
    }

    @Override
    public String toString() {
        // Gives the same JSON text that toJson builds, so log output matches the stored form.
        return String.valueOf(toJson(this));
    }

    public static JSONObject toJson(CollectRecord record) {
        JSONObject obj = new JSONObject();
        // A JSONException is only printed, so the returned object may hold just the keys written
        // before the failure.
        try {
            obj.put("session_id", record.sessionId);
            obj.put("from", record.from);
            obj.put("caller_ver", record.callerVer);
            obj.put("type", record.type);
            obj.put("cch_id", record.cchId);
            obj.put("app_id", record.appId);
            obj.put("ver", record.ver);
            obj.put("timestamp", record.timestamp);
            obj.put("retry_count", record.getRetryCount());
            obj.put("properties", PropertiesInfo.toJson(record.properties));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * Returns null when the object is null or its properties cannot be read back.
     */
    public static CollectRecord fromJson(JSONObject obj) {
        if (obj == null) {
            return null;
        }
        JSONObject props = obj.optJSONObject("properties");
        // A record whose properties are missing or unreadable is discarded by returning null, even
        // when its other fields are present.
        PropertiesInfo properties = props == null ? null : PropertiesInfo.fromJson(props);
        if (properties == null) {
            return null;
        }
        // Unlike the nested model classes, these calls use optString without a fallback. An absent
        // key therefore becomes an empty string rather than null.
        CollectRecord record = new CollectRecord(obj.optString("session_id"), obj.optString("from"),
                obj.optString("caller_ver"), obj.optString("type"), obj.optString("cch_id"),
                obj.optString("app_id"), obj.optString("ver"), obj.optString("timestamp"), properties);
        // A missing retry_count reads as 0. The field is set directly because the record has not
        // yet been handed to any other thread.
        record.retryCount = obj.optInt("retry_count");
        return record;
    }
}

/*
 * A plain holder with no logic: every field is a String with a getter and setter and no checks, so
 * any field may be null. ReportApi.post turns each field into a form parameter and sends null as
 * "". ReportCache keys its store by getTime() and writes each entry to JSON with empty fields
 * skipped; on reading back, only the keys present are set, so a field that was "" comes back as
 * null.
 */
package com.dalterio.module.trackcore.bean;

/**
 * One track event as it is sent and stored: the ids, the event name, the time (server ms, also
 * the key of the store) and the base64 protobuf of the event in the field of its kind; the other
 * payload fields are "".
 */
public class TrackInfos {

    /**
     * Compared only as a string, both as the store key and as the outer JSON key in the file;
     * ReportApi sends it unchanged as the "time" form field.
     */
    private String time;
    /**
     * Chooses the request path: the report methods of ReportApi use fixed paths that equal these
     * names, and retryReport appends this value, trimmed, to TRACK_URL. ReportCache.report also
     * switches on it to pick which payload field to decode for the log.
     */
    private String trackEvent;
    private String appId;
    private String cchId;
    private String basicInfoStr;
    private String deviceActiveInfoStr;
    private String sdkDotInfoStr;
    private String sdkRunLogInfoStr;
    private String sdkRunErrInfoStr;
    private String roleInfoStr;
    private String gyroInfoStr;
    private String sdkRoleTaskStr;
    private String sdkTomorrowLoginLogStr;
    private String sdkClientNetworkSonarStr;
    private String channelSdkDotStr;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTrackEvent() {
        return trackEvent;
    }

    public void setTrackEvent(String trackEvent) {
        this.trackEvent = trackEvent;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getCchId() {
        return cchId;
    }

    public void setCchId(String cchId) {
        this.cchId = cchId;
    }

    public String getBasicInfoStr() {
        return basicInfoStr;
    }

    public void setBasicInfoStr(String basicInfoStr) {
        this.basicInfoStr = basicInfoStr;
    }

    public String getDeviceActiveInfoStr() {
        return deviceActiveInfoStr;
    }

    public void setDeviceActiveInfoStr(String deviceActiveInfoStr) {
        this.deviceActiveInfoStr = deviceActiveInfoStr;
    }

    public String getSdkDotInfoStr() {
        return sdkDotInfoStr;
    }

    public void setSdkDotInfoStr(String sdkDotInfoStr) {
        this.sdkDotInfoStr = sdkDotInfoStr;
    }

    public String getSdkRunLogInfoStr() {
        return sdkRunLogInfoStr;
    }

    public void setSdkRunLogInfoStr(String sdkRunLogInfoStr) {
        this.sdkRunLogInfoStr = sdkRunLogInfoStr;
    }

    public String getSdkRunErrInfoStr() {
        return sdkRunErrInfoStr;
    }

    public void setSdkRunErrInfoStr(String sdkRunErrInfoStr) {
        this.sdkRunErrInfoStr = sdkRunErrInfoStr;
    }

    public String getRoleInfoStr() {
        return roleInfoStr;
    }

    public void setRoleInfoStr(String roleInfoStr) {
        this.roleInfoStr = roleInfoStr;
    }

    public String getGyroInfoStr() {
        return gyroInfoStr;
    }

    public void setGyroInfoStr(String gyroInfoStr) {
        this.gyroInfoStr = gyroInfoStr;
    }

    public String getSdkRoleTaskStr() {
        return sdkRoleTaskStr;
    }

    public void setSdkRoleTaskStr(String sdkRoleTaskStr) {
        this.sdkRoleTaskStr = sdkRoleTaskStr;
    }

    public String getSdkTomorrowLoginLogStr() {
        return sdkTomorrowLoginLogStr;
    }

    public void setSdkTomorrowLoginLogStr(String sdkTomorrowLoginLogStr) {
        this.sdkTomorrowLoginLogStr = sdkTomorrowLoginLogStr;
    }

    public String getSdkClientNetworkSonarStr() {
        return sdkClientNetworkSonarStr;
    }

    public void setSdkClientNetworkSonarStr(String sdkClientNetworkSonarStr) {
        this.sdkClientNetworkSonarStr = sdkClientNetworkSonarStr;
    }

    public String getChannelSdkDotStr() {
        return channelSdkDotStr;
    }

    public void setChannelSdkDotStr(String channelSdkDotStr) {
        this.channelSdkDotStr = channelSdkDotStr;
    }
}

/*
 * Holds the properties of one collected record: version, scene and action IDs, server, category,
 * API URI, device ID, message, and nested request, response, user, device and attachment objects.
 * Chained setters fill it. The static toJson flattens it into a JSON object with snake_case keys,
 * handing each nested object to that object's own toJson, and fromJson rebuilds it through each
 * nested type's fromJson. CollectManager reads the action ID from it for its log lines.
 */
package com.dalterio.module.datacollect.model;

import android.text.TextUtils;

import com.dalterio.framework.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PropertiesInfo {
    /**
     * Defaults to 1.0, and fromJson resets it to 1.0 regardless of the stored value.
     */
    private String ver = "1.0";
    private String sceneId;            //场景
    private String childSceneId;
    private String actionId;
    private String serverId;
    private String category;
    private String apiUri;
    private NetReqInfo netReq;
    private String deviceId;
    /**
     * Response details are held as an ErrorInfoBuilder and written under the net_resp key.
     */
    private ErrorInfoBuilder netResp;
    private UserInfo userInfo;         //用户信息
    private DeviceInfo deviceInfo;     //设备信息
    /**
     * Starts as an empty string rather than null; toJson omits it while it stays empty.
     */
    private String message = "";
    private AttachData attachData;

    public String getActionId() {
        return actionId;
    }

    public String getApiUri() {
        return apiUri;
    }

    public PropertiesInfo setCategory(String category) {
        this.category = category;
        return this;
    }

    public String getCategory() {
        return category;
    }

    public PropertiesInfo setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    public PropertiesInfo setSceneId(String sceneId) {
        this.sceneId = sceneId;
        return this;
    }

    public String getMessage() {
        return message;
    }

    public PropertiesInfo setVer(String ver) {
        this.ver = ver;
        return this;
    }

    public ErrorInfoBuilder getNetResp() {
        return netResp;
    }

    public String getSceneId() {
        return sceneId;
    }

    public String getServerId() {
        return serverId;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public String getVer() {
        return ver;
    }

    /**
     * Nested objects are printed through their own toString, and any that are null print as null.
     */
    @Override
    public String toString() {
        return "PropertiesInfo{" +
                "ver='" + ver + '\'' +
                ", scene_id='" + sceneId + '\'' +
                ", child_scene_id='" + childSceneId + '\'' +
                ", action_id='" + actionId + '\'' +
                ", server_id='" + serverId + '\'' +
                ", category='" + category + '\'' +
                ", api_uri='" + apiUri + '\'' +
                ", net_req=" + netReq +
                ", device_id='" + deviceId + '\'' +
                ", net_resp=" + (netResp != null ? netResp.toString() : null) +
                ", user_info=" + (userInfo != null ? userInfo.toString() : null) +
                ", device_info=" + (deviceInfo != null ? deviceInfo.toString() : null) +
                ", message='" + message + '\'' +
                ", attach_data=" + (attachData != null ? attachData.toString() : null) +
                '}';
    }

    public PropertiesInfo setActionId(String actionId) {
        this.actionId = actionId;
        return this;
    }

    public PropertiesInfo setApiUri(String apiUri) {
        this.apiUri = apiUri;
        return this;
    }

    public AttachData getAttachData() {
        return attachData;
    }

    public PropertiesInfo setChildSceneId(String childSceneId) {
        this.childSceneId = childSceneId;
        return this;
    }

    public String getChildSceneId() {
        return childSceneId;
    }

    public PropertiesInfo setMessage(String message) {
        this.message = message;
        return this;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public PropertiesInfo setServerId(String serverId) {
        this.serverId = serverId;
        return this;
    }

    public NetReqInfo getNetReq() {
        return netReq;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public PropertiesInfo setNetReq(NetReqInfo netReq) {
        this.netReq = netReq;
        return this;
    }

    public PropertiesInfo setNetResp(ErrorInfoBuilder netResp) {
        this.netResp = netResp;
        return this;
    }

    public PropertiesInfo setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
        return this;
    }

    public PropertiesInfo setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
        return this;
    }

    public PropertiesInfo setAttachData(AttachData attachData) {
        this.attachData = attachData;
        return this;
    }

    /**
     * Static and null-tolerant: a null info yields null rather than an empty JSON object.
     */
    public static JSONObject toJson(PropertiesInfo info){
        if(info == null){
            return null;
        }
        JSONObject obj = new JSONObject();
        try{
            // The version and the scene, child scene and action IDs are put unconditionally,
            // unlike the fields below, which are written only when non-empty or non-null.
            obj.put("ver", info.getVer());
            obj.put("scene_id", info.getSceneId());
            obj.put("child_scene_id", info.getChildSceneId());
            obj.put("action_id", info.getActionId());

            if(!TextUtils.isEmpty(info.getServerId())){
                obj.put("server_id", info.getServerId());
            }
            if(!TextUtils.isEmpty(info.getCategory())){
                obj.put("category", info.getCategory());
            }
            if(!TextUtils.isEmpty(info.getApiUri())){
                obj.put("api_uri", info.getApiUri());
            }

            // Nested objects are serialized by their own toJson, so their key names and omission
            // rules come from those classes.
            if(info.getNetReq() != null){
                obj.put("net_req", info.getNetReq().toJson());
            }

            if(!TextUtils.isEmpty(info.getDeviceId())){
                obj.put("device_id", info.getDeviceId());
            }

            if(info.getNetResp() != null){
                obj.put("net_resp", info.getNetResp().toJson());
            }

            if(info.getUserInfo() != null){
                obj.put("user_info", info.getUserInfo().toJson());
            }

            if(info.getDeviceInfo() != null){
                obj.put("device_info", info.getDeviceInfo().toJson());
            }

            if(!TextUtils.isEmpty(info.getMessage())){
                obj.put("message", info.getMessage());
            }

            if(info.getDeviceInfo() != null){
                obj.put("device_info", info.getDeviceInfo().toJson());
            }

            if(info.getAttachData() != null){
                obj.put("attach_data", info.getAttachData().toJson());
            }

        } catch (JSONException e) {
            // A JSONException stops at the put that failed, and the object with the keys already
            // written is still returned.
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * Reads every key toJson writes except ver. NetReqInfo.fromJson and AttachData.fromJson return
     * null on error, which leaves that field null while the rest of the properties are still
     * built.
     */
    public static PropertiesInfo fromJson(JSONObject obj){

        try{

            String sceneId = JsonUtils.getString(obj, "scene_id");
            String childSceneId = JsonUtils.getString(obj, "child_scene_id");
            String actionId = JsonUtils.getString(obj, "action_id");
            String serverId = JsonUtils.getString(obj, "server_id");
            String category = JsonUtils.getString(obj, "category");
            String apiUri = JsonUtils.getString(obj, "api_uri");
            NetReqInfo netReq = NetReqInfo.fromJson(JsonUtils.getJSONObject(obj, "net_req"));
            String deviceId = JsonUtils.getString(obj, "device_id");
            ErrorInfoBuilder netResp = ErrorInfoBuilder.fromJson(JsonUtils.getJSONObject(obj, "net_resp"));
            UserInfo userInfo = UserInfo.fromJson(JsonUtils.getJSONObject(obj, "user_info"));
            DeviceInfo deviceInfo = DeviceInfo.fromJson(JsonUtils.getJSONObject(obj, "device_info"));
            String message = JsonUtils.getString(obj, "message");
            AttachData attachData = AttachData.fromJson(JsonUtils.getJSONObject(obj, "attach_data"));

            // Version is always set to 1.0 here, so a round trip through toJson and fromJson does
            // not keep any other ver value.
            return new PropertiesInfo()
                    .setVer("1.0")
                    .setSceneId(sceneId)
                    .setChildSceneId(childSceneId)
                    .setActionId(actionId)
                    .setServerId(serverId)
                    .setCategory(category)
                    .setApiUri(apiUri)
                    .setNetReq(netReq)
                    .setNetResp(netResp)
                    .setDeviceId(deviceId)
                    .setUserInfo(userInfo)
                    .setDeviceInfo(deviceInfo)
                    .setMessage(message)
                    .setAttachData(attachData);

        } catch (Exception e) {
            // Any exception escaping the reads above turns the whole result into null.
            e.printStackTrace();
        }
        return null;
    }
}

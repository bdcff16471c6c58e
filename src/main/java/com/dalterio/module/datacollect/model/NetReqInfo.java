/*
 * Describes a network request (type, method, timeout and retry options, and a data payload)
 * attached to a record, and converts it to and from a JSON object. toJson writes the options as a
 * nested option object and embeds the data string as a nested JSON object. fromJson reads data
 * back through JsonUtils.getString and, when it succeeds, always rebuilds a NetOption.
 */
package com.dalterio.module.datacollect.model;

import android.text.TextUtils;

import com.dalterio.framework.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class NetReqInfo {
    private String type;
    private String method;
    private NetOption option;
    private String data;

    public NetReqInfo setOption(NetOption option) {
        this.option = option;
        return this;
    }

    public NetReqInfo setMethod(String method) {
        this.method = method;
        return this;
    }

    public NetReqInfo setType(String type) {
        this.type = type;
        return this;
    }

    public NetOption getOption() {
        return option;
    }

    public String getType() {
        return type;
    }

    @Override
    public String toString() {
        return "NetReqInfo{" +
                "type='" + type + '\'' +
                ", method='" + method + '\'' +
                ", option=" + option +
                ", data='" + data + '\'' +
                '}';
    }

    public NetReqInfo setData(String data) {
        this.data = data;
        return this;
    }

    public String getData() {
        return data;
    }

    public String getMethod() {
        return method;
    }

    public JSONObject toJson(){
        JSONObject obj = new JSONObject();
        try{
            if(!TextUtils.isEmpty(type)){
                obj.put("type", type);
            }
            if(!TextUtils.isEmpty(method)){
                obj.put("method", method);
            }

            // The option object is written whenever option is non-null, so an option whose two
            // values are both empty still produces an empty option object.
            if(option != null){
                JSONObject optionObj = new JSONObject();
                if(!TextUtils.isEmpty(option.timeout)){
                    optionObj.put("timeout", option.timeout);
                }
                if(!TextUtils.isEmpty(option.retryTimes)){
                    optionObj.put("retry_times", option.retryTimes);
                }

                obj.put("option", optionObj);
            }

            // data must hold the text of a JSON object; if parsing it throws, the exception is
            // caught and the returned object keeps the type, method and option already put,
            // without data.
            if(!TextUtils.isEmpty(data)){
                obj.put("data", new JSONObject(data));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * Options are read from the nested option object under timeout and retry_times; any exception
     * returns null, and on success the result always carries a NetOption even when the input had
     * no option values.
     */
    public static NetReqInfo fromJson(JSONObject obj){
        try {
            String type = JsonUtils.getString(obj, "type");
            String method = JsonUtils.getString(obj, "method");
            JSONObject option = JsonUtils.getJSONObject(obj, "option");
            String timeout = JsonUtils.getString(option, "timeout");
            String retryTimes = JsonUtils.getString(option, "retry_times");

            String data = JsonUtils.getString(obj, "data");

            return new NetReqInfo()
                    .setType(type)
                    .setMethod(method)
                    .setData(data)
                    .setOption(new NetOption(timeout, retryTimes));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Plain holder with public string fields, so timeout and retry counts are kept as text and
     * written only when non-empty.
     */
    public static class NetOption {
        public String timeout;
        public String retryTimes;

        public NetOption(String timeout, String retryTimes) {
            this.timeout = timeout;
            this.retryTimes = retryTimes;
        }
    }
}

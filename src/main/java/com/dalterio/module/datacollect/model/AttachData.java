/*
 * Holds the file, line, stack trace and call data strings attached to a record, with chained
 * setters, and converts them to and from a JSON object using the keys file, line, stack_trace and
 * call_data.
 */
package com.dalterio.module.datacollect.model;

import android.text.TextUtils;

import com.dalterio.framework.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AttachData {
    private String file;
    private String line;
    private String stackTrace;
    private String callData;

    public AttachData setCallData(String callData) {
        this.callData = callData;
        return this;
    }

    public AttachData setFile(String file) {
        this.file = file;
        return this;
    }

    public String getFile() {
        return file;
    }

    public String getLine() {
        return line;
    }

    public String getStackTrace() {
        return stackTrace;
    }

    /**
     * Labels mirror the JSON keys, but unlike toJson this prints empty and null fields, the latter
     * as the text null.
     */
    @Override
    public String toString() {
        return "AttachData{" +
                "file='" + file + '\'' +
                ", line='" + line + '\'' +
                ", stack_trace='" + stackTrace + '\'' +
                ", call_data='" + callData + '\'' +
                '}';
    }

    /**
     * Empty or null fields are left out, so an AttachData with nothing set yields an empty object
     * rather than keys with blank values.
     */
    public JSONObject toJson(){
        JSONObject obj = new JSONObject();
        try{
            if(!TextUtils.isEmpty(file)){
                obj.put("file", file);
            }
            if(!TextUtils.isEmpty(line)){
                obj.put("line", line);
            }
            if(!TextUtils.isEmpty(stackTrace)){
                obj.put("stack_trace", stackTrace);
            }

            if(!TextUtils.isEmpty(callData)){
                obj.put("call_data", callData);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    public String getCallData() {
        return callData;
    }

    public AttachData setLine(String line) {
        this.line = line;
        return this;
    }

    public AttachData setStackTrace(String stackTrace) {
        this.stackTrace = stackTrace;
        return this;
    }

    /**
     * Reads the same four keys toJson writes; any exception while reading is printed and turns the
     * whole result into null, which PropertiesInfo.fromJson stores as a missing attachment.
     */
    public static AttachData fromJson(JSONObject obj){
        try {
            return new AttachData()
                    .setFile(JsonUtils.getString(obj, "file"))
                    .setLine(JsonUtils.getString(obj, "line"))
                    .setStackTrace(JsonUtils.getString(obj, "stack_trace"))
                    .setCallData(JsonUtils.getString(obj, "call_data"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

}

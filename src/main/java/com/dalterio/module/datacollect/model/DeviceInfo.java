/*
 * Captures the brand, model, OS release and API level for a record, and converts them to and from
 * JSON. current() reads the Build values fresh on each call, and the setters return this so calls
 * can chain. toJson skips empty values and fromJson maps absent keys back to null, so an empty
 * string does not survive a round trip: it comes back as null.
 */
package com.dalterio.module.datacollect.model;

import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device a record was collected on (device_info).
 */
public class DeviceInfo {
    private String brand;
    private String model;
    private String osVer;
    private String sdkInt;

    /**
     * The values of the device this runs on.
     */
    public static DeviceInfo current() {
        return new DeviceInfo()
                .setBrand(Build.BRAND)
                .setModel(Build.MODEL)
                .setOsVer(Build.VERSION.RELEASE)
                .setSdkInt(String.valueOf(Build.VERSION.SDK_INT));
    }

    public DeviceInfo setBrand(String brand) {
        this.brand = brand;
        return this;
    }

    public DeviceInfo setModel(String model) {
        this.model = model;
        return this;
    }

    public DeviceInfo setOsVer(String osVer) {
        this.osVer = osVer;
        return this;
    }

    public DeviceInfo setSdkInt(String sdkInt) {
        this.sdkInt = sdkInt;
        return this;
    }

    @Override
    public String toString() {
        // Uses the JSON key spellings, but prints unset fields as null instead of leaving them out
        // as toJson does.
        return "DeviceInfo{" +
                "brand='" + brand + '\'' +
                ", model='" + model + '\'' +
                ", os_ver='" + osVer + '\'' +
                ", sdk_int='" + sdkInt + '\'' +
                '}';
    }

    /**
     * Only non-empty fields are written.
     */
    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        try {
            // Uses the package-private helper in UserInfo, so the empty-value rule is the same for
            // both classes.
            UserInfo.putIfSet(obj, "brand", brand);
            UserInfo.putIfSet(obj, "model", model);
            UserInfo.putIfSet(obj, "os_ver", osVer);
            UserInfo.putIfSet(obj, "sdk_int", sdkInt);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * Returns null for a null object.
     */
    public static DeviceInfo fromJson(JSONObject obj) {
        if (obj == null) {
            return null;
        }
        return new DeviceInfo()
                .setBrand(obj.optString("brand", null))
                .setModel(obj.optString("model", null))
                .setOsVer(obj.optString("os_ver", null))
                .setSdkInt(obj.optString("sdk_int", null));
    }
}

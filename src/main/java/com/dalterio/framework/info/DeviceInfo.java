/*
 * Singleton facade that forwards each device-identifier query to DeviceIdProvider's shared
 * instance, passing the caller's context through unchanged. It holds no state of its own, so
 * whatever DeviceIdProvider returns is what callers get, empty-string cases included.
 */
package com.dalterio.framework.info;

import android.content.Context;

import com.dalterio.module.trackcore.format.DeviceIdProvider;

/**
 * Description: 设备标识
 *
 * 与统计模块共用同一套设备标识（DeviceIdProvider）：设备id首次生成后保存，之后不变；
 * 系统不提供的标识（新系统上的IMEI、MAC）返回空串，不返回 null。
 **/
public class DeviceInfo {

    private static final DeviceInfo INSTANCE = new DeviceInfo();

    private DeviceInfo() {}

    public static DeviceInfo getInstance() {
        return INSTANCE;
    }

    /**
     * @Description: 设备id（持久保存）
     **/
    public String getDeviceId(Context context) {
        // UrlBuilder.buildParams sends this value as device_id.
        return DeviceIdProvider.getInstance().getDeviceId(context);
    }

    public String getImei(Context context) {
        return DeviceIdProvider.getInstance().getImei(context);
    }

    public String getMac(Context context) {
        return DeviceIdProvider.getInstance().getMac(context);
    }

    public String getMacAddress(Context context) {
        return getMac(context);
    }

    public String getAndroidId(Context context) {
        return DeviceIdProvider.getInstance().getAndroidId(context);
    }
}

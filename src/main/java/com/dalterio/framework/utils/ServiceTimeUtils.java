/*
 * Estimates the server clock from the system boot clock. setServiceTime stores the offset between
 * server time and boot time, and getServiceTime adds it back, using the device clock until the
 * first sync.
 */
package com.dalterio.framework.utils;

import android.os.SystemClock;

/**
 * Description: 服务器时间
 *
 * 记下服务器时间与开机计时的差值，之后按开机计时推算当前服务器时间，不受用户改本机时间影响。
 **/
public class ServiceTimeUtils {

    /** 服务器时间（毫秒）减去设置时的开机计时；未设置时为 null */
    private static Long offset = null;

    /**
     * @Description: 记录服务器时间
     * @param serviceTime 服务器时间，毫秒
     **/
    public static synchronized void setServiceTime(long serviceTime) {
        // For example, a server time of 1,000,000 ms recorded at a boot time of 400 stores
        // 999,600, so a later boot time of 1,400 gives 1,001,000.
        offset = serviceTime - SystemClock.elapsedRealtime();
    }

    /**
     * @Description: 当前服务器时间（毫秒）；尚未同步时用本机时间
     **/
    public static synchronized long getServiceTime() {
        if (offset == null) {
            return System.currentTimeMillis();
        }
        return SystemClock.elapsedRealtime() + offset;
    }
}

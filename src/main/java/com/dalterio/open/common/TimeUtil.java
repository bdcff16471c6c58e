/*
 * Pairs a server timestamp with the uptime at sync, then adds the uptime elapsed since; both
 * statics change together under the class lock.
 */
package com.dalterio.open.common;

import android.os.SystemClock;

/**
 * 服务器时间：记录服务器时间与本机开机时长的对应关系，之后按开机时长推算当前服务器时间
 */
public class TimeUtil {

    /** 服务器时间（毫秒），0表示尚未同步 */
    private static long serviceTime = 0;
    /** 同步时的开机时长（毫秒） */
    private static long elapsedAtSync = 0;

    /**
     * 记录服务器时间（毫秒）
     */
    public static synchronized void initServiceTime(long time) {
        serviceTime = time;
        elapsedAtSync = SystemClock.elapsedRealtime();
    }

    /**
     * 当前服务器时间（毫秒），尚未同步时为本机时间
     */
    public static synchronized long getCurrentServiceTime() {
        if (serviceTime <= 0) {
            return System.currentTimeMillis();
        }
        // Synced to 1000000 at uptime 5000, an uptime of 8000 gives 1003000; uptime keeps counting
        // in deep sleep and ignores changes to the device clock.
        return serviceTime + SystemClock.elapsedRealtime() - elapsedAtSync;
    }
}

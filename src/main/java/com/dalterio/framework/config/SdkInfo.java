/*
 * Supplies the session id attached to tracking events, read from ActivityUtils.getLogSessionId.
 */
package com.dalterio.framework.config;

import android.content.Context;

/**
 * Description: SDK打点公共信息
 **/
public class SdkInfo {

    private SdkInfo() {}

    /**
     * @Description: 打点用的会话id
     **/
    public static String getDotParams(Context context) {
        return ActivityUtils.getLogSessionId(context);
    }
}

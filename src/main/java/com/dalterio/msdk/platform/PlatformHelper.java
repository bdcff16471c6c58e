package com.dalterio.msdk.platform;

import android.content.Context;
import android.text.TextUtils;

import com.dalterio.msdk.model.MAppConfig;
import com.dalterio.msdk.model.bean.AppBean;

/**
 * 平台判断：应用配置（sjoys_app.ini 的 platform）给出渠道平台类名时为渠道包，
 * 未给出或给出 SDK 自有平台时为 SDK 自有平台（RaStar 平台）。
 */
public class PlatformHelper {

    /**
     * @return 应用配置的平台类名；未配置时为 SDK 自有平台
     */
    public static String getPlatformClassName(Context context) {
        AppBean appBean = MAppConfig.initConfig(context);
        String name = appBean == null ? null : appBean.getPlatform();
        return TextUtils.isEmpty(name) ? SdkPlatform.class.getName() : name;
    }

    /**
     * 是否为 SDK 自有平台
     */
    public static boolean isRaStarPlatform(Context context) {
        return SdkPlatform.class.getName().equals(getPlatformClassName(context));
    }
}

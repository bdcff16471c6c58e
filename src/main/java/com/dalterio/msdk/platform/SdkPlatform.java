package com.dalterio.msdk.platform;

import com.dalterio.msdk.platform.api.PlatformCore;

/**
 * SDK 自有平台：应用配置未指定渠道平台时使用。它的包走 SDK 自有流程
 * （ActivityUtils.isSelfChannel），渠道钩子保持基类的空实现。
 */
public class SdkPlatform extends PlatformCore {
}

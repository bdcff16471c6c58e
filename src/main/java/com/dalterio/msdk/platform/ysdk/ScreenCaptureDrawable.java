package com.dalterio.msdk.platform.ysdk;

/**
 * 游戏注入的自定义截屏实现（MsdkCore.setScreenCaptureDrawable）。平台保存第一个注入的实现，
 * 渠道平台通过 MsdkBridge.getmScreenCaptureDrawable() 取用。
 */
public interface ScreenCaptureDrawable {
}

/*
 * Keeps one SDK entry object and one platform object, both created on first use. getInstance uses
 * double-checked locking on a volatile field. getPlatform is synchronized on the class and builds
 * the platform by reflection from a class name looked up with MsdkManager.appContext.
 */
package com.dalterio.msdk;

import android.content.Context;

import com.dalterio.msdk.bridge.MsdkManager;
import com.dalterio.msdk.platform.PlatformHelper;
import com.dalterio.msdk.platform.api.PlatformCore;

/**
 * SDK 的入口：游戏通过 SJoyMSDK.getInstance() 调用初始化、登录、支付等（见 MsdkCore）。
 * 初始化完成后，MsdkManager 通过 getPlatform() 取得应用配置指定的平台并把调用交给它。
 */
public class SJoyMSDK extends MsdkCore {

    private static volatile SJoyMSDK instance;
    private static PlatformCore platform;

    private SJoyMSDK() {
        super();
    }

    public static SJoyMSDK getInstance() {
        // The outer check skips the lock once the instance exists; the inner one stops two threads
        // from each creating one.
        if (instance == null) {
            synchronized (SJoyMSDK.class) {
                if (instance == null) {
                    instance = new SJoyMSDK();
                }
            }
        }
        return instance;
    }

    /**
     * 当前平台：应用配置（sjoys_app.ini 的 platform）指定的渠道平台，未指定时为 SDK 自有平台。
     * 第一次调用时按 doInit 传入的上下文创建，并设为 MsdkBridge 的当前平台；之后返回同一个实例。
     *
     * @throws IllegalStateException 配置的平台类不存在或不能创建
     */
    public static synchronized PlatformCore getPlatform() {
        if (platform == null) {
            Context context = MsdkManager.appContext;
            String className = PlatformHelper.getPlatformClassName(context);
            PlatformCore core;
            try {
                // A missing class, a failing no-argument constructor or a wrong type all end in
                // the IllegalStateException below.
                core = (PlatformCore) Class.forName(className).newInstance();
            } catch (Exception e) {
                throw new IllegalStateException("无法创建平台 " + className + "，请检查sjoys_app.ini的platform配置", e);
            }
            core.setPlatform(core);
            // Assigned only after creation succeeds, so a failure leaves platform null and the
            // next call tries again.
            platform = core;
        }
        return platform;
    }
}

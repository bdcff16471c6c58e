/*
 * An Application that stores itself and a per-process session id in static fields during onCreate.
 * Before onCreate runs, or in an app that does not use this class, getInstance returns null and
 * the session id is empty.
 */
package com.dalterio.module;

import android.app.Activity;
import android.app.Application;

import java.util.HashMap;
import java.util.UUID;

/**
 * 游戏可直接使用（或继承）的 Application：保存应用实例，并为本次进程生成会话 id，
 * SDK 的埋点以此区分每次启动。
 */
public class SjoysApplication extends Application {

    private static SjoysApplication instance;
    private static String appSessionId = "";

    /**
     * 测试钩子：设置后，SDK 把每个接口调用与结果告诉它。默认未设置。
     */
    public static RastarTest rastarTest;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // A random UUID without hyphens, 32 hex characters, new on each process start.
        appSessionId = UUID.randomUUID().toString().replace("-", "");
    }

    public static SjoysApplication getInstance() {
        return instance;
    }

    /**
     * 本次进程的会话 id；未使用 SjoysApplication 时为空串
     */
    public static String getAppSessionId() {
        return appSessionId;
    }

    /**
     * 接口调用的测试钩子
     */
    public interface RastarTest {

        void init(Activity activity);

        void startTest(Activity activity);

        void stopTest();

        /**
         * @param action 调用或结果，如 "doInit"、"onInitSuccess(初始化成功)"
         */
        void notifyChange(String action);

        void notifyRoleChange(String action, HashMap<String, String> infos);
    }
}

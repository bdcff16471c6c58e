/*
 * Opens a URL in a web Activity that is started by class name. The URL and page type travel as
 * Intent extras, and nothing is started for a null context or an empty URL.
 */
package com.dalterio.framework.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

/**
 * Description: 用 SDK 的公共网页页面（module.common.CommonWebActivity）打开地址
 *
 * 页面按类名启动，工具层不依赖页面所在的模块；附加参数与页面读取的 webUrl、web_type 一致。
 **/
public class WebViewUtils {

    private static final String WEB_ACTIVITY = "com.dalterio.module.common.CommonWebActivity";
    private static final String EXTRA_WEB_URL = "webUrl";
    private static final String EXTRA_WEB_TYPE = "web_type";

    /**
     * @Description: 打开网页，空地址不处理
     * @param context 上下文，不是 Activity 时以新任务启动
     * @param url 地址
     * @param webType 页面类型，如 web_type_common、web_type_customer_service
     **/
    public static void openWeb(Context context, String url, String webType) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent();
        // The class is resolved in the context's own package. If no such Activity is declared
        // there, startActivity throws ActivityNotFoundException, which is not caught here.
        intent.setClassName(context, WEB_ACTIVITY);
        intent.putExtra(EXTRA_WEB_URL, url);
        intent.putExtra(EXTRA_WEB_TYPE, webType);
        // Starting an Activity from a context that is not an Activity, such as the application
        // context, requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}

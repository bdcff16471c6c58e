package com.dalterio.framework.webview;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.dalterio.framework.config.ActivityUtils;
import com.dalterio.module.login.config.SdkConfig;

/**
 * The SDK's JS bridge: the common bridge plus the SDK's own ids and the login token. Those are
 * handed out only while the switch is on; SdkWebViewHolder turns it on for pages whose host is
 * in the allow list and off for any other page.
 */
public abstract class SdkWebBridge extends CommonWebBridge {

    private volatile boolean sdkInterfaceSwitch = false;

    public SdkWebBridge(Context context) {
        super(context);
    }

    public void setSdkInterfaceSwitch(boolean on) {
        sdkInterfaceSwitch = on;
    }

    @JavascriptInterface
    public String getSDKAppID() {
        return sdkInterfaceSwitch ? ActivityUtils.getAppId(mContext) : "";
    }

    @JavascriptInterface
    public String getSDKCCHID() {
        return sdkInterfaceSwitch ? ActivityUtils.getChannelId(mContext) : "";
    }

    @JavascriptInterface
    public String getSDKMDID() {
        return sdkInterfaceSwitch ? ActivityUtils.getMediaId(mContext) : "";
    }

    @JavascriptInterface
    public String getSDKAccessToken() {
        return sdkInterfaceSwitch ? ActivityUtils.getAccessToken(mContext) : "";
    }

    /**
     * The user info of the current login, still encrypted as the server sent it.
     */
    @JavascriptInterface
    public String getUInfo() {
        return sdkInterfaceSwitch && SdkConfig.uinfo != null ? SdkConfig.uinfo : "";
    }
}

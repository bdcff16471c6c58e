package com.dalterio.framework.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * The SDK's WebView: JavaScript and DOM storage on, pages laid out to the view's width.
 */
public class SdkWebView extends WebView {

    @SuppressLint("SetJavaScriptEnabled")
    public SdkWebView(Context context) {
        super(context);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
    }

    public void setSdkWebChromeClient(SdkWebChromeClient client) {
        setWebChromeClient(client);
    }

    public void setSdkWebViewClient(SdkWebViewClient client) {
        setWebViewClient(client);
    }

    /**
     * Exposes the bridge to the page's JavaScript as window.&lt;name&gt;.
     */
    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
    public void setJSObj(String name, SdkWebBridge bridge) {
        addJavascriptInterface(bridge, name);
    }
}

/*
 * Builds and owns a WebView screen. It inflates either the plain or the transparent layout, puts a
 * new SdkWebView into the content area, and switches between web content, a loading overlay and a
 * network-error panel as page events arrive. Lifecycle and error events from SdkWebViewClient and
 * SdkWebChromeClient are forwarded to the optional StatusCallback and GlobalStatusCallback. On
 * each page start, the URL's host is checked against a comma-separated allow list, and the result
 * sets the bridge's SDK interface switch for that page. The constructors must run initView before
 * initWebView, because the WebView is added to a container found in initView.
 */
package com.dalterio.framework.webview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.dalterio.framework.config.ActivityUtils;
import com.dalterio.framework.config.BallImageConfig;
import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.framework.view.loading.AVLoadingIndicatorView;
import com.dalterio.module.login.config.SdkConfig;
import com.dalterio.module.track.DotConstants;
import com.dalterio.module.track.TrackReporter;
import com.dalterio.open.common.NetworkUtils;

import java.util.Locale;

public class SdkWebViewHolder {

    private static final String TAG = "RaStarSdkWebView";

    private View holderView;

    private RelativeLayout webContentRl;

    private Button refreshBtn;

    private SdkWebView mSdkWebView;
    private SdkWebChromeClient mSdkWebChromeClient;
    private SdkWebViewClient mSdkWebViewClient;
    /**
     * Deprecated listener kept alongside globalStatusCallback; both receive the focus and load
     * events, but only the global one receives errors.
     */
    private StatusCallback statusCallback;
    private GlobalStatusCallback globalStatusCallback;
    private Context mContext;
    private RelativeLayout loadingRl;
    private RelativeLayout netErrorRl;
    /**
     * Set by setWebJSObj and null until then; while it is null, page starts set no interface
     * switch.
     */
    private SdkWebBridge mSdkWebBridge;
    /**
     * Selects the transparent layout. It must be set before initView runs, which is why the second
     * constructor assigns it first.
     */
    private boolean isTran = false;

    private AVLoadingIndicatorView avLoadingIndicatorView;

    public SdkWebViewHolder(Context context) {
        mContext = context;
        initView();
        initWebView();
    }

    public SdkWebViewHolder(Context context,boolean isTran) {
        mContext = context;
        this.isTran = isTran;
        initView();
        initWebView();
    }

    private void initView() {
        if(isTran){
            holderView = LayoutInflater.from(mContext).inflate(ResourceUtils.getLayoutId("rsdk_common_tran_webview_holder_layout", mContext), null);
        }else{
            holderView = LayoutInflater.from(mContext).inflate(ResourceUtils.getLayoutId("rsdk_common_webview_holder_layout", mContext), null);
        }

        webContentRl = (RelativeLayout) holderView.findViewById(ResourceUtils.getViewId("rsdk_common_wh_content_rl", mContext));
        loadingRl = (RelativeLayout)holderView.findViewById(ResourceUtils.getViewId("rsdk_common_wh_loading_rl", mContext));
        avLoadingIndicatorView = (AVLoadingIndicatorView) holderView.findViewById(ResourceUtils.getViewId("rsdk_user_wh_loading_avi",mContext));
        netErrorRl = (RelativeLayout)holderView.findViewById(ResourceUtils.getViewId("rsdk_common_wh_net_error_content_rl", mContext));
        refreshBtn = (Button)holderView.findViewById(ResourceUtils.getViewId("rsdk_common_wh_refresh_btn", mContext));

        // Starting state is content visible with the error panel and loading overlay hidden; the
        // indicator is started once here, and afterwards only its container is toggled.
        netErrorRl.setVisibility(View.GONE);

        avLoadingIndicatorView.show();
        loadingRl.setVisibility(View.GONE);
        webContentRl.setVisibility(View.VISIBLE);

        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks are ignored while no WebView exists. A reload clears the error panel at
                // once and relies on later page events to show the loading or error state again.
                if(null != mSdkWebView){
                    mSdkWebView.reload();
                    webContentRl.setVisibility(View.VISIBLE);
                    netErrorRl.setVisibility(View.GONE);
                    loadingRl.setVisibility(View.GONE);
                }
            }
        });

    }

    private void initWebView() {
        mSdkWebView = new SdkWebView(mContext);
        // Progress, title and icon events are ignored; only focus requests are forwarded to the
        // callbacks.
        mSdkWebChromeClient = new SdkWebChromeClient(mContext, new SdkWebChromeClient.ChromeCallBack() {
            @Override
            public void onLoading(WebView view, int process) {
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
            }

            @Override
            public void onReceiveIcon(WebView view, Bitmap icon) {
            }

            @Override
            public void onRequestFocus(WebView arg0) {
                if (statusCallback != null) {
                    statusCallback.onRequestFocus();
                }
                if(globalStatusCallback != null){
                    globalStatusCallback.onRequestFocus();
                }
            }
        });
        mSdkWebViewClient = new SdkWebViewClient(mContext, new SdkWebViewClient.WebViewCallback() {
            @Override
            public void onPageStarted(WebView view, String url) {
                if (statusCallback != null) {
                    statusCallback.onPageStartLoad();
                }
                if(globalStatusCallback != null){
                    globalStatusCallback.onPageStartLoad();
                }
                if(mSdkWebBridge != null){
                    // Checked again on every page start, so moving to a host outside the list
                    // passes false for the new page.
                    mSdkWebBridge.setSdkInterfaceSwitch(isUrlInAllow(url));
                }
                loadingRl.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (statusCallback != null) {
                    statusCallback.onPageFinish();
                }
                if(globalStatusCallback != null){
                    globalStatusCallback.onPageFinish();
                }
                loadingRl.setVisibility(View.GONE);
                // The WebView is shown again only when the network is connected, so an error state
                // set earlier stays while the device is offline.
                if(NetworkUtils.isConnected(mContext)){
                    view.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void shouldOverrideUrlLoading(WebView view, String url) {
                // Any in-page navigation clears the error panel and shows the WebView before the
                // next load starts.
                view.setVisibility(View.VISIBLE);
                netErrorRl.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, String failingUrl,String description) {

                // A description counts as a network failure only if it contains "http", "https" or
                // "www"; any other text leaves the views unchanged and is not forwarded.
                if(description.contains("http") || description.contains("https") || description.contains("www")){
                    if(globalStatusCallback != null){
                        globalStatusCallback.onReceivedError(view, failingUrl, description);
                    }
                    // 上报网络错误打点
                    TrackReporter.trackSessionNode(mContext
                            , ActivityUtils.getSessionId(mContext)
                            , "sdkDot"
                            , "sdkDot"
                            , "neterror_index"
                            , ""
                            , SdkConfig.sdkVersion
                            , true
                            , DotConstants.DotConfig.eventConfigMap.get("neterror_index")
                    );
                    // The error panel replaces the WebView until the refresh button or a new
                    // navigation restores it.
                    netErrorRl.setVisibility(View.VISIBLE);
                    view.setVisibility(View.GONE);
                }


            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                // This overload and the two below only forward to globalStatusCallback and change
                // no views; StatusCallback does not receive them.
                if(globalStatusCallback != null){
                    globalStatusCallback.onReceivedHttpError(view, request, errorResponse);
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                if(globalStatusCallback != null){
                    globalStatusCallback.onReceivedError(view, request, error);
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                if(globalStatusCallback != null){
                    globalStatusCallback.onReceivedSslError(view, handler, error);
                }
            }
        });

        mSdkWebView.setSdkWebChromeClient(mSdkWebChromeClient);
        mSdkWebView.setSdkWebViewClient(mSdkWebViewClient);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Fills the content container found in initView, which is why that method must run first.
        webContentRl.addView(mSdkWebView, layoutParams);
    }

    /**
     * Returns true when the URL's host equals a normalized allow-list entry or ends with a dot
     * plus that entry. For entry y.z, hosts y.z and a.y.z match, but xy.z does not, because the
     * suffix test needs the leading dot. An empty list, a URL with no host, or any exception gives
     * false.
     */
    private boolean isUrlInAllow(String url) {
        try {
            if(!TextUtils.isEmpty(BallImageConfig.allowUrlList)){
                String host = Uri.parse(url).getHost();
                if (TextUtils.isEmpty(host)) {
                    return false;
                }
                // Lower-cased with Locale.US so matching ignores case without locale-specific
                // rules; getAllowHost normalizes entries the same way.
                host = host.toLowerCase(Locale.US);
                String[] allowList = BallImageConfig.allowUrlList.split(",");
                for(String s : allowList){
                    String allowHost = getAllowHost(s);
                    if(!TextUtils.isEmpty(allowHost) && (host.equals(allowHost) || host.endsWith("." + allowHost))){
                        return true;
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();;
        }

        return false;
    }

    /**
     * Reduces one list entry to a bare lower-case host. Entries with "://" go through Uri.getHost;
     * others are cut at the first slash and then at the first colon, and leading dots are removed.
     * For example, " .Y.Z:8080/path" trims to ".Y.Z:8080/path", is cut to ".Y.Z:8080" and then
     * ".Y.Z", and ends as "y.z". It returns null for null input or a scheme entry with no host,
     * and the caller skips empty results.
     */
    private static String getAllowHost(String entry) {
        if (entry == null) {
            return null;
        }
        String s = entry.trim();
        if (s.contains("://")) {
            s = Uri.parse(s).getHost();
            if (s == null) {
                return null;
            }
        } else {
            int end = s.indexOf('/');
            if (end >= 0) {
                s = s.substring(0, end);
            }
            end = s.indexOf(':');
            if (end >= 0) {
                s = s.substring(0, end);
            }
        }
        while (s.startsWith(".")) {
            s = s.substring(1);
        }
        return s.toLowerCase(Locale.US);
    }

    public View getHolderView() {
        return holderView;
    }

    public SdkWebView getSdkWebView() {
        return mSdkWebView;
    }

    /**
     * The host activity passes its onActivityResult values here so the chrome client receives
     * them.
     */
    public void handleOnActivityResult(int requestCode, int resultCode, Intent intent) {
        if(mSdkWebChromeClient != null){
            mSdkWebChromeClient.handleOnActivityResult(requestCode, resultCode, intent);
        }
    }

    public void loadUrl(final String url) {
        // A null or empty URL is ignored without loading anything.
        if (!TextUtils.isEmpty(url)) {
            mSdkWebView.loadUrl(url);
        }
    }

    /**
     * Superseded by GlobalStatusCallback, which receives the same three events plus the error
     * events.
     */
    @Deprecated
    public interface StatusCallback {
        void onRequestFocus();
        void onPageStartLoad();
        void onPageFinish();
    }

    public interface GlobalStatusCallback{
        void onRequestFocus();
        void onPageStartLoad();
        void onPageFinish();
        void onReceivedError(WebView view, String failingUrl,String description);
        void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error);
        void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse);
        void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error);
    }

    public void setGlobalStatusCallback(GlobalStatusCallback globalStatusCallback) {
        this.globalStatusCallback = globalStatusCallback;
    }

    public void setStatusCallback(StatusCallback statusCallback) {
        this.statusCallback = statusCallback;
    }

    /**
     * Registers the bridge on the WebView under JSObjName and keeps it, so that later page starts
     * can set its interface switch.
     */
    public void setWebJSObj(String JSObjName, SdkWebBridge jsObj) {
        mSdkWebBridge = jsObj;
        mSdkWebView.setJSObj(JSObjName, jsObj);
    }

}

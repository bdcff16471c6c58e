/*
 * Forwards page start, finish, errors and SSL errors to the WebViewCallback, which must not be
 * null, and decides where a clicked link goes. Each callback runs before the base class behavior
 * or instead of it. For load errors the callback receives both the older and the newer form, since
 * the newer handler also calls the base class.
 */
package com.dalterio.framework.webview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Passes page events to a {@link WebViewCallback}. http and https links load in the view; other
 * schemes (tel:, weixin:// …) go to the app that handles them.
 */
public class SdkWebViewClient extends WebViewClient {

    private final Context mContext;
    private final WebViewCallback mCallback;

    public SdkWebViewClient(Context context, WebViewCallback callback) {
        mContext = context;
        mCallback = callback;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        mCallback.onPageStarted(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        mCallback.onPageFinished(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The callback sees every URL, including http and https ones that then load normally.
        mCallback.shouldOverrideUrlLoading(view, url);
        // Returning false lets the WebView load the page itself.
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return false;
        }
        try {
            // Any other scheme, such as tel:, goes to an external app; NEW_TASK is needed because
            // mContext may not be an Activity.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        } catch (Exception e) {
            // With no app to handle the scheme the error is only logged; true is still returned,
            // so the view stays on its current page.
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Main-frame load failures (older callback form).
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // The argument order differs: failingUrl comes before description in the callback.
        mCallback.onReceivedError(view, failingUrl, description);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // A main-frame failure therefore reaches the callback twice, once here and once through
        // the older form.
        mCallback.onReceivedError(view, request, error);
        // The base class passes main-frame failures on to the older form above.
        super.onReceivedError(view, request, error);
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        mCallback.onReceivedHttpError(view, request, errorResponse);
    }

    /**
     * Reports the error, then lets the base class cancel the load.
     */
    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        mCallback.onReceivedSslError(view, handler, error);
        super.onReceivedSslError(view, handler, error);
    }

    public interface WebViewCallback {
        void onPageStarted(WebView view, String url);

        void onPageFinished(WebView view, String url);

        void shouldOverrideUrlLoading(WebView view, String url);

        void onReceivedError(WebView view, String failingUrl, String description);

        void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error);

        void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse);

        void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error);
    }
}

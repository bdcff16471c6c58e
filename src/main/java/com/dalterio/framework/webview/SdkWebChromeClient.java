/*
 * Forwards four page events straight to the ChromeCallBack given at construction, which must not
 * be null, and runs a page's file input through the system picker. onShowFileChooser keeps the
 * page's callback until the hosting activity passes its result to handleOnActivityResult. That
 * activity therefore has to forward its onActivityResult here, or the page never gets its files.
 */
package com.dalterio.framework.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Passes page progress, title, icon and focus requests to a {@link ChromeCallBack}, and serves
 * the page's file inputs with the system file picker.
 */
public class SdkWebChromeClient extends WebChromeClient {

    /**
     * Request code of the file picker started for a page's file input.
     */
    public static final int FILE_CHOOSER_REQUEST_CODE = 0x5a1;

    private final Context mContext;
    private final ChromeCallBack mCallBack;
    private ValueCallback<Uri[]> mFilePathCallback;

    public SdkWebChromeClient(Context context, ChromeCallBack callBack) {
        mContext = context;
        mCallBack = callBack;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        mCallBack.onLoading(view, newProgress);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        mCallBack.onReceivedTitle(view, title);
    }

    @Override
    public void onReceivedIcon(WebView view, Bitmap icon) {
        super.onReceivedIcon(view, icon);
        mCallBack.onReceiveIcon(view, icon);
    }

    @Override
    public void onRequestFocus(WebView view) {
        super.onRequestFocus(view);
        mCallBack.onRequestFocus(view);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        // Only an Activity can start the picker for a result; returning false tells the WebView
        // that no chooser is shown.
        if (!(mContext instanceof Activity)) {
            return false;
        }
        // A still-pending earlier request is answered with null so that page is not left waiting.
        if (mFilePathCallback != null) {
            mFilePathCallback.onReceiveValue(null);
        }
        mFilePathCallback = filePathCallback;
        try {
            ((Activity) mContext).startActivityForResult(fileChooserParams.createIntent(),
                    FILE_CHOOSER_REQUEST_CODE);
        } catch (Exception e) {
            e.printStackTrace();
            // The callback is dropped on failure, so handleOnActivityResult has nothing to deliver
            // later.
            mFilePathCallback = null;
            return false;
        }
        return true;
    }

    /**
     * Hands the file picker's result to the page; other request codes are ignored.
     */
    public void handleOnActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode != FILE_CHOOSER_REQUEST_CODE || mFilePathCallback == null) {
            return;
        }
        // parseResult gives null on cancel or when no data comes back; clearing afterwards keeps a
        // late result from being delivered twice.
        mFilePathCallback.onReceiveValue(FileChooserParams.parseResult(resultCode, intent));
        mFilePathCallback = null;
    }

    public interface ChromeCallBack {
        void onLoading(WebView view, int process);

        void onReceivedTitle(WebView view, String title);

        void onReceiveIcon(WebView view, Bitmap icon);

        void onRequestFocus(WebView view);
    }
}

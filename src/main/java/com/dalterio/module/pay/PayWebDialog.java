/*
 * onCreateView builds the view and registers the bridge, and setUiBeforeShow then sizes the window
 * and loads the pay address once. Each bridge method moves its work to the main thread before
 * dismissing and reporting. The reported flag is the state they all share: the first of
 * paySuccess, payFail, payClose, the back key or the close image reaches the callback, and any
 * later one only dismisses. The weixin and UnionPay paths leave the dialog open and report nothing
 * themselves.
 */
package com.dalterio.module.pay;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dalterio.framework.callback.RSActionCallback;
import com.dalterio.framework.utils.FileUtils;
import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.framework.utils.ScreenUtils;
import com.dalterio.framework.utils.ToastUtils;
import com.dalterio.framework.view.dialog.BaseDialog;
import com.dalterio.framework.webview.PayWebInterface;
import com.dalterio.framework.webview.SdkWebBridge;
import com.dalterio.framework.webview.SdkWebViewHolder;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's cashier: the pay page of one order in a web view, behind the JavaScript bridge
 * RaStarPay. The page reports the outcome through the bridge (paySuccess, payFail, payClose);
 * WeChat and UnionPay payments leave the page (payWeixin, payUpomp). The callback gets one
 * outcome per dialog; closing the dialog before the page reported one is a cancel.
 */
public class PayWebDialog extends BaseDialog<PayWebDialog> {

    /**
     * The global name under which the page's scripts reach the bridge; renaming it breaks every
     * call the page makes.
     */
    private static final String JS_INTERFACE_NAME = "RaStarPay";

    private final Activity activity;
    private final String payUrl;
    private final RSActionCallback callback;
    private SdkWebViewHolder webHolder;
    private ImageView closeImage;
    /**
     * Set on the first show so that showing the dialog again does not load the pay address a
     * second time.
     */
    private boolean loaded = false;
    /**
     * Guards the callback so that it gets at most one outcome, whichever exit happens first.
     */
    private boolean reported = false;

    public PayWebDialog(Activity activity, String payUrl, RSActionCallback callback) {
        super(activity, false);
        this.activity = activity;
        this.payUrl = payUrl;
        this.callback = callback;
    }

    @Override
    public View onCreateView() {
        View view = LayoutInflater.from(mContext).inflate(
                ResourceUtils.getLayoutId("rsdk_pay_web_layout", mContext), null);
        FrameLayout webContainer = (FrameLayout) view.findViewById(
                ResourceUtils.getViewId("rsdk_pay_web_fl", mContext));
        closeImage = (ImageView) view.findViewById(
                ResourceUtils.getViewId("rsdk_pay_web_close_iv", mContext));
        webHolder = new SdkWebViewHolder(activity);
        webContainer.addView(webHolder.getHolderView(), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Registered here, before setUiBeforeShow loads the page, so the bridge exists from the
        // page's first load.
        webHolder.setWebJSObj(JS_INTERFACE_NAME, new PayBridge(activity));
        // With both off, neither the system cancel nor a touch outside can close the dialog
        // unreported; every exit goes through the key listener, the close image or the bridge.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // Back steps through the page's history first; with none left it closes as a cancel.
        setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode != KeyEvent.KEYCODE_BACK) {
                    // Keys other than back fall through to the dialog's default handling.
                    return false;
                }
                // Acting only on ACTION_UP makes one press step back once, while the down event is
                // still consumed below.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (webHolder.getSdkWebView().canGoBack()) {
                        webHolder.getSdkWebView().goBack();
                    } else {
                        finishWithCancel();
                    }
                }
                // Returning true for both down and up keeps the default back handling from closing
                // the dialog unreported.
                return true;
            }
        });
        return view;
    }

    @Override
    public void setUiBeforeShow() {
        // For example, a screen 1920 px tall gives a height of (int)(1920 × 0.85) = 1632 px.
        widthScale(ScreenUtils.isLandscape(mContext) ? 0.6f : 0.95f);
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.height = (int) (ScreenUtils.getScreenHeight(mContext) * 0.85f);
            window.setAttributes(params);
        }
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithCancel();
            }
        });
        // The page is loaded once; showing the dialog again keeps it as it is.
        if (!loaded) {
            loaded = true;
            webHolder.loadUrl(payUrl);
        }
    }

    /**
     * Dismisses first, then reports a cancel only if nothing was reported yet; after a paySuccess
     * this just closes the dialog.
     */
    private void finishWithCancel() {
        dismiss();
        if (!reported) {
            reported = true;
            callback.onCancel(mContext.getString(ResourceUtils.getStringId("rsdk_pay_cancel_msg", mContext)));
        }
    }

    /**
     * Page calls arrive off the main thread, so each one posts its work through mHandler.
     */
    private class PayBridge extends SdkWebBridge implements PayWebInterface {

        PayBridge(Activity activity) {
            super(activity);
        }

        @JavascriptInterface
        @Override
        public void paySuccess() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Dismissing happens even when an outcome was already reported, so a repeated
                    // call only closes the dialog.
                    dismiss();
                    if (!reported) {
                        reported = true;
                        // Success carries an empty Bundle; nothing from the page is passed on.
                        callback.onSuccess(new Bundle());
                    }
                }
            });
        }

        @JavascriptInterface
        @Override
        public void payFail() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                    if (!reported) {
                        reported = true;
                        callback.onFailed(mContext.getString(ResourceUtils.getStringId("rsdk_pay_fail_msg", mContext)));
                    }
                }
            });
        }

        @JavascriptInterface
        @Override
        public void payClose() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The page's own close goes through the same path as the close image and the
                    // back key.
                    finishWithCancel();
                }
            });
        }

        /**
         * payJson holds payUrl: a weixin:// link goes to WeChat, any other address loads in the page.
         */
        @JavascriptInterface
        @Override
        public void payWeixin(final String payJson) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // An empty payload only shows a toast; the dialog stays open and nothing is
                    // reported.
                    if (TextUtils.isEmpty(payJson)) {
                        ToastUtils.showShort(mContext, mContext.getString(
                                ResourceUtils.getStringId("rsdk_pay_data_error", mContext)));
                        return;
                    }
                    try {
                        // getString throws JSONException when payUrl is missing, which lands in
                        // the catch below with the same data-error toast.
                        String url = new JSONObject(payJson).getString("payUrl");
                        if (url.startsWith("weixin://")) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            // The intent starts only when some app can handle it; otherwise a
                            // toast is shown and the dialog stays open.
                            if (FileUtils.isIntentAvailable(mContext, intent)) {
                                mContext.startActivity(intent);
                            } else {
                                ToastUtils.showShort(mContext, mContext.getString(
                                        ResourceUtils.getStringId("rsdk_pay_need_wechat", mContext)));
                            }
                        } else {
                            Map<String, String> headers = new HashMap<String, String>();
                            headers.put("Referer", "https://pay.payment-site.example");
                            // Any other address replaces the current page inside this web view
                            // with a fixed Referer header, so the back key can return to the
                            // cashier page.
                            webHolder.getSdkWebView().loadUrl(url, headers);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtils.showShort(mContext, mContext.getString(
                                ResourceUtils.getStringId("rsdk_pay_data_error", mContext)));
                    }
                }
            });
        }

        /**
         * UnionPay runs in RSDKPayActivity, with the order data the page hands over.
         */
        @JavascriptInterface
        @Override
        public void payUpomp(final String payData) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // As in payWeixin, empty data only shows a toast and reports nothing.
                    if (TextUtils.isEmpty(payData)) {
                        ToastUtils.showShort(mContext, mContext.getString(
                                ResourceUtils.getStringId("rsdk_pay_data_error", mContext)));
                        return;
                    }
                    Intent intent = new Intent(mContext, RSDKPayActivity.class);
                    intent.putExtra("payType", "upopPay");
                    intent.putExtra("payData", payData);
                    intent.putExtra("pay_source", "rs_pay");
                    mContext.startActivity(intent);
                }
            });
        }
    }
}

/*
 * Hosts the coin payment page in an embedded web view and passes payment results and
 * payment-channel requests from page script to native code. `loadData` depends on the views that
 * `createContentView` looks up. It hides the header, builds the holder and registers the bridge
 * under a fixed script name. It then loads the pay URL built for `STAR_COIN_PAY_PAGE`. Unlike the
 * normal page, hardware back and the script's `goBack` close the page directly instead of walking
 * the web history. Bridge methods post their work to the handler, and the result, close and back
 * calls end by popping the page with true.
 */
package com.dalterio.module.account.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalterio.framework.config.ApiConfig;
import com.dalterio.framework.http.UrlBuilder;
import com.dalterio.framework.utils.FileUtils;
import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.framework.webview.CommonWebInterface;
import com.dalterio.framework.webview.PayWebInterface;
import com.dalterio.framework.webview.SdkWebBridge;
import com.dalterio.framework.webview.SdkWebViewHolder;
import com.dalterio.module.c.pages.BasePage;
import com.dalterio.module.pay.RSDKPayActivity;
import com.dalterio.module.ui.base.BaseView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WebPayView extends BaseView{

    private final static String TAG = "WebPayView";

    /**
     * Page script must call payment methods under this object name, which differs from the one
     * used by the normal web page.
     */
    private static final String JS_INTERFACE_NAME = "RaStarPay";

    private FrameLayout webContainer;
    private ViewGroup headerLayout;
    private RelativeLayout backLayout;
    private TextView titleView;
    private ImageButton fullScreenButton;
    private ImageView backImage;


    /**
     * Null until `loadData` builds it; read by `onActivityResult` and by the bridge's forward,
     * back and in-page pay handling.
     */
    private SdkWebViewHolder webHolder;
    public WebPayView(BasePage presenter) {
        super(presenter);
    }

    @Override
    protected void loadData() {
        // The header always starts hidden here; only a `showTitleBar` call from script makes it
        // visible.
        headerLayout.setVisibility(View.GONE);
        // The back area steps through web history first and closes the page with true when none is
        // left.
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webHolder != null && webHolder.getSdkWebView() != null
                        && webHolder.getSdkWebView().canGoBack()){
                    webHolder.getSdkWebView().goBack();
                }else{
                    presenter.popPage(true);
                }
            }
        });
        fullScreenButton.setVisibility(View.GONE);
        webHolder = new SdkWebViewHolder(activity);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        );
        webContainer.addView(webHolder.getHolderView(), layoutParams);
        WebPayBridge jsObj = new WebPayBridge(activity);
        webHolder.setWebJSObj(JS_INTERFACE_NAME, jsObj);
        // The address comes from `buildPayUrl` with a fixed page key, and no extra query
        // parameters are added.
        String url = UrlBuilder.buildPayUrl(activity, ApiConfig.STAR_COIN_PAY_PAGE);

        webHolder.loadUrl(url);
        // The back key is consumed on both down and up, so the web view never handles it. The page
        // pops only on `ACTION_UP`, so one press closes it once.
        webHolder.getSdkWebView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (KeyEvent.KEYCODE_BACK == keyCode){
                    if (event.getAction() == KeyEvent.ACTION_UP){
                        presenter.popPage(true);
                    }
                    return true;
                }

                return false;
            }
        });
    }

    @Override
    protected View createContentView() {
        View view = LayoutInflater.from(activity).inflate(
                ResourceUtils.getLayoutId("rsdk_fw_web_layout", activity), null);
        webContainer = view.findViewById(ResourceUtils.getId("rsdk_fw_web_fl", activity));
        headerLayout = view.findViewById(ResourceUtils.getId("rsdk_web_fw_header_content_rl", activity));
        backLayout = view.findViewById(ResourceUtils.getId("rsdk_fw_web_header_back_rl", activity));
        titleView = view.findViewById(ResourceUtils.getId("rsdk_web_fw_header_title_tv", activity));
        fullScreenButton = view.findViewById(ResourceUtils.getId("rsdk_fw_web_header_screen_ibtn", activity));
        backImage = view.findViewById(ResourceUtils.getId("rsdk_fw_web_back_img", activity));


        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (webHolder != null) {
            webHolder.handleOnActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * Implements both the common and the payment interfaces. `WebView` calls these methods on a
     * background thread, so each one posts its work to `mHandler`.
     */
    private class WebPayBridge extends SdkWebBridge implements CommonWebInterface, PayWebInterface{

        public WebPayBridge(Context context) {
            super(context);
        }

        /**
         * Shows the success message through `showErrorToast`, then closes the page.
         */
        @JavascriptInterface
        @Override
        public void paySuccess() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    showErrorToast("星币支付成功！");
                    presenter.popPage(true);
                }
            });
        }

        /**
         * Shows the failure message, then closes the page.
         */
        @JavascriptInterface
        @Override
        public void payFail() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    showErrorToast("星币支付失败！");
                    presenter.popPage(true);
                }
            });
        }

        /**
         * Expects JSON with string fields `payUrl` and `queryUrl`. `queryUrl` is only read, so a
         * missing key still throws `JSONException` and ends in the exception toast. When `payUrl`
         * contains the scheme tested below, it is opened through `ACTION_VIEW` only if some
         * activity can handle it; otherwise the user is asked to install the app. Any other
         * address, such as an https one, loads in this web view with an extra Referer header.
         */
        @JavascriptInterface
        @Override
        public void payWeixin(final String payJson) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (TextUtils.isEmpty(payJson)){
                        showErrorToast("WeChat pay fail.");
                        return;
                    }

                    try {
                        JSONObject jsonObject = new JSONObject(payJson);
                        String payUrl = jsonObject.getString("payUrl");
                        jsonObject.getString("queryUrl");
                        if (payUrl.contains("weixin://")){
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(payUrl));
                            boolean wxInstalled = FileUtils.isIntentAvailable(mContext, intent);
                            if (wxInstalled){
                                mContext.startActivity(intent);
                            }else{
                                showErrorToast("需安装微信");
                            }
                        }else{
                            Map<String, String> mExtraHeaders = new HashMap<String, String>();
                            mExtraHeaders.put("Referer", "https://pay.payment-site.example");
                            webHolder.getSdkWebView().loadUrl(payUrl, mExtraHeaders);
                        }
                    }catch (JSONException exp){
                        exp.printStackTrace();
                        showErrorToast("WeChat pay exception.");
                    }

                }
            });
        }

        /**
         * An empty payload shows a toast and keeps the page open. Otherwise `RSDKPayActivity` is
         * started with `payType` "upopPay", the raw payload and a fixed `pay_source`, and this
         * page also stays open.
         */
        @JavascriptInterface
        @Override
        public void payUpomp(final String payData) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                        if (TextUtils.isEmpty(payData)){
                            showErrorToast("upop pay fail.");
                        }else{
                            Bundle bundle = new Bundle();
                            bundle.putString("payType", "upopPay");
                            bundle.putString("payData", payData);
                            bundle.putString("pay_source", "rs_pay");
                            Intent intent = new Intent(mContext, RSDKPayActivity.class);
                            intent.putExtras(bundle);
                            mContext.startActivity(intent);
                        }
                }
            });
        }

        /**
         * Closes the page with true.
         */
        @JavascriptInterface
        @Override
        public void payClose() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    presenter.popPage(true);
                }
            });
        }

        @Override
        @JavascriptInterface
        public void showFullScreen() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                }
            });
        }

        @Override
        @JavascriptInterface
        public void showSmallScreen() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                }
            });
        }

        /**
         * Hides the header only; no state field records it here.
         */
        @Override
        @JavascriptInterface
        public void hideTitleBar() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    headerLayout.setVisibility(View.GONE);
                }
            });
        }

        /**
         * Shows the header and sets its text from script.
         */
        @Override
        @JavascriptInterface
        public void showTitleBar(final String title) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    headerLayout.setVisibility(View.VISIBLE);
                    titleView.setText(title);
                }
            });
        }

        /**
         * Closes the page with true.
         */
        @Override
        @JavascriptInterface
        public void enClose() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    presenter.popPage(true);
                }
            });
        }

        /**
         * Does nothing when there is no forward history.
         */
        @Override
        @JavascriptInterface
        public void goForward() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (webHolder != null && webHolder.getSdkWebView() != null
                            && webHolder.getSdkWebView().canGoForward()){
                        webHolder.getSdkWebView().goForward();
                    }
                }
            });
        }

        /**
         * Unlike the back area and `WebNormalView`, this closes the page at once without looking
         * at the web history.
         */
        @Override
        @JavascriptInterface
        public void goBack() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    presenter.popPage(true);
                }
            });
        }

        @Override
        public void openTemplate(String json) {

        }
    }
}

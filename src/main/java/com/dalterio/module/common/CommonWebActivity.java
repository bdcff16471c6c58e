/*
 * Shows a web page in a full-screen WebView wrapped by SdkWebViewHolder, with the header, back
 * button and close controls shaped by a web type read from the launching Intent. onCreate reads
 * the URL and type, may force portrait, and hides the system bars. It then builds the layout
 * (inflate, bind views, configure header, bind listeners) before initWebView adds the web content
 * into it. Page scripts reach the activity through an inner bridge registered as RaStarWeb, and
 * onDestroy tears the WebView down.
 */
package com.dalterio.module.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalterio.framework.config.ActivityUtils;
import com.dalterio.framework.utils.DensityUtils;
import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.framework.webview.CommonWebInterface;
import com.dalterio.framework.webview.SdkWebBridge;
import com.dalterio.framework.webview.SdkWebView;
import com.dalterio.framework.webview.SdkWebViewHolder;
import com.dalterio.msdk.model.bean.IssueContent;
import com.dalterio.sdk.SdkFacade;

public class CommonWebActivity extends Activity {

    /**
     * Intent extra keys. onCreate reads the page with them, and openTemplate uses them to start
     * another instance of this activity.
     */
    public static final String EXTRA_WEB_URL = "webUrl";
    public static final String EXTRA_WEB_TYPE = "web_type";
    /**
     * Context passed to ResourceUtils, ActivityUtils, DensityUtils and the web classes; it is set
     * first thing in onCreate after super.
     */
    private Activity activity;

    private SdkWebViewHolder webViewHolder;
    private RelativeLayout headerLayout;
    private ImageButton backButton;
    private ImageButton closeButton;
    private TextView titleView;
    private RelativeLayout contentLayout;

    private static final String JS_BRIDGE_NAME = "RaStarWeb";
    private String url;
    /**
     * Page type from EXTRA_WEB_TYPE. It may be null, and every check tests TextUtils.isEmpty
     * before equals, so a null or empty type takes the default path: header shown, no floating
     * close button, normal back button.
     */
    private String webType;


    /**
     * 进入沉浸模式
     */
    private void enterImmersiveMode() {
        final View decorView = getWindow().getDecorView();
        // 隐藏状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Window FLAG_FULLSCREEN hides the status bar, and these decor view flags also hide the
        // navigation bar and lay content out under both bars.
        decorView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_FULLSCREEN
                        // 粘性沉浸模式，从边缘滑动时临时显示系统栏
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        // 隐藏导航栏
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        // 内容布局延伸到状态栏区域
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        // 内容布局延伸到导航栏区域
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        // 系统栏显示或隐藏时保持布局稳定
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        // Keeps the display from sleeping while this window is shown; this window flag is not
        // reset in onWindowFocusChanged.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }


    /**
     * setContentView must come first. configureHeader relies on bindViews having filled
     * headerLayout, backButton and titleView, and bindListeners relies on backButton and
     * closeButton.
     */
    private void initLayout() {
        setContentView(ResourceUtils.getLayout("rsdk_common_web_layout", activity));
        bindViews();
        configureHeader();
        bindListeners();
    }

    private void initWebView() {
        webViewHolder = new SdkWebViewHolder(activity, false);
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The holder wraps the SdkWebView in its own view, and that holder view is added to fill
        // contentLayout.
        contentLayout.addView(webViewHolder.getHolderView(), param);

        // Adds a floating close button in exactly the cases where configureHeader hides the
        // header: customer service with shouldHideHeader true, or gift code display. Those pages
        // still offer a close control on screen.
        if (!TextUtils.isEmpty(webType) && ((webType.equals("web_type_customer_service") && ActivityUtils.shouldHideHeader(activity)) || webType.equals("web_type_gift_code_display"))) {
            final ImageButton button = new ImageButton(activity);
            button.setImageResource(ResourceUtils.getDrawable("rsdk_common_close_icon", activity));
            button.setBackgroundColor(Color.TRANSPARENT);
            // The MATCH_PARENT sizes given here are replaced by the 35 dp width and height set
            // below.
            RelativeLayout.LayoutParams buttonParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The button sits in the top-right corner of contentLayout, 2 dp below the top, with
            // 10 dp of padding above and to the right of its icon.
            buttonParam.setMargins(0, DensityUtils.dip2px(activity, 2.0F), 0, 0);
            button.setPadding(0, DensityUtils.dip2px(activity, 10.0F), DensityUtils.dip2px(activity, 10.0F), 0);
            buttonParam.width = DensityUtils.dip2px(activity, 35.0F);
            buttonParam.height = DensityUtils.dip2px(activity, 35.0F);
            buttonParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            buttonParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            // Added after the holder view, so the RelativeLayout draws it on top of the page.
            contentLayout.addView(button, buttonParam);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        final CommonWebJsBridge shareJsBridge = new CommonWebJsBridge(activity);

        // Registered before loadUrl below, so the bridge is in place when the first page loads.
        webViewHolder.setWebJSObj(JS_BRIDGE_NAME, shareJsBridge);

        // Each page event re-evaluates the back button through updateBackButtonVisibility.
        webViewHolder.setStatusCallback(new SdkWebViewHolder.StatusCallback() {
            @Override
            public void onRequestFocus() {
                updateBackButtonVisibility();
            }

            @Override
            public void onPageFinish() {
                updateBackButtonVisibility();
            }

            @Override
            public void onPageStartLoad() {
                updateBackButtonVisibility();
            }
        });
        webViewHolder.loadUrl(url);
    }

    private void bindViews() {
        headerLayout = findViewById(ResourceUtils.getId("rsdk_common_wl_header_rl", activity));
        backButton = findViewById(ResourceUtils.getId("rsdk_common_wl_back_btn", activity));
        titleView = findViewById(ResourceUtils.getId("rsdk_common_wl_title_tv", activity));
        closeButton = findViewById(ResourceUtils.getId("rsdk_common_wl_close_btn", activity));
        // Ids are resolved by resource name through ResourceUtils, so the layout must already be
        // inflated.
        contentLayout = findViewById(ResourceUtils.getId("rsdk_common_wl_content_rl", activity));

    }

    private void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back walks WebView history while there is an earlier page and finishes on the
                // first one, the same rule onBackPressed and the script goBack follow.
                if (webViewHolder != null && webViewHolder.getSdkWebView() != null && webViewHolder.getSdkWebView().canGoBack()) {
                    webViewHolder.getSdkWebView().goBack();
                } else {
                    finish();
                }
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Header rules by type. For customer service, the header is hidden when shouldHideHeader is
     * true; otherwise it is shown with the customer service title and no back button. Gift code
     * display hides it, and any other type, null included, shows it.
     */
    private void configureHeader() {
        if (!TextUtils.isEmpty(webType) && webType.equals("web_type_customer_service") && ActivityUtils.shouldHideHeader(activity)) {
            headerLayout.setVisibility(View.GONE);
        } else if (!TextUtils.isEmpty(webType) && webType.equals("web_type_customer_service") && !ActivityUtils.shouldHideHeader(activity)) {
            headerLayout.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.GONE);
            titleView.setText(ResourceUtils.getString("rsdk_common_custom_service", activity));
        } else if (!TextUtils.isEmpty(webType) && webType.equals("web_type_gift_code_display")) {
            headerLayout.setVisibility(View.GONE);
        } else {
            headerLayout.setVisibility(View.VISIBLE);
        }
        // web_type_use, web_type_policy and web_type_link then also get an empty title. For
        // example, web_type_policy ends with a visible header and no title text.
        if (!TextUtils.isEmpty(webType) && (webType.equals("web_type_use") || webType.equals("web_type_policy") || webType.equals("web_type_link"))) {
            titleView.setText("");
        }
    }

    /**
     * Back is visible only while WebView history has an earlier page.
     */
    private void updateBackButtonVisibility() {
        if (webViewHolder != null && webViewHolder.getSdkWebView() != null && webViewHolder.getSdkWebView().canGoBack()) {
            backButton.setVisibility(View.VISIBLE);
        } else {
            backButton.setVisibility(View.GONE);
        }
        // Customer service overrides the history check and always hides back, matching
        // configureHeader, which hides it there from the start.
        if (!TextUtils.isEmpty(webType) && webType.equals("web_type_customer_service")) {
            backButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Activity results are passed on to the holder once it exists; a result arriving before
        // initWebView has run is ignored.
        if (webViewHolder != null) {
            webViewHolder.handleOnActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        if (webViewHolder != null && webViewHolder.getSdkWebView() != null && webViewHolder.getSdkWebView().canGoBack()) {
            webViewHolder.getSdkWebView().goBack();
        } else {
            finish();
        }
    }


    /**
     * JavascriptInterface methods run on a WebView background thread, not the UI thread. So each
     * view or navigation change is posted to the inherited mHandler instead of being done inline.
     * The getters return SdkWebBridge's values, most of them after logging the value.
     */
    private class CommonWebJsBridge extends SdkWebBridge implements CommonWebInterface {
        public CommonWebJsBridge(Context context) {
            super(context);
        }

        @Override
        @JavascriptInterface
        public void goForward() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Moves forward only when history has a later entry; otherwise nothing
                    // happens.
                    if (webViewHolder != null && webViewHolder.getSdkWebView() != null && webViewHolder.getSdkWebView().canGoForward()) {
                        webViewHolder.getSdkWebView().goForward();
                    }
                }
            });

        }

        @Override
        @JavascriptInterface
        public void goBack() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // With no earlier page, a script call to goBack closes the screen.
                    if (webViewHolder != null && webViewHolder.getSdkWebView() != null && webViewHolder.getSdkWebView().canGoBack()) {
                        webViewHolder.getSdkWebView().goBack();
                    } else {
                        finish();
                    }
                }
            });
        }

        @Override
        @JavascriptInterface
        public void showTitleBar(final String title) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Shows the header and sets the title together, so a script can bring back a
                    // header hidden by hideTitleBar or by configureHeader.
                    headerLayout.setVisibility(View.VISIBLE);
                    titleView.setText(title);
                }
            });
        }

        @Override
        @JavascriptInterface
        public void showFullScreen() {
        }

        @Override
        @JavascriptInterface
        public void showSmallScreen() {
        }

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

        @Override
        @JavascriptInterface
        public void enClose() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Closes the screen whatever the WebView history holds.
                    finish();
                }
            });
        }

        /**
         * Opens templateUrl in a new CommonWebActivity that carries this page's webType, so the
         * new screen follows the same header and close-button rules. A null or empty URL is
         * ignored, and an exception from startActivity is caught and printed rather than passed
         * back to the script.
         */
        @Override
        @JavascriptInterface
        public void openTemplate(final String templateUrl) {
            printLog("openTemplate do. url --> " + templateUrl);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (!TextUtils.isEmpty(templateUrl)) {
                            Intent intent = new Intent();
                            intent.putExtra(EXTRA_WEB_URL, templateUrl);
                            intent.putExtra(EXTRA_WEB_TYPE, webType);
                            intent.setClass(mContext, CommonWebActivity.class);
                            mContext.startActivity(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        /**
         * Wraps the submitted text in an IssueContent and reports it to the service issue callback
         * held by SdkFacade, from the posted Runnable. When no callback is registered, the text is
         * dropped.
         */
        @JavascriptInterface
        public void serviceIssueSubmit(final String text) {
            printLog("serviceIssueSubmit-->" + text);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (SdkFacade.getInstance().getServiceIssueCallback() != null) {
                        IssueContent issueContent = new IssueContent().setContent(text);
                        SdkFacade.getInstance().getServiceIssueCallback().onSubmitSuccess(issueContent);
                    }
                }
            });
        }

        @Override
        @JavascriptInterface
        public String getSDKAppID() {
            printLog("getSDKAppID ===>" + super.getSDKAppID());
            return super.getSDKAppID();
        }

        @Override
        @JavascriptInterface
        public String getUInfo() {
            printLog("getUInfo ===>" + super.getUInfo());
            return super.getUInfo();
        }

        @Override
        @JavascriptInterface
        public String getSDKAccessToken() {
            // Turns on the base bridge's interface switch before delegating; only the call is
            // logged, not the returned token.
            this.setSdkInterfaceSwitch(true);
            printLog("getSDKAccessToken called");
            return super.getSDKAccessToken();

        }

        @Override
        @JavascriptInterface
        public String getSDKCCHID() {
            printLog("getSDKCCHID ===>" + super.getSDKCCHID());
            return super.getSDKCCHID();
        }

        @Override
        @JavascriptInterface
        public String getSDKMDID() {
            printLog("getSDKMDID ===>" + super.getSDKMDID());
            return super.getSDKMDID();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // Both extras are read with the EXTRA_ keys, which are the same ones openTemplate writes.
        url = getIntent().getStringExtra(EXTRA_WEB_URL);
        try {
            webType = getIntent().getStringExtra(EXTRA_WEB_TYPE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Portrait is requested only when the screen is currently landscape and the type is
        // web_type_common or web_type_customer_service. A landscape screen opening customer
        // service therefore turns to portrait, while web_type_link stays landscape.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if ((!TextUtils.isEmpty(webType) && webType.equals("web_type_common")) || (!TextUtils.isEmpty(webType) && webType.equals("web_type_customer_service"))) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
        // enterImmersiveMode runs before the layout is set. initLayout must precede initWebView,
        // which adds into contentLayout and reads webType.
        enterImmersiveMode();
        initLayout();
        initWebView();
    }

    @Override
    protected void onDestroy() {
        // Teardown order: detach the holder view and drop the WebView's clients so no more
        // callbacks reach this activity. Then load empty HTML, clear history, remove the WebView
        // from its direct parent and destroy it.
        if (webViewHolder != null) {
            try {
                contentLayout.removeView(webViewHolder.getHolderView());
                SdkWebView webview = webViewHolder.getSdkWebView();
                if (webview != null) {
                    webview.setWebViewClient(null);
                    webview.setWebChromeClient(null);
                    webview.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
                    webview.clearHistory();

                    ((ViewGroup) webview.getParent()).removeView(webview);
                    webview.destroy();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onDestroy();
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Sets the immersive flags again each time the window regains focus, so the bars hidden by
        // enterImmersiveMode are hidden again after a dialog or another window took focus.
        if (hasFocus) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }

}

/*
 * Shows one web page full-screen in a WebView wrapped by SdkWebViewHolder, under a header bar with
 * back, close and title controls. onCreate reads the page address, title and orientation from the
 * launching Intent and hides the system bars. It then runs initViews before initWebView, because
 * initWebView adds the web content into the layout that initViews looks up. Page JavaScript
 * reaches the activity through an inner bridge registered as RaStarWeb. Back navigation by button,
 * hardware key or script walks WebView history first and finishes the activity once no earlier
 * page is left.
 */
package com.dalterio.module.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.framework.webview.CommonWebInterface;
import com.dalterio.framework.webview.SdkWebBridge;
import com.dalterio.framework.webview.SdkWebViewHolder;

public class AliphoneAuthWebActivity extends Activity {


    public static final String EXTRA_WEB_URL = "webUrl";
    public static final String EXTRA_WEB_TYPE = "web_type";
    /**
     * Context handed to ResourceUtils, SdkWebViewHolder and the bridge; it is assigned in onCreate
     * and is null before then.
     */
    private Activity activity;

    private SdkWebViewHolder webViewHolder;
    private RelativeLayout headerLayout;
    private ImageButton backButton;
    private ImageButton closeButton;
    private TextView titleView;
    private RelativeLayout contentLayout;

    /**
     * Name passed with the bridge object to setWebJSObj; page scripts have to use this same name
     * to reach the bridge.
     */
    private static final String JS_BRIDGE_NAME = "RaStarWeb";
    /**
     * Page address and header title, filled in onCreate from the "url" and "name" Intent extras;
     * either stays null if the caller left that extra out.
     */
    private String url;
    private String title;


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
        // Keeps the display from sleeping while this window is shown; this is a window flag, so
        // onWindowFocusChanged does not need to set it again.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }


    private void initViews() {
        // View ids are resolved by resource name through ResourceUtils with activity as context,
        // so activity must already be set and rsdk_common_web_layout already inflated.
        headerLayout = findViewById(ResourceUtils.getId("rsdk_common_wl_header_rl", activity));
        backButton = findViewById(ResourceUtils.getId("rsdk_common_wl_back_btn", activity));
        titleView = findViewById(ResourceUtils.getId("rsdk_common_wl_title_tv", activity));
        closeButton = findViewById(ResourceUtils.getId("rsdk_common_wl_close_btn", activity));
        contentLayout = findViewById(ResourceUtils.getId("rsdk_common_wl_content_rl", activity));
        // The header starts visible; in this class only the script call hideTitleBar sets it to
        // GONE.
        headerLayout.setVisibility(View.VISIBLE);
        // With no "name" extra the title view keeps whatever text the layout gives it.
        if (title != null) {
            titleView.setText(title);
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back steps through WebView history while there is an earlier page and finishes
                // on the first one; onBackPressed and the script goBack follow the same rule.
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

    private void initWebView() {
        // The holder wraps the SdkWebView in its own view, and it is that holder view which is
        // added to fill contentLayout.
        webViewHolder = new SdkWebViewHolder(activity, false);
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        contentLayout.addView(webViewHolder.getHolderView(), param);

        final AliphoneAuthWebActivity.AliphoneAuthJsBridge shareJsBridge = new AliphoneAuthWebActivity.AliphoneAuthJsBridge(activity);

        // Registered before loadUrl below, so the bridge is in place when the first page loads.
        webViewHolder.setWebJSObj(JS_BRIDGE_NAME, shareJsBridge);

        // Every page event re-checks canGoBack. On the start page it is false and the back button
        // is GONE; after the user follows one link it is true and the button turns VISIBLE.
        webViewHolder.setStatusCallback(new SdkWebViewHolder.StatusCallback() {
            @Override
            public void onRequestFocus() {
                if (webViewHolder != null && webViewHolder.getSdkWebView() != null && webViewHolder.getSdkWebView().canGoBack()) {
                    backButton.setVisibility(View.VISIBLE);
                } else {
                    backButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageFinish() {
                if (webViewHolder != null && webViewHolder.getSdkWebView() != null && webViewHolder.getSdkWebView().canGoBack()) {
                    backButton.setVisibility(View.VISIBLE);
                } else {
                    backButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageStartLoad() {
                if (webViewHolder != null && webViewHolder.getSdkWebView() != null && webViewHolder.getSdkWebView().canGoBack()) {
                    backButton.setVisibility(View.VISIBLE);
                } else {
                    backButton.setVisibility(View.GONE);
                }
            }
        });
        webViewHolder.loadUrl(url);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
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
     * JavascriptInterface methods are called from page JavaScript on a WebView background thread,
     * not the UI thread. So each method that changes views or navigation posts a Runnable to the
     * inherited mHandler instead of acting inline. Most getters log their value through printLog
     * before returning what SdkWebBridge gives.
     */
    private class AliphoneAuthJsBridge extends SdkWebBridge implements CommonWebInterface {
        public AliphoneAuthJsBridge(Context context) {
            super(context);
        }

        @Override
        @JavascriptInterface
        public void goForward() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Moves forward only when history holds a later entry; otherwise the call does
                    // nothing.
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
                    // header hidden by hideTitleBar and give it a new title in one call.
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
                    // Closes the screen whatever the WebView history holds, unlike goBack.
                    finish();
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
            // Turns on the base bridge's interface switch before delegating; unlike the other
            // getters, only the call is logged and not the returned value.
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
        enterImmersiveMode();
        // Must come before initViews and initWebView, which pass activity to ResourceUtils and
        // SdkWebViewHolder.
        activity = this;
        // Extras are read by the literal keys "url", "name" and "orientation"; when the caller
        // sets no orientation, portrait is requested.
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("name");
        setRequestedOrientation(getIntent().getIntExtra("orientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT));
        // The layout has to be inflated before initViews finds its views, and initViews must run
        // before initWebView, which adds into contentLayout and changes backButton.
        setContentView(ResourceUtils.getLayout("rsdk_common_web_layout", activity));
        initViews();
        initWebView();
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Sets the immersive flags again each time the window regains focus, so the bars hidden in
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

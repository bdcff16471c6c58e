/*
 * Shows one page inside an embedded web view, chosen by the shared static `currentPage` key, with
 * header, title and back-button state taken from the other static fields before loading.
 * `loadData` uses the views that `createContentView` looks up, so it has to run after it.
 * `loadData` builds the holder and exposes the inner bridge to page script under a fixed name. It
 * then loads the derived URL and wires the on-screen and hardware back actions to step through web
 * history before closing the page. The bridge lets page script do several things: flip red-dot
 * flags in the display-state classes, show or hide the header, move through history, close the
 * page and forward calls to the SDK facade. Each bridge call does its UI work through a handler
 * post.
 */
package com.dalterio.module.account.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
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
import com.dalterio.framework.config.BallImageConfig;
import com.dalterio.framework.http.UrlBuilder;
import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.framework.utils.ToastUtils;
import com.dalterio.framework.webview.CommonWebInterface;
import com.dalterio.framework.webview.SdkWebBridge;
import com.dalterio.framework.webview.SdkWebViewHolder;
import com.dalterio.module.c.pages.BasePage;
import com.dalterio.module.floating.MessageDisplayState;
import com.dalterio.module.floating.ServiceDisplayState;
import com.dalterio.module.login.config.SdkConfig;
import com.dalterio.module.ui.base.BaseView;
import com.dalterio.module.vip.VipSocketManager;
import com.dalterio.msdk.model.bean.IssueContent;
import com.dalterio.sdk.SdkFacade;

public class WebNormalView extends BaseView {

    private final static String TAG = "WebNormalView";

    /**
     * Read only by `loadData`; when empty, the title text from the layout is left as it is.
     */
    public static String pageTitle;
    /**
     * Page key that picks the URL, the header visibility and the extra query parameters. When it
     * is empty, `loadData` returns at once, so no web view is built and `webHolder` stays null.
     */
    public static String currentPage;
    /**
     * 是否显示返回按钮
     */
    public static boolean showBackButton;


    /**
     * Page script must call the bridge methods under this object name.
     */
    private static final String JS_INTERFACE_NAME = "RaStarWeb";
    private FrameLayout webContainer;
    private ViewGroup headerLayout;
    private RelativeLayout  backLayout;
    private TextView titleView;
    private ImageButton fullScreenButton;
    private ImageView backImage;

    /**
     * Null until `loadData` passes its empty-key check, so `getWebHolder`, `onActivityResult` and
     * every bridge callback test it first.
     */
    private SdkWebViewHolder webHolder;
    private boolean titleBarVisible = true;


    public WebNormalView(BasePage presenter) {
        super(presenter);
    }

    @Override
    protected void loadData() {
        // An empty key also skips resetting the socket manager flags below, leaving the content
        // area blank.
        if (TextUtils.isEmpty(currentPage)) return;
        VipSocketManager.connected = false;
        VipSocketManager.connecting = false;

        // The header is hidden for exactly these eight page keys, including the ball page key from
        // `BallImageConfig`, and shown for any other key; a later `showTitleBar` call from script
        // can still show it.
        if (currentPage.equals(ApiConfig.OPENID_PAGE)
                || currentPage.equals(ApiConfig.FIRST_HEADERLESS_PAGE)
                || currentPage.equals(ApiConfig.SECOND_HEADERLESS_PAGE)
                || currentPage.equals(ApiConfig.THIRD_HEADERLESS_PAGE)
                || currentPage.equals(ApiConfig.VIP_KEFU_MSG_PAGE)
                || currentPage.equals(ApiConfig.FOURTH_HEADERLESS_PAGE)
                || currentPage.equals(BallImageConfig.BALL_PAGE)
                || currentPage.equals(ApiConfig.FIFTH_HEADERLESS_PAGE)){
            headerLayout.setVisibility(View.GONE);
        }else {
            headerLayout.setVisibility(View.VISIBLE);
        }

        // A tap first steps back in the web history; only when there is none does it close the
        // page, passing false, whereas every bridge-triggered close passes true.
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webHolder != null && webHolder.getSdkWebView() != null
                        && webHolder.getSdkWebView().canGoBack()){
                    webHolder.getSdkWebView().goBack();
                }else{
                    presenter.popPage(false);
                }
            }
        });

        // This sets only the starting visibility; when the flag is false, the status callback
        // registered at the end takes over and ties visibility to the history.
        if (WebNormalView.showBackButton){
            backLayout.setVisibility(View.VISIBLE);
        }else{
            backLayout.setVisibility(View.GONE);
        }

        // Keeping the layout text on an empty title avoids showing a blank header.
        if (!TextUtils.isEmpty(pageTitle)){
            titleView.setText(pageTitle);
        }

        fullScreenButton.setVisibility(View.GONE);



        // A fresh holder is created on each load, and its view is stretched to fill the container.
        webHolder = new SdkWebViewHolder(activity);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        );
        webContainer.addView(webHolder.getHolderView(), layoutParams);
        WebNormalBridge jsObj = new WebNormalBridge(activity);
        // The bridge is registered before `loadUrl`, so script on the first page can already reach
        // it.
        webHolder.setWebJSObj(JS_INTERFACE_NAME, jsObj);
        String url = null;
        // The ball page has its own URL builder; every other key goes through `buildPageUrl`.
        if (currentPage.equals(BallImageConfig.BALL_PAGE)){
            url = UrlBuilder.buildBallPageUrl(activity, currentPage);
        }else{
            url = UrlBuilder.buildPageUrl(activity, currentPage);
        }

        // The extra parameters start with '&', so they join the query string the builder returned;
        // for the openid page, the value of `SdkConfig.openId` is appended as the openid
        // parameter.
        if (currentPage.equals(ApiConfig.OPENID_PAGE)){
            url = url+"&openid="+ SdkConfig.openId;
        }else if (currentPage.equals(ApiConfig.VIP_KEFU_MSG_PAGE)){
            url = url+"&source=FloatingVipKeFuMsg&fromPage=bubble";
        }
        webHolder.loadUrl(url);
        // Hardware back is consumed only on key-down when history exists, stepping back one page;
        // returning false in every other case lets the host handle the key, for example to close
        // the page.
        webHolder.getSdkWebView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (KeyEvent.KEYCODE_BACK == keyCode && event.getAction() == KeyEvent.ACTION_DOWN
                        && webHolder.getSdkWebView().canGoBack()){
                    webHolder.getSdkWebView().goBack();
                    return true;
                }

                return false;
            }
        });

        // With the back button not forced on, each load start, load finish or focus request
        // re-checks the history. For example, on the first page `canGoBack` is false and the back
        // area is hidden; after following a link it becomes visible.
        if (!showBackButton){
            webHolder.setStatusCallback(new SdkWebViewHolder.StatusCallback() {
                @Override
                public void onPageStartLoad() {
                    if (webHolder != null && webHolder.getSdkWebView() != null
                            && webHolder.getSdkWebView().canGoBack()){
                        backLayout.setVisibility(View.VISIBLE);
                    }else{
                        backLayout.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onPageFinish() {
                    if (webHolder != null && webHolder.getSdkWebView() != null
                            && webHolder.getSdkWebView().canGoBack()){
                        backLayout.setVisibility(View.VISIBLE);
                    }else{
                        backLayout.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onRequestFocus() {
                    if (webHolder != null && webHolder.getSdkWebView() != null
                            && webHolder.getSdkWebView().canGoBack()){
                        backLayout.setVisibility(View.VISIBLE);
                    }else{
                        backLayout.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * Layout and view ids are resolved by name at runtime through `ResourceUtils`; the cached
     * views are used by `loadData` and by the bridge callbacks.
     */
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

    /**
     * Returns null before `loadData` has built a holder or when the page key was empty.
     */
    public SdkWebViewHolder getWebHolder(){
        return webHolder;
    }

    /**
     * Passes activity results to the holder so that activities started from the page can report
     * back; results arriving before a holder exists are dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (webHolder != null) {
            webHolder.handleOnActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Bridge exposed to page script. `WebView` calls `JavascriptInterface` methods on a background
     * thread, so each method that touches views or the presenter posts its work to `mHandler`,
     * inherited from `SdkWebBridge`.
     */
    private class WebNormalBridge extends SdkWebBridge implements CommonWebInterface{
        public WebNormalBridge(Context context) {
            super(context);
        }

        /**
         * The red-dot flags are written on the calling thread before this post; the host refresh
         * runs later and is skipped when the presenter or its host is null.
         */
        private void refreshRedDot(){
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (presenter != null && presenter.host != null){
                        presenter.host.refreshAll();
                    }
                }
            });
        }

        /**
         * The six red-dot methods form set and clear pairs for three static flags; every one of
         * them triggers a host refresh, so any badges reading the flags get redrawn.
         */
        @JavascriptInterface
        public void appearKeFuRedDot(){
            ServiceDisplayState.showKeFuRedDot = true;
            refreshRedDot();
        }

        @JavascriptInterface
        public void disappearKeFuRedDot(){
            ServiceDisplayState.showKeFuRedDot = false;
            refreshRedDot();
        }

        @JavascriptInterface
        public void appearMsgRedDot(){
            MessageDisplayState.showMsgRedDot = true;
            refreshRedDot();
        }

        @JavascriptInterface
        public void disappearMsgRedDot(){
            MessageDisplayState.showMsgRedDot = false;
            refreshRedDot();
        }

        @JavascriptInterface
        public void appearQiYuKeFuRedDot(){
            ServiceDisplayState.showQiYuKeFuRedDot = true;
            refreshRedDot();
        }

        @JavascriptInterface
        public void disappearQiYuKeFuRedDot(){
            ServiceDisplayState.showQiYuKeFuRedDot = false;
            refreshRedDot();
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
         * Also records `titleBarVisible` as false; `showTitleBar` shows the header again but does
         * not set that field back.
         */
        @Override
        @JavascriptInterface
        public void hideTitleBar() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    titleBarVisible = false;
                    headerLayout.setVisibility(View.GONE);
                }
            });
        }

        /**
         * Shows the header and replaces the title text with the value from script, which may
         * differ from `pageTitle`.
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
         * Closes the page with true, whatever the web history holds.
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
         * Steps back when history exists and otherwise closes the page with true. On the openid
         * page, the web view also reloads after stepping back, so the previous page is fetched
         * again.
         */
        @Override
        @JavascriptInterface
        public void goBack() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (webHolder != null && webHolder.getSdkWebView() != null
                            && webHolder.getSdkWebView().canGoBack()){
                        webHolder.getSdkWebView().goBack();
                        if (ApiConfig.OPENID_PAGE.equals(currentPage)){
                            webHolder.getSdkWebView().reload();
                        }
                    }else{
                        presenter.popPage(true);
                    }
                }
            });
        }

        /**
         * Logs the text, then drops an empty value. Otherwise the text is wrapped in an
         * `IssueContent` and passed to the callback registered on the facade; when no callback is
         * set, nothing happens.
         */
        @JavascriptInterface
        public void serviceIssueSubmit(final String text){
            printLog("serviceIssueSubmit-->"+text);
            if (TextUtils.isEmpty(text)) return;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (SdkFacade.getInstance().getServiceIssueCallback() != null){
                        IssueContent issueContent = new IssueContent().setContent(text);
                        SdkFacade.getInstance().getServiceIssueCallback().onSubmitSuccess(issueContent);
                    }
                }
            });

        }

        /**
         * Calls the facade's `onPause`, posted to the handler like the other bridge calls.
         */
        @JavascriptInterface
        public void showFWVisitor(){
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    SdkFacade.getInstance().onPause();
                }
            });
        }


        //展示验证框
        @JavascriptInterface
        public void showFWVerify(){
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    SdkFacade.getInstance().onResume();
                }
            });
        }

        //显示手机认证
        @JavascriptInterface
        public void showFWPhoneRegist(){
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    SdkFacade.getInstance().onStart();
                }
            });
        }

        /**
         * Launches another app's launcher activity, named by a fixed package and class, as a new
         * task. Any `Throwable`, including the app not being installed, is caught: the stack trace
         * is printed and a short toast is shown instead of a crash.
         */
        @JavascriptInterface
        public void openFWWeChat(){
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try{
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                        intent.addCategory(Intent.CATEGORY_LAUNCHER);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setComponent(cmp);
                        activity.startActivity(intent);
                    }catch (Throwable e){
                        e.printStackTrace();
                        ToastUtils.showShort(activity, "无法打开微信，请手动绑定");
                    }
                }
            });
        }
    }
}

package com.dalterio.msdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dalterio.framework.utils.ConfigDecryptor;
import com.dalterio.framework.webview.SdkWebBridge;
import com.dalterio.module.common.CommonWebActivity;
import com.dalterio.module.common.NoticeDialog;
import com.dalterio.open.main.ServerRedirect;
import com.dalterio.stubserver.InitPart;
import com.dalterio.testing.GameHarness;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The SDK's pages a game opens: customer service, gift codes, notice and error report. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    private GameHarness harness;
    /** The web page that the SDK last started. */
    private Intent started;

    @Before
    public void setUp() throws Exception {
        harness = GameHarness.start();
    }

    @After
    public void tearDown() throws Exception {
        harness.stop();
    }

    /** The customer service page opens on the server's address, for the logged-in player. */
    @Test
    public void customerServicePageOpensOnTheServersUrl() throws Exception {
        String uid = harness.loggedIn();
        SJoyMSDK.getInstance().openSdkCustomerService(harness.game);
        String url = awaitWebPage("web_type_customer_service");
        assertTrue(assertPageServed(url, InitPart.WEB + "kf", "客服中心").contains("账号：player01"));

        // The page, on an allowed host, asks the bridge for the login's user info.
        CommonWebActivity activity = Robolectric.buildActivity(CommonWebActivity.class, started).setup().get();
        WebView web = webView(activity.getWindow().getDecorView());
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        String uinfo = ((SdkWebBridge) shadowOf(web).getJavascriptInterface("RaStarWeb")).getUInfo();
        assertEquals(uid, new JSONObject(ConfigDecryptor.decrypt(uinfo, GameHarness.APP_KEY)).getString("uid"));
    }

    /** The gift code page opens on the address the init config names. */
    @Test
    public void giftCodePageOpensOnTheServersUrl() throws Exception {
        harness.loggedIn();
        SJoyMSDK.getInstance().openGiftCodeDisplay(harness.game);
        String url = awaitWebPage("web_type_gift_code_display");
        assertPageServed(url, InitPart.WEB + "gift_code_display", "礼包码");
    }

    /** The notice shows in a dialog on the SDK's notice address, which the server setting maps to the server. */
    @Test
    public void noticeShowsTheServersNotice() throws Exception {
        harness.loggedIn();
        SJoyMSDK.getInstance().freezeSDKAccountAction(harness.game);
        NoticeDialog dialog = GameHarness.awaitDialog(NoticeDialog.class);
        String url = shadowOf((WebView) GameHarness.view(dialog, "rsdk_common_wd_webview")).getLastLoadedUrl();
        assertPageServed(ServerRedirect.mapUrl(url), InitPart.NOTICE, "公告");
    }

    /** The pages are for a logged-in player: before login none opens. */
    @Test
    public void pagesNeedALoggedInPlayer() {
        harness.launchAndInit();
        SJoyMSDK.getInstance().openSdkCustomerService(harness.game);
        SJoyMSDK.getInstance().openGiftCodeDisplay(harness.game);
        SJoyMSDK.getInstance().freezeSDKAccountAction(harness.game);
        GameHarness.settle(1000);
        assertNull(shadowOf(harness.game).getNextStartedActivity());
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof NoticeDialog));
    }

    /** The error-report page opens in the SDK's web page on the server's address, signed. */
    @Test
    public void errorReportPageOpensOnTheServersUrl() throws Exception {
        harness.launchAndInit();
        SJoyMSDK.getInstance().showUploadErrorView(harness.game);
        String url = awaitWebPage("web_type_common");
        assertPageServed(url, InitPart.WEB + "error_web_report_page", "问题上报");
    }

    /** Waits for the SDK to start its web page with the given type, and returns the page's URL. */
    private String awaitWebPage(String webType) {
        GameHarness.await("the web page " + webType, () -> {
            started = shadowOf(harness.game).getNextStartedActivity();
            return started != null;
        });
        assertEquals(CommonWebActivity.class.getName(), started.getComponent().getClassName());
        assertNotNull("the page is declared in the manifest", harness.game.getPackageManager().resolveActivity(started, 0));
        assertEquals(webType, started.getStringExtra(CommonWebActivity.EXTRA_WEB_TYPE));
        return started.getStringExtra(CommonWebActivity.EXTRA_WEB_URL);
    }

    /** The first WebView under root. */
    private static WebView webView(View root) {
        if (root instanceof WebView) {
            return (WebView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            WebView web = webView(((ViewGroup) root).getChildAt(i));
            if (web != null) {
                return web;
            }
        }
        return null;
    }

    /** The URL names the page on the server, which serves it (the signature holds) with the title. */
    private String assertPageServed(String url, String path, String title) throws Exception {
        assertTrue(url, url.startsWith(harness.server.url() + path + "?"));
        try (Response page = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            assertEquals(200, page.code());
            String html = page.body().string();
            assertTrue(html, html.contains("<title>" + title + "</title>"));
            return html;
        }
    }
}

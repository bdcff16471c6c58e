/*
 * Drives the SDK's init through the example game against an in-process server. Each outcome is
 * judged by the callbacks in the game's events and by the requests the server received. It covers
 * the genuine-package check, the fallback to an answer saved by an earlier init, a failed server
 * time, the privacy agreement and the throttle on repeated init. Each test starts from cleared SDK
 * statics, and asked counts requests by path to show whether init reached the server.
 */
package com.dalterio.msdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.webkit.WebView;

import com.dalterio.framework.config.ActivityUtils;
import com.dalterio.module.common.AgreementDialog;
import com.dalterio.msdk.init.InitReporter;
import com.dalterio.stubserver.BootstrapPart;
import com.dalterio.stubserver.InitPart;
import com.dalterio.stubserver.StubServer;
import com.dalterio.testing.GameHarness;

import okhttp3.mockwebserver.MockResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InitTest {

    private GameHarness harness;

    @Before
    public void setUp() throws Exception {
        harness = GameHarness.start();
    }

    @After
    public void tearDown() throws Exception {
        harness.stop();
    }

    /** The genuine-package check: an official package whose certificate is not the one its config names is stopped. */
    @Test
    public void anOfficialPackageFailingTheSignatureCheckIsStopped() throws Exception {
        // Builds an official copy of the packaged config: sjoys_app.ini from the assets with
        // is_official forced to 1.
        java.util.Properties official = new java.util.Properties();
        official.load(RuntimeEnvironment.getApplication().getAssets().open("sjoys_app.ini"));
        official.setProperty("is_official", "1");
        // The config goes in after start, which clears appConfig, and before launch, which inits
        // on create; in the other order it would be wiped or come too late.
        java.lang.reflect.Field config = ActivityUtils.class.getDeclaredField("appConfig");
        config.setAccessible(true);
        config.set(null, official);
        harness.launch();
        android.app.AlertDialog dialog = GameHarness.awaitDialog(android.app.AlertDialog.class);
        assertEquals("非正版应用", shadowOf(dialog).getMessage().toString());
        // Confirming must end in an exit success, with no onInitSuccess and no request to the init
        // endpoint.
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        harness.awaitEvent("onExitGameSuccess");
        assertFalse(harness.game.events.contains("onInitSuccess"));
        for (StubServer.Req req : harness.server.received()) {
            assertFalse(req.path.equals("/sdk/v1/init"));
        }
    }

    @Test
    public void initReachesOnInitSuccessWithTheServersConfig() {
        harness.launchAndInit();
        // The count shows that onInitSuccess followed a real request to the init endpoint.
        assertTrue(asked(InitPart.INIT) > 0);
    }

    /** With the init endpoint down, init goes on with the answer saved by the last good init. */
    @Test
    public void initFallsBackToTheSavedConfigWhenTheServerIsDown() throws Exception {
        harness.launchAndInit();
        // The second launch depends on this saved answer, so the test waits for it first.
        GameHarness.await("the init answer saved",
                () -> !InitReporter.getInstance().readInitData(harness.game).isEmpty());
        // resetStatics clears only static fields, so the answer saved through the game's context
        // outlives the reset.
        harness.controller.pause().stop().destroy();

        GameHarness.resetStatics();
        initDown();
        // Counting before the relaunch lets the later check show that the second launch asked the
        // down endpoint and still succeeded.
        int before = asked(InitPart.INIT);
        harness.launch();
        harness.awaitEvent("onInitSuccess");
        assertTrue("init was asked again", asked(InitPart.INIT) > before);
    }

    @Test
    public void initFailsWhenTheServerIsDownAndNothingIsSaved() {
        initDown();
        harness.launch();
        // awaitEvent returns the first event starting with onInit, so this checks both that init
        // failed and which message it gave.
        assertEquals("onInitFail can not read local init data.", harness.awaitEvent("onInit"));
    }

    /** An init answer that is not JSON is retried and, with nothing saved, fails as a server that is down. */
    @Test
    public void anInitAnswerThatIsNotJsonFailsInit() {
        harness.server.route(InitPart.INIT, req -> new MockResponse().setBody("not json"));
        harness.launch();
        assertEquals("onInitFail can not read local init data.", harness.awaitEvent("onInit"));
    }

    /** The server time is asked before init; when it cannot be had, the game is told that init failed. */
    @Test
    public void aServerTimeThatCannotBeHadFailsInit() {
        harness.server.route(BootstrapPart.SERVER_TIME, req -> new MockResponse().setResponseCode(503));
        harness.launch();
        assertEquals("onInitFail 网络错误！", harness.awaitEvent("onInit"));
        // Zero init requests shows that the failed server time stops the flow before the init
        // endpoint.
        assertEquals(0, asked(InitPart.INIT));
    }

    /** Without consent the agreement from the server shows; agreeing lets init go on. */
    @Test
    public void consentShowsTheServersAgreementAndAgreeingInits() throws Exception {
        // The harness from setUp is stopped before it is replaced, because tearDown stops only the
        // one the field holds at the end.
        harness.stop();
        // start(false) clears the statics again and records the policy as not agreed, so the
        // launch has to ask.
        harness = GameHarness.start(false);
        harness.launch();
        AgreementDialog dialog = GameHarness.awaitDialog(AgreementDialog.class);
        WebView page = (WebView) GameHarness.view(dialog, "rsdk_common_ag_webview");
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.startsWith(harness.server.url() + BootstrapPart.AGREEMENT_PAGE));

        GameHarness.click(dialog, "rsdk_common_ag_agree_btn");
        harness.awaitEvent("onInitSuccess");
        assertTrue(ActivityUtils.isPolicyAgreed(harness.game));
    }

    @Test
    public void refusingConsentStopsInit() throws Exception {
        harness.stop();
        harness = GameHarness.start(false);
        harness.launch();
        AgreementDialog dialog = GameHarness.awaitDialog(AgreementDialog.class);
        GameHarness.click(dialog, "rsdk_common_ag_refuse_btn");
        // Runs the looper and network for 1.5 s so that anything the refusal might set off shows
        // up before the checks.
        GameHarness.settle(1500);

        assertFalse(dialog.isShowing());
        // No callback at all: refusing neither succeeds nor reports a failure to the game.
        assertTrue(harness.game.events.isEmpty());
        assertEquals(0, asked(InitPart.INIT));
        assertFalse(ActivityUtils.isPolicyAgreed(RuntimeEnvironment.getApplication()));
    }

    /** A second init within the throttle gap of an accepted one is refused. */
    @Test
    public void aSecondInitWithinTheThrottleIsRefused() {
        harness.launch();
        List<String> answers = new ArrayList<>();
        SJoyMSDK.getInstance().doInit(harness.game, "", new Recorder(answers));
        SJoyMSDK.getInstance().doInit(harness.game, "", new Recorder(answers));
        // The answers are read without running the looper, so the refusal is expected within the
        // doInit calls.
        assertTrue(answers.toString(), answers.contains("onInitFail init fail. api call fast."));
    }

    /** The init endpoint answers 503, as a server that is down. */
    private void initDown() {
        harness.server.route(InitPart.INIT, req -> new MockResponse().setResponseCode(503));
    }

    private int asked(String path) {
        int count = 0;
        // Counts over a snapshot of the requests received so far; 0 when none matched.
        for (StubServer.Req req : new ArrayList<>(harness.server.received())) {
            count += req.path.equals(path) ? 1 : 0;
        }
        return count;
    }

    /** A game's callback that records the init answers. */
    private static class Recorder implements SJoyMsdkCallback {
        private final List<String> answers;

        Recorder(List<String> answers) {
            this.answers = answers;
        }

        @Override
        public void onInitSuccess() {
            answers.add("onInitSuccess");
        }

        @Override
        public void onInitFail(String msg) {
            answers.add("onInitFail " + msg);
        }

        /**
         * Only init answers are recorded; the other callbacks do nothing.
         */
        @Override
        public void onLoginSuccess(Bundle bundle) {
        }

        @Override
        public void onLoginFail(String msg) {
        }

        @Override
        public void onLogoutSuccess() {
        }

        @Override
        public void onLogoutFail(String msg) {
        }

        @Override
        public void onPaySuccess(Bundle bundle) {
        }

        @Override
        public void onPayFail(String msg) {
        }

        @Override
        public void onUserSwitchSuccess(Bundle bundle) {
        }

        @Override
        public void onUserSwitchFail(String msg) {
        }

        @Override
        public void onExitGameSuccess() {
        }

        @Override
        public void onExitGameFail() {
        }
    }
}

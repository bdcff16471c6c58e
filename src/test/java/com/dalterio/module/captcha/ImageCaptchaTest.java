/*
 * Shows the registration scene's image captcha through RequestHelper and answers it against the
 * harness server. HeardCaptcha writes every callback into heard, so a test can check what the game
 * was told. fetchedTokens lists the capt_token of each captcha request the server received, and
 * its size counts the image fetches. awaitImage waits for a given fetch count with the loading
 * view gone. The tests cover a wrong answer that brings a reload, then a right answer whose token
 * the server takes once. They also cover back, refresh, a scene the server lets through, and a
 * load failure retried by a tap. tearDown makes the scene need a captcha again.
 */
package com.dalterio.module.captcha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.dalterio.framework.utils.ResourceUtils;

import com.dalterio.stubserver.CaptchaPart;
import com.dalterio.stubserver.StubServer;
import com.dalterio.testing.GameHarness;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import okhttp3.mockwebserver.MockResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * The image captcha that guards registration ("reg_account"), shown by RequestHelper as the
 * register presenter shows it, against the stand-in server's captcha.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageCaptchaTest {

    private static final String SCENE = "reg_account";

    private GameHarness harness;
    /**
     * Instance fields, so every test starts with an empty list.
     */
    private final List<String> heard = new ArrayList<>();
    private final CaptchaCallback callback = new HeardCaptcha(heard);

    @Before
    public void setUp() throws Exception {
        harness = GameHarness.start();
        harness.launchAndInit();
    }

    @After
    public void tearDown() throws Exception {
        // setFree changes server state that lasts beyond the test, so it is turned off in every
        // tearDown.
        CaptchaPart.setFree(SCENE, false);
        harness.stop();
    }

    /** The token of the last image the dialog fetched, and how many it fetched. */
    private List<String> fetchedTokens() {
        // Keeps the capt_token parameter of each received request whose path ends with
        // "capt_token", in arrival order; a failed request counts as well.
        List<String> tokens = new ArrayList<>();
        for (StubServer.Req req : harness.server.received()) {
            if (req.path.endsWith("capt_token")) {
                tokens.add(req.param("capt_token"));
            }
        }
        return tokens;
    }

    private void awaitImage(CaptchaDialog dialog, int fetches) {
        View loading = GameHarness.view(dialog, "rsdk_ll_captcha_graphic_loading_view");
        // Both conditions are needed: the count shows the new fetch arrived and the gone loading
        // view shows the image is on screen; after one refusal the count is 2.
        GameHarness.await("image captcha " + fetches, () -> fetchedTokens().size() == fetches
                && loading.getVisibility() == View.GONE);
    }

    private void answer(CaptchaDialog dialog, String text) {
        GameHarness.type(dialog, "rsdk_captcha_graphic_et", text);
        GameHarness.click(dialog, "rsdk_captcha_graphic_confirm_btn");
    }

    @Test
    public void aWrongAnswerIsRefusedAndTheRightOneHandsBackItsToken() {
        // The fourth argument is passed as an empty string in every call here.
        RequestHelper.showCaptcha(harness.game, SCENE, "", callback);
        CaptchaDialog dialog = GameHarness.awaitDialog(CaptchaDialog.class);
        awaitImage(dialog, 1);
        assertEquals("the init config's notice", "欢迎来到游戏",
                ((TextView) GameHarness.view(dialog, "rsdk_captchauser_dialog_notice_tv")).getText().toString());
        String first = fetchedTokens().get(0);
        String digits = CaptchaPart.imageAnswer(first);
        // The first digit is raised by one, wrapping at 10, so the answer always differs: "4721"
        // becomes "5721" and "9021" becomes "0021".
        answer(dialog, (char) ('0' + (digits.charAt(0) - '0' + 1) % 10) + digits.substring(1));

        // Refused: the server's message is shown and a new captcha (a new token) is loaded.
        awaitImage(dialog, 2);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        // A refusal keeps the dialog open and calls back nothing, and the reload brings a token
        // different from the first one.
        assertTrue(dialog.isShowing());
        assertTrue(heard.isEmpty());
        String second = fetchedTokens().get(1);
        assertNotEquals(first, second);

        answer(dialog, CaptchaPart.imageAnswer(second));
        GameHarness.await("the captcha's token", () -> !heard.isEmpty());
        assertEquals("[success " + SCENE + " " + second + "]", heard.toString());
        assertFalse(dialog.isShowing());
        // The token handed back is one the server takes for the guarded request, once.
        assertTrue(CaptchaPart.consume(second, SCENE));
        assertFalse(CaptchaPart.consume(second, SCENE));
    }

    @Test
    public void backRightAfterAWrongAnswerClosesItWithNoRefusalAndNoNewCaptcha() {
        RequestHelper.showCaptcha(harness.game, SCENE, "", callback);
        CaptchaDialog dialog = GameHarness.awaitDialog(CaptchaDialog.class);
        awaitImage(dialog, 1);
        // This answer can never be right: "1111" when the real one is "0000", otherwise "0000".
        answer(dialog, "0000".equals(CaptchaPart.imageAnswer(fetchedTokens().get(0))) ? "1111" : "0000");
        // The refusal has come back (it enables close again); its message and reload are 300 ms off.
        GameHarness.await("the refusal", () -> GameHarness.view(dialog, "rsdk_ibtn_captcha_graphic_close").isEnabled());
        // The 500 ms settle runs past the 300 ms delay, so a toast or reload still pending would
        // show up in the checks below.
        GameHarness.click(dialog, "rsdk_ibtn_captcha_graphic_back");
        GameHarness.settle(500);
        assertEquals("[cancel]", heard.toString());
        assertFalse(dialog.isShowing());
        assertEquals(1, fetchedTokens().size());
        assertNotEquals("验证码错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSceneTheServerLetsThroughShowsNoCaptcha() {
        CaptchaPart.setFree(SCENE, true);
        RequestHelper.showCaptcha(harness.game, SCENE, "", callback);
        GameHarness.await("the token", () -> !heard.isEmpty());
        // With the scene free, success comes straight back with a token, no image is fetched and
        // no captcha dialog opens.
        assertTrue(heard.get(0).startsWith("success " + SCENE + " "));
        assertTrue(fetchedTokens().isEmpty());
        assertFalse(ShadowDialog.getLatestDialog() instanceof CaptchaDialog);
        // The heard entry is "success", the scene and the token, split by spaces, so index 2 is
        // the token.
        assertTrue(CaptchaPart.consume(heard.get(0).split(" ")[2], SCENE));
    }

    @Test
    public void refreshLoadsANewOneUntilTheServerNoLongerAsksThenItEndsAsACancel() {
        RequestHelper.showCaptcha(harness.game, SCENE, "", callback);
        CaptchaDialog dialog = GameHarness.awaitDialog(CaptchaDialog.class);
        awaitImage(dialog, 1);
        // Each refresh fetches a new image, two in all so far.
        GameHarness.click(dialog, "rsdk_ibtn_captcha_graphic_refresh");
        awaitImage(dialog, 2);
        assertTrue(dialog.isShowing());

        CaptchaPart.setFree(SCENE, true);
        // Once the scene is free, a refresh ends the captcha as a cancel rather than a success.
        GameHarness.click(dialog, "rsdk_ibtn_captcha_graphic_refresh");
        GameHarness.await("the captcha's end", () -> !heard.isEmpty());
        assertEquals("[cancel]", heard.toString());
        assertFalse(dialog.isShowing());
    }

    /** The captcha endpoint down: the dialog offers a retry, which loads it once the server is back. */
    @Test
    public void aCaptchaThatFailsToLoadIsRetriedByATap() {
        // Every captcha fetch gets a 503 until the captcha routes are registered again below.
        harness.server.route(StubServer.apiPath("captcha", "capt_token"), req -> new MockResponse().setResponseCode(503));
        RequestHelper.showCaptcha(harness.game, SCENE, "", callback);
        CaptchaDialog dialog = GameHarness.awaitDialog(CaptchaDialog.class);
        TextView tips = (TextView) GameHarness.view(dialog, "rsdk_tv_captcha_graphic_loading_tips");
        String loadError = harness.game.getString(ResourceUtils.getStringRes("rsdk_captcha_load_error", harness.game));
        // The tips text must equal the game's own load-error string resource.
        GameHarness.await("the load error", () -> loadError.contentEquals(tips.getText()));
        assertTrue(dialog.isShowing());
        assertTrue(heard.isEmpty());

        // Registering CaptchaPart again lets the endpoint answer; the failed request was already
        // counted, so the retried image is the second fetch.
        new CaptchaPart().register(harness.server);
        GameHarness.click(dialog, "rsdk_ll_captcha_graphic_loading_view");
        awaitImage(dialog, 2);
        answer(dialog, CaptchaPart.imageAnswer(fetchedTokens().get(1)));
        GameHarness.await("the captcha's token", () -> !heard.isEmpty());
        assertTrue(heard.get(0).startsWith("success " + SCENE));
    }

    @Test
    public void backCancelsAndHandsBackNoToken() {
        // Back with no answer gives a cancel, and the fetched token cannot be used for the scene.
        RequestHelper.showCaptcha(harness.game, SCENE, "", callback);
        CaptchaDialog dialog = GameHarness.awaitDialog(CaptchaDialog.class);
        awaitImage(dialog, 1);
        GameHarness.click(dialog, "rsdk_ibtn_captcha_graphic_back");
        GameHarness.settle(300);
        assertEquals("[cancel]", heard.toString());
        assertFalse(dialog.isShowing());
        assertFalse(CaptchaPart.consume(fetchedTokens().get(0), SCENE));
    }
}

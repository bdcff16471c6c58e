/*
 * Runs the slider captcha dialog end to end against StubServer. RequestHelper.showCaptcha opens a
 * SliderCaptchaDialog, awaitSlider waits for the n-th captcha fetch plus a loaded piece and an
 * enabled slide block, and slideTo drags the block with a down, move and up touch sequence. The
 * drag position is scaled from background pixels to the track's width. The heard list, filled
 * through HeardCaptcha, records what the CaptchaCallback receives, so each test reads it after the
 * dialog has acted. Every test gets a started and initialised GameHarness that tearDown stops.
 */
package com.dalterio.module.captcha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.dalterio.stubserver.CaptchaPart;
import com.dalterio.stubserver.StubServer;
import com.dalterio.testing.GameHarness;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The slider captcha that guards account login ("account_login"), shown by RequestHelper as the
 * account login presenter shows it: the piece dragged onto the hole of the server's background.
 */
@RunWith(RobolectricTestRunner.class)
public class SliderCaptchaTest {

    /**
     * Given to showCaptcha and later to CaptchaPart.consume; the success entry the callback
     * records includes it.
     */
    private static final String SCENE = "account_login";
    /** The width of the server's background, in its pixels. */
    private static final int BG_WIDTH = 300;

    private GameHarness harness;
    /**
     * Compared through its toString, so entries must match exactly, e.g. "[success account_login
     * <token>]" or "[cancel]".
     */
    private final List<String> heard = new ArrayList<>();
    private final CaptchaCallback callback = new HeardCaptcha(heard);

    @Before
    public void setUp() throws Exception {
        harness = GameHarness.start();
        // Init runs before any captcha is shown; the first test reads the notice text that the
        // init config supplies.
        harness.launchAndInit();
    }

    @After
    public void tearDown() throws Exception {
        harness.stop();
    }

    private List<String> fetchedTokens() {
        // Keeps the capt_token parameter of each received request whose path ends in capt_token,
        // in the order received() returns them, so index n-1 is the n-th captcha fetched.
        List<String> tokens = new ArrayList<>();
        for (StubServer.Req req : harness.server.received()) {
            if (req.path.endsWith("capt_token")) {
                tokens.add(req.param("capt_token"));
            }
        }
        return tokens;
    }

    /** Waits until the background and the piece of the n-th captcha are in and the slider is on. */
    private String awaitSlider(SliderCaptchaDialog dialog, int fetches) {
        ImageView piece = (ImageView) GameHarness.view(dialog, "rsdk_iv_captcha_image_block");
        View block = GameHarness.view(dialog, "rsdk_iv_captcha_slide_block");
        // The count must equal fetches exactly, so an extra fetch before the piece loads keeps the
        // wait from succeeding.
        GameHarness.await("slider captcha " + fetches, () -> fetchedTokens().size() == fetches
                && piece.getDrawable() != null && block.isEnabled());
        // The token of the latest fetch, e.g. fetches 2 returns the second token, index 1.
        return fetchedTokens().get(fetches - 1);
    }

    /** Drags the slider so that the piece lands at x of the background (in its pixels). */
    private void slideTo(SliderCaptchaDialog dialog, int bgX) {
        View track = GameHarness.view(dialog, "rsdk_rl_captcha_slider_content");
        View block = GameHarness.view(dialog, "rsdk_iv_captcha_slide_block");
        // A track not yet laid out has width 0, which would scale every target to x 0.
        assertTrue("the track is laid out", track.getWidth() > block.getWidth());
        // The cast happens before multiplying, so integer division cannot truncate. A 600-px track
        // and bgX 120 give 120 * 600 / 300 = 240.
        float x = (float) bgX * track.getWidth() / BG_WIDTH;
        long now = SystemClock.uptimeMillis();
        // All three events share the same down time; the move comes 300 ms later and the up 400 ms
        // later, both at the target x.
        block.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        block.dispatchTouchEvent(MotionEvent.obtain(now, now + 300, MotionEvent.ACTION_MOVE, x, 0, 0));
        block.dispatchTouchEvent(MotionEvent.obtain(now, now + 400, MotionEvent.ACTION_UP, x, 0, 0));
    }

    @Test
    public void aMissedSlideIsRefusedAndOneOntoTheHoleHandsBackItsToken() {
        RequestHelper.showCaptcha(harness.game, SCENE, "", callback);
        SliderCaptchaDialog dialog = GameHarness.awaitDialog(SliderCaptchaDialog.class);
        String first = awaitSlider(dialog, 1);
        assertEquals("the init config's notice", "欢迎来到游戏",
                ((android.widget.TextView) GameHarness.view(dialog, "rsdk_captchauser_dialog_notice_tv")).getText().toString());
        int hole = CaptchaPart.holeX(first);
        // Misses by 80 background pixels, stepping toward the middle. A hole at 200 gives 120, and
        // a hole at 100 gives 180.
        slideTo(dialog, hole > 150 ? hole - 80 : hole + 80);

        // Refused: a new captcha is loaded and nothing reaches the caller.
        String second = awaitSlider(dialog, 2);
        assertTrue(dialog.isShowing());
        assertTrue(heard.isEmpty());
        // The refused token is not accepted for the scene.
        assertFalse(CaptchaPart.consume(first, SCENE));

        slideTo(dialog, CaptchaPart.holeX(second));
        GameHarness.await("the captcha's token", () -> !heard.isEmpty());
        assertEquals("[success " + SCENE + " " + second + "]", heard.toString());
        assertFalse(dialog.isShowing());
        // The token handed back through the callback is accepted once it is consumed for the
        // scene.
        assertTrue(CaptchaPart.consume(second, SCENE));
    }

    @Test
    public void backCancels() {
        RequestHelper.showCaptcha(harness.game, SCENE, "", callback);
        SliderCaptchaDialog dialog = GameHarness.awaitDialog(SliderCaptchaDialog.class);
        awaitSlider(dialog, 1);
        GameHarness.click(dialog, "rsdk_ibtn_captcha_back");
        // Lets the dialog's posted work run before heard is read.
        GameHarness.settle(200);
        assertEquals("[cancel]", heard.toString());
        assertFalse(dialog.isShowing());
    }
}

/*
 * Checks which exit panel ExitController.startExit shows for each exit type the harness writes
 * into the init config, and what its buttons and the back key report. heard records callbacks as
 * "success", "failed msg" or "cancel msg", and tests compare its toString. initWithPanel sets the
 * type before launchAndInit, because init fills ExitConfig, which decides the panel. exit then
 * starts an exit and waits for the given dialog class.
 */
package com.dalterio.module.exit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.TextView;

import com.dalterio.framework.callback.RSActionCallback;
import com.dalterio.module.exit.config.ExitConfig;
import com.dalterio.testing.GameHarness;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The exit panel that the init config names, shown by ExitController as the SDK's exit shows it:
 * "exit" reaches onSuccess, "continue" and the back key reach onCancel.
 */
@RunWith(RobolectricTestRunner.class)
public class ExitControllerTest {

    private GameHarness harness;
    private final List<String> heard = new ArrayList<>();
    /**
     * Records each callback as a text entry so that order and messages can be compared in one
     * string.
     */
    private final RSActionCallback callback = new RSActionCallback() {
        @Override
        public void onSuccess(Bundle data) {
            heard.add("success");
        }

        @Override
        public void onFailed(String msg) {
            heard.add("failed " + msg);
        }

        @Override
        public void onCancel(String msg) {
            heard.add("cancel " + msg);
        }
    };

    @Before
    public void setUp() throws Exception {
        harness = GameHarness.start();
    }

    @After
    public void tearDown() throws Exception {
        harness.stop();
    }

    private void initWithPanel(String type) throws Exception {
        harness.exitType(type);
        harness.launchAndInit();
    }

    private <T extends Dialog> T exit(Class<T> panel) {
        // A new controller for each exit, all on the same game activity.
        new ExitController(harness.game).startExit(callback);
        return GameHarness.awaitDialog(panel);
    }

    /** Continue cancels and closes the panel; a second exit's "exit" button confirms. */
    private <T extends Dialog> void buttonsCallBack(Class<T> panel, String continueId, String exitId) {
        // Expects heard to be empty on entry, so callers that opened a panel first must close it
        // without triggering a callback.
        T first = exit(panel);
        GameHarness.click(first, continueId);
        assertFalse(first.isShowing());
        assertEquals("[cancel 取消退出！]", heard.toString());
        T second = exit(panel);
        GameHarness.click(second, exitId);
        assertFalse(second.isShowing());
        // heard accumulates: the first panel's cancel stays, and the second panel's exit adds
        // success.
        assertEquals("[cancel 取消退出！, success]", heard.toString());
    }

    private static String text(Dialog dialog, String id) {
        return ((TextView) GameHarness.view(dialog, id)).getText().toString();
    }

    @Test
    public void normalPanel() throws Exception {
        initWithPanel("1");
        // Init has already set the panel type, before any exit starts.
        assertEquals(ExitConfig.TYPE_NORMAL, ExitConfig.dialogType);
        ExitDialog panel = exit(ExitDialog.class);
        assertEquals("礼包", text(panel, "rsdk_exit_n_function_one_tv"));
        // Dismissed directly, not through a button, so no callback is recorded before
        // buttonsCallBack.
        panel.dismiss();
        buttonsCallBack(ExitDialog.class, "rsdk_exit_n_continue_btn", "rsdk_exit_n_exit_btn");
    }

    @Test
    public void gameRecommendationPanel() throws Exception {
        initWithPanel("2");
        ExitRecommendDialog panel = exit(ExitRecommendDialog.class);
        assertEquals("推荐游戏2", text(panel, "rsdk_exit_r_game_two_name_tv"));
        assertEquals("策略", text(panel, "rsdk_exit_r_game_two_type_tv"));
        panel.dismiss();
        buttonsCallBack(ExitRecommendDialog.class, "rsdk_exit_r_continue_btn", "rsdk_exit_r_exit_btn");
    }

    @Test
    public void noPanelNamedShowsTheSimpleDialog() throws Exception {
        // Type "0" selects the common ExitDialog rather than a panel from the exit package.
        initWithPanel("0");
        buttonsCallBack(com.dalterio.module.common.ExitDialog.class,
                "rsdk_btn_exit_continue_game", "rsdk_btn_exit_confirm_exit");
    }

    @Test
    public void backKeyCancels() throws Exception {
        initWithPanel("2");
        ExitRecommendDialog panel = exit(ExitRecommendDialog.class);
        panel.onBackPressed();
        GameHarness.settle(100);
        assertFalse(panel.isShowing());
        // The back key reports the same cancel message as the continue button.
        assertEquals("[cancel 取消退出！]", heard.toString());
    }

    @Test
    public void aNormalPanelWithoutItsBannerFallsBackToTheSimpleDialog() throws Exception {
        initWithPanel("1");
        // Clearing the banner URL after init makes a type-1 exit show the simple dialog.
        ExitConfig.imageUrl = "";
        com.dalterio.module.common.ExitDialog simple = exit(com.dalterio.module.common.ExitDialog.class);
        GameHarness.click(simple, "rsdk_btn_exit_confirm_exit");
        assertEquals("[success]", heard.toString());
    }
}

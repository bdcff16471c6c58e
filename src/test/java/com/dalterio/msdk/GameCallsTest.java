package com.dalterio.msdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.module.exit.ExitRecommendDialog;
import com.dalterio.module.googletranslate.GoogleTranslateListener;
import com.dalterio.testing.GameHarness;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** What a game calls besides login, pay, roles and pages: exit, translate and the lifecycle forwards. */
@RunWith(RobolectricTestRunner.class)
public class GameCallsTest {

    private GameHarness harness;

    @Before
    public void setUp() throws Exception {
        harness = GameHarness.start();
    }

    @After
    public void tearDown() throws Exception {
        harness.stop();
    }

    /** Back in the game asks to exit: the recommendation panel that the init config names shows. */
    @Test
    public void exitShowsThePanelTheInitConfigNames() {
        harness.launchAndInit();
        harness.game.onBackPressed();
        ExitRecommendDialog dialog = GameHarness.awaitDialog(ExitRecommendDialog.class);
        assertEquals("推荐游戏1", ((TextView) GameHarness.view(dialog, "rsdk_exit_r_game_one_name_tv")).getText().toString());

        GameHarness.click(dialog, "rsdk_exit_r_exit_btn");
        harness.awaitEvent("onExitGameSuccess");
    }

    /** Before init the SDK's own plain exit dialog answers; continuing the game is a failed exit. */
    @Test
    public void exitBeforeInitShowsThePlainDialog() {
        harness.launch();
        harness.game.onBackPressed();
        com.dalterio.module.common.ExitDialog dialog = GameHarness.awaitDialog(com.dalterio.module.common.ExitDialog.class);
        GameHarness.click(dialog, "rsdk_btn_exit_continue_game");
        harness.awaitEvent("onExitGameFail");
    }

    /** The lifecycle forwards reach the float window: resumed, the ball shows; paused, it goes. */
    @Test
    public void lifecycleForwardsReachTheFloatWindow() {
        harness.loggedIn();
        harness.controller.pause();
        harness.controller.resume();
        GameHarness.await("the float ball", () -> ballShown());
        harness.controller.pause();
        assertFalse(ballShown());
    }

    @Test
    public void translateReturnsTheServicesAnswer() {
        harness.launchAndInit();
        assertEquals("ok 你好", translate("hello", "zh-CN"));
    }

    /** The service's refusal reaches the game as a failure with its message. */
    @Test
    public void translateToAnUnknownLanguageFails() {
        harness.launchAndInit();
        assertEquals("fail Invalid Value", translate("hello", "xx"));
    }

    private String translate(String text, String target) {
        List<String> answers = new CopyOnWriteArrayList<>();
        SJoyMSDK.getInstance().googleTranslate(text, "en", target, new GoogleTranslateListener() {
            @Override
            public void onSuccess(String result) {
                answers.add("ok " + result);
            }

            @Override
            public void onFail(String msg) {
                answers.add("fail " + msg);
            }
        });
        GameHarness.await("the translation", () -> !answers.isEmpty());
        return answers.get(0);
    }

    /** Whether the float ball's view is in the game's window manager. */
    private boolean ballShown() {
        WindowManager windows = (WindowManager) harness.game.getSystemService(Context.WINDOW_SERVICE);
        ShadowWindowManagerImpl shadow = Shadow.extract(windows);
        for (View view : shadow.getViews()) {
            if (view.findViewById(ResourceUtils.getViewId("rsdk_fw_bl_logo_img", harness.game)) != null) {
                return true;
            }
        }
        return false;
    }
}

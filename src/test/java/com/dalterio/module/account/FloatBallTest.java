/*
 * Drives a logged-in game session through the floating ball and its side menu using the harness,
 * the Centre helpers and the server's account records. Each test starts a fresh harness in setUp,
 * and tearDown resets Centre before stopping it. The tests change server-side user values or menu
 * config before the UI reads them, then check the screen and the server record. They cover the
 * account home's points, balance and sign-in, and web pages opened from the menu items. They also
 * cover dropping an empty server menu item, dragging the ball to an edge, and switching to another
 * player.
 */
package com.dalterio.module.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import com.dalterio.framework.utils.ScreenUtils;
import com.dalterio.module.c.pages.SideMenuDialog;
import com.dalterio.module.floating.MenuConfig;
import com.dalterio.module.floatwindow.model.MenuItem;
import com.dalterio.stubserver.AccountPart;
import com.dalterio.stubserver.Accounts;
import com.dalterio.testing.GameHarness;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The floating ball of a logged-in session, its side menu, the account home and the settings. */
@RunWith(RobolectricTestRunner.class)
public class FloatBallTest {

    /**
     * Replaced before every test, so no state carries over between tests through this field.
     */
    private GameHarness harness;

    @Before
    public void setUp() throws Exception {
        harness = GameHarness.start();
    }

    @After
    public void tearDown() throws Exception {
        // Centre is reset before the harness stops; the same pair of calls closes every account
        // test class.
        Centre.reset();
        harness.stop();
    }

    @Test
    public void theBallOpensTheSideMenuOnTheAccountHomeAndItsItems() {
        // loggedIn returns the player's uid, which finds the server's record; score and balance
        // are set before the menu opens so the home page reads these values.
        Accounts.User user = Accounts.of(harness.server).byUid(harness.loggedIn());
        user.score = 30;
        user.balance = 6;
        SideMenuDialog menu = Centre.openMenu(harness);
        // The ball stays hidden while the side menu is open, so Centre.ball finds nothing.
        GameHarness.await("the ball tucked away", () -> Centre.ball(harness) == null);
        GameHarness.await("the player's points", () -> "30".equals(Centre.text(menu, "rsdk_fw_acl_vip_points_tv")));
        assertEquals("the side menu is as tall as the screen",
                ScreenUtils.getScreenHeight(harness.game), menu.getWindow().getDecorView().getHeight());
        View shrink = Centre.shown(menu, "rsdk_fw_ml_shrink_ibtn");
        // getLocationOnScreen fills at[0] with x and at[1] with y; only x is needed to check the
        // right edge.
        int[] at = new int[2];
        shrink.getLocationOnScreen(at);
        assertTrue("the shrink button lies inside the screen",
                at[0] + shrink.getWidth() <= ScreenUtils.getScreenWidth(harness.game));
        assertEquals("星辉币余额：6", Centre.text(menu, "rsdk_fw_acl_balance_tv"));
        assertEquals("player01", Centre.text(menu, "rsdk_fw_acl_name_tv"));
        GameHarness.await("the sign-in button", () -> "签到".equals(Centre.text(menu, "rsdk_fw_acl_sign_in_btn")));

        // Signing in adds 10 points: 30 becomes 40, both on screen and in the server's record, and
        // the button text changes.
        Centre.tap(menu, "rsdk_fw_acl_sign_in_btn");
        GameHarness.await("the new points", () -> "40".equals(Centre.text(menu, "rsdk_fw_acl_vip_points_tv")));
        assertEquals("已签到", Centre.text(menu, "rsdk_fw_acl_sign_in_btn"));
        assertEquals(40, user.score);

        Centre.tapItem(menu, "客服");
        GameHarness.await("the customer service page", () -> {
            WebView page = Centre.find(menu.getWindow().getDecorView(), WebView.class);
            // String.valueOf turns a null URL into "null", which fails startsWith rather than
            // throwing, so the wait simply keeps polling.
            return page != null && String.valueOf(shadowOf(page).getLastLoadedUrl()).startsWith(harness.server.url() + "/web/kf?");
        });
    }

    @Test
    public void theForumUnderMoreOpensOnTheAddressThatTheInitConfigGave() {
        // Only the logged-in state is needed; the returned uid is not used.
        harness.loggedIn();
        SideMenuDialog menu = Centre.openMenu(harness);
        // The forum item sits under the "更多" item, so that one is tapped first.
        Centre.tapItem(menu, "更多");
        Centre.tapItem(menu, "论坛");
        GameHarness.await("the forum page", () -> {
            WebView page = Centre.find(menu.getWindow().getDecorView(), WebView.class);
            return page != null && String.valueOf(shadowOf(page).getLastLoadedUrl()).startsWith(harness.server.url() + "/web/lt_display?");
        });
    }

    @Test
    public void anEmptyMenuItemFromTheServerIsLeftOutAndTheLoginSucceeds() {
        // The server's shared "outside" menu map is changed in place, so the empty item must be
        // removed again in the finally block, even if the login throws; otherwise later tests
        // would see it.
        @SuppressWarnings("unchecked")
        Map<String, Object> outside = (Map<String, Object>) AccountPart.MENU.get("outside");
        outside.put("gift_display", "");
        try {
            harness.loggedIn();
        } finally {
            outside.remove("gift_display");
        }
        // The keys of MenuConfig.outsideItems are collected in order: gift_display is dropped and
        // the other two keep their order.
        List<String> keys = new ArrayList<>();
        for (MenuItem item : MenuConfig.outsideItems) {
            keys.add(item.key);
        }
        assertEquals(Arrays.asList("setting_display", "kf_display"), keys);
    }

    @Test
    public void theBallIsDraggedPastTheHideZoneAndSnapsToTheNearerEdge() {
        WindowManager.LayoutParams params = dragTheBallPastTheHideZoneAndEndWith(MotionEvent.ACTION_UP);
        // The finger moved down from y 10 to y height/3, so y is expected to be height/3 - 10; on
        // a screen 1920 tall that is 640 - 10 = 630.
        assertEquals(ScreenUtils.getScreenHeight(harness.game) / 3 - 10, params.y);
    }

    @Test
    public void aDragThatTheSystemCancelsStillSnapsTheBallToTheNearerEdge() {
        // Only the checks inside the helper matter here; the returned params are not used.
        dragTheBallPastTheHideZoneAndEndWith(MotionEvent.ACTION_CANCEL);
    }

    /**
     * Drags the ball of a logged-in player to three quarters of the width and ends the gesture
     * with endAction; checks that the hide zone showed during the drag and is gone after it, and
     * that the ball lies on the right edge. Returns the ball's window params.
     */
    private WindowManager.LayoutParams dragTheBallPastTheHideZoneAndEndWith(int endAction) {
        harness.loggedIn();
        // The game activity goes through pause and resume before the test waits for the ball to
        // show.
        harness.controller.pause().resume();
        GameHarness.await("the floating ball", () -> Centre.ball(harness) != null);
        View ball = Centre.ball(harness);
        int width = ScreenUtils.getScreenWidth(harness.game);
        int height = ScreenUtils.getScreenHeight(harness.game);
        long down = SystemClock.uptimeMillis();
        // obtain takes down time, event time, action, x, y and meta state; the gesture starts at
        // (10, 10).
        ball.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        ball.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_MOVE, width * 3 / 4, height / 3, 0));
        // Runs the main looper's posted tasks so the hide zone has shown before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull("the hide zone shows while the ball is dragged", Centre.window(harness, "rsdk_fw_bh_content_rl"));
        // The gesture ends at the same point as the move, 200 ms after the down.
        ball.dispatchTouchEvent(MotionEvent.obtain(down, down + 200, endAction, width * 3 / 4, height / 3, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("the hide zone is gone", Centre.window(harness, "rsdk_fw_bh_content_rl"));
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) Centre.ball(harness).getLayoutParams();
        // At three quarters of the width the right edge is nearer: on a 1080-wide screen the
        // finger is at 810, 270 from the right and 810 from the left, so x becomes 1080.
        assertEquals(width, params.x);
        return params;
    }

    @Test
    public void switchAccountInTheSettingsLogsOutAndAnotherPlayerLogsIn() {
        // Fixed credentials, so this player's login is known.
        harness.loggedIn("player01", "pass1234");
        SideMenuDialog menu = Centre.openMenu(harness);
        // Switching account closes the menu; after pause and resume and a 300 ms settle there is
        // still no ball, which means nobody is logged in.
        Centre.switchAccount(harness, menu);
        assertFalse(menu.isShowing());
        harness.controller.pause().resume();
        GameHarness.settle(300);
        assertNull(Centre.ball(harness));

        // A second verified adult account; its uid is what the switch callback must report.
        String uid = Accounts.of(harness.server).createVerified("player02", "pass5678", "李四", GameHarness.ADULT_ID).uid;
        assertEquals("onUserSwitchSuccess uid=" + uid, Centre.logInAgain(harness, "player02", "pass5678"));
        // The menu opens again under the second player's session.
        Centre.openMenu(harness);
    }
}

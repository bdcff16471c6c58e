/*
 * Exercises three login edge cases through GameHarness against the stub server: a restart after a
 * saved login, the back key on the one-click page, and a refused unfreeze prompt. Each test gets a
 * fresh harness in setUp and stops it in tearDown, so dialogs, statics and server accounts do not
 * carry from one test to the next. Outcomes are read from the game's recorded callback events,
 * which awaitEvent returns as strings.
 */
package com.dalterio.module.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.dalterio.module.common.ConfirmDialog2;
import com.dalterio.msdk.SJoyMSDK;
import com.dalterio.stubserver.AccountPart;
import com.dalterio.stubserver.Accounts;
import com.dalterio.testing.GameHarness;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The saved account's auto-login on the next start, and the player backing out of a login. */
@RunWith(RobolectricTestRunner.class)
public class LoginRulesTest {

    private GameHarness harness;

    @Before
    public void setUp() throws Exception {
        harness = GameHarness.start();
    }

    @After
    public void tearDown() throws Exception {
        harness.stop();
    }

    @Test
    public void theNextStartLogsTheSavedAccountInWithoutTheDialog() throws Exception {
        String uid = harness.loggedIn();
        // Runs the activity through pause, stop and destroy and calls resetStatics before
        // relaunching, so the login that follows comes from a new init rather than the running
        // one.
        harness.controller.pause().stop().destroy();
        GameHarness.resetStatics();
        harness.launchAndInit();
        SJoyMSDK.getInstance().userLogin(harness.game);
        assertEquals("onLoginSuccess uid=" + uid, harness.awaitEvent("onLoginSuccess"));
        // A null login dialog shows the saved account was logged in without the dialog ever being
        // built.
        assertNull(LoginManager.getInstance().getLoginDialog());
    }

    @Test
    public void leavingTheOneClickPageWithBackTellsTheGameTheLoginFailed() {
        harness.launchAndInit();
        SJoyMSDK.getInstance().userLogin(harness.game);
        // A one-element array lets the await lambda hand the found dialog out, since a captured
        // local must be effectively final.
        final Dialog[] page = new Dialog[1];
        GameHarness.await("the one-click page", () -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                // The exact-class check picks the plain Dialog and skips LoginDialog and any other
                // subclass that is also in the shown list.
                if (dialog.isShowing() && dialog.getClass() == Dialog.class) {
                    page[0] = dialog;
                    return true;
                }
            }
            return false;
        });
        page[0].onBackPressed();
        assertEquals("onLoginFail login_cancel", harness.awaitEvent("onLoginFail"));
        assertFalse(page[0].isShowing());
    }

    @Test
    public void decliningToUnfreezeEndsTheLoginAndTheAccountStaysFrozen() {
        Accounts.of(harness.server).createVerified("player01", "pass1234", "张三", GameHarness.ADULT_ID);
        AccountPart.freeze(harness.server, "player01");
        LoginDialog dialog = harness.logIn("player01", "pass1234");
        ConfirmDialog2 prompt = GameHarness.awaitDialog(ConfirmDialog2.class);
        // Cancel on the unfreeze prompt must fail the login with the server's quit message and
        // leave the account frozen on the server, which is checked last.
        GameHarness.click(prompt, "rsdk_common_cl_cancel");
        assertEquals("onLoginFail 用户退出登录", harness.awaitEvent("onLoginFail"));
        assertFalse(dialog.isShowing());
        assertTrue(AccountPart.isFrozen(harness.server, "player01"));
    }
}

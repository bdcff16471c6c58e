/*
 * Checks the access-code gate that the stub server puts in front of login for the harness's app.
 * setUp creates a verified player01 and requires CODE, so login() ends on an ActiveDialog. asked
 * counts received requests on a user API path, giving codesSent for do_active and activeChecks for
 * check_active; tests use these counts to show what reached the server. The second test mimics a
 * new process by destroying the activity, resetting statics and shown dialogs, then logging the
 * saved account in again.
 */
package com.dalterio.module.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.dalterio.msdk.SJoyMSDK;
import com.dalterio.stubserver.AccountPart;
import com.dalterio.stubserver.Accounts;
import com.dalterio.stubserver.StubServer;
import com.dalterio.testing.GameHarness;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/**
 * The beta access-code gate after login (ActiveAppHandler, ActiveDialog), for an app the server
 * puts behind a code: the dialog cannot be sent away, and a player let in once is let in again.
 */
@RunWith(RobolectricTestRunner.class)
public class ActiveDialogTest {

    /**
     * Must equal the code passed to requireAccessCode for the typed code to be accepted.
     */
    private static final String CODE = "BETA2026";

    private GameHarness harness;
    /**
     * Kept to compare with the uid carried by the onLoginSuccess event.
     */
    private String uid;

    @Before
    public void setUp() throws Exception {
        harness = GameHarness.start();
        uid = Accounts.of(harness.server).createVerified("player01", "pass1234", "张三", GameHarness.ADULT_ID).uid;
        // Set before the first login, so that login already meets the gate.
        AccountPart.requireAccessCode(harness.server, GameHarness.APP_ID, CODE);
    }

    @After
    public void tearDown() throws Exception {
        harness.stop();
    }

    private ActiveDialog login() {
        harness.logIn("player01", "pass1234");
        return GameHarness.awaitDialog(ActiveDialog.class);
    }

    private int asked(String api) {
        int count = 0;
        // Iterates over a copy, so requests that arrive while the loop runs do not touch the list
        // being read.
        for (StubServer.Req req : new ArrayList<>(harness.server.received())) {
            // Counts exact matches of the full apiPath only.
            count += req.path.equals(StubServer.apiPath("user", api)) ? 1 : 0;
        }
        return count;
    }

    private int codesSent() {
        return asked("do_active");
    }

    private int activeChecks() {
        return asked("check_active");
    }

    @Test
    public void theDialogCannotBeSentAwayAndSendsNoEmptyCode() {
        ActiveDialog dialog = login();
        dialog.onBackPressed();
        GameHarness.settle(100);
        assertTrue(dialog.isShowing());

        // Input made only of spaces counts as empty: a toast appears and no do_active request is
        // sent.
        GameHarness.type(dialog, "rsdk_common_al_input_et", "   ");
        GameHarness.click(dialog, "rsdk_common_al_enter_btn");
        assertEquals("请输入您的内测资格码！", ShadowToast.getTextOfLatestToast());
        // Gives any request time to go out before the count is checked.
        GameHarness.settle(300);
        assertEquals(0, codesSent());
        assertTrue(dialog.isShowing());
        // No login event reaches the game while the gate is up.
        assertEquals("[onInitSuccess]", harness.game.events.toString());
    }

    @Test
    public void aPlayerLetInOnceIsNotAskedAgain() throws Exception {
        ActiveDialog dialog = login();
        GameHarness.type(dialog, "rsdk_common_al_input_et", CODE);
        GameHarness.click(dialog, "rsdk_common_al_enter_btn");
        assertEquals("onLoginSuccess uid=" + uid, harness.awaitEvent("onLoginSuccess"));

        // The game's next start: a new process logs the saved account in again, asking the gate.
        harness.controller.pause().stop().destroy();
        // Clears static state and the shown-dialog list, so the relaunch starts like a new process
        // and the later loop sees only dialogs shown after it.
        GameHarness.resetStatics();
        ShadowDialog.reset();
        // Taken before the relaunch so the wait below needs a new check_active request.
        int checks = activeChecks();
        harness.launchAndInit();
        SJoyMSDK.getInstance().userLogin(harness.game);
        assertEquals("onLoginSuccess uid=" + uid, harness.awaitEvent("onLoginSuccess"));
        // The saved account's login tells the game first, then asks the gate (LoginManager).
        GameHarness.await("the gate asked", () -> activeChecks() > checks);
        // Leaves time for a gate dialog to appear before the shown dialogs are checked.
        GameHarness.settle(500);
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(shown instanceof ActiveDialog);
        }
        // Still only the first login's code: the second start sends none.
        assertEquals(1, codesSent());
    }
}

/*
 * Covers the real-name gate after login: closing the ID prompt, a minor's notice, and
 * getCertificationInfo and showCertificationPage answers. Accounts created with create(..., false)
 * lack a real name and stop at IdVerifyDialog, while createVerified accounts pass the gate. Each
 * test starts a fresh harness and reads outcomes from the game's events, from the shown dialogs or
 * from the callback answers it collects.
 */
package com.dalterio.module.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.dalterio.framework.callback.RSResultCallback;
import com.dalterio.module.common.IdVerifyDialog;
import com.dalterio.module.common.MinorDialog;
import com.dalterio.msdk.SJoyMSDK;
import com.dalterio.stubserver.Accounts;
import com.dalterio.testing.GameHarness;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The real-name gate's other ends: leaving it logs the player out; a minor is told the minors' rules;
 * the game asking about a player without a real name hears that it is not verified.
 */
@RunWith(RobolectricTestRunner.class)
public class RealNameRulesTest {

    /** Born 2015-03-07, with a valid check character. */
    private static final String MINOR_ID = "110101201503070018";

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
    public void leavingTheRealNamePromptLogsThePlayerOutInsteadOfIn() {
        // The false flag creates the account without a real name, so logging in stops at
        // IdVerifyDialog.
        Accounts.of(harness.server).create("player02", "pass1234", false);
        harness.logIn("player02", "pass1234");
        IdVerifyDialog dialog = GameHarness.awaitDialog(IdVerifyDialog.class);
        GameHarness.click(dialog, "rsdk_common_iv_btn_close_or_switch");
        // Waiting on onLogout must find onLogoutSuccess, so closing the prompt logs the player
        // out.
        assertEquals("onLogoutSuccess", harness.awaitEvent("onLogout"));
        assertFalse(dialog.isShowing());
        // After settling, no event may start with onLoginSuccess, so closing the prompt never also
        // logged the player in.
        GameHarness.settle(500);
        for (String event : harness.game.events) {
            assertFalse(event, event.startsWith("onLoginSuccess"));
        }
    }

    /** A switch to an account without a real name: while its prompt shows, the game hears it is not verified. */
    @Test
    public void certificationInfoOfAPlayerWithoutARealNameIsNotVerified() {
        harness.loggedIn();
        Accounts.of(harness.server).create("player02", "pass1234", false);
        harness.game.switchAccount();
        GameHarness.click(GameHarness.awaitDialog(LoginDialog.class), "rsdk_user_lw_other_login_btn");
        harness.accountLogin("player02", "pass1234");
        GameHarness.awaitDialog(IdVerifyDialog.class);

        // The list tolerates the callback adding an answer while await's check reads it.
        List<String> answers = new CopyOnWriteArrayList<>();
        SJoyMSDK.getInstance().getCertificationInfo(new RSResultCallback() {
            @Override
            public void onSuccess(Bundle data) {
                // Folds the verify code and the verifying flag into one string, so the assert
                // below can compare them at once.
                answers.add("code " + data.getInt("rs_verify_code") + ", verifying " + data.getBoolean("rs_verifying"));
            }

            @Override
            public void onFail(String errorMsg) {
                answers.add("fail " + errorMsg);
            }
        });
        GameHarness.await("the certification info", () -> !answers.isEmpty());
        assertEquals("code 0, verifying false", answers.get(0));
    }

    @Test
    public void aPlayerVerifiedBeforeGetsNoRealNameDialogFromTheGame() {
        harness.loggedIn();
        // A null callback is passed; for a player already verified no IdVerifyDialog may be among
        // the shown dialogs after settling.
        SJoyMSDK.getInstance().showCertificationPage(null);
        GameHarness.settle(500);
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof IdVerifyDialog));
    }

    @Test
    public void aVerifiedMinorIsShownTheMinorsNoticeThatOnlyItsButtonCloses() {
        String uid = Accounts.of(harness.server).createVerified("kid01", "pass1234", "小红", MINOR_ID).uid;
        harness.logIn("kid01", "pass1234");
        MinorDialog notice = GameHarness.awaitDialog(MinorDialog.class);
        // Back must leave the minors' notice up; only its confirm button closes it, and the login
        // success for the minor's uid arrives after that.
        notice.onBackPressed();
        assertTrue(notice.isShowing());
        GameHarness.click(notice, "rsdk_common_ml_confirm_btn");
        assertFalse(notice.isShowing());
        assertEquals("onLoginSuccess uid=" + uid, harness.awaitEvent("onLoginSuccess"));
    }
}

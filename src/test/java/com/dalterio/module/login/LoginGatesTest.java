/*
 * Follows the dialog each kind of account raises between a correct password and play:
 * IdVerifyDialog without a real name, ActiveDialog when an access code is required, and
 * ConfirmDialog2 for a frozen account. In each test the game's events stay at onInitSuccess while
 * the gate is up. onLoginSuccess with the account's uid arrives only once the gate is passed.
 * awaitToast polls the latest Robolectric toast text until it matches.
 */
package com.dalterio.module.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalterio.module.common.ActiveDialog;
import com.dalterio.module.common.ConfirmDialog2;
import com.dalterio.module.common.IdVerifyDialog;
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
import org.robolectric.shadows.ShadowToast;

/** What stands between a right password and play: the real name, the beta access code, a freeze. */
@RunWith(RobolectricTestRunner.class)
public class LoginGatesTest {

    private GameHarness harness;

    @Before
    public void setUp() throws Exception {
        harness = GameHarness.start();
    }

    @After
    public void tearDown() throws Exception {
        harness.stop();
    }

    private static void awaitToast(String text) {
        // String.valueOf turns a missing toast into "null", so the comparison never throws.
        GameHarness.await("the toast " + text, () -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void anAccountWithoutARealNameMustGiveOneBeforePlay() {
        // Made with create rather than createVerified, so login stops at the real-name dialog.
        Accounts.User user = Accounts.of(harness.server).create("player02", "pass1234", false);
        harness.logIn("player02", "pass1234");
        IdVerifyDialog dialog = GameHarness.awaitDialog(IdVerifyDialog.class);
        // Back leaves the dialog up; it can only be closed by verifying.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        assertEquals("[onInitSuccess]", harness.game.events.toString());

        GameHarness.type(dialog, "rsdk_common_vi_name_input_et", "李四");
        GameHarness.type(dialog, "rsdk_common_vi_id_input_et", "110101199003070012");
        GameHarness.click(dialog, "rsdk_common_vi_verify_now_btn");
        // This ID number is refused on the client side with a toast, and the dialog stays.
        awaitToast("请输入正确的身份证号");
        assertTrue(dialog.isShowing());

        GameHarness.type(dialog, "rsdk_common_vi_id_input_et", GameHarness.ADULT_ID);
        GameHarness.click(dialog, "rsdk_common_vi_verify_now_btn");
        assertEquals("onLoginSuccess uid=" + user.uid, harness.awaitEvent("onLoginSuccess"));
        // The server's record now holds the name that was typed.
        assertEquals("李四", user.realName);

        // The game asks for the real-name page: the player just verified gets no dialog again.
        SJoyMSDK.getInstance().showCertificationPage(null);
        GameHarness.settle(500);
        // Checks every dialog shown during the test: none may be an IdVerifyDialog that is still
        // showing.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof IdVerifyDialog && d.isShowing()));
    }

    @Test
    public void theBetaAccessCodeRefusesAWrongCodeAndLetsTheRightOneIn() {
        Accounts.User user = Accounts.of(harness.server).createVerified("player01", "pass1234", "张三", GameHarness.ADULT_ID);
        // Set before login, so the first login meets the gate.
        AccountPart.requireAccessCode(harness.server, GameHarness.APP_ID, "BETA2026");
        harness.logIn("player01", "pass1234");
        ActiveDialog dialog = GameHarness.awaitDialog(ActiveDialog.class);

        GameHarness.type(dialog, "rsdk_common_al_input_et", "NOPE0000");
        GameHarness.click(dialog, "rsdk_common_al_enter_btn");
        // A wrong code only raises a toast; the dialog stays and the game hears nothing.
        awaitToast("内测资格码错误");
        assertTrue(dialog.isShowing());
        assertEquals("[onInitSuccess]", harness.game.events.toString());

        GameHarness.type(dialog, "rsdk_common_al_input_et", "BETA2026");
        GameHarness.click(dialog, "rsdk_common_al_enter_btn");
        assertEquals("onLoginSuccess uid=" + user.uid, harness.awaitEvent("onLoginSuccess"));
    }

    @Test
    public void aFrozenAccountIsOfferedAnUnfreezeAndThenLogsIn() {
        Accounts.User user = Accounts.of(harness.server).createVerified("player01", "pass1234", "张三", GameHarness.ADULT_ID);
        AccountPart.freeze(harness.server, "player01");
        harness.logIn("player01", "pass1234");
        ConfirmDialog2 prompt = GameHarness.awaitDialog(ConfirmDialog2.class);
        // String.valueOf turns the CharSequence from getText into a String for the comparison.
        assertEquals("该账号已被冻结，是否解冻？", String.valueOf(((android.widget.TextView) GameHarness.view(prompt, "rsdk_common_cl_content_tv2")).getText()));
        assertEquals("[onInitSuccess]", harness.game.events.toString());

        GameHarness.click(prompt, "rsdk_common_cl_confirm");
        // The unfreeze passes through the captcha before login completes.
        harness.passCaptcha();
        assertEquals("onLoginSuccess uid=" + user.uid, harness.awaitEvent("onLoginSuccess"));
        // Confirming the unfreeze clears the account's frozen flag on the server.
        assertFalse(AccountPart.isFrozen(harness.server, "player01"));
    }
}

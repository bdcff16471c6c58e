/*
 * Walks two multi-page flows inside one LoginDialog: registering a new account, then giving its
 * real name, and resetting a password through the bound phone. setUp starts the harness and calls
 * userLogin, so both tests begin at the one-click page. awaitShown gates each step on its first
 * input being shown, and tapWord reaches controls by their resource string. The stub server's user
 * record is read directly to check the stored password and to fetch the issued code.
 */
package com.dalterio.module.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import com.dalterio.framework.utils.ResourceUtils;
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

/** A new account from the login dialog, and a forgotten password recovered through the bound phone. */
@RunWith(RobolectricTestRunner.class)
public class RegisterAndRecoveryTest {

    private GameHarness harness;

    @Before
    public void setUp() throws Exception {
        harness = GameHarness.start();
        harness.launchAndInit();
        SJoyMSDK.getInstance().userLogin(harness.game);
    }

    @After
    public void tearDown() throws Exception {
        harness.stop();
    }

    /**
     * Polls until the view with that id name exists and is shown, so every step is on screen
     * before the test types into it.
     */
    private static void awaitShown(LoginDialog dialog, String idName) {
        GameHarness.await(idName, () -> {
            View view = dialog.findViewById(ResourceUtils.getViewId(idName, dialog.getContext()));
            return view != null && view.isShown();
        });
    }

    /** Taps the control that reads the string's word, as a player finds it. */
    private static void tapWord(LoginDialog dialog, String stringName) {
        // Resolves the string resource by name in the dialog's context and taps the control
        // showing that text, for controls the tests reach by label rather than id.
        GameHarness.tapText(dialog, dialog.getContext().getString(ResourceUtils.getStringId(stringName, dialog.getContext())));
    }

    @Test
    public void aNewAccountIsRegisteredAndPlaysOnceItGivesItsRealName() {
        harness.leaveOneClickPage();
        LoginDialog dialog = GameHarness.awaitDialog(LoginDialog.class);
        tapWord(dialog, "rsdk_user_login_register");
        awaitShown(dialog, "rsdk_user_ra_name_et");
        GameHarness.type(dialog, "rsdk_user_ra_name_et", "newbie01");
        GameHarness.type(dialog, "rsdk_user_ra_pwd_et", "fresh123");
        GameHarness.click(dialog, "rsdk_user_ra_agree_ibtn");
        tapWord(dialog, "rsdk_user_login_register_login");
        // Registering asks for the captcha before the server creates the account.
        harness.passCaptcha();

        IdVerifyDialog verify = GameHarness.awaitDialog(IdVerifyDialog.class);
        // The server already holds the new account with the typed password, while the game still
        // waits on its real name for login success.
        Accounts.User user = Accounts.of(harness.server).byName("newbie01");
        assertNotNull(user);
        assertEquals("fresh123", user.password);
        GameHarness.type(verify, "rsdk_common_vi_name_input_et", "王五");
        GameHarness.type(verify, "rsdk_common_vi_id_input_et", GameHarness.ADULT_ID);
        GameHarness.click(verify, "rsdk_common_vi_verify_now_btn");
        assertEquals("onLoginSuccess uid=" + user.uid, harness.awaitEvent("onLoginSuccess"));
    }

    @Test
    public void aForgottenPasswordIsResetWithTheCodeSentToTheBoundPhoneAndTheNewOneLogsIn() {
        Accounts.User user = Accounts.of(harness.server).createVerified("player01", "pass1234", "张三", GameHarness.ADULT_ID);
        user.mobile = "13800138000";
        // The account page carries the find-password link that the next click opens.
        LoginDialog dialog = harness.toAccountLoginPage();
        GameHarness.click(dialog, "rsdk_user_login_tips_findpw_tv");
        awaitShown(dialog, "rsdk_user_fpm_name_et");
        GameHarness.type(dialog, "rsdk_user_fpm_name_et", "player01");
        GameHarness.click(dialog, "rsdk_user_fpm_confirm_account_btn");

        // Waits until the server has issued a findpwd code, looked up by the bound mobile rather
        // than the account name.
        GameHarness.await("the code sent", () -> AccountPart.smsCode(harness.server, user.mobile, "findpwd") != null);
        awaitShown(dialog, "rsdk_pwd_verify_layout_ed");
        GameHarness.type(dialog, "rsdk_pwd_verify_layout_ed", AccountPart.smsCode(harness.server, user.mobile, "findpwd"));

        awaitShown(dialog, "rsdk_user_fps_old_et");
        // The new password and its confirmation get the same value.
        GameHarness.type(dialog, "rsdk_user_fps_old_et", "renew456");
        GameHarness.type(dialog, "rsdk_user_fps_phone_pwd_et", "renew456");
        GameHarness.click(dialog, "rsdk_user_fps_confirm_btn");
        // Waits on the server's user record, so the next login runs only after the reset has
        // reached the server.
        GameHarness.await("the new password", () -> "renew456".equals(user.password));

        // After the reset the dialog returns to the account page, where the new password must log
        // in.
        awaitShown(dialog, "rsdk_user_login_user_pwd_et");
        GameHarness.type(dialog, "rsdk_user_login_user_name_et", "player01");
        GameHarness.type(dialog, "rsdk_user_login_user_pwd_et", "renew456");
        GameHarness.click(dialog, "rsdk_user_login_login_btn");
        harness.passCaptcha();
        assertEquals("onLoginSuccess uid=" + user.uid, harness.awaitEvent("onLoginSuccess"));
    }
}

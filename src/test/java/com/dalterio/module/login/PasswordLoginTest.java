/*
 * Drives userLogin from the one-click page to the login dialog's account page, then checks
 * password logins against the stub server's accounts. loggedIn and logIn in GameHarness create or
 * log in an account; the tests compare the uid in the game's events with the server's user record.
 * The switch helper reopens the dialog through switchAccount to test the prefilled saved account.
 * A refusal is detected by polling the latest toast, because a failed login leaves the dialog open
 * and sends no event to the game.
 */
package com.dalterio.module.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.msdk.SJoyMSDK;
import com.dalterio.stubserver.Accounts;
import com.dalterio.testing.GameHarness;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The game's userLogin: the login dialog, and account and password login on its account page. */
@RunWith(RobolectricTestRunner.class)
public class PasswordLoginTest {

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
    public void userLoginShowsTheLoginDialogBehindTheOneClickPage() {
        harness.launchAndInit();
        SJoyMSDK.getInstance().userLogin(harness.game);
        // The one-click page comes up first; leaving it uncovers the login dialog's main page.
        harness.leaveOneClickPage();
        LoginDialog dialog = GameHarness.awaitDialog(LoginDialog.class);
        assertTrue(GameHarness.view(dialog, "rsdk_user_main_login_user_name_et").isShown());
        // Only init has reached the game, so showing the dialog fires no login callback.
        assertEquals("[onInitSuccess]", harness.game.events.toString());
    }

    @Test
    public void theRightPasswordLogsInAsTheServersUser() {
        // The last recorded event must be the success for the uid that loggedIn returned.
        String uid = harness.loggedIn("player01", "pass1234");
        assertEquals("onLoginSuccess uid=" + uid, harness.game.events.get(harness.game.events.size() - 1));
        assertEquals(uid, Accounts.of(harness.server).byName("player01").uid);
        LoginDialog dialog = LoginManager.getInstance().getLoginDialog();
        // Passes if the manager kept no dialog or the kept one is no longer showing.
        assertFalse(dialog != null && dialog.isShowing());
    }

    @Test
    public void theBoundPhoneTakesTheAccountNamesPlace() {
        Accounts.User user = Accounts.of(harness.server).createVerified("player01", "pass1234", "张三", GameHarness.ADULT_ID);
        // Binding a mobile on the server's user lets a login typed with that number resolve to
        // this account.
        user.mobile = "13800138000";
        harness.logIn("13800138000", "pass1234");
        assertEquals("onLoginSuccess uid=" + user.uid, harness.awaitEvent("onLoginSuccess"));
    }

    /** The game switches account and the player takes another login: the account page, prefilled with the saved account. */
    private LoginDialog switchToThePrefilledAccountPage() {
        harness.game.switchAccount();
        LoginDialog dialog = GameHarness.awaitDialog(LoginDialog.class);
        // awaitDialog can return the dialog before the switch page holds this button, so the test
        // polls until findViewById finds it.
        GameHarness.await("the switch page", () -> dialog.findViewById(ResourceUtils.getViewId("rsdk_user_lw_other_login_btn", dialog.getContext())) != null);
        GameHarness.click(dialog, "rsdk_user_lw_other_login_btn");
        return harness.toAccountLoginPage();
    }

    @Test
    public void aSavedElevenDigitNameThatIsNoPhoneLogsInFromItsMaskedPrefill() {
        String uid = harness.loggedIn("12345678901", "pass1234");
        LoginDialog dialog = switchToThePrefilledAccountPage();
        // An eleven-digit name is prefilled masked, keeping its first three and last four digits:
        // 12345678901 shows as 123****8901, and logging in from that masked text must still reach
        // the same uid.
        assertEquals("123****8901", String.valueOf(((TextView) GameHarness.view(dialog, "rsdk_user_login_user_name_et")).getText()));
        GameHarness.click(dialog, "rsdk_user_login_login_btn");
        harness.passCaptcha();
        assertEquals("onUserSwitchSuccess uid=" + uid, harness.awaitEvent("onUserSwitchSuccess"));
    }

    @Test
    public void aSavedPasswordOverTwentyCharactersIsNotSentOnceThePlayerTypesIntoIt() {
        String uid = harness.loggedIn("player01", "pass1234pass1234pass1234");
        LoginDialog dialog = switchToThePrefilledAccountPage();
        ((EditText) GameHarness.view(dialog, "rsdk_user_login_user_pwd_et")).append("x");
        GameHarness.click(dialog, "rsdk_user_login_login_btn");
        harness.passCaptcha();
        GameHarness.await("the refusal", () -> "账号或密码错误".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // The events still end at the first login, so no onUserSwitchSuccess was added.
        assertEquals("[onInitSuccess, onLoginSuccess uid=" + uid + "]", harness.game.events.toString());
    }

    @Test
    public void aWrongPasswordIsRefusedWithTheServersMessage() {
        Accounts.of(harness.server).createVerified("player01", "pass1234", "张三", GameHarness.ADULT_ID);
        LoginDialog dialog = harness.logIn("player01", "wrong999");
        GameHarness.await("the refusal", () -> "账号或密码错误".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // Lets pending work run after the toast, so a late dismissal or callback would show up in
        // the checks below.
        GameHarness.settle(300);
        assertTrue(dialog.isShowing());
        // The login button is visible again, so the player can retry on the same page.
        assertEquals(View.VISIBLE, GameHarness.view(dialog, "rsdk_user_login_login_btn").getVisibility());
        assertEquals("[onInitSuccess]", harness.game.events.toString());
    }
}

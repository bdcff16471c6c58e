/*
 * Checks that the server's refusals in registration and password recovery show up as toasts or
 * error text while the account and the game's events stay unchanged. setUp creates a verified
 * player01 on the stub server, then launches, inits and calls userLogin so each test starts from
 * the login dialog. tapRegister leaves the one-click page and taps the first register entry that
 * is visible among three candidate buttons. shown is how tests tell which page is up.
 */
package com.dalterio.module.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.TextView;

import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.msdk.SJoyMSDK;
import com.dalterio.stubserver.AccountPart;
import com.dalterio.stubserver.Accounts;
import com.dalterio.testing.GameHarness;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** What registration and password recovery refuse: closed registration, a taken name, no bound phone. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

    private GameHarness harness;

    @Before
    public void setUp() throws Exception {
        harness = GameHarness.start();
        Accounts.of(harness.server).createVerified("player01", "pass1234", "张三", GameHarness.ADULT_ID);
        harness.launchAndInit();
        SJoyMSDK.getInstance().userLogin(harness.game);
    }

    @After
    public void tearDown() throws Exception {
        harness.stop();
    }

    private static boolean shown(LoginDialog dialog, String idName) {
        // Null when the current layout lacks the id; isShown also needs every ancestor to be
        // visible.
        View view = dialog.findViewById(ResourceUtils.getViewId(idName, dialog.getContext()));
        return view != null && view.isShown();
    }

    private static void awaitToast(String text) {
        // String.valueOf turns a missing toast into "null", so the comparison never throws.
        GameHarness.await("the toast " + text, () -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    /** Taps the main page's register entry. */
    private LoginDialog tapRegister() {
        harness.leaveOneClickPage();
        LoginDialog dialog = GameHarness.awaitDialog(LoginDialog.class);
        // Different main-page layouts carry different register buttons; only the first one visible
        // is tapped.
        for (String id : new String[] {"rsdk_user_main_login_btn2_n3", "rsdk_user_main_login_quick_btn", "rsdk_user_main_login_btn1_n2"}) {
            if (shown(dialog, id)) {
                GameHarness.click(dialog, id);
                break;
            }
        }
        return dialog;
    }

    @Test
    public void closedRegistrationKeepsThePlayerOnTheMainPage() {
        // Closed before the tap, so the register entry already meets the refusal.
        AccountPart.setRegistrationOpen(harness.server, false);
        LoginDialog dialog = tapRegister();
        awaitToast("暂未开放账号注册");
        GameHarness.settle(300);
        // The register page's name field never appears.
        assertFalse(shown(dialog, "rsdk_user_ra_name_et"));
    }

    @Test
    public void aTakenAccountNameIsRefused() {
        LoginDialog dialog = tapRegister();
        GameHarness.await("the register page", () -> shown(dialog, "rsdk_user_ra_name_et"));
        GameHarness.type(dialog, "rsdk_user_ra_name_et", "player01");
        GameHarness.type(dialog, "rsdk_user_ra_pwd_et", "other999");
        GameHarness.click(dialog, "rsdk_user_ra_agree_ibtn");
        GameHarness.click(dialog, "rsdk_user_ra_register_btn");
        // The server answers only after the captcha is passed.
        harness.passCaptcha();
        awaitToast("该账号已被注册");
        // The existing account keeps its password.
        assertEquals("pass1234", Accounts.of(harness.server).byName("player01").password);
        assertEquals("[onInitSuccess]", harness.game.events.toString());
    }

    @Test
    public void anAccountWithoutABoundPhoneCannotRecoverItsPassword() {
        LoginDialog dialog = harness.toAccountLoginPage();
        GameHarness.click(dialog, "rsdk_user_login_tips_findpw_tv");
        GameHarness.await("the find-password page", () -> shown(dialog, "rsdk_user_fpm_name_et"));
        GameHarness.type(dialog, "rsdk_user_fpm_name_et", "player01");
        GameHarness.click(dialog, "rsdk_user_fpm_confirm_account_btn");
        TextView error = (TextView) GameHarness.view(dialog, "rsdk_user_fpm_error_msg");
        GameHarness.await("the refusal", () -> error.isShown() && "该账号未绑定手机，无法找回密码".equals(error.getText().toString()));
        // The verification step of recovery never appears.
        assertFalse(shown(dialog, "rsdk_pwd_verify_layout_ed"));
    }
}

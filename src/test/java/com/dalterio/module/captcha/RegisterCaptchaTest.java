package com.dalterio.module.captcha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.module.common.PrivacyDialog;
import com.dalterio.module.login.LoginDialog;
import com.dalterio.msdk.SJoyMSDK;
import com.dalterio.stubserver.Accounts;
import com.dalterio.stubserver.CaptchaPart;
import com.dalterio.testing.GameHarness;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Registering on the login dialog's register page: the privacy dialog first, then the image
 * captcha that guards "reg_account"; the account is made only with a passed captcha. One test, so
 * that the class starts the game once.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterCaptchaTest {

    private GameHarness harness;

    @Before
    public void setUp() throws Exception {
        harness = GameHarness.start();
        harness.launchAndInit();
    }

    @After
    public void tearDown() throws Exception {
        harness.stop();
    }

    /** Opens the login dialog's register page. */
    private LoginDialog registerPage() {
        SJoyMSDK.getInstance().userLogin(harness.game);
        harness.leaveOneClickPage();
        LoginDialog dialog = GameHarness.awaitDialog(LoginDialog.class);
        for (String id : new String[] {"rsdk_user_main_login_btn2_n3", "rsdk_user_main_login_btn1_n2"}) {
            View entry = dialog.findViewById(ResourceUtils.getViewId(id, dialog.getContext()));
            if (entry != null && entry.isShown()) {
                entry.performClick();
                break;
            }
        }
        GameHarness.await("the register page", () -> {
            View name = dialog.findViewById(ResourceUtils.getViewId("rsdk_user_ra_name_et", dialog.getContext()));
            return name != null && name.isShown();
        });
        return dialog;
    }

    /** Types the account and password, taps register and waits for the privacy dialog. */
    private PrivacyDialog register(LoginDialog dialog, String account, String password) {
        GameHarness.type(dialog, "rsdk_user_ra_name_et", account);
        GameHarness.type(dialog, "rsdk_user_ra_pwd_et", password);
        GameHarness.click(dialog, "rsdk_user_ra_register_btn");
        return GameHarness.awaitDialog(PrivacyDialog.class);
    }

    @Test
    public void refusedPrivacyOrAWrongCaptchaMakesNoAccountAndThePassedCaptchaRegisters() {
        LoginDialog dialog = registerPage();
        // Refusing the privacy dialog sends nothing: no captcha, no account.
        PrivacyDialog privacy = register(dialog, "newplayer01", "pass1234");
        GameHarness.click(privacy, "rsdk_privacy_disagree");
        GameHarness.settle(300);
        assertFalse(privacy.isShowing());
        assertNull(harness.lastCaptchaToken());
        assertNull(Accounts.of(harness.server).byName("newplayer01"));
        assertTrue(dialog.isShowing());

        // Agreeing shows the image captcha; a wrong answer registers nothing and shows a new one.
        GameHarness.click(register(dialog, "newplayer01", "pass1234"), "rsdk_privacy_confirm");
        CaptchaDialog captcha = GameHarness.awaitDialog(CaptchaDialog.class);
        View loading = GameHarness.view(captcha, "rsdk_ll_captcha_graphic_loading_view");
        GameHarness.await("the image captcha", () -> harness.lastCaptchaToken() != null && loading.getVisibility() == View.GONE);
        String first = harness.lastCaptchaToken();
        GameHarness.type(captcha, "rsdk_captcha_graphic_et", "x");
        GameHarness.click(captcha, "rsdk_captcha_graphic_confirm_btn");
        GameHarness.await("a new captcha", () -> !first.equals(harness.lastCaptchaToken()));
        assertTrue(captcha.isShowing());
        assertNull(Accounts.of(harness.server).byName("newplayer01"));

        harness.passCaptcha();
        GameHarness.await("the account", () -> Accounts.of(harness.server).byName("newplayer01") != null);
        assertEquals("pass1234", Accounts.of(harness.server).byName("newplayer01").password);
        // The token went with the registration and is used up.
        assertFalse(CaptchaPart.consume(harness.lastCaptchaToken(), "reg_account"));
    }
}

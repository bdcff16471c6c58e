/*
 * Opens the login dialog's account page, taps login with valid credentials and works the slider
 * captcha that this brings up. tapLogin types the credentials, taps login and waits until the
 * slider block is enabled, so the captcha is ready for input. loginSent looks for any user/login
 * request among all the requests the server has received. The test goes back from the captcha to
 * the page, then brings the captcha up again and closes it. Closing must end the login as
 * cancelled without a login request or a success event.
 */
package com.dalterio.module.captcha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.dalterio.module.login.LoginDialog;
import com.dalterio.msdk.SJoyMSDK;
import com.dalterio.stubserver.Accounts;
import com.dalterio.stubserver.StubServer;
import com.dalterio.testing.GameHarness;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * The slider captcha over the login dialog's account page: going back from it returns to the
 * page, closing it gives up the login; neither sends the login.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginCaptchaTest {

    private GameHarness harness;

    @Before
    public void setUp() throws Exception {
        harness = GameHarness.start();
        // The account exists before launch, so only the captcha stands between the tap and a login
        // that would succeed.
        Accounts.of(harness.server).createVerified("player01", "pass1234", "张三", GameHarness.ADULT_ID);
        harness.launchAndInit();
    }

    @After
    public void tearDown() throws Exception {
        harness.stop();
    }

    private SliderCaptchaDialog tapLogin(LoginDialog dialog) {
        GameHarness.type(dialog, "rsdk_user_login_user_name_et", "player01");
        GameHarness.type(dialog, "rsdk_user_login_user_pwd_et", "pass1234");
        GameHarness.click(dialog, "rsdk_user_login_login_btn");
        SliderCaptchaDialog captcha = GameHarness.awaitDialog(SliderCaptchaDialog.class);
        View block = GameHarness.view(captcha, "rsdk_iv_captcha_slide_block");
        // The slider is ready only once its block is enabled.
        GameHarness.await("the slider", block::isEnabled);
        return captcha;
    }

    private boolean loginSent() {
        // Goes over a copy of the received requests and returns true at the first user/login path.
        for (StubServer.Req req : new ArrayList<>(harness.server.received())) {
            if (req.path.equals(StubServer.apiPath("user", "login"))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void backReturnsToTheLoginPageAndCloseGivesUpTheLogin() {
        // Login starts from the SDK, then the harness moves to the account page.
        SJoyMSDK.getInstance().userLogin(harness.game);
        LoginDialog dialog = harness.toAccountLoginPage();

        SliderCaptchaDialog captcha = tapLogin(dialog);
        // Back closes only the captcha and leaves the login dialog open.
        GameHarness.click(captcha, "rsdk_ibtn_captcha_back");
        GameHarness.settle(300);
        assertFalse(captcha.isShowing());
        assertTrue(dialog.isShowing());

        captcha = tapLogin(dialog);
        // The second captcha shows a close button, and closing it gives up the login.
        assertEquals(View.VISIBLE, GameHarness.view(captcha, "rsdk_ibtn_captcha_close").getVisibility());
        GameHarness.click(captcha, "rsdk_ibtn_captcha_close");
        assertEquals("onLoginFail login_cancel", harness.awaitEvent("onLoginFail"));
        assertFalse(captcha.isShowing());
        assertFalse(dialog.isShowing());
        // No login request reached the server and the game heard no success.
        assertFalse(loginSent());
        assertFalse(harness.game.events.toString().contains("onLoginSuccess"));
    }
}

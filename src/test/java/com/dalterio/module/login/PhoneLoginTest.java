/*
 * Tests phone logins: an SMS code entered on the code page, and the one-click page that logs in
 * the number typed on it. setUp creates a verified account bound to PHONE and calls userLogin, so
 * each test begins with the one-click page up. SMS tests leave that page through requestCode and
 * read the code the server issued back through AccountPart.smsCode. One-click tests fill the plain
 * Dialog found by oneClickLogin, and the frozen-account cases answer its ConfirmDialog2 prompt
 * after routes on the stub server replace the answer of a single endpoint.
 */
package com.dalterio.module.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.module.common.ConfirmDialog2;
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

import java.util.LinkedHashMap;

/** Logins with a phone: the SMS code sent to it, and the one-click page that vouches for it. */
@RunWith(RobolectricTestRunner.class)
public class PhoneLoginTest {

    private static final String PHONE = "13800138000";

    private GameHarness harness;
    /**
     * Uid of the account bound to PHONE, set in setUp and compared with each login success.
     */
    private String uid;

    @Before
    public void setUp() throws Exception {
        harness = GameHarness.start();
        Accounts.User user = Accounts.of(harness.server).createVerified("player01", "pass1234", "张三", GameHarness.ADULT_ID);
        user.mobile = PHONE;
        uid = user.uid;
        harness.launchAndInit();
        SJoyMSDK.getInstance().userLogin(harness.game);
    }

    @After
    public void tearDown() throws Exception {
        harness.stop();
    }

    /** Types the phone on the main page, agrees, taps next and passes the captcha. */
    private LoginDialog requestCode(String phone) {
        harness.leaveOneClickPage();
        LoginDialog dialog = GameHarness.awaitDialog(LoginDialog.class);
        GameHarness.type(dialog, "rsdk_user_main_login_user_name_et", phone);
        GameHarness.click(dialog, "rsdk_user_main_login_ra_agree_ibtn");
        GameHarness.click(dialog, "rsdk_user_main_login_next_btn");
        harness.passCaptcha();
        // The code page counts as up once its input exists and isShown, which also needs its
        // parents visible.
        GameHarness.await("the code page", () -> {
            View code = dialog.findViewById(ResourceUtils.getViewId("rsdk_authcode_layout_ed", dialog.getContext()));
            return code != null && code.isShown();
        });
        return dialog;
    }

    @Test
    public void theCodeSentToThePhoneLogsItsAccountIn() {
        LoginDialog dialog = requestCode(PHONE);
        // The last argument picks the code by its purpose, here login; the recovery test reads a
        // findpwd code.
        String code = AccountPart.smsCode(harness.server, PHONE, "login");
        GameHarness.type(dialog, "rsdk_authcode_layout_ed", code);
        assertEquals("onLoginSuccess uid=" + uid, harness.awaitEvent("onLoginSuccess"));
    }

    @Test
    public void aWrongCodeIsRefusedWithTheServersMessage() {
        LoginDialog dialog = requestCode(PHONE);
        String code = AccountPart.smsCode(harness.server, PHONE, "login");
        // Types a six-digit code that differs from the one sent: 000000 unless that was the real
        // code, then 111111, so the wrong code can never be right by chance.
        GameHarness.type(dialog, "rsdk_authcode_layout_ed", code.equals("000000") ? "111111" : "000000");
        GameHarness.await("the refusal", () -> "验证码错误或已过期".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertTrue(dialog.isShowing());
        assertEquals("[onInitSuccess]", harness.game.events.toString());
    }

    @Test
    public void theBackKeyOnTheCodePageReturnsToThePhonePageAndKeepsTheLoginGoing() {
        LoginDialog dialog = requestCode(PHONE);
        // Down and up are both dispatched so the dialog receives a complete back key press.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        GameHarness.settle(300);
        // Back from the code page must not end the login: no fail event, the dialog stays, and the
        // phone input shows again.
        assertEquals("[onInitSuccess]", harness.game.events.toString());
        assertTrue(dialog.isShowing());
        assertTrue(GameHarness.view(dialog, "rsdk_user_main_login_user_name_et").isShown());
    }

    /** On the one-click page (the number-auth stand-in's dialog), types PHONE, ticks the box and taps login. */
    private void oneClickLogin() {
        final Dialog[] page = new Dialog[1];
        GameHarness.await("the one-click page", () -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                // The exact-class check takes the plain Dialog and skips LoginDialog and other
                // subclasses.
                if (dialog.isShowing() && dialog.getClass() == Dialog.class) {
                    page[0] = dialog;
                    return true;
                }
            }
            return false;
        });
        // The page's views are found by type from the window's decor view instead of by resource
        // id.
        View root = page[0].getWindow().getDecorView();
        ((EditText) find(root, EditText.class)).setText(PHONE);
        ((CheckBox) find(root, CheckBox.class)).setChecked(true);
        // find matches exact classes only, so this taps the first plain Button in depth-first
        // order.
        find(root, Button.class).performClick();
    }

    @Test
    public void theOneClickPageHandsBackATokenForTheNumberTypedAndLogsItsAccountIn() {
        oneClickLogin();
        assertEquals("onLoginSuccess uid=" + uid, harness.awaitEvent("onLoginSuccess"));
    }

    /** The one-click login finds the account frozen; the player confirms the unfreeze prompt. */
    private void confirmTheUnfreezeOfAOneClickLogin() {
        oneClickLogin();
        ConfirmDialog2 prompt = GameHarness.awaitDialog(ConfirmDialog2.class);
        GameHarness.click(prompt, "rsdk_common_cl_confirm");
    }

    @Test
    public void confirmingTheUnfreezeWhenTheFrozenAnswerNamesNoAccountTellsTheGameTheLoginFailed() {
        // Overrides the one_click_login answer with the frozen code and an empty data map, so
        // confirming the prompt has no account to unfreeze and the server's message must come back
        // as the fail reason.
        harness.server.route(StubServer.apiPath("user", "one_click_login"),
                req -> StubServer.json(AccountPart.CODE_FROZEN, "该账号已被冻结，是否解冻？", new LinkedHashMap<>()));
        confirmTheUnfreezeOfAOneClickLogin();
        assertEquals("onLoginFail 该账号已被冻结，是否解冻？", harness.awaitEvent("onLoginFail"));
    }

    @Test
    public void aFailedUnfreezeOfAFrozenOneClickLoginTellsTheGameTheLoginFailed() {
        // The account is really frozen while unfreeze_account is routed to a no-account answer;
        // that answer's message must reach the game as the fail reason.
        AccountPart.freeze(harness.server, PHONE);
        harness.server.route(StubServer.apiPath("freeze", "unfreeze_account"),
                req -> StubServer.json(AccountPart.CODE_NO_ACCOUNT, "账号不存在", null));
        confirmTheUnfreezeOfAOneClickLogin();
        assertEquals("onLoginFail 账号不存在", harness.awaitEvent("onLoginFail"));
    }

    /**
     * Depth-first search for the first view whose class is exactly type; subclasses do not match,
     * and null is returned when nothing in the tree matches.
     */
    private static View find(View root, Class<?> type) {
        if (root.getClass() == type) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

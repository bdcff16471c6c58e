/*
 * Drives the account safety page the way a player would, through Centre. setUp starts GameHarness,
 * logs a player in, opens the side menu and taps the account safety item. Each test walks the page
 * by tapping labels and typing into views found by id name, reads SMS codes straight from the
 * server, and asserts on the server's user record. tearDown resets the menu and toast state before
 * stopping the harness.
 */
package com.dalterio.module.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dalterio.module.c.pages.SideMenuDialog;
import com.dalterio.stubserver.AccountPart;
import com.dalterio.stubserver.Accounts;
import com.dalterio.testing.GameHarness;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The account safety page: binding a phone behind a password check, changing the bound phone, and the real name. */
@RunWith(RobolectricTestRunner.class)
public class AccountSafetyTest {

    private static final String PHONE = "13800138000";

    private GameHarness harness;
    private Accounts.User user;
    private SideMenuDialog menu;

    @Before
    public void setUp() throws Exception {
        harness = GameHarness.start();
        // user is the server's own record, so checks on user.mobile test what the server stored,
        // not what the page displays.
        user = Accounts.of(harness.server).byUid(harness.loggedIn("player01", "pass1234"));
        menu = Centre.openMenu(harness);
        Centre.tapItem(menu, "账号安全");
    }

    @After
    public void tearDown() throws Exception {
        Centre.reset();
        harness.stop();
    }

    /** The phone row, the password, then the phone, whose code the server sends; returns the code. */
    private String toTheCodeStep() {
        Centre.tapItem(menu, "手机绑定");
        Centre.type(menu, "rsdk_fw_as_b_v_tv", "pass1234");
        Centre.tapItem(menu, "下一步");
        Centre.type(menu, "rsdk_fw_as_b_b_p_et", PHONE);
        Centre.tapItem(menu, "获取验证码");
        // First waits for the code to exist on the server, then for the send button to disable.
        // This shows the page has handled the answer before the test types anything.
        GameHarness.await("the SMS code", () -> AccountPart.smsCode(harness.server, PHONE, "bind") != null);
        awaitCodeSent("rsdk_fw_as_b_b_c_btn");
        return AccountPart.smsCode(harness.server, PHONE, "bind");
    }

    /** The page heard the server's answer to its code request: its button waits out the countdown. */
    private void awaitCodeSent(String buttonId) {
        GameHarness.await("the code request's answer", () -> !Centre.shown(menu, buttonId).isEnabled());
    }

    @Test
    public void thePhoneWithItsCodeIsBound() {
        Centre.type(menu, "rsdk_fw_fw_as_b_b_c_tv", toTheCodeStep());
        Centre.tapItem(menu, "绑定");
        Centre.shown(menu, "rsdk_fw_as_b_s_ll");
        assertEquals(PHONE, user.mobile);
    }

    @Test
    public void aWrongCodeBindsNoPhone() {
        String code = toTheCodeStep();
        // Chooses whichever of two codes differs from the real one, so the submitted code is
        // always wrong.
        Centre.type(menu, "rsdk_fw_fw_as_b_b_c_tv", code.equals("123456") ? "654321" : "123456");
        Centre.tapItem(menu, "绑定");
        Centre.awaitToast("验证码错误");
        // The bind step stays on screen and the server stores no phone.
        assertTrue(Centre.shown(menu, "rsdk_fw_as_b_b_ll").isShown());
        assertNull(user.mobile);
    }

    /** A bound phone, shown masked: a code to it, then the new phone with its code; the server holds the new phone. */
    @Test
    public void theBoundPhoneIsChangedToANewOne() {
        String bound = "15912345678";
        // The phone is put straight into the server record, then the menu is closed and reopened
        // so the page loads the new bind info.
        user.mobile = bound;
        Centre.reset();
        menu = Centre.openMenu(harness);
        Centre.tapItem(menu, "账号安全");
        // The page knows of the bound phone once its tip (no phone yet) hides.
        int tip = com.dalterio.framework.utils.ResourceUtils.getViewId("rsdk_fw_as_phone_tips_img", harness.game);
        // The page has read the bind info once the no-phone tip is hidden. Tapping earlier could
        // open the first-time bind flow instead of the change flow.
        GameHarness.await("the bind info", () -> menu.findViewById(tip) != null && !menu.findViewById(tip).isShown());
        Centre.tapItem(menu, "手机绑定");
        // The bound number is shown with the first three and last four digits kept: "15912345678"
        // appears as "159****5678".
        assertEquals("159****5678", Centre.text(menu, "rsdk_fw_as_cb_v_p_tv"));
        Centre.tapItem(menu, "获取验证码");
        // The code to the old phone is stored under "confirm", and the code to the new phone under
        // "bind".
        GameHarness.await("the SMS code to the bound phone", () -> AccountPart.smsCode(harness.server, bound, "confirm") != null);
        awaitCodeSent("rsdk_fw_as_cb_v_c_btn");
        Centre.type(menu, "rsdk_fw_as_cb_v_c_tv", AccountPart.smsCode(harness.server, bound, "confirm"));
        Centre.tapItem(menu, "下一步");
        Centre.type(menu, "rsdk_fw_as_cb_c_p_et", PHONE);
        Centre.tapItem(menu, "获取验证码");
        GameHarness.await("the SMS code to the new phone", () -> AccountPart.smsCode(harness.server, PHONE, "bind") != null);
        awaitCodeSent("rsdk_fw_as_cb_c_c_btn");
        Centre.type(menu, "rsdk_fw_as_cb_c_c_tv", AccountPart.smsCode(harness.server, PHONE, "bind"));
        Centre.tapItem(menu, "提交");
        Centre.shown(menu, "rsdk_fw_as_cb_s_ll");
        assertEquals(PHONE, user.mobile);
    }

    @Test
    public void theRealNamePageShowsTheVerifiedIdentity() {
        Centre.tapItem(menu, "实名认证");
        // The identity loads asynchronously, so the test waits for the masked id. It then checks
        // the masked name and that the verification form is hidden for an already verified player.
        GameHarness.await("the verified identity", () -> Centre.text(menu, "rsdk_fw_iv_s_id_tv").endsWith("1101**********0011"));
        assertTrue(Centre.text(menu, "rsdk_fw_iv_s_name_tv").endsWith("张*"));
        assertFalse(menu.findViewById(com.dalterio.framework.utils.ResourceUtils.getViewId("rsdk_fw_iv_v_rl", harness.game)).isShown());
    }
}

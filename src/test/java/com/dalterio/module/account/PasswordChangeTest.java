/*
 * Walks the change-password flow in the account centre, which has two steps: first the current
 * password is checked, then a new one is entered twice and saved. setUp logs in player01 with a
 * known password, opens the side menu and goes to the change page, so each test starts there. Each
 * test then reads the server's user record for the stored password. The success path also proves
 * the new password works by switching account and logging in with it.
 */
package com.dalterio.module.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalterio.module.c.pages.SideMenuDialog;
import com.dalterio.stubserver.Accounts;
import com.dalterio.testing.GameHarness;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Changing the password in the account centre: check the current one, set a new one, log in with it. */
@RunWith(RobolectricTestRunner.class)
public class PasswordChangeTest {

    private GameHarness harness;
    private Accounts.User user;
    private SideMenuDialog menu;

    @Before
    public void setUp() throws Exception {
        harness = GameHarness.start();
        // The user record is kept so that the stored password can be compared after each step.
        user = Accounts.of(harness.server).byUid(harness.loggedIn("player01", "pass1234"));
        menu = Centre.openMenu(harness);
        Centre.tapItem(menu, "修改密码");
    }

    @After
    public void tearDown() throws Exception {
        Centre.reset();
        harness.stop();
    }

    @Test
    public void theNewPasswordLogsIn() {
        // The first step checks the current password before the new-password step opens.
        Centre.type(menu, "rsdk_fw_pc_v_tv", "pass1234");
        Centre.tapItem(menu, "下一步");
        Centre.type(menu, "rsdk_fw_cp_c_p_et", "newpass88");
        Centre.type(menu, "rsdk_fw_cp_c_pa_et", "newpass88");
        Centre.tapItem(menu, "保存");
        // The success view shows only after a save, and by then the server's record already holds
        // the new password.
        Centre.shown(menu, "rsdk_fw_cp_s_ll");
        assertEquals("newpass88", user.password);

        Centre.tapItem(menu, "确定");
        Centre.shown(menu, "rsdk_fw_acl_modify_pwd_ll");
        Centre.switchAccount(harness, menu);
        // Logging in with the new password gives back the same uid, so it is the same account.
        assertEquals("onUserSwitchSuccess uid=" + user.uid, Centre.logInAgain(harness, "player01", "newpass88"));
    }

    @Test
    public void aWrongCurrentPasswordOrTwoDifferentNewOnesChangeNothing() {
        // A wrong current password brings a toast and leaves the verify step showing.
        Centre.type(menu, "rsdk_fw_pc_v_tv", "wrong999");
        Centre.tapItem(menu, "下一步");
        Centre.awaitToast("密码错误");
        assertTrue(Centre.shown(menu, "rsdk_fw_pc_v_ll").isShown());

        Centre.type(menu, "rsdk_fw_pc_v_tv", "pass1234");
        Centre.tapItem(menu, "下一步");
        Centre.type(menu, "rsdk_fw_cp_c_p_et", "newpass88");
        // The two entries differ by one character, so saving is refused and the confirm step stays
        // showing.
        Centre.type(menu, "rsdk_fw_cp_c_pa_et", "newpass89");
        Centre.tapItem(menu, "保存");
        Centre.awaitToast("两次输入的密码不一致！");
        assertTrue(Centre.shown(menu, "rsdk_fw_cp_c_ll").isShown());
        // Neither refusal changed the stored password.
        assertEquals("pass1234", user.password);
    }
}

package com.dalterio.module.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dalterio.module.c.pages.SideMenuDialog;
import com.dalterio.stubserver.Accounts;
import com.dalterio.testing.GameHarness;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/** Linking a QQ account to the player's account on the account safety page, and unlinking it. */
@RunWith(RobolectricTestRunner.class)
public class QqLinkTest {

    private GameHarness harness;
    private Accounts.User user;
    private SideMenuDialog menu;

    @Before
    public void setUp() throws Exception {
        harness = GameHarness.start();
        harness.qqPlatform();
        user = Accounts.of(harness.server).byUid(harness.loggedIn());
        Map<String, String> qq = new HashMap<>();
        qq.put("openid", "open-qq-9");
        qq.put("unionid", "qq-union-9");
        qq.put("name", "小明");
        UMShareAPI.signIn(SHARE_MEDIA.QQ, qq);
        menu = Centre.openMenu(harness);
        Centre.tap(menu, "rsdk_fw_acl_account_safe_ll");
        Centre.tap(menu, "rsdk_fw_as_ml_associated_rl");
    }

    @After
    public void tearDown() throws Exception {
        UMShareAPI.reset();
        Centre.reset();
        harness.stop();
    }

    @Test
    public void aLinkedQqShowsItsNameAndUnlinks() {
        Centre.tap(menu, "rsdk_fw_associated_qq_go");
        GameHarness.await("the linked QQ", () -> "小明".equals(Centre.text(menu, "rsdk_fw_associated_qq_name")));
        assertEquals("qq-union-9", user.qqUnionId);

        Centre.tap(menu, "rsdk_fw_associated_qq_name");
        assertTrue(Centre.text(menu, "rsdk_fw_account_relieve_tips1").contains("小明"));
        Centre.tap(menu, "rsdk_fw_account_relieve_right_now");
        Centre.tap(menu, "rsdk_fw_account_relieve_confirm");
        Centre.shown(menu, "rsdk_fw_associated_qq_go");
        assertNull(user.qqUnionId);
    }

    @Test
    public void aQqLinkedToAnotherAccountIsRefused() {
        Accounts.of(harness.server).createVerified("player02", "pass5678", "李四", GameHarness.ADULT_ID).qqUnionId = "qq-union-9";
        Centre.tap(menu, "rsdk_fw_associated_qq_go");
        Centre.awaitToast("该账号已关联其他星辉账号");
        assertNull(user.qqUnionId);
    }
}

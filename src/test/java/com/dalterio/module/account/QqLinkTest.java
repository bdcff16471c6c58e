/*
 * Links a QQ account on the account safety page and unlinks it, checking the union id that the
 * server stores. setUp turns on the QQ platform, primes the QQ sign-in answer with an openid, a
 * unionid and a name, and then opens the linked-accounts page. Linking stores the unionid rather
 * than the openid. A union id that another account already holds is refused. tearDown resets the
 * QQ sign-in answer before it resets Centre and stops the harness.
 */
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
        // The answer for a QQ sign-in: the link under test reads these three fields.
        UMShareAPI.signIn(SHARE_MEDIA.QQ, qq);
        menu = Centre.openMenu(harness);
        Centre.tapItem(menu, "账号安全");
        // The linked-accounts page sits under the account safety page.
        Centre.tapItem(menu, "关联账号");
    }

    @After
    public void tearDown() throws Exception {
        UMShareAPI.reset();
        Centre.reset();
        harness.stop();
    }

    @Test
    public void aLinkedQqShowsItsNameAndUnlinks() {
        Centre.tapItem(menu, "关联QQ");
        GameHarness.await("the linked QQ", () -> "小明".equals(Centre.text(menu, "rsdk_fw_associated_qq_name")));
        // The server keeps the unionid, not the openid.
        assertEquals("qq-union-9", user.qqUnionId);

        // Tapping the linked name opens the unlink page, whose tip names the QQ account.
        Centre.tapItem(menu, "小明");
        assertTrue(Centre.text(menu, "rsdk_fw_account_relieve_tips1").contains("小明"));
        Centre.tapItem(menu, "立即解除");
        GameHarness.await("the unlink's success", () -> GameHarness.withText(menu.getWindow().getDecorView(), "解除关联成功") != null);
        Centre.tapItem(menu, "确定");
        // After the unlink, the page offers linking again and the server's union id is cleared.
        Centre.shown(menu, "rsdk_fw_associated_qq_go");
        assertNull(user.qqUnionId);
    }

    @Test
    public void aQqLinkedToAnotherAccountIsRefused() {
        // player02 already holds the same unionid, so linking it to player01 must be refused.
        Accounts.of(harness.server).createVerified("player02", "pass5678", "李四", GameHarness.ADULT_ID).qqUnionId = "qq-union-9";
        Centre.tapItem(menu, "关联QQ");
        Centre.awaitToast("该账号已关联其他星辉账号");
        assertNull(user.qqUnionId);
    }
}

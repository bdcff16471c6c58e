/*
 * Edits the player's avatar and nickname from the profile page and checks the server's user record
 * and the screens that show them. setUp logs in, opens the side menu and goes to the profile page.
 * After the edits, going back to the account home must make a new get_user request;
 * baseInfoRequests counts these requests among all that the server has received. The empty and
 * one-character nickname cases must leave the stored nickname unchanged.
 */
package com.dalterio.module.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.widget.GridView;
import android.widget.ImageView;

import com.dalterio.module.c.pages.SideMenuDialog;
import com.dalterio.module.floating.MenuConfig;
import com.dalterio.stubserver.Accounts;
import com.dalterio.stubserver.StubServer;
import com.dalterio.testing.GameHarness;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The profile in the account centre: the player's avatar and nickname. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    private GameHarness harness;
    private Accounts.User user;
    private SideMenuDialog menu;

    @Before
    public void setUp() throws Exception {
        harness = GameHarness.start();
        user = Accounts.of(harness.server).byUid(harness.loggedIn());
        menu = Centre.openMenu(harness);
        // Every test begins on the profile page.
        Centre.tapItem(menu, "个人资料");
    }

    @After
    public void tearDown() throws Exception {
        Centre.reset();
        harness.stop();
    }

    @Test
    public void aNewAvatarAndNicknameShowOnTheProfileAndTheHomePage() {
        Centre.tapItem(menu, "头像");
        GridView grid = (GridView) Centre.shown(menu, "rsdk_fw_sal_avatar_gv");
        // The grid waits for the server's six avatars before one is picked.
        GameHarness.await("the server's avatars", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 6);
        // Clicks position 2, the third avatar, which the server stores as avatar/3.png.
        grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
        GameHarness.await("the profile again", () -> Centre.shown(menu, "rsdk_fw_adl_nick_name_ll") != null);
        String avatar = harness.server.url() + "/sdk/v1/hybrid/avatar/3.png";
        assertEquals(avatar, user.avatar);

        Centre.tapItem(menu, "昵称");
        Centre.type(menu, "rsdk_fw_snn_name_et", "剑心");
        Centre.tapItem(menu, "保存");
        GameHarness.await("the new nickname on the profile", () -> "剑心".equals(Centre.text(menu, "rsdk_fw_adl_nick_name_tv")));
        assertEquals("剑心", user.nickname);

        // Counting get_user requests before going back lets the wait below tell a new request from
        // older ones.
        int asked = baseInfoRequests();
        Centre.tap(menu, "rsdk_fw_header_back_rl");
        Centre.shown(menu, "rsdk_fw_acl_person_data_ll");
        // After the new request, MenuConfig.cachedKey holds the avatar URL and
        // MenuConfig.rawConfig the nickname.
        GameHarness.await("the home page's new base info", () -> baseInfoRequests() > asked && avatar.equals(MenuConfig.cachedKey));
        assertEquals("剑心", MenuConfig.rawConfig);
        ImageView sideAvatar = (ImageView) Centre.shown(menu, "rsdk_fw_soi_icon_img");
        // The avatar beside the menu counts as loaded only once its drawable is a bitmap 48 pixels
        // wide.
        GameHarness.await("the avatar beside the menu", () -> sideAvatar.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) sideAvatar.getDrawable()).getBitmap().getWidth() == 48);
    }

    @Test
    public void anEmptyOrTooShortNicknameIsRefused() {
        Centre.tapItem(menu, "昵称");
        // Saving with no text typed is refused with a toast.
        Centre.tapItem(menu, "保存");
        Centre.awaitToast("请输入您的昵称！");

        // One character is under the 2 to 12 range in the toast, so this is refused too; the field
        // stays and the server nickname is still player01.
        Centre.type(menu, "rsdk_fw_snn_name_et", "剑");
        Centre.tapItem(menu, "保存");
        Centre.awaitToast("昵称须为2-12个字符");
        assertTrue(Centre.shown(menu, "rsdk_fw_snn_name_et").isShown());
        assertEquals("player01", user.nickname);
    }

    private int baseInfoRequests() {
        // Counts every received request whose path is the user/get_user API path, so the count
        // only grows during a test.
        int count = 0;
        for (StubServer.Req req : harness.server.received()) {
            if (req.path.equals(StubServer.apiPath("user", "get_user"))) {
                count++;
            }
        }
        return count;
    }
}

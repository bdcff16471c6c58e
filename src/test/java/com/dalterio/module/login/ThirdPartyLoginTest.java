/*
 * Tests QQ and WeChat login from the login dialog's platform page after qqPlatform configures both
 * platforms. setUp leaves the one-click page, opens the platform page and ticks its agreement, so
 * each test only has to tap a platform's button. UMShareAPI is prepared per test with signIn
 * profiles or cancelSignIn, and reset in tearDown. The QQ test matches a union id to a server
 * account; the WeChat test checks that a cancel stays local.
 */
package com.dalterio.module.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dalterio.msdk.SJoyMSDK;
import com.dalterio.stubserver.Accounts;
import com.dalterio.stubserver.StubServer;
import com.dalterio.testing.GameHarness;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

/** QQ and WeChat login from the login dialog's platform page, for a game that configured both. */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLoginTest {

    private GameHarness harness;
    private LoginDialog dialog;

    @Before
    public void setUp() throws Exception {
        harness = GameHarness.start();
        // Sets up the harness so the platform page offers both QQ and WeChat.
        harness.qqPlatform();
        harness.launchAndInit();
        SJoyMSDK.getInstance().userLogin(harness.game);
        harness.leaveOneClickPage();
        dialog = GameHarness.awaitDialog(LoginDialog.class);
        GameHarness.click(dialog, "rsdk_user_main_login_platform_btn");
        GameHarness.click(dialog, "rsdk_user_login_platform_ra_agree_ibtn");
    }

    @After
    public void tearDown() throws Exception {
        // Resets UMShareAPI before stopping the harness, so sign-ins prepared with signIn or
        // cancelSignIn apply only to this test.
        UMShareAPI.reset();
        harness.stop();
    }

    /**
     * Builds a sign-in profile whose openid derives from the union id, so qq-union-1 gives
     * open-qq-union-1.
     */
    private static Map<String, String> profile(String unionId, String name) {
        Map<String, String> profile = new HashMap<>();
        profile.put("openid", "open-" + unionId);
        profile.put("unionid", unionId);
        profile.put("name", name);
        profile.put("gender", "男");
        profile.put("iconurl", "");
        return profile;
    }

    /** Taps the platform page's button that reads the label. */
    private void tap(String label) {
        GameHarness.withText(dialog.getWindow().getDecorView(), label).performClick();
        // Idles the main looper so the work the tap posts runs before the test waits or checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void qqLogsInTheAccountLinkedToTheQqAccount() {
        Accounts.User user = Accounts.of(harness.server).createVerified("player01", "pass1234", "张三", GameHarness.ADULT_ID);
        user.qqUnionId = "qq-union-1";
        UMShareAPI.signIn(SHARE_MEDIA.QQ, profile("qq-union-1", "小明"));
        // Both platforms get a profile, but only the QQ union id matches the account, so success
        // for its uid shows the QQ profile was the one used.
        UMShareAPI.signIn(SHARE_MEDIA.WEIXIN, profile("wx-union-1", "小红"));
        tap("QQ登录");
        assertEquals("onLoginSuccess uid=" + user.uid, harness.awaitEvent("onLoginSuccess"));
    }

    @Test
    public void aCancelOnWeChatLeavesThePlayerOnThePlatformPage() {
        UMShareAPI.cancelSignIn(SHARE_MEDIA.WEIXIN);
        tap("微信登录");
        GameHarness.await("the cancel", () -> "已取消授权".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertTrue(dialog.isShowing());
        assertEquals("[onInitSuccess]", harness.game.events.toString());
        // No request path containing third_login reached the stub server, so a cancelled
        // authorization never goes to the server.
        for (StubServer.Req req : harness.server.received()) {
            assertTrue(req.path, !req.path.contains("third_login"));
        }
    }
}

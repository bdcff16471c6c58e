/*
 * Tests switchAccount on a logged-in game: the switch page first shows the saved account, another
 * account logs in through the account page, and a saved one is chosen back from the popup list.
 * The switch page is recognised by its login button, and each switch must reach the game as
 * onUserSwitchSuccess with the right uid. Events are cleared between the two switches so each
 * awaitEvent sees only its own switch.
 */
package com.dalterio.module.login;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.module.login.model.AccountInfo;
import com.dalterio.stubserver.Accounts;
import com.dalterio.testing.GameHarness;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The game's userSwitch: the switch page, another account through the login dialog, a saved one from the list. */
@RunWith(RobolectricTestRunner.class)
public class SwitchAccountTest {

    private GameHarness harness;

    @Before
    public void setUp() throws Exception {
        harness = GameHarness.start();
    }

    @After
    public void tearDown() throws Exception {
        harness.stop();
    }

    /** The switch page of the login dialog, once it shows. */
    private LoginDialog awaitSwitchPage() {
        LoginDialog dialog = GameHarness.awaitDialog(LoginDialog.class);
        GameHarness.await("the switch page", () -> {
            // The switch page counts as up once its login button exists and is shown.
            View next = dialog.findViewById(ResourceUtils.getViewId("rsdk_user_ls_login_btn", dialog.getContext()));
            return next != null && next.isShown();
        });
        return dialog;
    }

    @Test
    public void switchingReachesTheGameWithTheOtherAccountAndASavedOneComesBackFromTheList() {
        String first = harness.loggedIn("player01", "pass1234");
        String second = Accounts.of(harness.server).createVerified("player02", "pass5678", "李四", GameHarness.ADULT_ID).uid;

        harness.game.switchAccount();
        LoginDialog dialog = awaitSwitchPage();
        // The account logged in before is preselected on the switch page.
        assertEquals("player01", String.valueOf(((TextView) GameHarness.view(dialog, "rsdk_user_item_text_uname")).getText()));
        GameHarness.click(dialog, "rsdk_user_lw_other_login_btn");
        harness.accountLogin("player02", "pass5678");
        assertEquals("onUserSwitchSuccess uid=" + second, harness.awaitEvent("onUserSwitchSuccess"));

        // Clearing events makes the next awaitEvent match only the switch back to player01.
        harness.game.events.clear();
        harness.game.switchAccount();
        dialog = awaitSwitchPage();
        GameHarness.click(dialog, "rsdk_user_item_extends_ibtn");
        // The saved-account list opens in a PopupWindow, reached through Robolectric's record of
        // the latest one shown.
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView();
        // Each item is an AccountInfo; clicking the one named player01 selects it on the switch
        // page.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("player01".equals(((AccountInfo) list.getAdapter().getItem(i)).getUserName())) {
                list.performItemClick(null, i, i);
            }
        }
        assertEquals("player01", String.valueOf(((TextView) GameHarness.view(dialog, "rsdk_user_item_text_uname")).getText()));
        GameHarness.click(dialog, "rsdk_user_ls_login_btn");
        // Logging in a saved account from the switch page still asks for the captcha.
        harness.passCaptcha();
        assertEquals("onUserSwitchSuccess uid=" + first, harness.awaitEvent("onUserSwitchSuccess"));
    }
}

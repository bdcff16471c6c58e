package com.dalterio.module.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.module.c.pages.SideMenuDialog;
import com.dalterio.module.floating.AccountSafeState;
import com.dalterio.module.floatwindow.FloatWindowManager;
import com.dalterio.module.login.LoginDialog;
import com.dalterio.msdk.SJoyMSDK;
import com.dalterio.testing.GameHarness;

import org.robolectric.shadows.ShadowToast;

/**
 * The floating ball and its side menu in a logged-in session, reached as a player reaches them:
 * the ball in the game's window, a tap on it, the menu's items and the pages' views by id name.
 */
final class Centre {

    private Centre() {
    }

    /** Closes the side menu and forgets its pages and the account flags, as a new process would. */
    static void reset() {
        FloatWindowManager.dismissDialog();
        AccountSafeState.reset();
        ShadowToast.reset();
    }

    /** The floating ball's view in the game's window, or null when it is not shown. */
    static View ball(GameHarness harness) {
        return window(harness, "rsdk_fw_bl_content_rl");
    }

    /** The shown window of the game that holds the view with the id name, or null. */
    static View window(GameHarness harness, String idName) {
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        int id = ResourceUtils.getViewId(idName, harness.game);
        for (String name : windows.getViewRootNames()) {
            View root = windows.getRootView(name);
            if (root != null && root.findViewById(id) != null && root.isAttachedToWindow()) {
                return root;
            }
        }
        return null;
    }

    /** The player comes back to the game (its onResume), waits for the ball and taps it. */
    static SideMenuDialog openMenu(GameHarness harness) {
        harness.controller.pause().resume();
        GameHarness.await("the floating ball", () -> ball(harness) != null);
        ball(harness).performClick();
        return GameHarness.awaitDialog(SideMenuDialog.class);
    }

    /** Settings in the side menu, then switch account: waits for the game's onLogoutSuccess. */
    static void switchAccount(GameHarness harness, Dialog menu) {
        tapItem(menu, "设置");
        tapItem(menu, "切换账号");
        harness.awaitEvent("onLogoutSuccess");
    }

    /**
     * After a logout the game logs in again (the SDK handles that as a switch): past the saved
     * account to the account page, with this account and password; returns the game's callback.
     */
    static String logInAgain(GameHarness harness, String account, String password) {
        harness.game.events.clear();
        SJoyMSDK.getInstance().userLogin(harness.game);
        tap(GameHarness.awaitDialog(LoginDialog.class), "rsdk_user_lw_other_login_btn");
        harness.accountLogin(account, password);
        return harness.awaitEvent("onUserSwitchSuccess");
    }

    /** Waits until the view with the id name is shown in the dialog, and returns it. */
    static View shown(Dialog dialog, String idName) {
        int id = ResourceUtils.getViewId(idName, dialog.getContext());
        final View[] found = new View[1];
        GameHarness.await(idName + " shown", () -> {
            found[0] = dialog.findViewById(id);
            return found[0] != null && found[0].isShown();
        });
        return found[0];
    }

    /** Taps the shown view with the id name. */
    static void tap(Dialog dialog, String idName) {
        shown(dialog, idName).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(Dialog dialog, String idName, String text) {
        ((TextView) shown(dialog, idName)).setText(text);
    }

    static String text(Dialog dialog, String idName) {
        return ((TextView) shown(dialog, idName)).getText().toString();
    }

    /** Taps the side menu's item labelled with the text. */
    static void tapItem(Dialog dialog, String label) {
        GameHarness.tapText(dialog, label);
    }

    /** The first shown view of the type under root, or null. */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root) && root.isShown()) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits for a toast with the text (what a page tells the player). */
    static void awaitToast(String text) {
        GameHarness.await("the toast " + text + " (last: " + ShadowToast.getTextOfLatestToast() + ")",
                () -> ShadowToast.showedToast(text));
    }
}

/*
 * Opens ConfirmDialog, MessageDialog and CommonDialogs on a plain Robolectric activity, with no
 * harness or server. Buttons are found by resource name and clicked, and each test checks that the
 * dialog closes and that the listener was called. The listeners append to the shared heard string,
 * so its exact value shows which callbacks ran and that each ran once. One test reuses a listener
 * across two dialogs and checks the accumulated text.
 */
package com.dalterio.module.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.dalterio.framework.utils.ResourceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The common dialogs shown from their layouts, their buttons calling back once and closing them.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonDialogsTest {

    private Activity activity;
    /**
     * JUnit builds a new instance for each test, so every test starts with an empty string.
     */
    private String heard = "";

    @Before
    public void setUp() {
        // setup() drives the activity through create, start and resume so dialogs have a window to
        // attach to.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private Button button(android.app.Dialog dialog, String id) {
        // Resolves the id name to a resource id against the activity, then looks it up in the
        // dialog's views.
        return dialog.findViewById(ResourceUtils.getViewId(id, activity));
    }

    @Test
    public void confirmDialogButtonsCallBack() {
        ConfirmDialog.ConfirmListener listener = new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                heard += "confirm;";
            }

            @Override
            public void onCancel() {
                heard += "cancel;";
            }
        };
        ConfirmDialog dialog = new ConfirmDialog(activity, listener);
        dialog.show();
        assertTrue(dialog.isShowing());
        button(dialog, "rsdk_common_delete_confirm").performClick();
        assertFalse(dialog.isShowing());
        assertEquals("confirm;", heard);

        // Uses the same listener, so heard now grows to "confirm;cancel;", which shows that the
        // first dialog did not call back again.
        ConfirmDialog second = new ConfirmDialog(activity, listener);
        second.show();
        button(second, "rsdk_common_delete_cancel").performClick();
        assertFalse(second.isShowing());
        assertEquals("confirm;cancel;", heard);
    }

    @Test
    public void messageDialogShowsMessageAndConfirms() {
        MessageDialog dialog = new MessageDialog(activity, new MessageDialog.MessageListener() {
            @Override
            public void onConfirm() {
                heard += "confirm;";
            }

            @Override
            public void onCancel() {
                heard += "cancel;";
            }
        }).setMessage("账号已在其他设备登录");
        dialog.show();
        TextView message = dialog.findViewById(ResourceUtils.getViewId("rsdk_common_cl_content_tv2", activity));
        assertEquals("账号已在其他设备登录", message.getText().toString());
        button(dialog, "rsdk_common_cl_confirm").performClick();
        assertFalse(dialog.isShowing());
        assertEquals("confirm;", heard);
    }

    @Test
    public void tipDialogCallsBackOnlyFromItsButton() {
        CommonDialogs dialog = new CommonDialogs(activity, false, "游戏包下载异常，请重新下载！", new CommonDialogs.DialogCallback() {
            @Override
            public void onConfirm() {
                heard += "confirm;";
            }
        });
        dialog.show();
        // Runs posted main-looper work so the dialog is fully up before the back key is sent.
        shadowOf(Looper.getMainLooper()).idle();
        // Not cancelable: the back key leaves it up and calls nothing.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        // This tip dialog hides its cancel button, leaving confirm as the only callback path.
        assertEquals(android.view.View.GONE, button(dialog, "rsdk_common_tl_cancel_btn").getVisibility());
        button(dialog, "rsdk_common_tl_confirm_btn").performClick();
        // Lets posted dismissal and callback work run before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals("confirm;", heard);
    }
}

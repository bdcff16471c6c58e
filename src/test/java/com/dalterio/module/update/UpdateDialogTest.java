package com.dalterio.module.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.stubserver.StubServer;
import com.dalterio.stubserver.UpdatePart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * The update dialog downloads the package from the stand-in server and hands it to the installer.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateDialogTest {

    private StubServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = StubServer.startAndPoint();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void downloadsThePackageAndStartsTheInstaller() throws Exception {
        UpdateUtils.showUpdateDialog(activity, true, server.url() + UpdatePart.DOWNLOAD, "修复了若干问题", null);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog update = ShadowDialog.getLatestDialog();
        update.findViewById(ResourceUtils.getViewId("rsdk_common_u_confirm_btn", activity)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Off WiFi a forced update asks first; its only button goes on with the download.
        Dialog tip = ShadowDialog.getLatestDialog();
        if (tip != update) {
            tip.findViewById(ResourceUtils.getViewId("rsdk_common_tl_confirm_btn", activity)).performClick();
        }
        Intent install = null;
        for (int i = 0; i < 200 && install == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            install = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull("no installer started", install);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().toString().startsWith("content://" + activity.getPackageName() + ".rastar.fileprovider/"));
        File dir = activity.getExternalFilesDir(android.os.Environment.DIRECTORY_DOWNLOADS);
        File saved = new File(dir == null ? activity.getFilesDir() : dir, "game_update.apk");
        assertEquals(UpdatePart.apk().length, saved.length());
    }
}

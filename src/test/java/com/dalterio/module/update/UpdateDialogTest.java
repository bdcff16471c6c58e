package com.dalterio.module.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.dalterio.stubserver.UpdatePart;
import com.dalterio.testing.GameHarness;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/**
 * An update that the init config offers: the game's init shows the update dialog, which downloads
 * the package from the stand-in server and hands it to the installer.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateDialogTest {

    private GameHarness harness;

    @Before
    public void setUp() throws Exception {
        harness = GameHarness.start();
    }

    @After
    public void tearDown() throws Exception {
        harness.offerUpdate("0", "");
        harness.stop();
    }

    @Test
    public void aForcedUpdateAtInitDownloadsThePackageAndStartsTheInstaller() throws Exception {
        harness.offerUpdate("1", "修复了若干问题");
        // The device's storage is mounted (Robolectric's default has none), so the SDK offers it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        harness.launch();
        UpdateDialog update = GameHarness.awaitDialog(UpdateDialog.class);
        assertEquals("修复了若干问题", ((TextView) GameHarness.view(update, "rsdk_common_u_content_tv")).getText().toString());
        assertFalse(GameHarness.view(update, "rsdk_common_u_cancel_btn").isShown());
        assertFalse(harness.game.events.contains("onInitSuccess"));

        GameHarness.click(update, "rsdk_common_u_confirm_btn");
        // Off WiFi a forced update asks first; its only button goes on with the download.
        Dialog tip = ShadowDialog.getLatestDialog();
        if (tip != update) {
            GameHarness.click(tip, "rsdk_common_tl_confirm_btn");
        }
        Intent[] install = new Intent[1];
        GameHarness.await("the installer", () -> {
            Intent started = shadowOf(harness.game).getNextStartedActivity();
            if (started != null && Intent.ACTION_VIEW.equals(started.getAction())) {
                install[0] = started;
            }
            return install[0] != null;
        });
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertTrue(install[0].getData().toString().startsWith("content://" + harness.game.getPackageName() + ".rastar.fileprovider/"));
        File dir = harness.game.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        File saved = new File(dir == null ? harness.game.getFilesDir() : dir, "game_update.apk");
        assertEquals(UpdatePart.apk().length, saved.length());
    }
}

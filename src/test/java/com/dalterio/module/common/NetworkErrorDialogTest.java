/*
 * Drives SJoyMSDK.showPrivacyPolicy on a fresh activity while the ConnectivityManager shadow
 * reports no active network, and follows the NetworkErrorDialog it raises through two retries.
 * Each retry closes the current dialog. While offline, a new dialog instance appears and the
 * result callback stays silent. Once the shadow reports a connected Wi-Fi network, retry lets the
 * entry finish and results receives its code. The harness is started but not launched; the test
 * builds its own activity.
 */
package com.dalterio.module.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dalterio.msdk.SJoyMSDK;
import com.dalterio.testing.GameHarness;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The network error dialog that the privacy-policy entry (SJoyMSDK.showPrivacyPolicy, which a
 * game calls before init) shows while the device is offline: it cannot be sent away, and its
 * retry asks again until the device is online, then the entry goes on.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkErrorDialogTest {

    private GameHarness harness;
    private ConnectivityManager connectivity;
    /**
     * Codes the policy callback delivers, in arrival order.
     */
    private final List<Integer> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        harness = GameHarness.start();
        connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @After
    public void tearDown() throws Exception {
        harness.stop();
    }

    @Test
    public void retryAsksAgainUntilOnlineThenThePolicyEntryGoesOn() {
        // A null active network reads as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        SJoyMSDK.getInstance().showPrivacyPolicy(game, result -> results.add(result));
        NetworkErrorDialog dialog = GameHarness.awaitDialog(NetworkErrorDialog.class);
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());

        GameHarness.click(dialog, "rsdk_network_error_btn_retry");
        // Retry closes the dialog even while still offline.
        assertFalse(dialog.isShowing());
        NetworkErrorDialog again = GameHarness.awaitDialog(NetworkErrorDialog.class);
        // Offline, each retry raises a new dialog instead of reusing the old one.
        assertNotSame(dialog, again);
        // Gives a stray callback time to arrive before asserting that none did.
        GameHarness.settle(300);
        assertTrue(results.isEmpty());

        // Arguments: detailed state CONNECTED, type Wi-Fi, subtype 0, available true, state
        // CONNECTED.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED));
        GameHarness.click(again, "rsdk_network_error_btn_retry");
        GameHarness.await("the policy result", () -> !results.isEmpty());
        // The policy counts as agreed (GameHarness.start), so the entry reports 0.
        assertEquals("[0]", results.toString());
        assertFalse(again.isShowing());
    }
}

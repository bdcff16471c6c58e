/*
 * Checks the heartbeat that a logged-in session sends to the freeze check_account_state endpoint.
 * Each beat must be signed, carry the player's access token and a 12-character nonce, and repeat,
 * and a frozen account or a token the server dropped must log the player out. Beats are found
 * among the server's received requests by path, and nextBeat moves the main looper's clock instead
 * of waiting in real time.
 */
package com.dalterio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dalterio.stubserver.AccountPart;
import com.dalterio.stubserver.Accounts;
import com.dalterio.stubserver.StubServer;
import com.dalterio.testing.GameHarness;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The heartbeat that SdkManager polls every 30–60 s while a player is logged in. */
@RunWith(RobolectricTestRunner.class)
public class HeartbeatTest {

    private GameHarness harness;

    @Before
    public void setUp() throws Exception {
        harness = GameHarness.start();
    }

    @After
    public void tearDown() throws Exception {
        harness.stop();
    }

    @Test
    public void theHeartbeatCarriesThePlayersTokenAndRepeats() {
        String uid = harness.loggedIn();
        GameHarness.await("the first heartbeat", () -> beats().size() >= 1);
        // Records the count so that the next await needs a strictly later beat.
        int first = beats().size();
        nextBeat();
        GameHarness.await("the next heartbeat", () -> beats().size() > first);
        for (StubServer.Req beat : beats()) {
            assertTrue(harness.server.signed(beat));
            // The token must resolve back to the logged-in uid through the server's accounts.
            assertEquals(uid, Accounts.of(harness.server).byToken(beat.param("access_token")).uid);
            assertEquals(12, beat.param("nonce").length());
        }
        assertFalse(harness.game.events.contains("onLogoutSuccess"));
    }

    @Test
    public void aFrozenAccountIsLoggedOutOnTheNextBeat() {
        harness.loggedIn();
        GameHarness.await("the first heartbeat", () -> beats().size() >= 1);
        // Freezing after the first beat makes the next beat the first to see the frozen state.
        AccountPart.freeze(harness.server, "player01");
        nextBeat();
        harness.awaitEvent("onLogoutSuccess");
        assertEquals("该账号已被冻结", ShadowToast.getTextOfLatestToast());
        // Logging out stops the polling: no beat follows.
        int sent = beats().size();
        nextBeat();
        // Lets the network run so that any beat the clock jump set off would already be counted.
        GameHarness.settle(500);
        assertEquals(sent, beats().size());
    }

    @Test
    public void aTokenTheServerNoLongerKnowsLogsThePlayerOut() {
        harness.loggedIn();
        GameHarness.await("the first heartbeat", () -> beats().size() >= 1);
        // Drops on the server the token that the first beat carried.
        Accounts.of(harness.server).logout(beats().get(0).param("access_token"));
        nextBeat();
        harness.awaitEvent("onLogoutSuccess");
    }

    /** Moves the looper past the longest polling delay (60 s). */
    private static void nextBeat() {
        // idleFor runs each message due within the skipped span on the paused main looper, with no
        // real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
    }

    private List<StubServer.Req> beats() {
        List<StubServer.Req> beats = new ArrayList<>();
        for (StubServer.Req req : new ArrayList<>(harness.server.received())) {
            if (req.path.equals(StubServer.apiPath("freeze", "check_account_state"))) {
                beats.add(req);
            }
        }
        return beats;
    }
}

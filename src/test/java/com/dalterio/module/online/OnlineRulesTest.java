/*
 * Drives the SDK under Robolectric against the StubServer that GameHarness starts, and judges
 * every outcome only by what reached that server. Each test first brings the game to a state: only
 * launched and inited, or logged in, sometimes with the server changed beneath the login. It then
 * makes a role enter and counts the requests by path through requests(), or reads the connections
 * that the Sessions view recorded. A settle after the last await gives late requests time to
 * arrive, so a zero count means none was sent, not merely none yet. tearDown closes
 * OnLineManager's shared socket before the harness stops.
 */
package com.dalterio.module.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalterio.framework.info.DeviceInfo;
import com.dalterio.example.GameActivity;
import com.dalterio.module.login.config.SdkConfig;
import com.dalterio.msdk.SJoyMSDK;
import com.dalterio.stubserver.Accounts;
import com.dalterio.stubserver.OnlinePart;
import com.dalterio.stubserver.StubServer;
import com.dalterio.testing.GameHarness;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

/**
 * Where a role's entering opens the online socket (the address init gave), and when it opens
 * none: no login yet, a login the server no longer knows (not asked again), a device the server
 * forbids, a role the game handed over incomplete.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineRulesTest {

    private GameHarness harness;
    /**
     * The server's record of online connections, taken once per test from the fresh harness's
     * server.
     */
    private OnlinePart.Sessions sessions;

    @Before
    public void setUp() throws Exception {
        harness = GameHarness.start();
        sessions = OnlinePart.sessions(harness.server);
    }

    @After
    public void tearDown() throws Exception {
        // OnLineManager is reached through getInstance, so its socket is closed before the harness
        // and its server go, rather than being left for the next test.
        OnLineManager.getInstance().disconnect(harness.game);
        harness.stop();
    }

    /** The socket opens at once on the address that init's config gives (its "websocket" entry). */
    @Test
    public void aRoleEnteringConnectsAtTheAddressInitGave() {
        harness.loggedIn();
        harness.game.enterGame();
        GameHarness.await("the online socket", () -> OnLineManager.getInstance().isConnected());
        // Two paths separate the first open from the reconnect path, so a count of 1 here and 0
        // below shows the socket came straight from init's address.
        assertEquals("sockets opened at init's websocket address", 1, requests(OnlinePart.WEBSOCKET));
        assertEquals("sockets opened by a reconnect", 0, requests(OnlinePart.WS_CONNECT));
    }

    @Test
    public void roleCallsBeforeALoginAskForNoSocket() {
        harness.launchAndInit();
        harness.game.enterGame();
        // With no login, waiting a full second and still seeing no token request shows the SDK
        // never began the socket setup.
        GameHarness.settle(1000);
        assertEquals(0, requests(OnlinePart.WS_TOKEN));
    }

    @Test
    public void aLoginTheServerNoLongerKnowsGetsNoSocketAndIsNotAskedAgain() throws Exception {
        harness.loggedIn();
        // Only the server forgets the token; the SDK still holds SdkConfig.accessToken and goes on
        // as if logged in.
        Accounts.of(harness.server).logout(SdkConfig.accessToken);
        harness.game.enterGame();
        GameHarness.await("the token request", () -> requests(OnlinePart.WS_TOKEN) == 1);
        GameHarness.settle(1000);
        // The await only proved that one request came; after the extra second a count that is
        // still 1 shows the refused token was not asked for again.
        assertEquals(1, requests(OnlinePart.WS_TOKEN));
        assertTrue(sessions.connections().isEmpty());
    }

    @Test
    public void aForbiddenDeviceGetsNoSocket() throws Exception {
        harness.loggedIn();
        // The server marks this device id as forbidden, so the token request is answered but no
        // socket may follow.
        sessions.forbid(DeviceInfo.getInstance().getDeviceId(harness.game), true);
        harness.game.enterGame();
        GameHarness.await("the token request", () -> requests(OnlinePart.WS_TOKEN) == 1);
        GameHarness.settle(1000);
        assertTrue(sessions.connections().isEmpty());
    }

    @Test
    public void anIncompleteRoleAsksForNoSocket() throws Exception {
        harness.loggedIn();
        // The game's own role map is built here and handed straight to roleEnterGame, so that one
        // field can be blanked; an empty serverName is enough to stop the token request.
        HashMap<String, String> role = GameActivity.role("10");
        role.put("serverName", "");
        SJoyMSDK.getInstance().roleEnterGame(role);
        GameHarness.settle(1000);
        assertEquals(0, requests(OnlinePart.WS_TOKEN));
    }

    /**
     * Counts every request the server received on exactly this path since the harness started; for
     * example, one token request at enter and one on a retry give 2.
     */
    private int requests(String path) {
        int count = 0;
        for (StubServer.Req req : harness.server.received()) {
            if (req.path.equals(path)) {
                count++;
            }
        }
        return count;
    }
}

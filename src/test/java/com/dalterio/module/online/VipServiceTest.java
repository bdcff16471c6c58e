/*
 * Checks the SDK's VIP customer-service path when a role enters. setUp logs in but enters no role,
 * so each test can first decide at the server whether the player's openid is a VIP, or make the
 * VIP login fail, and only then call enterGame. The tests observe the VIP socket through the
 * Sessions view, which holds its connections, the openid bound to each client id and the messages
 * each connection received. They observe the ball through FloatingBall's static flags, which are
 * reset before the check that must come from the say message.
 */
package com.dalterio.module.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalterio.framework.config.ActivityUtils;
import com.dalterio.module.c.pages.FloatingBall;
import com.dalterio.module.floating.ServiceDisplayState;
import com.dalterio.module.vip.VipSocketManager;
import com.dalterio.stubserver.OnlinePart;
import com.dalterio.stubserver.StubServer;
import com.dalterio.testing.GameHarness;

import okhttp3.mockwebserver.MockResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The VIP customer service after the game's role enters: VipApi verifies the player, then
 * VipSocketManager keeps a socket of its own whose "say" messages light the service ball.
 */
@RunWith(RobolectricTestRunner.class)
public class VipServiceTest {

    private GameHarness harness;
    /**
     * The server's record of both sockets: the online one and the VIP one.
     */
    private OnlinePart.Sessions sessions;

    @Before
    public void setUp() throws Exception {
        harness = GameHarness.start();
        harness.loggedIn();
        // No role has entered yet, so nothing has been checked for VIP and no socket has opened.
        sessions = OnlinePart.sessions(harness.server);
    }

    @After
    public void tearDown() throws Exception {
        // Both sockets are stopped before the harness stops, the VIP one first.
        VipSocketManager.getInstance().stop(harness.game);
        OnLineManager.getInstance().disconnect(harness.game);
        harness.stop();
    }

    @Test
    public void aVipSayMessageLightsTheServiceBall() {
        String openid = ActivityUtils.getOpenId(harness.game);
        // The openid is registered as a VIP at the server, so the verify call after enterGame
        // succeeds.
        sessions.addVip(openid);
        harness.controller.pause().resume(); // the ball shows with the game in front
        harness.game.enterGame();

        // The socket's "init" gives a client id, which the SDK binds to the player.
        GameHarness.await("the VIP socket bound", () -> !sessions.vipConnections().isEmpty()
                && openid.equals(sessions.vipLogin(sessions.vipConnections().get(0).clientId)));
        // This is the first VIP socket, the one that the await above showed is bound to this
        // player's openid.
        OnlinePart.VipConnection connection = sessions.vipConnections().get(0);

        sessions.vipPing();
        // The server sends a ping and the SDK must answer on the same socket with exactly this
        // pong text.
        GameHarness.await("the pong", () -> connection.received().contains("{\"type\":\"pong\"}"));

        // Flags set during setup or by online pushes are cleared first, so the service flag and
        // bubble checked below can come only from the say message.
        FloatingBall.resetStaticState();
        assertFalse(harness.ballShowsMessage());
        sessions.vipSay("客服小美", "您好，有什么可以帮您？");
        GameHarness.await("the service flag", () -> FloatingBall.hasKefuMessage);
        assertTrue(ServiceDisplayState.needShow);
        assertTrue("the service bubble shows on the ball", harness.ballShowsMessage());
    }

    @Test
    public void aPlayerWhoIsNoVipGetsNoVipSocket() {
        harness.game.enterGame();
        GameHarness.await("the VIP check", () -> requests(OnlinePart.VIP_VERIFY) == 1);
        // The online socket opens even for a player who is not a VIP, so the missing VIP socket is
        // not just a sign that entering failed.
        GameHarness.await("the online socket", () -> !sessions.openConnections().isEmpty());
        GameHarness.settle(500);
        assertTrue(sessions.vipConnections().isEmpty());
        // Once verification has said no, neither a VIP socket nor a VIP login follows.
        assertEquals(0, requests(OnlinePart.VIP_LOGIN));
    }

    @Test
    public void aVipLoginThatKeepsFailingStopsReconnectingAfterFiveTries() {
        // Every VIP login is answered with 503, so each try fails.
        harness.server.route(OnlinePart.VIP_LOGIN, req -> new MockResponse().setResponseCode(503));
        sessions.addVip(ActivityUtils.getOpenId(harness.game));
        harness.game.enterGame();

        // Each failed login reconnects, and each new socket's "init" logs in again.
        GameHarness.await("five VIP logins", () -> requests(OnlinePart.VIP_LOGIN) >= 5);
        GameHarness.settle(1000);
        // After the await reaches five, another second with no new login shows the tries stop at
        // exactly five, each on a socket of its own.
        assertEquals(5, requests(OnlinePart.VIP_LOGIN));
        assertEquals(5, sessions.vipConnections().size());
    }

    /**
     * Counts the server's requests on this exact path since the harness started.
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

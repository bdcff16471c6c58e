/*
 * Checks the SDK's online socket from its opening through its heartbeat, its handling of pushes
 * and its recovery after loss. setUp leaves each test with a logged-in game, an entered role and
 * an open connection whose connect answer the SDK has already handled. Tests then drive the server
 * through the Sessions view and read back two things: the acknowledgements the SDK sends, and the
 * static display flags on FloatingBall and the DisplayState classes. Time-based steps are forced
 * with idle(), which moves the main looper's clock, while GameHarness.await polls for effects that
 * arrive from other threads.
 */
package com.dalterio.module.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.dalterio.module.c.pages.FloatingBall;
import com.dalterio.module.common.MinorsDialog;
import com.dalterio.module.coupon.state.CouponDisplayState;
import com.dalterio.module.floating.MessageDisplayState;
import com.dalterio.module.floating.ServiceDisplayState;
import com.dalterio.stubserver.OnlinePart;
import com.dalterio.stubserver.StubServer;
import com.dalterio.testing.GameHarness;

import okhttp3.mockwebserver.MockResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * Online presence after the game's role enters: the socket that OnLineManager holds, its
 * heartbeat, the server's pushes and a reconnect. The code's delays (30 s heartbeat, 1 s minors
 * disconnect, 10 s reconnect) run on the main looper, whose clock the tests move on.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineTest {

    private GameHarness harness;
    /**
     * Holds the server's records of connections and of messages received, and is the handle used
     * to push messages to the SDK.
     */
    private OnlinePart.Sessions sessions;

    @Before
    public void setUp() throws Exception {
        harness = GameHarness.start();
        harness.loggedIn();
        sessions = OnlinePart.sessions(harness.server);
        harness.game.enterGame();
        // Setup waits for the server to see an open socket, and then for the SDK's duration-start
        // message, so every test begins after the connect exchange is complete.
        GameHarness.await("the online socket", () -> !sessions.openConnections().isEmpty());
        // The server's "connect" answer was handled: the SDK starts its duration record.
        GameHarness.await("the duration start", () -> !sessions.received("start_record_app_duration").isEmpty());
    }

    @After
    public void tearDown() throws Exception {
        // Disconnects the shared socket before the harness stops, so that no reconnect timer from
        // this test is left to run into the next.
        OnLineManager.getInstance().disconnect(harness.game);
        harness.stop();
    }

    @Test
    public void aRoleEnteringConnectsTheSocketWhichBeatsAndShowsAPushedNoticeOnTheBall() {
        // Setup waited for at least one open connection, so index 0 exists; this is the socket the
        // role's entering opened.
        OnlinePart.Connection connection = sessions.openConnections().get(0);
        assertEquals("r-1", connection.roleId);
        assertEquals("s1", connection.serverId);
        assertTrue(OnLineManager.getInstance().isConnected());

        // The first heartbeat goes 30 s after the server's connect answer.
        idle(30);
        GameHarness.await("the heartbeat", () -> !sessions.received("ping").isEmpty());

        // The ball shows once the game is back in front (onResume), as after any pause.
        harness.controller.pause().resume();
        GameHarness.settle(200);
        // The bubble is checked as absent before the push, so the true value after it can only
        // come from that push.
        assertFalse(harness.ballShowsMessage());
        sessions.pushNotify("1", "新礼包", "礼包已到账");
        // The SDK acknowledges each notice with receive_notification, and waiting for the
        // acknowledgement ensures its handler has set the flags before they are read.
        GameHarness.await("the notice's receipt", () -> !sessions.received("receive_notification").isEmpty());
        assertTrue(FloatingBall.hasGiftMessage);
        assertTrue("the message bubble shows on the ball", harness.ballShowsMessage());
    }

    @Test
    public void eachPushKindIsAcknowledgedAndFlagsItsOwnPanel() {
        sessions.pushNotify("2", "系统消息", "维护公告");
        GameHarness.await("the message's receipt", () -> sessions.received("receive_notification").size() == 1);
        // Kind "2" sets three flags together: the normal-message flag, the new-message flag and
        // the message panel's show flag.
        assertTrue(FloatingBall.hasNormalMessage && FloatingBall.hasNewMessage && MessageDisplayState.needShow);

        // Each kind clears the flags of the kind before.
        sessions.pushNotify("4", "优惠券", "满30减5");
        GameHarness.await("the coupon's receipt", () -> sessions.received("receive_notification").size() == 2);
        // Kind "4" sets keepStateFlag and the coupon panel's flag, and clears the normal-message
        // flag set by kind "2".
        assertTrue(FloatingBall.keepStateFlag && CouponDisplayState.needShow);
        assertFalse(FloatingBall.hasNormalMessage);

        // A service message has an acknowledgement of its own, receive_qiyu_staff_message, rather
        // than receive_notification.
        sessions.pushServiceMessage("qy-1");
        GameHarness.await("the service message's receipt",
                () -> !sessions.received("receive_qiyu_staff_message").isEmpty());
        assertTrue(FloatingBall.hasKefuMessage && ServiceDisplayState.needShowQiyu);

        String day = sessions.pushDaySpan();
        GameHarness.await("the next day's receipt", () -> !sessions.received("receive_day_span").isEmpty());
        // pushDaySpan returns the id it sent, and the SDK's acknowledgement must echo that same id
        // under data.notify_msg_id.
        assertEquals(day, sessions.received("receive_day_span").get(0).optJSONObject("data").optString("notify_msg_id"));
    }

    @Test
    public void aMinorsLimitPushShowsItsDialogAndDisconnects() {
        sessions.pushMinorsLimit("您今日的游戏时长已用完");
        MinorsDialog dialog = GameHarness.awaitDialog(MinorsDialog.class);
        assertEquals("您今日的游戏时长已用完",
                ((TextView) GameHarness.view(dialog, "rsdk_common_mll_tips_tv")).getText().toString());
        GameHarness.await("the limit's receipt", () -> !sessions.received("receive_fcm_minors_limit").isEmpty());

        // The minors disconnect is delayed by 1 s on the main looper, so moving the clock by one
        // second runs it.
        idle(1);
        GameHarness.await("the socket closed", () -> sessions.openConnections().isEmpty());
        assertFalse(OnLineManager.getInstance().isConnected());
        // A disconnect on purpose is not retried.
        idle(30);
        GameHarness.settle(300);
        // Thirty seconds covers both the 30 s heartbeat and the 10 s reconnect delay, yet the
        // server still holds only the setup's one connection, since connections() also keeps
        // closed ones.
        assertEquals(1, sessions.connections().size());
    }

    @Test
    public void aLostSocketReconnects() throws Exception {
        sessions.dropConnections();
        // The failure is seen (state 2: waiting to reconnect); the retry comes 10 s later.
        GameHarness.await("the failure", () -> WebSocketClient.instance.getState() == 2);
        // The token count is taken after the drop, so the assertion below counts only the request
        // that the reconnect makes.
        int tokens = requests(OnlinePart.WS_TOKEN);
        idle(10);
        GameHarness.await("a second socket", () -> sessions.openConnections().size() == 1
                && sessions.connections().size() == 2);
        // Each reconnect first fetches a new token, so the count rises by exactly one.
        assertEquals(tokens + 1, requests(OnlinePart.WS_TOKEN));
        GameHarness.await("the connect answer handled again",
                () -> sessions.received("start_record_app_duration").size() == 2);
        assertTrue(OnLineManager.getInstance().isConnected());
    }

    @Test
    public void aRetryThatCannotGetATokenIsRetriedAgain() throws Exception {
        sessions.dropConnections();
        GameHarness.await("the failure", () -> WebSocketClient.instance.getState() == 2);
        int tokens = requests(OnlinePart.WS_TOKEN);
        // Token requests now fail with 503, so the retry stops before any socket is opened.
        harness.server.route(OnlinePart.WS_TOKEN, req -> new MockResponse().setResponseCode(503));
        idle(10);
        GameHarness.await("the retry's token request", () -> requests(OnlinePart.WS_TOKEN) == tokens + 1);

        // The server is back (its online part anew); the clock moves on until the next retry connects.
        new OnlinePart().register(harness.server);
        // The Sessions view is taken again because the old one belongs to the online part that has
        // just been replaced.
        OnlinePart.Sessions back = OnlinePart.sessions(harness.server);
        GameHarness.await("a socket after the next retry", () -> {
            // Each poll moves the clock by one second, so the next retry comes due without the
            // test assuming its delay.
            idle(1);
            return back.openConnections().size() == 1 && OnLineManager.getInstance().isConnected();
        });
    }

    static void idle(int seconds) {
        // Runs every task on the main looper that falls due within the given number of seconds of
        // its clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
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

package com.dalterio.msdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalterio.example.GameActivity;
import com.dalterio.framework.config.ActivityUtils;
import com.dalterio.module.trackcore.bean.PbRoleOuterClass;
import com.dalterio.stubserver.OnlinePart;
import com.dalterio.stubserver.StubServer;
import com.dalterio.stubserver.TrackPart;
import com.dalterio.testing.GameHarness;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/** The game's role calls: they reach tracking, the online socket and VIP. */
@RunWith(RobolectricTestRunner.class)
public class RoleCallsTest {

    private GameHarness harness;
    private OnlinePart.Sessions online;

    @Before
    public void setUp() throws Exception {
        harness = GameHarness.start();
        online = OnlinePart.sessions(harness.server);
    }

    @After
    public void tearDown() throws Exception {
        harness.stop();
    }

    /** Create, enter, level-up and update each reach tracking as a role event with their action. */
    @Test
    public void roleCallsReachTracking() {
        harness.loggedIn();
        SJoyMSDK.getInstance().roleCreate(guildRole("1"));
        SJoyMSDK.getInstance().roleEnterGame(guildRole("1"));
        SJoyMSDK.getInstance().roleUpgrade(guildRole("2"));
        SJoyMSDK.getInstance().roleUpdate(guildRole("2"));
        // action_value: 0 enter, 1 create, 2 level up, 3 update
        GameHarness.await("the four role events", () -> roleActions().size() == 4);
    }

    /** Tracking takes only complete roles: the example's role, in no guild, is not tracked. */
    @Test
    public void roleWithoutPartyNameIsNotTracked() {
        harness.loggedIn();
        harness.game.enterGame();
        GameHarness.await("the online socket", () -> !online.openConnections().isEmpty());
        GameHarness.settle(1000);
        assertTrue(roleActions().isEmpty());
    }

    /** Entering the game opens the online socket for the role; level-up and rename go on it. */
    @Test
    public void enterGameConnectsTheOnlineSocketThatCarriesLevelAndName() {
        harness.loggedIn();
        harness.game.enterGame();
        GameHarness.await("the online socket", () -> !online.openConnections().isEmpty());
        assertEquals("r-1", online.openConnections().get(0).roleId);

        harness.game.levelUp("11");
        HashMap<String, String> renamed = GameActivity.role("11");
        renamed.put("roleName", "刀客");
        SJoyMSDK.getInstance().roleUpdate(renamed);
        GameHarness.await("level_up and role_rename on the socket",
                () -> !online.received("level_up").isEmpty() && !online.received("role_rename").isEmpty());
        JSONObject rename = online.received("role_rename").get(0);
        assertEquals("刀客", rename.optJSONObject("data").optString("role_name"));
    }

    /** Entering the game asks the server to verify the player as VIP; only a VIP gets the VIP socket. */
    @Test
    public void enteringVerifiesVipAndOnlyAVipGetsTheVipSocket() {
        harness.loggedIn();
        harness.game.enterGame();
        GameHarness.await("the VIP verify", () -> asked(OnlinePart.VIP_VERIFY) == 1);
        GameHarness.settle(500);
        assertTrue(online.vipConnections().isEmpty());

        online.addVip(ActivityUtils.getOpenId(harness.game));
        harness.game.enterGame();
        GameHarness.await("the VIP socket", () -> !online.vipConnections().isEmpty());
    }

    /** Role calls before login are dropped: nothing is tracked and no socket opens. */
    @Test
    public void roleCallsBeforeLoginAreDropped() {
        harness.launchAndInit();
        SJoyMSDK.getInstance().roleEnterGame(guildRole("1"));
        SJoyMSDK.getInstance().roleUpgrade(guildRole("2"));
        GameHarness.settle(1500);
        assertTrue(roleActions().isEmpty());
        assertEquals(0, asked(OnlinePart.WS_TOKEN));
    }

    /** The example game's role, in a guild. */
    private static HashMap<String, String> guildRole(String level) {
        HashMap<String, String> role = GameActivity.role(level);
        role.put("partyName", "青龙帮");
        return role;
    }

    private Set<Integer> roleActions() {
        Set<Integer> actions = new HashSet<>();
        for (TrackPart.Event event : TrackPart.events(harness.server).accepted("role")) {
            actions.add(((PbRoleOuterClass.PbRole) event.payload).getActionValue());
        }
        return actions;
    }

    private int asked(String path) {
        int count = 0;
        for (StubServer.Req req : new ArrayList<>(harness.server.received())) {
            count += req.path.equals(path) ? 1 : 0;
        }
        return count;
    }
}

/*
 * Sends track events through TrackReporter and checks them as the server's TrackPart decoded and
 * accepted them. setUp configures the app key, sets the app id and calls initActive, then waits
 * until the server has accepted "active", so each test starts with the device already activated.
 * The tests use the server to refuse a send or to forget the device. They then check the accepted
 * events' basic header and payload fields, and the encrypted file the engine keeps unsent events
 * in, read back through store(). await moves the main looper's clock in steps, so delayed retries
 * can fire.
 */
package com.dalterio.module.trackcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.dalterio.framework.config.ActivityUtils;
import com.dalterio.module.login.config.SdkConfig;
import com.dalterio.module.track.TrackReporter;
import com.dalterio.module.trackcore.bean.PbDeviceActiveOuterClass.PbDeviceActive;
import com.dalterio.module.trackcore.bean.PbRoleOuterClass.PbRole;
import com.dalterio.module.trackcore.format.TrackCipher;
import com.dalterio.stubserver.StubServer;
import com.dalterio.stubserver.TrackPart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Protobuf events from track.TrackReporter through RastarTrackHelper, the track engine, ReportApi
 * and the store of unsent events (ReportCache) to the stand-in server's track part.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackReportTest {

    /**
     * The server is set up with this id and key, and the app id comes back as 1001 in each event's
     * basic header.
     */
    private static final String APP_ID = "1001";
    private static final String APP_KEY = "example-app-key";

    private Context context;
    private StubServer server;
    private TrackPart.Events events;

    /** The SDK's start as MsdkManager does it: the game's config, then initActive; waits for "active". */
    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Starts the server and points the SDK at it; tearDown clears the system property this
        // sets.
        server = StubServer.startAndPoint().app(APP_ID, APP_KEY);
        events = TrackPart.events(server);

        // doInit: encrypt_app_key of sjoys_app.ini; logStartup: the app id, then initActive.
        ActivityUtils.setEncryptAppKey(context, APP_KEY);
        SdkConfig.appId = ActivityUtils.getAppId(context);
        TrackReporter.initActive(context, ActivityUtils.getAppId(context), ActivityUtils.getChannelId(context),
                ActivityUtils.getSubChannelId(context), ActivityUtils.getEncryptAppKey(context), false);
        // Tests start only after the activation event has been accepted, so their own events are
        // sent with the device already known.
        awaitAccepted("active", 1);
    }

    @After
    public void tearDown() throws Exception {
        // The server property is cleared before shutdown, so no later test finds an address that
        // has stopped answering.
        System.clearProperty(StubServer.SERVER_PROPERTY);
        server.shutdown();
    }

    @Test
    public void roleEventReachesTheServerDecoded() throws Exception {
        // The action "enter" arrives as action value 0, while "create" arrives as 1 in the device
        // test.
        TrackReporter.trackRoleAction(context, "enter", role("12"));

        TrackPart.Event event = awaitAccepted("role", 1).get(0);
        PbRole role = (PbRole) event.payload;
        assertEquals(1001, event.basic.getAppId());
        assertEquals(1, event.basic.getCchId());
        assertEquals("1", event.basic.getMdId());
        assertEquals(0, role.getActionValue());
        assertEquals("r-1", role.getRoleId());
        assertEquals("剑客", role.getRoleName());
        assertEquals("s9", role.getServerId());
        assertEquals("九区", role.getServerName());
        // The role map has no separate real server id, and the payload carries the serverId "s9"
        // in that field.
        assertEquals("s9", role.getRealServerId());
        assertEquals(3, role.getVipLevel());
        assertEquals(12, role.getRoleLevel());
        // timeCreate is given as "1700000000" seconds and arrives as milliseconds: 1700000000 ×
        // 1000 = 1700000000000.
        assertEquals(1700000000000L, role.getCreateTime());
    }

    @Test
    public void refusedEventIsStoredAndSentWithTheNextReport() throws Exception {
        // The server refuses the next send, so the "enter" event is left unsent in the store.
        events.refuse(1);
        TrackReporter.trackRoleAction(context, "enter", role("5"));
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // The store file is encrypted, so its decrypted text is searched for the role
                // field name to show that the event was kept.
                return store().contains("roleInfoStr");
            }
        });
        assertTrue(events.accepted("role").isEmpty());

        TrackReporter.trackRoleAction(context, "up_level", role("6"));
        List<TrackPart.Event> roles = awaitAccepted("role", 2);
        // The order in which the two role events arrive is not fixed, so the index of the level-5
        // event is found first; for example, if index 0 holds level 6, levelFive is 1.
        int levelFive = ((PbRole) roles.get(0).payload).getRoleLevel() == 5 ? 0 : 1;
        assertEquals(5, ((PbRole) roles.get(levelFive).payload).getRoleLevel());
        assertEquals(6, ((PbRole) roles.get(1 - levelFive).payload).getRoleLevel());
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Once both events are accepted, the role entry leaves the store.
                return !store().contains("roleInfoStr");
            }
        });
    }

    @Test
    public void unknownDeviceGetsTheDeviceInfoThenTheEvent() throws Exception {
        // The server forgets every device, so the next event is refused until the device's info
        // has been sent again.
        events.forgetDevices();
        TrackReporter.trackRoleAction(context, "create", role("1"));

        awaitAccepted("role", 1);
        List<TrackPart.Event> all = events.accepted();
        // Index 0 is setup's "active" event, so the device info comes in second and the role event
        // third.
        assertEquals("cacheDeviceInfo", all.get(1).trackEvent);
        assertEquals("role", all.get(2).trackEvent);
        assertEquals(context.getPackageName(), ((PbDeviceActive) all.get(1).payload).getPackageName());
        // The resent role event carries the same device id as the activation event.
        assertEquals(all.get(0).basic.getDeviceId(), all.get(2).basic.getDeviceId());
        assertEquals(1, ((PbRole) all.get(2).payload).getActionValue());
        int roleRequests = 0;
        for (StubServer.Req req : server.received()) {
            if (req.path.equals(TrackPart.PATH + "role")) {
                roleRequests++;
            }
        }
        // At least two requests on the role path show that the first was refused and the event was
        // then sent again.
        assertFalse("the first send was not refused", roleRequests < 2);
    }

    /**
     * Builds the role map in the form the game passes it, with every value a string and the level
     * varied per call.
     */
    private static HashMap<String, String> role(String level) {
        HashMap<String, String> infos = new HashMap<>();
        infos.put("roleId", "r-1");
        infos.put("roleName", "剑客");
        infos.put("roleLevel", level);
        infos.put("serverId", "s9");
        infos.put("serverName", "九区");
        infos.put("vip", "3");
        infos.put("partyName", "青云门");
        infos.put("timeCreate", "1700000000");
        return infos;
    }

    /** The store of unsent events, decrypted ("" when empty). */
    private String store() throws Exception {
        // The engine's store of unsent events lives under the app's files directory; a missing
        // file counts as empty.
        File file = new File(context.getFilesDir(), "rastar_track/track.config");
        if (!file.exists()) {
            return "";
        }
        // The file's text is trimmed before decryption, and the file name is passed as the second
        // argument to decrypt.
        return TrackCipher.decrypt(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim(),
                "track.config");
    }

    /**
     * Waits for at least count accepted events of this kind, then returns all of them, which may
     * be more than count.
     */
    private List<TrackPart.Event> awaitAccepted(final String trackEvent, final int count) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return events.accepted(trackEvent).size() >= count;
            }
        });
        return events.accepted(trackEvent);
    }

    /** Runs the main looper (and its clock, for delayed retries) until the condition holds. */
    private static void await(Callable<Boolean> condition) throws Exception {
        // The wait is bounded by 15 s of real time; each round moves the looper's clock by 100 ms
        // and sleeps 20 ms, so network threads can also progress.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }
}

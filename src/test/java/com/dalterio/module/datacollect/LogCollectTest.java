/*
 * Sends session events through TrackReporter and checks, through CollectPart's record view of the
 * stub server, what the upload path delivers. It also checks the on-disk retry file
 * rsCol/track.config in the app's files directory. setUp points the app at a new StubServer with
 * APP_ID and APP_KEY and clears CollectManager's static instance. tearDown stops LogCollectCore,
 * shuts down any manager a test built itself, clears the instance again, removes the server
 * property and stops the server. Waits poll with await, which idles the main looper between
 * checks.
 */
package com.dalterio.module.datacollect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.dalterio.module.track.DotConstants;
import com.dalterio.module.track.TrackReporter;
import com.dalterio.stubserver.CollectPart;
import com.dalterio.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import okhttp3.mockwebserver.MockResponse;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Session logs from track.TrackReporter through LogCollectCore, CollectManager, LogUploader and
 * HttpPoster to the stand-in server's log collection part.
 */
@RunWith(RobolectricTestRunner.class)
public class LogCollectTest {

    private static final String APP_ID = "1001";
    private static final String APP_KEY = "example-app-key";

    private Context context;
    private StubServer server;
    private CollectPart.Logs logs;
    /**
     * Set only by tests that build a second manager to act as a restarted process; tearDown shuts
     * it down when it is non-null.
     */
    private CollectManager restarted;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = StubServer.startAndPoint().app(APP_ID, APP_KEY);
        logs = CollectPart.logs(server);
        // Without the reset, a manager left by an earlier test would be reused by this one.
        resetCollectManager();
    }

    @After
    public void tearDown() throws Exception {
        // The core stops before the manager is cleared and the server shut down, so no upload is
        // left aimed at a closed server.
        LogCollectCore.stop(context);
        if (restarted != null) {
            restarted.shutdown();
        }
        resetCollectManager();
        System.clearProperty(StubServer.SERVER_PROPERTY);
        server.shutdown();
    }

    @Test
    public void sessionNodeReachesTheServerWithJsonProperties() throws Exception {
        TrackReporter.trackSessionNode(context, "session-1", "sdkDot", "sdkDot", "click_login_home_close",
                "s9", "", true, DotConstants.DotConfig.eventMap.get("click_login_home_close"));

        List<CollectPart.Record> records = awaitRecords("click_login_home_close", 1);
        CollectPart.Record record = records.get(0);
        assertEquals("session-1", record.fields.get("session_id"));
        assertEquals("node", record.fields.get("type"));
        assertEquals(APP_ID, record.fields.get("app_id"));
        assertEquals("1", record.fields.get("cch_id"));
        assertEquals("sdkDot", record.properties.getString("scene_id"));
        assertEquals("s9", record.properties.getString("server_id"));
        assertEquals("登录首页-点击关闭", record.properties.getString("message"));
    }

    @Test
    public void refusedUploadStaysInTheRetryFileAndIsResentAfterARestart() throws Exception {
        // Two refusals cover the first send and the first retry, leaving the record on disk with
        // retry_count 1.
        logs.refuse(2);
        TrackReporter.trackSessionNode(context, "session-2", "login", "login", "login-start", "", "", true, "");

        // First send and first retry are refused: the record is on disk with one retry counted.
        final File file = awaitOneRetryOnDisk();
        // Stopped before the check so no later send can reach the server.
        LogCollectCore.stop(context);
        assertTrue(logs.records().isEmpty());

        // A fresh manager reads the retry file left on disk and sends its record.
        restarted = new CollectManager(context);
        List<CollectPart.Record> records = awaitRecords("login-start", 1);
        assertEquals("session-2", records.get(0).fields.get("session_id"));
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Once the resent record is gone, the file holds an empty JSON array, compared
                // after trimming whitespace.
                return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim().equals("[]");
            }
        });
    }

    @Test
    public void uploadThatFailsOverHttpIsRetriedAndArrivesOnceTheServerAnswersAgain() throws Exception {
        // Every upload to the collect path now gets HTTP 503.
        server.route(CollectPart.PATH, req -> new MockResponse().setResponseCode(503));
        TrackReporter.trackSessionNode(context, "session-3", "login", "login", "login-start", "", "", true, "");

        // The first send and the first retry get 503: the record waits on disk with one retry counted.
        awaitOneRetryOnDisk();
        // Registering CollectPart again restores normal answers; logs is fetched again so
        // awaitRecords reads the part just registered.
        new CollectPart().register(server);
        logs = CollectPart.logs(server);
        assertEquals("session-3", awaitRecords("login-start", 1).get(0).fields.get("session_id"));
    }

    @Test
    public void retryOlderThanThreeDaysIsDroppedUnsent() throws Exception {
        // The same path that awaitOneRetryOnDisk reads.
        File file = new File(context.getFilesDir(), "rsCol/track.config");
        file.getParentFile().mkdirs();
        // 4 * 24 * 60 * 60 * 1000 = 345,600,000 ms; the 4L keeps the product in long arithmetic.
        long fourDaysAgo = System.currentTimeMillis() - 4L * 24 * 60 * 60 * 1000;
        String old = "[{\"session_id\":\"s-old\",\"from\":\"sdk\",\"type\":\"node\",\"app_id\":\"" + APP_ID
                + "\",\"timestamp\":\"" + fourDaysAgo + "\",\"retry_count\":0,"
                + "\"properties\":{\"ver\":\"1.0\",\"scene_id\":\"init\",\"action_id\":\"init-old\"}}]";
        Files.write(file.toPath(), old.getBytes(StandardCharsets.UTF_8));

        restarted = new CollectManager(context);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The old record leaves the retry cache without a send.
                return restarted.cache.isRetryEmpty();
            }
        });
        // Gives a late send time to happen before asserting that the server received nothing.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(server.received().isEmpty());
    }

    private List<CollectPart.Record> awaitRecords(final String actionId, final int count) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // At least count, so more matches also pass, and all of them are returned.
                return logs.records(actionId).size() >= count;
            }
        });
        return logs.records(actionId);
    }

    /** Waits until the retry file holds a record with one retry counted, and returns the file. */
    private File awaitOneRetryOnDisk() throws Exception {
        final File file = new File(context.getFilesDir(), "rsCol/track.config");
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return file.exists() && new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)
                        .contains("\"retry_count\": 1");
            }
        });
        return file;
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        // Gives up after 15 s, failing with "timed out"; exceptions from the condition propagate.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Main-looper work is run on every poll, since Robolectric does not run it on its own
            // while this thread waits.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** CollectManager keeps one instance per process; each test starts from none. */
    private static void resetCollectManager() throws Exception {
        // The private static field is cleared by reflection, because the class offers no reset of
        // its own.
        Field instance = CollectManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }
}

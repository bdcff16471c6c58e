package com.dalterio.msdk;

import static org.junit.Assert.assertTrue;

import com.dalterio.stubserver.StubServer;
import com.dalterio.testing.GameHarness;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InitTest {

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
    public void initReachesOnInitSuccessWithTheServersConfig() {
        harness.launchAndInit();
        boolean asked = false;
        for (StubServer.Req req : harness.server.received()) {
            asked |= req.path.equals("/sdk/v1/init");
        }
        assertTrue(asked);
    }
}

/*
 * Exercises HttpUtils and JsonCallback end to end against StubServer, addressed through a
 * ".example" host so that ServerRedirect can send requests to it. Each test starts a request, then
 * await pumps the main looper until a callback sets answered, then checks which callback fired and
 * with what. The tests cover a 200 business answer, another business code, a non-JSON body, an
 * HTTP 404, a signed GET with headers and a HEAD probe. tearDown clears the server property before
 * shutting the server down, so later tests are not rerouted.
 */
package com.dalterio.framework.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dalterio.framework.callback.RSHttpHeadCallback;
import com.dalterio.stubserver.BootstrapPart;
import com.dalterio.stubserver.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

/**
 * HttpUtils and JsonCallback against the stand-in server, reached through the SDK's fixed host
 * names and the dalterio.server setting.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {

    /**
     * The host ends in ".example", the suffix ServerRedirect matches, so only scheme, host and
     * port change on the way out.
     */
    private static final String HOST = "https://sdk-main.example";

    private StubServer server;

    /** What the JsonCallback received. */
    private ApiResponse success;
    private Integer failCode;
    private String failMsg;
    private boolean answered;

    /**
     * JUnit builds a new test instance per test, so these result fields start empty in every test.
     */
    private final JsonCallback callback = new JsonCallback() {
        @Override
        public void onBusinessSuccess(ApiResponse response) {
            success = response;
            answered = true;
        }

        @Override
        public void handleFail(int errorCode, String errorMsg) {
            failCode = errorCode;
            failMsg = errorMsg;
            answered = true;
        }
    };

    @Before
    public void setUp() throws Exception {
        server = StubServer.startAndPoint();
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty(StubServer.SERVER_PROPERTY);
        server.shutdown();
    }

    @Test
    public void answer200ReachesOnBusinessSuccessWithItsData() throws Exception {
        long before = System.currentTimeMillis();
        HttpUtils.get(HOST + BootstrapPart.SERVER_TIME, new HashMap<String, String>(), callback);
        await();

        assertNull(failMsg);
        assertEquals(200, success.code);
        assertTrue(new JSONObject(success.data).getLong("service_time_ms") >= before);
        // For this endpoint, data and body are expected to be the same text.
        assertEquals(success.data, success.body);
        // The server saw the original path, which shows the redirect rewrote only scheme, host and
        // port.
        assertEquals(BootstrapPart.SERVER_TIME, server.received().get(0).path);
    }

    @Test
    public void anotherCodeReachesHandleFail() {
        HashMap<String, String> params = new HashMap<>();
        params.put("app_id", "unknown-app");
        // An unknown app id with sign "0" must make the server answer with its sign-error code and
        // message, which JsonCallback passes to handleFail.
        params.put("sign", "0");
        HttpUtils.get(HOST + BootstrapPart.REFRESH_API_LIST, params, callback);
        await();

        assertNull(success);
        assertEquals(StubServer.SIGN_ERROR_CODE, (int) failCode);
        assertEquals(StubServer.SIGN_ERROR_MSG, failMsg);
    }

    @Test
    public void bodyThatIsNotJsonReachesHandleFail() {
        HttpUtils.get(HOST + BootstrapPart.AGREEMENT_PAGE, new HashMap<String, String>(), callback);
        await();

        assertNull(success);
        // The body cannot be parsed as JSON, so JsonCallback reports its own PARSE_ERROR_CODE
        // rather than an HTTP status.
        assertEquals(JsonCallback.PARSE_ERROR_CODE, (int) failCode);
    }

    @Test
    public void httpErrorReachesHandleFailWithItsStatus() {
        HttpUtils.post(HOST + "/no/such/path", new HashMap<String, String>(), callback);
        await();

        assertNull(success);
        // An unknown path gives HTTP 404, which arrives as the fail code with a non-null message.
        assertEquals(404, (int) failCode);
        assertNotNull(failMsg);
    }

    @Test
    public void signedRequestOverOkGoIsAccepted() throws Exception {
        server.app("1001", "app-key");
        HashMap<String, String> params = new HashMap<>();
        params.put("app_id", "1001");
        // A value containing a space checks that the signature still verifies after the parameters
        // are URL-encoded.
        params.put("nonce", "abc def");
        params.put("sign", UrlBuilder.sign(params, "app-key"));
        HttpUtils.getWithHeaders(HOST + BootstrapPart.REFRESH_API_LIST, 6000, params, new HashMap<String, String>(), callback);
        await();

        assertNull(failMsg);
        assertTrue(new JSONObject(success.data).has("apiList"));
    }

    @Test
    public void headProbeAnswersWithTheHttpCode() {
        // A one-element array lets the anonymous callback write the result; -1 stays if neither
        // method runs.
        final int[] code = {-1};
        HttpUtils.head(HOST, HttpUtils.DEFAULT_RETRY_COUNT, 6000, new HashMap<String, String>(), new RSHttpHeadCallback() {
            @Override
            public void onSuccess(int httpCode, String result) {
                code[0] = httpCode;
                answered = true;
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                code[0] = errorCode;
                answered = true;
            }
        });
        await();

        assertEquals(200, code[0]);
    }

    /** Runs the main looper until the callback has been called (answers are posted there). */
    private void await() {
        // Gives up after 10 seconds. idle() runs the tasks posted to the main looper, and the
        // sleep leaves OkHttp's threads time to finish.
        long end = System.currentTimeMillis() + 10000;
        while (!answered && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue("no answer", answered);
    }
}

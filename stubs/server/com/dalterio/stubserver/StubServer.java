/*
 * Stand-in for the SDK's servers (bootstrap, account, captcha, pay, tracking, log collection,
 * online and VIP sockets). A small program on okhttp's MockWebServer: each part of the SDK has a
 * Part class that registers the paths it answers; answers are computed from the requests.
 * Start: StubServer.start(port) in-process, or `main` with the port as its argument (then
 * optionally the apps it knows, as appId:appKey).
 *
 * Adding a part: write a class implementing {@link Part} whose register() calls
 * server.route(path, handler) for each path, and name it in {@link Parts#ALL}. The API URLs that
 * the bootstrap part hands out are built by {@link #apiPath(String, String)}, so a part answering
 * e.g. the "user"/"login" API routes {@code apiPath("user", "login")}.
 */
package com.dalterio.stubserver;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class StubServer {

    /** The Java system property that points the hosts named by the SDK at this server. */
    public static final String SERVER_PROPERTY = "dalterio.server";

    /** The code and message a request with a wrong signature, or from an unknown app, gets. */
    public static final int SIGN_ERROR_CODE = 40001;
    public static final String SIGN_ERROR_MSG = "签名错误";

    /** A part of the server: registers the paths it answers. */
    public interface Part {
        void register(StubServer server);
    }

    /** Answers one request. */
    public interface Handler {
        MockResponse handle(Req req) throws Exception;
    }

    /** One request, with its query and form parameters merged. */
    public static class Req {
        public final RecordedRequest raw;
        public final String method;
        public final String path;
        public final String body;
        public final Map<String, String> params = new LinkedHashMap<>();

        Req(RecordedRequest raw) {
            this.raw = raw;
            this.method = raw.getMethod();
            HttpUrl url = raw.getRequestUrl();
            this.path = url == null ? raw.getPath() : url.encodedPath();
            this.body = raw.getBody().readUtf8();
            if (url != null) {
                for (String name : url.queryParameterNames()) {
                    params.put(name, url.queryParameter(name));
                }
            }
            String type = raw.getHeader("Content-Type");
            if (type != null && type.contains("x-www-form-urlencoded")) {
                parseForm(body, params);
            }
        }

        public String param(String name) {
            return params.get(name);
        }

        public String header(String name) {
            return raw.getHeader(name);
        }
    }

    /** Kept here: a logger's level lasts only as long as someone holds the logger. */
    private static final Logger SERVER_LOG = Logger.getLogger("okhttp3.mockwebserver");

    static {
        // One line a request is noise in the runs that start this server.
        SERVER_LOG.setLevel(Level.WARNING);
    }

    private final MockWebServer web = new MockWebServer();
    private final Map<String, Handler> routes = new HashMap<>();
    private final List<Req> received = Collections.synchronizedList(new ArrayList<Req>());
    /** The apps this server knows: app id to app key (the key the SDK signs and encrypts with). */
    private final Map<String, String> apps = new ConcurrentHashMap<>();

    public static StubServer start(int port) throws IOException {
        StubServer server = new StubServer();
        for (Part part : Parts.ALL) {
            part.register(server);
        }
        server.web.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return server.answer(request);
            }
        });
        server.web.start(port);
        return server;
    }

    /** Starts the server and points the SDK's hosts at it through {@link #SERVER_PROPERTY}. */
    public static StubServer startAndPoint() throws IOException {
        StubServer server = start(0);
        System.setProperty(SERVER_PROPERTY, server.url());
        return server;
    }

    /** Arguments: the port (0 or none: any free port), then the apps as appId:appKey. */
    public static void main(String[] args) throws Exception {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        for (int i = 1; i < args.length; i++) {
            int colon = args[i].indexOf(':');
            server.app(args[i].substring(0, colon), args[i].substring(colon + 1));
        }
        System.out.println("stand-in server on " + server.url());
    }

    /** Makes an app known to the server, with the key it signs and encrypts with. */
    public StubServer app(String appId, String appKey) {
        apps.put(appId, appKey);
        return this;
    }

    /** The key of a known app, or null. */
    public String appKey(String appId) {
        return appId == null ? null : apps.get(appId);
    }

    /**
     * The request signature, by the rule the SDK signs with (UrlBuilder.sign): the parameters but
     * sign, sorted by name, as name=value&... followed by key=appKey; MD5, lowercase hex.
     */
    public static String sign(Map<String, String> params, String appKey) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if ("sign".equals(entry.getKey())) {
                continue;
            }
            text.append(entry.getKey()).append('=')
                    .append(entry.getValue() == null ? "" : entry.getValue()).append('&');
        }
        text.append("key=").append(appKey);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** True when the request names a known app (app_id) and carries that app's signature over its parameters. */
    public boolean signed(Req req) {
        String appKey = appKey(req.param("app_id"));
        String given = req.param("sign");
        return appKey != null && given != null && given.equalsIgnoreCase(sign(req.params, appKey));
    }

    /** The answer to a request that {@link #signed(Req)} refuses. */
    public static MockResponse signError() {
        return json(SIGN_ERROR_CODE, SIGN_ERROR_MSG, null);
    }

    /**
     * The path of one API from the api list the server hands out (section and key as the SDK's
     * api list names them, e.g. "user", "login"): /sdk/v1/{section}/{key}.
     */
    public static String apiPath(String section, String key) {
        return "/sdk/v1/" + section + "/" + key;
    }

    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    /** The base URL, without a trailing slash. */
    public String url() {
        String url = web.url("/").toString();
        return url.substring(0, url.length() - 1);
    }

    public MockWebServer web() {
        return web;
    }

    /** The requests received so far, oldest first. */
    public List<Req> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    public void shutdown() throws IOException {
        web.shutdown();
    }

    MockResponse answer(RecordedRequest request) {
        Req req = new Req(request);
        received.add(req);
        Handler handler = routes.get(req.path);
        if (handler == null) {
            return new MockResponse().setResponseCode(404).setBody("no such path: " + req.path);
        }
        MockResponse response;
        try {
            response = handler.handle(req);
        } catch (Exception e) {
            response = new MockResponse().setResponseCode(500).setBody(String.valueOf(e));
        }
        if ("HEAD".equals(req.method)) {
            // A HEAD answer carries no body, or the next request on the connection reads it.
            response.setBody("");
        }
        return response;
    }

    /** A 200 answer with a JSON body. */
    public static MockResponse json(String json) {
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(json);
    }

    /** The envelope every SDK API answers in: {"code":code,"msg":msg,"data":data}. */
    public static MockResponse json(int code, String msg, Object data) {
        Map<String, Object> envelope = new LinkedHashMap<>();
        envelope.put("code", code);
        envelope.put("msg", msg);
        envelope.put("data", data == null ? "" : data);
        return json(toJson(envelope));
    }

    /** Writes maps, collections, strings, numbers, booleans and null as JSON text. */
    public static String toJson(Object value) {
        StringBuilder out = new StringBuilder();
        writeJson(value, out);
        return out.toString();
    }

    private static void writeJson(Object value, StringBuilder out) {
        if (value == null) {
            out.append("null");
        } else if (value instanceof Map) {
            out.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                if (!first) {
                    out.append(',');
                }
                first = false;
                writeJson(String.valueOf(entry.getKey()), out);
                out.append(':');
                writeJson(entry.getValue(), out);
            }
            out.append('}');
        } else if (value instanceof Collection) {
            out.append('[');
            boolean first = true;
            for (Object item : (Collection<?>) value) {
                if (!first) {
                    out.append(',');
                }
                first = false;
                writeJson(item, out);
            }
            out.append(']');
        } else if (value instanceof Number || value instanceof Boolean) {
            out.append(value);
        } else {
            String text = value.toString();
            out.append('"');
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                switch (c) {
                    case '"': out.append("\\\""); break;
                    case '\\': out.append("\\\\"); break;
                    case '\n': out.append("\\n"); break;
                    case '\r': out.append("\\r"); break;
                    case '\t': out.append("\\t"); break;
                    default:
                        if (c < 0x20) {
                            out.append(String.format("\\u%04x", (int) c));
                        } else {
                            out.append(c);
                        }
                }
            }
            out.append('"');
        }
    }

    static void parseForm(String body, Map<String, String> into) {
        if (body == null || body.isEmpty()) {
            return;
        }
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (java.io.UnsupportedEncodingException e) {
                into.put(key, value);
            }
        }
    }
}

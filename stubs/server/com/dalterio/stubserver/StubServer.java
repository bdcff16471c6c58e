/*
 * Stand-in for the SDK's servers (bootstrap, account, captcha, pay, tracking, log collection,
 * online and VIP sockets). A small program on okhttp's MockWebServer: each part of the SDK has a
 * Part class that registers the paths it answers; answers are computed from the requests.
 * Start: StubServer.start(port) in-process, or `main` with the port as its argument.
 */
package com.dalterio.stubserver;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class StubServer {

    /** The Java system property that points the hosts named by the SDK at this server. */
    public static final String SERVER_PROPERTY = "dalterio.server";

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

    private final MockWebServer web = new MockWebServer();
    private final Map<String, Handler> routes = new HashMap<>();
    private final List<Req> received = Collections.synchronizedList(new ArrayList<Req>());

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

    public static void main(String[] args) throws Exception {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("stand-in server on " + server.url());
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
        return received;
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
        try {
            return handler.handle(req);
        } catch (Exception e) {
            return new MockResponse().setResponseCode(500).setBody(String.valueOf(e));
        }
    }

    /** A 200 answer with a JSON body. */
    public static MockResponse json(String json) {
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(json);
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

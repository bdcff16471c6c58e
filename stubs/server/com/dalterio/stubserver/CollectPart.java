/*
 * Stand-in server, log collection part: the session logs that datacollect's LogUploader posts
 * (https://log-collect.example/common, a signed form whose "properties" field is a JSON object)
 * and the two uploads of module.track's TrackUploader. Answers, in the body's code (the SDK
 * reads only that; a record answered anything but 200 goes to its retry queue):
 *   40001  wrong signature or unknown app
 *   400    a field missing, or properties that are not a JSON object with an action_id
 *   5003   while {@link Logs#refuse(int)} counts down: the server is busy
 *   200    accepted, and kept in the list that {@link Logs#records()} gives
 * /report-error answers data {"id": the new error report's id}.
 */
package com.dalterio.stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import okhttp3.mockwebserver.MockResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class CollectPart implements StubServer.Part {

    public static final String PATH = "/common";
    public static final String FORMAT_ERROR_PATH = "/format-error";
    public static final String REPORT_ERROR_PATH = "/report-error";

    public static final int CODE_OK = 200;
    public static final int CODE_BAD_REQUEST = 400;
    public static final int CODE_BUSY = 5003;

    /** The upload fields a session log must carry besides properties and sign. */
    private static final String[] FIELDS = {"session_id", "from", "type", "app_id", "ts"};

    private static final Map<StubServer, Logs> BY_SERVER = Collections.synchronizedMap(new WeakHashMap<StubServer, Logs>());

    /** The log state of a started server. */
    public static Logs logs(StubServer server) {
        return BY_SERVER.get(server);
    }

    @Override
    public void register(final StubServer server) {
        final Logs logs = new Logs();
        BY_SERVER.put(server, logs);
        server.route(PATH, new StubServer.Handler() {
            @Override
            public MockResponse handle(StubServer.Req req) {
                return logs.collect(server, req);
            }
        });
        server.route(FORMAT_ERROR_PATH, new StubServer.Handler() {
            @Override
            public MockResponse handle(StubServer.Req req) {
                return logs.formatError(server, req);
            }
        });
        server.route(REPORT_ERROR_PATH, new StubServer.Handler() {
            @Override
            public MockResponse handle(StubServer.Req req) {
                return logs.reportError(server, req);
            }
        });
    }

    /** One accepted session log: its upload fields and its properties. */
    public static class Record {
        public final Map<String, String> fields;
        public final JSONObject properties;

        Record(Map<String, String> fields, JSONObject properties) {
            this.fields = fields;
            this.properties = properties;
        }

        public String actionId() {
            return properties.optString("action_id");
        }
    }

    /** What one server has been sent. */
    public static class Logs {
        private final List<Record> records = new ArrayList<>();
        private final List<String> formatErrors = new ArrayList<>();
        private final List<Map<String, String>> reports = new ArrayList<>();
        private int refuse;

        /** The accepted session logs, oldest first (a copy). */
        public synchronized List<Record> records() {
            return new ArrayList<>(records);
        }

        /** The accepted session logs of one action_id. */
        public synchronized List<Record> records(String actionId) {
            List<Record> out = new ArrayList<>();
            for (Record record : records) {
                if (record.actionId().equals(actionId)) {
                    out.add(record);
                }
            }
            return out;
        }

        /** The interfaces reported as answering in a wrong format (a copy). */
        public synchronized List<String> formatErrors() {
            return new ArrayList<>(formatErrors);
        }

        /** The next count session logs are answered busy. */
        public synchronized void refuse(int count) {
            refuse = count;
        }

        synchronized MockResponse collect(StubServer server, StubServer.Req req) {
            if (!server.signed(req)) {
                return StubServer.signError();
            }
            for (String field : FIELDS) {
                String value = req.param(field);
                if (value == null || value.isEmpty()) {
                    return StubServer.json(CODE_BAD_REQUEST, "missing " + field, null);
                }
            }
            JSONObject properties;
            try {
                properties = new JSONObject(String.valueOf(req.param("properties")));
            } catch (JSONException e) {
                return StubServer.json(CODE_BAD_REQUEST, "properties is not JSON: " + e.getMessage(), null);
            }
            if (properties.optString("action_id").isEmpty()) {
                return StubServer.json(CODE_BAD_REQUEST, "properties without action_id", null);
            }
            if (refuse > 0) {
                refuse--;
                return StubServer.json(CODE_BUSY, "服务繁忙", null);
            }
            Map<String, String> fields = new LinkedHashMap<>(req.params);
            fields.remove("properties");
            fields.remove("sign");
            records.add(new Record(fields, properties));
            return StubServer.json(CODE_OK, "success", null);
        }

        synchronized MockResponse formatError(StubServer server, StubServer.Req req) {
            if (!server.signed(req)) {
                return StubServer.signError();
            }
            String info = req.param("info");
            if (info == null || info.isEmpty()) {
                return StubServer.json(CODE_BAD_REQUEST, "missing info", null);
            }
            formatErrors.add(info);
            return StubServer.json(CODE_OK, "success", null);
        }

        synchronized MockResponse reportError(StubServer server, StubServer.Req req) {
            if (!server.signed(req)) {
                return StubServer.signError();
            }
            Map<String, String> report = new LinkedHashMap<>(req.params);
            report.remove("sign");
            reports.add(report);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("id", String.valueOf(reports.size()));
            return StubServer.json(CODE_OK, "success", data);
        }
    }
}

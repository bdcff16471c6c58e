/*
 * Stand-in server, event tracking part: the track event endpoints of trackcore's ReportApi,
 * /track/v1/{event}. Each request is a signed form of TrackInfos fields whose payloads are base64
 * protobuf (the messages of src/main/proto); the part decodes them and answers by what it is sent:
 *   40001  wrong signature or unknown app (the SDK keeps the event stored)
 *   400    a field that does not decode, or an event sent to another event's path (kept too)
 *   11000  an event from a device this server has no device info of (no "active" or
 *          "cacheDeviceInfo" from it yet): the SDK sends its device info and tries again
 *   202    an event already accepted (same device, event, time and payload): the SDK drops it
 *   200    accepted, and kept in the list that {@link Events#accepted()} gives
 *   5003   while {@link Events#refuse(int)} counts down: the server is busy (kept by the SDK)
 * The server time that the track engine asks first is answered by BootstrapPart.
 */
package com.dalterio.stubserver;

import com.dalterio.module.trackcore.bean.PbChannelSdkDotOuterClass;
import com.dalterio.module.trackcore.bean.PbClientNetworkSonar;
import com.dalterio.module.trackcore.bean.PbComm;
import com.dalterio.module.trackcore.bean.PbDeviceActiveOuterClass;
import com.dalterio.module.trackcore.bean.PbGyroOuterClass;
import com.dalterio.module.trackcore.bean.PbRoleOuterClass;
import com.dalterio.module.trackcore.bean.PbRoleTaskOuterClass;
import com.dalterio.module.trackcore.bean.PbSdkDotOuterClass;
import com.dalterio.module.trackcore.bean.PbSdkRunErrOuterClass;
import com.dalterio.module.trackcore.bean.PbSdkRunLogOuterClass;
import com.dalterio.module.trackcore.bean.PbTomorrowLoginLog;
import com.google.protobuf.MessageLite;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import okhttp3.mockwebserver.MockResponse;

public class TrackPart implements StubServer.Part {

    /** The path of an event is this followed by the event name (trimmed). */
    public static final String PATH = "/track/v1/";

    public static final int CODE_OK = 200;
    public static final int CODE_DUPLICATE = 202;
    public static final int CODE_BAD_REQUEST = 400;
    public static final int CODE_BUSY = 5003;
    public static final int CODE_NEED_DEVICE = 11000;

    /** Decodes one payload kind. */
    interface Parser {
        MessageLite parse(byte[] bytes) throws Exception;
    }

    /** Event name, the form field that carries its payload, and the payload's message. */
    private static final Object[][] EVENTS = {
        {"active", "device_active_info", (Parser) PbDeviceActiveOuterClass.PbDeviceActive::parseFrom},
        {"cacheDeviceInfo", "device_active_info", (Parser) PbDeviceActiveOuterClass.PbDeviceActive::parseFrom},
        {"sdkDot", "sdk_dot_info", (Parser) PbSdkDotOuterClass.PbSdkDot::parseFrom},
        {"sdkRuning", "sdk_run_log_info", (Parser) PbSdkRunLogOuterClass.PbSdkRunLog::parseFrom},
        {"sdkRunError", "sdk_run_err_info", (Parser) PbSdkRunErrOuterClass.PbSdkRunErr::parseFrom},
        {"role", "role_info", (Parser) PbRoleOuterClass.PbRole::parseFrom},
        {"roleTask", "sdk_role_task", (Parser) PbRoleTaskOuterClass.PbRoleTask::parseFrom},
        {"tomorrow_login", "sdk_tomorrow_login_log", (Parser) PbTomorrowLoginLog.PbTomorrowLgoinLog::parseFrom},
        {"network_sonar", "sdk_client_network_sonar", (Parser) PbClientNetworkSonar.PbClientNetWorkSonar::parseFrom},
        {"channel_sdk_dot", "channel_sdk_dot", (Parser) PbChannelSdkDotOuterClass.PbChannelSdkDot::parseFrom},
        {"gyroChange", "gyro_info", (Parser) PbGyroOuterClass.PbGyro::parseFrom},
    };

    private static final Map<StubServer, Events> BY_SERVER = Collections.synchronizedMap(new WeakHashMap<StubServer, Events>());

    /** The event state of a started server. */
    public static Events events(StubServer server) {
        return BY_SERVER.get(server);
    }

    @Override
    public void register(final StubServer server) {
        final Events events = new Events();
        BY_SERVER.put(server, events);
        for (final Object[] event : EVENTS) {
            server.route(PATH + event[0], new StubServer.Handler() {
                @Override
                public MockResponse handle(StubServer.Req req) {
                    return events.report(server, req, (String) event[0], (String) event[1], (Parser) event[2]);
                }
            });
        }
    }

    /** One accepted event, decoded. */
    public static class Event {
        public final String trackEvent;
        public final String time;
        public final PbComm.PbBasicInfo basic;
        public final MessageLite payload;

        Event(String trackEvent, String time, PbComm.PbBasicInfo basic, MessageLite payload) {
            this.trackEvent = trackEvent;
            this.time = time;
            this.basic = basic;
            this.payload = payload;
        }
    }

    /** What one server has been sent: the devices it knows and the events it accepted. */
    public static class Events {
        private final Set<String> devices = new HashSet<>();
        private final Set<String> seen = new HashSet<>();
        private final List<Event> accepted = new ArrayList<>();
        private int refuse;

        /** The accepted events, oldest first (a copy). */
        public synchronized List<Event> accepted() {
            return new ArrayList<>(accepted);
        }

        /** The accepted events of one kind (event name as sent, e.g. "role"). */
        public synchronized List<Event> accepted(String trackEvent) {
            List<Event> out = new ArrayList<>();
            for (Event event : accepted) {
                if (event.trackEvent.equals(trackEvent)) {
                    out.add(event);
                }
            }
            return out;
        }

        /** Forgets the device info received, as a restart of the server would. */
        public synchronized void forgetDevices() {
            devices.clear();
        }

        /** The next count event reports are answered busy. */
        public synchronized void refuse(int count) {
            refuse = count;
        }

        synchronized MockResponse report(StubServer server, StubServer.Req req, String path, String field, Parser parser) {
            if (!server.signed(req)) {
                return StubServer.signError();
            }
            String trackEvent = req.param("track_event");
            if (trackEvent == null || !trackEvent.trim().equals(path)) {
                return StubServer.json(CODE_BAD_REQUEST, "track_event does not match the path", null);
            }
            PbComm.PbBasicInfo basic;
            MessageLite payload;
            try {
                basic = PbComm.PbBasicInfo.parseFrom(decode(req.param("basic_info")));
                payload = parser.parse(decode(req.param(field)));
            } catch (Exception e) {
                return StubServer.json(CODE_BAD_REQUEST, "undecodable " + field + ": " + e, null);
            }
            if (basic.getDeviceId().isEmpty() || !String.valueOf(basic.getAppId()).equals(req.param("app_id"))) {
                return StubServer.json(CODE_BAD_REQUEST, "basic_info does not match the request", null);
            }
            if (refuse > 0) {
                refuse--;
                return StubServer.json(CODE_BUSY, "服务繁忙", null);
            }
            String device = basic.getAppId() + "/" + basic.getDeviceId();
            boolean deviceInfo = "active".equals(path) || "cacheDeviceInfo".equals(path);
            if (!deviceInfo && !devices.contains(device)) {
                return StubServer.json(CODE_NEED_DEVICE, "device info needed", null);
            }
            String key = device + "/" + trackEvent + "/" + req.param("time") + "/" + req.param(field);
            if (!seen.add(key)) {
                return StubServer.json(CODE_DUPLICATE, "already received", null);
            }
            if (deviceInfo) {
                devices.add(device);
            }
            accepted.add(new Event(trackEvent, req.param("time"), basic, payload));
            return StubServer.json(CODE_OK, "success", null);
        }

        private static byte[] decode(String base64) {
            if (base64 == null || base64.isEmpty()) {
                throw new IllegalArgumentException("empty");
            }
            return Base64.getDecoder().decode(base64);
        }
    }
}

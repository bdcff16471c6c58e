/*
 * Mirrors ServerTimeCallback for the reply from the second host. A 200 code sets TimeUtil from
 * service_time_ms before the report, and other codes report without touching the clock. The
 * context, app id, channel id and mdId are all read from the first callback, so both requests feed
 * the same reportDeviceActive call. No third request is made.
 */
package com.dalterio.module.trackcore;

import com.dalterio.open.common.TimeUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Second server-time request, made after the first failed. Device-active data is reported whatever
 * happens, also on a JSON error.
 */
class ServerTimeFallback implements RastarTrackHttpCallback{
    final ServerTimeCallback callback;

    ServerTimeFallback(ServerTimeCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(String response) throws JSONException {
        try {
            JSONObject body = new JSONObject(response);
            // A reply without a code key throws JSONException here and goes straight to the catch.
            int retCode = body.getInt("code");
            if (retCode == 200) {
                JSONObject data = new JSONObject(body.getString("data"));
                long serviceTime = data.getLong("service_time_ms");
                TimeUtil.initServiceTime(serviceTime);
                TrackReporter.reportDeviceActive(callback.context, callback.appId, callback.cchId, callback.mdId);
            } else {
                TrackReporter.reportDeviceActive(callback.context, callback.appId, callback.cchId, callback.mdId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            TrackReporter.reportDeviceActive(callback.context, callback.appId, callback.cchId, callback.mdId);
        }
    }

    @Override
    public void onFail(int errorCode, String error) {
        // Both time requests failed, and device activation is still reported, stamped by TimeUtil
        // without a server time from this exchange.
        TrackReporter.reportDeviceActive(callback.context, callback.appId, callback.cchId, callback.mdId);
    }
}

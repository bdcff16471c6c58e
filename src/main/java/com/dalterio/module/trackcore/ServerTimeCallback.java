/*
 * Reads the server clock from a server-time reply, then starts the device-active report. On code
 * 200 the data field is parsed as JSON and its service_time_ms value is given to TimeUtil before
 * reportDeviceActive runs. Any other code, or a JSONException such as a missing code key, reports
 * without setting the time. A transport failure sends one request to a second host, with a
 * ServerTimeFallback that reads this object's four fields.
 */
package com.dalterio.module.trackcore;

import android.content.Context;

import com.dalterio.module.trackcore.report.HttpClient;
import com.dalterio.open.common.TimeUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

class ServerTimeCallback implements RastarTrackHttpCallback{
    final Context context;
    final String appId;
    final String cchId;
    final String mdId;

    ServerTimeCallback(Context context, String appId, String cchId, String mdId) {
        this.context = context;
        this.appId = appId;
        this.cchId = cchId;
        this.mdId = mdId;
    }

    @Override
    public void onSuccess(String response) throws JSONException {
        try {
            JSONObject body = new JSONObject(response);
            int retCode = body.getInt("code");
            if (retCode == 200) {
                // A missing data or service_time_ms key throws JSONException, which the catch
                // below turns into a report without server time.
                JSONObject data = new JSONObject(body.getString("data"));
                long serviceTime = data.getLong("service_time_ms");
                TimeUtil.initServiceTime(serviceTime);
                TrackReporter.reportDeviceActive(context, appId, cchId, mdId);
            } else {
                TrackReporter.reportDeviceActive(context, appId, cchId, mdId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            TrackReporter.reportDeviceActive(context, appId, cchId, mdId);
        }
    }

    @Override
    public void onFail(int errorCode, String error) {
        // Second host, tried once with an empty header map and null body. Its reply or failure
        // always ends in reportDeviceActive.
        String timeUrl_slave = "https://slave2gamesdk.example/sdk/v1/hybrid/servertime";
        HttpClient.request(timeUrl_slave, new HashMap<String, String>(), null, new ServerTimeFallback(this));
    }
}

/*
 * Handles replies to a network-sonar upload started by reportNetworkSonar or NetworkSonarRetry.
 * Code 200 is logged and 202 is ignored. Code 11000 posts a NetworkSonarRetry one second later,
 * and any other code saves the record in the ReportCache. This callback has no device flag, so
 * 11000 never re-uploads device info. A transport failure leads to one immediate resend handled by
 * NetworkSonarFallback.
 */
package com.dalterio.module.trackcore;

import android.content.Context;

import com.dalterio.module.trackcore.bean.PbClientNetworkSonar;
import com.dalterio.module.trackcore.bean.TrackInfos;
import com.dalterio.module.trackcore.format.TrackLog;
import com.dalterio.module.trackcore.report.ReportApi;
import com.dalterio.module.trackcore.report.ReportCache;
import com.dalterio.open.common.EncodeUtils;

import org.json.JSONObject;

class NetworkSonarCallback implements RastarTrackHttpCallback {
    /**
     * Attempt budget. NetworkSonarRetry resends while one less than this is above zero, so a start
     * of 60 allows 60 sends before saving.
     */
    final int retryTime;
    final Context context;
    final TrackInfos infos;
    final ReportCache reporter;

    NetworkSonarCallback(int retryTime, Context context, TrackInfos infos, ReportCache reporter) {
        this.retryTime = retryTime;
        this.context = context;
        this.infos = infos;
        this.reporter = reporter;
    }

    @Override
    public void onSuccess(String response) {
        try {
            JSONObject resultObj = new JSONObject(response);
            if (resultObj.has("code") && resultObj.getInt("code") == 200) {
                TrackLog.log("PbClientNetworkSonar: report success!");
            } else if (resultObj.has("code") && resultObj.getInt("code") == 11000) {
                TrackLog.log("PbClientNetworkSonar: report resultCode:11000. Need to report again!  retryTime:" + retryTime);
                TrackReporter.mainHandler.postDelayed(new NetworkSonarRetry(this), 1000);
            } else if (resultObj.has("code") && resultObj.getInt("code") != 202) {
                reporter.addInfo(infos);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFail(int errorCode, String error) {
        try {
            TrackLog.log("PbClientNetworkSonar collect:" + PbClientNetworkSonar.PbClientNetWorkSonar.parseFrom(EncodeUtils.base64Decode(infos.getSdkClientNetworkSonarStr())));
        } catch (Exception e) {
            e.printStackTrace();
        }
        ReportApi.reportNetworkSonar(context, infos, new NetworkSonarFallback(this));
    }
}

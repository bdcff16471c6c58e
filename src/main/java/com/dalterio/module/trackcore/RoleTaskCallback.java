/*
 * Handles replies to a role-task upload started by reportRoleTask or RoleTaskRetry. Code 200 is
 * logged. Code 11000 optionally re-uploads device info through cacheDeviceInfo with a budget of 5,
 * then posts a RoleTaskRetry one second later on the main handler. Code 202 is ignored, and any
 * other code saves the record in the ReportCache for a later resend.
 */
package com.dalterio.module.trackcore;

import android.content.Context;

import com.dalterio.module.trackcore.bean.TrackInfos;
import com.dalterio.module.trackcore.format.TrackLog;
import com.dalterio.module.trackcore.report.ReportCache;

import org.json.JSONObject;

class RoleTaskCallback implements RastarTrackHttpCallback {
    final int retryTime;
    final boolean cacheDevice;
    final Context context;
    final TrackInfos infos;
    final ReportCache reporter;

    RoleTaskCallback(int retryTime, boolean cacheDevice, Context context, TrackInfos infos, ReportCache reporter) {
        this.retryTime = retryTime;
        this.cacheDevice = cacheDevice;
        this.context = context;
        this.infos = infos;
        this.reporter = reporter;
    }

    @Override
    public void onSuccess(String response) {
        try {
            JSONObject resultObj = new JSONObject(response);
            if (resultObj.has("code") && resultObj.getInt("code") == 200) {
                TrackLog.log("roleTask report success!");
            }  else if (resultObj.has("code") && resultObj.getInt("code") == 11000) {
                TrackLog.log("roleTask report resultCode:11000. Need to report again!  retryTime:" + retryTime);
                // True only on the first attempt from reportRoleTask. RoleTaskRetry passes false.
                if (cacheDevice) {
                    TrackReporter.cacheDeviceInfo(context, 5);
                }
                TrackReporter.mainHandler.postDelayed(new RoleTaskRetry(this), 1000);
            } else if (resultObj.has("code") && resultObj.getInt("code") != 202) {
                reporter.addInfo(infos);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFail(int errorCode, String error) {
    }
}

/*
 * Handles replies to a run-error upload started by reportRunError or RunErrRetry. The stored
 * payload is decoded again for each log line, so messages name the action. Code 200 is logged.
 * Code 11000 optionally re-uploads device info with a budget of 5 and posts a RunErrRetry one
 * second later. Code 202 is ignored and other codes save the record. A transport failure logs the
 * payload and makes one immediate resend, which RunErrFallback handles with this object's fields.
 */
package com.dalterio.module.trackcore;

import android.content.Context;

import com.dalterio.module.trackcore.bean.PbSdkRunErrOuterClass;
import com.dalterio.module.trackcore.bean.TrackInfos;
import com.dalterio.module.trackcore.format.TrackLog;
import com.dalterio.module.trackcore.report.ReportApi;
import com.dalterio.module.trackcore.report.ReportCache;
import com.dalterio.open.common.EncodeUtils;

import org.json.JSONObject;

class RunErrCallback implements RastarTrackHttpCallback {
    final TrackInfos infos;
    /**
     * Attempt budget. RunErrRetry resends while one less than this is above zero, so from 60 the
     * record is sent 60 times before being saved.
     */
    final int retryTime;
    final boolean cacheDevice;
    final Context context;
    final ReportCache reporter;

    RunErrCallback(TrackInfos infos, int retryTime, boolean cacheDevice, Context context, ReportCache reporter) {
        this.infos = infos;
        this.retryTime = retryTime;
        this.cacheDevice = cacheDevice;
        this.context = context;
        this.reporter = reporter;
    }

    @Override
    public void onSuccess(String response) {
        try {
            JSONObject resultObj = new JSONObject(response);
            if (resultObj.has("code") && resultObj.getInt("code") == 200) {
                TrackLog.log("Runrror:" + PbSdkRunErrOuterClass.PbSdkRunErr.parseFrom(EncodeUtils.base64Decode(infos.getSdkRunErrInfoStr())).getAction() + " report success!");
            }  else if (resultObj.has("code") && resultObj.getInt("code") == 11000) {
                TrackLog.log("Runrror:" + PbSdkRunErrOuterClass.PbSdkRunErr.parseFrom(EncodeUtils.base64Decode(infos.getSdkRunErrInfoStr())).getAction() + " report resultCode:11000. Need to report again!  retryTime:" + retryTime);
                // reportRunError passes true and RunErrRetry passes false, so only the first 11000
                // reply in a chain re-uploads device info.
                if (cacheDevice) {
                    TrackReporter.cacheDeviceInfo(context, 5);
                }
                TrackReporter.mainHandler.postDelayed(new RunErrRetry(this), 1000);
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
            TrackLog.log("Runrror collect:" + PbSdkRunErrOuterClass.PbSdkRunErr.parseFrom(EncodeUtils.base64Decode(infos.getSdkRunErrInfoStr())));
        } catch (Exception e) {
            e.printStackTrace();
        }
        ReportApi.reportRunError(context, infos, new RunErrFallback(this));
    }
}

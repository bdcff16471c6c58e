/*
 * Handles replies to the device-active upload started by reportDeviceActive and by InitRetry. Code
 * 200 is logged. Code 11000 first re-uploads cached device info through cacheDeviceInfo with a
 * budget of 5 when the flag allows, then posts an InitRetry one second later on the main handler.
 * Code 202 is ignored, and any other code saves the record in the ReportCache. A transport failure
 * logs the decoded payload and makes one immediate resend, which an InitFallback handles with this
 * object's fields.
 */
package com.dalterio.module.trackcore;

import android.content.Context;

import com.dalterio.module.trackcore.bean.PbDeviceActiveOuterClass;
import com.dalterio.module.trackcore.bean.TrackInfos;
import com.dalterio.module.trackcore.format.TrackLog;
import com.dalterio.module.trackcore.report.ReportApi;
import com.dalterio.module.trackcore.report.ReportCache;
import com.dalterio.open.common.EncodeUtils;

import org.json.JSONObject;

class InitCallback implements RastarTrackHttpCallback {
    final int retryTime;
    final boolean cacheDevice;
    final Context context;
    final TrackInfos infos;
    final ReportCache reporter;

    InitCallback(int retryTime, boolean cacheDevice, Context context, TrackInfos infos, ReportCache reporter) {
        this.retryTime = retryTime;
        this.cacheDevice = cacheDevice;
        this.context = context;
        this.infos = infos;
        this.reporter = reporter;
    }

    @Override
    public void onFail(int errorCode, String error) {
        try {
            TrackLog.log("init collect:" + PbDeviceActiveOuterClass.PbDeviceActive.parseFrom(EncodeUtils.base64Decode(infos.getDeviceActiveInfoStr())));
        } catch (Exception e) {
            e.printStackTrace();
        }
        ReportApi.reportDeviceActive(context, infos, new InitFallback(this));
    }

    @Override
    public void onSuccess(String response) {
        try {
            JSONObject resultObj = new JSONObject(response);
            if (resultObj.has("code") && resultObj.getInt("code") == 200) {
                TrackLog.log("init collect report success!");
            }   else if (resultObj.has("code") && resultObj.getInt("code") == 11000) {
                TrackLog.log("init collect report resultCode:11000. Need to report again!  retryTime:" + retryTime);
                // reportDeviceActive passes true and InitRetry passes false, so in a retry chain
                // only the first 11000 reply re-uploads device info.
                if (cacheDevice) {
                    TrackReporter.cacheDeviceInfo(context, 5);
                }
                TrackReporter.mainHandler.postDelayed(new InitRetry(this), 1000);
            } else if (resultObj.has("code") && resultObj.getInt("code") != 202) {
                reporter.addInfo(infos);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

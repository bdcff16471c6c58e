/*
 * Handles replies to a tomorrow-login upload started by reportTomorrowLogin or TomorrowLoginRetry.
 * Code 200 is logged. Code 11000 optionally re-uploads device info with a budget of 5 and posts a
 * TomorrowLoginRetry one second later on the main handler. Code 202 is ignored and other codes
 * save the record in the ReportCache. A transport failure logs the decoded payload and makes one
 * immediate resend, which TomorrowLoginFallback handles using this object's fields.
 */
package com.dalterio.module.trackcore;

import android.content.Context;

import com.dalterio.module.trackcore.bean.PbTomorrowLoginLog;
import com.dalterio.module.trackcore.bean.TrackInfos;
import com.dalterio.module.trackcore.format.TrackLog;
import com.dalterio.module.trackcore.report.ReportApi;
import com.dalterio.module.trackcore.report.ReportCache;
import com.dalterio.open.common.EncodeUtils;

import org.json.JSONObject;

class TomorrowLoginCallback implements RastarTrackHttpCallback {
    /**
     * Attempt budget. TomorrowLoginRetry resends while one less than this is above zero, so from
     * 60 the record goes out 60 times before saving.
     */
    final int retryTime;
    final boolean cacheDevice;
    final Context context;
    final TrackInfos infos;
    final ReportCache reporter;

    TomorrowLoginCallback(int retryTime, boolean cacheDevice, Context context, TrackInfos infos, ReportCache reporter) {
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
                TrackLog.log("TomorrowLoginLog: report success!");
            }else if (resultObj.has("code") && resultObj.getInt("code") == 11000 ) {
                TrackLog.log("TomorrowLoginLog: report resultCode:11000. Need to report again!  retryTime:" + retryTime);
                // reportTomorrowLogin passes true and TomorrowLoginRetry passes false, so only the
                // first 11000 reply re-uploads device info.
                if (cacheDevice) {
                    TrackReporter.cacheDeviceInfo(context, 5);
                }
                TrackReporter.mainHandler.postDelayed(new TomorrowLoginRetry(this), 1000);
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
            TrackLog.log("TomorrowLoginLog collect:" + PbTomorrowLoginLog.PbTomorrowLgoinLog.parseFrom(EncodeUtils.base64Decode(infos.getSdkTomorrowLoginLogStr())));
        } catch (Exception e) {
            e.printStackTrace();
        }
        ReportApi.reportTomorrowLogin(context, infos, new TomorrowLoginFallback(this));
    }
}

/*
 * Handles the server's reply to a channel SDK dot upload. Code 200 is logged. Code 11000 posts a
 * ChannelDotRetry to the main handler one second later. Code 202 is ignored, and any other code
 * saves the record in the ReportCache for a later resend. A transport failure triggers one
 * immediate resend, whose reply a ChannelDotFallback handles using this object's fields. No device
 * flag is carried here, so an 11000 reply never re-uploads device info.
 */
package com.dalterio.module.trackcore;

import android.content.Context;

import com.dalterio.module.trackcore.bean.PbChannelSdkDotOuterClass;
import com.dalterio.module.trackcore.bean.TrackInfos;
import com.dalterio.module.trackcore.format.TrackLog;
import com.dalterio.module.trackcore.report.ReportApi;
import com.dalterio.module.trackcore.report.ReportCache;
import com.dalterio.open.common.EncodeUtils;

import org.json.JSONObject;

class ChannelDotCallback implements RastarTrackHttpCallback {
    /**
     * Remaining attempt budget. ChannelDotRetry subtracts one and resends only while the result
     * stays above zero, so a start of 60 allows 60 sends before the record is saved.
     */
    final int retryTime;
    final Context context;
    final TrackInfos infos;
    final ReportCache reporter;

    ChannelDotCallback(TrackInfos infos, int retryTime, Context context, ReportCache reporter) {
        this.infos = infos;
        this.retryTime = retryTime;
        this.context = context;
        this.reporter = reporter;
    }

    @Override
    public void onSuccess(String response) {
        try {
            JSONObject resultObj = new JSONObject(response);
            if (resultObj.has("code") && resultObj.getInt("code") == 200) {
                TrackLog.log("channel dot:" + PbChannelSdkDotOuterClass.PbChannelSdkDot.parseFrom(EncodeUtils.base64Decode(infos.getChannelSdkDotStr())).getAction() + " report success");
            } else if (resultObj.has("code") && resultObj.getInt("code") == 11000) {
                TrackLog.log("channel dot:" + PbChannelSdkDotOuterClass.PbChannelSdkDot.parseFrom(EncodeUtils.base64Decode(infos.getChannelSdkDotStr())).getAction() + "report resultCode:11000. Need to report again!  retryTime:" + retryTime);
                // The resend is posted rather than made here, so it runs one second later on the
                // main looper and reads this object's budget.
                TrackReporter.mainHandler.postDelayed(new ChannelDotRetry(this), 1000);
            } else if (resultObj.has("code") && resultObj.getInt("code") != 202) {
                // A reply without a code key matches no branch, so it is neither retried nor
                // saved.
                reporter.addInfo(infos);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFail(int errorCode, String error) {
        try {
            TrackLog.log("channel dot collect:" + PbChannelSdkDotOuterClass.PbChannelSdkDot.parseFrom(EncodeUtils.base64Decode(infos.getChannelSdkDotStr())));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // One immediate resend through the same API call. ChannelDotFallback saves the record
        // unless that reply carries code 200.
        ReportApi.reportChannelSdkDot(context, infos, new ChannelDotFallback(this));
    }
}

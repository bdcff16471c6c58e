/*
 * Handles replies to a role upload sent by sendRole. Every reply first goes to the test hook, if
 * one exists. Code 200 is logged. Code 11000 optionally re-uploads device info with a budget of 5
 * and posts a RoleRetry one second later. Code 202 is ignored and other codes save the record. A
 * transport failure logs the decoded role message and makes one immediate resend handled by
 * RoleFallback, which does not notify the hook.
 */
package com.dalterio.module.trackcore;

import android.content.Context;

import com.dalterio.module.testcore.RastarTestAbs;
import com.dalterio.module.trackcore.bean.PbRoleOuterClass;
import com.dalterio.module.trackcore.bean.TrackInfos;
import com.dalterio.module.trackcore.format.TrackLog;
import com.dalterio.module.trackcore.report.ReportApi;
import com.dalterio.module.trackcore.report.ReportCache;
import com.dalterio.open.common.EncodeUtils;

import org.json.JSONObject;

class RoleCallback implements RastarTrackHttpCallback {
    final int retryTime;
    final boolean cacheDevice;
    final Context context;
    final TrackInfos infos;
    final ReportCache reporter;

    RoleCallback(int retryTime, boolean cacheDevice, Context context, TrackInfos infos, ReportCache reporter) {
        this.retryTime = retryTime;
        this.cacheDevice = cacheDevice;
        this.context = context;
        this.infos = infos;
        this.reporter = reporter;
    }

    @Override
    public void onSuccess(String response) {
        try {
            // The raw response and the static event name set by reportRoleEvent go to the hook
            // before the code is read. sendRole leaves testCore null when the hook class cannot be
            // created, and this step is then skipped.
            RastarTestAbs testCore = TrackReporter.testCore;
            if(testCore!=null){
                testCore.notifyRoleResultChange(TrackReporter.eventName,response);
            }
            JSONObject resultObj = new JSONObject(response);
            if (resultObj.has("code") && resultObj.getInt("code") == 200) {
                TrackLog.log("role report success!");
            }  else if (resultObj.has("code") && resultObj.getInt("code") == 11000) {
                TrackLog.log("role report resultCode:11000. Need to report again!  retryTime:" + retryTime);
                // Only the first attempt passes true, because RoleRetry resends with false.
                // Repeated 11000 replies therefore re-upload device info once.
                if (cacheDevice) {
                    TrackReporter.cacheDeviceInfo(context, 5);
                }
                TrackReporter.mainHandler.postDelayed(new RoleRetry(this), 1000);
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
            TrackLog.log("role report:" + PbRoleOuterClass.PbRole.parseFrom(EncodeUtils.base64Decode(infos.getRoleInfoStr())));
        } catch (Exception e) {
            e.printStackTrace();
        }
        ReportApi.reportRole(context, infos, new RoleFallback(this));
    }
}

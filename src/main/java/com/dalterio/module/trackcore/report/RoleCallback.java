/*
 * Settles one role entry after the server replies. "code" 200 or 202 removes it from the
 * ReportCache, and 11000 resends it through ReportApi.retryReport with a RoleRetryCallback that
 * wraps this callback. Any other code, or a body that is not JSON, keeps it cached for the next
 * stored-report pass.
 */
package com.dalterio.module.trackcore.report;

import com.dalterio.module.trackcore.RastarTrackHttpCallback;
import com.dalterio.module.trackcore.bean.TrackInfos;
import com.dalterio.module.trackcore.format.TrackLog;

import org.json.JSONObject;

class RoleCallback implements RastarTrackHttpCallback {

    /**
     * Used both for remove and, through its context, for the retry request.
     */
    final ReportCache reporter;
    final TrackInfos infos;

    RoleCallback(final ReportCache reporter, final TrackInfos infos) {
        this.reporter = reporter;
        this.infos = infos;
    }

    @Override
    public void onSuccess(String data) {
        try {
            JSONObject object = new JSONObject(data);
            if (object.has("code") && object.getInt("code") == 200) {
                reporter.remove(infos);
                TrackLog.log("role report success!");
            } else if (object.has("code") && object.getInt("code") == 11000) {
                // 返回11000时重试上报
                ReportApi.retryReport(reporter.context, infos, new RoleRetryCallback(this));
            } else if (object.has("code") && object.getInt("code") == 202) {
                reporter.remove(infos);
                TrackLog.log("role report onfail-->code:" + 202 + "删除数据");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFail(int code, String errorMsg) {
    }

}

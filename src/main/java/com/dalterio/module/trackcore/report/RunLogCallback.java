/*
 * Settles one run-log entry after the server replies. "code" 200 and 202 remove it from the
 * ReportCache, with the success path logging the decoded protobuf's action. 11000 resends it
 * through ReportApi.retryReport wrapped in a RunLogRetryCallback, and any other reply keeps it
 * cached.
 */
package com.dalterio.module.trackcore.report;

import com.dalterio.module.trackcore.RastarTrackHttpCallback;
import com.dalterio.module.trackcore.bean.PbSdkRunLogOuterClass;
import com.dalterio.module.trackcore.bean.TrackInfos;
import com.dalterio.module.trackcore.format.TrackLog;
import com.dalterio.open.common.EncodeUtils;

import org.json.JSONException;
import org.json.JSONObject;

class RunLogCallback implements RastarTrackHttpCallback {

    final ReportCache reporter;
    final TrackInfos infos;

    RunLogCallback(final ReportCache reporter, final TrackInfos infos) {
        this.reporter = reporter;
        this.infos = infos;
    }

    @Override
    public void onSuccess(String data) throws JSONException {
        try {
            JSONObject object = new JSONObject(data);
            if (object.has("code") && object.getInt("code") == 200) {
                // Removal comes first, so a payload that fails to decode in the log line below
                // still leaves the cache.
                reporter.remove(infos);
                TrackLog.log("Running log:" + PbSdkRunLogOuterClass.PbSdkRunLog.parseFrom(EncodeUtils.base64Decode(infos.getSdkRunLogInfoStr())).getAction() + " report success!");
            } else if (object.has("code") && object.getInt("code") == 11000) {
                // 返回11000时重试上报
                ReportApi.retryReport(reporter.context, infos, new RunLogRetryCallback(this));
            } else if (object.has("code") && object.getInt("code") == 202) {
                reporter.remove(infos);
                TrackLog.log("Running log report onFail-->code:" + 202 + "删除数据");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFail(int code, String errorMsg) {
    }
}

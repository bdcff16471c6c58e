/*
 * Settles one run-error entry after the server replies. On "code" 200 or 202 it is removed from
 * the ReportCache, and the success path logs the action field of its decoded protobuf. On 11000 it
 * is resent through ReportApi.retryReport, and any other reply keeps it cached.
 */
package com.dalterio.module.trackcore.report;

import com.dalterio.module.trackcore.RastarTrackHttpCallback;
import com.dalterio.module.trackcore.bean.PbSdkRunErrOuterClass;
import com.dalterio.module.trackcore.bean.TrackInfos;
import com.dalterio.module.trackcore.format.TrackLog;
import com.dalterio.open.common.EncodeUtils;

import org.json.JSONObject;

class RunErrCallback implements RastarTrackHttpCallback {

    final ReportCache reporter;
    final TrackInfos infos;

    RunErrCallback(final ReportCache reporter, final TrackInfos infos) {
        this.reporter = reporter;
        this.infos = infos;
    }

    @Override
    public void onSuccess(String data) {
        try {
            JSONObject object = new JSONObject(data);
            if (object.has("code") && object.getInt("code") == 200) {
                // Removal happens before the payload is decoded for the log line. An undecodable
                // payload still leaves the cache, and only the success log is lost.
                reporter.remove(infos);
                TrackLog.log("Runrror:" + PbSdkRunErrOuterClass.PbSdkRunErr.parseFrom(EncodeUtils.base64Decode(infos.getSdkRunErrInfoStr())).getAction() + " report success!");
            } else if (object.has("code") && object.getInt("code") == 11000) {
                // 返回11000时重试上报
                ReportApi.retryReport(reporter.context, infos, new RunErrRetryCallback(this));
            } else if (object.has("code") && object.getInt("code") == 202) {
                reporter.remove(infos);
                TrackLog.log("Runrror report onFail -->code:" + 202 + "删除数据");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFail(int code, String errorMsg) {
    }

}

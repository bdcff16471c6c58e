/*
 * Settles one node ("sdkDot") entry after the server replies. On "code" 200 or 202 the entry is
 * dropped from the ReportCache and the node field of its decoded protobuf is logged. On 11000 it
 * is resent through ReportApi.retryReport, and any other reply keeps it cached.
 */
package com.dalterio.module.trackcore.report;

import com.dalterio.module.trackcore.RastarTrackHttpCallback;
import com.dalterio.module.trackcore.bean.PbSdkDotOuterClass;
import com.dalterio.module.trackcore.bean.TrackInfos;
import com.dalterio.module.trackcore.format.TrackLog;
import com.dalterio.open.common.EncodeUtils;

import org.json.JSONObject;

class NodeCallback implements RastarTrackHttpCallback {

    final ReportCache reporter;
    final TrackInfos infos;

    NodeCallback(final ReportCache reporter, final TrackInfos infos) {
        this.reporter = reporter;
        this.infos = infos;
    }

    @Override
    public void onSuccess(String data) {
        try {
            JSONObject object = new JSONObject(data);
            if (object.has("code") && object.getInt("code") == 200) {
                // Removal comes before the decode that feeds the log line. A payload that fails to
                // decode still leaves the cache, and the exception only skips the log.
                reporter.remove(infos);
                TrackLog.log("node:" + PbSdkDotOuterClass.PbSdkDot.parseFrom(EncodeUtils.base64Decode(infos.getSdkDotInfoStr())).getNode() + " report success");
            } else if (object.has("code") && object.getInt("code") == 11000) {
                // 返回11000时重试上报
                ReportApi.retryReport(reporter.context, infos, new NodeRetryCallback(this));
            } else if (object.has("code") && object.getInt("code") == 202) {
                reporter.remove(infos);
                TrackLog.log("node:" + PbSdkDotOuterClass.PbSdkDot.parseFrom(EncodeUtils.base64Decode(infos.getSdkDotInfoStr())).getNode() + " report onFail-->code:" + 202 + "删除数据");
            }
        } catch (Exception e) {
            // Bodies that are not valid JSON end up here too, which leaves the entry cached for
            // the next stored-report pass.
            e.printStackTrace();
        }
    }

    @Override
    public void onFail(int code, String errorMsg) {
    }

}

/*
 * Handles the one resend made after an SDK-dot upload failed at the transport level. Code 200 logs
 * the node from the decoded payload. Every other reply, including one without a code key, and a
 * second failure save the record in the first callback's ReportCache. A reply that is not JSON is
 * printed and not saved.
 */
package com.dalterio.module.trackcore;

import com.dalterio.module.trackcore.bean.PbSdkDotOuterClass;
import com.dalterio.module.trackcore.format.TrackLog;
import com.dalterio.open.common.EncodeUtils;

import org.json.JSONException;
import org.json.JSONObject;

class SdkDotFallback implements RastarTrackHttpCallback {
    final SdkDotCallback callback;

    SdkDotFallback(SdkDotCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(String response) throws JSONException {
        try {
            JSONObject resultObj = new JSONObject(response);
            if(resultObj.has("code")&&resultObj.getInt("code")==200){
                TrackLog.log("node:" + PbSdkDotOuterClass.PbSdkDot.parseFrom(EncodeUtils.base64Decode(callback.infos.getSdkDotInfoStr())).getNode()+" report success");
            } else{
                callback.reporter.addInfo(callback.infos);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFail(int errorCode, String error) {
        callback.reporter.addInfo(callback.infos);
    }
}

/*
 * Handles the single resend made after a channel SDK dot request failed at the transport level.
 * Only code 200 counts as delivered. Any other reply, including one without a code key, and a
 * second failure put the record into the first callback's ReportCache. No further retry is
 * scheduled from here.
 */
package com.dalterio.module.trackcore;

import com.dalterio.module.trackcore.bean.PbChannelSdkDotOuterClass;
import com.dalterio.module.trackcore.format.TrackLog;
import com.dalterio.open.common.EncodeUtils;

import org.json.JSONException;
import org.json.JSONObject;

class ChannelDotFallback implements RastarTrackHttpCallback {
    final ChannelDotCallback callback;

    ChannelDotFallback(ChannelDotCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(String response) throws JSONException {
        try {
            JSONObject resultObj = new JSONObject(response);
            if(resultObj.has("code")&&resultObj.getInt("code")==200){
                TrackLog.log("channel dot:" + PbChannelSdkDotOuterClass.PbChannelSdkDot.parseFrom(EncodeUtils.base64Decode(callback.infos.getChannelSdkDotStr())).getAction()+" report success");
            }else{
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

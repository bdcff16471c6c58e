/*
 * Handles the one resend made after a tomorrow-login upload failed at the transport level. Code
 * 200 is logged. Any other reply and a second transport failure save the record in the first
 * callback's ReportCache. A reply that is not JSON is printed only.
 */
package com.dalterio.module.trackcore;

import com.dalterio.module.trackcore.format.TrackLog;

import org.json.JSONException;
import org.json.JSONObject;

class TomorrowLoginFallback implements RastarTrackHttpCallback {
    final TomorrowLoginCallback callback;

    TomorrowLoginFallback(TomorrowLoginCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(String response) throws JSONException {
        try {
            JSONObject resultObj = new JSONObject(response);
            if(resultObj.has("code")&&resultObj.getInt("code")==200){
                TrackLog.log("TomorrowLoginLog: report success!");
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

/*
 * Handles the one resend made after a role upload failed at the transport level. Code 200 is
 * logged. Every other reply and a second failure save the record in the first callback's
 * ReportCache.
 */
package com.dalterio.module.trackcore;

import com.dalterio.module.trackcore.format.TrackLog;

import org.json.JSONException;
import org.json.JSONObject;

class RoleFallback implements RastarTrackHttpCallback {
    final RoleCallback callback;

    RoleFallback(RoleCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(String response) throws JSONException {
        try {
            JSONObject resultObj = new JSONObject(response);
            if(resultObj.has("code")&&resultObj.getInt("code")==200){
                TrackLog.log("role report success!");
            }  else{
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

package com.dalterio.module.trackcore.report;

import com.dalterio.module.trackcore.RastarTrackHttpCallback;
import com.dalterio.module.trackcore.format.TrackLog;

import org.json.JSONObject;

/**
 * Answer to the resend made after a code 11000 for a stored event. 200 and 202 remove the entry;
 * any other code or a failure keeps it for the next reportStored.
 */
class RunErrRetryCallback implements RastarTrackHttpCallback {

    final RunErrCallback callback;

    RunErrRetryCallback(RunErrCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(String data) {
        try {
            JSONObject object = new JSONObject(data);
            int code = object.optInt("code", -1);
            if (code == 200 || code == 202) {
                callback.reporter.remove(callback.infos);
                TrackLog.log("Running error retry report code:" + code + " 删除数据");
            } else {
                TrackLog.log("Running error retry report code:" + code + " 保留数据");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFail(int code, String errorMsg) {
        TrackLog.log("Running error retry report onFail-->code:" + code + " errorMsg:" + errorMsg);
    }
}

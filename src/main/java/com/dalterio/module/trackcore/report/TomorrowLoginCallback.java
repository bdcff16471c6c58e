/*
 * Settles one next-day-login entry after the server replies, going by the body's "code". 200 or
 * 202 removes it from the ReportCache, and 11000 resends it through ReportApi.retryReport with a
 * TomorrowLoginRetryCallback wrapping this one. Other codes keep it cached.
 */
package com.dalterio.module.trackcore.report;

import com.dalterio.module.trackcore.RastarTrackHttpCallback;
import com.dalterio.module.trackcore.bean.TrackInfos;
import com.dalterio.module.trackcore.format.TrackLog;

import org.json.JSONException;
import org.json.JSONObject;

class TomorrowLoginCallback implements RastarTrackHttpCallback {

    final ReportCache reporter;
    final TrackInfos infos;

    TomorrowLoginCallback(final ReportCache reporter, final TrackInfos infos) {
        this.reporter = reporter;
        this.infos = infos;
    }

    @Override
    public void onSuccess(String data) throws JSONException {
        try {
            JSONObject object = new JSONObject(data);
            if (object.has("code") && object.getInt("code") == 200) {
                reporter.remove(infos);
                TrackLog.log("Tomorrow login collect: report success!");
            } else if (object.has("code") && object.getInt("code") == 11000) {
                // 返回11000时重试上报
                ReportApi.retryReport(reporter.context, infos, new TomorrowLoginRetryCallback(this));
            } else if (object.has("code") && object.getInt("code") == 202) {
                reporter.remove(infos);
                TrackLog.log("Tomorrow login report onFail-->code:" + 202 + "删除数据");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFail(int code, String errorMsg) {
    }

}

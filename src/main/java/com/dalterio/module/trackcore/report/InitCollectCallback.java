/*
 * Decides what happens to one cached device-activation entry once the server replies, going by the
 * "code" field of the JSON body. The entry is removed from the ReportCache, sent again through
 * ReportApi.retryReport with a retry callback that wraps this one, or left where it is.
 */
package com.dalterio.module.trackcore.report;

import com.dalterio.module.trackcore.RastarTrackHttpCallback;
import com.dalterio.module.trackcore.bean.TrackInfos;
import com.dalterio.module.trackcore.format.TrackLog;

import org.json.JSONObject;

class InitCollectCallback implements RastarTrackHttpCallback {

    /**
     * The cache that owns the entry; its context is also used for the retry request.
     */
    final ReportCache reporter;
    final TrackInfos infos;

    InitCollectCallback(final ReportCache reporter, final TrackInfos infos) {
        this.reporter = reporter;
        this.infos = infos;
    }

    @Override
    public void onSuccess(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            // Each branch reads "code" again. A body without it, with any other value, or that is
            // not JSON leaves the entry cached, so the next reportStored pass sends it again.
            if (jsonObject.has("code") && jsonObject.getInt("code") == 200) {
                TrackLog.log("init collect report success!");
                reporter.remove(infos);
            } else if (jsonObject.has("code") && jsonObject.getInt("code") == 11000) {
                // 返回11000时重试上报
                ReportApi.retryReport(reporter.context, infos, new InitCollectRetryCallback(this));
            } else if (jsonObject.has("code") && jsonObject.getInt("code") == 202) {
                reporter.remove(infos);
                TrackLog.log("device report onFail-->code:" + 202 + " errorMsg:删除数据");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    @Override
    public void onFail(int code, String errorMsg) {
    }

}

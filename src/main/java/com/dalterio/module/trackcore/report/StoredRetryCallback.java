package com.dalterio.module.trackcore.report;

import com.dalterio.module.trackcore.RastarTrackHttpCallback;
import com.dalterio.module.trackcore.bean.TrackInfos;
import com.dalterio.module.trackcore.format.TrackLog;

import org.json.JSONObject;

/**
 * Answer to the resend made after a code 11000 for a stored event. 200 and 202 remove the entry;
 * any other code or a failure keeps it for the next reportStored. Each kind of event names itself
 * in the log lines.
 */
abstract class StoredRetryCallback implements RastarTrackHttpCallback {

    private final ReportCache reporter;
    private final TrackInfos infos;
    private final String name;

    /**
     * @param name the event kind that starts the log lines, e.g. "node"
     */
    StoredRetryCallback(ReportCache reporter, TrackInfos infos, String name) {
        this.reporter = reporter;
        this.infos = infos;
        this.name = name;
    }

    @Override
    public void onSuccess(String data) {
        try {
            JSONObject object = new JSONObject(data);
            int code = object.optInt("code", -1);
            if (code == 200 || code == 202) {
                reporter.remove(infos);
                TrackLog.log(name + " retry report code:" + code + " 删除数据");
            } else {
                TrackLog.log(name + " retry report code:" + code + " 保留数据");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFail(int code, String errorMsg) {
        TrackLog.log(name + " retry report onFail-->code:" + code + " errorMsg:" + errorMsg);
    }
}

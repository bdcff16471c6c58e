/*
 * Handles the reply to one retry upload of a single record. A reply with code 200 saves the retry
 * queue, which no longer holds the record since the retry task polled it. A different code, an
 * unparseable body or a failed request each raise the record's retry count and put it back on the
 * retry queue.
 */
package com.dalterio.module.datacollect;

import com.dalterio.framework.log.LogUtils;
import com.dalterio.framework.utils.JsonUtils;
import com.dalterio.module.datacollect.model.CollectRecord;

import org.json.JSONException;
import org.json.JSONObject;

class RetryCallback implements RastarCollectHttpCallback {

    final CollectManager manager;
    final CollectRecord record;

    RetryCallback(final CollectManager manager,
                  final CollectRecord record) {
        this.manager = manager;
        this.record = record;
    }

    @Override
    public void onSuccess(String response, RastarCollectHttpCallback.ResponseInfo error) {
        try{
            JSONObject jsonObject = new JSONObject(response);
            int code = JsonUtils.getInt(jsonObject, "code");
            // Raising the count before requeueing is what lets the retry task's 60-attempt limit
            // eventually drop a record that keeps failing.
            if(code != 200){
                LogUtils.log("log-collect", "retry collect failed,need to add retry queue!");
                // 上报数据失败放到重试队列
                record.incrementRetry();
                manager.cache.addRetry(record);
            } else {
                // 重试成功 保存队列
                manager.cache.saveRetryQueue();
                LogUtils.log("log-collect", "retry collect " + record.getProperties().getActionId() + " report success");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            record.incrementRetry();
            manager.cache.addRetry(record);
        }
    }

    @Override
    public void onFail(int status, String error) {
        record.incrementRetry();
        manager.cache.addRetry(record);
    }
}

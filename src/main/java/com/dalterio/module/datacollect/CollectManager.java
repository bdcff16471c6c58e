/*
 * Moves records through two queues held in a PersistentEventQueue. Callers add records to the
 * pending queue. A task that runs once a second uploads one pending record per run through
 * LogUploader, and it moves any record whose reply is not code 200, or whose request fails, to the
 * retry queue. A second task runs every three seconds: it takes one retry record, drops it if it
 * is older than three days or has reached 60 attempts, and otherwise uploads it again with a
 * RetryCallback that puts it back on failure. Both tasks start in the constructor and run until
 * shutdown.
 */
package com.dalterio.module.datacollect;

import android.content.Context;

import com.dalterio.framework.log.LogUtils;
import com.dalterio.framework.utils.JsonUtils;
import com.dalterio.framework.utils.TimeUtils;
import com.dalterio.module.datacollect.cache.LogUploader;
import com.dalterio.module.datacollect.cache.PersistentEventQueue;
import com.dalterio.module.datacollect.model.CollectRecord;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class CollectManager {

    private Context context;
    /**
     * Set by the first getInstance call and never cleared, so every later call gets the same
     * manager, still holding the first Context.
     */
    private static CollectManager instance;
    private ScheduledExecutorService scheduler;

    /**
     * Package-private so RetryCallback can requeue records and persist the retry queue; enqueue
     * and the collect task both lock on this object around pending-queue access.
     */
    final PersistentEventQueue cache;

    private static final int COLLECT_INTERVAL_SECONDS = 1; // 数据收集间隔时间
    private static final int MAX_RETRY_COUNT = 60;         // 最大重试次数 60次
    /**
     * 3 × 24 × 60 × 60 × 1000 = 259,200,000 ms, which fits in an int; it is compared against the
     * age of each retried record.
     */
    private static final int MAX_RETRY_AGE_MS = 3 * 24 * 60 * 60 * 1000; // 最大重试时间 3天
    private static final int RETRY_INTERVAL_SECONDS = 3;   // 数据重试间隔时间

    public CollectManager(Context context){
        this.context = context;
        this.cache = new PersistentEventQueue(context);
        // Two threads let the collect and retry tasks run side by side; both are scheduled with
        // zero initial delay, so uploads can begin as soon as the constructor schedules them.
        this.scheduler = Executors.newScheduledThreadPool(2);
        scheduleCollect();
        scheduleRetry();
    }

    /**
     * Synchronized so that concurrent first calls build only one manager; the context passed on
     * any later call is ignored.
     */
    public static synchronized CollectManager getInstance(Context context){
        if(instance == null){
            instance = new CollectManager(context);
        }

        return instance;
    }

    /**
     * 启动重试定时任务
     */
    private void scheduleRetry(){
        scheduler.scheduleAtFixedRate(() -> {

            // 重试队列为空 跳过
            if(cache.isRetryEmpty()){
                return;
            }

            LogUtils.log("log-collect", "retry queue size: " + cache.retryCount());
            // 未上报成功的放到retry队列
            CollectRecord record = cache.pollRetry();

            LogUtils.log("log-collect", "retry action:" + record.getProperties().getActionId() + " count:" + record.getRetryCount() + "  collect:" + record.toString());

            // 超过3天直接丢弃
            if (TimeUtils.currentTimeMillis() - Long.parseLong(record.getTimestamp()) > MAX_RETRY_AGE_MS) {
                LogUtils.log("log-collect", "retry collect " + record.getProperties().getActionId() + " report failed 超过 3天");
                // Saving here persists the queue without the record that was just polled and
                // dropped.
                cache.saveRetryQueue();
                return;
            }

            // 超过最大重试次数 60次 直接丢弃
            if(record.getRetryCount() >= MAX_RETRY_COUNT){
                LogUtils.log("log-collect", "retry collect " + record.getProperties().getActionId() + " report failed after " + MAX_RETRY_COUNT + " retries");
                cache.saveRetryQueue();
                return;
            }

            LogUploader.upload(context, record, new RetryCallback(this, record));

        }, 0, RETRY_INTERVAL_SECONDS, TimeUnit.SECONDS);
    }

    /**
     * 启动收集定时任务
     */
    private void scheduleCollect(){
        // Fixed rate with one record per run caps first-time uploads at about one per second,
        // however long the pending queue grows.
        scheduler.scheduleAtFixedRate(this::sendNextRecord, 0, COLLECT_INTERVAL_SECONDS, TimeUnit.SECONDS);
    }

    /**
     * 将有效的数据数据上报
     */
    private void sendNextRecord(){

        // 待收集队列为空 跳过
        if(cache.isPendingEmpty()){
            return;
        }

        // Locking the cache here and in enqueue keeps polling and adding pending records from
        // interleaving.
        synchronized (cache) {
            CollectRecord record = cache.pollPending();

            if (record != null) {
                LogUtils.log("log-collect", "collect:" + record.toString());
                LogUploader.upload(context, record, new RastarCollectHttpCallback() {
                    @Override
                    public void onSuccess(String s, RastarCollectHttpCallback.ResponseInfo info) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            int code = JsonUtils.getInt(jsonObject, "code");
                            // Any code other than 200 moves the record to the retry queue without
                            // raising its retry count, so its first retry starts from the count it
                            // already had.
                            if (code != 200) {
                                LogUtils.log("log-collect", "collect failed, need to add retry queue!");
                                // 上报数据失败放到重试队列
                                cache.addRetry(record);
                            } else {
                                LogUtils.log("log-collect", "collect " + record.getProperties().getActionId() + " report success");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A response body that is not valid JSON counts as a failure and is
                            // retried like a bad code.
                            cache.addRetry(record);
                        }
                    }

                    @Override
                    public void onFail(int i, String s) {
                        cache.addRetry(record);
                    }
                });
            }

        }
    }

    /**
     * 关闭定时任务
     */
    public void shutdown() {
        if (scheduler != null) {
            // shutdownNow stops both periodic tasks and interrupts a running one; the static
            // instance is kept, so getInstance keeps returning this stopped manager.
            scheduler.shutdownNow();
        }
    }


    /**
     * 将数据添加到待收集队列
     */
    public void enqueue(CollectRecord record) {
        synchronized (this.cache) {
            this.cache.addPending(record);
        }
    }

}

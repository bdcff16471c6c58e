/*
 * Keeps pending tracking events in memory, keyed by their time string, and mirrors them to an
 * encrypted JSON file under the app's files directory. It sends each event to the server through
 * ReportApi. Every addInfo, remove or addAll call queues a save. Saves and stored-report passes
 * share one FIFO queue, and each task runs on a new thread while a running flag lets only one run
 * at a time. reportStored first merges the file into memory, then dispatches every entry by its
 * trackEvent, and the callbacks call remove for the replies they treat as final.
 */
package com.dalterio.module.trackcore.report;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.dalterio.module.trackcore.RastarTrackHttpCallback;
import com.dalterio.module.trackcore.bean.PbChannelSdkDotOuterClass;
import com.dalterio.module.trackcore.bean.PbClientNetworkSonar;
import com.dalterio.module.trackcore.bean.PbDeviceActiveOuterClass;
import com.dalterio.module.trackcore.bean.PbRoleOuterClass;
import com.dalterio.module.trackcore.bean.PbSdkDotOuterClass;
import com.dalterio.module.trackcore.bean.PbSdkRunErrOuterClass;
import com.dalterio.module.trackcore.bean.PbSdkRunLogOuterClass;
import com.dalterio.module.trackcore.bean.PbTomorrowLoginLog;
import com.dalterio.module.trackcore.bean.TrackInfos;
import com.dalterio.module.trackcore.format.TrackCipher;
import com.dalterio.module.trackcore.format.TrackLog;
import com.dalterio.open.common.EncodeUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>埋点数据上报</p>
 */

public final class ReportCache implements Handler.Callback {

    /**
     * Package-private; the callbacks in this package read it when they send retry requests.
     */
    Context context;

    public ReportCache(Context context) {
        // Stores the application context instead of the one passed in, so keeping this object does
        // not hold on to a shorter-lived Context such as an Activity.
        this.context = context.getApplicationContext();
    }

    /**
     * TRACK_DIR is a folder under Context.getFilesDir(). CONFIG_FILE names the file inside it and
     * is also the second argument to both TrackCipher.encrypt and TrackCipher.decrypt, so renaming
     * it changes what decrypt receives for files already written.
     */
    private static final String TRACK_DIR = "rastar_track", CONFIG_FILE = "track.config";
    /**
     * Pending save and report tasks in FIFO order. Tasks are started only under this queue's own
     * monitor.
     */
    private final LinkedBlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<>();
    /**
     * Pending entries keyed by TrackInfos.getTime(); every access goes through
     * synchronized(trackInfos). Example: adding two entries whose time is "t1" keeps only the
     * first.
     */
    private final HashMap<String, TrackInfos> trackInfos = new HashMap<>();
    /**
     * True while a task's thread runs. Each task must set it back to false and call runNextTask,
     * or nothing queued after it ever starts.
     */
    private boolean running = false;
    private TrackInfos currentInfo;

    /**
     * Ignores null. An entry whose time is already present is dropped, yet a save is still queued.
     * scheduleSave runs while this lock is held, so the lock order is trackInfos, then taskQueue.
     */
    public void addInfo(                TrackInfos infos) {
        if (infos == null) {
            return; }
        synchronized (trackInfos) {
            if (!trackInfos.containsKey(infos.getTime())) {
                trackInfos.put(infos.getTime(), infos);
                TrackLog.log("input TrackInfo");
            }
            scheduleSave();
        } }
    /**
     * Removes by time key, so whatever entry holds that time goes, not only this instance. A
     * missing key changes nothing but still queues a save.
     */
    public void remove(                TrackInfos strategy) {
        if (strategy == null) {
            return; }
        synchronized (trackInfos) {
            trackInfos.remove(strategy.getTime());
            TrackLog.log("delete trackInfo");
            scheduleSave();
        } }
    /**
     * Applies the same first-wins rule as addInfo to each element and queues one save for the
     * whole batch. A null element throws NullPointerException at getTime, after earlier elements
     * were added but before any save is queued.
     */
    public void addAll(final Collection<TrackInfos> strategies) {
        if (strategies == null || strategies.isEmpty()) {
            return; }
        synchronized (trackInfos) {
            for (TrackInfos strategy : strategies) {
                String id = strategy.getTime();
                if (!trackInfos.containsKey(id)) {
                    trackInfos.put(id, strategy);
                }
            }
            scheduleSave();
        } }
    private TrackInfos getInfo(                String time) {
        synchronized (trackInfos) {
            return trackInfos.get(time);
        } }
    /**
     * Returns a snapshot taken under the lock, so callers can iterate it while other threads add
     * or remove entries.
     */
    private List<TrackInfos> copyInfos() {
        synchronized (trackInfos) {
            return new ArrayList<TrackInfos>(trackInfos.values());
        } }

    /**
     * Starts at most one task. If a task is running or the queue is empty it returns; otherwise it
     * sets running and gives the head of the queue to a new thread. The check and the flag update
     * share the taskQueue lock, so two callers cannot both start a task.
     */
    private void runNextTask() {
        synchronized (taskQueue) {
            if (running || taskQueue.isEmpty()) {
                return;   }

            running = true;
            Runnable task = taskQueue.poll();
            new Thread(task).start(); }

    }
    /**
     * Queues one pass that merges the file into memory and then sends every entry. Because it
     * shares the queue with saves, it never overlaps a file write queued before it.
     */
    public void reportStored() {
        enqueue(new Runnable() {
            @Override
            public void run() {
                // Entries from the file are merged into the map; an entry added in memory but
                // not yet written by a queued save is kept.
                loadFromFile();
                // Iterates a copy. A remove made during the loop only queues a save, and that save
                // runs after this task finishes.
                List<TrackInfos> storedList = copyInfos();
                TrackLog.log("read storage trackInfo size:"+storedList.size());

                if (storedList.size() != 0) {
                    for (final TrackInfos stored : storedList) {
                        report(stored);
                    }
                }
                // Frees the queue and starts the next task; without these two lines every later
                // save and report would stay queued.
                running = false;
                runNextTask();
            }
        });
    }
    /**
     * Switches on trackEvent. Each case decodes the matching base64 protobuf field only to log it,
     * then passes the entry and a callback to the matching ReportApi call. An event that matches
     * no case sends nothing and leaves the entry cached. A null trackEvent makes the switch throw
     * NullPointerException.
     */
    public void report(final                    TrackInfos infos) {
        if (infos == null) {
            return;
        }
        switch (infos.getTrackEvent()) {
            case "active":
                // The decode has its own try in every case, so a payload that fails to parse only
                // prints a stack trace and the request is still sent.
                try { PbDeviceActiveOuterClass.PbDeviceActive pbDeviceActive =
                            PbDeviceActiveOuterClass.PbDeviceActive.parseFrom(EncodeUtils.base64Decode(infos.getDeviceActiveInfoStr()));
                    TrackLog.log("init collect:" + pbDeviceActive);
                } catch (Exception e) { e.printStackTrace(); }
                ReportApi.reportDeviceActive(context, infos, new InitCollectCallback(this, infos));
                break;
            case "sdkDot":
                // 节点埋点
                try {
                    PbSdkDotOuterClass.PbSdkDot pbSdkDot = PbSdkDotOuterClass.PbSdkDot.parseFrom(EncodeUtils.base64Decode(infos.getSdkDotInfoStr()));
                    TrackLog.log("node collect:" + pbSdkDot);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ReportApi.reportSdkDot(context, infos, new NodeCallback(this, infos));
                break;
            case "sdkRuning":
                // 运行日志埋点
                try {
                    PbSdkRunLogOuterClass.PbSdkRunLog pbSdkRunLog = PbSdkRunLogOuterClass.PbSdkRunLog.parseFrom(EncodeUtils.base64Decode(infos.getSdkRunLogInfoStr()));
                    TrackLog.log("Running collect:" + pbSdkRunLog);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ReportApi.reportRunLog(context, infos, new RunLogCallback(this, infos));
                break;
            case "sdkRunError":
                //运行错误日志埋点
                try {
                    PbSdkRunErrOuterClass.PbSdkRunErr pbSdkRunErr = PbSdkRunErrOuterClass.PbSdkRunErr.parseFrom(EncodeUtils.base64Decode(infos.getSdkRunErrInfoStr()));
                    TrackLog.log("Runrror collect:" + pbSdkRunErr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ReportApi.reportRunError(context, infos, new RunErrCallback(this, infos));
                break;
            case "role":
                // 角色信息上报
                try {
                    PbRoleOuterClass.PbRole pbRole = PbRoleOuterClass.PbRole.parseFrom(EncodeUtils.base64Decode(infos.getRoleInfoStr()));
                    TrackLog.log("role report:" + pbRole);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ReportApi.reportRole(context, infos, new RoleCallback(this, infos));
                break;

            case "tomorrow_login":
                // 次日登录上报
                try {
                    PbTomorrowLoginLog.PbTomorrowLgoinLog tomorrowLgoinLog = PbTomorrowLoginLog.PbTomorrowLgoinLog.parseFrom(EncodeUtils.base64Decode(infos.getSdkTomorrowLoginLogStr()));
                    TrackLog.log("Tomorrow login collect:" + tomorrowLgoinLog);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ReportApi.reportTomorrowLogin(context, infos, new TomorrowLoginCallback(this, infos));
                break;

            case "network_sonar":
                // 客户端网络Sonar上报
                try {
                    PbClientNetworkSonar.PbClientNetWorkSonar clientNetWorkSonar = PbClientNetworkSonar.PbClientNetWorkSonar.parseFrom(EncodeUtils.base64Decode(infos.getSdkClientNetworkSonarStr()));
                    TrackLog.log("PbClientNetworkSonar collect:" + clientNetWorkSonar);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Network sonar entries get an inline callback that removes the entry on every
                // reply and on onFail, so they are never retried. Only a body that is not valid
                // JSON keeps the entry cached.
                ReportApi.reportNetworkSonar(context, infos, new RastarTrackHttpCallback() {
                    @Override
                    public void onSuccess(String data) throws JSONException {
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            if (jsonObject.has("code") && jsonObject.getInt("code") == 200) {
                                remove(infos);
                                TrackLog.log("PbClientNetworkSonar collect: report success!");
                            } else {
                                remove(infos);
                                TrackLog.log("PbClientNetworkSonar report onFail-->删除数据");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                    @Override
                    public void onFail(int code, String errorMsg) {
                        remove(infos);
                        TrackLog.log("PbClientNetworkSonar report onFail-->code:" + code + " errorMsg:" + errorMsg + "删除数据");
                    }
                });

                break;
            case "channel_sdk_dot":
                // 渠道SDK数据上报
                try {
                    PbChannelSdkDotOuterClass.PbChannelSdkDot channelSdkDot = PbChannelSdkDotOuterClass.PbChannelSdkDot.parseFrom(EncodeUtils.base64Decode(infos.getChannelSdkDotStr()));
                    TrackLog.log("channel sdk dot collect:" + channelSdkDot);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Channel SDK entries use the same drop-on-any-outcome handling as network sonar.
                ReportApi.reportChannelSdkDot(context, infos, new RastarTrackHttpCallback() {
                    @Override
                    public void onSuccess(String data) throws JSONException {
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            if (jsonObject.has("code") && jsonObject.getInt("code") == 200) {
                                remove(infos);
                                TrackLog.log("reqChannelSdkDot collect: report success!");
                            } else {
                                remove(infos);
                                TrackLog.log("reqChannelSdkDot report onFail-->删除数据");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFail(int code, String errorMsg) {
                        remove(infos);
                        TrackLog.log("reqChannelSdkDot report onFail-->code:" + code + " errorMsg:" + errorMsg + "删除数据");
                    }
                });

                break;
        }
    }
    /**
     * Builds one JSON object keyed by time, writing only the non-empty string fields under the
     * names fromJson reads. A null or empty map gives "", and so does any null value. An exception
     * part-way returns the entries built so far.
     */
    private String toJson(HashMap<String, TrackInfos> infos) {
        if (infos == null || infos.isEmpty()) {
            return "";
        }
        JSONObject json = new JSONObject();
        try {
            final Iterator<String> iterator = infos.keySet().iterator();
            while (iterator.hasNext()) {
                String time = iterator.next();
                TrackInfos info = infos.get(time);
                if (info == null) {
                    return "";
                }
                JSONObject root = new JSONObject();
                // Empty fields are skipped, so after a round trip through fromJson their setters
                // are never called.
                if (!TextUtils.isEmpty(info.getTrackEvent())) {
                    root.put("trackEvent", info.getTrackEvent());
                }
                if (!TextUtils.isEmpty(info.getGyroInfoStr())) {
                    root.put("gyroInfoStr", info.getGyroInfoStr());
                }
                if (!TextUtils.isEmpty(info.getBasicInfoStr())) {
                    root.put("basicInfoStr", info.getBasicInfoStr());
                }
                if (!TextUtils.isEmpty(info.getDeviceActiveInfoStr())) {
                    root.put("deviceActiveInfoStr", info.getDeviceActiveInfoStr());
                }
                if (!TextUtils.isEmpty(info.getRoleInfoStr())) {
                    root.put("roleInfoStr", info.getRoleInfoStr());
                }
                if (!TextUtils.isEmpty(info.getSdkDotInfoStr())) {
                    root.put("sdkDotInfoStr", info.getSdkDotInfoStr());
                }
                if (!TextUtils.isEmpty(info.getSdkRunErrInfoStr())) {
                    root.put("sdkRunErrInfoStr", info.getSdkRunErrInfoStr());
                }
                if (!TextUtils.isEmpty(info.getSdkRunLogInfoStr())) {
                    root.put("sdkRunLogInfoStr", info.getSdkRunLogInfoStr());
                }
                if (!TextUtils.isEmpty(info.getTime())) {
                    root.put("time", info.getTime());
                }
                if (!TextUtils.isEmpty(info.getSdkTomorrowLoginLogStr())) {
                    root.put("sdkTomorrowLoginLogStr", info.getSdkTomorrowLoginLogStr());
                }
                if (!TextUtils.isEmpty(info.getSdkClientNetworkSonarStr())) {
                    root.put("sdkClientNetworkSonarStr", info.getSdkClientNetworkSonarStr());
                }
                if (!TextUtils.isEmpty(info.getAppId())) {
                    root.put("appId", info.getAppId());
                }
                if (!TextUtils.isEmpty(info.getCchId())) {
                    root.put("cchId", info.getCchId());
                }
                if (!TextUtils.isEmpty(info.getChannelSdkDotStr())) {
                    root.put("channelSdkDotStr", info.getChannelSdkDotStr());
                }
                // The map key becomes the outer key, while the entry's own time is also stored
                // inside as "time".
                json.put(time, root);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return json.toString(); }
    /**
     * Creates one TrackInfos per key, calling a setter only for the fields that are present.
     * Example: {"t1":{"trackEvent":"role","time":"t1"}} gives key "t1" mapped to an entry with
     * trackEvent "role". A key whose value is not an object stops the loop, and the entries read
     * before it are returned.
     */
    private Map<String, TrackInfos> fromJson(JSONObject json) {
        Iterator<String> iterator = json.keys();
        HashMap<String, TrackInfos> trackInfos = new HashMap<>();
        try{
            while (iterator.hasNext()) {
                TrackInfos info = new TrackInfos();
                String time = iterator.next();
                JSONObject root = json.getJSONObject(time);

                if (root.has("trackEvent")) {
                    info.setTrackEvent(root.getString("trackEvent"));
                }
                if (root.has("gyroInfoStr")) {
                    info.setGyroInfoStr(root.getString("gyroInfoStr"));
                }
                if (root.has("basicInfoStr")) {
                    info.setBasicInfoStr(root.getString("basicInfoStr"));
                }
                if (root.has("deviceActiveInfoStr")) {
                    info.setDeviceActiveInfoStr(root.getString("deviceActiveInfoStr"));
                }
                if (root.has("roleInfoStr")) {
                    info.setRoleInfoStr(root.getString("roleInfoStr"));
                }
                if (root.has("sdkDotInfoStr")) {
                    info.setSdkDotInfoStr(root.getString("sdkDotInfoStr"));
                }
                if (root.has("sdkRunErrInfoStr")) {
                    info.setSdkRunErrInfoStr(root.getString("sdkRunErrInfoStr"));
                }
                if (root.has("sdkRunLogInfoStr")) {
                    info.setSdkRunLogInfoStr(root.getString("sdkRunLogInfoStr"));
                }
                if (root.has("time")) {
                    info.setTime(root.getString("time"));
                }
                if (root.has("sdkTomorrowLoginLogStr")) {
                    info.setSdkTomorrowLoginLogStr(root.getString("sdkTomorrowLoginLogStr"));
                }
                if (root.has("sdkClientNetworkSonarStr")) {
                    info.setSdkClientNetworkSonarStr(root.getString("sdkClientNetworkSonarStr"));
                }
                if (root.has("appId")) {
                    info.setAppId(root.getString("appId"));
                }
                if (root.has("cchId")) {
                    info.setCchId(root.getString("cchId"));
                }
                if (root.has("channelSdkDotStr")) {
                    info.setChannelSdkDotStr(root.getString("channelSdkDotStr"));
                }
                trackInfos.put(time, info);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return trackInfos; }
    /**
     * Creates the file empty when it is absent, so the exists() checks in writeToFile and
     * loadFromFile pass on first use. A creation failure is only logged, and the File is returned
     * anyway.
     */
    private File getConfigFile() {
        final File configFile = new File(getTrackDir() + File.separator + CONFIG_FILE);
        try {
            if (!configFile.exists()) {
                configFile.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } return configFile; }
    /**
     * Creates the track folder under the app's files directory when it is missing.
     */
    private String getTrackDir() {
        final File trackDir = new File(context.getFilesDir() + File.separator + TRACK_DIR);
        try {
            if (!trackDir.exists() && !trackDir.isFile()) {
                trackDir.mkdirs(); }
            return trackDir.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace(); }

        return null;    }
    /**
     * Ignores null. The queue is unbounded, so put only blocks at Integer.MAX_VALUE entries. The
     * start attempt after it does nothing while another task runs.
     */
    private void enqueue(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        synchronized (taskQueue) {
            try { taskQueue.put(runnable); } catch (InterruptedException e) { e.printStackTrace();  }
        }
        runNextTask(); }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    /**
     * Encrypts the snapshot's JSON and overwrites the file, since append is false, so the file
     * holds only the last saved map. It writes nothing if the file still does not exist.
     */
    private void writeToFile(HashMap<String, TrackInfos> data) {
        try {
            final String json = toJson(data);
            final String encrypted = TrackCipher.encrypt(json, CONFIG_FILE);
            final File configFile = getConfigFile();
            if (configFile.exists()) {
                final FileWriter fw = new FileWriter(configFile.getAbsolutePath(), false);
                try {
                    fw.write(encrypted);
                } finally {
                    fw.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();   }
    }
    /**
     * Reads the whole file, decrypts and parses it, then adds each stored entry whose time key is
     * not in memory yet. Lines are joined without separators before decrypt. An empty file, empty
     * decrypted text or invalid JSON leaves the map unchanged.
     */
    private void loadFromFile() {
        File config = getConfigFile();
        if (config.exists()) {
            String content = "";
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new FileReader(getConfigFile()));
                String line = null;
                while ((line = reader.readLine()) != null) {
                    content += line;
                }
                reader.close();

            } catch (Exception e) {
                e.printStackTrace();

            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }   }   }
            // A read failure part-way leaves content holding only what was read before it, and
            // that partial text is still passed to decrypt.
            if (!content.equals("")) {
                try {
                    final String decrypted = TrackCipher.decrypt(content, CONFIG_FILE);
                    if (!TextUtils.isEmpty(decrypted)) {
                        final JSONObject json = new JSONObject(decrypted);
                        synchronized (trackInfos) {
                            // The merge happens under one lock, so no reader sees a
                            // half-loaded map. Entries already in memory are kept.
                            for (Map.Entry<String, TrackInfos> entry : fromJson(json).entrySet()) {
                                if (!trackInfos.containsKey(entry.getKey())) {
                                    trackInfos.put(entry.getKey(), entry.getValue());
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The copy is taken when the task runs, not when it is queued. Several queued saves each write
     * the map as it stands at that moment, and the last one decides the file. Exceptions are only
     * logged, and running is reset either way so the queue keeps moving.
     */
    private void scheduleSave() {
        enqueue(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            HashMap<String, TrackInfos> dataToSave;
                            synchronized (trackInfos) {
                                dataToSave = new HashMap<>(trackInfos);
                            }
                            TrackLog.log("storage trackInfo size:"+dataToSave.size());

                            writeToFile(dataToSave);
                        } catch (Exception e) { e.printStackTrace(); }
                        running = false;
                        runNextTask(); }  }); }
}

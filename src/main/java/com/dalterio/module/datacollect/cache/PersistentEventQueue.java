/*
 * Keeps two in-memory FIFO queues of CollectRecord: a pending queue that lives only in memory, and
 * a retry queue mirrored as a JSON array in rsCol/track.config under the app's files directory.
 * The constructor replaces the retry queue with the file's contents, so retry records outlive the
 * process. addRetry rewrites the whole file on each call, but pollRetry does not, so
 * saveRetryQueue must be called after polling or the removed records reappear on the next load.
 */
package com.dalterio.module.datacollect.cache;

import android.content.Context;

import com.dalterio.framework.log.LogUtils;
import com.dalterio.module.datacollect.model.CollectRecord;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 持久化消息队列
 */
public class PersistentEventQueue {
	private static final String DIR_NAME = "rsCol";
	private static final String FILE_NAME = "track.config";
	// 待上传队列
	private LinkedBlockingQueue<CollectRecord> pendingQueue;
	// 重试队列
	private LinkedBlockingQueue<CollectRecord> retryQueue; 

	private Context context;
	public PersistentEventQueue(Context context) {
		this.context = context;
		pendingQueue = new LinkedBlockingQueue<>();
		retryQueue = new LinkedBlockingQueue<>();
		// This replaces the empty retry queue created just above; a missing, empty or unreadable
		// file leaves an empty queue.
		loadRetryQueue();
	}

	private void loadRetryQueue() {
		File f = getConfigFile();
		retryQueue = readQueue(f.getAbsolutePath());
	}

	public void addPending(CollectRecord msg) {
		pendingQueue.add(msg);
	}

	/**
	 * Every add rewrites the whole file, so the cost grows with the queue length.
	 */
	public void addRetry(CollectRecord msg) {
		retryQueue.add(msg);
		saveRetryQueue();
	}

	public CollectRecord pollPending() {
		return pendingQueue.poll();
	}

	/**
	 * Only memory changes here; the record stays in the file until saveRetryQueue runs.
	 */
	public CollectRecord pollRetry() {
		return retryQueue.poll();
	}

	public int pendingCount() {
		return pendingQueue.size();
	}

	public int retryCount() {
		return retryQueue.size();
	}

	public boolean isPendingEmpty() {
		return pendingQueue.isEmpty();
	}

	public boolean isRetryEmpty() {
		return retryQueue.isEmpty();
	}

	public void saveRetryQueue() {
		File file = getConfigFile();
		writeQueue(retryQueue,file.getAbsolutePath());
	}


	/**
	 * Creates the rsCol directory when it is missing; the result of mkdirs is not checked.
	 */
	private String getDirPath() {
		File file = new File(context.getFilesDir() + File.separator + DIR_NAME);
		try {
			if (!file.exists()) {
				if (!file.isFile()) {
					file.mkdirs();
				}
			}
			return file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * An absent file is created empty, so readQueue sees zero characters on a first run and
	 * returns an empty queue instead of failing.
	 */
	private File getConfigFile() {
		File file = new File(getDirPath() + File.separator + FILE_NAME);
		try {
			if (!file.exists()) {// 不存在的情况下：
				file.createNewFile();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return file;
	}

	/**
	 * Serialises each record with CollectRecord.toJson in queue order and overwrites the file with
	 * the array, indented by 4.
	 */
	private static void writeQueue(LinkedBlockingQueue<CollectRecord> rc, final String filePath) {
		JSONArray jsonArray = new JSONArray();
		for (CollectRecord t : rc) {
			jsonArray.put(CollectRecord.toJson(t));
		}
		LogUtils.print("log-collect","\u5199\u5165\u961f\u5217\uff1a"+jsonArray.toString());

		try (BufferedWriter writer = new BufferedWriter(new FileWriter(filePath));) {
			writer.write(jsonArray.toString(4));
		} catch (IOException | JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Lines are joined without separators before parsing. Elements for which fromJson returns null
	 * are skipped. On a parse error, records added before the bad element are still returned.
	 */
	public static LinkedBlockingQueue<CollectRecord> readQueue(final String filePath) {
		LinkedBlockingQueue<CollectRecord> tuples = new LinkedBlockingQueue<>();
		try (BufferedReader br = new BufferedReader(new FileReader(filePath));) {
			StringBuilder sb = new StringBuilder();

			String line;
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
			if (sb.length() == 0) {
				return tuples;
			}
			LogUtils.print("log-collect","\u91cd\u8bd5\u961f\u5217\u5185\u5bb9\uff1a"+sb.toString());

			JSONArray jsonArray = new JSONArray(sb.toString());

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject object = jsonArray.getJSONObject(i);
				CollectRecord tuple = CollectRecord.fromJson(object);
				if (tuple != null) {
					tuples.add(tuple);
				}
			}
		} catch (IOException | JSONException e) {
			e.printStackTrace();
		}
		return tuples;
	}
}

/*
 * Downloads a URL with OkHttp into name.tmp and renames it to the final name only after the body
 * is fully written, so a paused download keeps its bytes and a later call resumes with a Range
 * header. One shared instance maps each URL to its running Call: a new download of the same URL
 * cancels the old one, pause removes and cancels, and finish reports only for a call still
 * registered and not canceled. onStart runs on the caller's thread; progress and the final result
 * are posted to the main thread.
 */
package com.dalterio.open.main;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 基于OkHttp的文件下载，回调在主线程。未下完的内容保存在 "文件名.tmp"，
 * pause后再次download同一文件时从已下载处继续（Range请求）。
 */
public class OpenDownloadUtils {

    private static final String TMP_SUFFIX = ".tmp";
    /** 进度回调最小间隔（毫秒） */
    private static final long PROGRESS_INTERVAL_MS = 300;

    private static volatile OpenDownloadUtils instance;

    /**
     * Bound to the main looper, so every callback except onStart runs on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** 进行中的下载，按地址 */
    private final Map<String, Call> calls = new HashMap<>();

    private OpenDownloadUtils() {
    }

    public static OpenDownloadUtils getInstance() {
        if (instance == null) {
            synchronized (OpenDownloadUtils.class) {
                if (instance == null) {
                    instance = new OpenDownloadUtils();
                }
            }
        }
        return instance;
    }

    /**
     * 下载到应用外部文件目录的Download下（不可用时为内部files目录）
     *
     * @param fileName 保存的文件名
     * @param url      下载地址
     */
    public void download(Context context, String fileName, final String url, final OpenDownLoadCallBack callBack) {
        // Null when shared storage isn't available, hence the fallback to internal files.
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        dir.mkdirs();
        final File target = new File(dir, fileName);
        final File tmp = new File(dir, fileName + TMP_SUFFIX);
        // length is 0 for a missing file, so a fresh download sends no Range header.
        final long downloaded = tmp.length();

        Request.Builder builder = new Request.Builder().url(url);
        if (downloaded > 0) {
            // With 1048576 bytes already saved, this asks for bytes=1048576- , the rest of the
            // file.
            builder.header("Range", "bytes=" + downloaded + "-");
        }
        Call call = OpenHttpUtils.client().newCall(builder.build());
        synchronized (calls) {
            // The displaced call is canceled and no longer in the map, so finish stays silent for
            // it.
            Call old = calls.put(url, call);
            if (old != null) {
                old.cancel();
            }
        }
        callBack.onStart();
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Also runs when a call is canceled by pause or a newer download; finish drops
                // that case.
                finish(url, call, callBack, null, String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // A non-2xx reply such as 404 fails without touching the tmp file.
                    if (!response.isSuccessful() || response.body() == null) {
                        finish(url, call, callBack, null, "Http Error! " + response.code() + " " + response.message());
                        return;
                    }
                    // 206表示服务端接受了续传，否则从头写
                    boolean append = response.code() == 206;
                    // On 200 the server ignored the range and sent the whole body, so the tmp file
                    // is rewritten from the start.
                    long current = append ? downloaded : 0;
                    long length = response.body().contentLength();
                    // For 206 the length counts only the remaining bytes: 400 saved plus 600 sent
                    // gives a total of 1000; an unknown length of -1 keeps total at -1 and percent
                    // at 0.
                    long total = length < 0 ? -1 : current + length;
                    long start = SystemClock.elapsedRealtime();
                    long startBytes = current;
                    // Starting at 0 makes the first chunk report at once, since uptime is already
                    // past 300 ms.
                    long lastReport = 0;
                    InputStream in = response.body().byteStream();
                    FileOutputStream out = new FileOutputStream(tmp, append);
                    try {
                        byte[] buffer = new byte[8192];
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                            current += read;
                            long now = SystemClock.elapsedRealtime();
                            if (now - lastReport >= PROGRESS_INTERVAL_MS) {
                                lastReport = now;
                                // Speed counts only this session's bytes: 500000 bytes over 2000
                                // ms gives 250000 bytes per second; Math.max avoids dividing by a
                                // zero interval.
                                long speed = (current - startBytes) * 1000 / Math.max(1, now - start);
                                progress(callBack, current, total, speed);
                            }
                        }
                    } finally {
                        out.close();
                    }
                    long speed = (current - startBytes) * 1000 / Math.max(1, SystemClock.elapsedRealtime() - start);
                    // Passing current as total makes the last report 100 percent even when the
                    // length was unknown.
                    progress(callBack, current, current, speed);
                    if (target.exists()) {
                        // Clears an older file with the same name before the rename.
                        target.delete();
                    }
                    if (!tmp.renameTo(target)) {
                        // On a failed rename the complete data stays in the tmp file.
                        finish(url, call, callBack, null, "rename fail: " + target);
                        return;
                    }
                    finish(url, call, callBack, target, null);
                } catch (IOException e) {
                    // Also reached when pause cancels during the read loop; finish drops it
                    // because the call is canceled.
                    finish(url, call, callBack, null, String.valueOf(e.getMessage()));
                } finally {
                    // Closing the response releases the body stream and connection, on every early
                    // return too.
                    response.close();
                }
            }
        });
    }

    /**
     * 暂停下载，已下载部分保留，不再回调
     */
    public void pause(String url) {
        Call call;
        synchronized (calls) {
            // Removing before canceling means a result racing in is dropped by the map check in
            // finish.
            call = calls.remove(url);
        }
        if (call != null) {
            call.cancel();
        }
    }

    private void progress(final OpenDownLoadCallBack callBack, final long current, final long total, final long speed) {
        // 250 of 1000 bytes gives 25.0; a total of 0 or -1 gives 0.
        final float percent = total > 0 ? current * 100f / total : 0f;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onLoading(current, total, speed, percent);
            }
        });
    }

    /**
     * 结束一次下载；已被pause取消的下载不回调
     */
    private void finish(String url, Call call, final OpenDownLoadCallBack callBack, final File file, final String error) {
        synchronized (calls) {
            // isCanceled catches pause and replacement; the map check also catches a pause that
            // removed the call before canceling it.
            if (call.isCanceled() || calls.get(url) != call) {
                return;
            }
            calls.remove(url);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (file != null) {
                    callBack.onSuccess(file);
                } else {
                    callBack.onFail(error);
                }
            }
        });
    }

    /**
     * 下载回调
     */
    public interface OpenDownLoadCallBack {
        void onStart();

        void onSuccess(File file);

        /**
         * @param current 已下载字节数
         * @param total   总字节数，未知为-1
         * @param speed   速度（字节/秒）
         * @param percent 百分比 0~100
         */
        void onLoading(long current, long total, long speed, float percent);

        void onFail(String msg);
    }
}

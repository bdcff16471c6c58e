/*
 * Loads bitmaps from URLs off the calling thread and delivers each result back to that thread's
 * looper through a callback. loadImage turns the URL into a cache key. A two-thread pool then
 * checks the in-memory LRU cache, or downloads on a miss and tries a second time if the first
 * attempt yields null. It posts success or failure to a Handler bound to the caller's looper.
 * Downloaded bitmaps are written to the disk cache under the same key and then added to memory.
 * shutdown stops the pool, and a later loadImage builds a new one.
 */
package com.dalterio.framework.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.LruCache;

import com.dalterio.open.main.ServerRedirect;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncImageLoader {

    /**
     * Keyed by the sanitized URL. Capacity is counted in bytes, because sizeOf reports each
     * bitmap's row bytes times its height.
     */
    private LruCache<String, Bitmap> memoryCache;
    private DiskCache diskCache;
    private ExecutorService executor = null;


    public AsyncImageLoader(Context context) {
        // maxMemory returns a long, so it is clamped to the int range before the cast. For
        // example, a 256 MB heap gives a 32 MB cache.
        int maxMemory = (int) Math.min(Runtime.getRuntime().maxMemory(), Integer.MAX_VALUE);
        int cacheSize = maxMemory / 8;
        memoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getRowBytes() * value.getHeight();
            }
        };

        diskCache = new DiskCache(context);
    }

    /**
     * Keeps the first bitmap stored for a key; a null bitmap or an already present key is ignored.
     */
    private void putToMemory(String key, Bitmap bitmap) {
        if (getFromMemory(key) == null && bitmap != null) {
            memoryCache.put(key, bitmap);
        }
    }

    /**
     * Created lazily with two worker threads, so at most two loads run at once. shutdown clears
     * this field, so the next call builds a fresh pool.
     */
    private ExecutorService getExecutor() {
        if (executor == null) {
            synchronized (ExecutorService.class) {
                if (executor == null) {
                    executor = Executors.newFixedThreadPool(2);
                }
            }
        }
        return executor;
    }

    /**
     * Returns null on any exception, including an 8-second connect or read timeout. It also
     * returns null when BitmapFactory cannot decode the stream. The connection is disconnected in
     * every case.
     */
    private Bitmap downloadBitmap(String urlString) {

        HttpURLConnection urlConnection = null;
        try {
            // The given URL passes through ServerRedirect.mapUrl before the connection is opened.
            final URL url = new URL(ServerRedirect.mapUrl(urlString));
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(8000);
            urlConnection.setReadTimeout(8000);
            urlConnection.setDoInput(true);
            return BitmapFactory.decodeStream(urlConnection.getInputStream());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return null;
    }

    private Bitmap getFromMemory(String key) {
        return memoryCache.get(key);
    }

    /**
     * 加载图片
     *
     * @param urlString
     * @param callback
     */
    public void loadImage(final String urlString, final LoadCallback callback) {

        if (TextUtils.isEmpty(urlString))
            return;
        final String key = urlString.replaceAll("[^\\w]", "");

        // Bound to the calling thread's looper so callbacks run there. what 0 carries the bitmap
        // to onLoaded and what 1 triggers onError.
        Handler handler = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                        callback.onLoaded((Bitmap) msg.obj, urlString);
                        break;
                    case 1:
                        callback.onError("AsyncImageLoader load image fail.", urlString);
                        break;
                }
            }
        };

        getExecutor().execute(new Runnable() {

            @Override
            public void run() {
                // One Message is obtained per task and sent once along each branch.
                Message msg = handler.obtainMessage();
                Bitmap bitmap = getCachedBitmap(key);
                if (bitmap != null) {
                    msg.obj = bitmap;
                    msg.what = 0;
                    handler.sendMessage(msg);
                    // Returning here keeps a memory hit from being downloaded or saved again.
                    return;
                }

                bitmap = downloadBitmap(urlString);
                if (bitmap != null) {
                    msg.what = 0;
                    msg.obj = bitmap;
                    // The result is posted before the disk write, so the callback may run before
                    // the file exists.
                    handler.sendMessage(msg);
                    try {
                        diskCache.save(key, bitmap);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    putToMemory(key, bitmap);
                } else {
                    // A second download attempt is made before failure is reported.
                    bitmap = downloadBitmap(urlString);
                    if (bitmap == null) {
                        msg.what = 1;
                        handler.sendMessage(msg);
                    } else {
                        msg.what = 0;
                        msg.obj = bitmap;
                        handler.sendMessage(msg);
                        try {
                            diskCache.save(key, bitmap);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        putToMemory(key, bitmap);
                    }
                }
            }

        });
    }

    /**
     * Looks only in memory; the disk cache is written on this path but not read.
     */
    private Bitmap getCachedBitmap(String key) {
        if (getFromMemory(key) != null) {
            return getFromMemory(key);
        } else {
            return null;
        }
    }

    /**
     * shutdownNow interrupts running tasks, and queued tasks never run, so their callbacks are
     * never called.
     */
    public synchronized void shutdown() {
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    public interface LoadCallback {
        void onLoaded(Bitmap bitmap, String url);

        void onError(String msg, String url);
    }


    /**
     * Keeps one file per key inside the CACHE_DIR subfolder of the app's internal cache directory.
     */
    class DiskCache {

        private static final String CACHE_DIR = "RSImageTemp";
        private String externalDir = Environment.getExternalStorageDirectory().getPath();
        private String cacheDir = null;

        DiskCache(Context context) {
            cacheDir = context.getCacheDir().getPath();
        }

        String getDirPath() {
            return cacheDir + File.separator + CACHE_DIR;
        }

        boolean exists(String key) {
            File file = new File(getDirPath() + File.separator + key);
            return file.exists();
        }

        public long getFileSize(String key) {
            File file = new File(getDirPath() + File.separator + key);
            return file.length();
        }

        void save(String key, Bitmap bitmap) throws IOException {
            if (bitmap == null)
                return;

            String fileDir = getDirPath();

            File dir = new File(fileDir);
            if (!dir.exists()) {
                dir.mkdir();
            }

            File newPath = new File(fileDir + File.separator + key);
            newPath.createNewFile();

            FileOutputStream moutputstream = new FileOutputStream(newPath);

            // PNG output ignores the quality value, while JPEG is written at maximum quality.
            if (key.endsWith("png"))
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, moutputstream);
            else
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, moutputstream);

            moutputstream.flush();
            moutputstream.close();
        }

        /**
         * Deletes the files directly inside the folder, then the folder itself; does nothing if
         * the folder is absent.
         */
        public void clear() {
            File file = new File(getDirPath());
            if (!file.exists())
                return;

            if (file.isDirectory()) {
                String[] children = file.list();
                for (int i = 0; i < children.length; i++) {
                    new File(file, children[i]).delete();
                }
            }
            file.delete();
        }

        /**
         * Yields null if the file is missing or cannot be decoded.
         */
        Bitmap load(String key) {
            String uri = getDirPath() + File.separator + key;
            return BitmapFactory.decodeFile(uri);
        }
    }
}

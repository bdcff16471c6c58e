/*
 * Delivers a freshly formatted time string to a callback, once at the start and then once a
 * minute, on the main thread. startCountdown builds a self-reposting Runnable per callback and
 * records it in TICKERS, cancelling any earlier Runnable for the same callback first. The Runnable
 * stops reposting and drops its entry once an Activity context is finishing or destroyed. TICKERS
 * holds callbacks through weak keys and is guarded by its own monitor.
 */
package com.dalterio.framework.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Description: 持续刷新“上次登录时间”文本
 *
 * 开始后立即回调一次，之后每分钟回调一次新的文本（规则同 TimeFormatter）。同一个回调再次开始时
 * 先停掉上一次；所在 Activity 结束后不再刷新。回调都在主线程。
 **/
public class CountdownUtils {

    private static final long INTERVAL = 60 * 1000L;

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    /** 每个回调当前的刷新任务 */
    private static final Map<Callback, Runnable> TICKERS = new WeakHashMap<>();

    /**
     * @Description: 开始刷新
     * @param context 上下文，为 Activity 时随其结束而停止
     * @param time 上次登录时间，毫秒
     * @param callback 每次刷新的回调
     **/
    public static void startCountdown(final Context context, final long time, final Callback callback) {
        if (callback == null) {
            return;
        }
        synchronized (TICKERS) {
            // Cancelling the previous ticker keeps one live ticker per callback. Without this, a
            // restart would tick twice a minute.
            Runnable old = TICKERS.remove(callback);
            if (old != null) {
                MAIN_HANDLER.removeCallbacks(old);
            }
            Runnable ticker = new Runnable() {
                @Override
                public void run() {
                    if (context instanceof Activity && (((Activity) context).isFinishing()
                            || ((Activity) context).isDestroyed())) {
                        synchronized (TICKERS) {
                            TICKERS.remove(callback);
                        }
                        return;
                    }
                    callback.onTick(TimeFormatter.format(time));
                    MAIN_HANDLER.postDelayed(this, INTERVAL);
                }
            };
            TICKERS.put(callback, ticker);
            // On the main thread the first tick runs synchronously, still inside the lock. From
            // other threads it is posted, so it arrives a little later.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                ticker.run();
            } else {
                MAIN_HANDLER.post(ticker);
            }
        }
    }

    /**
     * 刷新回调
     */
    public interface Callback {
        void onTick(String show);
    }
}

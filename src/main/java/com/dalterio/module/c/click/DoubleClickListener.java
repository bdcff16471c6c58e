/*
 * Turns clicks into single- and double-click callbacks: every click except the second reports a
 * single click at once, and a task posted 300 ms later reports a double click if the count is then
 * exactly two, then resets the count.
 */
package com.dalterio.module.c.click;

import android.os.Handler;
import android.view.View;

public class DoubleClickListener implements View.OnClickListener {

    private DoubleClickCallback callback;
    private static int CLICK_INTERVAL = 300; // 双击的时间间隔
    private Handler handler;
    private int clickCount = 0;

    public DoubleClickListener(DoubleClickCallback callback) {
        this.callback = callback;
        handler = new Handler();
    }

    @Override
    public void onClick(View v) {
        clickCount++;
        if (clickCount != 2) {
            callback.onSingleClick();
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (clickCount == 2) {
                    callback.onDoubleClick();
                }
                // The first task to run cancels the others still queued, so two quick clicks give
                // one single callback followed by one double callback.
                handler.removeCallbacksAndMessages(null);
                clickCount = 0;
            }
        }, CLICK_INTERVAL);
    }

    public interface DoubleClickCallback {
        void onSingleClick();

        void onDoubleClick();
    }
}

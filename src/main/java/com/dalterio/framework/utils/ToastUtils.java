/*
 * Shows short toasts from any thread, switching to the main looper when needed. An optional
 * offset, set once through setGravity, is stored in static fields and applied to every later
 * toast.
 */
package com.dalterio.framework.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Description: 短提示。可在任意线程调用，非主线程时转到主线程显示。
 **/
public class ToastUtils {

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    /** 偏移是否已设置；未设置时用系统默认位置 */
    private static boolean offsetSet = false;
    private static int xOffset = 0;
    private static int yOffset = 0;

    /**
     * @Description: 设置之后提示的偏移（例如避开横屏时的刘海），位置仍在底部居中
     * @param x 横向偏移 px
     * @param y 纵向偏移 px
     **/
    public static void setGravity(int x, int y) {
        xOffset = x;
        yOffset = y;
        offsetSet = true;
    }

    /**
     * @Description: 显示短提示，空文本不显示
     **/
    public static void showShort(final Context context, final String msg) {
        if (context == null || TextUtils.isEmpty(msg)) {
            return;
        }
        // A toast must be created on the main thread, so a call from another thread is posted to
        // the main-looper handler and shown later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show(context, msg);
        } else {
            MAIN_HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    show(context, msg);
                }
            });
        }
    }

    private static void show(Context context, String msg) {
        // The application context is used, so the toast does not keep the calling Activity alive.
        Toast toast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
        if (offsetSet) {
            // The stored y is added to the toast's default y offset rather than replacing it, so y
            // = 0 keeps the usual distance from the bottom.
            toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, xOffset, toast.getYOffset() + yOffset);
        }
        toast.show();
    }
}

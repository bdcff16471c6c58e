/*
 * Vibrates once for a given number of milliseconds. Nothing happens for a null context, a
 * non-positive duration or a device without a vibrator.
 */
package com.dalterio.framework.utils;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

/**
 * Description: 振动。需要宿主声明 android.permission.VIBRATE，没有权限或没有振动器时不振动。
 **/
public class VibrateUtils {

    /**
     * @Description: 振动一次
     * @param millis 时长，毫秒
     **/
    public static void vibrate(Context context, long millis) {
        if (context == null || millis <= 0) {
            return;
        }
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null || !vibrator.hasVibrator()) {
            return;
        }
        try {
            // API 26 and above take a one-shot VibrationEffect at default amplitude; older
            // versions use the plain duration call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(millis, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                vibrator.vibrate(millis);
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }
}

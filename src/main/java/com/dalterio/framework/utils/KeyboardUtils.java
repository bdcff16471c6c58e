/*
 * Hides the soft keyboard and reports whether it is showing for a given Activity. Every hide
 * overload ends in hideKeyboard, which needs a window token from some view in the Activity. Every
 * is-showing name ends in isKeyboardShown, which picks its detection method by API level.
 */
package com.dalterio.framework.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.WindowInsets;
import android.view.inputmethod.InputMethodManager;

/**
 * Description: 软键盘显示判断与收起
 **/
public class KeyboardUtils {

    /**
     * @Description: 收起由指定控件唤起的软键盘
     **/
    public static void hideKeyboard(Activity activity, View view) {
        if (activity == null) {
            return;
        }
        // The token falls back from the given view, to the focused view, and then to the decor
        // view, so a call with no view and no focus still reaches the Activity's window.
        View target = view != null ? view : activity.getCurrentFocus();
        if (target == null) {
            target = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(target.getWindowToken(), 0);
        }
    }

    /**
     * @Description: 收起当前焦点控件的软键盘
     **/
    public static void hideSoftInput(Activity activity) {
        hideKeyboard(activity, null);
    }

    public static void hideSoftInput(Activity activity, View view) {
        hideKeyboard(activity, view);
    }

    public static void hideSoftInputFrom(Activity activity, View view) {
        hideKeyboard(activity, view);
    }

    /**
     * @Description: 软键盘是否正显示在该 Activity 上。Android 11 起读输入法窗口区域；
     * 更早的版本看可见区域是否被挡住超过屏幕高度的四分之一。
     **/
    public static boolean isKeyboardShown(Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return false;
        }
        View decorView = activity.getWindow().getDecorView();
        // On API 30 and above, the IME visibility in the root window insets gives a direct answer,
        // and missing insets (view not attached) count as hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowInsets insets = decorView.getRootWindowInsets();
            return insets != null && insets.isVisible(WindowInsets.Type.ime());
        }
        Rect visible = new Rect();
        decorView.getWindowVisibleDisplayFrame(visible);
        int rootHeight = decorView.getRootView().getHeight();
        // Older versions infer the keyboard from how much of the window bottom is covered. With a
        // root height of 2000 and a visible bottom of 1200, 800 pixels are covered, which exceeds
        // 500, so the keyboard counts as shown; a root height of 0 (not laid out yet) reports
        // false.
        return rootHeight > 0 && rootHeight - visible.bottom > rootHeight / 4;
    }

    /**
     * Both of these are aliases of isKeyboardShown.
     */
    public static boolean isSoftInputActive(Activity activity) {
        return isKeyboardShown(activity);
    }

    public static boolean isSoftInputShowing(Activity activity) {
        return isKeyboardShown(activity);
    }
}

package com.dalterio.module.floating.display;

import android.graphics.Color;
import android.widget.TextView;

import com.dalterio.framework.utils.ResourceUtils;

/**
 * 菜单项名称：有提示时以红色显示，否则灰色。
 */
public class FloatingTextUtils {

    /** 有提示时的文字颜色 */
    public static final int COLOR_NOTICE = Color.parseColor("#D61318");
    /** 普通文字颜色 */
    public static final int COLOR_NORMAL = Color.parseColor("#666666");

    /**
     * 以字符串资源设置名称
     *
     * @param notice 有提示
     * @param view   名称视图，为空时不处理
     * @param key    字符串资源名
     */
    public static void setTextByKey(boolean notice, TextView view, String key) {
        if (view == null) {
            return;
        }
        int id = ResourceUtils.getStringId(key, view.getContext());
        setText(notice, view, id == 0 ? key : view.getContext().getString(id));
    }

    /**
     * 设置名称
     *
     * @param notice 有提示
     * @param view   名称视图，为空时不处理
     * @param text   名称
     */
    public static void setText(boolean notice, TextView view, String text) {
        if (view == null) {
            return;
        }
        view.setText(text);
        view.setTextColor(notice ? COLOR_NOTICE : COLOR_NORMAL);
    }
}

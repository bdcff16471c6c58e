/*
 * Lets callers look up resource ids by name under several method names. View ids, strings, layouts
 * and drawables each go through one inherited lookup, and the three-argument forms pass an
 * explicit resource type. Each method forwards its arguments unchanged and returns the inherited
 * int result. Any handling of unknown names therefore comes from the parent class.
 */
package com.dalterio.framework.utils;

import android.content.Context;

/**
 * 按名称查找资源id。查找本身由plugin的ResourceUtils完成，这里只补上各处调用所用的方法名，
 * 全部返回int资源id。
 */
public class ResourceUtils extends com.dalterio.plugin.resource.ResourceUtils {

    /** 控件id */
    public static int getViewId(String name, Context context) {
        return getIdId(name, context);
    }

    public static int getId(String name, Context context) {
        return getIdId(name, context);
    }

    public static int getIdRes(String name, Context context) {
        return getIdId(name, context);
    }

    public static int j(String name, Context context) {
        return getIdId(name, context);
    }

    /** 字符串id */
    public static int getString(String name, Context context) {
        return getStringId(name, context);
    }

    public static int getStringRes(String name, Context context) {
        return getStringId(name, context);
    }

    public static int f(String name, Context context) {
        return getStringId(name, context);
    }

    /** 布局id */
    public static int getLayout(String name, Context context) {
        return getLayoutId(name, context);
    }

    public static int getLayoutRes(String name, Context context) {
        return getLayoutId(name, context);
    }

    public static int d(String name, Context context) {
        return getLayoutId(name, context);
    }

    /** 图片id */
    public static int getDrawable(String name, Context context) {
        return getDrawableId(name, context);
    }

    public static int c(String name, Context context) {
        return getDrawableId(name, context);
    }

    /** 指定类型的资源id */
    public static int getResId(String name, String type, Context context) {
        // The type string is handed over as given, and getIdentifier below is the same lookup
        // under another name.
        return getResourceId(name, type, context);
    }

    public static int getIdentifier(String name, String type, Context context) {
        return getResourceId(name, type, context);
    }
}

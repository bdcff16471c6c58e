/*
 * Looks up resource ids by name at runtime through Resources.getIdentifier against the app's own
 * package, with one wrapper per resource type string. It also reads a properties file from assets
 * to decide whether the app is configured with the cch_id 107. The type fields are public static
 * and non-final, so reassigning one changes what its wrapper looks up.
 */
package com.dalterio.plugin.resource;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class ResourceUtils {

    /**
     * Passed as the type argument of getIdentifier, so each value must match an Android resource
     * type name.
     */
    public static String animType = "anim";
    public static String colorType = "color";
    public static String drawableType = "drawable";
    public static String layoutType = "layout";
    public static String menuType = "menu";
    public static String stringType = "string";
    public static String styleType = "style";
    public static String dimenType = "dimen";
    public static String attrType = "attr";
    public static String idType = "id";

    /**
     * 获取特定类型的资源id
     *
     * @param name resource name
     * @param type resource type
     * @param context 上下文
     */
    public static int getResourceId(String name, String type, Context context) {

        // For example, getLayoutId("main", ctx) calls getIdentifier("main", "layout", package). A
        // name that does not exist yields 0 from getIdentifier without throwing, so it never
        // reaches the fallback below.
        try {
            Resources resources = context.getResources();
            String package_name = context.getPackageName();
            return resources.getIdentifier(name, type,package_name);
        }catch (Exception e) {
            e.printStackTrace();
            Log.d("GameSdk","get resources exception. resources no found -->\nname --> " + name + "\ntype --> " + type);
        }

        // This fixed constant is returned only when the lookup throws, which keeps it distinct
        // from the 0 that getIdentifier returns for a missing name.
        return 0x7F000000;
    }

    public static int getColorId(String name,Context context) {
        return getResourceId(name, colorType, context);
    }

    public static int getDrawableId(String name,Context context) {
        return getResourceId(name, drawableType, context);
    }

    public static int getLayoutId(String name ,Context context) {
        return getResourceId(name, layoutType,context);
    }

    public static int getMenuId(String name ,Context context) {
        return getResourceId(name, menuType, context);
    }

    public static int getStringId(String name,Context context) {
        return getResourceId(name, stringType, context);
    }

    public static int getStyleId(String name ,Context context) {
        return getResourceId(name, styleType,context);
    }

    public static int getDimenId(String name ,Context context) {
        return getResourceId(name, dimenType,context);
    }

    public static int getAttrId(String name ,Context context) {
        return getResourceId(name, attrType, context);
    }

    public static int getIdId(String name ,Context context) {
        return getResourceId(name, idType,context);
    }

    public static int getAnimId(String name ,Context context) {
        return getResourceId(name, animType,context);
    }

    /**
     * 从assets目录下读取配制文件
     */
    private static Properties loadAssetProperties(Context context, String fileInAssets) {
        // Returns null when the file is missing or cannot be read; callers must check for null.
        Properties properties = null;

        try {
            Resources res = context.getResources();
            AssetManager am = res.getAssets();
            InputStream is = am.open(fileInAssets);

            try {
                properties = new Properties();
                properties.load(is);
            } finally {
                // The stream is closed in finally even when load fails. An IOException from close
                // also lands in the outer catch and yields null.
                is.close();
            }
        } catch (IOException e) {
            return null;
        }

        return properties;
    }

    /**
     * 是否为cch_id为107的渠道
     */
    public static boolean isCchChannel(Context context) {
        String fileName = "sjoys_app.ini";
        Properties properties = loadAssetProperties(context, fileName);

        if (properties == null) {
            return false;
        }

        // The comparison is exact, so cch_id=107 gives true, while cch_id=108 or an absent key,
        // where getProperty returns null, gives false.
        if ("107".equals(properties.getProperty("cch_id"))) {
            return true;
        }

        return false;
    }
}

/*
 * Reads typed values from an org.json JSONObject and never throws, falling back to a default when
 * the object, the key or the value is missing, and URL-encodes text as UTF-8. The string, number
 * and boolean readers work on their own, and the opt/getJson names are aliases that forward to
 * them.
 */
package com.dalterio.framework.utils;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Description: JSON 取值工具
 *
 * 全部方法不抛异常：对象为 null、键不存在或值为 JSON null 时返回默认值
 * （字符串为 ""，数字为 0，布尔为 false，对象为 null）。
 **/
public class JsonUtils {

    /**
     * @Description: 取字符串，缺失时返回 ""（从不返回 null）
     **/
    public static String getString(JSONObject json, String key) {
        // isNull is true both for an absent key and for a JSON null, so the null value never
        // reaches optString, which would otherwise turn it into the text "null".
        if (json == null || key == null || json.isNull(key)) {
            return "";
        }
        return json.optString(key, "");
    }

    /**
     * @Description: 取整数，数字字符串也可；缺失或无法转换时返回 0
     **/
    public static int getInt(JSONObject json, String key) {
        if (json == null || key == null) {
            return 0;
        }
        // optInt accepts a number or a numeric string, so 12 and "12" both give 12, while a value
        // that cannot be converted, such as "abc", gives the fallback 0.
        return json.optInt(key, 0);
    }

    /**
     * @Description: 取长整数，数字字符串也可；缺失或无法转换时返回 0
     **/
    public static long getLong(JSONObject json, String key) {
        if (json == null || key == null) {
            return 0L;
        }
        return json.optLong(key, 0L);
    }

    /**
     * @Description: 取布尔值。true/"true" 与非 0 数字/"1" 为 true，其余为 false
     **/
    public static boolean getBoolean(JSONObject json, String key) {
        if (json == null || key == null || json.isNull(key)) {
            return false;
        }
        Object value = json.opt(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            // Any non-zero number counts as true, whether integral or not, so 0.5 gives true and 0
            // gives false.
            return ((Number) value).doubleValue() != 0;
        }
        // For any other value, a string such as "TRUE" or "true" after trimming gives true, as
        // does exactly "1"; "2" or "yes" gives false.
        String text = String.valueOf(value).trim();
        return "true".equalsIgnoreCase(text) || "1".equals(text);
    }

    /**
     * @Description: 取子对象，缺失或不是对象时返回 null
     **/
    public static JSONObject getJSONObject(JSONObject json, String key) {
        if (json == null || key == null) {
            return null;
        }
        // A present value that is not an object, such as a string or an array, also gives null
        // here.
        return json.optJSONObject(key);
    }

    /**
     * These four methods are aliases that forward unchanged to the readers above, so their
     * defaults are the same.
     */
    public static JSONObject getJsonObject(JSONObject json, String key) {
        return getJSONObject(json, key);
    }

    public static JSONObject optJsonObject(JSONObject json, String key) {
        return getJSONObject(json, key);
    }

    public static String optString(JSONObject json, String key) {
        return getString(json, key);
    }

    public static int optInt(JSONObject json, String key) {
        return getInt(json, key);
    }

    /**
     * @Description: 按 UTF-8 做 URL 编码（昵称等可能含表情、特殊字符的文本），null 返回 ""
     **/
    public static String encode(String text) {
        if (text == null) {
            return "";
        }
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // If the UTF-8 encoding were reported as unsupported, the unencoded input would be
            // returned instead of an empty string.
            return text;
        }
    }
}

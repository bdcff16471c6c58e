/*
 * Cleans a display name by dropping every code point outside the Basic Multilingual Plane, which
 * covers most emoji, then trimming leading and trailing whitespace; a null name gives an empty
 * string.
 */
package com.dalterio.framework.utils;

/**
 * Description: 第三方平台昵称整理
 **/
public class NameUtils {

    /**
     * @Description: 去掉首尾空白和表情等四字节字符（基本平面以外的字符），null 返回 ""
     **/
    public static String format(String name) {
        if (name == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(name.length());
        int i = 0;
        while (i < name.length()) {
            int codePoint = name.codePointAt(i);
            if (Character.isBmpCodePoint(codePoint)) {
                sb.append((char) codePoint);
            }
            // A supplementary code point spans two chars, so the index moves by 2 and both halves
            // are skipped together.
            i += Character.charCount(codePoint);
        }
        return sb.toString().trim();
    }
}

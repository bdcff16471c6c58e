/*
 * Thin wrapper over android.util.Base64 with NO_WRAP, so encoded text has no line breaks; decoding
 * malformed input throws IllegalArgumentException.
 */
package com.dalterio.open.common;

import android.util.Base64;

/**
 * 编码相关工具
 */
public class EncodeUtils {

    /**
     * Base64解码
     */
    public static byte[] base64Decode(String input) {
        return Base64.decode(input, Base64.NO_WRAP);
    }

    /**
     * Base64编码为字符串（不换行）
     */
    public static String base64Encode2String(byte[] input) {
        return Base64.encodeToString(input, Base64.NO_WRAP);
    }
}

/*
 * Hashes a string's UTF-8 bytes with MD5 and renders the 16-byte digest as 32 uppercase hex
 * characters; null input gives an empty string.
 */
package com.dalterio.open.common;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 加密相关工具
 */
public class EncryptUtils {

    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    /**
     * MD5加密（UTF-8），返回大写十六进制字符串
     */
    public static String encryptMD5ToString(String data) {
        if (data == null) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data.getBytes(Charset.forName("UTF-8")));
            char[] out = new char[digest.length * 2];
            for (int i = 0; i < digest.length; i++) {
                // The shift keeps the sign, so the mask is needed: byte AB is -85, (-85 >> 4) &
                // 0x0f is 10, giving A, and -85 & 0x0f is 11, giving B.
                out[i * 2] = HEX_DIGITS[(digest[i] >> 4) & 0x0f];
                out[i * 2 + 1] = HEX_DIGITS[digest[i] & 0x0f];
            }
            return new String(out);
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must supply MD5, so this path is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}

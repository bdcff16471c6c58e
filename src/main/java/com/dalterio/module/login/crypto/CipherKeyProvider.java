/*
 * Supplies the key for encrypting saved passwords: the first call reads it from private
 * preferences, creating and storing one when absent, and later calls return the copy held in a
 * static field.
 */
package com.dalterio.module.login.crypto;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.SecureRandom;

/**
 * 本地账号密码的加密密钥。首次使用时随机生成，保存在本应用私有的 SharedPreferences 中，
 * 之后一直使用同一个密钥（卸载后随数据一起清除）。
 */
public class CipherKeyProvider {

    private static final String PREFS_NAME = "rsdk_cipher";
    private static final String KEY_NAME = "local_key";

    private static String cachedKey;

    private CipherKeyProvider() {}

    /**
     * @param context 上下文
     * @return 密钥文本（用于 ConfigDecryptor.encrypt/decrypt）
     */
    public static synchronized String getKey(Context context) {
        if (cachedKey != null) {
            return cachedKey;
        }
        Context app = context.getApplicationContext();
        SharedPreferences prefs = (app != null ? app : context).getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String key = prefs.getString(KEY_NAME, null);
        // An absent or empty entry gets 32 random bytes, which encode to 44 Base64 characters
        // without line breaks; apply writes in the background, and the static cache returns the
        // same key before that write lands.
        if (key == null || key.length() == 0) {
            byte[] bytes = new byte[32];
            new SecureRandom().nextBytes(bytes);
            key = Base64.encodeToString(bytes, Base64.NO_WRAP);
            prefs.edit().putString(KEY_NAME, key).apply();
        }
        cachedKey = key;
        return key;
    }
}

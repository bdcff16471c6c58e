/*
 * Encrypts and decrypts text with AES in CBC mode, deriving both the key and the IV from one key
 * string. cipher() hashes the key text's UTF-8 bytes with MD5 to get the 16-byte AES key, then
 * hashes those 16 bytes again to get the IV. decrypt Base64-decodes without line wrapping before
 * running the cipher, and encrypt runs the same steps in reverse. Both catch every exception and
 * return an empty string, so callers cannot tell a failure from empty plaintext. The Context
 * overload takes its key from AppKeyProvider.
 */
package com.dalterio.framework.utils;

import android.content.Context;
import android.util.Base64;

import com.dalterio.framework.info.AppKeyProvider;

import java.nio.charset.Charset;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Description: 服务端配置、用户信息与本地账号的加解密（与服务端算法一致）
 *
 * 算法：AES/CBC/PKCS5Padding。密钥 = MD5(密钥文本的UTF-8字节)，16字节；
 * IV = MD5(密钥)，即对上面16字节再取一次MD5。密文为标准Base64文本（不换行）。
 * 失败时返回空串（不返回 null），调用方按空内容处理。
 **/
public class ConfigDecryptor {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private ConfigDecryptor() {}

    /**
     * @Description: 用应用key解密服务端数据
     * @param context 上下文
     * @param data Base64密文
     * @return 明文，失败为空串
     **/
    public static String decrypt(Context context, String data) {
        return decrypt(data, AppKeyProvider.getInstance().getAppKey(context));
    }

    /**
     * @Description: 解密
     * @param data Base64密文
     * @param key 密钥文本
     * @return 明文，失败为空串
     **/
    public static String decrypt(String data, String key) {
        if (data == null || data.length() == 0) {
            return "";
        }
        try {
            byte[] in = Base64.decode(data, Base64.NO_WRAP);
            Cipher cipher = cipher(Cipher.DECRYPT_MODE, key);
            return new String(cipher.doFinal(in), UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * @Description: 加密
     * @param data 明文
     * @param key 密钥文本
     * @return Base64密文，失败为空串
     **/
    public static String encrypt(String data, String key) {
        // Unlike decrypt, an empty string is still encrypted. PKCS5 padding turns it into one full
        // 16-byte block, which Base64 writes as 24 characters.
        if (data == null) {
            return "";
        }
        try {
            Cipher cipher = cipher(Cipher.ENCRYPT_MODE, key);
            return Base64.encodeToString(cipher.doFinal(data.getBytes(UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * @Description: 加密请求数据（与 encrypt 相同）
     **/
    public static String encryptRequest(String data, String key) {
        return encrypt(data, key);
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        byte[] keyBytes = md5.digest(String.valueOf(key).getBytes(UTF_8));
        // Because the IV depends only on the key, the same text under the same key always gives
        // the same ciphertext, and both sides can rebuild it without sending it.
        byte[] iv = MessageDigest.getInstance("MD5").digest(keyBytes);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(iv));
        return cipher;
    }
}

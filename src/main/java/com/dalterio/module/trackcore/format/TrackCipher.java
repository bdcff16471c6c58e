package com.dalterio.module.trackcore.format;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encryption of the local event store: AES/CBC/PKCS5Padding with the SHA-256 of the key text as
 * the key and a random IV, written before the cipher text; the whole as Base64 text on one line.
 */
public class TrackCipher {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final int IV_LENGTH = 16;

    private TrackCipher() {
    }

    /**
     * @return Base64 text, or "" when the text is null or encryption fails
     */
    public static String encrypt(String text, String key) {
        if (text == null) {
            return "";
        }
        try {
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, keyOf(key), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(text.getBytes(UTF_8));
            byte[] out = new byte[IV_LENGTH + encrypted.length];
            System.arraycopy(iv, 0, out, 0, IV_LENGTH);
            System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * @return the plain text, or "" when the input is empty, not ours or made with another key
     */
    public static String decrypt(String text, String key) {
        if (text == null || text.isEmpty()) {
            return "";
        }
        try {
            byte[] in = Base64.decode(text, Base64.NO_WRAP);
            if (in.length <= IV_LENGTH) {
                return "";
            }
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, keyOf(key), new IvParameterSpec(in, 0, IV_LENGTH));
            return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private static SecretKeySpec keyOf(String key) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(String.valueOf(key).getBytes(UTF_8));
        return new SecretKeySpec(digest, "AES");
    }
}

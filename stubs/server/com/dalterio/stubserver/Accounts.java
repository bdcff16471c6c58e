/*
 * Stand-in server: the players' accounts, kept in memory, one store per server (Accounts.of).
 * The login part and the account-centre part read and change the same users: who logs in, with
 * which access token, and what the account centre then shows and changes (profile, bound phone,
 * password, linked QQ/WeChat, real name). Also the SMS codes sent (by phone and purpose) and the
 * short-lived f_tokens that a checked password or code hands out.
 *
 * Request data that the SDK encrypts (a "data" parameter) is opened with decrypt(): the SDK's own
 * scheme (ConfigDecryptor): AES/CBC/PKCS5Padding, key = MD5(app key text), IV = MD5(key), Base64.
 */
package com.dalterio.stubserver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Accounts {

    private static final Map<StubServer, Accounts> BY_SERVER = Collections.synchronizedMap(new WeakHashMap<StubServer, Accounts>());
    private static final SecureRandom RANDOM = new SecureRandom();

    /** The store of a server. */
    public static Accounts of(StubServer server) {
        synchronized (BY_SERVER) {
            Accounts accounts = BY_SERVER.get(server);
            if (accounts == null) {
                accounts = new Accounts();
                BY_SERVER.put(server, accounts);
            }
            return accounts;
        }
    }

    /** One player. A null password means none was ever set (visitor, one-click or QQ/WeChat account). */
    public static class User {
        public final String uid;
        /** The account name (login name); for a phone account, the phone. */
        public volatile String uname;
        public volatile String password;
        public volatile boolean visitor;
        public volatile String mobile;
        public volatile String email;
        public volatile String nickname;
        public volatile String avatar = "";
        /** "0" unset, "1" male, "2" female. */
        public volatile String sex = "0";
        /** yyyy-MM-dd or empty. */
        public volatile String birthday = "";
        public volatile String country = "";
        public volatile String province = "";
        public volatile String city = "";
        public volatile String realName;
        public volatile String idNumber;
        /** Linked QQ and WeChat: unionid and name, or null. */
        public volatile String qqUnionId, qqName, wechatUnionId, wechatName;
        /** The day (yyyy-MM-dd) of the last sign-in, VIP points and spending (yuan). */
        public volatile String signedDay;
        public volatile int score;
        public volatile int totalMoney;
        public volatile int balance;
        /** For a visitor that bound an existing account: that account's uid. */
        public volatile String boundTo;
        /** The secret check_empty_pwd hands a password-less account to verify itself with. */
        public volatile String emptyPwdKey;

        User(String uid) {
            this.uid = uid;
        }
    }

    private final Map<String, User> users = new ConcurrentHashMap<>();
    private final Map<String, User> tokens = new ConcurrentHashMap<>();
    private final Map<String, User> fTokens = new ConcurrentHashMap<>();
    /** phone + "|" + purpose → the last code sent. */
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private int nextUid = 100001;

    /** A new account; uname may be null for a visitor. */
    public synchronized User create(String uname, String password, boolean visitor) {
        User user = new User(String.valueOf(nextUid++));
        user.uname = uname == null ? "visitor" + user.uid : uname;
        user.password = password;
        user.visitor = visitor;
        user.nickname = user.uname;
        users.put(user.uid, user);
        return user;
    }

    /** A new account whose real name is already verified, as id_verify leaves it. */
    public User createVerified(String uname, String password, String realName, String idNumber) {
        User user = create(uname, password, false);
        user.realName = realName;
        user.idNumber = idNumber;
        return user;
    }

    public User byUid(String uid) {
        return uid == null ? null : users.get(uid);
    }

    /** The user with this account name or bound phone. */
    public User byName(String name) {
        if (name == null || name.isEmpty()) {
            return null;
        }
        for (User user : users.values()) {
            if (name.equals(user.uname) || name.equals(user.mobile)) {
                return user;
            }
        }
        return null;
    }

    public User byMobile(String mobile) {
        if (mobile == null || mobile.isEmpty()) {
            return null;
        }
        for (User user : users.values()) {
            if (mobile.equals(user.mobile)) {
                return user;
            }
        }
        return null;
    }

    /** The user linked to this QQ ("7") or WeChat ("4") unionid. */
    public User byUnionId(String type, String unionId) {
        if (unionId == null || unionId.isEmpty()) {
            return null;
        }
        for (User user : users.values()) {
            if (unionId.equals("7".equals(type) ? user.qqUnionId : user.wechatUnionId)) {
                return user;
            }
        }
        return null;
    }

    public List<User> all() {
        return new ArrayList<>(users.values());
    }

    /** A new access token for the user (a login). */
    public String login(User user) {
        String token = randomHex(16);
        tokens.put(token, user);
        return token;
    }

    /** The user an access token belongs to, or null. */
    public User byToken(String token) {
        return token == null ? null : tokens.get(token);
    }

    public void logout(String token) {
        if (token != null) {
            tokens.remove(token);
        }
    }

    /** A one-use f_token proving the user just passed a password or code check. */
    public String issueFToken(User user) {
        String token = randomHex(12);
        fTokens.put(token, user);
        return token;
    }

    /** True when the f_token was issued to this user and is not used up yet. */
    public boolean hasFToken(User user, String token) {
        return token != null && fTokens.get(token) == user;
    }

    /** True when the f_token was issued to this user; it is used up. */
    public boolean useFToken(User user, String token) {
        if (token == null) {
            return false;
        }
        User owner = fTokens.get(token);
        if (owner != user) {
            return false;
        }
        fTokens.remove(token);
        return true;
    }

    /** Sends (stores) a new 6-digit code for the phone and purpose and returns it. */
    public String sendCode(String phone, String purpose) {
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        codes.put(phone + "|" + purpose, code);
        return code;
    }

    /** The last code sent to the phone for the purpose, or null (what the player reads on the phone). */
    public String lastCode(String phone, String purpose) {
        return codes.get(phone + "|" + purpose);
    }

    /** True when the code is the one sent to the phone for the purpose; a right code is used up. */
    public boolean useCode(String phone, String purpose, String code) {
        String key = phone + "|" + purpose;
        String sent = codes.get(key);
        if (sent == null || !sent.equals(code)) {
            return false;
        }
        codes.remove(key);
        return true;
    }

    static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder hex = new StringBuilder();
        for (byte x : b) {
            hex.append(String.format("%02x", x & 0xff));
        }
        return hex.toString();
    }

    /** Opens data the SDK encrypted with the app key; null when it does not open. */
    public static String decrypt(String data, String appKey) {
        if (data == null || appKey == null) {
            return null;
        }
        try {
            return new String(cipher(Cipher.DECRYPT_MODE, appKey).doFinal(Base64.getDecoder().decode(data)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /** Encrypts data for the SDK with the app key. */
    public static String encrypt(String data, String appKey) {
        try {
            return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE, appKey).doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        byte[] keyBytes = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
        byte[] iv = MessageDigest.getInstance("MD5").digest(keyBytes);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(iv));
        return cipher;
    }
}

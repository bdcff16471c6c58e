/*
 * Keeps the logged-in account on the device and builds encrypted request bodies for login calls.
 * Account JSON is encrypted with a fixed local key before it goes into the saved-account slot of
 * ActivityUtils, and it is decrypted on the way back; readSavedAccount returns null when nothing
 * usable is stored. updateSavedAccount joins both sides: it checks the current account and, when a
 * name matches, rewrites the saved copy through readSavedAccount and saveAccountJson. Each
 * build*Request method puts its fields into a JSONObject and encrypts the resulting text with the
 * app key.
 */
package com.dalterio.module.login;

import android.content.Context;
import android.text.TextUtils;

import com.dalterio.framework.info.AppKeyProvider;
import com.dalterio.framework.config.ActivityUtils;
import com.dalterio.framework.utils.ConfigDecryptor;
import com.dalterio.module.login.model.AccountInfo;
import com.dalterio.module.login.crypto.CipherKeyProvider;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理登录态账户持久化：加解密（使用 {@link ConfigDecryptor}）、本地读写。
 */
public class AccountStorage {

    public static void saveAccount(Context context, AccountInfo accountInfo){

    }

    public static AccountInfo loadAccount(Context context){
        return null;
    }

    /**
     * 清除本地保存的账号。
     */
    public static void clearSavedAccount(Context context) {
        // An empty string counts as no account, so readSavedAccount returns null after this
        // without trying to decrypt.
        ActivityUtils.setSavedAccount(context, "");
    }

    /**
     * 读取并解密本地保存的账号信息。
     */
    public static String readSavedAccount(Context context) {
        String cacheAccount = ActivityUtils.getSavedAccount(context);
        // Null or empty means nothing was saved or the slot was cleared, so decrypting is skipped.
        if (TextUtils.isEmpty(cacheAccount)) {
            return null;
        }
        String dec = ConfigDecryptor.decrypt(cacheAccount, "LOCAL_STORAGE_KEY_PLACEHOLDER");
        // A decrypted result of exactly "2" is treated the same as no saved account. Any other
        // text, JSON or not, is returned as is.
        if (dec.equals("2")) {
            return null;
        }
        return dec;
    }

    /**
     * Example: vName "a" and pwd "b" give the text {"vname":"a","pwd":"b"}, which is then
     * encrypted with the app key. A null argument drops its key, because org.json's put removes
     * the name when the value is null.
     */
    public static String buildLoginRequest(Context context, String vName, String pwd) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("vname", vName);
        jsonObject.put("pwd", pwd);
        return ConfigDecryptor.encryptRequest(jsonObject.toString(), AppKeyProvider.getInstance().getAppKey(context));
    }

    public static String buildVnameRequest(Context context, String vName) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("vname", vName);
        return ConfigDecryptor.encryptRequest(jsonObject.toString(), AppKeyProvider.getInstance().getAppKey(context));
    }

    /**
     * General form of the builders: one caller-chosen key and value go into the JSON before
     * encryption.
     */
    public static String buildSingleFieldRequest(Context context, String key, String value) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(key, value);
        return ConfigDecryptor.encryptRequest(jsonObject.toString(), AppKeyProvider.getInstance().getAppKey(context));
    }

    /**
     * Same pattern, with the keys "uname" and "bind_val".
     */
    public static String buildBindRequest(Context context, String uName, String bindVal) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("uname", uName);
        jsonObject.put("bind_val", bindVal);
        return ConfigDecryptor.encryptRequest(jsonObject.toString(), AppKeyProvider.getInstance().getAppKey(context));
    }

    /**
     * 加密后保存账号信息。
     */
    public static void saveAccountJson(Context context, String json) {
        // A null json leaves the stored value untouched, while an empty string is still encrypted
        // and stored.
        if (json == null) return;
        String enc = ConfigDecryptor.encrypt(json, "LOCAL_STORAGE_KEY_PLACEHOLDER");
        ActivityUtils.setSavedAccount(context, enc);
    }

    /**
     * 当前账号与新账号匹配时，更新本地保存的密码和账号名。
     */
    public static void updateSavedAccount(Context context, AccountInfo accountNew) {
        // Reads the current-account slot, which is separate from the saved-account slot that is
        // rewritten below; if the current slot is empty, no update happens.
        String persisted = ActivityUtils.getCurrentAccount(context);
        if (TextUtils.isEmpty(persisted)) {
            return;
        }
        String raw = ConfigDecryptor.decrypt(persisted, "LOCAL_STORAGE_KEY_PLACEHOLDER");
        try {
            JSONObject root = new JSONObject(raw);
            AccountInfo acc = new AccountInfo();
            acc.setUName(root.getString("uName"));
            acc.setVName(root.getString("vName"));
            // The password inside the current account is encrypted a second time with the key from
            // CipherKeyProvider, so it needs its own decrypt after the outer JSON is parsed. If
            // any of these four fields is missing, the getter throws and the update ends without
            // saving.
            acc.setPwd(ConfigDecryptor.decrypt(root.getString("pwd"), CipherKeyProvider.getKey(context)));
            acc.setVisitor(root.getBoolean("isVisitor"));

            // Either name of the new account may match the current user name. Example: a current
            // uName of "u1" matches a new account whose uName is "u1", and also one whose vName is
            // "u1".
            if (acc.getUName().equals(accountNew.getUName()) || acc.getUName().equals(accountNew.getVName())) {
                String saved = readSavedAccount(context);
                if (saved != null) {
                    try {
                        JSONObject tmp = new JSONObject(saved);
                        // Only pwd and vname are overwritten, and the other fields of the saved
                        // JSON are kept. The new password goes in as given, inside the JSON that
                        // saveAccountJson then encrypts as a whole.
                        tmp.put("pwd", accountNew.getPwd());
                        tmp.put("vname", accountNew.getVName());
                        saveAccountJson(context, tmp.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (JSONException e) {
            // Any JSON failure is printed and swallowed, so the saved account stays as it was.
            e.printStackTrace();
        }
    }
}

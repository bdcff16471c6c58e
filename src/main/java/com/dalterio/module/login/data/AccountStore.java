/*
 * Keeps the local account list as one JSON array string in private preferences. Each changing
 * method reads the whole list through getAccounts, edits it in memory and writes the whole array
 * back with write; getAccounts and the three changing methods synchronize on the class, so one
 * read-modify-write cannot interleave with another. Order records recency: saveAccount moves an
 * account to index 0, and getAccounts marks index 0 current on every read because the flag is not
 * stored. Passwords are encrypted per entry in toJson and decrypted in fromJson with the
 * CipherKeyProvider key.
 */
package com.dalterio.module.login.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dalterio.framework.utils.ConfigDecryptor;
import com.dalterio.module.login.crypto.CipherKeyProvider;
import com.dalterio.module.login.model.AccountInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 本地账号列表（切换账号、账号下拉框使用）。
 * 保存在 SharedPreferences 中的一个 JSON 数组里，按上次登录时间从新到旧排列，第一项是当前
 * （最近一次登录的）账号。密码用 {@link CipherKeyProvider} 的密钥加密后保存。账号以显示名
 * （vname，没有时 uname）区分。
 */
public class AccountStore {

    private static final String PREFS_NAME = "rsdk_account_store";
    private static final String KEY_ACCOUNTS = "accounts";

    private AccountStore() {}

    /**
     * @return 全部账号，最近登录的在前；没有时为空列表
     */
    public static synchronized ArrayList<AccountInfo> getAccounts(Context context) {
        ArrayList<AccountInfo> list = new ArrayList<>();
        String json = prefs(context).getString(KEY_ACCOUNTS, "");
        if (TextUtils.isEmpty(json)) {
            return list;
        }
        // If the stored text is not a JSON array the list comes back empty; if an item is not an
        // object, the items before it are kept. Either way the next write stores only what was
        // read.
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                list.add(fromJson(context, array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The current flag is derived on each read rather than stored, so it follows whatever
        // entry sits at index 0.
        if (!list.isEmpty()) {
            list.get(0).setCurrent(true);
        }
        return list;
    }

    /**
     * Same result as getAccounts under another name, as is loadAccounts below.
     */
    public static ArrayList<AccountInfo> getAccountList(Context context) {
        return getAccounts(context);
    }

    public static ArrayList<AccountInfo> loadAccounts(Context context) {
        return getAccounts(context);
    }

    /**
     * @return 当前（最近一次登录的）账号，没有时为 null
     */
    public static AccountInfo getCurrentAccount(Context context) {
        ArrayList<AccountInfo> list = getAccounts(context);
        return list.isEmpty() ? null : list.get(0);
    }

    public static AccountInfo loadCurrentAccount(Context context) {
        return getCurrentAccount(context);
    }

    /**
     * @param name 账号名（vname 或 uname）
     * @return 该账号，没有时为 null
     */
    public static AccountInfo getAccount(Context context, String name) {
        // An empty or null name returns null without reading, which also keeps matches from
        // calling equals on null.
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        for (AccountInfo info : getAccounts(context)) {
            if (matches(info, name)) {
                return info;
            }
        }
        return null;
    }

    /**
     * 保存一次登录的账号：放到列表最前面。列表中已有同名账号时替换它，新记录没有填的项
     * （空的名字、id、密码，为 0 的次数与时间）沿用原记录。
     */
    public static synchronized void saveAccount(Context context, AccountInfo info) {
        // Nothing is saved without a display name; since getName falls back to uname, this needs
        // either vname or uname set.
        if (info == null || TextUtils.isEmpty(info.getName())) {
            return;
        }
        ArrayList<AccountInfo> list = getAccounts(context);
        AccountInfo merged = info;
        // Example: stored [alice, bob, carol] and a new bob record carrying only a fresh password:
        // bob is removed, merged so its ids, count and time carry over, and put first, giving
        // [bob, alice, carol]. Only the first matching entry is replaced.
        for (int i = 0; i < list.size(); i++) {
            if (sameAccount(list.get(i), info)) {
                merged = merge(list.remove(i), info);
                break;
            }
        }
        list.add(0, merged);
        write(context, list);
    }

    /**
     * 用于逐个补回账号（SdkManager）：同 saveAccount。
     */
    public static void send(Context context, AccountInfo info) {
        saveAccount(context, info);
    }

    /**
     * 更新已保存账号的资料（密码、名字等），不改变它在列表中的位置；列表中没有时按新账号保存。
     */
    public static synchronized void updateAccount(Context context, AccountInfo info) {
        if (info == null || TextUtils.isEmpty(info.getName())) {
            return;
        }
        ArrayList<AccountInfo> list = getAccounts(context);
        for (int i = 0; i < list.size(); i++) {
            if (sameAccount(list.get(i), info)) {
                // Replaced at the same index, so the entry at index 0, the current account, stays
                // the same.
                list.set(i, merge(list.get(i), info));
                write(context, list);
                return;
            }
        }
        // An account not yet in the list goes first, which makes it current on the next read.
        list.add(0, info);
        write(context, list);
    }

    /**
     * 从列表中删除该账号。
     */
    public static synchronized void removeAccount(Context context, AccountInfo info) {
        if (info == null) {
            return;
        }
        ArrayList<AccountInfo> list = getAccounts(context);
        // Walks backward so removals do not shift entries still to be checked. Every entry whose
        // name or uname equals the given display name is removed, but unlike saveAccount, an entry
        // that shares only uname with it stays.
        for (int i = list.size() - 1; i >= 0; i--) {
            if (matches(list.get(i), info.getName())) {
                list.remove(i);
            }
        }
        write(context, list);
    }

    /**
     * name must not be null; callers pass a checked name or getName, which returns at least an
     * empty string.
     */
    private static boolean matches(AccountInfo info, String name) {
        return name.equals(info.getName()) || name.equals(info.getUName());
    }

    private static boolean sameAccount(AccountInfo a, AccountInfo b) {
        // Example: a stored entry with vname alice and uname u100 matches a new record whose
        // getName is alice or u100.
        if (matches(a, b.getName())) {
            return true;
        }
        // 同一个服务端用户名（例如游客账号绑定了新账号名）
        return !TextUtils.isEmpty(a.getUName()) && a.getUName().equals(b.getUName());
    }

    /**
     * Fills gaps in the new record from the old one and returns the new record itself, mutated;
     * the third-party, visitor and auto-login flags come from the new record as they are.
     */
    private static AccountInfo merge(AccountInfo old, AccountInfo info) {
        if (TextUtils.isEmpty(info.getUName())) {
            info.setUName(old.getUName());
        }
        if (TextUtils.isEmpty(info.getVName())) {
            info.setVName(old.getVName());
        }
        if (TextUtils.isEmpty(info.getUserId())) {
            info.setUserId(old.getUserId());
        }
        if (TextUtils.isEmpty(info.getPwd())) {
            info.setPwd(old.getPwd());
        }
        // Zero counts as unset, so a new count or time of 0 never overwrites a stored one.
        if (info.getLoginCount() == 0) {
            info.setLoginCount(old.getLoginCount());
        }
        if (info.getLastLoginTime() == 0) {
            info.setLoginTime(old.getLastLoginTime());
        }
        return info;
    }

    private static void write(Context context, ArrayList<AccountInfo> list) {
        JSONArray array = new JSONArray();
        try {
            for (AccountInfo info : list) {
                array.put(toJson(context, info));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // On an encoding error nothing is written and the stored list stays as it was.
            return;
        }
        prefs(context).edit().putString(KEY_ACCOUNTS, array.toString()).apply();
    }

    private static JSONObject toJson(Context context, AccountInfo info) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("uname", info.getUName() == null ? "" : info.getUName());
        object.put("vname", info.getVName() == null ? "" : info.getVName());
        object.put("user_id", info.getUserId() == null ? "" : info.getUserId());
        // An empty password is stored as empty text without encryption, and fromJson maps empty
        // back to empty, so the two directions agree.
        object.put("pwd", TextUtils.isEmpty(info.getPwd()) ? ""
                : ConfigDecryptor.encrypt(info.getPwd(), CipherKeyProvider.getKey(context)));
        object.put("third_party", info.isThirdParty());
        object.put("visitor", info.isVisitor());
        object.put("auto_login", info.isAutoLogin());
        object.put("login_count", info.getLoginCount());
        object.put("login_time", info.getLastLoginTime());
        return object;
    }

    private static AccountInfo fromJson(Context context, JSONObject object) {
        AccountInfo info = new AccountInfo();
        info.setUName(object.optString("uname"));
        info.setVName(object.optString("vname"));
        info.setUserId(object.optString("user_id"));
        String pwd = object.optString("pwd");
        info.setPwd(TextUtils.isEmpty(pwd) ? "" : ConfigDecryptor.decrypt(pwd, CipherKeyProvider.getKey(context)));
        info.setThirdParty(object.optBoolean("third_party"));
        info.setVisitor(object.optBoolean("visitor"));
        // Entries without auto_login read as true, the same default as the AccountInfo field.
        info.setAutoLogin(object.optBoolean("auto_login", true));
        info.setLoginCount(object.optInt("login_count"));
        info.setLoginTime(object.optLong("login_time"));
        return info;
    }

    private static SharedPreferences prefs(Context context) {
        Context app = context.getApplicationContext();
        return (app != null ? app : context).getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}

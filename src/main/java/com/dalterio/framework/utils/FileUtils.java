/*
 * Collection of static helpers with one shared piece of mutable state, lastClickTime, which
 * isAvailable and its two aliases read and update under the class lock. The phone checks and the
 * masking both use the 11-digit rule, so isMaskedPhone is exactly isPhoneNumber. checkSignature
 * compares a normalized expected fingerprint with the MD5 of the app's first signing certificate.
 * That MD5 comes from md5Hex, which buildSdkTag also uses. The remaining helpers for network, SIM,
 * storage, assets, images and QQ intents are independent, and in the cases they check they report
 * failure as false, "" or "NONE" rather than throwing.
 */
package com.dalterio.framework.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.ImageView;

import com.dalterio.msdk.model.bean.AppBean;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Description: 杂项工具：手机号判断与打码、应用信息与签名校验、网络状态、文件读取、外部应用跳转等
 **/
public class FileUtils {

    /** 大陆手机号：1 开头，第二位 3~9，共 11 位 */
    private static final Pattern PHONE_PATTERN = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * 62 characters in all (10 digits, 26 lower-case and 26 upper-case letters), from which
     * randomString picks uniformly.
     */
    private static final String RANDOM_CHARS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

    private static final SecureRandom RANDOM = new SecureRandom();

    /** 连续点击时只处理第一次的间隔，毫秒 */
    private static final long CLICK_INTERVAL = 500L;

    /**
     * This holds the elapsedRealtime of the last accepted click. Starting at 0 lets the first call
     * through.
     */
    private static long lastClickTime = 0L;

    // ---------------------------------------------------------------- 手机号

    /**
     * @Description: 是否为 11 位大陆手机号
     **/
    public static boolean isPhoneNumber(String text) {
        // matches() must cover the whole string. For example, "13812345678" passes, "12812345678"
        // fails on its second digit, and a leading + or any space fails.
        return text != null && PHONE_PATTERN.matcher(text).matches();
    }

    public static boolean isPhone(String text) {
        return isPhoneNumber(text);
    }

    /**
     * @Description: 该账号是否为会被 maskPhone 打码显示的手机号（即输入框里显示的是打码形式）
     **/
    public static boolean isMaskedPhone(String account) {
        return isPhoneNumber(account);
    }

    /**
     * @Description: 是否全为数字（非空）
     **/
    public static boolean isNumeric(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            // Only ASCII 0–9 are accepted, so full-width or other Unicode digits are rejected,
            // unlike with Character.isDigit.
            if (text.charAt(i) < '0' || text.charAt(i) > '9') {
                return false;
            }
        }
        return true;
    }

    /**
     * @Description: 手机号中间四位打码，如 138****5678；不足 11 位的原样返回，null 返回 ""
     **/
    public static String maskPhone(String phone) {
        if (phone == null) {
            return "";
        }
        // Any 11-character input is masked, digits or not. For example, "13812345678" becomes
        // "138****5678", keeping indexes 0–2 and 7–10.
        if (phone.length() != 11) {
            return phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }

    /**
     * @Description: 账号列表里显示的手机号，与 maskPhone 相同
     **/
    public static String formatPhone(String phone) {
        return maskPhone(phone);
    }

    // ---------------------------------------------------------------- 点击间隔

    /**
     * @Description: 距上次返回 true 是否已过 500 毫秒；连续快速点击时只有第一次为 true
     **/
    public static synchronized boolean isAvailable() {
        long now = SystemClock.elapsedRealtime();
        // Example: clicks at 1000, 1300 and 1600 ms return true, false, true. The rejected click
        // at 1300 does not move lastClickTime, so each window is measured from the last accepted
        // click.
        if (now - lastClickTime < CLICK_INTERVAL) {
            return false;
        }
        lastClickTime = now;
        return true;
    }

    public static boolean needHideKeyboard() {
        return isAvailable();
    }

    public static boolean shouldHideKeyboard() {
        return isAvailable();
    }

    // ---------------------------------------------------------------- 应用信息与签名

    /**
     * @Description: 读取 application 下的 meta-data，没有时返回 ""
     **/
    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // This check tells a missing key apart from a present one. String.valueOf then returns
            // numeric or boolean meta-data values as their text.
            if (metaData == null || !metaData.containsKey(key)) {
                return "";
            }
            Object value = metaData.get(key);
            return value == null ? "" : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * @Description: 正版校验：本应用签名证书（第一个）的 MD5 指纹须与应用配置给出的指纹一致。
     * 配置缺失、没有指纹或读不到本应用签名时均不通过。
     * @param context 上下文
     * @param appBean 应用配置
     * @return 是否为正版签名
     **/
    public static boolean checkSignature(Context context, AppBean appBean) {
        if (context == null || appBean == null) {
            return false;
        }
        // Normalizing lets the configured fingerprint use colons, spaces or mixed case. For
        // example, "AB:cd 0F" compares as "abcd0f".
        String expected = normalizeFingerprint(appBean.getSignature());
        if (TextUtils.isEmpty(expected)) {
            return false;
        }
        String actual = getSignatureMd5(context);
        // actual comes from md5Hex, which is already lowercase hex with no separators, so a plain
        // equals is enough once expected is normalized.
        return !TextUtils.isEmpty(actual) && actual.equals(expected);
    }

    /**
     * 本应用第一个签名证书的 MD5，小写十六进制；读不到时返回 ""
     */
    private static String getSignatureMd5(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            Signature[] signatures;
            // From API 28 the signer list comes from signingInfo, and below that from the older
            // signatures field. In either case only the first entry is compared.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                PackageInfo info = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES);
                signatures = info.signingInfo == null ? null : info.signingInfo.getApkContentsSigners();
            } else {
                PackageInfo info = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
                signatures = info.signatures;
            }
            // An empty result here makes checkSignature fail.
            if (signatures == null || signatures.length == 0 || signatures[0] == null) {
                return "";
            }
            return md5Hex(signatures[0].toByteArray());
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * 指纹统一为去掉冒号、空白的小写十六进制
     */
    private static String normalizeFingerprint(String fingerprint) {
        if (fingerprint == null) {
            return "";
        }
        // \s removes any whitespace, line breaks included, so a fingerprint pasted across lines
        // still compares.
        return fingerprint.replace(":", "").replaceAll("\\s", "").toLowerCase();
    }

    /**
     * @Description: 请求头 user-sdk-tag 的值：包名与应用 key 拼接后的 MD5（小写十六进制）；
     * 应用 key 为空时返回 ""
     **/
    public static String buildSdkTag(Context context, String appKey) {
        if (context == null || TextUtils.isEmpty(appKey)) {
            return "";
        }
        // The package name and key are joined with no separator before hashing, and the result is
        // 32 lowercase hex characters.
        return md5Hex((context.getPackageName() + appKey).getBytes(Charset.forName("UTF-8")));
    }

    private static String md5Hex(byte[] data) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Each byte becomes two hex digits, high nibble first. Masking with 0x0f after the
                // shift drops the sign extension of negative bytes, so byte -1 gives "ff".
                // forDigit produces lowercase letters.
                sb.append(Character.forDigit((b >> 4) & 0x0f, 16)).append(Character.forDigit(b & 0x0f, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // MD5 is a required MessageDigest algorithm on Java platforms, so this path is not
            // expected in practice.
            throw new IllegalStateException(e);
        }
    }

    /**
     * @Description: 随机字母数字串（请求 nonce 用）
     **/
    public static String randomString(int length) {
        // Math.max keeps the capacity non-negative so the constructor doesn't throw. A length of
        // zero or less then skips the loop and returns "".
        StringBuilder sb = new StringBuilder(Math.max(length, 0));
        for (int i = 0; i < length; i++) {
            sb.append(RANDOM_CHARS.charAt(RANDOM.nextInt(RANDOM_CHARS.length())));
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------- 网络与设备

    /**
     * @Description: 当前是否有可用网络
     **/
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * @Description: 当前网络类型："WIFI"、"MOBILE"、"ETHERNET"，其他连接为系统给出的类型名，
     * 无网络为 "NONE"
     **/
    public static String getNetworkType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // A network that is present but not connected also counts as NONE.
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "WIFI";
            case ConnectivityManager.TYPE_MOBILE:
                return "MOBILE";
            case ConnectivityManager.TYPE_ETHERNET:
                return "ETHERNET";
            default:
                // Other connection types give the system type name in upper case, or "UNKNOWN"
                // when it has none.
                return info.getTypeName() == null ? "UNKNOWN" : info.getTypeName().toUpperCase();
        }
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /**
     * @Description: 本机号码一键登录能否预取号：需要有已就绪的 SIM 卡
     **/
    public static boolean isPrefetchSupported(Context context) {
        if (context == null) {
            return false;
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Only SIM_STATE_READY counts. Absent, locked or unknown SIM states return false.
        return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    /**
     * @Description: 外部存储是否已挂载可写（下载更新包前检查）
     **/
    public static boolean isStorageReady(Context context) {
        // The context is not used. A read-only mount (MEDIA_MOUNTED_READ_ONLY) returns false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * @Description: 是否有应用能处理该 Intent
     **/
    public static boolean isIntentAvailable(Context context, Intent intent) {
        if (context == null || intent == null) {
            return false;
        }
        // MATCH_DEFAULT_ONLY counts only activities that accept CATEGORY_DEFAULT, which is what a
        // plain startActivity can reach.
        return !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }

    // ---------------------------------------------------------------- 文本与文件

    /**
     * @Description: 读取 assets 下的文本文件（UTF-8），不存在或读取失败时返回 ""
     * @param path assets 内的相对路径，如 rsdk/rsdk_init_data.txt
     **/
    public static String readFile(Context context, String path) {
        if (context == null || TextUtils.isEmpty(path)) {
            return "";
        }
        InputStream in = null;
        try {
            in = context.getAssets().open(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            // The stream is read in 4 KB chunks until end of stream, then the whole buffer is
            // decoded at once, so a multibyte UTF-8 character split across chunks stays intact.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return new String(out.toByteArray(), Charset.forName("UTF-8"));
        } catch (IOException e) {
            return "";
        } finally {
            // Closing runs on both success and failure. An error while closing is ignored because
            // the result has already been decided.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * @Description: Map 转 JSON 文本（日志与埋点扩展字段用），null 返回 ""
     **/
    public static String mapToString(Map<?, ?> map) {
        if (map == null) {
            return "";
        }
        // An empty map gives "{}" and a null one gives "".
        return new JSONObject(map).toString();
    }

    public static String toJson(Map<?, ?> map) {
        return mapToString(map);
    }

    /**
     * @Description: 把 Base64 图片数据（可带 data:image/...;base64, 前缀）显示到控件上
     * @return 解码成功并已设置为 true
     **/
    public static boolean setImageFromData(ImageView imageView, String data) {
        if (imageView == null || TextUtils.isEmpty(data)) {
            return false;
        }
        String base64 = data;
        int comma = data.indexOf(',');
        // The prefix is stripped only when the text starts with "data:" and contains a comma. For
        // example, "data:image/png;base64,XXXX" keeps "XXXX", and text without the prefix is used
        // as is.
        if (data.startsWith("data:") && comma > 0) {
            base64 = data.substring(comma + 1);
        }
        try {
            // Invalid Base64 throws IllegalArgumentException, which is caught below. Valid Base64
            // that isn't an image makes decodeByteArray return null. Both cases return false and
            // leave the view's current image unchanged.
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            if (bitmap == null) {
                return false;
            }
            imageView.setImageBitmap(bitmap);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    // ---------------------------------------------------------------- QQ

    /**
     * @Description: 用 QQ 加群
     * @param key 群的加群 key
     * @return 是否已跳转到 QQ（未安装 QQ 时为 false）
     **/
    public static boolean joinQQGroup(Context context, String key) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        // The key is appended exactly as given, with no further encoding.
        return startView(context, "mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26jump_from%3Dwebapi%26k%3D" + key);
    }

    /**
     * @Description: 打开与该 QQ 号的聊天
     * @return 是否已跳转到 QQ（未安装 QQ 时为 false）
     **/
    public static boolean openQq(Context context, String qqNumber) {
        if (TextUtils.isEmpty(qqNumber)) {
            return false;
        }
        return startView(context, "mqqwpa://im/chat?chat_type=wpa&uin=" + qqNumber);
    }

    private static boolean startView(Context context, String uri) {
        if (context == null) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK on
        // Android.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}

/*
 * Builds request and page addresses and signs parameter maps. buildParams fills in the common
 * fields the caller hasn't set, then signs the whole map with the application key through addSign
 * and sign. The page-address overloads collect a token and id, pass them through buildParams, and
 * append the signed map as a query string with buildUrl. The signature is computed after the
 * common fields are added, so any parameter added after buildParams returns is not covered by it.
 * The other method names are pass-throughs to buildUrl, sign or buildParams and behave the same.
 */
package com.dalterio.framework.http;

import android.content.Context;
import android.text.TextUtils;

import com.dalterio.framework.config.ActivityUtils;
import com.dalterio.framework.info.AppKeyProvider;
import com.dalterio.framework.info.DeviceInfo;
import com.dalterio.open.common.EncryptUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Description: 请求地址拼接、公共参数与签名
 *
 * 签名规则（服务端校验相同）：去掉sign后按key升序拼接 key1=value1&key2=value2&...&key=应用key，
 * 取MD5小写十六进制。null值按空串计。
 * 拼接地址时参数值原样写入，需要编码的值由调用方先行编码。
 **/
public class UrlBuilder {

    /** 签名参数名 */
    public static final String SIGN_KEY = "sign";

    /**
     * @Description: 拼接带查询串的地址
     * @param url 基础地址，可已带查询串
     * @param params 参数
     * @return 地址
     **/
    public static String buildUrl(String url, Map<String, String> params) {
        // A null or empty map returns url unchanged, even when url is null.
        if (params == null || params.isEmpty()) {
            return url;
        }
        // A null url is treated as empty, so a non-empty map yields a result that starts with '?'.
        StringBuilder sb = new StringBuilder(url == null ? "" : url);
        // If the base already has a query string, the first pair is joined with '&'. For example,
        // "a/b?x=1" plus {y=2} gives "a/b?x=1&y=2", while "a/b" gives "a/b?y=2". Pairs follow the
        // map's iteration order.
        char separator = sb.indexOf("?") < 0 ? '?' : '&';
        for (Map.Entry<String, String> entry : params.entrySet()) {
            sb.append(separator).append(entry.getKey()).append('=')
                    .append(entry.getValue() == null ? "" : entry.getValue());
            separator = '&';
        }
        return sb.toString();
    }

    public static String build(String url, Map<String, String> params) {
        return buildUrl(url, params);
    }

    public static String formatRequest(String url, Map<String, String> params) {
        return buildUrl(url, params);
    }

    public static String buildSignature(String url, Map<String, String> params) {
        return buildUrl(url, params);
    }

    /**
     * @Description: 计算参数签名
     * @param params 参数，其中的sign不参与签名
     * @param key 应用key
     * @return 签名
     **/
    public static String sign(Map<String, String> params, String key) {
        // The TreeMap sorts keys ascending in natural String order. Because it is a copy, removing
        // sign leaves the caller's map untouched. params must be non-null and must not contain a
        // null key, which TreeMap rejects.
        TreeMap<String, String> sorted = new TreeMap<>(params);
        sorted.remove(SIGN_KEY);
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : sorted.entrySet()) {
            sb.append(entry.getKey()).append('=')
                    .append(entry.getValue() == null ? "" : entry.getValue()).append('&');
        }
        // Example: {b=2, a=1, sign=x} with key k hashes "a=1&b=2&key=k". The '&' the loop leaves
        // after the last pair is what joins it to key=.
        sb.append("key=").append(key == null ? "" : key);
        return EncryptUtils.encryptMD5ToString(sb.toString()).toLowerCase();
    }

    public static String buildSign(Map<String, String> params, String key) {
        return sign(params, key);
    }

    public static String generateSign(Map<String, String> params, String key) {
        return sign(params, key);
    }

    /**
     * 计算签名并放入参数
     */
    public static void addSign(Map<String, String> params, String key) {
        // sign() leaves any existing sign out of the digest, and put then overwrites it. Calling
        // addSign twice on an unchanged map therefore gives the same value.
        params.put(SIGN_KEY, sign(params, key));
    }

    /**
     * @Description: 补充公共参数（已有的同名参数不覆盖）并签名，在传入的map上修改
     * @return 传入的map
     **/
    public static HashMap<String, String> buildParams(Context context, HashMap<String, String> params) {
        // putIfAbsent keeps values the caller already supplied, so a caller can override fields
        // such as app_id, and the signature still covers whichever value ends up in the map.
        putIfAbsent(params, "app_id", ActivityUtils.getAppId(context));
        putIfAbsent(params, "cch_id", ActivityUtils.getChannelId(context));
        putIfAbsent(params, "md_id", ActivityUtils.getMdId(context));
        putIfAbsent(params, "sdk_ver", ActivityUtils.getSdkVersion(context));
        putIfAbsent(params, "device_id", DeviceInfo.getInstance().getDeviceId(context));
        putIfAbsent(params, "os", "android");
        // Signing must stay the last step, because anything put into params after this is not
        // signed.
        addSign(params, AppKeyProvider.getInstance().getAppKey(context));
        return params;
    }

    public static HashMap<String, String> buildSignedParams(Context context, HashMap<String, String> params) {
        return buildParams(context, params);
    }

    public static void addCommonParams(Context context, HashMap<String, String> params) {
        buildParams(context, params);
    }

    /**
     * @Description: 页面地址：公共参数、登录token与签名
     **/
    public static String buildUrl(Context context, String url) {
        return buildUrl(context, url, null);
    }

    /**
     * @param id 页面id，为空时不拼接
     */
    public static String buildUrl(Context context, String url, String id) {
        // A fresh map is built on each call. access_token and id are added only when non-empty, so
        // absent ones are neither sent nor signed.
        HashMap<String, String> params = new HashMap<>();
        String token = ActivityUtils.getAccessToken(context);
        if (!TextUtils.isEmpty(token)) {
            params.put("access_token", token);
        }
        if (!TextUtils.isEmpty(id)) {
            params.put("id", id);
        }
        return buildUrl(url, buildParams(context, params));
    }

    public static String build(Context context, String url) {
        return buildUrl(context, url);
    }

    public static String build(Context context, String url, String id) {
        return buildUrl(context, url, id);
    }

    public static String buildPageUrl(Context context, String url) {
        return buildUrl(context, url);
    }

    public static String buildBallPageUrl(Context context, String url) {
        return buildUrl(context, url);
    }

    public static String buildNoticeUrl(Context context, String url) {
        return buildUrl(context, url);
    }

    public static String buildPayUrl(Context context, String url) {
        return buildUrl(context, url);
    }

    public static String buildUserUrl(Context context, String url) {
        return buildUrl(context, url);
    }

    /**
     * The check uses containsKey rather than a null test, so a key that is present with a null
     * value counts as set and is kept.
     */
    private static void putIfAbsent(Map<String, String> params, String key, String value) {
        if (!params.containsKey(key)) {
            params.put(key, value);
        }
    }
}

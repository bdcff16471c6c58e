/*
 * Sends the two signed HTTP GET requests of the VIP flow: a verify call whose code 200 opens the
 * VIP socket through VipSocketManager, and a login call that the socket's init frame triggers with
 * its client id. Both requests read identity fields from ActivityUtils, sign only the fields put
 * before "sign", and log a copy of the query without the access token. Login failures drive
 * reconnects through the socket manager, bounded by a retry counter kept on this singleton and
 * reset on a verify or a successful login.
 */
package com.dalterio.module.vip;

import android.content.Context;
import android.text.TextUtils;

import com.orhanobut.logger.Logger;
import com.dalterio.framework.config.ActivityUtils;
import com.dalterio.framework.http.UrlBuilder;
import com.dalterio.framework.utils.JsonUtils;
import com.dalterio.framework.utils.TimeUtils;
import com.dalterio.open.common.EncryptUtils;
import com.dalterio.open.main.OpenHttpUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class VipApi {
    /**
     * Appended raw, right after the last key=value pair, to the text that sign() hashes.
     */
    private static final String SIGN_KEY = "YOUR_SIGN_KEY";
    private static volatile VipApi instance;

    /**
     * Double-checked lazy creation: the volatile field lets a thread that skips the lock see a
     * fully built instance.
     */
    public static VipApi getInstance() {
        if (instance == null) {
            synchronized (VipApi.class) {
                if (instance == null) {
                    instance = new VipApi();
                }
            }
        }
        return instance;
    }

    /**
     * Runs asynchronously and returns nothing, so the outcome shows only in the callbacks. Any
     * code other than 200, or a body that is not JSON, ends in a log line or a stack trace, and no
     * socket is started.
     */
    public void verifyVip(final Context context) {
        HashMap<String, String> params = new HashMap<>();
        params.put("game_id", ActivityUtils.getGameId(context));
        params.put("openid", ActivityUtils.getOpenId(context));
        params.put("role_id", ActivityUtils.getRoleId(context));
        params.put("platform_id", "10001");
        params.put("timestamp", String.valueOf(TimeUtils.getTimestamp()));
        // Computed at this point, so the signature covers only game_id, openid, role_id,
        // platform_id and timestamp. The fields put after it travel unsigned, and moving a put
        // above this line changes the signed text.
        params.put("sign", sign(params));
        params.put("zone_id", ActivityUtils.getZoneId(context));
        params.put("zone_name", ActivityUtils.getZoneName(context));
        params.put("name", ActivityUtils.getRoleName(context));
        params.put("level", ActivityUtils.getRoleLevel(context));
        params.put("channel", ActivityUtils.getChannel(context));
        params.put("user_source", "sdk_android");
        params.put("access_token", ActivityUtils.getAccessToken(context));
        // The access token is left out of the logged request
        HashMap<String, String> logParams = new HashMap<>(params);
        logParams.remove("access_token");
        Logger.i(">>>>>>>>>>[GET]{Request}: > " + UrlBuilder.build(VipUrls.VERIFY_URL, logParams));
        OpenHttpUtils.getInstance().get(
                VipUrls.VERIFY_URL,
                params,
                new OpenHttpUtils.OpenCallBack() {
                    @Override
                    public void onSuccess(String json) {
                        Logger.i("<<<<<<<<<<[GET]{Success}: >>>>>>>>>> " + VipUrls.VERIFY_URL + "\n" + json);
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            int code = JsonUtils.getInt(jsonObject, "code");
                            if (code == 200) {
                                Logger.t("VipSocketApi").i("vip认证成功:" + json);
                                // connect() stops and replaces any existing socket client, so
                                // repeated verifies still leave one connection. The new
                                // connection's logins get their retries anew.
                                retryCount = 0;
                                VipSocketManager.getInstance().connect(context);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFail(int resError, String message) {
                        // Only logs: a failed verify neither retries nor touches the socket.
                        Logger.i("<<<<<<<<<<[GET]{Fail}: >>>>>>>>>> " + VipUrls.VERIFY_URL + "\n" + message);
                        Logger.t("VipSocketApi").i("vip认证失败：" + message);
                    }
                });
    }

    /**
     * Shared by every login() call because it lives on the singleton. It is written from the HTTP
     * callbacks and from verifyVip's success path, not per connection.
     */
    private int retryCount = 0;
    /**
     * Failures 1 through 4 each leave retryCount below 5 and trigger a reconnect. The fifth
     * failure makes retryCount == 5, the check fails, and the chain stops until a verify or a
     * successful login resets the counter.
     */
    private static final int MAX_RETRY = 5;

    public void login(Context context, String clientId) {
        // The counter lives on the singleton and goes back to zero only on a verify or a successful
        // login: a failed login reconnects, and the new socket's init calls login() again.
        Logger.t("VipSocketApi").i("vip登录");
        HashMap<String, String> params = new HashMap<>();
        params.put("client_id", clientId);
        params.put("game_id", ActivityUtils.getGameId(context));
        params.put("openid", ActivityUtils.getOpenId(context));
        params.put("role_id", ActivityUtils.getRoleId(context));
        params.put("platform_id", "10001");
        params.put("timestamp", String.valueOf(TimeUtils.getTimestamp()));
        // Here the client_id from the init frame is among the signed fields. Sorted, the signed
        // text runs client_id, game_id, openid, platform_id, role_id, timestamp.
        params.put("sign", sign(params));
        params.put("zone_id", ActivityUtils.getZoneId(context));
        params.put("zone_name", ActivityUtils.getZoneName(context));
        params.put("name", ActivityUtils.getRoleName(context));
        params.put("level", ActivityUtils.getRoleLevel(context));
        params.put("channel", ActivityUtils.getChannel(context));
        params.put("user_source", "sdk_android");
        params.put("access_token", ActivityUtils.getAccessToken(context));
        // The access token is left out of the logged request
        HashMap<String, String> logParams = new HashMap<>(params);
        logParams.remove("access_token");
        Logger.i(">>>>>>>>>>[GET]{Request}: > " + UrlBuilder.build(VipUrls.LOGIN_URL, logParams));
        OpenHttpUtils.getInstance().get(
                VipUrls.LOGIN_URL,
                params,
                new OpenHttpUtils.OpenCallBack() {
                    @Override
                    public void onSuccess(String json) {
                        Logger.i("<<<<<<<<<<[GET]{Success}: >>>>>>>>>> " + VipUrls.LOGIN_URL + "\n" + json);
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            int code = JsonUtils.getInt(jsonObject, "code");
                            if (code == 200) {
                                retryCount = 0; // 重置
                                Logger.t("VipSocketApi").i("vip登录成功:" + json);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onFail(int resError, String message) {
                        Logger.i("<<<<<<<<<<[GET]{Fail}: >>>>>>>>>> " + VipUrls.LOGIN_URL + "\n" + message);
                        Logger.t("VipSocketApi").i("vip登录失败:" + message);
                        // 登录失败，尝试重连
                        retryCount++;
                        if (retryCount < MAX_RETRY) {
                            // 触发Socket重连
                            VipSocketManager.getInstance().reconnect();
                            Logger.t("VipSocketApi").i("vip登录重连次数:" + retryCount);
                        }
                    }
                });
    }

    /**
     * Builds "k1=v1&k2=v2..." from the keys in sorted order, skips null or empty values, appends
     * SIGN_KEY directly with no separator, and returns lowercase MD5 hex. For example,
     * {timestamp=5, game_id=7} gives "game_id=7&timestamp=5" + SIGN_KEY.
     */
    private String sign(HashMap<String, String> map) {
        // The keys are copied into an array so they can be sorted; a HashMap's own iteration order
        // is unspecified.
        Set<String> keySet = map.keySet();
        String[] keyArray = new String[keySet.size()];
        Iterator<String> keys = keySet.iterator();
        int index = 0;
        while (keys.hasNext()) {
            keyArray[index++] = keys.next();
        }
        // String sorting compares UTF-16 code units, so "client_id" < "game_id" < "openid" <
        // "platform_id" < "role_id" < "timestamp".
        Arrays.sort(keyArray);
        int length = keyArray.length;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            String key = keyArray[i];
            String value = map.get(key);
            // An empty or null value drops its whole pair. For example, an empty role_id leaves no
            // "role_id=" in the text.
            if (TextUtils.isEmpty(value)) {
                continue;
            }
            // The last key in the sorted array gets no trailing '&'.
            if (i == length - 1) {
                sb.append(key).append("=").append(value);
            } else {
                sb.append(key).append("=").append(value).append("&");
            }
        }
        // Logged before SIGN_KEY is appended, so the key itself is not in this log line.
        Logger.i(">>>>>>>>>>[GET]{Request}: > " + sb.toString());
        sb.append(SIGN_KEY);
        // The lowercase hex digest is what verifyVip and login() put into the "sign" parameter.
        return EncryptUtils.encryptMD5ToString(sb.toString()).toLowerCase();
    }
}

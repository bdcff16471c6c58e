/*
 * Builds and sends the SDK's channel requests: the agreement fetch, the adult confirmation, the
 * channel login, channel order creation, the role-name submission and the real-name submission.
 * Each method collects its own fields in a HashMap and passes it through UrlBuilder.buildParams,
 * which returns the parameter set used for the request. Requests go out through HttpUtils GET or
 * POST, or through UnfreezeApi.request with a RequestConfig. login and createOrder wrap the
 * caller's callback: they forward the raw result first, then parse the response's "code" and
 * report success or errors through TrackReporter. Identity fields for the confirmation and
 * real-name calls are packed into JSON and encrypted with the app key before being sent as u_info.
 */
package com.dalterio.msdk.network;

import android.content.Context;
import android.text.TextUtils;

import com.dalterio.framework.callback.RSHttpCallback;
import com.dalterio.framework.http.ApiResponse;
import com.dalterio.framework.http.HttpUtils;
import com.dalterio.framework.http.JsonCallback;
import com.dalterio.framework.http.RequestConfig;
import com.dalterio.framework.http.UrlBuilder;
import com.dalterio.framework.info.AppKeyProvider;
import com.dalterio.framework.info.DeviceInfo;
import com.dalterio.framework.config.ActivityUtils;
import com.dalterio.framework.config.ApiUrlHolder;
import com.dalterio.framework.utils.ConfigDecryptor;
import com.dalterio.module.common.api.UnfreezeApi;
import com.dalterio.module.datacollect.model.ErrorInfoBuilder;
import com.dalterio.module.login.config.SdkConfig;
import com.dalterio.module.track.TrackReporter;
import com.dalterio.open.common.AppUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelRequests {

    /**
     *
     * @Description: 获取用户登录协议
     */
    public static void requestAgreement(Context context ,RSHttpCallback callback) {
        HashMap<String, String> extParams = new HashMap<>();
        // The host is chosen by whether the channel is official. extParams stays empty, so only
        // the parameters that buildParams adds are sent.
        HttpUtils.get(ActivityUtils.isOfficialChannel(context)
                        ? "https://gamesdk.vendor.example/sdk/v1/hybrid/agreement"
                        : "https://channelpnr.vendor.example/sdk/v1/hybrid/agreement",
                UrlBuilder.buildParams(context, extParams), callback);
    }

    /**
     *
     * @Description: 提交未成年实名结果
     * @param isConfirm
     *        是否是实名
     * @param age
     *        年龄
     */
    public static void submitAdultConfirm(Context context, String isConfirm, String age, RSHttpCallback callback) {
        HashMap<String,String> extParams = new HashMap<>();
        // The three fields are serialized together and encrypted as one value, so the server
        // receives them as a single u_info parameter rather than as separate query parameters.
        JSONObject uinfo = new JSONObject();

        try {
            uinfo.put("id_confirm", isConfirm);
            uinfo.put("age", age);
            uinfo.put("uname", ActivityUtils.getUserName(context));
        }catch (JSONException e) {
            e.printStackTrace();
        }

        // The key is the app key from AppKeyProvider, so the receiving side needs that same key to
        // read u_info.
        extParams.put("u_info", ConfigDecryptor.encrypt(uinfo.toString(),
                        AppKeyProvider.getInstance().getAppKey(context)));
        // The access token is added outside the encrypted block, as its own parameter.
        extParams.put("access_token", ActivityUtils.getAccessToken(context));
        HttpUtils.get(ApiUrlHolder.adultConfirmUrl, UrlBuilder.buildParams(context, extParams), callback);
    }

    /**
     * @param cchLoginData 渠道登录返回的参数
     */
    public static void login(final Context context, String cchLoginData, final RSHttpCallback callback) {
        // This success event is reported before the verify request is sent, whatever that
        // request's outcome. The verify result is reported separately below as
        // login-channel-verify.
        TrackReporter.report(context, ActivityUtils.getUid(context), "login", "channel",
                "login-channel-success", "", "", true, "");

        // Declared final so the anonymous callback can read it later to rebuild the request URL
        // for error reports.
        final HashMap<String, String> extParams = new HashMap<>();
        extParams.put("cch_login_data", cchLoginData);
        extParams.put("device_id", DeviceInfo.getInstance().getDeviceId(context));

        // config is also read inside the callback: config.url feeds UrlBuilder.buildUrl in the
        // error reports.
        final RequestConfig config = new RequestConfig();
        config.requestType = 1;
        config.timeout = 12000;
        config.url = ApiUrlHolder.channelLoginUrl;
        config.method = "POST";
        config.action = "cch_login";

        UnfreezeApi.request(context, 1, UrlBuilder.buildParams(context, extParams), config, new JsonCallback() {
            @Override
            public void handleFail(int code, String message) {
            }

            @Override
            public void onBusinessSuccess(ApiResponse response) throws JSONException, UnsupportedEncodingException {

            }

            @Override
            public void onSuccess(String response) {
                // The caller gets the raw response before any parsing. It therefore sees every
                // transport success, even when the body is not JSON or its code is not 200;
                // everything after this line only feeds tracking.
                callback.onSuccess(response);
                int code = -1;
                JSONObject result;
                try {
                    // If the body is not JSON or lacks an integer "code", the exception is logged
                    // and the method returns without any tracking event.
                    result = new JSONObject(response);
                    code = result.getInt("code");
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }

                try {
                    // For example, code 500 is reported as respdata-code-invalid, with the whole
                    // response as the message and the body's "msg" as the last argument. If "msg"
                    // is missing, getString throws and the error report is dropped by the catch
                    // below.
                    if (code != 200) {
                        /* 数据验证上传 */
                        TrackReporter.reportError(context, ActivityUtils.getUid(context), "login", "channel",
                                "login-channel-verify", "respdata-code-invalid",
                                new ErrorInfoBuilder().setCode(code).setMessage(response),
                                "", UrlBuilder.buildUrl(config.url, extParams), extParams, true, result.getString("msg"));
                    } else {
                        // Only code 200 reaches this branch and produces the verify-success event.
                        TrackReporter.report(context, ActivityUtils.getUid(context), "login", "channel",
                                "login-channel-verify-success", "", "", true, "");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFail(int failType, String message) {
                // The caller is notified before the failure is classified and reported.
                callback.onFail(failType, message);
                String errorType = "respdata-code-invalid";

                // failType maps to an error label: 0 gives net-req-error, 1001 gives
                // respdata-error, and any other value, such as 404, keeps respdata-code-invalid.
                if (failType == 0) {
                    errorType = "net-req-error";
                } else if (failType == 1001) {
                    errorType = "respdata-error";
                }

                /* 数据验证上传 */
                TrackReporter.reportError(context, ActivityUtils.getUid(context), "login", "channel",
                        "login-channel-verify", errorType,
                        new ErrorInfoBuilder().setCode(failType).setMessage(message),
                        "", UrlBuilder.buildUrl(config.url, extParams), extParams, true, message);
            }
        });
    }

    /**
     * 渠道登录创建订单
     */
    public static void createOrder(final Context context, HashMap<String, String> paramMap,
                                   String cchPayData, final RSHttpCallback callback) {

        final HashMap<String, String> extParams = new HashMap<>();
        // The caller's keys are renamed to the server's names, for example money becomes
        // order_money and server_id becomes sid. A key absent from paramMap puts a null value
        // here.
        extParams.put("order_money", paramMap.get("money"));
        extParams.put("app_order_no", paramMap.get("order_no"));
        extParams.put("app_subject", paramMap.get("order_name"));
        extParams.put("app_ext", paramMap.get("order_ext"));
        extParams.put("role_id", paramMap.get("role_id"));
        extParams.put("role_name", paramMap.get("role_name"));
        extParams.put("role_level", paramMap.get("role_level"));
        extParams.put("sid", paramMap.get("server_id"));
        extParams.put("sname", paramMap.get("server_name"));
        extParams.put("access_token", ActivityUtils.getAccessToken(context));
        extParams.put("cch_pay_data", cchPayData);
        extParams.put("sdk_ver", ActivityUtils.getSdkVersion(context));
        extParams.put("os", "android");
        extParams.put("device_id", DeviceInfo.getInstance().getDeviceId(context));
        extParams.put("app_ver", AppUtils.getAppVersionName(context));
        // prepare_id is added only when it is non-empty, so a missing or "" id leaves the
        // parameter out entirely rather than sending it blank.
        if (!TextUtils.isEmpty(paramMap.get("prepare_id"))) {
            extParams.put("prepare_id", paramMap.get("prepare_id"));
        }

        final RequestConfig config = new RequestConfig();
        config.requestType = 1;
        config.timeout = 12000;
        config.url = ApiUrlHolder.channelCreateOrderUrl;
        config.method = "POST";
        config.action = "cch_create_order";

        UnfreezeApi.request(context, 1, UrlBuilder.buildParams(context, extParams), config, new JsonCallback() {
            @Override
            public void handleFail(int code, String message) {

            }

            @Override
            public void onBusinessSuccess(ApiResponse response) throws JSONException, UnsupportedEncodingException {

            }

            @Override
            public void onSuccess(String response) {
                // The response is forwarded before the empty check, so the caller still receives
                // an empty response.
                callback.onSuccess(response);
                if (TextUtils.isEmpty(response)) {
                    return;
                }

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    // Only non-200 codes are tracked, with SdkConfig.orderInfo as the order
                    // context. Unlike login, a 200 response here produces no success event.
                    if (code != 200) {
                        /* 数据验证上传 */
                        TrackReporter.reportError(context, ActivityUtils.getUid(context), "pay", "channel",
                                "pay-channel-rsCreateOrder", "respdata-code-invalid",
                                new ErrorInfoBuilder().setCode(jsonObject.getInt("code")).setMessage(response),
                                SdkConfig.orderInfo, UrlBuilder.buildUrl(config.url, extParams), extParams, true, jsonObject.getString("msg"));
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(int failType, String message) {
                // The failType-to-label mapping matches login's, but events are filed under pay
                // and pay-channel-rsCreateOrder.
                callback.onFail(failType, message);

                String errorType = "respdata-code-invalid";
                if (failType == 0) {
                    errorType = "net-req-error";
                } else if (failType == 1001) {
                    errorType = "respdata-error";
                }

                /* 数据验证上传 */
                TrackReporter.reportError(context, ActivityUtils.getUid(context), "pay", "channel",
                        "pay-channel-rsCreateOrder", errorType,
                        new ErrorInfoBuilder().setCode(failType).setMessage(message),
                        SdkConfig.orderInfo, UrlBuilder.buildUrl(config.url, extParams), extParams, true, message);
            }
        });
    }

    /**
     * 提交角色信息
     */
    public static void submitRoleName(Context context, String roleId, String roleName, RSHttpCallback callback) {

        // The role id goes under the key sid, alongside role_name and device_id, and the request
        // is sent by GET.
        HashMap<String, String> extParams = new HashMap<>();
        extParams.put("role_name",roleName);
        extParams.put("sid",roleId);
        extParams.put("device_id", DeviceInfo.getInstance().getDeviceId(context));

        HttpUtils.get(ApiUrlHolder.roleNameUrl, UrlBuilder.buildParams(context, extParams), callback);
    }

    /**
     *
     * @Description: 上传实名认证信息
     */
    public static void submitRealName(Context context, String userName, String name, String idCardNo, String userToken,
                                      String isHavingNorInfoNotify, String isHavingPhoneNum, final JsonCallback callback) {
        // User name, real name and id number are encrypted into u_info in the same way as in
        // submitAdultConfirm. The access token, however, is read from SdkConfig.accessToken here.
        HashMap<String,String> extParams = new HashMap<>();
        JSONObject uinfo = new JSONObject();
        try {
            uinfo.put("uname", userName);
            uinfo.put("real_name", name);
            uinfo.put("id_number", idCardNo);
        }catch (JSONException e) {
            e.printStackTrace();
        }
        extParams.put("u_info", ConfigDecryptor.encrypt(uinfo.toString(),
                AppKeyProvider.getInstance().getAppKey(context)));
        extParams.put("access_token", SdkConfig.accessToken);

        UrlBuilder.buildParams(context,extParams);
        HttpUtils.post(ApiUrlHolder.realNameUrl, extParams, callback);
    }
}

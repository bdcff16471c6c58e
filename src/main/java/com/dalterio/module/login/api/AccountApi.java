/*
 * Builds the parameter map for each account request and sends it along one of two shared paths.
 * Most calls use post, a single attempt. Login and registration use postWithRetry, which takes a
 * timeout and sends again when the error code is HttpUtils.FAIL_CODE. Each request names an
 * endpoint key that ApiMapHolder resolves to a URL. Calls made after login start from tokenParams
 * so the access token goes along, and fields that must be hidden go through encryptFields. Many
 * public methods are aliases that forward the same arguments to another method.
 */
package com.dalterio.module.login.api;

import android.content.Context;
import android.text.TextUtils;

import com.dalterio.framework.callback.RSHttpCallback;
import com.dalterio.framework.config.ActivityUtils;
import com.dalterio.framework.config.ApiMapHolder;
import com.dalterio.framework.http.HttpUtils;
import com.dalterio.framework.http.JsonCallback;
import com.dalterio.framework.http.UrlBuilder;

import java.util.HashMap;

/**
 * 账号接口：登录、短信验证码、一键登录、第三方登录、注册、找回密码，以及实名信息。
 * 地址取自初始化下发的接口表（ApiMapHolder，user 分组）；每个请求都带公共参数与签名
 * （UrlBuilder.buildParams）。请求体中的账号、密码等放在 data 里，由调用方用应用key加密
 * （AccountStorage.build*Request / ConfigDecryptor）。登录类接口的应答见 LoginResponse。
 */
public class AccountApi {

    /**
     * Holds only static methods and is never instantiated.
     */
    private AccountApi() {}

    // ========= 登录 =========

    /**
     * 账号密码登录（也用于自动登录，data 为保存的账号记录）
     * @param data 加密后的 {vname, pwd}
     * @param mode 登录类型（"1" 本机首次登录 / 区域类型，原样上报）
     * @param retryTimes 网络失败时的重试次数
     * @param timeout 超时（毫秒）
     * @param captToken 验证码token（"token.ticket" 或 token），可为空
     */
    public static void loginRequest(Context context, String data, String mode, int retryTimes, int timeout,
                                    String captToken, JsonCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("data", data);
        params.put("mode", mode);
        // capt_token is left out, rather than sent empty, when captToken is null or "".
        if (!TextUtils.isEmpty(captToken)) {
            params.put("capt_token", captToken);
        }
        // Unlike most calls here, login goes through postWithRetry. With retryTimes 2, a request
        // that keeps failing with HttpUtils.FAIL_CODE is sent at most three times before
        // callback.onFail runs.
        postWithRetry(context, "login", params, retryTimes, timeout, callback);
    }

    public static void sendLoginRequest(Context context, String data, String mode, int retryTimes, int timeout,
                                        String captToken, JsonCallback callback) {
        // Forwards every argument unchanged to loginRequest.
        loginRequest(context, data, mode, retryTimes, timeout, captToken, callback);
    }

    /**
     * 一键登录：用号码认证页拿到的token登录（该号码没有账号时由服务端注册）
     * @param mode 登录类型/区域类型
     * @param token 号码认证token
     */
    public static void verifyPassword(Context context, String mode, String token, JsonCallback callback) {
        // This four-argument overload is the one-click login. The three-argument
        // verifyPassword(context, password, callback) further down is a different request that
        // checks the account password on ch_pwd.
        HashMap<String, String> params = new HashMap<>();
        params.put("mode", mode);
        params.put("token", token);
        post(context, "one_click_login", params, callback);
    }

    /**
     * 一键登录（登录主页发起）：同 {@link #verifyPassword(Context, String, String, JsonCallback)}
     */
    public static void requestSmsCode(Context context, String regionType, String token, JsonCallback callback) {
        // regionType is passed as mode, so this sends one_click_login with the given token.
        verifyPassword(context, regionType, token, callback);
    }

    /**
     * 短信验证码登录（号码没有账号时由服务端注册）
     * @param data 加密后的 {vname}（或 {vname, pwd}）
     * @param code 短信验证码
     * @param deviceType 设备类型
     */
    public static void loginWithVerifyCode(Context context, JsonCallback callback, String data, String code,
                                           String deviceType) {
        HashMap<String, String> params = new HashMap<>();
        params.put("data", data);
        params.put("vcode", code);
        params.put("device_type", deviceType);
        // A single plain post, with no timeout or retry, unlike the password login.
        post(context, "sms_login", params, callback);
    }

    /**
     * 第三方登录（QQ "7"、微信 "4"）
     * @param regionType 区域类型
     * @param ext 扩展字段，原样上报
     * @param unionId 平台账号的 unionid
     * @param info 平台资料（JSON 文本）
     * @param platform 平台类型
     */
    public static void loginThirdParty(Context context, JsonCallback callback, String regionType, String ext,
                                       String unionId, String info, String platform) {
        HashMap<String, String> params = new HashMap<>();
        // regionType is sent under the key mode, the same key the password and one-click logins
        // use.
        params.put("mode", regionType);
        params.put("ext", ext);
        params.put("union_id", unionId);
        params.put("info", info);
        params.put("platform", platform);
        post(context, "third_login", params, callback);
    }

    // ========= 短信验证码 =========

    /**
     * 发送短信验证码前校验手机号（是否可以发送）
     */
    public static void checkCaptchaRequired(Context context, String phone, JsonCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", phone);
        // No access token is attached; only mobile plus the fields buildParams adds are sent.
        post(context, "is_mobile_valid", params, callback);
    }

    /**
     * 发送短信验证码
     * @param type 用途："login" 登录、"findpwd" 找回密码、"verify" 实名
     * @param areaCode 区号，为空时不传
     * @param captToken 验证码token，为空时不传
     */
    public static void sendLoginSms(Context context, String phone, String type, String areaCode, String captToken,
                                    JsonCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", phone);
        params.put("type", type);
        // Both optional fields are omitted when null or "". requestVerifyCode therefore sends no
        // capt_token, and sendVerifyCode sends neither area_code nor capt_token.
        if (!TextUtils.isEmpty(areaCode)) {
            params.put("area_code", areaCode);
        }
        if (!TextUtils.isEmpty(captToken)) {
            params.put("capt_token", captToken);
        }
        post(context, "user_sms", params, callback);
    }

    /**
     * 发送短信验证码（重发、找回密码），不带验证码token
     */
    public static void requestVerifyCode(Context context, JsonCallback callback, String phone, String type,
                                         String areaCode) {
        // captToken is passed as null, so no capt_token key reaches user_sms.
        sendLoginSms(context, phone, type, areaCode, null, callback);
    }

    /**
     * 发送实名认证的短信验证码
     * @param appKey 应用key（请求已带公共参数与签名，不再单独上报）
     */
    public static void sendVerifyCode(Context context, JsonCallback callback, String phone, String type,
                                      String appKey) {
        // areaCode and captToken are both null, so only mobile and type are sent to user_sms.
        sendLoginSms(context, phone, type, null, null, callback);
    }

    // ========= 注册 =========

    /**
     * 当前是否可以注册账号
     */
    public static void checkLoginAvailable(Context context, JsonCallback callback) {
        // The map is empty, so only the fields UrlBuilder.buildParams adds reach check_reg_state.
        post(context, "check_reg_state", new HashMap<String, String>(), callback);
    }

    /**
     * 获取一个可用的账号名，data: {account}
     */
    public static void queryAccount(Context context, JsonCallback callback) {
        // Same empty-map pattern as checkLoginAvailable.
        post(context, "get_uname", new HashMap<String, String>(), callback);
    }

    /**
     * 注册账号并登录
     * @param data 加密后的 {vname, pwd}
     */
    public static void registerWithCaptcha(Context context, JsonCallback callback, String data, String deviceType,
                                           int retryTimes, int timeout, String captToken) {
        HashMap<String, String> params = new HashMap<>();
        params.put("data", data);
        params.put("device_type", deviceType);
        if (!TextUtils.isEmpty(captToken)) {
            params.put("capt_token", captToken);
        }
        // Registration shares the retrying path with login. A FAIL_CODE failure can therefore
        // submit the same account_reg request up to retryTimes more times.
        postWithRetry(context, "account_reg", params, retryTimes, timeout, callback);
    }

    // ========= 找回密码 =========

    /**
     * 查询账号（账号名或手机号）绑定的手机，data: {mobile, id}；未绑定手机时没有 mobile
     * @param data 加密后的 {vname}
     */
    public static void submitMobileRequest(Context context, JsonCallback callback, String data) {
        HashMap<String, String> params = new HashMap<>();
        // The three find_pwd calls share one endpoint and differ only by step. The order is query,
        // then check, which returns f_token, then reset, which must carry that f_token.
        params.put("step", "query");
        params.put("data", data);
        post(context, "find_pwd", params, callback);
    }

    /**
     * 找回密码：校验短信验证码，data: {f_token}（设置新密码用）
     * @param account 手机号
     * @param bindType 绑定类型（"mobile"）
     * @param data 加密后的 {uname: 手机号, bind_val: 验证码}
     */
    public static void submitResetPassword(Context context, JsonCallback callback, String account, String bindType,
                                           String data) {
        HashMap<String, String> params = new HashMap<>();
        params.put("step", "check");
        params.put("account", account);
        params.put("bind_type", bindType);
        params.put("data", data);
        post(context, "find_pwd", params, callback);
    }

    /**
     * 找回密码：用 f_token 设置新密码
     * @param account 手机号
     * @param data 加密后的 {pwd}
     * @param fToken 校验验证码得到的 f_token
     */
    public static void resetPassword(Context context, JsonCallback callback, String account, String data,
                                     String fToken) {
        HashMap<String, String> params = new HashMap<>();
        params.put("step", "reset");
        params.put("account", account);
        params.put("data", data);
        params.put("f_token", fToken);
        post(context, "find_pwd", params, callback);
    }

    // ========= 登录后 =========

    /**
     * 当前账号是否未设置过密码，data: {is_empty, pwd}
     */
    public static void queryPassword(Context context, JsonCallback callback) {
        // tokenParams gives a new map holding only access_token, so nothing else is sent with this
        // request.
        post(context, "check_empty_pwd", tokenParams(context), callback);
    }

    /**
     * 当前账号的实名信息，data: {state, age}
     */
    public static void getRealNameInfo(Context context, JsonCallback callback) {
        post(context, "underage_tips", tokenParams(context), callback);
    }

    // ========= 账户中心（悬浮球菜单） =========
    // 以下请求都带登录token；密码、验证码凭证等放在 data 里，用应用key加密（同登录接口）。

    /**
     * 账号基础信息，data: {avatar, nickname, sex, birthday, country, province, city}
     */
    public static void getBaseInfo(Context context, JsonCallback callback) throws org.json.JSONException {
        post(context, "get_user", tokenParams(context), callback);
    }

    /**
     * 玩家资料，同 {@link #getBaseInfo}
     */
    public static void getPlayerInfo(Context context, JsonCallback callback) throws org.json.JSONException {
        // Forwards unchanged, so this is the same get_user request.
        getBaseInfo(context, callback);
    }

    /**
     * 个人资料，data: {sex, birthday, country, province, city}，未设置的项为"未设置"
     */
    public static void getUserDetail(Context context, JsonCallback callback) throws org.json.JSONException {
        post(context, "get_extra_info", tokenParams(context), callback);
    }

    /**
     * VIP信息，data: {balance, total_money, diff_money, vip_level, upper_level, precent, balance_score}
     */
    public static void getVipInfo(Context context, JsonCallback callback) throws org.json.JSONException {
        post(context, "vip_info", tokenParams(context), callback);
    }

    /**
     * 今日是否已签到，data: "true" / "false"
     */
    public static void checkSignIn(Context context, JsonCallback callback) {
        post(context, "is_sign", tokenParams(context), callback);
    }

    /**
     * 签到，data: 提示
     */
    public static void getSignIn(Context context, JsonCallback callback) {
        post(context, "sign_in", tokenParams(context), callback);
    }

    /**
     * 手机、身份证绑定信息，data: {mobile, id}（只含已绑定的项，均未绑定时失败）
     */
    public static void getBindInfo(Context context, JsonCallback callback) throws org.json.JSONException {
        post(context, "get_bind_info", tokenParams(context), callback);
    }

    public static void loadAccountInfo(Context context, JsonCallback callback) throws org.json.JSONException {
        // Forwards unchanged to getBindInfo (get_bind_info).
        getBindInfo(context, callback);
    }

    /**
     * QQ、微信关联状态，data: {qqu, wxu}（只含已关联的项，值为 {unionid, name}，均未关联时失败）
     */
    public static void loadBindStatus(Context context, JsonCallback callback) throws org.json.JSONException {
        post(context, "third_bind_info", tokenParams(context), callback);
    }

    /**
     * 关联QQ或微信
     * @param info 第三方资料JSON
     * @param type "7" QQ、"4" 微信
     */
    public static void bindOpenLogin(Context context, String unionId, String info, String type, JsonCallback callback) {
        // tokenParams returns a new map on every call, so keys added here cannot leak into another
        // request.
        HashMap<String, String> params = tokenParams(context);
        params.put("unionid", unionId);
        params.put("info", info);
        params.put("type", type);
        post(context, "third_bind", params, callback);
    }

    /**
     * 解除QQ或微信关联
     */
    public static void relieveOpenLogin(Context context, String openId, String type, JsonCallback callback) {
        HashMap<String, String> params = tokenParams(context);
        // openId is sent under the unionid key, the same key bindOpenLogin uses.
        params.put("unionid", openId);
        params.put("type", type);
        post(context, "third_unbind", params, callback);
    }

    /**
     * 当前账号是否未设置过密码，同 {@link #queryPassword}
     */
    public static void getPasswordState(Context context, JsonCallback callback) {
        // This method and loadPasswordStatus both forward to queryPassword (check_empty_pwd).
        queryPassword(context, callback);
    }

    public static void loadPasswordStatus(Context context, JsonCallback callback) {
        queryPassword(context, callback);
    }

    /**
     * 校验当前账号的密码（未设置密码的账号用 check_empty_pwd 给出的 pwd），data: {f_token}
     */
    public static void verifyPassword(Context context, String password, JsonCallback callback) throws org.json.JSONException {
        HashMap<String, String> params = tokenParams(context);
        // The password is sent only inside data, encrypted with the app key, for example as
        // {"pwd": password}. A null password leaves {}, because org.json's put removes the key
        // when the value is null.
        params.put("data", encryptFields(context, "pwd", password));
        post(context, "ch_pwd", params, callback);
    }

    /**
     * 用校验凭证设置新密码
     * @param token 校验密码或第三方账号所得的 f_token
     */
    public static void changePassword(Context context, String token, String password, JsonCallback callback) throws org.json.JSONException {
        HashMap<String, String> params = tokenParams(context);
        // Both values go into one encrypted object, {"f_token": token, "pwd": password}. token
        // must come from an earlier verification step.
        params.put("data", encryptFields(context, "f_token", token, "pwd", password));
        post(context, "up_pwd", params, callback);
    }

    /**
     * 可选头像，data: [{type, url}]
     */
    public static void loadAvatars(Context context, JsonCallback callback) {
        post(context, "avatar_list", tokenParams(context), callback);
    }

    public static void updateAvatar(Context context, String url, JsonCallback callback) throws org.json.JSONException {
        HashMap<String, String> params = tokenParams(context);
        // The avatar URL is sent as a plain field, not inside the encrypted data.
        params.put("avatar", url);
        post(context, "up_avatar", params, callback);
    }

    public static void updateNickname(Context context, String nickname, JsonCallback callback) throws org.json.JSONException {
        HashMap<String, String> params = tokenParams(context);
        params.put("nickname", nickname);
        post(context, "up_nickname", params, callback);
    }

    /** @param sex "1" 男、"2" 女 */
    public static void updateSex(Context context, String sex, JsonCallback callback) throws org.json.JSONException {
        HashMap<String, String> params = tokenParams(context);
        params.put("sex", sex);
        post(context, "up_sex", params, callback);
    }

    /** @param birthday yyyy-MM-dd */
    public static void updateBirthday(Context context, String birthday, JsonCallback callback) throws org.json.JSONException {
        HashMap<String, String> params = tokenParams(context);
        params.put("birthday", birthday);
        post(context, "up_bir", params, callback);
    }

    /** @param area 国家,省,市 */
    public static void updateArea(Context context, String area, JsonCallback callback) throws org.json.JSONException {
        HashMap<String, String> params = tokenParams(context);
        params.put("area", area);
        post(context, "up_area", params, callback);
    }

    // ========= 账户中心：验证码与绑定 =========

    /**
     * 发送账户中心的短信验证码
     * @param type 用途："bind" 绑定新手机、"confirm" 验证原手机、"verify" 实名
     * @param id 应用或渠道标识（公共参数里已有，仅上报）
     */
    public static void sendSmsCode(Context context, JsonCallback callback, String phone, String type, String id) {
        HashMap<String, String> params = tokenParams(context);
        params.put("mobile", phone);
        params.put("type", type);
        // A null id becomes "", so biz_id is always present. The four-argument sendCode relies on
        // this.
        params.put("biz_id", id == null ? "" : id);
        post(context, "mobile_vcode", params, callback);
    }

    public static void sendCode(Context context, JsonCallback callback, String phone, String type) {
        // Forwards with id null, so biz_id is sent as "".
        sendSmsCode(context, callback, phone, type, null);
    }

    public static void sendCode(Context context, JsonCallback callback, String phone, String type, String id) {
        // This method, sendVerificationCode and sendBindCode all forward to sendSmsCode with the
        // same argument order.
        sendSmsCode(context, callback, phone, type, id);
    }

    public static void sendVerificationCode(Context context, JsonCallback callback, String phone, String type, String id) {
        sendSmsCode(context, callback, phone, type, id);
    }

    public static void sendBindCode(Context context, JsonCallback callback, String phone, String type, String id) {
        sendSmsCode(context, callback, phone, type, id);
    }

    /**
     * 校验短信验证码
     * @param bizId 接收验证码的手机号
     */
    public static void checkCode(Context context, JsonCallback callback, String type, String bizId, String code) {
        HashMap<String, String> params = tokenParams(context);
        params.put("type", type);
        // bizId is sent under the key mobile. The five-argument verifyCode below posts to the same
        // ch_vcode endpoint.
        params.put("mobile", bizId);
        params.put("code", code);
        post(context, "ch_vcode", params, callback);
    }

    /**
     * 验证原手机（或邮箱）的验证码，data: {f_token}
     * @param type "phone" 或 "email"
     */
    public static void verifyCode(Context context, String code, String phone, String type, JsonCallback callback) throws org.json.JSONException {
        HashMap<String, String> params = tokenParams(context);
        // type is always the literal "confirm", so this call matches checkCode(context, callback,
        // "confirm", phone, code).
        params.put("type", "confirm");
        params.put("mobile", phone);
        params.put("code", code);
        post(context, "ch_vcode", params, callback);
    }

    /**
     * 游客绑定前检查手机号或账号，data: {code}："200" 已注册可绑定、"201" 未注册、"202"/"203" 不能绑定
     * @param type "mobile" 或 "account"
     */
    public static void verifyCode(Context context, String userName, String type, JsonCallback callback) {
        HashMap<String, String> params = tokenParams(context);
        // This three-argument verifyCode is a different request from the five-argument one: it
        // posts uname and type to query_bind.
        params.put("uname", userName);
        params.put("type", type);
        post(context, "query_bind", params, callback);
    }

    /**
     * 绑定手机：游客绑定（sign 为密码：已注册的手机为该手机账号的密码，未注册的为新密码），
     * 或账号安全中绑定（sign 为校验密码所得的 f_token）
     * @param code 发到该手机的 "bind" 验证码，已注册的手机为空
     */
    public static void bindPhone(Context context, String phone, String code, String sign, JsonCallback callback) throws org.json.JSONException {
        HashMap<String, String> params = tokenParams(context);
        // A null code drops the key from the encrypted JSON, while "" is sent as an empty string.
        // For example, an already-registered phone with a null code encrypts only mobile and sign.
        params.put("data", encryptFields(context, "mobile", phone, "code", code, "sign", sign));
        post(context, "bind_mobile", params, callback);
    }

    /**
     * 改绑手机
     * @param token 验证原手机所得的 f_token
     * @param code 发到新手机的 "bind" 验证码
     */
    public static void changePhone(Context context, String phone, String token, String code, JsonCallback callback) throws org.json.JSONException {
        HashMap<String, String> params = tokenParams(context);
        // The new phone number goes only inside the encrypted data, not as a plain mobile field.
        params.put("data", encryptFields(context, "mobile", phone, "code", code, "f_token", token));
        post(context, "change_mobile", params, callback);
    }

    /**
     * 游客绑定账号：已注册的账号为该账号的密码，未注册的账号以此密码注册
     */
    public static void bindAccount(Context context, String account, String password, JsonCallback callback) throws org.json.JSONException {
        HashMap<String, String> params = tokenParams(context);
        // The account name and password are sent only inside the encrypted data, under the same
        // names vname and pwd that the login data uses.
        params.put("data", encryptFields(context, "vname", account, "pwd", password));
        post(context, "vis_to_acc", params, callback);
    }

    // ========= 账户中心：实名与设备 =========

    /**
     * 实名信息，data: {id_confirm, real_name, id_number, age}
     */
    public static void getIdentity(Context context, JsonCallback callback) throws org.json.JSONException {
        post(context, "confirm_info", tokenParams(context), callback);
    }

    /**
     * 提交实名
     * @param confirmType 实名方式
     * @param idNumber 身份证号
     */
    public static void submitIdentity(Context context, String confirmType, String realName, String idNumber,
                                      String frontImgUrl, String handHoldImgUrl, JsonCallback callback) throws org.json.JSONException {
        HashMap<String, String> params = tokenParams(context);
        // All five identity fields, image URLs included, are encrypted together, and a null image
        // URL is left out of the JSON.
        params.put("data", encryptFields(context, "confirm_type", confirmType, "real_name", realName,
                "id_card", idNumber, "front_img", frontImgUrl, "hand_img", handHoldImgUrl));
        post(context, "id_verify", params, callback);
    }

    /**
     * 设备检查，data: {state}
     */
    public static void checkDevice(Context context, JsonCallback callback) {
        post(context, "id_device_check", tokenParams(context), callback);
    }

    /**
     * 字段（名、值交替）组成JSON并用应用key加密；值为null的字段不写入
     */
    private static String encryptFields(Context context, String... nameValues) throws org.json.JSONException {
        org.json.JSONObject json = new org.json.JSONObject();
        // Names and values are read in pairs. With an odd count the trailing name is skipped:
        // three arguments run the loop only for i=0, because 2+1<3 is false.
        for (int i = 0; i + 1 < nameValues.length; i += 2) {
            json.put(nameValues[i], nameValues[i + 1]);
        }
        // The JSON text is encrypted with the app key that AppKeyProvider reads through the
        // context.
        return com.dalterio.framework.utils.ConfigDecryptor.encryptRequest(json.toString(),
                com.dalterio.framework.info.AppKeyProvider.getInstance().getAppKey(context));
    }

    private static HashMap<String, String> tokenParams(Context context) {
        HashMap<String, String> params = new HashMap<>();
        // The token is read from ActivityUtils on each call; it is not cached in this class.
        params.put("access_token", ActivityUtils.getAccessToken(context));
        return params;
    }

    static void post(Context context, String api, HashMap<String, String> params, RSHttpCallback callback) {
        // Accepts the base RSHttpCallback type, so the JsonCallback that public methods pass is
        // accepted here.
        HttpUtils.post(ApiMapHolder.getUrl(api), UrlBuilder.buildParams(context, params), callback);
    }

    /**
     * 带超时的请求：网络失败（没有拿到应答）时再发，最多 retryTimes 次；服务端的业务失败不重发。
     */
    static void postWithRetry(final Context context, final String api, final HashMap<String, String> params,
                              final int retryTimes, final int timeout, final JsonCallback callback) {
        // The same timeout applies to every attempt. Each attempt sends an empty header map and
        // calls buildParams again on the shared params map.
        HttpUtils.postWithHeaders(ApiMapHolder.getUrl(api), timeout, UrlBuilder.buildParams(context, params),
                new HashMap<String, String>(), new RSHttpCallback() {
                    @Override
                    public void onSuccess(String data) {
                        callback.onSuccess(data);
                    }

                    @Override
                    public void onFail(int errorCode, String errorMsg) {
                        // Only errorCode HttpUtils.FAIL_CODE triggers another attempt. With
                        // retryTimes 1: a failure sends again with 0, and a second failure goes
                        // straight to callback.onFail.
                        if (retryTimes > 0 && errorCode == HttpUtils.FAIL_CODE) {
                            // The params map is reused across attempts, so any UrlBuilder.SIGN_KEY
                            // entry is removed before the next buildParams call.
                            params.remove(UrlBuilder.SIGN_KEY);
                            postWithRetry(context, api, params, retryTimes - 1, timeout, callback);
                        } else {
                            // Any other error code, or a failure once retries run out, reaches the
                            // caller once, carrying the last failure.
                            callback.onFail(errorCode, errorMsg);
                        }
                    }
                });
    }
}

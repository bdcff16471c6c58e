/*
 * Parses the data of a login-type response into plain holders. parse reads token, u_info and menu
 * as strings and passes the user object to UserInfo.parse, which in turn parses the nested mobile
 * and real_name objects. Every field starts as an empty string, 0 or a default-built holder, and
 * each parse method keeps those defaults when its object is null, so a chain such as
 * getUserInfo().getRealNameInfo().getAge() needs no null checks. The encrypted u_info is kept as
 * text and is not decrypted here.
 */
package com.dalterio.module.login.model;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录类接口（登录、短信登录、一键登录、第三方登录、注册）应答的 data：
 * <pre>
 * {
 *   "token": 登录token,
 *   "u_info": 加密的 {uname, vname, is_reg}（ConfigDecryptor，应用key）,
 *   "user": {user_id, uid, uname, vname, account_type, pwd, session_key, is_reg,
 *            "mobile": {mobile_code, mobile},
 *            "real_name": {state, phone, age, adult_flag, confirm_state, confirm_type}},
 *   "menu": 悬浮球菜单配置,
 *   "app_active": 需要内测资格码的应用（为空时不需要）,
 *   "dialog": {logined: {url, state}, mobile_bind: {state}}
 * }
 * </pre>
 * 缺少的项按空串、0 处理。
 */
public class LoginResponse {

    /**
     * These initial values are what callers see when the data cannot be parsed.
     */
    private String token = "";
    private String encryptedInfo = "";
    private String menuConfig = "";
    private UserInfo userInfo = new UserInfo();

    /**
     * @param data 应答的 data
     * @param context 上下文
     * @return 解析结果；data 不是 JSON 时各项为空
     */
    public static LoginResponse parse(String data, Context context) {
        LoginResponse response = new LoginResponse();
        JSONObject object;
        // A JSONException or a NullPointerException from the constructor ends parsing here with
        // the all-default response.
        try {
            object = new JSONObject(data);
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
            return response;
        }
        // optString returns an empty string for a missing key and the text form of a non-string
        // value, so a menu sent as an object comes back as its JSON text.
        response.token = object.optString("token");
        response.encryptedInfo = object.optString("u_info");
        response.menuConfig = object.optString("menu");
        // optJSONObject gives null when user is missing or is not an object, and UserInfo.parse
        // turns that null into an empty holder.
        response.userInfo = UserInfo.parse(object.optJSONObject("user"));
        return response;
    }

    public String getToken() {
        return token;
    }

    public String getEncryptedInfo() {
        return encryptedInfo;
    }

    public String getMenuConfig() {
        return menuConfig;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    /**
     * 登录用户
     */
    public static class UserInfo {
        private String userId = "";
        private String uid = "";
        private String uname = "";
        private String vname = "";
        private String accountType = "";
        private String password = "";
        private String sessionKey = "";
        private boolean newUser;
        private MobileInfo mobileInfo = new MobileInfo();
        private RealNameInfo realNameInfo = new RealNameInfo();

        static UserInfo parse(JSONObject object) {
            UserInfo info = new UserInfo();
            if (object == null) {
                return info;
            }
            info.userId = object.optString("user_id");
            info.uid = object.optString("uid");
            info.uname = object.optString("uname");
            info.vname = object.optString("vname");
            info.accountType = object.optString("account_type");
            info.password = object.optString("pwd");
            info.sessionKey = object.optString("session_key");
            // Counts only when the text is exactly true, so JSON true and the string "true" both
            // qualify, while 1 or "TRUE" do not.
            info.newUser = "true".equals(object.optString("is_reg"));
            info.mobileInfo = MobileInfo.parse(object.optJSONObject("mobile"));
            info.realNameInfo = RealNameInfo.parse(object.optJSONObject("real_name"));
            return info;
        }

        public String getUserId() {
            return userId;
        }

        public String getUid() {
            return uid;
        }

        public String getUname() {
            return uname;
        }

        public String getVname() {
            return vname;
        }

        public String getAccountType() {
            return accountType;
        }

        public String getPassword() {
            return password;
        }

        public String getSessionKey() {
            return sessionKey;
        }

        /** 本次登录是否注册了新账号 */
        public boolean isNewUser() {
            return newUser;
        }

        public MobileInfo getMobileInfo() {
            return mobileInfo;
        }

        public RealNameInfo getRealNameInfo() {
            return realNameInfo;
        }
    }

    /**
     * 账号绑定的手机
     */
    public static class MobileInfo {
        private String mobileCode = "";
        private String mobileNumber = "";

        /**
         * Keys missing from the object fall back to empty strings through optString.
         */
        static MobileInfo parse(JSONObject object) {
            MobileInfo info = new MobileInfo();
            if (object != null) {
                info.mobileCode = object.optString("mobile_code");
                info.mobileNumber = object.optString("mobile");
            }
            return info;
        }

        public String getMobileCode() {
            return mobileCode;
        }

        public String getMobileNumber() {
            return mobileNumber;
        }
    }

    /**
     * 实名信息。state：0 需确认协议（见 confirm_state），1 已实名，3 须先实名；
     * adult_flag 为 4 时按未成年人限制处理（age 为实名年龄）。
     */
    public static class RealNameInfo {
        private int realNameState;
        private String phone = "";
        private int age;
        private int adultFlag;
        private int confirmState;
        private int confirmType;

        static RealNameInfo parse(JSONObject object) {
            RealNameInfo info = new RealNameInfo();
            if (object != null) {
                // optInt gives 0 for missing or non-numeric values and also parses numeric
                // strings, so "1" reads as 1. A missing real_name therefore reads as state 0, the
                // state the class comment lists as needing confirmation.
                info.realNameState = object.optInt("state");
                info.phone = object.optString("phone");
                info.age = object.optInt("age");
                info.adultFlag = object.optInt("adult_flag");
                info.confirmState = object.optInt("confirm_state");
                info.confirmType = object.optInt("confirm_type");
            }
            return info;
        }

        public int getRealNameState() {
            return realNameState;
        }

        public String getPhone() {
            return phone;
        }

        public int getAge() {
            return age;
        }

        public int getAdultFlag() {
            return adultFlag;
        }

        public int getConfirmState() {
            return confirmState;
        }

        public int getConfirmType() {
            return confirmType;
        }
    }
}

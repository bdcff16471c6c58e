/*
 * Stand-in server, account part: what the login module asks (login.api.AccountApi, the unfreeze,
 * access-code and real-name calls of module.common): password login (also the auto-login), SMS
 * codes and SMS login, one-click login with the number-auth token, QQ/WeChat login, registration
 * and its availability check, password recovery (account lookup, code check, new password),
 * unfreezing, the real-name check (the submit, id_verify, is the account-centre part's) and the
 * real-name state after it, the beta access code, and the logged-in heartbeat (check_account_state).
 *
 * Players, access tokens, SMS codes and f_tokens live in the server's Accounts store (shared with
 * the account-centre part); what only logins need (frozen accounts, failed attempts, auto-login
 * secrets, access codes) lives here, per server. Every request must carry the SDK's signature;
 * request data ("data") is encrypted with the app key, and so is u_info in the answers.
 *
 * The login answer's data (LoginResponse on the SDK side):
 *   {token, u_info: enc{uname, vname, uid, is_reg, auto_token}, user: {user_id, uid, uname, vname,
 *    account_type, pwd, session_key, is_reg, mobile: {mobile_code, mobile},
 *    real_name: {state, phone, age, adult_flag, confirm_state, confirm_type}},
 *    menu, app_active, dialog: {mobile_bind: {state}}}
 * A player without a verified real name gets real_name.state 3 (the SDK then asks for it before
 * play); a verified minor gets adult_flag 4 and the age.
 *
 * For tests: smsCode() reads the code an SMS carried, freeze() freezes an account,
 * requireAccessCode() puts an app behind a beta access code, setRegistrationOpen() closes
 * registration, setPromptMobileBind() makes logins of accounts without a phone ask to bind one.
 */
package com.dalterio.stubserver;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import okhttp3.mockwebserver.MockResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountPart implements StubServer.Part {

    /** No such account. */
    public static final int CODE_NO_ACCOUNT = 600001;
    /** Wrong password. */
    public static final int CODE_WRONG_PASSWORD = 600002;
    /** Wrong or expired SMS code. */
    public static final int CODE_WRONG_CODE = 600003;
    /** The account name is taken. */
    public static final int CODE_ACCOUNT_EXISTS = 600004;
    /** Registration is closed. */
    public static final int CODE_REGISTRATION_CLOSED = 600005;
    /** Not a phone number. */
    public static final int CODE_BAD_MOBILE = 600006;
    /** The account name or password does not meet the rules. */
    public static final int CODE_BAD_ACCOUNT = 600007;
    public static final int CODE_BAD_PASSWORD = 600008;
    /** The account is frozen (the SDK asks to unfreeze it). */
    public static final int CODE_FROZEN = 600010;
    /** The one-click token is not one the auth page handed out. */
    public static final int CODE_BAD_AUTH_TOKEN = 600011;
    /** The f_token of password recovery is wrong or used up. */
    public static final int CODE_BAD_F_TOKEN = 600012;
    /** Too many wrong passwords: this login needs a captcha first (PasswordCheckCallback). */
    public static final int CODE_NEED_CAPTCHA = 600020;
    /** Wrong beta access code. */
    public static final int CODE_WRONG_ACCESS_CODE = 600030;
    /** The real name or id number is not valid. */
    public static final int CODE_BAD_IDENTITY = 600040;
    /** The account has no phone to recover its password with (MobileBindPresenter: tips_unbind). */
    public static final int CODE_NO_MOBILE = 1509;
    /** No or unknown access token. */
    public static final int CODE_NOT_LOGGED_IN = 4001;
    /** The captcha token is missing, unknown or used up (the SDK's captcha range). */
    public static final int CODE_CAPTCHA_INVALID = CaptchaPart.CODE_TOKEN_INVALID;

    /** Wrong passwords in a row after which a login needs a captcha. */
    public static final int MAX_FAILURES = 3;

    /**
     * The menu config handed out with every login (the floating ball's side menu): the game's two
     * outside items, settings and customer service, and settings and the forum inside "more".
     * Each item's value is the item's own JSON text, as MenuConfig reads it.
     */
    public static final Map<String, Object> MENU = Collections.synchronizedMap(new LinkedHashMap<String, Object>());

    static {
        Map<String, Object> outside = new LinkedHashMap<>();
        outside.put("setting_display", "{\"show_name\":\"设置\",\"order\":2}");
        outside.put("kf_display", "{\"show_name\":\"客服\",\"order\":1}");
        Map<String, Object> inside = new LinkedHashMap<>();
        inside.put("setting_display", "{\"show_name\":\"设置\",\"order\":1}");
        inside.put("lt_display", "{\"show_name\":\"论坛\",\"order\":2}");
        MENU.put("outside", outside);
        MENU.put("inside", inside);
    }

    private static final Map<StubServer, State> BY_SERVER = Collections.synchronizedMap(new WeakHashMap<StubServer, State>());

    /** What only logins need, per server. */
    static class State {
        final Set<String> frozen = Collections.synchronizedSet(new HashSet<String>());
        final Map<String, Integer> failures = Collections.synchronizedMap(new HashMap<String, Integer>());
        final Map<String, String> autoTokens = Collections.synchronizedMap(new HashMap<String, String>());
        final Map<String, String> accessCodes = Collections.synchronizedMap(new HashMap<String, String>());
        final Set<String> activated = Collections.synchronizedSet(new HashSet<String>());
        volatile boolean registrationOpen = true;
        volatile boolean promptMobileBind;
    }

    static State state(StubServer server) {
        synchronized (BY_SERVER) {
            State state = BY_SERVER.get(server);
            if (state == null) {
                state = new State();
                BY_SERVER.put(server, state);
            }
            return state;
        }
    }

    // ========= for tests =========

    /** The last code an SMS carried to the phone for the purpose ("login", "findpwd", "verify"), or null. */
    public static String smsCode(StubServer server, String phone, String purpose) {
        return Accounts.of(server).lastCode(phone, purpose);
    }

    /** Freezes the account with this name or phone; returns false when there is none. */
    public static boolean freeze(StubServer server, String name) {
        Accounts.User user = Accounts.of(server).byName(name);
        if (user == null) {
            return false;
        }
        state(server).frozen.add(user.uid);
        return true;
    }

    public static boolean isFrozen(StubServer server, String name) {
        Accounts.User user = Accounts.of(server).byName(name);
        return user != null && state(server).frozen.contains(user.uid);
    }

    /** Puts the app behind a beta access code: its players must enter this code once. */
    public static void requireAccessCode(StubServer server, String appId, String code) {
        state(server).accessCodes.put(appId, code);
    }

    public static void setRegistrationOpen(StubServer server, boolean open) {
        state(server).registrationOpen = open;
    }

    public static void setPromptMobileBind(StubServer server, boolean prompt) {
        state(server).promptMobileBind = prompt;
    }

    // ========= routes =========

    @Override
    public void register(final StubServer server) {
        final Accounts accounts = Accounts.of(server);
        final State state = state(server);
        route(server, "user", "login", new Api() {
            public MockResponse answer(Call call) {
                return passwordLogin(call, accounts, state);
            }
        });
        route(server, "user", "is_mobile_valid", new Api() {
            public MockResponse answer(Call call) {
                return isMobile(call.param("mobile")) ? ok("ok", null) : badMobile();
            }
        });
        route(server, "user", "user_sms", new Api() {
            public MockResponse answer(Call call) {
                return sendSms(call, accounts);
            }
        });
        route(server, "user", "sms_login", new Api() {
            public MockResponse answer(Call call) throws JSONException {
                return smsLogin(call, accounts, state);
            }
        });
        route(server, "user", "one_click_login", new Api() {
            public MockResponse answer(Call call) {
                return oneClickLogin(call, accounts, state);
            }
        });
        route(server, "user", "third_login", new Api() {
            public MockResponse answer(Call call) {
                return thirdLogin(call, accounts, state);
            }
        });
        route(server, "user", "check_reg_state", new Api() {
            public MockResponse answer(Call call) {
                return state.registrationOpen ? ok("ok", null)
                        : StubServer.json(CODE_REGISTRATION_CLOSED, "暂未开放账号注册", null);
            }
        });
        route(server, "user", "get_uname", new Api() {
            public MockResponse answer(Call call) {
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("account", freeAccountName(accounts));
                return ok("ok", data);
            }
        });
        route(server, "user", "account_reg", new Api() {
            public MockResponse answer(Call call) throws JSONException {
                return registerAccount(call, accounts, state);
            }
        });
        route(server, "user", "find_pwd", new Api() {
            public MockResponse answer(Call call) throws JSONException {
                return findPassword(call, accounts, state);
            }
        });
        route(server, "freeze", "unfreeze_account", new Api() {
            public MockResponse answer(Call call) {
                Accounts.User user = accounts.byName(call.param("vname"));
                if (user == null) {
                    return StubServer.json(CODE_NO_ACCOUNT, "账号不存在", null);
                }
                state.frozen.remove(user.uid);
                return ok("账号已解冻", null);
            }
        });
        route(server, "freeze", "check_account_state", new Api() {
            public MockResponse answer(Call call) {
                return accountState(call, accounts, state);
            }
        });
        route(server, "user", "check_active", new Api() {
            public MockResponse answer(Call call) {
                return checkActive(call, accounts, state);
            }
        });
        route(server, "user", "do_active", new Api() {
            public MockResponse answer(Call call) {
                return doActive(call, accounts, state);
            }
        });
        route(server, "user", "id_blacklist_check", new Api() {
            public MockResponse answer(Call call) {
                String problem = identityProblem(call.param("real_name"), call.param("id_card"));
                if (problem == null && !isMobile(call.param("mobile"))) {
                    problem = "手机号格式错误";
                }
                return problem == null ? ok("ok", null) : StubServer.json(CODE_BAD_IDENTITY, problem, null);
            }
        });
        route(server, "user", "underage_tips", new Api() {
            public MockResponse answer(Call call) {
                Accounts.User user = accounts.byToken(call.param("access_token"));
                if (user == null) {
                    return StubServer.json(CODE_NOT_LOGGED_IN, "请重新登录", null);
                }
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("state", user.idNumber == null ? 0 : 1);
                data.put("age", user.idNumber == null ? 0 : age(user.idNumber));
                return ok("ok", data);
            }
        });
    }

    /** One signed request, with its app key. */
    static class Call {
        final StubServer server;
        final StubServer.Req req;
        final String appKey;

        Call(StubServer server, StubServer.Req req) {
            this.server = server;
            this.req = req;
            this.appKey = server.appKey(req.param("app_id"));
        }

        String param(String name) {
            String value = req.param(name);
            return value == null ? "" : value.trim();
        }

        /** The encrypted "data" parameter, opened; null when it is missing or does not open. */
        JSONObject data() {
            String plain = Accounts.decrypt(req.param("data"), appKey);
            if (plain == null) {
                return null;
            }
            try {
                return new JSONObject(plain);
            } catch (JSONException e) {
                return null;
            }
        }
    }

    interface Api {
        MockResponse answer(Call call) throws Exception;
    }

    private static void route(final StubServer server, String section, String key, final Api api) {
        server.route(StubServer.apiPath(section, key), new StubServer.Handler() {
            @Override
            public MockResponse handle(StubServer.Req req) throws Exception {
                if (!server.signed(req)) {
                    return StubServer.signError();
                }
                return api.answer(new Call(server, req));
            }
        });
    }

    // ========= logins =========

    /** Account (or phone) and password; the auto-login sends its saved record, with auto_token. */
    static MockResponse passwordLogin(Call call, Accounts accounts, State state) {
        JSONObject data = call.data();
        if (data == null) {
            return badRequest();
        }
        String name = data.optString("vname").trim();
        Accounts.User user = accounts.byName(name);
        if (user == null) {
            user = accounts.byName(name.toLowerCase());
        }
        if (user == null) {
            return StubServer.json(CODE_NO_ACCOUNT, "账号不存在", null);
        }
        String captToken = call.param("capt_token");
        boolean captchaPassed = false;
        if (!captToken.isEmpty()) {
            captchaPassed = CaptchaPart.consume(captToken, "account_login") || CaptchaPart.consume(captToken, "auto_login");
            if (!captchaPassed) {
                return StubServer.json(CODE_CAPTCHA_INVALID, "验证码已失效，请重新验证", null);
            }
        }
        if (state.frozen.contains(user.uid)) {
            return frozen(call, name);
        }
        Integer failures = state.failures.get(user.uid);
        if (!captchaPassed && failures != null && failures >= MAX_FAILURES) {
            return StubServer.json(CODE_NEED_CAPTCHA, "密码错误次数过多，请先完成安全验证", null);
        }
        String autoToken = data.optString("auto_token");
        boolean autoLogin = !autoToken.isEmpty() && autoToken.equals(state.autoTokens.get(user.uid));
        String pwd = data.optString("pwd");
        if (!autoLogin && (user.password == null || !user.password.equals(pwd))) {
            state.failures.put(user.uid, failures == null ? 1 : failures + 1);
            return StubServer.json(CODE_WRONG_PASSWORD, "账号或密码错误", null);
        }
        state.failures.remove(user.uid);
        return loginAnswer(call, accounts, state, user, name, false, user.mobile != null && user.mobile.equals(name) ? "2" : "1");
    }

    /** SMS code login: data {vname: phone[, pwd]}, vcode. A phone without an account gets one. */
    static MockResponse smsLogin(Call call, Accounts accounts, State state) throws JSONException {
        JSONObject data = call.data();
        if (data == null) {
            return badRequest();
        }
        String phone = data.optString("vname").trim();
        if (!isMobile(phone)) {
            return badMobile();
        }
        if (!accounts.useCode(phone, "login", call.param("vcode"))) {
            return StubServer.json(CODE_WRONG_CODE, "验证码错误或已过期", null);
        }
        Accounts.User user = accounts.byMobile(phone);
        if (user == null) {
            user = accounts.byName(phone);
        }
        boolean created = false;
        if (user == null) {
            String pwd = data.optString("pwd");
            user = accounts.create(phone, pwd.isEmpty() ? null : pwd, false);
            user.mobile = phone;
            created = true;
        } else if (state.frozen.contains(user.uid)) {
            return frozen(call, phone);
        }
        return loginAnswer(call, accounts, state, user, phone, created, "2");
    }

    /** One-click login: the token the number-auth page handed out names the phone. */
    static MockResponse oneClickLogin(Call call, Accounts accounts, State state) {
        String phone = phoneOfAuthToken(call.param("token"));
        if (phone == null) {
            return StubServer.json(CODE_BAD_AUTH_TOKEN, "一键登录校验失败，请使用其他方式登录", null);
        }
        Accounts.User user = accounts.byMobile(phone);
        if (user == null) {
            user = accounts.byName(phone);
        }
        boolean created = false;
        if (user == null) {
            user = accounts.create(phone, null, false);
            user.mobile = phone;
            created = true;
        } else if (state.frozen.contains(user.uid)) {
            return frozen(call, phone);
        }
        return loginAnswer(call, accounts, state, user, phone, created, "2");
    }

    /**
     * The number-auth stand-in's token: "pns_" + Base64url(phone) + "_" + random hex
     * (PhoneNumberAuthHelper.tokenFor); null when it is not one.
     */
    static String phoneOfAuthToken(String token) {
        if (token == null || !token.startsWith("pns_")) {
            return null;
        }
        String[] parts = token.split("_");
        if (parts.length != 3 || parts[2].isEmpty()) {
            return null;
        }
        try {
            String phone = new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8);
            return isMobile(phone) ? phone : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** QQ ("7") or WeChat ("4") login with the platform account's unionid; a new one gets an account. */
    static MockResponse thirdLogin(Call call, Accounts accounts, State state) {
        String platform = call.param("platform");
        String unionId = call.param("union_id");
        if (unionId.isEmpty() || !("7".equals(platform) || "4".equals(platform))) {
            return StubServer.json(400, "第三方授权信息不完整", null);
        }
        String nickname = "";
        try {
            nickname = new JSONObject(call.param("info")).optString("name");
        } catch (JSONException e) {
            // the profile is optional
        }
        Accounts.User user = accounts.byUnionId(platform, unionId);
        boolean created = false;
        if (user == null) {
            user = accounts.create(("7".equals(platform) ? "qq_" : "wx_") + Accounts.randomHex(4), null, false);
            if ("7".equals(platform)) {
                user.qqUnionId = unionId;
                user.qqName = nickname;
            } else {
                user.wechatUnionId = unionId;
                user.wechatName = nickname;
            }
            if (!nickname.isEmpty()) {
                user.nickname = nickname;
            }
            created = true;
        } else if (state.frozen.contains(user.uid)) {
            return frozen(call, user.uname);
        }
        return loginAnswer(call, accounts, state, user, user.uname, created, "3");
    }

    /** Registration with an account name and password; needs the "reg_account" captcha. */
    static MockResponse registerAccount(Call call, Accounts accounts, State state) throws JSONException {
        if (!state.registrationOpen) {
            return StubServer.json(CODE_REGISTRATION_CLOSED, "暂未开放账号注册", null);
        }
        String captToken = call.param("capt_token");
        if (captToken.isEmpty()) {
            return StubServer.json(CODE_NEED_CAPTCHA, "请先完成安全验证", null);
        }
        if (!CaptchaPart.consume(captToken, "reg_account")) {
            return StubServer.json(CODE_CAPTCHA_INVALID, "验证码已失效，请重新验证", null);
        }
        JSONObject data = call.data();
        if (data == null) {
            return badRequest();
        }
        String name = data.optString("vname").trim().toLowerCase();
        String pwd = data.optString("pwd");
        if (!name.matches("[a-z][a-z0-9_]{5,19}")) {
            return StubServer.json(CODE_BAD_ACCOUNT, "账号须为6-20位字母、数字或下划线，以字母开头", null);
        }
        if (!validPassword(pwd)) {
            return StubServer.json(CODE_BAD_PASSWORD, "密码须为6-20位字母或数字", null);
        }
        synchronized (accounts) {
            if (accounts.byName(name) != null) {
                return StubServer.json(CODE_ACCOUNT_EXISTS, "该账号已被注册", null);
            }
            Accounts.User user = accounts.create(name, pwd, false);
            return loginAnswer(call, accounts, state, user, name, true, "1");
        }
    }

    /**
     * The heartbeat of a logged-in player (UnfreezeApi.verifyRequest): 200 with the nonce echoed
     * while the token's account may play; a frozen account or an unknown token gets its error
     * code, on which the SDK logs the player out.
     */
    static MockResponse accountState(Call call, Accounts accounts, State state) {
        Accounts.User user = accounts.byToken(call.param("access_token"));
        if (user == null) {
            return StubServer.json(CODE_NOT_LOGGED_IN, "登录已失效，请重新登录", null);
        }
        if (state.frozen.contains(user.uid)) {
            return StubServer.json(CODE_FROZEN, "该账号已被冻结", null);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("nonce", call.param("nonce"));
        return ok("ok", data);
    }

    /** A frozen account: the code and the u_info with the name, for the unfreeze prompt. */
    static MockResponse frozen(Call call, String name) {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("vname", name);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("u_info", Accounts.encrypt(StubServer.toJson(info), call.appKey));
        return StubServer.json(CODE_FROZEN, "该账号已被冻结，是否解冻？", data);
    }

    /**
     * The answer of every login: a new access token and the account's data.
     * @param name the name the player logged in with (vname)
     * @param accountType "1" account, "2" phone, "3" QQ/WeChat
     */
    static MockResponse loginAnswer(Call call, Accounts accounts, State state, Accounts.User user, String name,
                                    boolean created, String accountType) {
        String token = accounts.login(user);
        String autoToken = Accounts.randomHex(16);
        state.autoTokens.put(user.uid, autoToken);

        Map<String, Object> info = new LinkedHashMap<>();
        info.put("uid", user.uid);
        info.put("uname", user.uname);
        info.put("vname", name);
        info.put("is_reg", created ? "true" : "false");
        info.put("auto_token", autoToken);

        Map<String, Object> mobile = new LinkedHashMap<>();
        mobile.put("mobile_code", user.mobile == null ? "" : "86");
        mobile.put("mobile", user.mobile == null ? "" : user.mobile);

        Map<String, Object> realName = new LinkedHashMap<>();
        int age = user.idNumber == null ? 0 : age(user.idNumber);
        realName.put("state", user.idNumber == null ? 3 : 1);
        realName.put("phone", user.mobile == null ? "" : user.mobile);
        realName.put("age", age);
        realName.put("adult_flag", age > 0 && age < 18 ? 4 : 0);
        realName.put("confirm_state", 0);
        realName.put("confirm_type", 0);

        Map<String, Object> userData = new LinkedHashMap<>();
        userData.put("user_id", user.uid);
        userData.put("uid", user.uid);
        userData.put("uname", user.uname);
        userData.put("vname", name);
        userData.put("account_type", accountType);
        userData.put("pwd", "");
        userData.put("session_key", Accounts.randomHex(8));
        userData.put("is_reg", created ? "true" : "false");
        userData.put("mobile", mobile);
        userData.put("real_name", realName);

        String appId = call.param("app_id");
        boolean gated = state.accessCodes.containsKey(appId);

        Map<String, Object> mobileBind = new LinkedHashMap<>();
        mobileBind.put("state", state.promptMobileBind && user.mobile == null ? 1 : 0);
        Map<String, Object> dialog = new LinkedHashMap<>();
        dialog.put("mobile_bind", mobileBind);

        Map<String, Object> data = new LinkedHashMap<>();
        data.put("token", token);
        data.put("u_info", Accounts.encrypt(StubServer.toJson(info), call.appKey));
        data.put("user", userData);
        synchronized (MENU) {
            data.put("menu", new LinkedHashMap<>(MENU));
        }
        data.put("app_active", gated ? appId : "");
        data.put("dialog", dialog);
        return ok(created ? "注册成功" : "登录成功", data);
    }

    // ========= SMS codes =========

    /** Sends a code: type "login", "findpwd" (the phone must belong to an account) or "verify". */
    static MockResponse sendSms(Call call, Accounts accounts) {
        String phone = call.param("mobile");
        String type = call.param("type");
        if (!isMobile(phone)) {
            return badMobile();
        }
        String captToken = call.param("capt_token");
        if (!captToken.isEmpty() && !CaptchaPart.consume(captToken, "sms_login")) {
            return StubServer.json(CODE_CAPTCHA_INVALID, "验证码已失效，请重新验证", null);
        }
        if (!("login".equals(type) || "findpwd".equals(type) || "verify".equals(type))) {
            return StubServer.json(400, "验证码类型错误", null);
        }
        if ("findpwd".equals(type) && accounts.byMobile(phone) == null) {
            return StubServer.json(CODE_NO_ACCOUNT, "该手机号未绑定账号", null);
        }
        accounts.sendCode(phone, type);
        return ok("验证码已发送至" + phone.substring(0, 3) + "****" + phone.substring(7), null);
    }

    // ========= password recovery =========

    /**
     * step "query": data {vname} → {mobile, id}; "check": account (the phone), data {uname: phone,
     * bind_val: code} → {f_token}; "reset": account, f_token, data {pwd}.
     */
    static MockResponse findPassword(Call call, Accounts accounts, State state) throws JSONException {
        String step = call.param("step");
        JSONObject data = call.data();
        if (data == null) {
            return badRequest();
        }
        if ("query".equals(step)) {
            String name = data.optString("vname").trim();
            Accounts.User user = accounts.byName(name);
            if (user == null) {
                user = accounts.byName(name.toLowerCase());
            }
            if (user == null) {
                return StubServer.json(CODE_NO_ACCOUNT, "账号不存在", null);
            }
            if (user.mobile == null) {
                return StubServer.json(CODE_NO_MOBILE, "该账号未绑定手机，无法找回密码", null);
            }
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("mobile", user.mobile);
            if (user.idNumber != null) {
                answer.put("id", user.uid);
            }
            return ok("ok", answer);
        }
        if ("check".equals(step)) {
            String phone = data.optString("uname").trim();
            Accounts.User user = accounts.byMobile(phone);
            if (user == null) {
                return StubServer.json(CODE_NO_ACCOUNT, "该手机号未绑定账号", null);
            }
            if (!accounts.useCode(phone, "findpwd", data.optString("bind_val").trim())) {
                return StubServer.json(CODE_WRONG_CODE, "验证码错误或已过期", null);
            }
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("f_token", accounts.issueFToken(user));
            return ok("验证成功", answer);
        }
        if ("reset".equals(step)) {
            Accounts.User user = accounts.byMobile(call.param("account"));
            if (user == null || !accounts.useFToken(user, call.param("f_token"))) {
                return StubServer.json(CODE_BAD_F_TOKEN, "验证已过期，请重新获取验证码", null);
            }
            String pwd = data.optString("pwd");
            if (!validPassword(pwd)) {
                return StubServer.json(CODE_BAD_PASSWORD, "密码须为6-20位字母或数字", null);
            }
            user.password = pwd;
            state.failures.remove(user.uid);
            state.autoTokens.remove(user.uid);
            return ok("密码设置成功", null);
        }
        return badRequest();
    }

    // ========= beta access code =========

    /** Whether the logged-in player may play the app; data encrypted: {active, website, qq}. */
    static MockResponse checkActive(Call call, Accounts accounts, State state) {
        Accounts.User user = accounts.byToken(call.param("access_token"));
        if (user == null) {
            return StubServer.json(CODE_NOT_LOGGED_IN, "请重新登录", null);
        }
        String appId = call.param("app_id");
        boolean active = !state.accessCodes.containsKey(appId) || state.activated.contains(appId + "|" + user.uid);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("active", active ? "1" : "0");
        data.put("website", call.server.url() + "/beta");
        data.put("qq", "10000");
        return ok("ok", Accounts.encrypt(StubServer.toJson(data), call.appKey));
    }

    /** Enters the access code; the right one lets the player in for good. */
    static MockResponse doActive(Call call, Accounts accounts, State state) {
        Accounts.User user = accounts.byToken(call.param("access_token"));
        if (user == null) {
            return StubServer.json(CODE_NOT_LOGGED_IN, "请重新登录", null);
        }
        String appId = call.param("app_id");
        String code = state.accessCodes.get(appId);
        if (code != null && !code.equals(call.param("active_code"))) {
            return StubServer.json(CODE_WRONG_ACCESS_CODE, "内测资格码错误", null);
        }
        state.activated.add(appId + "|" + user.uid);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("active", "1");
        return ok("激活成功", Accounts.encrypt(StubServer.toJson(data), call.appKey));
    }

    // ========= real name =========

    /** Why a name and id number are refused, or null: a 2-15 character name and a valid 18-digit id number. */
    static String identityProblem(String name, String idNumber) {
        if (name == null || !name.trim().matches("[\\u4e00-\\u9fa5·]{2,15}")) {
            return "请输入正确的姓名";
        }
        if (idNumber == null || !validIdNumber(idNumber.trim().toUpperCase())) {
            return "请输入正确的身份证号";
        }
        return null;
    }

    /** An 18-character id number: a real birth date and the check character of GB 11643. */
    static boolean validIdNumber(String id) {
        if (!id.matches("\\d{17}[\\dX]")) {
            return false;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        char[] checks = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        if (checks[sum % 11] != id.charAt(17)) {
            return false;
        }
        int year = Integer.parseInt(id.substring(6, 10));
        int month = Integer.parseInt(id.substring(10, 12));
        int day = Integer.parseInt(id.substring(12, 14));
        Calendar now = Calendar.getInstance();
        return year >= 1900 && year <= now.get(Calendar.YEAR) && month >= 1 && month <= 12 && day >= 1 && day <= 31;
    }

    /** Full years since the birth date in the id number. */
    static int age(String id) {
        int year = Integer.parseInt(id.substring(6, 10));
        int month = Integer.parseInt(id.substring(10, 12));
        int day = Integer.parseInt(id.substring(12, 14));
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - year;
        int nowMonth = now.get(Calendar.MONTH) + 1;
        if (nowMonth < month || (nowMonth == month && now.get(Calendar.DAY_OF_MONTH) < day)) {
            age--;
        }
        return Math.max(age, 0);
    }

    // ========= helpers =========

    static boolean isMobile(String value) {
        return value != null && value.matches("1\\d{10}");
    }

    static boolean validPassword(String pwd) {
        return pwd != null && pwd.matches("[A-Za-z0-9]{6,20}");
    }

    static String freeAccountName(Accounts accounts) {
        while (true) {
            String name = "rs" + Accounts.randomHex(3);
            if (accounts.byName(name) == null && name.matches("[a-z][a-z0-9_]{5,19}")) {
                return name;
            }
        }
    }

    static MockResponse ok(String msg, Object data) {
        return StubServer.json(200, msg, data);
    }

    static MockResponse badRequest() {
        return StubServer.json(400, "请求数据有误", null);
    }

    static MockResponse badMobile() {
        return StubServer.json(CODE_BAD_MOBILE, "请输入正确的手机号", null);
    }
}

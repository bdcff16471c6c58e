/*
 * Stand-in server, account-centre part: what the floating ball's side menu asks (module.login.api
 * AccountApi, "账户中心" section): the player's info and profile, VIP and daily sign-in, bound
 * phone and real name, password state, check and change, nickname and avatar, SMS codes for
 * binding and changing a phone, a visitor binding a phone or an account, linked QQ/WeChat, the
 * real-name check and the device check. Every request must be signed and carry the access token
 * of a logged-in player; the users are the login part's (Accounts.of(server)).
 */
package com.dalterio.stubserver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountCentrePart implements StubServer.Part {

    /** No or an unknown access token. */
    public static final int CODE_NOT_LOGGED_IN = 4001;
    /** A value the request sends is missing or not valid. */
    public static final int CODE_BAD_VALUE = 40002;
    /** Nothing bound (phone, id) or linked (QQ, WeChat): the pages handle this message. */
    public static final int CODE_NOTHING_BOUND = 40004;
    public static final String MSG_NOTHING_BOUND = "该用户暂无绑定信息";
    public static final int CODE_WRONG_PASSWORD = 40020;
    public static final int CODE_WRONG_CODE = 40021;
    public static final int CODE_TOKEN_INVALID = 40022;
    public static final int CODE_TAKEN = 40023;
    public static final int CODE_SIGNED = 40030;
    public static final int CODE_VERIFIED = 40040;

    /** The avatars offered, served by this server as small PNGs. */
    static final int AVATARS = 6;
    static final String AVATAR_PATH = "/sdk/v1/hybrid/avatar/";

    /** VIP levels by total spending (yuan): level i from VIP_LEVELS[i]. */
    static final int[] VIP_LEVELS = {0, 6, 100, 500, 2000, 5000, 10000};
    /** VIP points for a daily sign-in. */
    static final int SIGN_IN_SCORE = 10;

    private static final String UNSET = "未设置";

    @Override
    public void register(final StubServer server) {
        final Accounts accounts = Accounts.of(server);
        user(server, accounts, "get_user", new UserHandler() {
            public MockResponse handle(StubServer.Req req, Accounts.User u) {
                Map<String, Object> data = profile(u);
                data.put("uid", u.uid);
                data.put("uname", u.uname);
                data.put("avatar", u.avatar);
                data.put("nickname", u.nickname);
                return ok(data);
            }
        });
        user(server, accounts, "get_extra_info", new UserHandler() {
            public MockResponse handle(StubServer.Req req, Accounts.User u) {
                return ok(profile(u));
            }
        });
        user(server, accounts, "vip_info", new UserHandler() {
            public MockResponse handle(StubServer.Req req, Accounts.User u) {
                return ok(vip(u));
            }
        });
        user(server, accounts, "is_sign", new UserHandler() {
            public MockResponse handle(StubServer.Req req, Accounts.User u) {
                return ok(String.valueOf(today().equals(u.signedDay)));
            }
        });
        user(server, accounts, "sign_in", new UserHandler() {
            public MockResponse handle(StubServer.Req req, Accounts.User u) {
                synchronized (u) {
                    if (today().equals(u.signedDay)) {
                        return StubServer.json(CODE_SIGNED, "今日已签到", null);
                    }
                    u.signedDay = today();
                    u.score += SIGN_IN_SCORE;
                }
                return StubServer.json(200, "签到成功", "签到成功，积分+" + SIGN_IN_SCORE);
            }
        });
        user(server, accounts, "get_bind_info", new UserHandler() {
            public MockResponse handle(StubServer.Req req, Accounts.User u) {
                Map<String, Object> data = new LinkedHashMap<>();
                if (u.mobile != null) {
                    data.put("mobile", mask(u.mobile, 3, 4));
                }
                if (u.idNumber != null) {
                    data.put("id", mask(u.idNumber, 4, 4));
                }
                return data.isEmpty() ? StubServer.json(CODE_NOTHING_BOUND, MSG_NOTHING_BOUND, null) : ok(data);
            }
        });
        user(server, accounts, "check_empty_pwd", new UserHandler() {
            public MockResponse handle(StubServer.Req req, Accounts.User u) {
                Map<String, Object> data = new LinkedHashMap<>();
                boolean empty = u.password == null;
                data.put("is_empty", empty);
                // A password-less account gets a secret to prove itself with at ch_pwd.
                if (empty && u.emptyPwdKey == null) {
                    u.emptyPwdKey = Accounts.randomHex(8);
                }
                data.put("pwd", empty ? u.emptyPwdKey : "");
                return ok(data);
            }
        });
        user(server, accounts, "ch_pwd", new UserHandler() {
            public MockResponse handle(StubServer.Req req, Accounts.User u) throws JSONException {
                JSONObject data = data(server, req);
                String pwd = data == null ? null : data.optString("pwd", null);
                String expected = u.password != null ? u.password : u.emptyPwdKey;
                if (pwd == null || expected == null || !expected.equals(pwd)) {
                    return StubServer.json(CODE_WRONG_PASSWORD, "密码错误", null);
                }
                return ok(fToken(accounts, u));
            }
        });
        user(server, accounts, "up_pwd", new UserHandler() {
            public MockResponse handle(StubServer.Req req, Accounts.User u) throws JSONException {
                JSONObject data = data(server, req);
                if (data == null || !accounts.useFToken(u, data.optString("f_token", null))) {
                    return StubServer.json(CODE_TOKEN_INVALID, "验证已失效，请重新验证", null);
                }
                String pwd = data.optString("pwd", "");
                if (!validPassword(pwd)) {
                    return StubServer.json(CODE_BAD_VALUE, "密码须为6-20位字母或数字", null);
                }
                u.password = pwd;
                u.emptyPwdKey = null;
                return StubServer.json(200, "密码修改成功", null);
            }
        });
        user(server, accounts, "avatar_list", new UserHandler() {
            public MockResponse handle(StubServer.Req req, Accounts.User u) {
                List<Object> list = new ArrayList<>();
                for (int i = 1; i <= AVATARS; i++) {
                    Map<String, Object> avatar = new LinkedHashMap<>();
                    avatar.put("type", String.valueOf(i));
                    avatar.put("url", avatarUrl(server, i));
                    list.add(avatar);
                }
                return ok(list);
            }
        });
        user(server, accounts, "up_avatar", new UserHandler() {
            public MockResponse handle(StubServer.Req req, Accounts.User u) {
                String url = req.param("avatar");
                for (int i = 1; i <= AVATARS; i++) {
                    if (avatarUrl(server, i).equals(url)) {
                        u.avatar = url;
                        return StubServer.json(200, "头像修改成功", null);
                    }
                }
                return StubServer.json(CODE_BAD_VALUE, "头像不存在", null);
            }
        });
        user(server, accounts, "up_nickname", new UserHandler() {
            public MockResponse handle(StubServer.Req req, Accounts.User u) {
                String nickname = req.param("nickname");
                if (nickname == null || nickname.trim().length() < 2 || nickname.length() > 12) {
                    return StubServer.json(CODE_BAD_VALUE, "昵称须为2-12个字符", null);
                }
                u.nickname = nickname.trim();
                return StubServer.json(200, "昵称修改成功", null);
            }
        });
        user(server, accounts, "up_sex", new UserHandler() {
            public MockResponse handle(StubServer.Req req, Accounts.User u) {
                String sex = req.param("sex");
                if (!"1".equals(sex) && !"2".equals(sex)) {
                    return StubServer.json(CODE_BAD_VALUE, "性别不正确", null);
                }
                u.sex = sex;
                return StubServer.json(200, "修改成功", "修改成功");
            }
        });
        user(server, accounts, "up_bir", new UserHandler() {
            public MockResponse handle(StubServer.Req req, Accounts.User u) {
                String birthday = req.param("birthday");
                if (!validDate(birthday)) {
                    return StubServer.json(CODE_BAD_VALUE, "生日不正确", null);
                }
                u.birthday = birthday;
                return StubServer.json(200, "修改成功", "修改成功");
            }
        });
        user(server, accounts, "up_area", new UserHandler() {
            public MockResponse handle(StubServer.Req req, Accounts.User u) {
                String area = req.param("area");
                String[] parts = area == null ? new String[0] : area.split(",");
                if (parts.length != 3 || parts[0].trim().isEmpty() || parts[1].trim().isEmpty() || parts[2].trim().isEmpty()) {
                    return StubServer.json(CODE_BAD_VALUE, "地区不正确", null);
                }
                u.country = parts[0].trim();
                u.province = parts[1].trim();
                u.city = parts[2].trim();
                return StubServer.json(200, "修改成功", "修改成功");
            }
        });
        user(server, accounts, "mobile_vcode", new UserHandler() {
            public MockResponse handle(StubServer.Req req, Accounts.User u) {
                String type = req.param("type");
                String mobile = codePhone(u, req.param("mobile"), type);
                if (!validMobile(mobile)) {
                    return StubServer.json(CODE_BAD_VALUE, "手机号格式不正确", null);
                }
                if ("confirm".equals(type)) {
                    if (u.mobile == null || !u.mobile.equals(mobile)) {
                        return StubServer.json(CODE_BAD_VALUE, "不是当前绑定的手机号", null);
                    }
                } else if ("bind".equals(type)) {
                    Accounts.User owner = accounts.byMobile(mobile);
                    if (owner != null) {
                        return StubServer.json(CODE_TAKEN, "该手机号已绑定其他账号", null);
                    }
                } else if (!"verify".equals(type)) {
                    return StubServer.json(CODE_BAD_VALUE, "验证码类型不正确", null);
                }
                accounts.sendCode(mobile, type);
                return StubServer.json(200, "验证码已发送", "验证码已发送");
            }
        });
        user(server, accounts, "ch_vcode", new UserHandler() {
            public MockResponse handle(StubServer.Req req, Accounts.User u) {
                if (!accounts.useCode(codePhone(u, req.param("mobile"), req.param("type")), req.param("type"), req.param("code"))) {
                    return StubServer.json(CODE_WRONG_CODE, "验证码错误", null);
                }
                return StubServer.json(200, "验证成功", StubServer.toJson(fToken(accounts, u)));
            }
        });
        user(server, accounts, "query_bind", new UserHandler() {
            public MockResponse handle(StubServer.Req req, Accounts.User u) {
                String uname = req.param("uname");
                boolean mobile = "mobile".equals(req.param("type"));
                String state;
                if (!u.visitor) {
                    state = "203";
                } else if (mobile ? !validMobile(uname) : !validAccount(uname)) {
                    state = "202";
                } else {
                    state = (mobile ? accounts.byMobile(uname) : accounts.byName(uname)) != null ? "200" : "201";
                }
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("code", state);
                return ok(data);
            }
        });
        user(server, accounts, "bind_mobile", new UserHandler() {
            public MockResponse handle(StubServer.Req req, Accounts.User u) throws JSONException {
                return bindMobile(server, accounts, req, u);
            }
        });
        user(server, accounts, "change_mobile", new UserHandler() {
            public MockResponse handle(StubServer.Req req, Accounts.User u) throws JSONException {
                JSONObject data = data(server, req);
                if (data == null) {
                    return StubServer.json(CODE_BAD_VALUE, "参数错误", null);
                }
                String mobile = data.optString("mobile", null);
                if (!accounts.useFToken(u, data.optString("f_token", null))) {
                    return StubServer.json(CODE_TOKEN_INVALID, "验证已失效，请重新验证", null);
                }
                if (accounts.byMobile(mobile) != null) {
                    return StubServer.json(CODE_TAKEN, "该手机号已绑定其他账号", null);
                }
                if (!accounts.useCode(mobile, "bind", data.optString("code", null))) {
                    return StubServer.json(CODE_WRONG_CODE, "验证码错误", null);
                }
                if (u.mobile != null && u.mobile.equals(u.uname)) {
                    u.uname = mobile;
                }
                u.mobile = mobile;
                return StubServer.json(200, "改绑成功", null);
            }
        });
        user(server, accounts, "vis_to_acc", new UserHandler() {
            public MockResponse handle(StubServer.Req req, Accounts.User u) throws JSONException {
                JSONObject data = data(server, req);
                String vname = data == null ? null : data.optString("vname", null);
                String pwd = data == null ? null : data.optString("pwd", null);
                if (!u.visitor) {
                    return StubServer.json(CODE_BAD_VALUE, "当前账号不是游客账号", null);
                }
                Accounts.User existing = accounts.byName(vname);
                if (existing != null) {
                    if (existing.password == null || !existing.password.equals(pwd)) {
                        return StubServer.json(CODE_WRONG_PASSWORD, "密码错误", null);
                    }
                    u.boundTo = existing.uid;
                    return StubServer.json(200, "绑定成功", "绑定成功");
                }
                if (!validAccount(vname) || !validPassword(pwd)) {
                    return StubServer.json(CODE_BAD_VALUE, "账号须为6-20位字母、数字或下划线，密码须为6-20位", null);
                }
                u.uname = vname;
                u.password = pwd;
                u.visitor = false;
                return StubServer.json(200, "绑定成功", "绑定成功");
            }
        });
        user(server, accounts, "third_bind_info", new UserHandler() {
            public MockResponse handle(StubServer.Req req, Accounts.User u) {
                Map<String, Object> data = new LinkedHashMap<>();
                if (u.qqUnionId != null) {
                    data.put("qqu", link(u.qqUnionId, u.qqName));
                }
                if (u.wechatUnionId != null) {
                    data.put("wxu", link(u.wechatUnionId, u.wechatName));
                }
                return data.isEmpty() ? StubServer.json(CODE_NOTHING_BOUND, MSG_NOTHING_BOUND, null) : ok(data);
            }
        });
        user(server, accounts, "third_bind", new UserHandler() {
            public MockResponse handle(StubServer.Req req, Accounts.User u) {
                String type = req.param("type");
                String unionId = req.param("unionid");
                if (!"7".equals(type) && !"4".equals(type) || unionId == null || unionId.isEmpty()) {
                    return StubServer.json(CODE_BAD_VALUE, "参数错误", null);
                }
                Accounts.User owner = accounts.byUnionId(type, unionId);
                if (owner != null && owner != u) {
                    return StubServer.json(CODE_TAKEN, "该账号已关联其他星辉账号", null);
                }
                String name = "";
                try {
                    name = new JSONObject(String.valueOf(req.param("info"))).optString("name", "");
                } catch (JSONException e) {
                    // The name is optional.
                }
                if ("7".equals(type)) {
                    u.qqUnionId = unionId;
                    u.qqName = name;
                } else {
                    u.wechatUnionId = unionId;
                    u.wechatName = name;
                }
                return StubServer.json(200, "关联成功", null);
            }
        });
        user(server, accounts, "third_unbind", new UserHandler() {
            public MockResponse handle(StubServer.Req req, Accounts.User u) {
                String type = req.param("type");
                String unionId = req.param("unionid");
                String linked = "7".equals(type) ? u.qqUnionId : "4".equals(type) ? u.wechatUnionId : null;
                if (linked == null || !linked.equals(unionId)) {
                    return StubServer.json(CODE_BAD_VALUE, "未关联该账号", null);
                }
                // Without a password the player could not log in any more.
                if (u.password == null) {
                    return StubServer.json(CODE_BAD_VALUE, "请先设置密码", null);
                }
                if ("7".equals(type)) {
                    u.qqUnionId = null;
                    u.qqName = null;
                } else {
                    u.wechatUnionId = null;
                    u.wechatName = null;
                }
                return StubServer.json(200, "解除关联成功", null);
            }
        });
        user(server, accounts, "confirm_info", new UserHandler() {
            public MockResponse handle(StubServer.Req req, Accounts.User u) {
                Map<String, Object> data = new LinkedHashMap<>();
                if (u.idNumber != null) {
                    data.put("id_confirm", "1");
                    data.put("real_name", mask(u.realName, 1, 0));
                    data.put("id_number", mask(u.idNumber, 4, 4));
                    data.put("age", String.valueOf(age(u.idNumber)));
                } else {
                    data.put("id_confirm", "0");
                }
                return ok(data);
            }
        });
        user(server, accounts, "id_verify", new UserHandler() {
            public MockResponse handle(StubServer.Req req, Accounts.User u) throws JSONException {
                return verifyIdentity(server, accounts, req, u);
            }
        });
        user(server, accounts, "id_device_check", new UserHandler() {
            public MockResponse handle(StubServer.Req req, Accounts.User u) {
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("state", true);
                return ok(data);
            }
        });
        for (int i = 1; i <= AVATARS; i++) {
            final int n = i;
            server.route(AVATAR_PATH + n + ".png", new StubServer.Handler() {
                @Override
                public MockResponse handle(StubServer.Req req) {
                    return avatarImage(n);
                }
            });
        }
    }

    /** A handler for a logged-in player. */
    interface UserHandler {
        MockResponse handle(StubServer.Req req, Accounts.User user) throws Exception;
    }

    /** Routes a user API: signed, with the access token of a logged-in player. */
    private static void user(final StubServer server, final Accounts accounts, String key, final UserHandler handler) {
        server.route(StubServer.apiPath("user", key), new StubServer.Handler() {
            @Override
            public MockResponse handle(StubServer.Req req) throws Exception {
                if (!server.signed(req)) {
                    return StubServer.signError();
                }
                Accounts.User user = accounts.byToken(req.param("access_token"));
                if (user == null) {
                    return StubServer.json(CODE_NOT_LOGGED_IN, "登录已失效，请重新登录", null);
                }
                return handler.handle(req, user);
            }
        });
    }

    /**
     * bind_mobile: in the account centre (sign is the f_token of a password check, required, and
     * code the "bind" code), or a visitor binding a phone: a registered phone with that account's password (no
     * code), a new phone with its "bind" code and the password to set.
     */
    static MockResponse bindMobile(StubServer server, Accounts accounts, StubServer.Req req, Accounts.User u) throws JSONException {
        JSONObject data = data(server, req);
        if (data == null) {
            return StubServer.json(CODE_BAD_VALUE, "参数错误", null);
        }
        String mobile = data.optString("mobile", null);
        String code = data.optString("code", "");
        String sign = data.optString("sign", null);
        if (!validMobile(mobile)) {
            return StubServer.json(CODE_BAD_VALUE, "手机号格式不正确", null);
        }
        Accounts.User owner = accounts.byMobile(mobile);
        boolean verified = accounts.hasFToken(u, sign);
        if (u.visitor && !verified) {
            if (owner != null) {
                if (owner.password == null || !owner.password.equals(sign)) {
                    return StubServer.json(CODE_WRONG_PASSWORD, "密码错误", null);
                }
                u.boundTo = owner.uid;
                return StubServer.json(200, "绑定成功", "绑定成功");
            }
            if (!validPassword(sign)) {
                return StubServer.json(CODE_BAD_VALUE, "密码须为6-20位字母或数字", null);
            }
            if (!accounts.useCode(mobile, "bind", code)) {
                return StubServer.json(CODE_WRONG_CODE, "验证码错误", null);
            }
            u.mobile = mobile;
            u.uname = mobile;
            u.password = sign;
            u.visitor = false;
            return StubServer.json(200, "绑定成功", "绑定成功");
        }
        if (owner != null) {
            return StubServer.json(CODE_TAKEN, "该手机号已绑定其他账号", null);
        }
        if (u.mobile != null) {
            return StubServer.json(CODE_BAD_VALUE, "已绑定手机，请使用改绑", null);
        }
        if (!verified) {
            return StubServer.json(CODE_TOKEN_INVALID, "验证已失效，请重新验证", null);
        }
        if (!accounts.useCode(mobile, "bind", code)) {
            return StubServer.json(CODE_WRONG_CODE, "验证码错误", null);
        }
        accounts.useFToken(u, sign);
        u.mobile = mobile;
        return StubServer.json(200, "绑定成功", "绑定成功");
    }

    /**
     * id_verify: the account centre sends name and number encrypted in data; the real-name dialog
     * sends them as real_name and id_card, and with mode "2" also the phone and its "verify" code.
     * The name must be 2-15 Chinese characters and the number a valid 18-digit ID (date and check
     * digit).
     */
    static MockResponse verifyIdentity(StubServer server, Accounts accounts, StubServer.Req req, Accounts.User u) throws JSONException {
        String name;
        String number;
        JSONObject data = data(server, req);
        if (data != null) {
            name = data.optString("real_name", null);
            number = data.optString("id_card", null);
        } else {
            name = req.param("real_name");
            number = req.param("id_card");
            if ("2".equals(req.param("mode"))
                    && !accounts.useCode(String.valueOf(req.param("mobile")), "verify", req.param("sms_code"))) {
                return StubServer.json(CODE_WRONG_CODE, "验证码错误", null);
            }
        }
        if (u.idNumber != null) {
            return StubServer.json(CODE_VERIFIED, "已完成实名认证", null);
        }
        if (name == null || !name.matches("[\\u4e00-\\u9fa5·]{2,15}")) {
            return StubServer.json(CODE_BAD_VALUE, "请输入正确的姓名", null);
        }
        if (!validIdNumber(number)) {
            return StubServer.json(CODE_BAD_VALUE, "请输入正确的身份证号", null);
        }
        u.realName = name;
        u.idNumber = number.toUpperCase(Locale.ROOT);
        // the account centre shows data as the message; the login's real-name dialog reads an object
        return StubServer.json(200, "实名认证成功", data != null ? "实名认证成功" : new LinkedHashMap<String, Object>());
    }

    /** The encrypted "data" parameter, opened with the app's key; null when missing or unreadable. */
    static JSONObject data(StubServer server, StubServer.Req req) throws JSONException {
        String text = Accounts.decrypt(req.param("data"), server.appKey(req.param("app_id")));
        return text == null || text.isEmpty() ? null : new JSONObject(text);
    }

    static Map<String, Object> fToken(Accounts accounts, Accounts.User u) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("f_token", accounts.issueFToken(u));
        return data;
    }

    static Map<String, Object> profile(Accounts.User u) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("sex", u.sex);
        data.put("birthday", orUnset(u.birthday));
        data.put("country", orUnset(u.country));
        data.put("province", orUnset(u.province));
        data.put("city", orUnset(u.city));
        return data;
    }

    static Map<String, Object> vip(Accounts.User u) {
        int level = 0;
        for (int i = 0; i < VIP_LEVELS.length; i++) {
            if (u.totalMoney >= VIP_LEVELS[i]) {
                level = i;
            }
        }
        boolean top = level == VIP_LEVELS.length - 1;
        int next = top ? VIP_LEVELS[level] : VIP_LEVELS[level + 1];
        int percent = top ? 100 : (u.totalMoney - VIP_LEVELS[level]) * 100 / (next - VIP_LEVELS[level]);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("balance", String.valueOf(u.balance));
        data.put("total_money", String.valueOf(u.totalMoney));
        data.put("diff_money", String.valueOf(Math.max(0, next - u.totalMoney)));
        data.put("vip_level", level == 0 ? "" : String.valueOf(level));
        data.put("upper_level", String.valueOf(top ? level : level + 1));
        data.put("precent", String.valueOf(percent));
        data.put("balance_score", String.valueOf(u.score));
        return data;
    }

    static String link(String unionId, String name) {
        Map<String, Object> link = new LinkedHashMap<>();
        link.put("unionid", unionId);
        link.put("name", name == null ? "" : name);
        return StubServer.toJson(link);
    }

    static MockResponse ok(Object data) {
        return StubServer.json(200, "成功", data instanceof String ? data : StubServer.toJson(data));
    }

    static String avatarUrl(StubServer server, int n) {
        return server.url() + AVATAR_PATH + n + ".png";
    }

    /** A 48 × 48 PNG in one colour per avatar. */
    static MockResponse avatarImage(int n) {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(48, 48, java.awt.image.BufferedImage.TYPE_INT_RGB);
        int rgb = java.awt.Color.HSBtoRGB(n / (float) AVATARS, 0.5f, 0.9f);
        for (int x = 0; x < 48; x++) {
            for (int y = 0; y < 48; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(image, "png", out);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(out.toByteArray()));
    }

    static String orUnset(String value) {
        return value == null || value.isEmpty() ? UNSET : value;
    }

    static String mask(String value, int head, int tail) {
        if (value == null || value.length() <= head + tail) {
            return value;
        }
        StringBuilder masked = new StringBuilder(value.substring(0, head));
        for (int i = head; i < value.length() - tail; i++) {
            masked.append('*');
        }
        return masked.append(value.substring(value.length() - tail)).toString();
    }

    /**
     * The phone a code goes to: for a code to the bound phone ("confirm"), the masked form that
     * get_bind_info hands out stands for that phone.
     */
    static String codePhone(Accounts.User u, String mobile, String type) {
        return "confirm".equals(type) && u.mobile != null && mask(u.mobile, 3, 4).equals(mobile) ? u.mobile : mobile;
    }

    static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date());
    }

    static boolean validMobile(String mobile) {
        return mobile != null && mobile.matches("1[3-9]\\d{9}");
    }

    static boolean validAccount(String account) {
        return account != null && account.matches("[A-Za-z0-9_]{6,20}");
    }

    static boolean validPassword(String password) {
        return password != null && password.matches("[\\x21-\\x7e]{6,20}");
    }

    /** yyyy-MM-dd, a real day, not in the future. */
    static boolean validDate(String date) {
        if (date == null || !date.matches("\\d{4}-\\d{2}-\\d{2}")) {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
        format.setLenient(false);
        try {
            return !format.parse(date).after(new Date());
        } catch (ParseException e) {
            return false;
        }
    }

    /** An 18-character ID: a valid birth date and the ISO 7064 MOD 11-2 check character. */
    static boolean validIdNumber(String id) {
        if (id == null || !id.matches("\\d{17}[\\dXx]")) {
            return false;
        }
        String birth = id.substring(6, 10) + "-" + id.substring(10, 12) + "-" + id.substring(12, 14);
        if (!validDate(birth)) {
            return false;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        char check = "10X98765432".charAt(sum % 11);
        return Character.toUpperCase(id.charAt(17)) == check;
    }

    /** Full years since the birth date in the ID. */
    static int age(String id) {
        Calendar now = Calendar.getInstance();
        int year = Integer.parseInt(id.substring(6, 10));
        int monthDay = Integer.parseInt(id.substring(10, 14));
        int age = now.get(Calendar.YEAR) - year;
        if ((now.get(Calendar.MONTH) + 1) * 100 + now.get(Calendar.DAY_OF_MONTH) < monthDay) {
            age--;
        }
        return age;
    }
}

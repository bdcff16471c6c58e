/*
 * Builds one fixed lookup from dot id to the text sent with that dot, filled once in the static
 * block and then wrapped read-only. Every public field, in the outer class and in both nested
 * classes, points at that same wrapped map, so all of them see the same entries and none can be
 * written through. Looking up an id that is not listed returns null from Map.get. Each text reads
 * as a page or dialog name, a hyphen, then the act.
 */
package com.dalterio.module.track;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 埋点常量
 * <p>
 * One map from dot id to the text sent with that dot as the record's extraInfo. The pages read
 * it under many names; every name below is the same map.
 */
public class DotConstants {

    /**
     * Private and written only inside the static block, which is why wrapping it read-only in MAP
     * keeps the table fixed at run time; a repeated key in put would silently replace the earlier
     * text.
     */
    private static final Map<String, String> DOTS = new HashMap<>();

    static {
        // Account-profile dots; the *_done ids mark a change that finished, not a tap, e.g.
        // account_avatar_done maps to 账号资料-头像修改完成 (avatar change done).
        DOTS.put("account_avatar_done", "账号资料-头像修改完成");
        DOTS.put("account_birthday_done", "账号资料-生日修改完成");
        // Personal-center taps on its entries, e.g. account_button_vip maps to 个人中心-点击VIP; the
        // page view itself is account_index.
        DOTS.put("account_button_mark", "个人中心-点击签到");
        DOTS.put("account_button_password", "个人中心-点击修改密码");
        DOTS.put("account_button_profile", "个人中心-点击个人资料");
        DOTS.put("account_button_safe", "个人中心-点击账号安全");
        DOTS.put("account_button_vip", "个人中心-点击VIP");
        DOTS.put("account_home_done", "账号资料-修改完成");
        DOTS.put("account_index", "个人中心-展示首页");
        DOTS.put("account_name_button_save", "账号资料-点击保存昵称");
        DOTS.put("account_name_done", "账号资料-昵称修改完成");
        // These phone-bind ids share the account-security text with account_safe_phone_done_index
        // below, whose text only adds a trailing 页, so the server tells them apart by id.
        DOTS.put("account_phone_button_bang", "账号安全-点击绑定手机");
        DOTS.put("account_phone_done", "账号安全-手机绑定完成");
        DOTS.put("account_profile_button_area", "账号资料-点击地区");
        DOTS.put("account_profile_button_avatar", "账号资料-点击头像");
        DOTS.put("account_profile_button_birthday", "账号资料-点击生日");
        DOTS.put("account_profile_button_sex", "账号资料-点击性别");
        // Change-password dots: the page view, the next and save taps, and the finished change
        // each get an id.
        DOTS.put("account_pw_button_next", "修改密码-点击下一步");
        DOTS.put("account_pw_button_save", "修改密码-点击保存");
        DOTS.put("account_pw_change_index", "修改密码-展示页面");
        DOTS.put("account_pw_done", "修改密码-修改完成");
        // Real-name dots of the account section; the floating-ball dialog below has its own
        // real-name ids, so the same act there is counted apart.
        DOTS.put("account_real_button", "实名认证-点击提交");
        DOTS.put("account_real_done", "实名认证-认证完成");
        DOTS.put("account_safe_button_phone", "账号安全-点击手机号");
        DOTS.put("account_safe_button_real", "账号安全-点击实名认证");
        // The openlogin ids record binding and unbinding of third-party logins; bind and unbind of
        // the same login use separate ids.
        DOTS.put("account_safe_email_done_index", "账号安全-邮箱绑定完成");
        DOTS.put("account_safe_openlogin_qq_done", "账号安全-QQ绑定完成");
        DOTS.put("account_safe_openlogin_removeDone_qq_index", "账号安全-QQ解绑完成");
        DOTS.put("account_safe_openlogin_removeDone_weixin_index", "账号安全-微信解绑完成");
        DOTS.put("account_safe_openlogin_weixin_done", "账号安全-微信绑定完成");
        DOTS.put("account_safe_phone_done_index", "账号安全-手机绑定完成页");
        DOTS.put("account_sex_done", "账号资料-性别修改完成");
        DOTS.put("autologin_button_new", "自动登录-点击切换账号");
        DOTS.put("autologin_new_index", "自动登录-展示页面");
        // Floating-ball dots: ball_index is the ball shown and ball_button a tap on it; the *_new
        // ids belong to its phone-bind and real-name dialogs.
        DOTS.put("ball_button", "悬浮球-点击悬浮球");
        DOTS.put("ball_index", "悬浮球-展示悬浮球");
        DOTS.put("ball_phone_button_no_new", "悬浮球绑定手机-点击暂不绑定");
        DOTS.put("ball_phone_button_yes_new", "悬浮球绑定手机-点击去绑定");
        DOTS.put("ball_phone_new_index", "悬浮球绑定手机-展示弹窗");
        DOTS.put("ball_real_button_close_new", "悬浮球实名认证-点击关闭");
        DOTS.put("ball_real_button_logout_new", "悬浮球实名认证-点击退出登录");
        DOTS.put("ball_real_button_submit_new", "悬浮球实名认证-点击提交");
        DOTS.put("ball_real_done_new", "悬浮球实名认证-认证完成");
        DOTS.put("ball_real_new_index", "悬浮球实名认证-展示弹窗");
        // Side-menu page views; more follow further down (close_button_index, code_index,
        // guess_index and others), all with text starting 侧边菜单.
        DOTS.put("bbs_index", "侧边菜单-论坛页");
        // Account-registration dots; click_accountreg_policy_NO is upper-case and keys match case
        // exactly, so looking up click_accountreg_policy_no returns null.
        DOTS.put("click_accountreg_account_clear", "账号注册-点击清空账号");
        DOTS.put("click_accountreg_close", "账号注册-点击关闭");
        DOTS.put("click_accountreg_policy_NO", "账号注册隐私协议-点击不同意");
        DOTS.put("click_accountreg_policy_yes", "账号注册隐私协议-点击同意");
        DOTS.put("click_accountreg_return", "账号注册-点击返回");
        DOTS.put("click_accountreg_signup", "账号注册-点击注册");
        DOTS.put("click_accountreg_user_agreement", "账号注册-点击用户协议");
        DOTS.put("click_button_localnumber_oneclick", "本机号码-点击一键登录");
        // Switch-account dots: click_change_enter is the tap and click_change_enter_done the
        // finished entry, two ids for one flow.
        DOTS.put("click_change_close", "切换账号-点击关闭");
        DOTS.put("click_change_enter", "切换账号-点击进入游戏");
        DOTS.put("click_change_enter_done", "切换账号-进入游戏完成");
        DOTS.put("click_change_other", "切换账号-点击其他账号");
        // Forgot-password dots span three pages (account, verification code, reset), each with its
        // own close and return ids, so the same button on two pages reports different ids.
        DOTS.put("click_forget_account_close", "忘记密码账号页-点击关闭");
        DOTS.put("click_forget_account_refer", "忘记密码账号页-点击提交");
        DOTS.put("click_forget_account_return", "忘记密码账号页-点击返回");
        DOTS.put("click_forget_setup_close", "重置密码-点击关闭");
        DOTS.put("click_forget_setup_return", "重置密码-点击返回");
        DOTS.put("click_forget_setup_revise", "重置密码-点击确认修改");
        DOTS.put("click_forget_verification_close", "忘记密码验证码页-点击关闭");
        DOTS.put("click_forget_verification_code_login_resend", "忘记密码验证码页-点击重新发送");
        DOTS.put("click_forget_verification_return", "忘记密码验证码页-点击返回");
        // Graphic-captcha dots; the click_ prefix covers results too, as click_graph_fail maps to
        // 图形验证码-验证失败 (verification failed), so the text, not the key prefix, says whether a dot is
        // a tap.
        DOTS.put("click_graph_close", "图形验证码-点击关闭");
        DOTS.put("click_graph_fail", "图形验证码-验证失败");
        DOTS.put("click_graph_refresh", "图形验证码-点击刷新");
        DOTS.put("click_graph_return", "图形验证码-点击返回");
        DOTS.put("click_graph_success", "图形验证码-验证成功");
        DOTS.put("click_graph_sure", "图形验证码-点击确定");
        // Login-home taps; policy_no and policy_yes are the two answers to the privacy dialog
        // whose view is show_login_home_policy_index.
        DOTS.put("click_login_home_accountreg", "登录首页-点击账号注册");
        DOTS.put("click_login_home_close", "登录首页-点击关闭");
        DOTS.put("click_login_home_more", "登录首页-点击更多登录方式");
        DOTS.put("click_login_home_next_step", "登录首页-点击下一步");
        DOTS.put("click_login_home_oneclick", "登录首页-点击一键登录");
        DOTS.put("click_login_home_policy_no", "登录首页隐私协议-点击不同意");
        DOTS.put("click_login_home_policy_yes", "登录首页隐私协议-点击同意");
        DOTS.put("click_login_home_rastar_account", "登录首页-点击账号登录");
        DOTS.put("click_login_home_return", "登录首页-点击返回");
        DOTS.put("click_login_home_user_agreement", "登录首页-点击用户协议");
        // Password-login taps; the finished login is login_password_login_login_done further down.
        DOTS.put("click_password_login_close", "密码登录-点击关闭");
        DOTS.put("click_password_login_forget", "密码登录-点击忘记密码");
        DOTS.put("click_password_login_login", "密码登录-点击登录");
        DOTS.put("click_password_login_return", "密码登录-点击返回");
        DOTS.put("click_password_login_verification_code", "密码登录-点击验证码登录");
        // Aggregated-login dots: each third-party option has an agree and a disagree id for its
        // dialog.
        DOTS.put("click_polymerization_close", "聚合登录-点击关闭");
        DOTS.put("click_polymerization_qq_no", "聚合登录QQ-点击不同意");
        DOTS.put("click_polymerization_qq_yes", "聚合登录QQ-点击同意");
        DOTS.put("click_polymerization_return", "聚合登录-点击返回");
        DOTS.put("click_polymerization_taptap_no", "聚合登录TapTap-点击不同意");
        DOTS.put("click_polymerization_taptap_yes", "聚合登录TapTap-点击同意");
        DOTS.put("click_polymerization_weixin_no", "聚合登录微信-点击不同意");
        DOTS.put("click_polymerization_weixin_yes", "聚合登录微信-点击同意");
        // Local-number authorization page; its privacy-dialog view is
        // show_prefetch_pagenumber_policy_index.
        DOTS.put("click_prefetch_pagenumber_close", "本机号码授权页-点击关闭");
        DOTS.put("click_prefetch_pagenumber_policy_no", "本机号码授权页隐私协议-点击不同意");
        DOTS.put("click_prefetch_pagenumber_policy_yes", "本机号码授权页隐私协议-点击同意");
        DOTS.put("click_prefetch_pagenumber_user_agreement", "本机号码授权页-点击用户协议");
        DOTS.put("click_rastar_account_accountreg", "账号登录-点击账号注册");
        DOTS.put("click_rastar_account_close", "账号登录-点击关闭");
        DOTS.put("click_rastar_account_forget", "账号登录-点击忘记密码");
        DOTS.put("click_rastar_account_login", "账号登录-点击登录");
        DOTS.put("click_rastar_account_return", "账号登录-点击返回");
        DOTS.put("click_selectanother_loginmethod_new", "本机号码-点击其他登录方式");
        // Slider-captcha dots mirror the graphic-captcha set: drag, close, refresh, return, pass
        // and fail.
        DOTS.put("click_slider", "滑块验证码-拖动滑块");
        DOTS.put("click_slider_close", "滑块验证码-点击关闭");
        DOTS.put("click_slider_fail", "滑块验证码-验证失败");
        DOTS.put("click_slider_refresh", "滑块验证码-点击刷新");
        DOTS.put("click_slider_return", "滑块验证码-点击返回");
        DOTS.put("click_slider_success", "滑块验证码-验证成功");
        // The two answers of the delete-account-record dialog, whose view is
        // show_sure_delete_index.
        DOTS.put("click_sure_delete_no", "删除账号记录-点击取消");
        DOTS.put("click_sure_delete_yes", "删除账号记录-点击确定");
        // Verification-code-login taps; sending the code is the separate id
        // sent_verification_code.
        DOTS.put("click_verification_code_login_close", "验证码登录-点击关闭");
        DOTS.put("click_verification_code_login_password", "验证码登录-点击密码登录");
        DOTS.put("click_verification_code_login_resend", "验证码登录-点击重新发送");
        DOTS.put("click_verification_code_login_return", "验证码登录-点击返回");
        // ext_01_display and ext_02_display are side-menu views that end in _display, not _index.
        DOTS.put("close_button_index", "侧边菜单-关闭");
        DOTS.put("code_index", "侧边菜单-礼包码页");
        DOTS.put("ext_01_display", "侧边菜单-扩展页一");
        DOTS.put("ext_02_display", "侧边菜单-扩展页二");
        // Number-fetch failure on the login home; its success counterpart is
        // success_login_home_takeano near the end.
        DOTS.put("fail_login_home_takeano", "登录首页-取号失败");
        DOTS.put("forget_phone_index", "忘记密码手机号页-展示页面");
        DOTS.put("guess_index", "侧边菜单-猜你喜欢页");
        DOTS.put("id_index", "侧边菜单-实名认证页");
        // Code-entry dots; the _success id records the accepted code, separate from the entry
        // itself.
        DOTS.put("input_forget_verification_code_login_five", "忘记密码验证码页-输入验证码");
        DOTS.put("input_forget_verification_code_login_five_success", "忘记密码验证码页-验证码校验成功");
        DOTS.put("input_verification_code_login_five", "验证码登录-输入验证码");
        DOTS.put("kefu_index", "侧边菜单-客服页");
        // login_*_done marks a finished login and *_reg_done a finished sign-up, so one flow can
        // end in either id.
        DOTS.put("login_accountreg_signup_reg_done", "账号注册-注册完成");
        DOTS.put("login_button_localnumber_done_new", "本机号码-登录完成");
        DOTS.put("login_button_localnumber_reg_done_new", "本机号码-注册完成");
        // A tap on the notice entry, not a finished login, despite the login_ prefix.
        DOTS.put("login_button_news", "登录-点击公告");
        DOTS.put("login_login_home_done", "登录首页-登录完成");
        DOTS.put("login_login_home_qq", "登录首页-点击QQ登录");
        DOTS.put("login_login_home_qq_done", "登录首页-QQ登录完成");
        DOTS.put("login_login_home_qq_reg_done", "登录首页-QQ注册完成");
        DOTS.put("login_login_home_reg_done", "登录首页-注册完成");
        DOTS.put("login_login_home_weixin", "登录首页-点击微信登录");
        DOTS.put("login_password_login_login_done", "密码登录-登录完成");
        DOTS.put("login_rastar_account_login_done", "账号登录-登录完成");
        DOTS.put("login_verification_code_login_done", "验证码登录-登录完成");
        DOTS.put("login_verification_code_login_reg_done", "验证码登录-注册完成");
        DOTS.put("more_index", "侧边菜单-更多页");
        DOTS.put("more_set_index", "更多设置-展示页面");
        DOTS.put("more_set_loginout_button", "更多设置-点击退出登录");
        DOTS.put("neterror_index", "网络错误-展示页面");
        DOTS.put("news_index", "侧边菜单-消息页");
        // quit_button_continue1 and quit_game_button_continue both read 点击继续游戏 (continue game) but
        // sit on different dialogs, as their page texts show.
        DOTS.put("quit_button_bbs", "退出弹窗-点击论坛");
        DOTS.put("quit_button_continue1", "退出弹窗-点击继续游戏");
        DOTS.put("quit_button_gift", "退出弹窗-点击礼包");
        DOTS.put("quit_button_img", "退出弹窗-点击推荐图");
        DOTS.put("quit_button_vip", "退出弹窗-点击VIP");
        // Recommended-game slots 1 to 3 each report their own id.
        DOTS.put("quit_game_button1", "退出推荐-点击推荐游戏1");
        DOTS.put("quit_game_button2", "退出推荐-点击推荐游戏2");
        DOTS.put("quit_game_button3", "退出推荐-点击推荐游戏3");
        DOTS.put("quit_game_button_continue", "退出游戏-点击继续游戏");
        DOTS.put("quit_game_index", "退出游戏-展示弹窗");
        DOTS.put("quit_img_index", "退出推荐图-展示弹窗");
        DOTS.put("revise_forget_setup_done", "重置密码-修改完成");
        DOTS.put("sent_verification_code", "验证码登录-发送验证码");
        DOTS.put("setting_index", "侧边菜单-设置页");
        // show_*_index ids record that a page or dialog was shown, e.g. show_slider_index maps to
        // 滑块验证码-展示页面.
        DOTS.put("show_accountreg_index", "账号注册-展示页面");
        DOTS.put("show_accountreg_policy_index", "账号注册隐私协议-展示弹窗");
        DOTS.put("show_change_index", "切换账号-展示页面");
        DOTS.put("show_forget_account_index", "忘记密码账号页-展示页面");
        DOTS.put("show_forget_setup_index", "重置密码-展示页面");
        DOTS.put("show_forget_verification_index", "忘记密码验证码页-展示页面");
        DOTS.put("show_graph_index", "图形验证码-展示页面");
        DOTS.put("show_login_home_index", "登录首页-展示页面");
        DOTS.put("show_login_home_policy_index", "登录首页隐私协议-展示弹窗");
        DOTS.put("show_password_login_index", "密码登录-展示页面");
        DOTS.put("show_polymerization_index", "聚合登录-展示页面");
        DOTS.put("show_polymerization_qq_index", "聚合登录QQ-展示弹窗");
        DOTS.put("show_polymerization_weixin_index", "聚合登录微信-展示弹窗");
        DOTS.put("show_prefetch_pagenumber_policy_index", "本机号码授权页隐私协议-展示弹窗");
        DOTS.put("show_rastar_account_login_index", "账号登录-展示页面");
        DOTS.put("show_slider_index", "滑块验证码-展示页面");
        DOTS.put("show_sure_delete_index", "删除账号记录-展示弹窗");
        DOTS.put("show_verification_code_login_index", "验证码登录-展示页面");
        DOTS.put("success_login_home_takeano", "登录首页-取号成功");
        DOTS.put("tips_unbind", "忘记密码-未绑定手机提示");
    }

    /**
     * Read-only view over DOTS; put or remove through it throws UnsupportedOperationException.
     * Static fields initialize in text order, so every alias below must stay after this line.
     */
    private static final Map<String, String> MAP = Collections.unmodifiableMap(DOTS);

    /**
     * The same object under another name, so dotCodes == dotValues holds and a lookup through
     * either gives the same text.
     */
    public static final Map<String, String> dotCodes = MAP;
    public static final Map<String, String> dotValues = MAP;

    /**
     * 埋点id对应的描述
     */
    public static final class DotConfig {
        /**
         * Fifteen more names for MAP; this nested class initializes on first use and reads the
         * outer MAP then, which first runs the outer static block.
         */
        public static final Map<String, String> eventMap = MAP;
        public static final Map<String, String> dotMap = MAP;
        public static final Map<String, String> EVENT_MAP = MAP;
        public static final Map<String, String> paramMap = MAP;
        public static final Map<String, String> dotEvents = MAP;
        public static final Map<String, String> buttonDots = MAP;
        public static final Map<String, String> eventCodes = MAP;
        public static final Map<String, String> extras = MAP;
        public static final Map<String, String> eventParams = MAP;
        public static final Map<String, String> dotIds = MAP;
        public static final Map<String, String> eventIds = MAP;
        public static final Map<String, String> CLICK_DOTS = MAP;
        public static final Map<String, String> dotDescMap = MAP;
        public static final Map<String, String> eventConfigMap = MAP;
        public static final Map<String, String> dotConfigMap = MAP;

        private DotConfig() {
        }
    }

    public static final class DotMap {
        public static final Map<String, String> events = MAP;

        private DotMap() {
        }
    }
}

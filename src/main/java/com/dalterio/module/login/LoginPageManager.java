/*
 * Keeps one lazily built page view per page key in a map and shows one page at a time inside a
 * single container. The first time a key is shown, its view is created, inflated, cached and, for
 * most keys, reported as a show event; the view's content root is then swapped into the container.
 * showPage throws away any cached instance so the page is rebuilt fresh, while replacePage
 * refreshes and reuses the cached instance. Both record currentPage and ask the dialog callback to
 * update its back button. resumeAll and destroyAll act on every cached page.
 */
package com.dalterio.module.login;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.dalterio.framework.config.ActivityUtils;
import com.dalterio.module.forgetpwd.AccountRegisterView;
import com.dalterio.module.forgetpwd.ForgetAccountPage;
import com.dalterio.module.forgetpwd.ForgetVerifyPage;
import com.dalterio.module.forgetpwd.FindPwdPage;
import com.dalterio.module.forgetpwd.PhoneAuthCodeView;
import com.dalterio.module.forgetpwd.PwdPhoneLoginPage;
import com.dalterio.module.forgetpwd.RastarLoginView;
import com.dalterio.module.forgetpwd.ResetPasswordPage;
import com.dalterio.module.forgetpwd.SwitchAccountView;
import com.dalterio.module.forgetpwd.UserAgreementPage;
import com.dalterio.module.forgetpwd.UserLoginView;
import com.dalterio.module.forgetpwd.UserPlatformLoginView;
import com.dalterio.module.forgetpwd.base.BaseView;
import com.dalterio.module.track.DotConstants.DotConfig;
import com.dalterio.module.track.TrackReporter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class LoginPageManager {

    /**
     * Keyed by the page constants below; an entry is added only by createPage and removed by
     * removePage or destroyAll, so a missing key means the page is not built yet.
     */
    private HashMap<String, BaseView> pages;
    private Activity activity;
    private ViewGroup container;
    private LoginDialog callback;
    /**
     * Set by showPage and replacePage before the page view is fetched, so it already names the new
     * page while that page is being built.
     */
    public String currentPage;

    /**** (同级(登录方式切换)) ****/
    // 登录主页
    public static final String MAIN_LOGIN_PAGE = "main_login";
    // 账号切换
    public static final String SWITCH_PAGE = "switch";
    // 账号登录
    public static final String ACCOUNT_LOGIN_PAGE = "rastar_login";
    // 账号注册
    public static final String ACCOUNT_PAGE = "account";
    // 默认账号注册页
    public static final String DEFAULT_ACCOUNT_PAGE = "default_account";
    /**** （同级(修改密码)） ****/
    // 忘记密码主页面
    public static final String PWD_MAIN_PAGE = "pwdMain";
    // 忘记密码：手机号校验
    public static final String PWD_CHECK_PHONE_PAGE = "pwdCheck_phone";
    // 忘记密码：账号校验
    public static final String PWD_CHECK_ACCOUNT_PAGE = "pwdCheck_rastar";
    // 手机号设置密码
    public static final String PWD_SET_PHONE_PAGE = "pwdSet_phone";
    // 账号设置密码
    public static final String PWD_SET_ACCOUNT_PAGE = "pwdSet_rastar";
    /*** (子页面) ****/
    // 注册/登录协议页
    public static final String AGREEMENT_PAGE = "agreement";
    // 注册/登录隐私政策页
    public static final String PRIVACY_POLICY_PAGE = "privacy_policy";
    // 验证码登录
    public static final String AUTHCODE_PAGE = "authcode";
    // 手机密码登录
    public static final String PWD_PHONE_LOGIN_PAGE = "pwd_phone_login";
    // 找回密码
    public static final String FIND_PWD_PAGE = "find_pwd";
    // 平台登录
    public static final String PLATFORM_LOGIN_PAGE = "platform_login";

    /**
     * A null container turns showPage and replacePage into no-ops. The map starts empty, so no
     * page is built until it is first shown.
     */
    public LoginPageManager(Activity context, LoginDialog callback, ViewGroup container) {
        activity = context;
        this.callback = callback;
        this.container = container;
        pages = new HashMap<>();
    }

    /**
     * The key must be one handled in createPage. For any other key nothing is stored, the final
     * lookup returns null, and getContentRoot throws NullPointerException. The back button is
     * updated on every call, cached or not, and is skipped only when there is no callback.
     */
    private View getOrShowPageView(String page) {
        if (pages.get(page) == null) {
            createPage(page);
        }
        if (getCallback() != null) {
            getCallback().updateBackButton(page);
        }
        return pages.get(page).getContentRoot();
    }

    /**
     * Each case builds its view with this manager and inflates it before caching, so every cached
     * entry is already inflated. Most cases also report a show event, using the same name to look
     * up extra data in DotConfig.eventMap. Keys not listed fall through and store nothing.
     */
    private void createPage(String page) {
        switch (page) {
            case MAIN_LOGIN_PAGE:
                BaseView loginView = new UserLoginView(activity, this);
                loginView.inflate();
                pages.put(MAIN_LOGIN_PAGE, loginView);
                TrackReporter.trackSessionNode(activity, ActivityUtils.getSessionId(activity), "sdkDot", "sdkDot", "show_login_home_index", "", "", true, DotConfig.eventMap.get("show_login_home_index"));
                break;
            case SWITCH_PAGE:
                BaseView switchAccountView = new SwitchAccountView(activity, this);
                switchAccountView.inflate();
                pages.put(SWITCH_PAGE, switchAccountView);
                TrackReporter.trackSessionNode(activity, ActivityUtils.getSessionId(activity), "sdkDot", "sdkDot", "show_change_index", "", "", true, DotConfig.eventMap.get("show_change_index"));
                break;
            case ACCOUNT_LOGIN_PAGE:
                BaseView accountLoginView = new RastarLoginView(activity, this);
                accountLoginView.inflate();
                pages.put(ACCOUNT_LOGIN_PAGE, accountLoginView);
                TrackReporter.trackSessionNode(activity, ActivityUtils.getSessionId(activity), "sdkDot", "sdkDot", "show_rastar_account_login_index", "", "", true, DotConfig.eventMap.get("show_rastar_account_login_index"));
                break;
            case ACCOUNT_PAGE:
                BaseView accountRegisterView = new AccountRegisterView(activity, this);
                accountRegisterView.inflate();
                pages.put(ACCOUNT_PAGE, accountRegisterView);
                TrackReporter.trackSessionNode(activity, ActivityUtils.getSessionId(activity), "sdkDot", "sdkDot", "show_accountreg_index", "", "", true, DotConfig.eventMap.get("show_accountreg_index"));
                break;
            case PWD_MAIN_PAGE:
                BaseView forgetAccountPage = new ForgetAccountPage(activity, this);
                forgetAccountPage.inflate();
                pages.put(PWD_MAIN_PAGE, forgetAccountPage);
                TrackReporter.trackSessionNode(activity, ActivityUtils.getSessionId(activity), "sdkDot", "sdkDot", "show_forget_account_index", "", "", true, DotConfig.eventMap.get("show_forget_account_index"));
                break;
            case PWD_CHECK_PHONE_PAGE:
                // PWD_CHECK_PHONE_PAGE and PWD_CHECK_ACCOUNT_PAGE build the same class with the
                // same arguments, but under separate keys. Each therefore has its own instance,
                // and each reports a different event name.
                BaseView forgetVerifyPage = new ForgetVerifyPage(activity, this);
                forgetVerifyPage.inflate();
                pages.put(PWD_CHECK_PHONE_PAGE, forgetVerifyPage);
                TrackReporter.trackSessionNode(activity, ActivityUtils.getSessionId(activity), "sdkDot", "sdkDot", "forget_phone_index", "", "", true, DotConfig.eventMap.get("forget_phone_index"));
                break;
            case PWD_CHECK_ACCOUNT_PAGE:
                BaseView forgetVerifyAccountPage = new ForgetVerifyPage(activity, this);
                forgetVerifyAccountPage.inflate();
                pages.put(PWD_CHECK_ACCOUNT_PAGE, forgetVerifyAccountPage);
                TrackReporter.trackSessionNode(activity, ActivityUtils.getSessionId(activity), "sdkDot", "sdkDot", "show_forget_verification_index", "", "", true, DotConfig.eventMap.get("show_forget_verification_index"));
                break;
            case PWD_SET_PHONE_PAGE:
                BaseView resetPasswordPage = new ResetPasswordPage(activity, this);
                resetPasswordPage.inflate();
                pages.put(PWD_SET_PHONE_PAGE, resetPasswordPage);
                TrackReporter.trackSessionNode(activity, ActivityUtils.getSessionId(activity), "sdkDot", "sdkDot", "show_forget_setup_index", "", "", true, DotConfig.eventMap.get("show_forget_setup_index"));
                break;
            // Same class and the same event name as PWD_SET_PHONE_PAGE, so the two set-password
            // pages report an identical show event.
            case PWD_SET_ACCOUNT_PAGE:
                BaseView resetAccountPasswordPage = new ResetPasswordPage(activity, this);
                resetAccountPasswordPage.inflate();
                pages.put(PWD_SET_ACCOUNT_PAGE, resetAccountPasswordPage);
                TrackReporter.trackSessionNode(activity, ActivityUtils.getSessionId(activity), "sdkDot", "sdkDot", "show_forget_setup_index", "", "", true, DotConfig.eventMap.get("show_forget_setup_index"));
                break;
            // The agreement and privacy pages share one class and differ only by the string
            // argument; neither reports a show event.
            case AGREEMENT_PAGE:
                BaseView userAgreementPage = new UserAgreementPage(activity, "user_agreement", this);
                userAgreementPage.inflate();
                pages.put(AGREEMENT_PAGE, userAgreementPage);
                break;
            case PRIVACY_POLICY_PAGE:
                BaseView userPrivacyPage = new UserAgreementPage(activity, "privacy_policy", this);
                userPrivacyPage.inflate();
                pages.put(PRIVACY_POLICY_PAGE, userPrivacyPage);
                break;
            case PWD_PHONE_LOGIN_PAGE:
                BaseView pwdPhoneLoginPage = new PwdPhoneLoginPage(activity, this);
                pwdPhoneLoginPage.inflate();
                pages.put(PWD_PHONE_LOGIN_PAGE, pwdPhoneLoginPage);
                TrackReporter.trackSessionNode(activity, ActivityUtils.getSessionId(activity), "sdkDot", "sdkDot", "show_password_login_index", "", "", true, DotConfig.eventMap.get("show_password_login_index"));
                break;
            case FIND_PWD_PAGE:
                BaseView findPwdPage = new FindPwdPage(activity, this);
                findPwdPage.inflate();
                pages.put(FIND_PWD_PAGE, findPwdPage);
                // Reports the same event name as PWD_MAIN_PAGE, so the two pages can't be told
                // apart by this event alone.
                TrackReporter.trackSessionNode(activity, ActivityUtils.getSessionId(activity), "sdkDot", "sdkDot", "show_forget_account_index", "", "", true, DotConfig.eventMap.get("show_forget_account_index"));
                break;
            case PLATFORM_LOGIN_PAGE:
                BaseView platformLoginView = new UserPlatformLoginView(activity, this);
                platformLoginView.inflate();
                pages.put(PLATFORM_LOGIN_PAGE, platformLoginView);
                TrackReporter.trackSessionNode(activity, ActivityUtils.getSessionId(activity), "sdkDot", "sdkDot", "show_polymerization_index", "", "", true, DotConfig.eventMap.get("show_polymerization_index"));
                break;
            case AUTHCODE_PAGE:
                BaseView authcodeView = new PhoneAuthCodeView(activity, this);
                authcodeView.inflate();
                pages.put(AUTHCODE_PAGE, authcodeView);
                TrackReporter.trackSessionNode(activity, ActivityUtils.getSessionId(activity), "sdkDot", "sdkDot", "show_verification_code_login_index", "", "", true, DotConfig.eventMap.get("show_verification_code_login_index"));
                break;
            case DEFAULT_ACCOUNT_PAGE:
                // Passes its own key as an extra argument to the class that ACCOUNT_PAGE also
                // uses, and reports the same event as ACCOUNT_PAGE.
                BaseView defaultAccountView = new AccountRegisterView(activity, this, DEFAULT_ACCOUNT_PAGE);
                defaultAccountView.inflate();
                pages.put(DEFAULT_ACCOUNT_PAGE, defaultAccountView);
                TrackReporter.trackSessionNode(activity, ActivityUtils.getSessionId(activity), "sdkDot", "sdkDot", "show_accountreg_index", "", "", true, DotConfig.eventMap.get("show_accountreg_index"));
                break;
        }
    }

    /**
     * getCallback and getDialog return the same LoginDialog reference.
     */
    public LoginDialog getCallback() {
        return callback;
    }

    public LoginDialog getDialog() {
        return callback;
    }

    /**
     * 刷新全部页面
     */
    public void resumeAll() {
        // Calls refresh on every cached page, including pages not in the container right now; it
        // never builds or removes pages.
        for (Map.Entry<String, BaseView> entry : pages.entrySet()) {
            if (entry.getValue() != null) {
                entry.getValue().refresh();
            }
        }
    }

    /**
     * 摧毁全部页面
     */
    public void destroyAll() {
        // Releases each page while the references are still held, then empties the map, so the
        // next show of any key builds a new instance.
        Iterator<Map.Entry<String, BaseView>> itr = pages.entrySet().iterator();
        while (itr.hasNext()) {
            BaseView<?> v = itr.next().getValue();
            if (v != null) {
                v.release();
            }
        }
        pages.clear();
    }

    /**
     * removePage runs first, so any cached instance is released and the page is rebuilt,
     * re-inflated and re-tracked. Example: calling showPage(MAIN_LOGIN_PAGE) twice releases the
     * first UserLoginView, creates a second one and reports show_login_home_index again.
     * removeAllViews keeps exactly one page root in the container.
     */
    public void showPage(String page) {
        if (container == null) return;
        removePage(page);
        container.removeAllViews();
        currentPage = page;
        container.addView(getOrShowPageView(page));
    }

    /**
     * Does nothing when the page is not cached; it never creates one.
     */
    public void resumePage(String page) {
        if (pages.get(page) != null) {
            pages.get(page).refresh();
        }
    }

    /**
     * Releases the page and drops it from the cache but leaves the container alone; detaching the
     * view is left to the callers that clear the container.
     */
    public void removePage(String page) {
        if (pages.get(page) != null) {
            pages.get(page).release();
            pages.remove(page);
        }
    }

    /**
     * A cached page is refreshed and reused, keeping its state and reporting no new show event. An
     * uncached page is built fresh by getOrShowPageView without a refresh call.
     */
    public void replacePage(String page) {
        if (container == null) return;
        resumePage(page);
        container.removeAllViews();
        currentPage = page;
        container.addView(getOrShowPageView(page));
    }
}

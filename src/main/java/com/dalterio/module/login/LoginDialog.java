/*
 * Shows a full-screen login or account-switch dialog that hosts a LoginPageManager, which swaps
 * pages inside the content layout and exposes the current page name as a string. The constructor
 * sets the theme and a window-insets listener. onCreateView inflates views by resource name,
 * creates the manager and shows the first page. setUiBeforeShow then sizes the dialog, sets
 * back-button visibility and wires the back, close, key and cancel handlers. Every handler
 * branches on presenter.currentPage and loginMode, so the manager must exist, which means
 * onCreateView must have run, before showing, dismissing or pressing back. Cancelling reports a
 * per-page close event and ends the flow through LoginManager's login or switch callback.
 */
package com.dalterio.module.login;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;
import android.view.DisplayCutout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalterio.framework.config.ActivityUtils;
import com.dalterio.framework.config.BallImageConfig;
import com.dalterio.framework.utils.DensityUtils;
import com.dalterio.framework.utils.InputUtils;
import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.framework.utils.ScreenUtils;
import com.dalterio.framework.utils.ToastUtils;
import com.dalterio.framework.view.dialog.BaseDialog;
import com.dalterio.module.login.model.AccountInfo;
import com.dalterio.module.login.data.AccountStore;
import com.dalterio.module.forgetpwd.UserAgreementPage;
import com.dalterio.module.track.DotConstants;
import com.dalterio.module.track.TrackReporter;

import java.util.ArrayList;

/**
 * 账号登录的彈窗界面
 **/
public class LoginDialog extends BaseDialog<LoginDialog> {
    private View rootView;
    private RelativeLayout noticeLayout, contentLayout;
    private TextView noticeText;
    private ImageButton backButton, closeButton;
    /**
     * Created in onCreateView; its currentPage string is read by every visibility, back and cancel
     * decision, so it must not be null when those run.
     */
    private LoginPageManager presenter;
    /**
     * Passed to showPage in onCreateView as the argument that opens the first page.
     */
    private String userAccount;
    /**
     * True for the login flow, false for the account-switch flow; picks which back branch runs and
     * which LoginManager callback receives a cancel.
     */
    public boolean loginMode;
    /**
     * Set only by the four-argument constructor; while empty or null, main_login in login mode
     * offers no route back to the switch page.
     */
    private String pendingAccount = "";

    /**
     * Leaves pendingAccount empty, so in login mode main_login has no back route; the theme and
     * inset listener are applied at construction, before any view exists.
     */
    public LoginDialog(Activity activity, String account, boolean isLoginModule) {
        super(activity, false, "login");
        userAccount = account;
        loginMode = isLoginModule;
        setFullScreenTheme();
        applySafeInsets();
    }

    @Override
    public void dismiss() {
        // The base dismiss runs first, then the manager releases its pages; a dismiss before
        // onCreateView would find presenter still null.
        super.dismiss();
        presenter.destroyAll();
    }

    @Override
    public View onCreateView() {
        // Layout and view ids are looked up by name at run time through ResourceUtils, so a
        // renamed resource fails here rather than at compile time; the id names are used exactly
        // as written.
        rootView = LayoutInflater.from(mContext).inflate(ResourceUtils.getLayoutId("rsdk_user_main_layout", mContext), null);
        noticeLayout = rootView.findViewById(ResourceUtils.getId("rsdk_user_ml_notice_rl", mContext));
        contentLayout = rootView.findViewById(ResourceUtils.getId("rsdk_user_ml_content_rl", mContext));
        noticeText = rootView.findViewById(ResourceUtils.getId("rdsk_user_ml_notice_tv", mContext));
        backButton = rootView.findViewById(ResourceUtils.getId("rsdk_user_fpm_back_ibtn", mContext));
        closeButton = rootView.findViewById(ResourceUtils.getId("rsdk_user_fpm_close_ibtn", mContext));
        // The manager draws its pages into contentLayout and gets this dialog back, and mContext
        // is cast to Activity, so the dialog must be built from an Activity context.
        presenter = new LoginPageManager((Activity) mContext, this, contentLayout);
        presenter.showPage(userAccount);
        return rootView;
    }

    /**
     * Reapplies the immersive flags each time the dialog regains focus, so bars that another
     * window left visible are hidden again; IMMERSIVE_STICKY lets a swipe show the bars briefly
     * without clearing these flags.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            Window window = getWindow();
            if (window != null) {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        }
    }

    /**
     * Sets the dialog width as a share of screen width. For example, 330dp at density 3 is 990px,
     * and on a 1080px-wide portrait screen that gives 990/1080 ≈ 0.917; landscape uses 345dp
     * instead. It then decides back-button visibility and installs every listener and the notice
     * bar.
     */
    @Override
    public void setUiBeforeShow() {
        int orientation = mContext.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            widthScale((float) DensityUtils.dp2px(mContext, 330.0F) / ScreenUtils.getScreenWidth(mContext));
        } else {
            widthScale((float) DensityUtils.dp2px(mContext, 345.0F) / ScreenUtils.getScreenWidth(mContext));
        }
        // Visibility starts as visible for both buttons, and each later rule can only hide the
        // back button, so the order of the checks below does not change the result.
        backButton.setVisibility(View.VISIBLE);
        closeButton.setVisibility(View.VISIBLE);

        // currentPage must be non-null here, since equals is called on it directly.
        if (loginMode && presenter.currentPage.equals("main_login")) {
            if (TextUtils.isEmpty(pendingAccount)) {
                backButton.setVisibility(View.GONE);
            } else {
                backButton.setVisibility(View.VISIBLE);
            }
        }

        if (presenter.currentPage.equals("switch")) {
            backButton.setVisibility(View.GONE);
        }
        // Unlike updateBackButton, an empty or missing stored-account list hides the back button
        // on every page, not only on main_login.
        ArrayList<AccountInfo> list = AccountStore.getAccountList(mContext);
        if (list == null || list.isEmpty()) {
            backButton.setVisibility(View.GONE);
        }

        // 返回按鈕
        backButton.setOnClickListener(new View.OnClickListener() {
            // The on-screen back button runs the mode-specific branch first and then the shared
            // password-recovery pages. Each handled page returns after one transition, so at most
            // one page change happens per click; most transitions first report a tracking event
            // keyed by the same name as the eventMap entry.
            @Override
            public void onClick(View view) {
                // In login mode, main_login moves to the switch page only when pendingAccount is
                // set; otherwise control falls through to the shared checks, none of which match
                // main_login, so the click does nothing.
                if (loginMode) {
                    if (presenter.currentPage.equals("main_login")) {
                        if (!TextUtils.isEmpty(pendingAccount)) {
                            TrackReporter.trackSessionNode(mContext, ActivityUtils.getAppId(mContext), "sdkDot", "sdkDot", "click_login_home_return", "", "", true, DotConstants.DotConfig.eventMap.get("click_login_home_return"));
                            // The switch page is opened with showPage, while every other
                            // transition uses replacePage.
                            presenter.showPage("switch");
                            return;
                        }
                    } else if (presenter.currentPage.equals("account")) {
                        TrackReporter.trackSessionNode(mContext, ActivityUtils.getAppId(mContext), "sdkDot", "sdkDot", "click_accountreg_return", "", "", true, DotConstants.DotConfig.eventMap.get("click_accountreg_return"));
                        presenter.replacePage("main_login");
                        return;
                    } else if (presenter.currentPage.equals("rastar_login")) {
                        TrackReporter.trackSessionNode(mContext, ActivityUtils.getAppId(mContext), "sdkDot", "sdkDot", "click_rastar_account_return", "", "", true, DotConstants.DotConfig.eventMap.get("click_rastar_account_return"));
                        presenter.replacePage("main_login");
                        return;
                    } else if (presenter.currentPage.equals("pwdMain")) {
                        TrackReporter.trackSessionNode(mContext, ActivityUtils.getAppId(mContext), "sdkDot", "sdkDot", "click_forget_account_return", "", "", true, DotConstants.DotConfig.eventMap.get("click_forget_account_return"));
                        presenter.replacePage("rastar_login");
                        return;
                    } else if (presenter.currentPage.equals("authcode")) {
                        TrackReporter.trackSessionNode(mContext, ActivityUtils.getAppId(mContext), "sdkDot", "sdkDot", "click_verification_code_login_return", "", "", true, DotConstants.DotConfig.eventMap.get("click_verification_code_login_return"));
                        presenter.replacePage("main_login");
                        return;
                    } else if (presenter.currentPage.equals("pwd_phone_login")) {
                        TrackReporter.trackSessionNode(mContext, ActivityUtils.getAppId(mContext), "sdkDot", "sdkDot", "click_password_login_return", "", "", true, DotConstants.DotConfig.eventMap.get("click_password_login_return"));
                        presenter.replacePage("authcode");
                        return;
                    } else if (presenter.currentPage.equals("find_pwd")) {
                        presenter.replacePage("pwd_phone_login");
                        return;
                    }
                }
                // In the switch-account flow, main_login always leads back to the switch page,
                // with no pendingAccount check.
                if (!loginMode) {
                    if (presenter.currentPage.equals("main_login")) {
                        TrackReporter.trackSessionNode(mContext, ActivityUtils.getAppId(mContext), "sdkDot", "sdkDot", "click_login_home_return", "", "", true, DotConstants.DotConfig.eventMap.get("click_login_home_return"));
                        presenter.showPage("switch");
                        return;
                    } else if (presenter.currentPage.equals("account")) {
                        TrackReporter.trackSessionNode(mContext, ActivityUtils.getAppId(mContext), "sdkDot", "sdkDot", "click_accountreg_return", "", "", true, DotConstants.DotConfig.eventMap.get("click_accountreg_return"));
                        presenter.replacePage("main_login");
                        return;
                    } else if (presenter.currentPage.equals("pwdMain")) {
                        TrackReporter.trackSessionNode(mContext, ActivityUtils.getAppId(mContext), "sdkDot", "sdkDot", "click_forget_account_return", "", "", true, DotConstants.DotConfig.eventMap.get("click_forget_account_return"));
                        presenter.replacePage("rastar_login");
                        return;
                    } else if (presenter.currentPage.equals("rastar_login")) {
                        TrackReporter.trackSessionNode(mContext, ActivityUtils.getAppId(mContext), "sdkDot", "sdkDot", "click_rastar_account_return", "", "", true, DotConstants.DotConfig.eventMap.get("click_rastar_account_return"));
                        presenter.replacePage("main_login");
                        return;

                    } else if (presenter.currentPage.equals("authcode")) {
                        TrackReporter.trackSessionNode(mContext, ActivityUtils.getAppId(mContext), "sdkDot", "sdkDot", "click_verification_code_login_return", "", "", true, DotConstants.DotConfig.eventMap.get("click_verification_code_login_return"));
                        presenter.replacePage("main_login");
                        return;
                    } else if (presenter.currentPage.equals("pwd_phone_login")) {
                        TrackReporter.trackSessionNode(mContext, ActivityUtils.getAppId(mContext), "sdkDot", "sdkDot", "click_password_login_return", "", "", true, DotConstants.DotConfig.eventMap.get("click_password_login_return"));
                        presenter.replacePage("authcode");
                        return;
                    } else if (presenter.currentPage.equals("find_pwd")) {
                        presenter.replacePage("pwd_phone_login");
                        return;
                    }
                }
                // Reached only when no branch above returned; these pages map the same way in both
                // modes, for example pwdSet_phone goes back to find_pwd and pwdSet_rastar goes
                // back to pwdMain.
                if (presenter.currentPage.equals("pwdCheck_rastar")) {
                    TrackReporter.trackSessionNode(mContext, ActivityUtils.getAppId(mContext), "sdkDot", "sdkDot", "click_forget_verification_return", "", "", true, DotConstants.DotConfig.eventMap.get("click_forget_verification_return"));
                    presenter.replacePage("pwdMain");

                } else if (presenter.currentPage.equals("pwdCheck_phone")) {
                    presenter.replacePage("find_pwd");

                } else if (presenter.currentPage.equals("pwdSet_phone")) {
                    TrackReporter.trackSessionNode(mContext, ActivityUtils.getAppId(mContext), "sdkDot", "sdkDot", "click_forget_setup_return", "", "", true, DotConstants.DotConfig.eventMap.get("click_forget_setup_return"));
                    presenter.replacePage("find_pwd");

                } else if (presenter.currentPage.equals("pwdSet_rastar")) {
                    TrackReporter.trackSessionNode(mContext, ActivityUtils.getAppId(mContext), "sdkDot", "sdkDot", "click_forget_setup_return", "", "", true, DotConstants.DotConfig.eventMap.get("click_forget_setup_return"));
                    presenter.replacePage("pwdMain");
                } else if (presenter.currentPage.equals("platform_login")) {
                    TrackReporter.trackSessionNode(mContext, ActivityUtils.getAppId(mContext), "sdkDot", "sdkDot", "click_polymerization_return", "", "", true, DotConstants.DotConfig.eventMap.get("click_polymerization_return"));
                    presenter.replacePage("main_login");
                }
            }
        });

        //關閉按鈕
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // cancel runs the OnCancelListener below before the dialog is dismissed, so the
                // close event and the LoginManager cancel callback fire, and dismiss then releases
                // the pages.
                cancel();
            }
        });
        // Taps outside the dialog never close it, but the back key can, when the key listener
        // below leaves the press unhandled.
        setCanceledOnTouchOutside(false);
        setCancelable(true);
        setOnKeyListener(new OnKeyListener() {
            //截取返回按鈕事件
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent keyEvent) {
                // Only the DOWN event is checked. When handleBack consumes it, the dialog does not
                // start tracking the press, so the matching UP does not cancel it; when handleBack
                // returns false, the default back handling cancels the dialog.
                if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    return handleBack();
                }
                return false;
            }
        });

        // Reports one close event for the page showing at cancel time. pwdCheck_phone, find_pwd,
        // agreement and privacy_policy have no close event. It then clears the switch and
        // in-progress flags and reports the cancel through the callback for the current flow.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (presenter.currentPage.equals("main_login")) {
                    TrackReporter.trackSessionNode(mContext, ActivityUtils.getAppId(mContext), "sdkDot", "sdkDot", "click_login_home_close", "", "", true, DotConstants.DotConfig.eventMap.get("click_login_home_close"));
                }
                if (presenter.currentPage.equals("authcode")) {
                    TrackReporter.trackSessionNode(mContext, ActivityUtils.getAppId(mContext), "sdkDot", "sdkDot", "click_verification_code_login_close", "", "", true, DotConstants.DotConfig.eventMap.get("click_verification_code_login_close"));
                }
                if (presenter.currentPage.equals("pwd_phone_login")) {
                    TrackReporter.trackSessionNode(mContext, ActivityUtils.getAppId(mContext), "sdkDot", "sdkDot", "click_password_login_close", "", "", true, DotConstants.DotConfig.eventMap.get("click_password_login_close"));
                }
                if (presenter.currentPage.equals("rastar_login")) {
                    TrackReporter.trackSessionNode(mContext, ActivityUtils.getAppId(mContext), "sdkDot", "sdkDot", "click_rastar_account_close", "", "", true, DotConstants.DotConfig.eventMap.get("click_rastar_account_close"));
                }
                if (presenter.currentPage.equals("account")) {
                    TrackReporter.trackSessionNode(mContext, ActivityUtils.getAppId(mContext), "sdkDot", "sdkDot", "click_accountreg_close", "", "", true, DotConstants.DotConfig.eventMap.get("click_accountreg_close"));
                }
                if (presenter.currentPage.equals("pwdMain")) {
                    TrackReporter.trackSessionNode(mContext, ActivityUtils.getAppId(mContext), "sdkDot", "sdkDot", "click_forget_account_close", "", "", true, DotConstants.DotConfig.eventMap.get("click_forget_account_close"));
                }
                if (presenter.currentPage.equals("pwdCheck_rastar")) {
                    TrackReporter.trackSessionNode(mContext, ActivityUtils.getAppId(mContext), "sdkDot", "sdkDot", "click_forget_verification_close", "", "", true, DotConstants.DotConfig.eventMap.get("click_forget_verification_close"));
                }
                // Both password-setup pages share one close event name.
                if (presenter.currentPage.equals("pwdSet_phone") || presenter.currentPage.equals("pwdSet_rastar")) {
                    TrackReporter.trackSessionNode(mContext, ActivityUtils.getAppId(mContext), "sdkDot", "sdkDot", "click_forget_setup_close", "", "", true, DotConstants.DotConfig.eventMap.get("click_forget_setup_close"));
                }
                if (presenter.currentPage.equals("switch")) {
                    TrackReporter.trackSessionNode(mContext, ActivityUtils.getAppId(mContext), "sdkDot", "sdkDot", "click_change_close", "", "", true, DotConstants.DotConfig.eventMap.get("click_change_close"));
                }
                if (presenter.currentPage.equals("platform_login")) {
                    TrackReporter.trackSessionNode(mContext, ActivityUtils.getAppId(mContext), "sdkDot", "sdkDot", "click_polymerization_close", "", "", true, DotConstants.DotConfig.eventMap.get("click_polymerization_close"));
                }
                // Both branches reset the same two LoginManager flags before calling their
                // callback, so a new login or switch can start after a cancel.
                if (loginMode) {
                    LoginManager.getInstance().setFromSwitch(false);
                    LoginManager.getInstance().setLoginInProgress(false);
                    LoginManager.getInstance().loginCallback.onCancel("登录取消！");
                } else {
                    LoginManager.getInstance().setFromSwitch(false);
                    LoginManager.getInstance().setLoginInProgress(false);
                    LoginManager.getInstance().switchCallback.onCancel("切换账号取消!");
                }
            }
        });

        //公告語
        if (!TextUtils.isEmpty(BallImageConfig.noticeText) && !TextUtils.isEmpty(BallImageConfig.noticeUrl)) {
            // The notice bar appears only when both the notice text and the notice URL are
            // non-empty; otherwise it is hidden.
            noticeLayout.setVisibility(View.VISIBLE);
            // Joins five copies of the notice text with runs of spaces into one line, and
            // setSelected(true) is what lets a TextView marquee scroll it.
            String noticeStr = BallImageConfig.noticeText + "     " + BallImageConfig.noticeText + "     " + BallImageConfig.noticeText + "      " + BallImageConfig.noticeText + "     " + BallImageConfig.noticeText;
            noticeText.setText(noticeStr);
            noticeText.setSelected(true);
            noticeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Records the notice tap, then opens noticeUrl in a web page of type
                    // "web_type_common" from the host Activity.
                    TrackReporter.trackSessionNode(mContext, ActivityUtils.getAppId(mContext), "sdkDot", "sdkDot", "login_button_news", "", "", true, DotConstants.DotConfig.eventMap.get("login_button_news"));
                    //跳轉網址
                    InputUtils.openWebPage((Activity) mContext, BallImageConfig.noticeUrl, "web_type_common");
                }
            });
        } else {
            noticeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Recomputes back-button visibility for the page named by the caller. Unlike setUiBeforeShow,
     * the stored-account list only matters on main_login. Trace: login mode, main_login,
     * pendingAccount "a" and two stored accounts gives VISIBLE, while the same case with none
     * stored gives GONE; a page such as "account" stays VISIBLE even with no stored accounts.
     */
    public void updateBackButton(String currentPage) {
        // The account list is read once up front and reused by both main_login checks below.
        ArrayList<AccountInfo> list = AccountStore.getAccountList(mContext);
        backButton.setVisibility(View.VISIBLE);
        if (loginMode && currentPage.equals("main_login")) {
            if (TextUtils.isEmpty(pendingAccount)) {
                backButton.setVisibility(View.GONE);
            } else {
                if (list == null || list.isEmpty()) {
                    backButton.setVisibility(View.GONE);
                } else {
                    backButton.setVisibility(View.VISIBLE);
                }
            }
        }
        // The switch page never shows a back button, in either mode.
        if (currentPage.equals("switch")) {
            backButton.setVisibility(View.GONE);
        }
        if (!loginMode && currentPage.equals("main_login")) {
            if (list == null || list.isEmpty()) {
                backButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Exposes the close button so code outside the dialog can reach it.
     */
    public View getCloseButton() {
        return closeButton;
    }

    /**
     * The button that BaseView disables while a page is loading: the close button.
     */
    public View getConfirmButton() {
        return closeButton;
    }

    /**
     * On API 28 and above, when a display cutout has a left safe inset and the screen is in
     * landscape, toasts are shifted left by half that inset; for example, left = 80 gives
     * ToastUtils.setGravity(-40, 0). Only the left inset is checked, and no shift happens when it
     * is zero.
     */
    private void applySafeInsets() {
        Window window = getWindow();
        // getWindow can be null, and then no listener is installed and toast placement is left
        // unchanged.
        if (window == null) {
            return;
        }
        window.getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    DisplayCutout cutout = insets.getDisplayCutout();
                    if (cutout != null) {
                        int left = cutout.getSafeInsetLeft();
                        if (left > 0) {
                            int orientation = mContext.getResources().getConfiguration().orientation;
                            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                                ToastUtils.setGravity(-left / 2, 0);
                            }
                        }
                    }
                }
                // Consumed system-window insets are passed on, so views inside the decor view get
                // no system-window padding and the layout can extend under the bars.
                return insets.consumeSystemWindowInsets();
            }
        });
    }

    /**
     * Same setup as the three-argument constructor, plus pendingAccount; a null value is treated
     * like empty, because every check on it goes through TextUtils.isEmpty.
     */
    public LoginDialog(Activity activity, String account, boolean isLoginModule, final String pendingAccount) {
        super(activity, false, "login");
        userAccount = account;
        loginMode = isLoginModule;
        this.pendingAccount = pendingAccount;
        setFullScreenTheme();
        applySafeInsets();
    }

    /**
     * Handles the hardware back key and returns true when it moved to another page, or false to
     * let the dialog cancel. Agreement and privacy pages return to UserAgreementPage.backPage with
     * no event. Unlike the on-screen button, main_login with no stored accounts returns false, so
     * the back key closes the dialog instead of opening an empty switch page.
     */
    private boolean handleBack() {
        if (presenter.currentPage.equals("agreement")) {
            presenter.replacePage(UserAgreementPage.backPage);
            return true;
        } else if (presenter.currentPage.equals("privacy_policy")) {
            presenter.replacePage(UserAgreementPage.backPage);
            return true;
        }
        if (loginMode) {
            if (presenter.currentPage.equals("main_login")) {
                if (!TextUtils.isEmpty(pendingAccount)) {
                    // The return event is reported before the account list is checked, so when the
                    // list is empty a return event is still logged, followed by the close event
                    // from the cancel listener.
                    TrackReporter.trackSessionNode(mContext, ActivityUtils.getAppId(mContext), "sdkDot", "sdkDot", "click_login_home_return", "", "", true, DotConstants.DotConfig.eventMap.get("click_login_home_return"));
                    ArrayList<AccountInfo> arrayList = AccountStore.getAccountList(mContext);
                    if (arrayList == null || arrayList.isEmpty()) {
                        return false;
                    }
                    presenter.showPage("switch");
                    return true;
                }
            } else if (presenter.currentPage.equals("account")) {
                TrackReporter.trackSessionNode(mContext, ActivityUtils.getAppId(mContext), "sdkDot", "sdkDot", "click_accountreg_return", "", "", true, DotConstants.DotConfig.eventMap.get("click_accountreg_return"));
                presenter.replacePage("main_login");
                return true;
            } else if (presenter.currentPage.equals("rastar_login")) {
                TrackReporter.trackSessionNode(mContext, ActivityUtils.getAppId(mContext), "sdkDot", "sdkDot", "click_rastar_account_return", "", "", true, DotConstants.DotConfig.eventMap.get("click_rastar_account_return"));
                presenter.replacePage("main_login");
                return true;
            } else if (presenter.currentPage.equals("pwdMain")) {
                TrackReporter.trackSessionNode(mContext, ActivityUtils.getAppId(mContext), "sdkDot", "sdkDot", "click_forget_account_return", "", "", true, DotConstants.DotConfig.eventMap.get("click_forget_account_return"));
                presenter.replacePage("rastar_login");
                return true;
            }
        }
        // In the switch-account flow, main_login returns false when no accounts are stored and
        // otherwise opens the switch page.
        if (!loginMode) {
            if (presenter.currentPage.equals("main_login")) {
                TrackReporter.trackSessionNode(mContext, ActivityUtils.getAppId(mContext), "sdkDot", "sdkDot", "click_login_home_return", "", "", true, DotConstants.DotConfig.eventMap.get("click_login_home_return"));
                ArrayList<AccountInfo> arrayList = AccountStore.getAccountList(mContext);
                if (arrayList == null || arrayList.isEmpty()) {
                    return false;
                }
                presenter.showPage("switch");
                return true;
            } else if (presenter.currentPage.equals("account")) {
                TrackReporter.trackSessionNode(mContext, ActivityUtils.getAppId(mContext), "sdkDot", "sdkDot", "click_accountreg_return", "", "", true, DotConstants.DotConfig.eventMap.get("click_accountreg_return"));
                presenter.replacePage("main_login");
                return true;
            } else if (presenter.currentPage.equals("pwdMain")) {
                TrackReporter.trackSessionNode(mContext, ActivityUtils.getAppId(mContext), "sdkDot", "sdkDot", "click_forget_account_return", "", "", true, DotConstants.DotConfig.eventMap.get("click_forget_account_return"));
                presenter.replacePage("rastar_login");
                return true;
            } else if (presenter.currentPage.equals("rastar_login")) {
                TrackReporter.trackSessionNode(mContext, ActivityUtils.getAppId(mContext), "sdkDot", "sdkDot", "click_rastar_account_return", "", "", true, DotConstants.DotConfig.eventMap.get("click_rastar_account_return"));
                presenter.replacePage("main_login");
                return true;
            }
        }
        // Shared pages for both modes. authcode, pwd_phone_login and find_pwd map here to the same
        // targets the on-screen button uses in its mode branches.
        if (presenter.currentPage.equals("pwdCheck_rastar")) {
            TrackReporter.trackSessionNode(mContext, ActivityUtils.getAppId(mContext), "sdkDot", "sdkDot", "click_forget_verification_return", "", "", true, DotConstants.DotConfig.eventMap.get("click_forget_verification_return"));
            presenter.replacePage("pwdMain");
            return true;

        } else if (presenter.currentPage.equals("pwdCheck_phone")) {
            presenter.replacePage("find_pwd");
            return true;

        } else if (presenter.currentPage.equals("pwdSet_phone")) {
            TrackReporter.trackSessionNode(mContext, ActivityUtils.getAppId(mContext), "sdkDot", "sdkDot", "click_forget_setup_return", "", "", true, DotConstants.DotConfig.eventMap.get("click_forget_setup_return"));
            presenter.replacePage("find_pwd");
            return true;

        } else if (presenter.currentPage.equals("pwdSet_rastar")) {
            TrackReporter.trackSessionNode(mContext, ActivityUtils.getAppId(mContext), "sdkDot", "sdkDot", "click_forget_setup_return", "", "", true, DotConstants.DotConfig.eventMap.get("click_forget_setup_return"));
            presenter.replacePage("pwdMain");
            return true;
        } else if (presenter.currentPage.equals("platform_login")) {
            TrackReporter.trackSessionNode(mContext, ActivityUtils.getAppId(mContext), "sdkDot", "sdkDot", "click_polymerization_return", "", "", true, DotConstants.DotConfig.eventMap.get("click_polymerization_return"));
            presenter.replacePage("main_login");
            return true;
        } else if (presenter.currentPage.equals("authcode")) {
            TrackReporter.trackSessionNode(mContext, ActivityUtils.getAppId(mContext), "sdkDot", "sdkDot", "click_verification_code_login_return", "", "", true, DotConstants.DotConfig.eventMap.get("click_verification_code_login_return"));
            presenter.replacePage("main_login");
            return true;
        } else if (presenter.currentPage.equals("pwd_phone_login")) {
            TrackReporter.trackSessionNode(mContext, ActivityUtils.getAppId(mContext), "sdkDot", "sdkDot", "click_password_login_return", "", "", true, DotConstants.DotConfig.eventMap.get("click_password_login_return"));
            presenter.replacePage("authcode");
            return true;
        } else if (presenter.currentPage.equals("find_pwd")) {
            presenter.replacePage("pwd_phone_login");
            return true;
        }
        // Pages not listed above, such as switch, or main_login in login mode without
        // pendingAccount, fall through, and the back key then cancels the dialog.
        return false;
    }
}

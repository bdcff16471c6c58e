/*
 * Builds and drives the main login page: a phone-number field that requests an SMS code, a
 * policy-consent toggle, and several entry points to other login pages and to one-click login
 * through PhoneNumberAuthHelper. createContentView inflates the layout and finds every view by
 * resource name, and initContent then wires the listeners onto those views, so it must run after
 * createContentView. Button clicks call the LoginPresenter, whose results come back through the
 * LoginView callbacks (onAuthCode*, fetchHelpId, goToAccountLogin), which switch pages on the
 * LoginPageManager. The static agreed flag holds consent state for all instances. The one-click
 * flow shares authHelper, tokenListener and authPageHelper across initAuthHelper,
 * requestLoginToken and the token callbacks.
 */
package com.dalterio.module.forgetpwd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mobile.auth.gatewayauth.AuthUIControlClickListener;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.model.TokenRet;
import com.dalterio.framework.config.ActivityUtils;
import com.dalterio.framework.config.ApiConfig;
import com.dalterio.framework.config.BallImageConfig;
import com.dalterio.framework.http.ApiResponse;
import com.dalterio.framework.http.JsonCallback;
import com.dalterio.framework.http.UrlBuilder;
import com.dalterio.framework.log.LogUtils;
import com.dalterio.framework.utils.FileUtils;
import com.dalterio.framework.utils.InputUtils;
import com.dalterio.framework.utils.JsonUtils;
import com.dalterio.framework.utils.KeyboardUtils;
import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.framework.utils.ToastUtils;
import com.dalterio.framework.view.dialog.BounceEnter.BounceTopEnter;
import com.dalterio.framework.view.dialog.ZoomExit.ZoomOutExit;
import com.dalterio.module.common.CommonWebActivity;
import com.dalterio.module.common.PrivacyDialog;
import com.dalterio.module.login.LoginDialog;
import com.dalterio.module.login.LoginManager;
import com.dalterio.module.login.LoginPageManager;
import com.dalterio.module.login.QuickLoginPageBuilder;
import com.dalterio.module.login.contract.mainlogin.LoginPresenter;
import com.dalterio.module.login.contract.mainlogin.LoginView;
import com.dalterio.module.login.presenter.PhoneLoginPresenter;
import com.dalterio.module.forgetpwd.base.BaseView;
import com.dalterio.module.track.TrackReporter;
import com.dalterio.module.track.DotConstants.DotConfig;
import com.dalterio.msdk.model.MUmengConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主登录界面
 */
public class UserLoginView extends BaseView<UserLoginView> implements LoginView{

    /**
     * Set once from the constructor through setPresenter; register and one-click handlers cast it
     * to PhoneLoginPresenter, so another presenter type would throw ClassCastException there.
     */
    private LoginPresenter presenter;  //请求接口

    /**
     * Static, so consent is shared by every instance; initContent resets it to false, and both
     * toggle handlers and the PrivacyDialog onAgree set it.
     */
    public static boolean agreed;//是否点击N1同意登录政策标志

    /**
     * prefetchCheckView is fetched from authPageHelper when the auth page reports a checkbox
     * change; bubbleTipsView is the consent hint on this page, visible exactly while agreed is
     * false.
     */
    private TextView  prefetchCheckView,bubbleTipsView;// 一键登录授权页用户授权检测文案

    private final String logTag = "UserLoginView"; //打印日志使用

    /**
     * Bound to the main looper, so the Runnables it posts (updateBackButton on the rebuilt
     * LoginDialog) run on the UI thread even when token callbacks arrive elsewhere.
     */
    private final Handler mainHandler;

    /**
     * Debounce window in milliseconds for startOneClickLogin; clicks closer than this to the last
     * accepted click are dropped.
     */
    private int clickIntervalMs = 500;
    /**
     * Time of the last accepted one-click click, from System.currentTimeMillis; 0 lets the first
     * click always pass.
     */
    private long lastClickTime = 0;
    /**
     * Passed to UrlBuilder for the help-center page; stays empty until fetchHelpId reads an "id"
     * from the response.
     */
    private String helpPageId = "";
    /**
     * Written by onTokenSuccess on the success code and read on the UI thread when passed to
     * sendSmsCode.
     */
    private String loginToken;//一键登录Token
    private String phoneNumber;

    /* 获取手机号码 */
    private EditText phoneInput;
    private ImageButton clearButton;
    private Button nextButton;
    /* N1 同意登录政策 */
    private ImageView platformButton;
    private ImageButton agreeButton;
    private TextView userAgreementView,privacyPolicyView,agreeTextView;
    /* N3 登录按钮 */
    private RelativeLayout oauthLoginLayout, quickLoginLayout, otherLoginLayout;
    private RelativeLayout oneClickLayout, registerLayout, accountLoginLayout;
    private RelativeLayout primaryBtnsLayout,registerEntryLayout, accountLoginEntryLayout, secondaryBtnsLayout;
    private LinearLayout platformLayout;
    private TextView questionCommitView;
    /*需要帮助界面提交问题*/
    private ImageView needHelpButton;

    /**
     * 登录工具
     **/
    private LoginDialog loginDialog;
    /**
     * Set by initAuthHelper; requestLoginToken re-creates it if null, and the token callbacks quit
     * its page and clear its listener after each result.
     */
    private PhoneNumberAuthHelper authHelper;
    /**
     * Built fresh on every requestLoginToken call; null until the first one-click attempt, which
     * is why the 700003 handler checks it.
     */
    private QuickLoginPageBuilder authPageHelper;
    /**
     * Re-attached to authHelper before each getLoginToken, because every finished result detaches
     * it with setAuthListener(null).
     */
    private TokenResultListener tokenListener;

    /* 初始化登录页数据 */
    public UserLoginView(Activity activity, LoginPageManager dialog) {
        // BaseView receives the activity and the page manager used later for showPage and
        // resumePage.
        super(activity, dialog);
        mainHandler = new Handler(Looper.getMainLooper());
        // The presenter gets this view as its callback target, so results arrive through the
        // LoginView methods below.
        setPresenter(new PhoneLoginPresenter(this));

    }

    @Override
    public UserLoginView release() {
        // Detaches the presenter before the base release so late presenter callbacks no longer
        // reach this view.
        presenter.detach();
        return super.release();
    }

    @Override
    public void closeDialog() {
        super.closeDialog();
    }

    @Override
    public void onError(int code, String msg) {
        super.onError(code, msg);
    }

    @Override
    public void goToAccountLogin() {
        if(activity != null){
            // Page switching runs on the UI thread whatever thread called this method; nothing
            // happens if activity is null.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    navigateToAccount(activity,dialog);
                }
            });
        }
    }

    @Override
    protected void initContent() {
        // Starts the presenter before any listener is wired, so its work begins while the page is
        // being set up.
        presenter.start();

        // Each fresh content build requires consent again, because the flag is static and may hold
        // a value from an earlier page.
        agreed = false;
        bubbleTipsView.setVisibility(View.VISIBLE);
        // Opens the help center in CommonWebActivity, using the current helpPageId, which may
        // still be empty.
        questionCommitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("webUrl", UrlBuilder.build(activity, ApiConfig.HELP_CENTER,helpPageId));
                intent.putExtra("web_type", "web_type_common");
                intent.setClass(activity, CommonWebActivity.class);
                activity.startActivity(intent);
            }
        });

        /* 获取手机号码 */
        InputUtils.setInputLimit(phoneInput, 11,activity.getResources().getString(ResourceUtils.getStringId("rsdk_user_please_input_phone_num", activity)));

        // 获取输入框焦点 显示清空按钮
        phoneInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The clear button is shown only while the phone field has focus.
                if (hasFocus) {
                    clearButton.setVisibility(View.VISIBLE);
                } else{
                    clearButton.setVisibility(View.GONE);
                }
            }
        });
        // 是否点击N1同意登录政策
        boolean agreeStatus = agreed;
        if(agreeStatus){
            agreeButton.setImageResource(ResourceUtils.getDrawableId("rsdk_user_agree_confirm_status",activity));
            bubbleTipsView.setVisibility(View.GONE);
        }else{
            agreeButton.setImageResource(ResourceUtils.getDrawableId("rsdk_user_no_agree_status",activity));
            bubbleTipsView.setVisibility(View.VISIBLE);
        }
        // Each tap flips agreed and swaps the checkbox image and the hint visibility together,
        // keeping the rule that the hint shows exactly when not agreed.
        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {  //   是否点击N1同意登录政策
                TrackReporter.trackSessionNode(activity, ActivityUtils.getTrackId(activity), "sdkDot", "sdkDot",
                        "click_login_home_user_agreement", "", "", true, DotConfig.EVENT_MAP.get("click_login_home_user_agreement"));
                if (agreed) {
                    agreed = false;
                    agreeButton.setImageResource(ResourceUtils.getDrawableId("rsdk_user_no_agree_status", activity));
                    bubbleTipsView.setVisibility(View.VISIBLE);
                } else{
                    agreed = true;
                    agreeButton.setImageResource(ResourceUtils.getDrawableId("rsdk_user_agree_confirm_status", activity));
                    bubbleTipsView.setVisibility(View.GONE);
                }
            }
        });
        // Tapping the consent text does the same toggle as the checkbox, with the same tracking
        // event.
        agreeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackReporter.trackSessionNode(activity, ActivityUtils.getTrackId(activity), "sdkDot", "sdkDot",
                        "click_login_home_user_agreement", "", "", true, DotConfig.EVENT_MAP.get("click_login_home_user_agreement"));
                if (agreed) {
                    agreed = false;
                    agreeButton.setImageResource(ResourceUtils.getDrawableId("rsdk_user_no_agree_status", activity));
                    bubbleTipsView.setVisibility(View.VISIBLE);
                } else {
                    agreed = true;
                    agreeButton.setImageResource(ResourceUtils.getDrawableId("rsdk_user_agree_confirm_status", activity));
                    bubbleTipsView.setVisibility(View.GONE);
                }
            }
        });
        /* 用户协议 */
        userAgreementView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the user agreement through InputUtils.openAgreement.
                InputUtils.openAgreement(activity, ApiConfig.USER_AGREEMENT);
            }
        });

        /* 隐私政策 */
        privacyPolicyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the privacy policy through InputUtils.openAgreement.
                InputUtils.openAgreement(activity, ApiConfig.PRIVACY_POLICY);
            }
        });

        /* 点击前往反馈界面 */
        needHelpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same help-center intent as questionCommitView; this button only appears after
                // fetchHelpId makes it visible.
                Intent intent = new Intent();
                intent.putExtra("webUrl",UrlBuilder.build(activity, ApiConfig.HELP_CENTER,helpPageId));
                intent.putExtra("web_type", "web_type_common");
                intent.setClass(activity, CommonWebActivity.class);
                activity.startActivity(intent);
            }
        });

        /* 清空手机号码 */
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After clearing, focus is requested again so the user can type at once and the
                // clear button stays visible.
                phoneInput.getText().clear();
                phoneInput.setFocusable(true);
                phoneInput.setFocusableInTouchMode(true);
                phoneInput.requestFocus();
            }
        });



        /*  获取验证码*/
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation order is empty, then length, then consent; each failure shows a
                // message and returns before any request.
                TrackReporter.trackSessionNode(activity, ActivityUtils.getTrackId(activity), "sdkDot", "sdkDot",
                        "click_login_home_next_step", "", "", true, DotConfig.EVENT_MAP.get("click_login_home_next_step"));
                // Kept in a field because onAuthCodeSuccess and onAuthCodeFailed read it later to
                // set PhoneAuthCodeView.phone.
                phoneNumber = phoneInput.getText().toString().trim();
                // An empty or whitespace-only entry trims to "" and shows the no-phone message.
                boolean phoneIsEmpty = TextUtils.isEmpty(phoneNumber);
                if (phoneIsEmpty) {
                    showError(activity.getResources().getString(ResourceUtils.getStringId("rsdk_user_login_tips_nophone", activity)));
                    return;
                }
                // Any length other than 11 fails, e.g. "12345" (5 chars) shows the
                // incorrect-number message.
                if(!TextUtils.isEmpty(phoneNumber) && phoneNumber.length() != 11){
                    showError(activity.getResources().getString(ResourceUtils.getStringId("rsdk_user_login_tips_nocorrect", activity)));
                    return;
                }
                boolean agreeStatus = agreed;
                // Without consent, the keyboard is hidden and PrivacyDialog is shown; the code is
                // requested only from its onAgree.
                if (!agreeStatus) {
                    //弹出隐私协议
                    KeyboardUtils.hideSoftInput(activity, nextButton);
                    TrackReporter.trackSessionNode(activity, ActivityUtils.getTrackId(activity), "sdkDot", "sdkDot",
                            "show_login_home_policy_index", "", "", true, DotConfig.EVENT_MAP.get("show_login_home_policy_index"));
                    new PrivacyDialog(activity, new PrivacyDialog.OnPrivacyActionListener() {
                        @Override
                        public void onAgree() {
                            agreed = true;
                            agreeButton.setImageResource(ResourceUtils.getDrawableId("rsdk_user_agree_confirm_status", activity));
                            bubbleTipsView.setVisibility(View.GONE);
                            // Consent is recorded and the checkbox updated before the request, so
                            // a returning page sees agreed as true.
                            showLoadingState();
                            presenter.requestAuthCode(phoneNumber);
                        }
                    }).setLoginTag("main_login_tag").setRegister(false).show();
                } else {
                    // Already agreed: show loading and request the code directly; the presenter
                    // answers through onAuthCodeSuccess, onAuthCodeFailed or onAuthCodeError.
                    showLoadingState();
                    presenter.requestAuthCode(phoneNumber);
                }
            }
        });


        /* 收起平台登录 判断是否显示 底部三种登录方式 QQ 微信 一键登录 快速注册 / 别壳登录 */
        if(!(MUmengConfig.isShowQQ || MUmengConfig.isShowWX) ){
            /* 直接不显示N2页面 */
            platformLayout.setVisibility(View.GONE);
            // This branch runs when neither MUmengConfig.isShowQQ nor isShowWX is set: the primary
            // button row is shown and the other two rows are hidden.
            primaryBtnsLayout.setVisibility(View.VISIBLE);
            secondaryBtnsLayout.setVisibility(View.GONE);
            /*  快速注册  */
            boolean showAccountRegister =MUmengConfig.isShowAccountRegister;
            // GONE removes the register entry from the layout entirely, unlike the INVISIBLE used
            // in the platform branch.
            if(showAccountRegister){
                registerLayout.setVisibility(View.VISIBLE);
            }else{
                registerLayout.setVisibility(View.GONE);
            }
            registerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TrackReporter.trackSessionNode(activity, ActivityUtils.getTrackId(activity), "sdkDot", "sdkDot",
                            "click_login_home_accountreg", "", "", true, DotConfig.EVENT_MAP.get("click_login_home_accountreg"));
                    // Register taps go through the presenter's checkLoginAvailability rather than
                    // opening a page directly.
                    if (presenter != null) {
                        ((PhoneLoginPresenter) presenter).checkLoginAvailability();
                    }
                }
            });
            /* 其他登录方式 */
            accountLoginLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    navigateToOfficialLogin(activity, dialog);
                }
            });
            /* 一键登录 */
            oneClickLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startOneClickLogin();
                }
            });
        }else{
            /*显示平台N2登录*/
            platformLayout.setVisibility(View.VISIBLE);
            // With QQ or WX enabled, the platform row is shown and both other rows are hidden.
            primaryBtnsLayout.setVisibility(View.GONE);
            secondaryBtnsLayout.setVisibility(View.GONE);
            /* 其他平台登录 */
            platformButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The more-platforms button leads to the "platform_login" page.
                    TrackReporter.trackSessionNode(activity, ActivityUtils.getTrackId(activity), "sdkDot", "sdkDot",
                            "click_login_home_more", "", "", true, DotConfig.EVENT_MAP.get("click_login_home_more"));
                    navigateToPlatform(activity, dialog);
                }
            });
            /* 一键登录 */
            oauthLoginLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startOneClickLogin();
                }
            });
            /*  快速注册  */
            boolean showAccountRegister =MUmengConfig.isShowAccountRegister;
            if(showAccountRegister){
                quickLoginLayout.setVisibility(View.VISIBLE);
            }else{
                // INVISIBLE keeps the register button's space, so the neighbouring buttons keep
                // their positions.
                quickLoginLayout.setVisibility(View.INVISIBLE);
            }
            quickLoginLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TrackReporter.trackSessionNode(activity, ActivityUtils.getTrackId(activity), "sdkDot", "sdkDot",
                            "click_login_home_accountreg", "", "", true, DotConfig.EVENT_MAP.get("click_login_home_accountreg"));
                    if (presenter != null) {
                        ((PhoneLoginPresenter) presenter).checkLoginAvailability();
                    }
                }
            });
            /* 其他登录方式 */
            otherLoginLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    navigateToOfficialLogin(activity, dialog);
                }
            });
        }
        /*登录页面差异化*/
        String showShellFirstPage = ActivityUtils.getShellFirstPage(activity);
        // Runs after the branches above and overrides them: when the shell setting is "0", only
        // the secondary row is visible. Listeners set above stay attached to their hidden views.
        if(showShellFirstPage.equals("0")) {
            /* 直接不显示N2页面 */
            platformLayout.setVisibility(View.GONE);
            primaryBtnsLayout.setVisibility(View.GONE);
            secondaryBtnsLayout.setVisibility(View.VISIBLE);
            /*  快速注册  */
            registerEntryLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TrackReporter.trackSessionNode(activity, ActivityUtils.getTrackId(activity), "sdkDot", "sdkDot",
                            "click_login_home_accountreg", "", "", true, DotConfig.EVENT_MAP.get("click_login_home_accountreg"));
                    if (presenter != null) {
                        ((PhoneLoginPresenter) presenter).checkLoginAvailability();
                    }
                }
            });
            /* 其他登录方式 */
            accountLoginEntryLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    navigateToOfficialLogin(activity, dialog);
                }
            });
        }

    }


    @Override
    public void showToast(int type, String tips) {
        // Only tips is shown, as a short toast.
        ToastUtils.showShort(activity, tips);
    }


    @Override
    public void resetState() {
        super.resetState();
        // Visuals are restored only while consent is missing, so a page with consent keeps its
        // checked state; the null checks cover a reset before the views exist.
        if(!agreed){
            if(agreeButton != null && activity != null){
                agreeButton.setImageResource(ResourceUtils.getDrawableId("rsdk_user_no_agree_status",activity));
            }
            if(bubbleTipsView != null && activity != null){
                bubbleTipsView.setVisibility(View.VISIBLE);
            }

        }
    }


    /* 跳转到 平台一键登录 页面 */
    private void navigateToPlatform(Activity activity, LoginPageManager dialog) {
        // Shows the "platform_login" page on the same manager.
        dialog.showPage("platform_login");
    }


    @Override
    public void setPresenter(LoginPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected View createContentView() {
        // Layout and view ids are resolved by resource name through ResourceUtils at run time, so
        // a renamed resource gives id lookups that find nothing.
        View contentView = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId("rsdk_user_main_login_layout", activity), null);
        /* N1*/
        phoneInput = contentView.findViewById(ResourceUtils.getViewId("rsdk_user_main_login_user_name_et", activity));
        clearButton = contentView.findViewById(ResourceUtils.getViewId("rsdk_user_main_login_name_clear_btn", activity));
        nextButton = contentView.findViewById(ResourceUtils.getViewId("rsdk_user_main_login_next_btn", activity));
        /* N2  提示效果 */
        agreeButton = contentView.findViewById(ResourceUtils.getViewId("rsdk_user_main_login_ra_agree_ibtn", activity));
        userAgreementView = contentView.findViewById(ResourceUtils.getViewId("rsdk_user_main_login_ra_agree_btn", activity));
        privacyPolicyView = contentView.findViewById(ResourceUtils.getViewId("rsdk_user_main_login_ra_agree_privacy_policy_btn", activity));
        agreeTextView = contentView.findViewById(ResourceUtils.getViewId("rsdk_user_main_login_ra_agree_tv", activity));
        // agreeTextView and questionCommitView are enabled here because initContent attaches click
        // handlers to them.
        agreeTextView.setEnabled(true);
        /*提问联系按钮*/
        questionCommitView = contentView.findViewById(ResourceUtils.getViewId("rsdk_user_main_login_question_commit", activity));
        questionCommitView.setEnabled(true);

        /* 主登录方式 n3*/
        primaryBtnsLayout = contentView.findViewById(ResourceUtils.getViewId("rsdk_user_main_login_btn_rl1_n3", activity));
        oneClickLayout = contentView.findViewById(ResourceUtils.getViewId("rsdk_user_main_login_btn1_n3", activity));
        registerLayout = contentView.findViewById(ResourceUtils.getViewId("rsdk_user_main_login_btn2_n3", activity));
        accountLoginLayout = contentView.findViewById(ResourceUtils.getViewId("rsdk_user_main_login_btn3_n3", activity));
        /*n2*/
        platformLayout = contentView.findViewById(ResourceUtils.getViewId("rsdk_user_main_login_btn_rl1_platform", activity));
        oauthLoginLayout = contentView.findViewById(ResourceUtils.getViewId("rsdk_user_main_login_oauth_btn", activity));
        quickLoginLayout = contentView.findViewById(ResourceUtils.getViewId("rsdk_user_main_login_quick_btn", activity));
        otherLoginLayout = contentView.findViewById(ResourceUtils.getViewId("rsdk_user_main_login_rastar_btn", activity));
        platformButton = contentView.findViewById(ResourceUtils.getViewId("rsdk_user_main_login_platform_btn", activity));
        /* 另一种N2 */
        secondaryBtnsLayout = contentView.findViewById(ResourceUtils.getViewId("rsdk_user_main_login_btn_rl1_n2", activity));
        registerEntryLayout = contentView.findViewById(ResourceUtils.getViewId("rsdk_user_main_login_btn1_n2", activity));
        accountLoginEntryLayout = contentView.findViewById(ResourceUtils.getViewId("rsdk_user_main_login_btn2_n2", activity));
        /* 需要帮助按钮 */
        needHelpButton = contentView.findViewById(ResourceUtils.getViewId("rsdk_user_need_help", activity));
        /* 首次进入游戏提示框 */
        bubbleTipsView = contentView.findViewById(ResourceUtils.getViewId("rsdk_user_main_login_bubble_tips", activity));

        // When prefetch is supported, the auth helper is set up early; any Throwable is caught so
        // a failing one-click setup does not stop the page from being built. requestLoginToken
        // retries the setup later if fields are still null.
        boolean isOk = FileUtils.isPrefetchSupported(activity);
        if (isOk) {
            try {
                initAuthHelper(activity);
            }catch (Throwable e){
                e.printStackTrace();
            }
        }

        // Hidden by default; fetchHelpId shows it only while it is still GONE, so this start state
        // lets that check pass once.
        needHelpButton.setVisibility(View.GONE);
        // Matches the focus rule: with no focus yet, the clear button stays hidden.
        clearButton.setVisibility(View.GONE);
        phoneInput.getText().clear();
        // Numeric raw input type gives a number keyboard for the phone field.
        phoneInput.setRawInputType(InputType.TYPE_CLASS_NUMBER);

        return contentView;
    }

    /* 接口获取提问按钮 */
    @Override
    public void fetchHelpId(String id) {
        // Leaves if there is no activity, or if the help button is already not GONE, so repeated
        // calls do not send another request once it is shown.
        if ((null == activity) || (View.GONE != needHelpButton.getVisibility())) {
            return;
        }
        TrackReporter.trackReportError(activity, new JsonCallback() {
            @Override
            public void onBusinessSuccess(ApiResponse response) {
                // Only a response code of 200 counts; handleFail does nothing, so on failure the
                // button stays hidden.
                if (200 == response.code) {
                    if (!TextUtils.isEmpty(response.body)) {
                        try {
                            JSONObject object = new JSONObject(response.body);
                            // helpPageId is updated only when the body parses as JSON and has an
                            // "id"; otherwise the earlier value is kept.
                            if (object.has("id")) {
                                helpPageId = object.getString("id");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // The button is shown on any 200 response, even when the body is empty or its
                    // JSON fails to parse.
                    needHelpButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void handleFail(int code, String msg) {

            }
        });
    }

    /*短信接口请求失败*/
    @Override
    public void onAuthCodeFailed(int code, String msg) {
        // Clears the loading state that showLoadingState set before the request.
        hideLoading();
        ToastUtils.showShort(activity,msg);
        // PhoneAuthCodeView reads these static fields when its page is shown or resumed, so they
        // are set before the page call.
        PhoneAuthCodeView.state = PhoneAuthCodeView.stateFail;
        // A new page is shown only when an earlier number exists and differs: with earlier A and
        // current B, showPage runs; with the same number, or none stored yet, the existing
        // authcode page is resumed.
        if (!TextUtils.isEmpty(PhoneAuthCodeView.phone) && !PhoneAuthCodeView.phone.equals(phoneNumber)) {//上次号码与本次不同
            PhoneAuthCodeView.phone = phoneNumber;
            dialog.showPage("authcode");
        } else {
            PhoneAuthCodeView.phone = phoneNumber;
            dialog.resumePage("authcode");
        }
    }

    @Override
    public void onAuthCodeSuccess(String msg) {
        // Clears the loading state and shows the message returned by the presenter.
        hideLoading();
        ToastUtils.showShort(activity,msg);
        // Marks success and stores the number before showPage, so the authcode page reads current
        // values.
        PhoneAuthCodeView.state = PhoneAuthCodeView.stateSuccess;
        PhoneAuthCodeView.phone = phoneNumber;
        dialog.showPage("authcode");
    }

    @Override
    public void onAuthCodeError(int code, String msg) {
        // Unlike onAuthCodeFailed, this only hides loading and shows the message; no page change
        // and no PhoneAuthCodeView state update.
        hideLoading();
        ToastUtils.showShort(activity, msg);
    }





    /**
     * 一键登录相关接口
     */
    private void startOneClickLogin() {
        // Does nothing without an activity.
        if (activity == null) return;
        // Debounce: with lastClickTime 1000, a click at 1300 (300 ms later) is dropped, while one
        // at 1600 (600 ms later) proceeds and becomes the new lastClickTime.
        if ((System.currentTimeMillis() - lastClickTime) < clickIntervalMs) {
            return;
        }
        // Only accepted clicks move the timestamp, so a burst of dropped clicks does not extend
        // the window.
        lastClickTime = System.currentTimeMillis();
        Activity activity = this.activity;
        /* 一键登录 */
        TrackReporter.trackSessionNode(activity, ActivityUtils.getTrackId(activity), "sdkDot", "sdkDot",
                "click_login_home_oneclick", "", "", true, DotConfig.EVENT_MAP.get("click_login_home_oneclick"));
        // One-click is tried only when FileUtils.isPrefetchSupported allows it; otherwise the user
        // gets the one-click-unavailable toast.
        boolean isPrefetch = FileUtils.isPrefetchSupported(activity);
        if (isPrefetch) {
            try {
                requestLoginToken(activity);
            } catch (Throwable e) {
                e.printStackTrace();
                // Any Throwable while opening the auth page falls back to the same unavailable
                // toast.
                ToastUtils.showShort(this.activity, this.activity.getResources().getString(ResourceUtils.getStringId("rsdk_user_oauthlogin_toast_tips", this.activity)));
            }
        } else {
            ToastUtils.showShort(activity, activity.getResources().getString(ResourceUtils.getStringId("rsdk_user_oauthlogin_toast_tips", this.activity)));
        }
    }

    /**
     * Creates the token result listener and the UI event listener, gets the helper instance with
     * that listener, turns its logging off and sets its SDK info; requestLoginToken depends on all
     * of these being set.
     */
    private void initAuthHelper(Activity activity) {

        // 回调监听
        tokenListener = new TokenResultListener() {
            @Override
            public void onTokenSuccess(String token) {
                // On any success callback the hosting login dialog is dismissed if it is showing,
                // so the auth page is not left under it.
                if(dialog.getDialog() != null){
                    if(dialog.getDialog().isShowing()){
                        dialog.getDialog().dismiss();
                    }
                }
                try {
                    // The raw token string is parsed as TokenRet; a parse failure is caught and
                    // logged, and the auth page is left open.
                    TokenRet tokenRet = TokenRet.fromJson(token);
                    if ("600001".equals(tokenRet.getCode())) {//唤起授权页成功
                        LogUtils.debug(logTag, "唤起授权页成功：" + token);
                        TrackReporter.trackSessionNode(UserLoginView.this.activity, ActivityUtils.getTrackId(UserLoginView.this.activity), "sdkDot",
                                "sdkDot", "success_login_home_takeano", "", "", true, DotConfig.EVENT_MAP.get("success_login_home_takeano"));
                    }
                    // Only this code carries a usable token; the earlier code only records a
                    // tracking event and keeps the page open.
                    if ("600000".equals(tokenRet.getCode())) {//获取token成功
                        LogUtils.debug(logTag, "获取token成功：" + tokenRet.getCode());
                        loginToken = tokenRet.getToken();
                        // sendSmsCode is posted to the UI thread; the presenter null check covers
                        // a release happening in between.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (presenter != null) {
                                    ((PhoneLoginPresenter) presenter).sendSmsCode(loginToken);
                                }
                            }
                        });
                        // Quits the auth page and detaches the listener, so the next attempt must
                        // reattach it in requestLoginToken.
                        authHelper.quitLoginPage();
                        authHelper.setAuthListener(null);
                        // Returns early so the success path runs its cleanup only once.
                        return;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onTokenFailed(String error) {
                // Codes from the auth page arrive here as JSON; 700000 is routed to the cancel
                // callbacks, other codes to the fallback dialog.
                LogUtils.debug(logTag, "不支持认证：" + error);
                try {
                    TokenRet tokenRet = TokenRet.fromJson(error);
                    // The hosting dialog is dismissed and a new LoginDialog is built, so the user
                    // returns to a fresh main login dialog.
                    if ("700001".equals(tokenRet.getCode())) {//点击去其他登录方式

                        if(dialog.getDialog() != null){
                            if(dialog.getDialog().isShowing()){
                                dialog.getDialog().dismiss();
                            }
                            loginDialog = null;
                        }
                        /* 重新new loginDialog */
                        loginDialog = new LoginDialog(activity, "main_login", !LoginManager.getInstance().isSwitchFlow());
                        loginDialog.showAnim(new BounceTopEnter()).dismissAnim(new ZoomOutExit()).show();
                        // The 1 ms delay runs updateBackButton in a later main-thread task, after
                        // show() has returned.
                        mainHandler .postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    loginDialog.updateBackButton("main_login");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 1);
                        // This path quits and returns itself, skipping the shared cleanup at the
                        // end of the method.
                        authHelper.quitLoginPage();
                        authHelper.setAuthListener(null);
                        return;
                    }
                    // Any code other than 700000 (and other than 700001, which returned above) is
                    // treated as a failure: tracking, a toast, an error report, and a new
                    // LoginDialog if the hosting one is no longer showing.
                    if (!"700000".equals(tokenRet.getCode())) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                TrackReporter.trackSessionNode(activity, ActivityUtils.getTrackId(activity), "sdkDot",
                                        "sdkDot", "fail_login_home_takeano", "", "", true, DotConfig.EVENT_MAP.get("fail_login_home_takeano"));
                                ToastUtils.showShort(activity, activity.getResources().getString(ResourceUtils.getStringId("rsdk_user_oauthlogin_toast_tips", activity)));
                                TrackReporter.trackTrackingError(activity, ActivityUtils.getTrackId(activity), "login", "oneClick", "login-oneClick-authorize", "respdata-platform-error", null, "", "", null, true, error);
                                // The dialog is rebuilt only when the hosting dialog exists but is
                                // hidden; if it is still showing, the user stays on it.
                                if(dialog.getDialog() != null &&  (!dialog.getDialog().isShowing())){
                                    loginDialog = null;
                                    loginDialog = new LoginDialog(activity, "main_login",!LoginManager.getInstance().isSwitchFlow());
                                    loginDialog.showAnim(new BounceTopEnter()).dismissAnim(new ZoomOutExit()).show();
                                    mainHandler .postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                loginDialog.updateBackButton("main_login");
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }, 1);
                                }
                            }
                        });

                    }
                    // This code calls onCancel on the switch callback during a switch flow,
                    // otherwise on the login callback.
                    if ("700000".equals(tokenRet.getCode())) {
                        if (!LoginManager.getInstance().isSwitchFlow()) {
                            LoginManager.getInstance().getLoginCallback().onCancel("用户取消操作");
                        }else {
                            LoginManager.getInstance().getSwitchCallback().onCancel("用户取消操作");
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Shared cleanup for every path that reaches the end of the method, including
                // parse exceptions: quit the auth page and detach the listener.
                authHelper.quitLoginPage();
                authHelper.setAuthListener(null);
            }
        };


        // 返回UI事件回调
        // 700001---点击去其他登录方式/700002---点击授权页默认按钮/700003---点击隐私协议选择框

        AuthUIControlClickListener uiControlClickListener = new AuthUIControlClickListener() {
            /**
             * 方法回调
             * @param code 具体事件用以触发不同的事件分支
             * @param context 上下文
             * @param Json 额外数据(json格式)
             */
            @Override
            public void onClick(String code, Context context, String Json) {

                LogUtils.debug(logTag, "OnUIControlClick:code=" + code + "+ json:" + Json);
                // Codes arrive as strings; 700001, 700002, 700006 and 700008 only record tracking,
                // 700007 and unknown codes do nothing, and 700003 also updates the hint.
                switch (code) {

                    case "700001":
                        //切换到其他登录方式后上报
                        TrackReporter.trackSessionNode(activity, ActivityUtils.getTrackId(activity), "sdkDot",
                                "sdkDot", "click_selectanother_loginmethod_new", "", "", true, DotConfig.EVENT_MAP.get("click_selectanother_loginmethod_new"));
                        break;
                    case "700002":
                        //点击本机号码一键登录按钮
                        TrackReporter.trackSessionNode(activity, ActivityUtils.getTrackId(activity), "sdkDot",
                                "sdkDot", "click_button_localnumber_oneclick", "", "", true, DotConfig.EVENT_MAP.get("click_button_localnumber_oneclick"));
                        break;
                    case "700003":
                        //获取授权状态
                        try {
                            // The extra JSON carries "isChecked"; any parse error is caught and
                            // leaves the hint as it was.
                            JSONObject object = new JSONObject(Json);
                            boolean isChecked = JsonUtils.getBoolean(object,"isChecked");
                            // Tips are taken from the current page builder each time, since
                            // requestLoginToken replaces it on every attempt.
                            if(authPageHelper != null){
                                prefetchCheckView = authPageHelper.getBubbleTips();
                            }
                            // The hint on the auth page mirrors the checkbox: hidden when checked,
                            // shown when unchecked, the same rule bubbleTipsView keeps here.
                            if(isChecked){//点击勾选框
                                if(prefetchCheckView != null){
                                    prefetchCheckView.setVisibility(View.GONE);
                                }
                                TrackReporter.trackSessionNode(activity, ActivityUtils.getTrackId(activity), "sdkDot",
                                        "sdkDot", "click_prefetch_pagenumber_user_agreement", "", "", true, DotConfig.EVENT_MAP.get("click_prefetch_pagenumber_user_agreement"));
                            }else{//取消勾选框
                                if(prefetchCheckView != null){
                                    prefetchCheckView.setVisibility(View.VISIBLE);
                                }
                            }
                        } catch (Exception e) {

                            e.printStackTrace();
                        }
                        break;
                    case "700006":
                        //预取号页面隐私协议展示
                        TrackReporter.trackSessionNode(activity, ActivityUtils.getTrackId(activity), "sdkDot",
                                "sdkDot", "show_prefetch_pagenumber_policy_index", "", "", true, DotConfig.EVENT_MAP.get("show_prefetch_pagenumber_policy_index"));
                        break;
                    case "700007":
                        break;
                    case "700008":
                        //预取号页面勾选隐私协议
                        TrackReporter.trackSessionNode(activity, ActivityUtils.getTrackId(activity), "sdkDot",
                                "sdkDot", "click_prefetch_pagenumber_policy_yes", "", "", true, DotConfig.EVENT_MAP.get("click_prefetch_pagenumber_policy_yes"));
                        break;
                    default:
                        break;
                }
            }
        };

        /*
       初始化
        */
        authHelper = PhoneNumberAuthHelper.getInstance(activity, tokenListener);
        // 关闭日志打印
        authHelper.getReporter().setLoggerEnable(false);

       // The SDK info comes from BallImageConfig.authSdkKey and is set before the UI listener and
       // before any token request.
       authHelper.setAuthSDKInfo(BallImageConfig.authSdkKey); //设置密钥

        //点击UI事件回调方法
        authHelper.setUIClickListener(uiControlClickListener);

    }

    /* 跳转到账号登录主页面 */
    private void navigateToAccount(Activity activity, LoginPageManager dialog) {
        // Shows the "account" page; called from goToAccountLogin on the UI thread.
        dialog.showPage("account");
    }


    /* 请求一键登录Token */
    private void requestLoginToken(Activity activity) {
        //设置监听
        if(authHelper == null || tokenListener == null){
            // Rebuilds the helper when the early setup in createContentView was skipped or failed.
            initAuthHelper(activity);
        }
        // Must be set on every attempt because each finished result clears it; without it
        // getLoginToken would report to no listener.
        authHelper.setAuthListener(tokenListener);
        //自定义授权页面
        authPageHelper = new QuickLoginPageBuilder(authHelper,this.activity);
        // A new page builder is made and configured before the display options and before
        // getLoginToken opens the page.
        authPageHelper.configureAuthPage();
        /* 开启横竖屏占满效果 */
        authHelper.keepAuthPageLandscapeFullSreen(true);
        /* 关闭授权页日间模式 */
        authHelper.setAuthPageUseDayLight(false);
        /* 全局隐藏系统导航条 */
        authHelper.keepAllPageHideNavigationBar();
        /* 扩大协议勾选框的点击范围 */
        authHelper.expandAuthPageCheckedScope(true);
        //拉起授权页
        authHelper.getLoginToken(activity, 5000);

    }


    /*  跳转到账号登录页 */
    private void navigateToOfficialLogin(Activity activity, LoginPageManager dialog) {
        // Records the tracking event before switching to the "rastar_login" page, so the event is
        // sent whichever entry row was tapped.
        TrackReporter.trackSessionNode(activity,ActivityUtils.getTrackId(activity), "sdkDot", "sdkDot",
                "click_login_home_rastar_account", "", "", true, DotConfig.EVENT_MAP.get("click_login_home_rastar_account"));
        dialog.showPage("rastar_login");//登录切换
    }


}

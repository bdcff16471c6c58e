/*
 * Builds the account registration page and passes a registration request to its presenter.
 * createContentView inflates the layout, looks up every widget and resets the inputs to empty with
 * the password masked. initContent depends on those widgets, so it must run after
 * createContentView; it starts the presenter and wires the listeners. A tap on register trims and
 * checks the account and password, needs the shared agreed flag (asking through a PrivacyDialog
 * when it is unset), and sends the lowercased account and the password to the presenter. The
 * presenter answers through fillAccount, fetchUserId, onMessage, onError and closeDialog.
 */
package com.dalterio.module.forgetpwd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalterio.framework.config.ActivityUtils;
import com.dalterio.framework.config.ApiConfig;
import com.dalterio.framework.http.ApiResponse;
import com.dalterio.framework.http.JsonCallback;
import com.dalterio.framework.http.UrlBuilder;
import com.dalterio.framework.utils.DensityUtils;
import com.dalterio.framework.utils.InputUtils;
import com.dalterio.framework.utils.KeyboardUtils;
import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.module.SjoysApplication;
import com.dalterio.module.common.CommonWebActivity;
import com.dalterio.module.common.PrivacyDialog;
import com.dalterio.module.login.LoginPageManager;
import com.dalterio.module.login.contract.account.AccountActions;
import com.dalterio.module.login.contract.account.AccountView;
import com.dalterio.module.forgetpwd.base.BaseView;
import com.dalterio.module.login.presenter.RegisterPresenter;
import com.dalterio.module.track.TrackReporter;
import com.dalterio.module.track.DotConstants.DotConfig;
import com.dalterio.msdk.bridge.MsdkManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号注册界面
 */
public class AccountRegisterView extends BaseView<AccountRegisterView> implements AccountView {

    /**
     * These widgets are looked up by id in createContentView, and the listeners set in initContent
     * assume that each one was found.
     */
    private ImageButton nameCloseButton;
    private ImageButton pwdClearButton;
    private ImageButton pwdToggleButton;
    private ImageButton agreeButton;
    private Button registerButton;
    private TextView bubbleTips;
    private TextView agreeTextView;
    private TextView agreeTextButton;
    private TextView privacyPolicyButton;
    private EditText accountEdit;
    private EditText passwordEdit;
    /**
     * nameImage and pwdImage are the field icons, swapped between selected and plain images as
     * their fields gain and lose focus.
     */
    private ImageView nameImage;
    private ImageView pwdImage;
    /**
     * needHelpImage starts out GONE and is shown only by fetchUserId, so it also marks whether a
     * lookup has already succeeded.
     */
    private ImageView needHelpImage;

    /**
     * This holds the account given to the three-argument constructor, and stays empty when the
     * two-argument constructor is used.
     */
    private String initialAccount = "";

    /**
     * This is true while the password shows as clear text. The toggle button flips it, and
     * createContentView sets it back to false together with the masked input type.
     */
    private boolean pwdVisible = false;

    /**
     * This is the row that holds the agreement controls. Its left edge positions the bubble tip
     * once layout has run.
     */
    private LinearLayout agreeLayout;

    /**
     * agreed is static, so every instance of this view shares it. initContent resets it to false
     * on each build, and registration, onError and resetState all read it.
     */
    public static boolean agreed = false;
    /**
     * fetchUserId fills this from the "id" of a lookup response, and the help click passes it to
     * UrlBuilder.buildUrl. It stays empty when no response has carried an id.
     */
    private String userId = "";

    /**
     * setPresenter sets this from either constructor. initContent calls onStart on it and release
     * calls onStop.
     */
    private AccountActions presenter;

    /**
     * The RegisterPresenter is created with this view, so its results come back through the
     * AccountView methods below.
     */
    public AccountRegisterView(Activity context, LoginPageManager pageManager) {
        super(context, pageManager);
        setPresenter(new RegisterPresenter(this));
    }

    /**
     * This works like the two-argument constructor and also keeps the given account in
     * initialAccount.
     */
    public AccountRegisterView(Activity context, LoginPageManager pageManager, String
            initialAccount) {
        super(context, pageManager);
        this.initialAccount = initialAccount;
        setPresenter(new RegisterPresenter(this));
    }

    /**
     * The lookup runs only while the help icon is still GONE, so once a reply has shown the icon,
     * later calls send nothing. The userId argument is not read; the id comes from the response
     * body instead.
     */
    @Override
    public void fetchUserId(String userId) {
        if (activity != null && View.GONE == needHelpImage.getVisibility()) {
            // 查询账号id
            TrackReporter.trackReportError(activity, new JsonCallback() {
                @Override
                public void onBusinessSuccess(ApiResponse response) {
                    // Any reply with code 200 shows the icon, even when the body is empty or is
                    // not valid JSON. Only a body with an "id" key changes userId, and a failure
                    // leaves the icon hidden.
                    if (200 == response.code) {
                        if (!TextUtils.isEmpty(response.body)) {
                            try {
                                JSONObject jsonObject = new JSONObject(response.body);

                                if (jsonObject.has("id")) {
                                    AccountRegisterView.this.userId = jsonObject.getString("id");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        needHelpImage.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void handleFail(int code, String msg) {

                }
            });
        }
    }

    @Override
    public void fillAccount(String account) {
        // The cursor goes to the end of the filled text, and the loading state that registration
        // started is cleared.
        accountEdit.setText(account);
        accountEdit.setSelection(accountEdit.getText().length());
        hideLoading();
    }

    @Override
    public void closeDialog() {
        super.closeDialog();

        // When activity is null, MsdkManager.appContext is used instead, so the registration-done
        // event is still reported after the base class closes the dialog.
        TrackReporter.trackSessionNode(activity == null ? MsdkManager.appContext : activity,
                ActivityUtils.getPageName(activity), "sdkDot", "sdkDot",
                "login_accountreg_signup_reg_done", "", "", true,
                DotConfig.dotEvents.get("login_accountreg_signup_reg_done"));
    }

    @Override
    public void onMessage(String message) {
        showError(message);
    }

    @Override
    public void onError(int code, String msg) {
        // After the base error handling, an unaccepted agreement is shown again with the unchecked
        // icon and the visible bubble. The null checks let this run when the widgets or the
        // activity are not set.
        super.onError(code, msg);

        if (!agreed) {
            if (null != agreeButton && null != activity) {
                agreeButton.setImageResource(ResourceUtils.getDrawableId(
                        "rsdk_user_no_agree_status", activity));
            }

            if (null != bubbleTips && null != activity)
                bubbleTips.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initContent() {
        // The presenter starts before any listener is wired, and the shared flag is cleared so
        // that each build of the page begins with the agreement unaccepted.
        presenter.onStart();
        agreed = false;

        // 布局完成后将气泡提示对齐到协议区域
        agreeLayout.post(() -> {
            // This runs in a post so that it happens after layout, when getLeft gives the row's
            // real position; before layout it returns 0. The bubble's start margin becomes that
            // offset plus 2.5dp in pixels. For example, if dp2px gives 5, a 120px offset yields
            // 125px. Any exception, such as layout params that are not margin params, is printed,
            // and the bubble keeps its default margin but stays visible.
            try {
                bubbleTips.setVisibility(View.VISIBLE);
                int agreeOffset = agreeLayout.getLeft();
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) bubbleTips.getLayoutParams();
                // dp2px needs a Context, so the application context is used when activity is null.
                Context context = activity == null ? SjoysApplication.getInstance().getApplicationContext() : activity;
                layoutParams.setMarginStart(agreeOffset + DensityUtils.dp2px(context, 2.5f));
                bubbleTips.setLayoutParams(layoutParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        //设置账号输入限制
        InputUtils.setupEditText(accountEdit, 11, activity.getResources().getString(
                ResourceUtils.getStringId("rsdk_user_please_input_account", activity)));
        // Focus swaps the account icon between its selected and plain images. Nothing else about
        // the field changes.
        accountEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    nameImage.setImageResource(ResourceUtils.getDrawableId(
                            "rsdk_user_people_select", activity));
                } else {
                    nameImage.setImageResource(ResourceUtils.getDrawableId(
                            "rsdk_user_people", activity));
                }
            }
        });

        //设置密码输入限制
        InputUtils.setupEditText(passwordEdit, 11, activity.getResources().getString(
                ResourceUtils.getStringId("rsdk_user_please_input_pwd", activity)));
        // The clear button shows only while the password field has focus. It starts hidden from
        // createContentView, so it can be tapped only while the user is in the field.
        passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    pwdImage.setImageResource(ResourceUtils.getDrawableId(
                            "rsdk_user_pwd_select", activity));
                    pwdClearButton.setVisibility(View.VISIBLE);
                } else {
                    pwdImage.setImageResource(ResourceUtils.getDrawableId(
                            "rsdk_user_pwd", activity));
                    pwdClearButton.setVisibility(View.GONE);
                }
            }
        });

        //我需要帮助
        needHelpImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon can be tapped only after fetchUserId has shown it, but userId can still
                // be empty if that reply had no id. The help URL is built from userId and opened
                // in CommonWebActivity.
                Intent in = new Intent();
                in.putExtra("webUrl", UrlBuilder.buildUrl(activity, ApiConfig.helpUrl, userId));
                in.putExtra("web_type", "web_type_common");
                in.setClass(activity, CommonWebActivity.class);
                activity.startActivity(in);
            }
        });

        // 设置显示密码隐藏密码
        pwdToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips pwdVisible and switches between the masked and the visible
                // password input types, with the closed-eye or open-eye icon to match.
                if (pwdVisible) {
                    pwdVisible = false;
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType
                            .TYPE_TEXT_VARIATION_PASSWORD);
                    pwdToggleButton.setImageResource(ResourceUtils.getDrawableId(
                            "rsdk_user_eyes_close", activity));
                } else {
                    pwdVisible = true;
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType
                            .TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    pwdToggleButton.setImageResource(ResourceUtils.getDrawableId(
                            "rsdk_user_eyes_open", activity));
                }
                // A password input type makes TextView use a monospace font, so the default
                // typeface is put back. The cursor is then moved to the end of the text.
                passwordEdit.setTypeface(Typeface.DEFAULT);
                passwordEdit.setSelection(passwordEdit.getText().length());
            }
        });

        //同意协议
        if (agreed) {
            agreeButton.setImageResource(ResourceUtils.getDrawableId(
                    "rsdk_user_agree_confirm_status", activity));
            bubbleTips.setVisibility(View.GONE);
        } else {
            agreeButton.setImageResource(ResourceUtils.getDrawableId(
                    "rsdk_user_no_agree_status", activity));
        }

        // A tap on the icon logs the click and flips agreed. The icon is swapped, and the bubble
        // shows only while the agreement is unaccepted.
        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackReporter.trackSessionNode(activity, ActivityUtils.getPageName(activity),
                        "sdkDot", "sdkDot", "click_accountreg_user_agreement", "", "",
                        true, DotConfig.dotEvents.get(
                                "click_accountreg_user_agreement"));

                if (agreed) {
                    agreed = false;
                    agreeButton.setImageResource(ResourceUtils.getDrawableId(
                            "rsdk_user_no_agree_status", activity));
                    bubbleTips.setVisibility(View.VISIBLE);
                } else {
                    agreed = true;
                    agreeButton.setImageResource(ResourceUtils.getDrawableId(
                            "rsdk_user_agree_confirm_status", activity));
                    bubbleTips.setVisibility(View.GONE);
                }
            }
        });

        // The agreement text toggles in the same way as the icon and logs the same event, so both
        // targets keep the flag, the icon and the bubble in step.
        agreeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackReporter.trackSessionNode(activity, ActivityUtils.getPageName(activity),
                        "sdkDot", "sdkDot", "click_accountreg_user_agreement", "", "",
                        true, DotConfig.dotEvents.get(
                                "click_accountreg_user_agreement"));
                if (agreed) {
                    agreed = false;
                    agreeButton.setImageResource(ResourceUtils.getDrawableId(
                            "rsdk_user_no_agree_status", activity));
                    bubbleTips.setVisibility(View.VISIBLE);
                } else {
                    agreed = true;
                    agreeButton.setImageResource(ResourceUtils.getDrawableId(
                            "rsdk_user_agree_confirm_status", activity));
                    bubbleTips.setVisibility(View.GONE);
                }
            }
        });

        //用户协议
        agreeTextButton.setOnClickListener(new View.OnClickListener() {
            // This opens the agreement page and does not change agreed.
            @Override
            public void onClick(View v) {
                InputUtils.openUrl(activity, ApiConfig.userAgreementUrl);
            }
        });

        //隐私政策
        privacyPolicyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputUtils.openUrl(activity, ApiConfig.privacyPolicyUrl);
            }
        });

        //清空已填
        nameCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clear is logged before the account text is removed. The password field is
                // left as it is.
                TrackReporter.trackSessionNode(activity, ActivityUtils.getPageName(activity),
                        "sdkDot", "sdkDot", "click_accountreg_account_clear", "", "",
                        true, DotConfig.dotEvents.get(
                                "click_accountreg_account_clear"));

                accountEdit.getText().clear();
            }
        });

        pwdClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordEdit.getText().clear();
            }
        });

        //注册
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden and the tap is logged before any checks, so the signup
                // event is sent even when validation stops the registration.
                KeyboardUtils.hideKeyboard(activity, registerButton);
                TrackReporter.trackSessionNode(activity, ActivityUtils.getPageName(activity),
                        "sdkDot", "sdkDot", "click_accountreg_signup", "", "", true,
                        DotConfig.dotEvents.get("click_accountreg_signup"));
                // The checks run in order: account, then password, then agreement. The first
                // failure shows its message and returns. Both values are trimmed, so input made
                // only of spaces counts as empty, and leading or trailing spaces never reach the
                // presenter.
                final String account = accountEdit.getText().toString().trim();
                if (TextUtils.isEmpty(account)) {
                    showError(activity.getResources().getString(ResourceUtils.getStringId(
                            "rsdk_common_account_empty", activity)));
                    return;
                }
                final String password = passwordEdit.getText().toString().trim();
                if (TextUtils.isEmpty(password)) {
                    showError(activity.getResources().getString(ResourceUtils.getStringId(
                            "rsdk_common_password_empty", activity)));
                    return;
                }
                // Without acceptance, the tap logs a policy-shown event and opens a PrivacyDialog
                // instead of registering. account and password are final, so onAgree uses the
                // values read at the time of the tap.
                if (!agreed) {
                    TrackReporter.trackSessionNode(activity, ActivityUtils.getPageName(activity),
                            "sdkDot", "sdkDot", "show_accountreg_policy_index", "", "", true,
                            DotConfig.dotEvents.get("show_accountreg_policy_index"));

                    PrivacyDialog dialog = new PrivacyDialog(activity, new PrivacyDialog.OnPrivacyActionListener() {

                        @Override
                        public void onAgree() {
                            // Agreeing in the dialog sets the flag, the icon and the bubble as a
                            // manual tick would, then registers with the same values. This
                            // listener has no other path that registers.
                            agreed = true;
                            agreeButton.setImageResource(ResourceUtils.getDrawableId(
                                    "rsdk_user_agree_confirm_status", activity));
                            bubbleTips.setVisibility(View.GONE);

                            presenter.register(account.toLowerCase(), password);
                            showLoadingState();
                        }
                    });

                    // The return keeps the direct registration below from also running while the
                    // dialog is open.
                    dialog.setLoginTag("accountreg_tag").setRegister(true).show();
                    return;
                }

                // The account is lowercased before it is sent, so "Player1" and "player1" register
                // the same name. The password keeps its case.
                presenter.register(account.toLowerCase(), password);
                showLoadingState();
            }
        });
    }

    @Override
    public void setPresenter(AccountActions presenter) {
        this.presenter = presenter;
    }

    @Override
    protected View createContentView() {
        // The layout is inflated with no parent, so the base class attaches the returned root.
        View rootView = LayoutInflater.from(activity).inflate(
                ResourceUtils.getLayoutId("rsdk_user_register_account_layout", activity), null);
        nameCloseButton = (ImageButton) rootView.findViewById(ResourceUtils.getViewId(
                "rsdk_user_ra_name_close_ibtn", activity));
        pwdClearButton = (ImageButton) rootView.findViewById(ResourceUtils.getViewId(
                "rsdk_user_ra_pwd_clear_ibtn", activity));
        pwdToggleButton = (ImageButton) rootView.findViewById(ResourceUtils.getViewId(
                "rsdk_user_ra_pwd_see_pwd_ibtn", activity));
        agreeButton = (ImageButton) rootView.findViewById(ResourceUtils.getViewId(
                "rsdk_user_ra_agree_ibtn", activity));

        accountEdit = (EditText) rootView.findViewById(ResourceUtils.getViewId(
                "rsdk_user_ra_name_et", activity));
        passwordEdit = (EditText) rootView.findViewById(ResourceUtils.getViewId(
                "rsdk_user_ra_pwd_et", activity));
        registerButton = (Button) rootView.findViewById(ResourceUtils.getViewId(
                "rsdk_user_ra_register_btn", activity));
        agreeTextButton = (TextView) rootView.findViewById(ResourceUtils.getViewId(
                "rsdk_user_ra_agree_btn", activity));
        privacyPolicyButton = (TextView) rootView.findViewById(ResourceUtils.getViewId(
                "rsdk_user_ra_agree_privacy_policy_btn", activity));
        needHelpImage = (ImageView) rootView.findViewById(ResourceUtils.getViewId(
                "rsdk_user_need_help", activity));
        nameImage = (ImageView) rootView.findViewById(ResourceUtils.getViewId(
                "rsdk_user_ra_name_img", activity));
        pwdImage = (ImageView) rootView.findViewById(ResourceUtils.getViewId(
                "rsdk_user_ra_pwd_img", activity));
        bubbleTips = (TextView) rootView.findViewById(ResourceUtils.getViewId(
                "rsdk_user_ra_bubble_tips", activity));
        agreeTextView = rootView.findViewById(ResourceUtils.getViewId("rsdk_user_ra_agree_tv", activity));
        agreeLayout = rootView.findViewById(ResourceUtils.getViewId("rsdk_user_ra_agree_ll", activity));
        // 初始化一些状态
        needHelpImage.setVisibility(View.GONE);
        pwdClearButton.setVisibility(View.GONE);

        accountEdit.getText().clear();
        passwordEdit.getText().clear();

        pwdVisible = false;
        accountEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        accountEdit.setTypeface(Typeface.DEFAULT);
        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordEdit.setTypeface(Typeface.DEFAULT);
        pwdToggleButton.setImageResource(ResourceUtils.getDrawableId(
                "rsdk_user_eyes_close", activity));

        return rootView;
    }

    @Override
    public AccountRegisterView release() {
        // This stops the presenter that initContent started, then returns whatever the base
        // release returns.
        presenter.onStop();
        return super.release();
    }

    @Override
    public void resetState(){
        super.resetState();
        // This applies the same rule as onError. While the terms are unaccepted, the reset shows
        // the unchecked icon and the bubble.
        if (!agreed) {
            if (null != agreeButton && null != activity) {
                agreeButton.setImageResource(ResourceUtils.getDrawableId(
                        "rsdk_user_no_agree_status", activity));
            }

            if (null != bubbleTips && null != activity)
                bubbleTips.setVisibility(View.VISIBLE);
        }
    }
}

/*
 * Drives a two-tab form that binds the current login either to a phone number (phone, SMS code and
 * password) or to an account name (name, password and confirmation). createContentView inflates
 * the layout and caches every widget, and loadData then attaches the presenter, empties the fields
 * and wires all listeners, so loadData relies on the fields createContentView fills. Submit
 * handlers check the inputs, keep the account and password in pendingAccount and pendingPassword,
 * and hand off to the BindAccountPresenter, which answers through onCodeSent, onBindSuccess or
 * onBindFailed. The get-code button is state shared by its tap handler, the 60-second countdown
 * and those callbacks, which disable and re-enable it in turn.
 */
package com.dalterio.module.account.ui2;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.dalterio.framework.config.ActivityUtils;
import com.dalterio.framework.utils.KeyboardUtils;
import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.module.account.contract.bindaccount.BindAccountContractView;
import com.dalterio.module.account.contract.bindaccount.BindAccountPresenter;
import com.dalterio.module.c.pages.BasePage;
import com.dalterio.module.account.presenter.PhoneBindPresenterImpl;
import com.dalterio.module.ui.base.BaseView;
import com.dalterio.module.login.LoginManager;
import com.dalterio.module.login.config.SdkConfig;
import com.dalterio.module.track.TrackReporter;

/**
 * BindAccountPage2
 * <p/>
 * 绑定账号页面
 */
public class BindAccountPage2 extends BaseView implements BindAccountContractView {

    /**
     * Assigned only through setPresenter, which the constructor calls. Every attach, detach, code
     * request and bind request goes through this reference.
     */
    private BindAccountPresenter bindAccountPresenter;

    /**
     * Credentials from the last submit that passed validation, kept so onBindSuccess can hand them
     * to LoginManager. For a phone bind the account is the phone number. A submit that fails a
     * check returns before these are set, so the earlier values stay.
     */
    private String pendingAccount, pendingPassword;

    private RelativeLayout backLayout;
    private TextView titleText;

    private Button phoneTab, accountTab;
    private View tabIndicator, helpView;
    private LinearLayout phonePanel;

    private EditText phoneEdit, codeEdit, passwordEdit;
    private Button getCodeButton, bindPhoneButton;

    private ImageView phoneIcon, codeIcon, passwordIcon;

    private LinearLayout accountPanel;

    private EditText accountEdit, accountPasswordEdit, confirmPasswordEdit;
    private Button bindAccountButton;

    private ImageView accountIcon, accountPasswordIcon, confirmPasswordIcon;

    private ImageButton clearPhoneButton, clearCodeButton, clearPasswordButton;
    private ImageButton clearConfirmPasswordButton, clearAccountButton, clearAccountPasswordButton;

    private int currentTab = 1; // 1:手机  2:账号

    /**
     * Handler on the main looper, so the countdown's button updates always run on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    // 倒计时计时器，60s
    private CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
        // Runs when the 60 s have elapsed, unless onDestroy cancelled the timer first. It
        // re-enables the button and restores the grey colour and the get-code label that
        // onCodeSent and the ticks replaced.
        @Override
        public void onFinish() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    getCodeButton.setEnabled(true);
                    getCodeButton.setTextColor(Color.parseColor("#666666"));
                    getCodeButton.setText(ResourceUtils.getString("rsdk_fw_get_verify_code", activity));
                }
            });
        }

        // l is the time left in milliseconds, and integer division drops the fraction: 59000 shows
        // "59 S" and 58990 shows "58 S". Only the text changes here, and the button stays disabled
        // until onFinish.
        @Override
        public void onTick(final long l) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    getCodeButton.setText(String.valueOf(l / 1000) + " S");
                }
            });
        }
    };

    public BindAccountPage2(BasePage pageview) {
        super(pageview);
        // Assigns bindAccountPresenter through setPresenter. This must happen before loadData, which
        // calls bindAccountPresenter.attach() right away.
        setPresenter(new PhoneBindPresenterImpl(activity, this));
    }

    /**
     * Inflates the bind layout with no parent and looks up each widget by its resource name
     * through ResourceUtils. No listeners are set here; loadData does that using these cached
     * fields.
     */
    @Override
    protected View createContentView() {
        View content = LayoutInflater.from(activity).inflate(
                ResourceUtils.getLayoutId("rsdk_fw_bind_account_layout", activity), null);

        backLayout = (RelativeLayout) content.findViewById(ResourceUtils
                .getViewId("rsdk_fw_header_back_rl", activity));
        titleText = (TextView) content.findViewById(ResourceUtils
                .getViewId("rsdk_fw_header_title_tv", activity));

        phoneTab = (Button) content.findViewById(ResourceUtils.getViewId("rsdk_fw_ba_tap_p_btn", activity));
        accountTab = (Button) content.findViewById(ResourceUtils.getViewId("rsdk_fw_ba_tap_a_btn", activity));
        tabIndicator = content.findViewById(ResourceUtils.getViewId("rsdk_fw_ba_tap_select_view", activity));
        helpView = content.findViewById(ResourceUtils.getViewId("rsdk_fw_ba_tap_help_view", activity));

        phonePanel = (LinearLayout) content.findViewById(ResourceUtils
                .getViewId("rsdk_fw_ba_p_ll", activity));

        phoneEdit = (EditText) content.findViewById(ResourceUtils.getViewId("rsdk_fw_ba_p_p_et", activity));
        phoneIcon = (ImageView) content.findViewById(ResourceUtils.getViewId("rsdk_fw_ba_p_p_img", activity));

        codeEdit = (EditText) content.findViewById(ResourceUtils.getViewId("rsdk_fw_ba_p_c_tv", activity));
        getCodeButton = (Button) content.findViewById(ResourceUtils.getViewId("rsdk_fw_ba_p_c_btn", activity));
        codeIcon = (ImageView) content.findViewById(ResourceUtils.getViewId("rsdk_fw_ba_p_c_img", activity));

        passwordEdit = (EditText) content.findViewById(ResourceUtils.getViewId("rsdk_fw_ba_p_pwd_et", activity));
        passwordIcon = (ImageView) content.findViewById(ResourceUtils.getViewId("rsdk_fw_ba_p_pwd_img", activity));

        bindPhoneButton = (Button) content.findViewById(ResourceUtils.getViewId("rsdk_fw_ba_p_bind_btn", activity));

        accountPanel = (LinearLayout) content.findViewById(ResourceUtils
                .getViewId("rsdk_fw_ba_a_rl", activity));

        accountEdit = (EditText) content.findViewById(ResourceUtils.getViewId("rsdk_fw_ba_a_a_et", activity));
        accountIcon = (ImageView) content.findViewById(ResourceUtils.getViewId("rsdk_fw_ba_a_a_img", activity));

        accountPasswordEdit = (EditText) content.findViewById(ResourceUtils.getViewId("rsdk_fw_ba_a_p_et", activity));
        accountPasswordIcon = (ImageView) content.findViewById(ResourceUtils.getViewId("rsdk_fw_ba_a_p_img", activity));

        confirmPasswordEdit = (EditText) content.findViewById(ResourceUtils.getViewId("rsdk_fw_ba_a_pa_et", activity));
        confirmPasswordIcon = (ImageView) content.findViewById(ResourceUtils.getViewId("rsdk_fw_ba_a_pa_img", activity));

        bindAccountButton = (Button) content.findViewById(ResourceUtils.getViewId("rsdk_fw_ba_a_bind_btn", activity));

        clearPhoneButton = (ImageButton) content.findViewById(ResourceUtils.getViewId("rsdk_fw_ba_p_p_clear_ibtn", activity));
        clearCodeButton = (ImageButton) content.findViewById(ResourceUtils.getViewId("rsdk_fw_ba_p_c_clear_ibtn", activity));
        clearPasswordButton = (ImageButton) content.findViewById(ResourceUtils.getViewId("rsdk_fw_ba_p_pwd_clear_ibtn", activity));
        clearConfirmPasswordButton = (ImageButton) content.findViewById(ResourceUtils.getViewId("rsdk_fw_ba_a_pa_clean_ibtn", activity));

        clearAccountButton = (ImageButton) content.findViewById(ResourceUtils.getViewId("rsdk_fw_ba_a_a_clear_ibtn", activity));
        clearAccountPasswordButton = (ImageButton) content.findViewById(ResourceUtils.getViewId("rsdk_fw_ba_a_p_clean_ibtn", activity));

        return content;
    }

    /**
     * Sets the page up each time it loads: the presenter is attached, the fields are emptied and
     * every listener is bound. Only the currentTab field is reset to 1; panel visibility and tab
     * colours stay as the layout or the last switchTab left them.
     */
    @Override
    protected void loadData() {
        bindAccountPresenter.attach();

        currentTab = 1;

        backLayout.setVisibility(View.VISIBLE);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // presenter here is the page host field inherited from BaseView, not
                // bindAccountPresenter. Going back pops the page with false and submits nothing.
                presenter.popPage(false);
            }
        });
        titleText.setText(ResourceUtils.getString("rsdk_fw_bind_account", activity));

        // setRawInputType only asks for a numeric keyboard and adds no digit filter, so pasted
        // text can still hold other characters. The submit checks below test only for emptiness,
        // not for digits.
        phoneEdit.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        codeEdit.setRawInputType(InputType.TYPE_CLASS_NUMBER);

        accountEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);

        // Emptying every field on load means a reloaded page never shows input left from an
        // earlier visit.
        phoneEdit.getText().clear();
        codeEdit.getText().clear();
        passwordEdit.getText().clear();
        accountEdit.getText().clear();
        accountPasswordEdit.getText().clear();
        confirmPasswordEdit.getText().clear();

        // Each clear button starts hidden. The focus listeners further down show it only while its
        // own field has focus.
        clearPhoneButton.setVisibility(View.GONE);
        clearCodeButton.setVisibility(View.GONE);
        clearPasswordButton.setVisibility(View.GONE);
        clearPhoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                phoneEdit.getText().clear();
            }
        });
        clearCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                codeEdit.getText().clear();
            }
        });
        clearPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                passwordEdit.getText().clear();
            }
        });

        clearAccountButton.setVisibility(View.GONE);
        clearAccountPasswordButton.setVisibility(View.GONE);
        clearConfirmPasswordButton.setVisibility(View.GONE);
        clearAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                accountEdit.getText().clear();
            }
        });
        clearAccountPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                accountPasswordEdit.getText().clear();
            }
        });
        clearConfirmPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmPasswordEdit.getText().clear();
            }
        });

        // The keyboard is hidden before the panels swap so it does not stay over the new panel. Of
        // the two tabs, only the phone tab reports a tracking node when tapped.
        phoneTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (KeyboardUtils.isSoftInputActive(activity)) {
                    KeyboardUtils.hideSoftInput(activity);
                }
                switchTab(1);
                TrackReporter.trackSessionNode(activity,ActivityUtils.getSessionId(activity), "sdkDot","sdkDot","account_bang_phone_index","", SdkConfig.DOT_TYPE,true,"");

            }
        });
        accountTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (KeyboardUtils.isSoftInputActive(activity)) {
                    KeyboardUtils.hideSoftInput(activity);
                }
                switchTab(2);
            }
        });

        // The password variation masks what is typed in all three password fields.
        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        accountPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        confirmPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        bindPhoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in the order phone, code, password and stop at the first empty one
                // with a toast. trim makes a field of only spaces count as empty, and the password
                // is sent without its outer spaces, so " abc " is bound as "abc".
                if (KeyboardUtils.isSoftInputActive(activity)) {
                    KeyboardUtils.hideSoftInputFrom(activity, phoneEdit);
                    KeyboardUtils.hideSoftInputFrom(activity, codeEdit);
                    KeyboardUtils.hideSoftInputFrom(activity, passwordEdit);
                }
                String phone = phoneEdit.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    showErrorToast("请输入您的手机号！");
                    return;
                }
                String code = codeEdit.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    showErrorToast("请输入手机验证码！");
                    return;
                }
                String pwd = passwordEdit.getText().toString().trim();
                if (TextUtils.isEmpty(pwd)) {
                    showErrorToast("请输入你的密码！");
                    return;
                }
                // The tracking node is reported only after all three checks pass, right before the
                // request.
                TrackReporter.trackSessionNode(activity,ActivityUtils.getSessionId(activity), "sdkDot","sdkDot","account_phone_button_bang","", SdkConfig.DOT_TYPE,true,"");
                // Saved before the request so onBindSuccess can pass them on once the presenter
                // reports success.
                pendingAccount = phone;
                pendingPassword = pwd;
                bindAccountPresenter.bindPhone(phone, code, pwd);
            }
        });

        bindAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The account name and both passwords must be non-empty, then the trimmed
                // passwords must match, so "abc " and "abc" count as equal. Only the first
                // password is sent, and no tracking node is reported for this path.
                if (KeyboardUtils.isSoftInputActive(activity)) {
                    KeyboardUtils.hideSoftInputFrom(activity, accountEdit);
                    KeyboardUtils.hideSoftInputFrom(activity, accountPasswordEdit);
                    KeyboardUtils.hideSoftInputFrom(activity, confirmPasswordEdit);
                }
                String acc = accountEdit.getText().toString().trim();
                if (TextUtils.isEmpty(acc)) {
                    showErrorToast("请出入您的账号名！");
                    return;
                }
                String pwd = accountPasswordEdit.getText().toString().trim();
                if (TextUtils.isEmpty(pwd)) {
                    showErrorToast("请输入您的密码！");
                    return;
                }
                String rePwd = confirmPasswordEdit.getText().toString().trim();

                if (TextUtils.isEmpty(rePwd)) {
                    showErrorToast("请再次输入您的密码！");
                    return;
                }
                if (!pwd.equals(rePwd)) {
                    showErrorToast("您两次输入的密码不一致！");
                    return;
                }
                pendingAccount = acc;
                pendingPassword = pwd;
                bindAccountPresenter.bindAccount(acc, pwd);
            }
        });

        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only an empty phone number is rejected here. Repeat requests are blocked by
                // disabling the button on tap; it stays disabled during the countdown.
                String phone = phoneEdit.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    showErrorToast("请输入您的手机号！");
                    return;
                }
                getCodeButton.setEnabled(false);
                bindAccountPresenter.sendPhoneCode(phone);
            }
        });

        phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Focus swaps the icon to its selected drawable and shows the clear button, and
                // losing focus reverts both. The five fields below follow the same pattern with
                // their own icons and clear buttons.
                if (b) {
                    phoneIcon.setImageResource(ResourceUtils.getDrawableId("rsdk_fw_phone_select", activity));
                    clearPhoneButton.setVisibility(View.VISIBLE);
                } else {
                    phoneIcon.setImageResource(ResourceUtils.getDrawableId("rsdk_fw_phone", activity));
                    clearPhoneButton.setVisibility(View.GONE);
                }
            }
        });
        codeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    codeIcon.setImageResource(ResourceUtils.getDrawableId("rsdk_fw_verify_select", activity));
                    clearCodeButton.setVisibility(View.VISIBLE);
                } else {
                    codeIcon.setImageResource(ResourceUtils.getDrawableId("rsdk_fw_verify", activity));
                    clearCodeButton.setVisibility(View.GONE);
                }
            }
        });
        passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    passwordIcon.setImageResource(ResourceUtils.getDrawableId("rsdk_fw_pwd_select", activity));
                    clearPasswordButton.setVisibility(View.VISIBLE);
                } else {
                    passwordIcon.setImageResource(ResourceUtils.getDrawableId("rsdk_fw_pwd", activity));
                    clearPasswordButton.setVisibility(View.GONE);
                }
            }
        });
        accountEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    accountIcon.setImageResource(ResourceUtils.getDrawableId("rsdk_fw_user_select", activity));
                    clearAccountButton.setVisibility(View.VISIBLE);
                } else {
                    accountIcon.setImageResource(ResourceUtils.getDrawableId("rsdk_fw_user", activity));
                    clearAccountButton.setVisibility(View.GONE);
                }
            }
        });
        accountPasswordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    accountPasswordIcon.setImageResource(ResourceUtils.getDrawableId("rsdk_fw_pwd_select", activity));
                    clearAccountPasswordButton.setVisibility(View.VISIBLE);
                } else {
                    accountPasswordIcon.setImageResource(ResourceUtils.getDrawableId("rsdk_fw_pwd", activity));
                    clearAccountPasswordButton.setVisibility(View.GONE);
                }
            }
        });
        confirmPasswordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    confirmPasswordIcon.setImageResource(ResourceUtils.getDrawableId("rsdk_fw_pwd_select", activity));
                    clearConfirmPasswordButton.setVisibility(View.VISIBLE);
                } else {
                    confirmPasswordIcon.setImageResource(ResourceUtils.getDrawableId("rsdk_fw_pwd", activity));
                    clearConfirmPasswordButton.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Detaches the presenter and cancels the countdown, so the timer fires no more ticks or finish
     * callbacks into the button once the page is gone.
     */
    @Override
    public void onDestroy() {
        bindAccountPresenter.detach();
        countDownTimer.cancel();
    }

    /**
     * Shows one panel, colours its tab red and the other tab grey, and slides the indicator.
     * TranslateAnimation values are offsets from the indicator's laid-out position, and getLeft is
     * not changed by an animation, so both ends stay the same across repeated switches. With
     * indicator left 0 and help view left 200, tab 2 slides the offset from 0 to 200 and tab 1
     * slides it from 200 back to 0. Any tag other than 1 selects the account tab.
     */
    private void switchTab(int tag) {
        currentTab = tag;
        Animation animation; //动画对象
        int tabSelectLeft = tabIndicator.getLeft();
        int helpViewLeft = helpView.getLeft();
        if (tag == 1) {
            phonePanel.setVisibility(View.VISIBLE);
            accountPanel.setVisibility(View.GONE);
            phoneTab.setTextColor(Color.parseColor("#D61318"));
            accountTab.setTextColor(Color.parseColor("#666666"));
            animation = new TranslateAnimation(helpViewLeft, tabSelectLeft, 0.0F, 0.0F);
        } else {
            phonePanel.setVisibility(View.GONE);
            accountPanel.setVisibility(View.VISIBLE);
            accountTab.setTextColor(Color.parseColor("#D61318"));
            phoneTab.setTextColor(Color.parseColor("#666666"));
            phoneTab.setTextColor(Color.parseColor("#666666"));
            animation = new TranslateAnimation(tabSelectLeft, helpViewLeft, 0.0F, 0.0F);
        }
        // fillAfter keeps the indicator at the end offset once the 500 ms run is over, instead of
        // snapping back to its layout position.
        animation.setDuration(500);
        animation.setFillAfter(true);
        tabIndicator.startAnimation(animation);
    }

    /**
     * Called when the code request succeeds. The countdown starts and drives the label until
     * onFinish restores it; the tap handler already disabled the button, and it is disabled again
     * here.
     */
    @Override
    public void onCodeSent(String msg) {
        countDownTimer.start();
        getCodeButton.setTextColor(Color.parseColor("#31A6D2"));
        getCodeButton.setEnabled(false);
    }

    /**
     * msg is shown through the error toast even on success. The host is dismissed first, then
     * LoginManager receives pendingAccount and pendingPassword from the last submit, so for a
     * phone bind it gets the phone number and password.
     */
    @Override
    public void onBindSuccess(String username, String msg) {
        showErrorToast(msg);
        presenter.host.dismiss();
        LoginManager.getInstance().bindAccount(pendingAccount, pendingPassword);
    }

    /**
     * For any code other than "CODE" only the toast appears, and the get-code button keeps
     * whatever state it had.
     */
    @Override
    public void onBindFailed(String code, String msg) {
        // A failed code request gives the get-code button back. The pending credentials are left
        // as they are until the next submit replaces them.
        if ("CODE".equals(code)) {
            getCodeButton.setEnabled(true);
        }
        showErrorToast(msg);
    }

    /**
     * Called from the constructor before loadData runs; this is the only place
     * bindAccountPresenter is set.
     */
    @Override
    public void setPresenter(BindAccountPresenter presenter) {
        this.bindAccountPresenter = presenter;
    }
}

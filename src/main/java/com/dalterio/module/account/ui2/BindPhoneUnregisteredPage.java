/*
 * Second step of phone binding for a number that has no account yet: the user enters an SMS
 * verification code plus a new password twice, and the page binds the number with them. loadData
 * builds the highlighted tip text and resets all three inputs to empty and masked. It then
 * attaches one shared focus listener and one shared text watcher to the three fields, and ends by
 * requesting a code for the number received through the static phone field. The presenter reports
 * a sent code through onCodeSent, which starts a 60-second countdown that keeps the send button
 * disabled. A successful bind lands in onBindSuccess, which passes the static phone and password
 * to LoginManager.bindAccount and dismisses the host; onDestroy clears the statics, stops the
 * presenter, cancels the timer and drops pending handler callbacks.
 */
package com.dalterio.module.account.ui2;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalterio.framework.utils.KeyboardUtils;
import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.module.account.contract.bind.BindPresenter;
import com.dalterio.module.account.contract.bind.BindView;
import com.dalterio.module.c.pages.BasePage;
import com.dalterio.module.account.presenter.AccountBindPresenterImpl;
import com.dalterio.module.ui.base.BaseView;
import com.dalterio.module.login.LoginManager;

import java.util.Locale;

/**
 * 手机号未注册，绑定页面
 */
public class BindPhoneUnregisteredPage extends BaseView implements BindView {

    /**
     * Created in the constructor with this page as its view; code, bind and error results return
     * through the callbacks at the end of the class.
     */
    private BindPresenter bindPresenter;
    private RelativeLayout backLayout;
    private TextView titleView;
    private TextView tipsView;

    // 验证码
    private ImageView phoneIcon;
    private Button sendCodeButton;
    private EditText codeInput;
    // 清理
    private ImageButton phoneClearButton;
    // 提示信息
    private TextView settingHintView;

    // 密码
    private ImageView pwdIcon;
    private EditText passwordInput;
    // 密码明文
    private ImageButton pwdEyesButton;
    /**
     * Whether the first password field shows clear text. confirmVisible does the same for the
     * confirmation field, and each is toggled independently.
     */
    private boolean passwordVisible;

    // 再次输入新密码
    private ImageView confirmIcon;
    private EditText confirmInput;
    // 新密码明文
    private ImageButton confirmEyesButton;
    private boolean confirmVisible;

    // 绑定按钮
    private Button bindButton;

    /**
     * Set by BindPhonePage by class name before navigating here; used in the tip text, in every
     * sendVerifyCode call and in bindPhone.
     */
    static String phone;
    /**
     * Filled only when Bind passes every check, and read back in onBindSuccess.
     */
    static String password;

    /**
     * Handler on the main looper; the timer callbacks post their view updates through it, and
     * onDestroy removes anything still queued.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Counts down 60 000 ms in 1 000 ms ticks. It is created with the page but only started from
     * onCodeSent.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60 * 1000, 1000) {
        @Override
        public void onTick(final long millisUntilFinished) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Shows whole seconds left by integer division, e.g. 59 400 ms gives "59 S"
                    // and 999 ms gives "0 S".
                    sendCodeButton.setText(String.format(Locale.getDefault(), "%s S",String.valueOf(millisUntilFinished/1000)));
                }
            });
        }

        @Override
        public void onFinish() {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // When the countdown ends, the button is enabled again and its grey colour and
                    // original label are restored, undoing what onCodeSent set.
                    sendCodeButton.setEnabled(true);
                    sendCodeButton.setTextColor(Color.parseColor("#666666"));
                    sendCodeButton.setText(ResourceUtils.getString("rsdk_fw_get_verify_code", activity));
                }
            });
        }
    };

    public BindPhoneUnregisteredPage(BasePage host) {
        super(host);
        setPresenter(new AccountBindPresenterImpl(this.activity, this));
    }

    @Override
    protected void loadData() {
        bindPresenter.start();

        backLayout.setVisibility(View.VISIBLE);
        backLayout.setOnClickListener(v -> presenter.popPage(false));

        titleView.setText(ResourceUtils.getString("rsdk_fw_bind_phone", activity));
        tipsView.setText(ResourceUtils.getString("rsdk_fw_bind_phone_unregistered_tips1", activity));
        // tipsView serves as scratch space here: each resource string is set and read back as
        // plain text before the final spannable replaces it.
        String tips1 = tipsView.getText().toString();
        tipsView.setText(ResourceUtils.getString("rsdk_fw_bind_phone_unregistered_tips2", activity));
        String tips2 = tipsView.getText().toString();
        String tips = tips1 + phone + tips2;
        SpannableStringBuilder spannable = new SpannableStringBuilder(tips);
        // Colours exactly the number between the two tip parts. With a 6-character first part and
        // an 11-character number, the span runs from index 6 to 17, end exclusive.
        spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#31A6D2")), tips1.length(), (tips1 + phone).length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tipsView.setText(spannable);
        settingHintView.setText(ResourceUtils.getString("rsdk_fw_bind_phone_setting_pwd_hint", activity));

        // Only the keyboard type is set for the code field; the two password fields get full input
        // types so they start masked.
        codeInput.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        confirmInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordVisible = false;
        confirmVisible = false;
        pwdEyesButton.setImageResource(ResourceUtils.getDrawableId("rsdk_user_eyes_close", activity));
        confirmEyesButton.setImageResource(ResourceUtils.getDrawableId("rsdk_user_eyes_close", activity));

        codeInput.getText().clear();
        passwordInput.getText().clear();
        confirmInput.getText().clear();

        // This clear button belongs to the code field and stays hidden until that field gains
        // focus.
        phoneClearButton.setVisibility(View.GONE);

        // One listener serves all three fields and tells them apart by the identity of the view it
        // receives.
        codeInput.setOnFocusChangeListener(focusListener);
        passwordInput.setOnFocusChangeListener(focusListener);
        confirmInput.setOnFocusChangeListener(focusListener);

        // One watcher is attached to all three fields, so a change in any of them rechecks all
        // three.
        codeInput.addTextChangedListener(inputWatcher);
        passwordInput.addTextChangedListener(inputWatcher);
        confirmInput.addTextChangedListener(inputWatcher);

        phoneClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears only the code field; the password fields have no clear button.
                codeInput.getText().clear();
            }
        });
        pwdEyesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordVisible = !passwordVisible;
                if (!passwordVisible) {
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    pwdEyesButton.setImageResource(ResourceUtils.getDrawableId("rsdk_user_eyes_close", activity));
                } else {
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    pwdEyesButton.setImageResource(ResourceUtils.getDrawableId("rsdk_user_eyes_open", activity));
                }
                // Keeps the cursor at the end after the input type switch; the confirm toggle
                // below does the same for its own field.
                passwordInput.setSelection(passwordInput.getText().length());
            }
        });
        confirmEyesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmVisible = !confirmVisible;
                if (!confirmVisible) {
                    confirmInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    confirmEyesButton.setImageResource(ResourceUtils.getDrawableId("rsdk_user_eyes_close", activity));
                } else {
                    confirmInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    confirmEyesButton.setImageResource(ResourceUtils.getDrawableId("rsdk_user_eyes_open", activity));
                }
                confirmInput.setSelection(confirmInput.getText().length());
            }
        });
        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (KeyboardUtils.isSoftInputShowing(activity)) {
                    KeyboardUtils.hideSoftInput(activity);
                }
                // Requests a new code for the same number. After onCodeSent the button stays
                // disabled until the countdown finishes.
                bindPresenter.sendVerifyCode(phone);
            }
        });

        bindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (KeyboardUtils.isSoftInputShowing(activity)) {
                    KeyboardUtils.hideSoftInputFrom(activity, codeInput);
                    KeyboardUtils.hideSoftInputFrom(activity, passwordInput);
                    KeyboardUtils.hideSoftInputFrom(activity, confirmInput);
                }

                // Checks run in order and stop at the first failure: code, password, confirmation,
                // then equality. Each check uses trimmed text, so spaces-only input fails even
                // though the watcher enabled the button.
                String code = codeInput.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    showErrorToast("请输入短信验证码！");
                    return;
                }
                String pwd = passwordInput.getText().toString().trim();
                if (TextUtils.isEmpty(pwd)) {
                    showErrorToast("请设置登录密码！");
                    return;
                }
                String pwd2 = confirmInput.getText().toString().trim();
                if (TextUtils.isEmpty(pwd2)) {
                    showErrorToast("请再次输入登录密码！");
                    return;
                }
                // The comparison uses trimmed values, so "abc " and "abc" count as matching.
                if (!pwd.equals(pwd2)) {
                    showErrorToast("您两次输入的登录密码不一致！");
                    return;
                }
                // Stored statically only after every check passes, for onBindSuccess to read.
                password = pwd;
                bindPresenter.bindPhone(phone, code, pwd);
            }
        });

        // A code is requested as soon as the page loads, without waiting for a click on the send
        // button.
        bindPresenter.sendVerifyCode(phone);
    }

    /**
     * Instance field created with the page, so it already exists when loadData attaches it. On
     * focus, each field's icon swaps to its selected variant; only the code field also shows or
     * hides the clear button.
     */
    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (v == codeInput) {
                if (hasFocus) {
                    phoneIcon.setImageResource(ResourceUtils.getDrawableId("rsdk_fw_verify_select", activity));
                    phoneClearButton.setVisibility(View.VISIBLE);
                } else {
                    phoneIcon.setImageResource(ResourceUtils.getDrawableId("rsdk_fw_verify", activity));
                    phoneClearButton.setVisibility(View.GONE);
                }
            } else if (v == passwordInput) {
                if (hasFocus) {
                    pwdIcon.setImageResource(ResourceUtils.getDrawableId("rsdk_fw_pwd_select", activity));
                } else {
                    pwdIcon.setImageResource(ResourceUtils.getDrawableId("rsdk_fw_pwd", activity));
                }
            } else if (v == confirmInput) {
                if (hasFocus) {
                    confirmIcon.setImageResource(ResourceUtils.getDrawableId("rsdk_fw_pwd_select", activity));
                } else {
                    confirmIcon.setImageResource(ResourceUtils.getDrawableId("rsdk_fw_pwd", activity));
                }
            }
        }
    };

    private TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Looks at all three fields rather than only the changed text s. Bind stays disabled
            // while any field is empty and is enabled only when none is, counting untrimmed
            // characters.
            if (codeInput.getText().toString().isEmpty() ||
                    passwordInput.getText().toString().isEmpty() ||
                    confirmInput.getText().toString().isEmpty()) {
                bindButton.setEnabled(false);// 不可用
            } else {
                bindButton.setEnabled(true);// 可用
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public void showError(String action, String message) {
        showErrorToast(message);
    }

    @Override
    public void onDestroy() {
        // The statics are reset so the number and password are not kept after the page goes away.
        // The timer is cancelled and queued posts removed, so no later tick touches the button.
        this.phone = null;
        this.password = null;

        this.bindPresenter.stop();
        this.countDownTimer.cancel();
        this.mainHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void setPresenter(BindPresenter presenter) {
        this.bindPresenter = presenter;
    }

    @Override
    protected View createContentView() {
        View rootView = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId("rsdk_fw_bind_phone_unregistered", activity), null);

        backLayout = rootView.findViewById(ResourceUtils.getViewId("rsdk_fw_header_back_rl", activity));
        titleView = rootView.findViewById(ResourceUtils.getViewId("rsdk_fw_header_title_tv", activity));
        tipsView = rootView.findViewById(ResourceUtils.getViewId("rsdk_fw_ba_p_p_tips", activity));
        phoneIcon = rootView.findViewById(ResourceUtils.getViewId("rsdk_fw_ba_p_c_img", activity));
        sendCodeButton = rootView.findViewById(ResourceUtils.getViewId("rsdk_fw_ba_p_c_btn", activity));
        codeInput = rootView.findViewById(ResourceUtils.getViewId("rsdk_fw_ba_p_c_et", activity));
        phoneClearButton = rootView.findViewById(ResourceUtils.getViewId("rsdk_fw_ba_p_c_clear_ibtn", activity));

        settingHintView = rootView.findViewById(ResourceUtils.getViewId("rsdk_fw_ba_p_p_setting_pwd", activity));

        pwdIcon = rootView.findViewById(ResourceUtils.getViewId("rsdk_fw_ba_p_pwd_img", activity));
        passwordInput = rootView.findViewById(ResourceUtils.getViewId("rsdk_fw_ba_p_pwd_et", activity));
        pwdEyesButton = rootView.findViewById(ResourceUtils.getViewId("rsdk_fw_ba_p_pwd_eyes_ibtn", activity));

        confirmIcon = rootView.findViewById(ResourceUtils.getViewId("rsdk_fw_ba_p_pwd_confirm_img", activity));
        confirmInput = rootView.findViewById(ResourceUtils.getViewId("rsdk_fw_ba_p_pwd_confirm_et", activity));
        confirmEyesButton = rootView.findViewById(ResourceUtils.getViewId("rsdk_fw_ba_p_pwd_eyes_confirm_ibtn", activity));

        bindButton = rootView.findViewById(ResourceUtils.getViewId("rsdk_fw_ba_p_bind_btn", activity));


        return rootView;
    }

    /**
     * This page neither checks numbers nor shows info messages, so these callbacks are empty.
     */
    @Override
    public void onInfo(String action) {
    }

    @Override
    public void onCheckResult(boolean isTrue, boolean isRegistered, String checkRet) {
    }

    @Override
    public void onCodeSent(String action) {
        // Starts the countdown and disables the send button in the highlight colour; the timer's
        // onFinish re-enables it after 60 seconds.
        this.countDownTimer.start();

        sendCodeButton.setTextColor(Color.parseColor("#31A6D2"));
        sendCodeButton.setEnabled(false);
    }

    @Override
    public void onError(String action) {
        // onError shows its action text, whereas showError above shows its message argument.
        showErrorToast(action);
    }

    @Override
    public void onBindSuccess(String phone, String password) {
        // Reads the statics stored by this page, not the parameters, then dismisses the whole
        // host.
        LoginManager.getInstance().bindAccount(BindPhoneUnregisteredPage.phone, BindPhoneUnregisteredPage.password);
        presenter.host.dismiss();
    }
}

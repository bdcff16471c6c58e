/*
 * Second step of phone binding for a number that is already registered: it shows the number passed
 * in through the static phone field and asks for that account's password. Pressing Bind stores the
 * trimmed password in the static password field and calls bindPhone without a verification code.
 * On success, onBindSuccess passes both statics to LoginManager.bindAccount and dismisses the
 * host. The eye button toggles password masking, and the find-password link closes the host and
 * opens a web page; onDestroy clears both statics and stops the presenter.
 */
package com.dalterio.module.account.ui2;

import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalterio.framework.utils.InputUtils;
import com.dalterio.framework.utils.KeyboardUtils;
import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.module.account.contract.bind.BindPresenter;
import com.dalterio.module.account.contract.bind.BindView;
import com.dalterio.module.c.pages.BasePage;
import com.dalterio.module.account.presenter.AccountBindPresenterImpl;
import com.dalterio.module.ui.base.BaseView;
import com.dalterio.module.login.LoginManager;

/**
 * 手机号已注册，绑定页面
 */
public class BindPhoneRegisteredPage extends BaseView implements BindView {

    /**
     * Built in the constructor with this page as its view; bindPhone results return through
     * onBindSuccess and showError.
     */
    private BindPresenter bindPresenter;
    private RelativeLayout backLayout;
    private TextView titleView;
    private TextView tipsView;
    private TextView phoneView;

    // 密码
    private ImageView pwdIcon;
    private EditText passwordInput;
    // 密码明文
    private ImageButton eyesButton;
    /**
     * Tracks whether the password is shown as clear text; loadData resets it to false together
     * with the masked input type and the closed-eye icon.
     */
    private boolean passwordVisible;
    private TextView findPwdView;

    // 绑定按钮
    private Button bindButton;

    /**
     * Written by BindPhonePage by class name before navigating here, and read in loadData and
     * bindPhone.
     */
    static String phone;
    /**
     * Set when Bind passes validation and read back in onBindSuccess, which ignores its own
     * parameters.
     */
    static String password;

    public BindPhoneRegisteredPage(BasePage host) {
        super(host);
        setPresenter(new AccountBindPresenterImpl(this.activity, this));
    }

    @Override
    protected void loadData() {
        bindPresenter.start();

        backLayout.setVisibility(View.VISIBLE);
        backLayout.setOnClickListener(v -> presenter.popPage(false));

        titleView.setText(ResourceUtils.getString("rsdk_fw_bind_phone", activity));
        tipsView.setText(ResourceUtils.getString("rsdk_fw_bind_phone_registered_tips", activity));
        phoneView.setText(ResourceUtils.getString("rsdk_fw_bind_phone_xh_account", activity));
        // Appends the number to the label text, e.g. a label of "Account: " and number 12345678901
        // give "Account: 12345678901".
        phoneView.setText(String.format("%s%s", phoneView.getText().toString(), phone));

        // The password starts masked on each load, regardless of the previous toggle state.
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordVisible = false;
        eyesButton.setImageResource(ResourceUtils.getDrawableId("rsdk_user_eyes_close", activity));
        passwordInput.getText().clear();
        passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    pwdIcon.setImageResource(ResourceUtils.getDrawableId("rsdk_fw_pwd_select", activity));
                } else {
                    pwdIcon.setImageResource(ResourceUtils.getDrawableId("rsdk_fw_pwd", activity));
                }
            }
        });
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Bind is disabled only for an empty field. Any single character, even a space,
                // enables it, and the click handler's trim catches the spaces-only case.
                if (s.length() == 0) {
                    bindButton.setEnabled(false);// 不可用
                } else {
                    bindButton.setEnabled(true);// 可用
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        eyesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is flipped first, so the branch below reads the new state: false masks
                // the text and shows the closed eye.
                passwordVisible = !passwordVisible;
                if (!passwordVisible) {
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    eyesButton.setImageResource(ResourceUtils.getDrawableId("rsdk_user_eyes_close", activity));
                } else {
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    eyesButton.setImageResource(ResourceUtils.getDrawableId("rsdk_user_eyes_open", activity));
                }
                // Puts the cursor back at the end of the text after the input type change.
                passwordInput.setSelection(passwordInput.getText().length());
            }
        });
        findPwdView.setOnClickListener(v -> {
            // Closes the host page before opening the web page, so the bind flow is left entirely.
            presenter.host.dismiss();
            InputUtils.openWebPage(activity, "https://m.gamesdk.example/dist/mine/findPwd",
                    "web_type_common");
        });

        bindButton.setOnClickListener(v -> {
            if (KeyboardUtils.isSoftInputShowing(this.activity)) {
                KeyboardUtils.hideSoftInputFrom(this.activity, passwordInput);
            }
            String pwd = passwordInput.getText().toString().trim();
            if (TextUtils.isEmpty(pwd)) {
                showErrorToast("请输入您的登录密码！");
                return;
            }
            // Kept in the static field because onBindSuccess reads it from there.
            password = pwd;
            // No verification code is collected on this page, so an empty string is passed in its
            // place.
            bindPresenter.bindPhone(phone, "", pwd);
        });
    }

    @Override
    public void showError(String action, String message) {
        showErrorToast(message);
    }

    @Override
    public void onDestroy() {
        // Both statics are cleared, so a later visit relies on the previous page setting phone
        // again.
        this.phone = null;
        this.password = null;
        this.bindPresenter.stop();
    }

    @Override
    public void setPresenter(BindPresenter presenter) {
        this.bindPresenter = presenter;
    }

    @Override
    protected View createContentView() {
        View rootView = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId("rsdk_fw_bind_phone_registered", activity), null);

        backLayout = rootView.findViewById(ResourceUtils.getViewId("rsdk_fw_header_back_rl", activity));
        titleView = rootView.findViewById(ResourceUtils.getViewId("rsdk_fw_header_title_tv", activity));
        tipsView = rootView.findViewById(ResourceUtils.getViewId("rsdk_fw_ba_p_p_tips", activity));
        phoneView = rootView.findViewById(ResourceUtils.getViewId("rsdk_fw_ba_p_p_phone_tv", activity));
        pwdIcon = rootView.findViewById(ResourceUtils.getViewId("rsdk_fw_ba_p_pwd_img", activity));
        passwordInput = rootView.findViewById(ResourceUtils.getViewId("rsdk_fw_ba_p_pwd_et", activity));
        eyesButton = rootView.findViewById(ResourceUtils.getViewId("rsdk_fw_ba_p_pwd_eyes_ibtn", activity));
        bindButton = rootView.findViewById(ResourceUtils.getViewId("rsdk_fw_ba_p_bind_btn", activity));
        findPwdView = rootView.findViewById(ResourceUtils.getViewId("rsdk_fw_ba_a_find_pwd_tv", activity));

        return rootView;
    }

    /**
     * Only bind results and errors matter here; the info, code and number-check callbacks are left
     * empty.
     */
    @Override
    public void onInfo(String action) {
    }

    @Override
    public void onCodeSent(String action) {
    }

    @Override
    public void onError(String action) {
    }

    @Override
    public void onCheckResult(boolean isTrue, boolean isRegistered, String checkRet) {
    }

    @Override
    public void onBindSuccess(String phone, String password) {
        // Uses the statics stored by this page rather than the callback's phone and password
        // parameters, then dismisses the whole host.
        LoginManager.getInstance().bindAccount(BindPhoneRegisteredPage.phone, BindPhoneRegisteredPage.password);
        presenter.host.dismiss();
    }
}

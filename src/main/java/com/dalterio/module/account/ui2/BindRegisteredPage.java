/*
 * Binds an account that already exists by asking for its password. The account comes from the
 * static account field, which BindAccountPage sets before routing here. loadData appends that
 * account to a label and wires the password field, the show/hide eye toggle, a find-password link
 * and the Bind button. Bind trims the password, stores it in the static password field and calls
 * presenter.bindAccount. On onBindSuccess the stored account and password go to
 * LoginManager.bindAccount and the host closes. onDestroy clears both statics and detaches the
 * presenter.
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
 * 已注册，绑定页面
 */

public class BindRegisteredPage extends BaseView implements BindView {

    /**
     * Package-private so BindAccountPage can set it. It is read in loadData, on Bind and in
     * onBindSuccess, and is nulled in onDestroy. If it is still null, String.format below writes
     * the text "null".
     */
    static String account;
    /**
     * Holds the password from the Bind click until onBindSuccess, because that callback is not
     * given the password.
     */
    private static String password;

    private RelativeLayout backLayout;
    private TextView titleView;
    private TextView tipsView, accountView;
    private ImageView passwordIcon;
    private EditText passwordInput;
    private ImageButton eyeToggleButton;
    private TextView findPasswordView;
    private Button bindButton;

    /**
     * Eye-toggle state. It is reset to hidden on every loadData.
     */
    private boolean passwordVisible;
    private BindPresenter presenter;

    public BindRegisteredPage(BasePage basePage) {
        super(basePage);
        setPresenter(new AccountBindPresenterImpl(activity, this));
    }

    @Override
    protected View createContentView() {
        // The layout and view ids are looked up by name at runtime through ResourceUtils.
        View view = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId("rsdk_fw_bind_account_registered", activity), null);
        backLayout = (RelativeLayout) view.findViewById(ResourceUtils.getViewId("rsdk_fw_header_back_rl", activity));
        titleView = (TextView) view.findViewById(ResourceUtils.getViewId("rsdk_fw_header_title_tv", activity));
        tipsView = (TextView) view.findViewById(ResourceUtils.getViewId("rsdk_fw_ba_p_p_tips", activity));
        accountView = (TextView) view.findViewById(ResourceUtils.getViewId("rsdk_fw_ba_p_p_account_tv", activity));
        passwordIcon = (ImageView) view.findViewById(ResourceUtils.getViewId("rsdk_fw_ba_p_pwd_img", activity));
        passwordInput = (EditText) view.findViewById(ResourceUtils.getViewId("rsdk_fw_ba_p_pwd_et", activity));
        eyeToggleButton = (ImageButton) view.findViewById(ResourceUtils.getViewId("rsdk_fw_ba_p_pwd_eyes_ibtn", activity));
        bindButton = (Button) view.findViewById(ResourceUtils.getViewId("rsdk_fw_ba_p_bind_btn", activity));
        findPasswordView = (TextView) view.findViewById(ResourceUtils.getViewId("rsdk_fw_ba_a_find_pwd_tv", activity));
        return view;
    }

    @Override
    protected void loadData() {
        presenter.attach();
        backLayout.setVisibility(View.VISIBLE);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backNotify.popPage(false);
            }
        });
        titleView.setText(ResourceUtils.getString("rsdk_fw_bind_account", activity));
        tipsView.setText(ResourceUtils.getString("rsdk_fw_bind_account_registered_tips", activity));
        accountView.setText(ResourceUtils.getString("rsdk_fw_bind_phone_xh_account", activity));
        // The label is set from the resource, read back, and has the account appended. For
        // example, a prefix P with account "abc" becomes "Pabc".
        accountView.setText(String.format("%s%s", accountView.getText().toString(), account));

        // Each load starts with the password masked, the closed-eye icon and an empty field.
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordVisible = false;
        eyeToggleButton.setImageResource(ResourceUtils.getDrawableId("rsdk_user_eyes_close", activity));
        // Cleared before the watcher is attached, so the Bind button's enabled state is not
        // touched here.
        passwordInput.getText().clear();

        // Only the icon changes with focus. This page has no clear button.
        passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    passwordIcon.setImageResource(ResourceUtils.getDrawableId("rsdk_fw_pwd_select", activity));
                } else {
                    passwordIcon.setImageResource(ResourceUtils.getDrawableId("rsdk_fw_pwd", activity));
                }
            }
        });
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Bind is enabled whenever the raw text is non-empty. Text made only of spaces
                // still reaches the click handler, where trimming rejects it.
                int len = s.length();
                if(len == 0){
                    bindButton.setEnabled(false);

                }else{
                    bindButton.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        eyeToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is flipped first, and the new value then chooses the masked or visible
                // password input type and the matching eye icon.
                passwordVisible = !passwordVisible;
                if (!passwordVisible) {
                    //隐藏
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    eyeToggleButton.setImageResource(ResourceUtils.getDrawableId("rsdk_user_eyes_close", activity));
                } else {
                    //显示
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    eyeToggleButton.setImageResource(ResourceUtils.getDrawableId("rsdk_user_eyes_open", activity));
                }
                // Puts the cursor back at the end of the text after the input type changes.
                passwordInput.setSelection(passwordInput.getText().length());
            }
        });
        findPasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host is dismissed before the find-password web page opens, so the user
                // leaves the bind flow.
                backNotify.host.dismiss();
                InputUtils.openWebPage(activity, "https://m.gamesite.example/dist/mine/findPwd", "web_type_common");
            }
        });
        bindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (KeyboardUtils.isKeyboardShown(activity)) {
                    KeyboardUtils.hideKeyboard(activity, passwordInput);
                }
                // Leading and trailing spaces are removed from the password before it is checked
                // and sent.
                String pwd = passwordInput.getText().toString().trim();
                if (TextUtils.isEmpty(pwd)) {
                    showErrorToast("请输入您的登录密码！");
                    return;
                }
                // Saved in the static field for onBindSuccess, then sent with the static account.
                password = pwd;
                presenter.bindAccount(account, pwd);
            }
        });
    }

    @Override
    public void onDestroy() {
        // Clears the shared statics so a later flow does not reuse them. BindAccountPage sets
        // account again before it routes here.
        account = null;
        password = null;
        presenter.detach();
    }

    @Override
    public void setPresenter(BindPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * These presenter callbacks are not used here, so toasts, info and warnings from the presenter
     * are not shown on this page.
     */
    @Override
    public void onAccountChecked(boolean error, boolean isExists, String message) {

    }

    @Override
    public void onToast(String message) {

    }

    @Override
    public void onInfo(String message) {

    }

    @Override
    public void onWarning(String message) {

    }

    @Override
    public void onBindSuccess(String account, String message) {
        // The qualified name is needed because the account parameter shadows the static field. The
        // value bound locally is the one this page sent, not the value the callback returned.
        LoginManager.getInstance().bindAccount(BindRegisteredPage.account, password);
        backNotify.host.dismiss();
    }

    @Override
    public void onBindError(String account, String message) {
        // On failure the page stays open and shows the presenter's message.
        showErrorToast(message);
    }
}

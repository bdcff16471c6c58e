/*
 * Binds an account that does not yet exist by having the user set a password twice. The account
 * arrives in the static account field, set by BindAccountPage before it routes here. loadData
 * builds a tip that shows the account in colour, resets both password fields and eye toggles, and
 * attaches one shared focus listener and one shared text watcher to both fields. Bind checks, in
 * order, that the password is not empty, that the confirmation is not empty, and that the two
 * match after trimming. It then stores the password statically and calls presenter.bindAccount.
 * onBindSuccess hands both statics to LoginManager and closes the host, and onDestroy clears them.
 */
package com.dalterio.module.account.ui2;

import android.graphics.Color;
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

/**
 * 未注册，绑定页面
 */

public class BindUnregisteredPage extends BaseView implements BindView {

    /**
     * account is set by BindAccountPage, and password is set on a valid Bind click. Both are read
     * in onBindSuccess and nulled in onDestroy.
     */
    static String account, password;

    private RelativeLayout backLayout;
    private TextView titleView;

    private TextView tipsView;
    private ImageView passwordIcon, confirmIcon;
    private EditText passwordInput, confirmInput;
    private ImageButton passwordEyeButton,confirmEyeButton;
    private Button bindButton;

    /**
     * Show/hide state for each field, toggled on its own and reset to false on every loadData.
     */
    private boolean passwordVisible;
    private boolean confirmVisible;

    private BindPresenter presenter;

    public BindUnregisteredPage(BasePage basePage) {
        super(basePage);
        setPresenter(new AccountBindPresenterImpl(activity, this));
    }

    @Override
    protected View createContentView() {
        View view = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId("rsdk_fw_bind_account_unregistered", activity), null);
        backLayout = (RelativeLayout) view.findViewById(ResourceUtils.getViewId("rsdk_fw_header_back_rl", activity));
        titleView = (TextView) view.findViewById(ResourceUtils.getViewId("rsdk_fw_header_title_tv", activity));
        tipsView = (TextView) view.findViewById(ResourceUtils.getViewId("rsdk_fw_ba_p_p_tips", activity));
        passwordIcon = (ImageView) view.findViewById(ResourceUtils.getViewId("rsdk_fw_ba_p_pwd_img", activity));
        passwordInput = (EditText) view.findViewById(ResourceUtils.getViewId("rsdk_fw_ba_p_pwd_et", activity));
        passwordEyeButton = (ImageButton) view.findViewById(ResourceUtils.getViewId("rsdk_fw_ba_p_pwd_eyes_ibtn", activity));
        confirmIcon = (ImageView) view.findViewById(ResourceUtils.getViewId("rsdk_fw_ba_p_pwd_confirm_img",activity));
        confirmInput = (EditText) view.findViewById(ResourceUtils.getViewId("rsdk_fw_ba_p_pwd_confirm_et", activity));
        confirmEyeButton = (ImageButton) view.findViewById(ResourceUtils.getViewId("rsdk_fw_ba_p_pwd_eyes_confirm_ibtn", activity));
        bindButton = (Button) view.findViewById(ResourceUtils.getViewId("rsdk_fw_ba_p_bind_btn", activity));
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

        // tipsView is briefly used to fetch the two tip strings, each read back through getText,
        // before the combined text is set.
        tipsView.setText(ResourceUtils.getString("rsdk_fw_bind_account_unregistered_tips1",activity));
        String tips1 = tipsView.getText().toString();
        tipsView.setText(ResourceUtils.getString("rsdk_fw_bind_account_unregistered_tips2",activity));
        String tips2 = tipsView.getText().toString();
        // The account sits between the two parts. A null account is inserted as "null".
        String tips = tips1 + account + tips2;
        SpannableStringBuilder builder = new SpannableStringBuilder(tips);
        // The span covers exactly the account. If tips1 has 5 characters and the account is "abc",
        // start is 5 and end is 8.
        int start = tips1.length();
        int end = new StringBuilder(tips1).append(account).toString().length();
        // Only the account range gets this fixed foreground colour. The rest of the tip keeps the
        // view's own colour.
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#31A6D2"));
        builder.setSpan(foregroundColorSpan, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tipsView.setText(builder);

        // Each load starts with both fields masked and empty and both eye icons closed.
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        confirmInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordVisible = false;
        confirmVisible = false;
        passwordEyeButton.setImageResource(ResourceUtils.getDrawableId("rsdk_user_eyes_close", activity));
        confirmEyeButton.setImageResource(ResourceUtils.getDrawableId("rsdk_user_eyes_close", activity));
        passwordInput.getText().clear();
        // Both fields are cleared before the watcher is attached, so the Bind button's enabled
        // state is not changed here.
        confirmInput.getText().clear();

        // One listener serves both fields and tells them apart by identity.
        passwordInput.setOnFocusChangeListener(focusListener);
        confirmInput.setOnFocusChangeListener(focusListener);
        // The same watcher is added to both fields. Each change re-checks both fields, not only
        // the one that changed.
        passwordInput.addTextChangedListener(textWatcher);
        confirmInput.addTextChangedListener(textWatcher);

        passwordEyeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the first field's state only. The cursor is moved to the end after the
                // input type changes.
                passwordVisible = !passwordVisible;
                if (!passwordVisible) {
                    //隐藏
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    passwordEyeButton.setImageResource(ResourceUtils.getDrawableId("rsdk_user_eyes_close", activity));
                } else {
                    //显示
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    passwordEyeButton.setImageResource(ResourceUtils.getDrawableId("rsdk_user_eyes_open", activity));
                }
                passwordInput.setSelection(passwordInput.getText().length());
            }
        });
        confirmEyeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Works like the first toggle but only for the confirmation field.
                confirmVisible = !confirmVisible;
                if (!confirmVisible) {
                    //隐藏
                    confirmInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    confirmEyeButton.setImageResource(ResourceUtils.getDrawableId("rsdk_user_eyes_close", activity));
                } else {
                    //显示
                    confirmInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    confirmEyeButton.setImageResource(ResourceUtils.getDrawableId("rsdk_user_eyes_open", activity));
                }
                confirmInput.setSelection(confirmInput.getText().length());
            }
        });
        bindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the keyboard is open, hiding is requested for both fields, since either may
                // hold focus.
                if (KeyboardUtils.isKeyboardShown(activity)) {
                    KeyboardUtils.hideKeyboard(activity, passwordInput);
                    KeyboardUtils.hideKeyboard(activity,confirmInput);
                }
                // Both values are trimmed. For example, "abc " and "abc" both become "abc" and
                // pass the match check below.
                String pwd = passwordInput.getText().toString().trim();
                if (TextUtils.isEmpty(pwd)) {
                    showErrorToast("请设置登录密码！");
                    return;
                }
                String confirmPwd = confirmInput.getText().toString().trim();
                if(TextUtils.isEmpty(confirmPwd)){
                    showErrorToast("请再次输入登录密码！");
                    return;
                }
                // The comparison uses the trimmed values and is case-sensitive.
                if(!pwd.equals(confirmPwd)){
                    showErrorToast("您两次输入的登录密码不一致！");
                    return;
                }
                // Saved for onBindSuccess, which does not receive the password.
                password = pwd;
                presenter.bindAccount(account, pwd);
            }
        });
    }

    @Override
    public void onDestroy() {
        // Clears the shared statics so a later flow starts from the account BindAccountPage sets
        // next.
        account = null;
        password = null;
        presenter.detach();
    }

    @Override
    public void setPresenter(BindPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * These presenter callbacks are not used, so presenter toasts, info and warnings are not shown
     * here.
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
        // Qualified because the parameter shadows the static field. The account and password bound
        // are the ones this page sent.
        LoginManager.getInstance().bindAccount(BindUnregisteredPage.account, password);
        backNotify.host.dismiss();
    }

    @Override
    public void onBindError(String account, String message) {
        // On failure the page stays open with both fields filled in and shows the presenter's
        // message.
        showErrorToast(message);
    }

    /**
     * Focus events from any view other than the two password fields change nothing.
     */
    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if(v == passwordInput){
                if (hasFocus) {
                    passwordIcon.setImageResource(ResourceUtils.getDrawableId("rsdk_fw_pwd_select", activity));
                } else {
                    passwordIcon.setImageResource(ResourceUtils.getDrawableId("rsdk_fw_pwd", activity));
                }
            }else if( v == confirmInput){
                if (hasFocus) {
                    confirmIcon.setImageResource(ResourceUtils.getDrawableId("rsdk_fw_pwd_select", activity));
                } else {
                    confirmIcon.setImageResource(ResourceUtils.getDrawableId("rsdk_fw_pwd", activity));
                }
            }
        }
    };

    /**
     * Shared by both fields. It reads both fields directly instead of using s.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String pwd = passwordInput.getText().toString();
            String confirm = confirmInput.getText().toString();
            // Bind is enabled only when both raw values are non-empty. For example, "a" with an
            // empty confirmation keeps it disabled.
            if(pwd.isEmpty() || confirm.isEmpty()){
                bindButton.setEnabled(false);
            }else{
                bindButton.setEnabled(true);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
}

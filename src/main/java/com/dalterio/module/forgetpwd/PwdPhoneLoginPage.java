/*
 * Shows a password login screen for one account, held in the static savedAccount, which is
 * displayed in a label and sent with the typed password to presenter.login. initContent wires the
 * links and buttons. One link switches to the "authcode" page, and another copies savedAccount
 * into FindPwdPage.pendingAccount before switching to "find_pwd". An eye button toggles the
 * password between hidden and visible text. The presenter is started in initContent and stopped in
 * release, and the remaining view callbacks delegate to BaseView.
 */
package com.dalterio.module.forgetpwd;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dalterio.framework.config.ActivityUtils;
import com.dalterio.framework.utils.FileUtils;
import com.dalterio.framework.utils.KeyboardUtils;
import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.module.forgetpwd.base.BaseView;
import com.dalterio.module.login.LoginPageManager;
import com.dalterio.module.login.contract.pwdlogin.PwdLoginPresenter;
import com.dalterio.module.login.contract.pwdlogin.PwdLoginView;
import com.dalterio.module.login.presenter.PasswordLoginPresenter;
import com.dalterio.module.track.TrackReporter;
import com.dalterio.module.track.DotConstants.DotConfig;

public class PwdPhoneLoginPage extends BaseView<PwdPhoneLoginPage> implements PwdLoginView {

    private TextView phoneLabel;
    private EditText pwdInput;
    private ImageButton eyeButton;
    private Button loginButton;
    private TextView authCodeLink;
    private TextView forgetPwdLink;
    /**
     * Shared static state that this page reads in two places: the label, when non-empty, and
     * presenter.login, where it is passed as is even if null.
     */
    public static String savedAccount;
    /**
     * Tracks whether the password is currently masked. The eye button flips it.
     */
    private boolean pwdHidden = true;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private PwdLoginPresenter presenter;

    public PwdPhoneLoginPage(Activity activity, LoginPageManager pageManager) {
        super(activity, pageManager);
        setPresenter(new PasswordLoginPresenter(this));
    }

    @Override
    protected void initContent() {
        presenter.onStart();

        if (!TextUtils.isEmpty(savedAccount)) {
            phoneLabel.setText(" " + savedAccount);
        }
        authCodeLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TrackReporter.trackSessionNode(activity, ActivityUtils.getAppId(activity), "sdkDot", "sdkDot", "click_password_login_verification_code", "", "", true, DotConfig.eventParams.get("click_password_login_verification_code"));
                dialog.replacePage("authcode");
            }
        });
        forgetPwdLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TrackReporter.trackSessionNode(activity, ActivityUtils.getAppId(activity), "sdkDot", "sdkDot", "click_password_login_forget", "", "", true, DotConfig.eventParams.get("click_password_login_forget"));
                // Hands the account to the find-password page so that its input starts pre-filled.
                FindPwdPage.pendingAccount = savedAccount;
                dialog.replacePage("find_pwd");
            }
        });

        // Each init resets the field to masked, so a page shown again does not keep a visible
        // password.
        pwdHidden = true;
        eyeButton.setImageResource(ResourceUtils.getDrawableId("rsdk_user_eyes_close", activity));
        pwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // Password input types can switch a TextView to a monospace font, so the default typeface
        // is set again after each input-type change.
        pwdInput.setTypeface(Typeface.DEFAULT);
        eyeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (pwdHidden) {
                    pwdHidden = false;
                    pwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    eyeButton.setImageResource(ResourceUtils.getDrawableId("rsdk_user_eyes_open", activity));
                } else {
                    pwdHidden = true;
                    pwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    eyeButton.setImageResource(ResourceUtils.getDrawableId("rsdk_user_eyes_close", activity));
                }

                pwdInput.setTypeface(Typeface.DEFAULT);
                // After the input type changes, the cursor is placed back at the end of the text.
                pwdInput.setSelection(pwdInput.getText().length());
            }
        });
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TrackReporter.trackSessionNode(activity, ActivityUtils.getAppId(activity), "sdkDot", "sdkDot", "click_password_login_login", "", "", true, DotConfig.eventParams.get("click_password_login_login"));
                // The keyboard is hidden only when FileUtils.isAvailable() returns true.
                if (FileUtils.isAvailable()) {
                    KeyboardUtils.hideKeyboard(activity, loginButton);
                }

                String password = pwdInput.getText().toString().trim();
                // A trimmed empty password shows an error and skips the presenter. Otherwise,
                // login starts and the loading state is shown.
                if (TextUtils.isEmpty(password)) {
                    showError("请输入您的密码！");
                } else {
                    presenter.login(savedAccount, password);
                    showLoadingState();
                }

            }
        });
    }

    @Override
    public PwdPhoneLoginPage release() {
        presenter.onStop();
        return super.release();
    }

    /**
     * Phone changes are ignored on this page.
     */
    @Override
    public void onPhoneChanged(String phone) {

    }

    /**
     * The closeDialog, resetState and onError overrides only forward to BaseView.
     */
    @Override
    public void closeDialog() {
        super.closeDialog();
    }

    @Override
    public void resetState() {
        super.resetState();
    }

    @Override
    public void onError(int code, String message) {
        super.onError(code, message);
    }

    @Override
    public void setPresenter(PwdLoginPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected View createContentView() {

        View view = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId("rsdk_user_pwd_phone_login_layout", activity), null);
        phoneLabel = view.findViewById(ResourceUtils.getViewId("rsdk_user_pwd_phone_login_phone_tv", activity));
        pwdInput = view.findViewById(ResourceUtils.getViewId("rsdk_user_pwd_phone_login_ra_pwd_et", activity));
        eyeButton = view.findViewById(ResourceUtils.getViewId("rsdk_user_pwd_phone_login_see_pwd_ibtn", activity));
        loginButton = view.findViewById(ResourceUtils.getViewId("rsdk_user_pwd_phone_login_ra_btn", activity));
        authCodeLink = view.findViewById(ResourceUtils.getViewId("rsdk_user_pwd_phone_login_btn_tv1", activity));
        forgetPwdLink = view.findViewById(ResourceUtils.getViewId("rsdk_user_pwd_phone_login_btn_tv2", activity));
        return view;
    }
}

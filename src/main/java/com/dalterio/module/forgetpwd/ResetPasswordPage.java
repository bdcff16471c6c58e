/*
 * Lets the user set a new password after the code check, entering it twice with an eye button per
 * field to show or hide it. Its phone, verifyToken, phoneAccountFlag and savedAccount statics are
 * filled by ForgetVerifyPage. Confirm checks both fields, sends phone, password and token to
 * setNewPassword, and remembers the password in a field. onPwdSetSuccess then saves that password
 * under savedAccount in both account stores and switches to the login page matching the current
 * page key. onPwdSetFailed shows the message and also reports the local input checks.
 */
package com.dalterio.module.forgetpwd;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalterio.framework.config.ActivityUtils;
import com.dalterio.framework.utils.FileUtils;
import com.dalterio.framework.utils.InputUtils;
import com.dalterio.framework.utils.KeyboardUtils;
import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.module.login.AccountStorage;
import com.dalterio.module.login.LoginPageManager;
import com.dalterio.module.login.model.AccountInfo;
import com.dalterio.module.login.contract.resetpwd.ResetPasswordPresenter;
import com.dalterio.module.login.contract.resetpwd.ResetPasswordView;
import com.dalterio.module.forgetpwd.base.BaseView;
import com.dalterio.module.login.presenter.ResetPasswordPresenterImpl;
import com.dalterio.module.login.data.AccountStore;
import com.dalterio.module.track.TrackReporter;
import com.dalterio.module.track.DotConstants.DotConfig;

public class ResetPasswordPage extends BaseView<ResetPasswordPage> implements ResetPasswordView {

    private ResetPasswordPresenter presenter;
    private EditText oldPwdEdit;
    private EditText newPwdEdit;
    private TextView titleText;
    private Button confirmButton;
    private ImageButton oldEyeButton;
    private ImageButton newEyeButton;
    private ImageView oldPwdIcon;
    private ImageView newPwdIcon;

    /**
     * Whether each field currently shows its text; initContent resets both to false.
     */
    private boolean oldPwdVisible = false;
    private boolean newPwdVisible = false;
    /**
     * Password sent by the last confirm click, kept so onPwdSetSuccess can store it.
     */
    private String newPassword = null;

    public static String phone = null;
    public static boolean forgotPwdFlag=false;
    public static String verifyToken = null;
    public static String phoneAccountFlag = null;

    /**
     * Account name saved with the new password on success; ForgetVerifyPage fills it from the name
     * entered on the account page.
     */
    public static String savedAccount = null;

    public ResetPasswordPage(Activity activity, LoginPageManager accountPageManager) {
        super(activity, accountPageManager);
        setPresenter(new ResetPasswordPresenterImpl(this));
    }

    @Override
    protected void initContent() {
        presenter.onStart();
        // The title names the account by its masked phone.
        titleText.setText("正在设置账号 " + FileUtils.maskPhone(phone) + " 的密码");
        // Each password icon takes its selected drawable while its field has focus and the plain
        // one otherwise.
        newPwdEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    newPwdIcon.setImageResource(ResourceUtils.getDrawableId("rsdk_user_pwd_select", activity));
                } else {
                    newPwdIcon.setImageResource(ResourceUtils.getDrawableId("rsdk_user_pwd", activity));
                }
            }
        });
        oldPwdEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    oldPwdIcon.setImageResource(ResourceUtils.getDrawableId("rsdk_user_pwd_select", activity));
                } else {
                    oldPwdIcon.setImageResource(ResourceUtils.getDrawableId("rsdk_user_pwd", activity));
                }
            }
        });
        // Every setup starts with both fields hidden: flags false, password input type and
        // closed-eye icons.
        oldPwdVisible = false;
        newPwdVisible = false;
        InputUtils.setHint(oldPwdEdit, 11,
                activity.getResources().getString(ResourceUtils.getStringId("rsdk_user_pwd_setting_old_pwd_hint", activity)));
        InputUtils.setHint(newPwdEdit, 11,
                activity.getResources().getString(ResourceUtils.getStringId("rsdk_user_pwd_setting_pwd_hint", activity)));

        oldPwdEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        // Setting a password input type can switch the EditText to a monospace font, so the
        // default typeface is set back after each type change.
        oldPwdEdit.setTypeface(Typeface.DEFAULT);
        oldEyeButton.setImageResource(ResourceUtils.getDrawableId("rsdk_user_eyes_close", activity));

        newPwdEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        newPwdEdit.setTypeface(Typeface.DEFAULT);
        newEyeButton.setImageResource(ResourceUtils.getDrawableId("rsdk_user_eyes_close", activity));
        // 显示旧密码
        oldEyeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles between the hidden and visible password types and swaps the eye icon.
                // After the type change the cursor is put back at the end of the text.
                if (oldPwdVisible) {
                    oldPwdVisible = false;
                    oldPwdEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    oldEyeButton.setImageResource(ResourceUtils.getDrawableId("rsdk_user_eyes_close", activity));

                } else {
                    oldPwdVisible = true;
                    oldPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    oldEyeButton.setImageResource(ResourceUtils.getDrawableId("rsdk_user_eyes_open", activity));

                }
                oldPwdEdit.setTypeface(Typeface.DEFAULT);
                oldPwdEdit.setSelection(oldPwdEdit.getText().length());

            }
        });
        // 显示新密码
        newEyeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle as the first field, applied to the second field with its own flag
                // and icon.
                if (newPwdVisible) {
                    newPwdVisible = false;
                    newPwdEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    newEyeButton.setImageResource(ResourceUtils.getDrawableId("rsdk_user_eyes_close", activity));

                } else {
                    newPwdVisible = true;
                    newPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    newEyeButton.setImageResource(ResourceUtils.getDrawableId("rsdk_user_eyes_open", activity));

                }
                newPwdEdit.setTypeface(Typeface.DEFAULT);
                newPwdEdit.setSelection(newPwdEdit.getText().length());
            }
        });
        // 提交重置密码
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden only when FileUtils.shouldHideKeyboard allows it.
                if(FileUtils.shouldHideKeyboard()){
                    KeyboardUtils.hideKeyboard(activity, confirmButton);
                }
                TrackReporter.trackSessionNode(activity, ActivityUtils.getUid(activity), "sdkDot", "sdkDot",
                        "click_forget_setup_revise", "", "", true,
                        DotConfig.eventMap.get("click_forget_setup_revise"));
                // Both values are trimmed, so "  abc123 " is checked and sent as "abc123".
                String oldPassword = oldPwdEdit.getText().toString().trim();
                String newPassword = newPwdEdit.getText().toString().trim();

                // Checks run in order and stop at the first failure, which is reported through
                // onPwdSetFailed without sending any request. They catch an empty first field, an
                // empty second field, then a mismatch such as "abc123" against "abc124".
                if (TextUtils.isEmpty(oldPassword)) {
                    onPwdSetFailed("请输入您的新密码！");
                    return;
                }
                if (TextUtils.isEmpty(newPassword)) {
                    onPwdSetFailed("请再次输入您的密码！");
                    return;
                }
                if (!oldPassword.equals(newPassword)) {
                    onPwdSetFailed("两次输入的密码不一致！");
                    return;
                }
                // Either page key makes the same setNewPassword call with phone, the first field's
                // value and verifyToken.
                if (dialog.currentPage.equals("pwdSet_phone")) {
                    presenter.setNewPassword(phone, oldPassword, verifyToken);
                } else{
                    presenter.setNewPassword(phone, oldPassword, verifyToken);
                }
                // Stores the sent value in the field. It is qualified with ResetPasswordPage.this
                // because the local newPassword hides the field.
                ResetPasswordPage.this.newPassword = oldPassword;
                showLoadingState();
            }
        });
    }

    @Override
    public ResetPasswordPage release() {
        // Stops the presenter before the base class releases the page, pairing the onStart call in
        // initContent.
        presenter.onStop();
        return super.release();
    }

    @Override
    protected View createContentView() {
        // initContent attaches its listeners to the widgets bound here, so this method has to run
        // first.
        View contentView = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId("rsdk_user_find_pwd_setting_layout", activity), null);
        titleText = contentView.findViewById(ResourceUtils.getViewId("rsdk_user_fps_title_tv", activity));
        oldPwdIcon = (ImageView) contentView.findViewById(ResourceUtils.getViewId("rsdk_user_fps_user_name_img", activity));
        newPwdIcon = (ImageView) contentView.findViewById(ResourceUtils.getViewId("rsdk_user_fps_see_pwd_img", activity));
        oldPwdEdit = (EditText) contentView.findViewById(ResourceUtils.getViewId("rsdk_user_fps_old_et", activity));
        newPwdEdit = (EditText) contentView.findViewById(ResourceUtils.getViewId("rsdk_user_fps_phone_pwd_et", activity));
        oldEyeButton = (ImageButton) contentView.findViewById(ResourceUtils.getViewId("rsdk_user_fps_see_old_ibtn", activity));
        newEyeButton = (ImageButton) contentView.findViewById(ResourceUtils.getViewId("rsdk_user_fps_see_pwd_ibtn", activity));
        confirmButton = (Button) contentView.findViewById(ResourceUtils.getViewId("rsdk_user_fps_confirm_btn", activity));
        return contentView;
    }

    @Override
    public void setPresenter(ResetPasswordPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onPwdSetSuccess(String msg) {
        showError(msg);
        // 更新账号列表中的密码
        AccountInfo accountInfo = new AccountInfo();
        // The saved entry uses savedAccount as both account and name, the password remembered at
        // confirm, and auto-login off. It is written to both AccountStore and AccountStorage.
        accountInfo.setAccount(savedAccount);
        accountInfo.setName(savedAccount);
        accountInfo.setPassword(newPassword);
        accountInfo.setAutoLogin(false);
        AccountStore.saveAccount(activity, accountInfo);
        AccountStorage.updateSavedAccount(activity, accountInfo);

        TrackReporter.trackSessionNode(activity, ActivityUtils.getUid(activity), "sdkDot", "sdkDot",
                "revise_forget_setup_done", "", "", true,
                DotConfig.eventMap.get("revise_forget_setup_done"));
        // "pwdSet_phone" returns to the "pwd_phone_login" page; any other key goes to
        // "rastar_login".
        if (dialog.currentPage.equals("pwdSet_phone")) {
            dialog.showPage("pwd_phone_login");
        } else {
            dialog.showPage("rastar_login");
        }
    }

    @Override
    public void onPwdSetFailed(String msg) {
        // Also shows the local validation messages raised by the confirm click.
        showError(msg);
    }
}

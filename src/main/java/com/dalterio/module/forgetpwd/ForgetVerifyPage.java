/*
 * Lets the user enter the SMS code for a password reset and passes the resulting token on to
 * ResetPasswordPage. Its phone, account and accountName statics are filled by ForgetAccountPage.
 * initContent starts a 60-second resend countdown, shows the masked phone and sends the full code
 * to resetPassword. Presenter callbacks restart the countdown when a code is sent and clear the
 * boxes on a wrong code. On success they copy the token and account data into ResetPasswordPage
 * statics before switching page by the current page key.
 */
package com.dalterio.module.forgetpwd;

import android.app.Activity;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dalterio.framework.config.ActivityUtils;
import com.dalterio.framework.utils.FileUtils;
import com.dalterio.framework.utils.KeyboardUtils;
import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.framework.view.verification.OnInputListener;
import com.dalterio.framework.view.verification.SplitEditText;
import com.dalterio.module.datacollect.config.DataCollectConfig;
import com.dalterio.module.login.LoginPageManager;
import com.dalterio.module.login.contract.verify.FindPwdContract;
import com.dalterio.module.login.contract.verify.VerifyCodeView;
import com.dalterio.module.forgetpwd.base.BaseView;
import com.dalterio.module.login.presenter.FindPwdPresenter;
import com.dalterio.module.track.TrackReporter;
import com.dalterio.module.track.DotConstants.DotConfig;

public class ForgetVerifyPage extends BaseView<ForgetVerifyPage> implements VerifyCodeView {
    private SplitEditText codeInput = null;
    private TextView resendText = null;
    private TextView phoneText = null;
    private FindPwdContract presenter = null;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Target of both resend and resetPassword; while it is empty, the resend click does nothing.
     */
    public static String phone = null;

    public static String verifyToken = null;
    public static String account = null;
    public static String accountName = null;
    /**
     * Counts 60 seconds in 1-second ticks. While it runs, the resend label shows the seconds left
     * in grey and stays disabled; onFinish re-enables it with its normal text in red.
     */
    private CountDownTimer resendTimer = new CountDownTimer(60 * 1000, 1000) {
        @Override
        public void onTick(long l) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Integer division of the remaining milliseconds, so 59400 ms left shows "59
                    // S".
                    resendText.setText((l / 1000) + " S");
                    resendText.setTextColor(Color.parseColor("#8B8B8B"));
                }
            });
        }

        @Override
        public void onFinish() {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    resendTimer.cancel();
                    resendText.setEnabled(true);
                    resendText.setText(activity.getString(ResourceUtils.getStringId("rsdk_authcode_layout_tips_tv1", activity)));
                    resendText.setTextColor(Color.parseColor("#ffe30012"));
                }
            });

        }
    };

    public ForgetVerifyPage(Activity activity, LoginPageManager accountPageManager) {
        super(activity, accountPageManager);
        setPresenter(new FindPwdPresenter(this));
    }

    @Override
    public void onVerifyFailed(String msg) {
        // 验证码错误，清空输入框
        showError(msg);
        // Clearing the split boxes lets a fresh code be typed from the first box.
        codeInput.getText().clear();
    }

    @Override
    protected void initContent() {
        presenter.onStart();
        // Each setup disables resend and restarts the countdown from 60; cancelling first drops
        // any countdown still running from an earlier showing.
        resendText.setEnabled(false);
        resendTimer.cancel();
        resendTimer.start();
        resendText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // With no phone the click returns before tracking or sending anything.
                if (TextUtils.isEmpty(phone)) {
                    return;
                }
                TrackReporter.trackSessionNode(activity, ActivityUtils.getUid(activity), "sdkDot", "sdkDot",
                        "click_forget_verification_code_login_resend", "", "", true,
                        DotConfig.eventMap.get("click_forget_verification_code_login_resend"));
                DataCollectConfig.module = "login";
                DataCollectConfig.action="forgetPwd";
                DataCollectConfig.path="login-forgetPwd-sms";
                // The countdown is not restarted here; onCodeSent restarts it when the presenter
                // reports the code as sent.
                presenter.sendFindPwdCode(phone);
                showLoadingState();
            }
        });
        // The phone is shown only in its masked form.
        phoneText.setText(FileUtils.maskPhone(phone));
        codeInput.setOnInputListener(new OnInputListener() {
            @Override
            public void onInputFinished(String code) {
                KeyboardUtils.hideKeyboard(activity, codeInput);
                TrackReporter.trackSessionNode(activity, ActivityUtils.getUid(activity), "sdkDot", "sdkDot",
                        "input_forget_verification_code_login_five", "", "", true,
                        DotConfig.eventMap.get("input_forget_verification_code_login_five"));
                // Runs once every box of the split input is filled. The phone is passed as the phone and
                // as the account.
                presenter.resetPassword(phone, code, phone, "mobile");
                showLoadingState();
            }

            @Override
            public void onInputChanged(String code) {

            }
        });
    }

    @Override
    protected View createContentView() {
        View contentView = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId("rsdk_user_find_pwd_verify_layout", activity), null);
        phoneText = contentView.findViewById(ResourceUtils.getViewId("rsdk_user_pwd_verify_layout_phone_tv", activity));
        codeInput = contentView.findViewById(ResourceUtils.getViewId("rsdk_pwd_verify_layout_ed", activity));
        resendText = contentView.findViewById(ResourceUtils.getViewId("rsdk_pwd_verify_layout_tips_tv1", activity));
        return contentView;
    }

    @Override
    public ForgetVerifyPage release() {
        presenter.onStop();
        // Cancels the countdown on release so it stops posting updates to this page's label.
        resendTimer.cancel();
        return super.release();
    }

    @Override
    public void setPresenter(FindPwdContract presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onCodeSent(String message) {
        showError(message);
        // A sent code disables resend again and restarts the 60-second countdown.
        resendText.setEnabled(false);
        resendTimer.cancel();
        resendTimer.start();
    }

    @Override
    public void onVerifySuccess(String verifyToken, String msg) {
        showError(msg);
        TrackReporter.trackSessionNode(activity, ActivityUtils.getUid(activity), "sdkDot", "sdkDot",
                "input_forget_verification_code_login_five_success", "", "", true,
                DotConfig.eventMap.get("input_forget_verification_code_login_five_success"));
        // Passes the token, the phone stored as account and the entered account name to
        // ResetPasswordPage, and stops the countdown because the code has been accepted.
        ResetPasswordPage.verifyToken = verifyToken;
        ResetPasswordPage.phoneAccountFlag = account;
        ResetPasswordPage.savedAccount = accountName;
        resendTimer.cancel();
        ResetPasswordPage.phone = phone;
        // The next page follows the current key: "pwdCheck_phone" leads to "pwdSet_phone" and
        // "pwdCheck_rastar" leads to "pwdSet_rastar"; with any other key the page stays.
        if (dialog.currentPage.equals("pwdCheck_phone")) {
            dialog.showPage("pwdSet_phone");
        } else if (dialog.currentPage.equals("pwdCheck_rastar")) {
            dialog.showPage("pwdSet_rastar");
        }
    }

    @Override
    public void onSendFailed(String msg) {
        showError(msg);
        // A failed send re-enables resend at once with its normal text so the user can try again.
        resendText.setEnabled(true);
        if (activity != null) {
            resendText.setText(activity.getString(ResourceUtils.getStringId("rsdk_authcode_layout_tips_tv1", activity)));
        }
    }
}

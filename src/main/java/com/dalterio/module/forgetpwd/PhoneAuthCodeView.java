/*
 * Shows the page where a texted code is entered to log in with a phone number. The static phone
 * and state fields must be set before initContent, which reads them: it starts the 60-second
 * resend countdown at once when state says the code was sent, shows the number, and sends the
 * finished code to the presenter's verifyCodeLogin. The VerifyCodePresenter answers through
 * onCodeSent, onSendFailed and onError, which restart the countdown, re-enable resend or clear the
 * entered code. A frozen-account error code opens a dialog that can request unfreezing or end the
 * login flow.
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
import com.dalterio.framework.http.ApiResponse;
import com.dalterio.framework.http.JsonCallback;
import com.dalterio.framework.utils.KeyboardUtils;
import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.framework.utils.ToastUtils;
import com.dalterio.framework.view.verification.OnInputListener;
import com.dalterio.framework.view.verification.SplitEditText;
import com.dalterio.module.common.ConfirmDialog2;
import com.dalterio.module.common.api.UnfreezeApi;
import com.dalterio.module.datacollect.config.DataCollectConfig;
import com.dalterio.module.login.LoginManager;
import com.dalterio.module.login.LoginPageManager;
import com.dalterio.module.login.contract.phone.PhoneActions;
import com.dalterio.module.login.contract.phone.PhoneView;
import com.dalterio.module.forgetpwd.base.BaseView;
import com.dalterio.module.login.presenter.VerifyCodePresenter;
import com.dalterio.module.track.TrackReporter;
import com.dalterio.module.track.DotConstants.DotConfig;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机号验证码登录页面
 */
public class PhoneAuthCodeView extends BaseView<PhoneAuthCodeView> implements PhoneView {

    private SplitEditText codeInput;
    private TextView phoneTextView;
    private TextView resendButton;
    private TextView tipsTextView;
    private TextView tipsTitle;

    /**
     * The handler is bound to the main looper, and the timer callbacks post their widget updates
     * through it so that those updates run on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * These fields are static, so every instance shares them. phone is read by initContent, the
     * resend tap, the password-login switch and the unfreeze request.
     */
    public static String phone;
    public static String token;
    /**
     * initContent compares state with stateSuccess by calling state.equals, so state must be
     * non-null before the page is built.
     */
    public static String stateSuccess = "state_success";
    public static String stateFail = "state_fail";
    public static String state;


    private PhoneActions presenter;

    /**
     * One timer counts 60 seconds in 1-second ticks, and each cancel-then-start restarts the full
     * minute. Each tick shows whole seconds left in grey; for example, 59400 ms divided by 1000
     * shows "59 S". onFinish re-enables the button and restores the resend text in red.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (null != resendButton) {
                        resendButton.setText(millisUntilFinished / 1000 + " S");
                        resendButton.setTextColor(Color.parseColor("#8B8B8B"));
                    }

                }
            });
        }

        @Override
        public void onFinish() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    countDownTimer.cancel();
                    if (null != resendButton && null != activity) {
                        resendButton.setEnabled(true);
                        resendButton.setText(activity.getString(ResourceUtils.getStringId("rsdk_authcode_layout_tips_tv1",
                                activity)));
                        resendButton.setTextColor(Color.parseColor("#ffe30012"));
                    }
                }
            });
        }
    };

    public PhoneAuthCodeView(Activity context, LoginPageManager pageManager) {
        super(context, pageManager);
        setPresenter(new VerifyCodePresenter(this));
    }

    @Override
    protected void initContent() {
        presenter.onStart();

        // 输入验证码，监听回调，判断是否输入圆满
        codeInput.setOnInputListener(new OnInputListener() {
            // SplitEditText calls this once the code is complete. The keyboard is hidden, the
            // entry is logged, and the static phone and the code are sent with an empty third
            // argument.
            @Override
            public void onInputFinished(String input) {
                KeyboardUtils.hideKeyboard(activity, codeInput);
                TrackReporter.trackSessionNode(activity, ActivityUtils.getPageName(activity),
                        "sdkDot", "sdkDot", "input_verification_code_login_five", "", "", true,
                        DotConfig.dotEvents.get("input_verification_code_login_five"));
                // 进行手机号+验证码登录验证
                presenter.verifyCodeLogin(phone, input, "");
            }

            @Override
            public void onInputChanged(String input) {
            }
        });

        // 验证码已发送成功时，进入界面就开始计时
        if (state.equals(stateSuccess)) {
            // The countdown starts on entry only when the earlier send succeeded, and resend is
            // disabled meanwhile. Otherwise resend can be tapped right away.
            TrackReporter.trackSessionNode(activity, ActivityUtils.getPageName(activity),
                    "sdkDot", "sdkDot", "sent_verification_code", "", "", true,
                    DotConfig.dotEvents.get("sent_verification_code"));

            resendButton.setEnabled(false);
            countDownTimer.cancel();
            countDownTimer.start();
        }

        phoneTextView.setText(" " + phone);

        // 设置重发验证码
        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no phone number a tap does nothing at all: no event and no request.
                if (TextUtils.isEmpty(phone)) {
                    return;
                }

                TrackReporter.trackSessionNode(activity, ActivityUtils.getPageName(activity),
                        "sdkDot", "sdkDot", "click_verification_code_login_resend", "", "", true,
                        DotConfig.dotEvents.get("click_verification_code_login_resend"));

                // The shared DataCollectConfig fields are set before the request, so this resend
                // is always recorded as a phone SMS login.
                DataCollectConfig.action = "login";
                DataCollectConfig.loginType = "phone";
                DataCollectConfig.loginMethod = "login-phone-sms";
                presenter.sendVerifyCode(phone);
                showLoadingState();
            }
        });

        // 设置跳转到账号密码登录，
        tipsTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackReporter.trackSessionNode(activity, ActivityUtils.getPageName(activity),
                        "sdkDot", "sdkDot", "click_verification_code_login_password", "", "",
                        true, DotConfig.dotEvents.get(
                                "click_verification_code_login_password"));

                // The phone number is stored in PwdPhoneLoginPage.savedAccount when present, and
                // then the page is swapped for the password login page.
                if (!TextUtils.isEmpty(phone)) {
                    PwdPhoneLoginPage.savedAccount = phone;
                }

                dialog.replacePage("pwd_phone_login");
            }
        });
    }

    @Override
    public void onSendFailed(String message) {
        // A failed send re-enables resend at once without starting the countdown. The resend label
        // is restored when activity is set.
        showError(message);
        resendButton.setEnabled(true);
        if (null != activity) {
            resendButton.setText(activity.getString(ResourceUtils.getStringId("rsdk_authcode_layout_tips_tv1",
                    activity)));
        }
    }

    @Override
    public void closeDialog() {
        super.closeDialog();
    }

    @Override
    public void onCodeSent(String message) {
        // The server message is shown through showError, then resend is disabled and the countdown
        // restarts from 60.
        showError(message);
        resendButton.setEnabled(false);
        countDownTimer.cancel();
        countDownTimer.start();
    }

    @Override
    public void onError(int code, String msg) {
        // This code is handled entirely here. The base onError is skipped and the entered code is
        // kept.
        if (code == 600010) {        // 账号被冻结时弹框提示解冻
            // With no activity, nothing is shown, and the base error handling is also skipped for
            // this code.
            if (activity == null) {
                return;
            }

            // 弹出弹框提示去解冻
            ConfirmDialog2 frozenDialog = new ConfirmDialog2(activity, new ConfirmDialog2.ConfirmCallback() {
                @Override
                public void onConfirm() {
                    // Confirming sends the unfreeze request for the static phone number. A failure
                    // shows the server message through showError.
                    UnfreezeApi.unfreeze(activity, PhoneAuthCodeView.phone, new JsonCallback() {
                        @Override
                        public void onBusinessSuccess(ApiResponse response) throws JSONException, UnsupportedEncodingException {
                            if (activity == null) {
                                // released while the request was out: no page to clear
                                return;
                            }
                            // 解冻成功后toast提示，并清空验证码
                            ToastUtils.showShort(activity,activity.getString(ResourceUtils.getStringId(
                                    "rsdk_unfreeze_account_tips_platform_success", activity)));

                            codeInput.getText().clear();
                        }

                        @Override
                        public void handleFail(int code, String msg) {
                            showError(msg);
                        }
                    });
                }

                @Override
                public void onCancel() {
                    // Cancelling ends the flow as a failure. The login callback or the switch
                    // callback gets the message, chosen by the dialog's loginMode, and then the
                    // dialog is dismissed.
                    if (dialog.getCallback().loginMode) {
                        LoginManager.getInstance().getLoginCallback().onFailed("用户退出登录");
                    } else {
                        LoginManager.getInstance().getSwitchCallback().onFailed("用户退出登录");
                    }

                    if (null != dialog) {
                        dialog.getCallback().dismiss();
                    }
                }
            });
            frozenDialog.setMessage(msg).show();
            return;
        }

        // Every other code goes to the base handler and then clears the entered code, so a new
        // code can be typed.
        super.onError(code, msg);
        codeInput.getText().clear();
    }

    @Override
    public void setPresenter(PhoneActions presenter) {
        this.presenter = presenter;
    }

    @Override
    protected View createContentView() {
        View rootView = LayoutInflater.from(activity).inflate(
                ResourceUtils.getLayoutId("rsdk_user_authcode_layout", activity), null);
        tipsTitle = rootView.findViewById(ResourceUtils.getViewId("rsdk_user_authcode_layout_tv1", activity));
        phoneTextView = rootView.findViewById(ResourceUtils.getViewId("rsdk_user_authcode_layout_phone_tv", activity));
        codeInput = rootView.findViewById(ResourceUtils.getViewId("rsdk_authcode_layout_ed", activity));
        resendButton = rootView.findViewById(ResourceUtils.getViewId("rsdk_authcode_layout_tips_tv1", activity));
        tipsTextView = rootView.findViewById(ResourceUtils.getViewId("rsdk_authcode_layout_tips_tv2", activity));

        // The link is INVISIBLE rather than GONE, so it keeps its space in the layout. An
        // invisible view gets no taps, so its click listener fires only if something shows the
        // link.
        tipsTextView.setVisibility(View.INVISIBLE);

        return rootView;
    }

    @Override
    public PhoneAuthCodeView release() {
        // The timer is cancelled here so that no tick or finish callback posts a widget update
        // after release.
        presenter.onStop();

        countDownTimer.cancel();
        return super.release();
    }

    @Override
    public void resetState(){
        super.resetState();
    }

    @Override
    public void checkAccountId(String userId) {
        // The lookup is sent only when activity is set. A 200 reply with a body is parsed as JSON,
        // a parse error is printed, and failures are ignored.
        if (activity == null) {
            return;
        }

        // 查询账号id
        TrackReporter.trackReportError(activity, new JsonCallback() {
            @Override
            public void onBusinessSuccess(ApiResponse response) {
                if (200 == response.code && !TextUtils.isEmpty(response.body)) {
                    try {
                        new JSONObject(response.body).has("id");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            @Override
            public void handleFail(int code, String msg) {

            }
        });
    }
}

/*
 * Collects a user's real name and ID number (plus, when SdkConfig.verifyMode is "2", a phone
 * number and SMS code) and submits them to the real-name service. onCreateView inflates the layout
 * by resource name and sets cancel rules from the forced flag; setUiBeforeShow then wires focus,
 * text and click listeners and shows the phone rows only in mode 2. In mode 2 the code button
 * first checks the name/ID/phone through verifyIdentity, then requestSmsCode sends the SMS and
 * starts a 60-second countdown. The verify button calls verifyIdentityWithPhone; on success it
 * updates shared SdkConfig flags, dismisses the dialog, runs checkMinorAge, and either logs out or
 * notifies the callback. Network results that touch views are posted to a main-looper handler.
 */
package com.dalterio.module.common;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalterio.framework.config.ActivityUtils;
import com.dalterio.framework.http.ApiResponse;
import com.dalterio.framework.http.JsonCallback;
import com.dalterio.framework.utils.InputUtils;
import com.dalterio.framework.utils.JsonUtils;
import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.framework.utils.ToastUtils;
import com.dalterio.framework.view.dialog.BaseDialog;
import com.dalterio.module.common.api.UnfreezeApi;
import com.dalterio.module.floatwindow.FloatWindowManager;
import com.dalterio.module.login.api.AccountApi;
import com.dalterio.module.login.LoginManager;
import com.dalterio.module.login.config.SdkConfig;
import com.dalterio.module.online.OnLineManager;
import com.dalterio.module.track.TrackReporter;
import com.dalterio.module.track.DotConstants.DotConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Modal real-name dialog whose close button either dismisses it (optional mode) or logs the user
 * out (forced mode).
 */
public class IdVerifyDialog extends BaseDialog<IdVerifyDialog> {

    //强制实名认证
    private boolean forced = false;
    /**
     * Called when the dialog is cancelled by back, closed in optional mode, or after a successful
     * submission unless the server denies login; the forced close path and the login-denied path
     * never call it.
     */
    private VerifyCallback callback;

    private RelativeLayout contentLayout;
    private ImageButton closeButton;
    private EditText nameInput;
    private ImageView nameIcon;
    private ImageButton nameClearButton;
    private EditText idInput;
    private ImageView idIcon;
    private ImageButton idClearButton;
    private Button verifyButton;
    private RelativeLayout phoneLayout;
    private EditText phoneInput;
    private ImageView phoneIcon;
    private ImageButton phoneClearButton;
    private RelativeLayout authcodeLayout;
    private EditText authcodeInput;
    private ImageView authcodeIcon;
    private Button authcodeButton;
    private TextView noticeText;

    /**
     * Bound to the main looper so that UI updates coming from network callbacks and countdown
     * ticks run on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public interface VerifyCallback {

        //实名认证弹窗关闭或认证完成
        void onClosed();
    }

    /**
     * forced decides both cancelability and what the close button does; callback may be null, and
     * every use checks for that.
     */
    public IdVerifyDialog(Context context, boolean forced, VerifyCallback callback) {
        super(context, true);
        this.forced = forced;
        this.callback = callback;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Stops a running countdown so it no longer rewrites the code button after the dialog is
        // gone.
        countDownTimer.cancel();
    }

    @Override
    public View onCreateView() {
        // Every layout, view, string and drawable is looked up by name through ResourceUtils
        // rather than by generated R ids, so the names here must match the resources exactly.
        View v = LayoutInflater.from(mContext).inflate(ResourceUtils.getLayoutId("rsdk_common_id_verify_layout", mContext), null);
        contentLayout = v.findViewById(ResourceUtils.getViewId("rsdk_common_iv_content_rl", mContext));
        closeButton = v.findViewById(ResourceUtils.getViewId("rsdk_common_iv_btn_close_or_switch", mContext));
        nameInput = v.findViewById(ResourceUtils.getViewId("rsdk_common_vi_name_input_et", mContext));
        nameIcon = v.findViewById(ResourceUtils.getViewId("rsdk_common_vi_name_icon_img", mContext));
        nameClearButton = v.findViewById(ResourceUtils.getViewId("rsdk_common_vi_name_clear_ibtn", mContext));
        idInput = v.findViewById(ResourceUtils.getViewId("rsdk_common_vi_id_input_et", mContext));
        // The visible-password variation gives a plain-text keyboard without suggestions or
        // autocorrect for the ID number.
        idInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        // Password variations make TextView use a monospace font; resetting the typeface keeps the
        // ID field in the same font as the other inputs.
        idInput.setTypeface(Typeface.DEFAULT);
        idIcon = v.findViewById(ResourceUtils.getViewId("rsdk_common_vi_id_icon_img", mContext));
        idClearButton = v.findViewById(ResourceUtils.getViewId("rsdk_common_vi_id_clear_ibtn", mContext));
        verifyButton = v.findViewById(ResourceUtils.getViewId("rsdk_common_vi_verify_now_btn", mContext));
        phoneLayout = v.findViewById(ResourceUtils.getViewId("rsdk_common_vi_phone_rl", mContext));
        phoneInput = v.findViewById(ResourceUtils.getViewId("rsdk_common_vi_phone_input_et", mContext));
        phoneClearButton = v.findViewById(ResourceUtils.getViewId("rsdk_common_vi_phone_clear_ibtn", mContext));
        phoneIcon = v.findViewById(ResourceUtils.getViewId("rsdk_common_vi_phone_icon_img", mContext));
        authcodeLayout = v.findViewById(ResourceUtils.getViewId("rsdk_common_vi_authcode_rl", mContext));
        authcodeInput = v.findViewById(ResourceUtils.getViewId("rsdk_common_vi_authcode_input_et", mContext));
        authcodeButton = v.findViewById(ResourceUtils.getViewId("rsdk_fw_authcode_btn", mContext));
        authcodeIcon = v.findViewById(ResourceUtils.getViewId("rsdk_common_vi_authcode_icon_img", mContext));
        noticeText = v.findViewById(ResourceUtils.getViewId("rsdk_common_iv_notice_tv", mContext));
        // The notice text from the layout is copied into a builder so that one substring can be
        // coloured without touching the layout resource.
        CharSequence ss = noticeText.getText();
        SpannableStringBuilder s = new SpannableStringBuilder();
        s.append(ss);
        try {
            String keyword = mContext.getResources().getString(ResourceUtils.getStringId("rsdk_common_id_verify_notice_notification", mContext));
            // If the keyword string does not occur in the notice, indexOf returns -1 and setSpan
            // throws; the catch below swallows it and the notice is shown uncoloured.
            s.setSpan(new ForegroundColorSpan(0xffff0000),
                    s.toString().indexOf(keyword),
                    s.toString().indexOf(keyword) + keyword.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }catch (Exception e){
            e.printStackTrace();
        }
        // Lets any clickable spans in the notice respond to taps.
        noticeText.setMovementMethod(LinkMovementMethod.getInstance());
        noticeText.setText(s);

        // Outside taps never close the dialog; back can cancel it only when verification is
        // optional.
        this.setCanceledOnTouchOutside(false);
        if (this.forced) {
            setCancelable(false);
        } else {
            setCancelable(true);
        }
        // Fires only for a cancel (back press while cancelable), not for dismiss(), so the
        // close-button and success paths call the callback themselves.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (callback != null) {
                    callback.onClosed();
                }
            }
        });

        return v;
    }

    @Override
    public void setUiBeforeShow() {
        // Each input is given the same numeric argument and a localized hint fetched by
        // string-resource name.
        InputUtils.setupInput(nameInput, 11, mContext.getResources().getString(ResourceUtils.getStringId("rsdk_common_please_input_your_name", mContext)));
        InputUtils.setupInput(idInput, 11, mContext.getResources().getString(ResourceUtils.getStringId("rsdk_common_please_input_your_id_number", mContext)));
        InputUtils.setupInput(phoneInput, 11, mContext.getResources().getString(ResourceUtils.getStringId("rsdk_common_please_input_your_phone_number", mContext)));
        InputUtils.setupInput(authcodeInput, 11, mContext.getResources().getString(ResourceUtils.getStringId("rsdk_fw_please_input_phone_code", mContext)));

        //关闭按钮
        closeButton.setVisibility(View.VISIBLE);
        // In forced mode the close button shows a switch-account icon because closing logs the
        // user out instead of skipping verification.
        if (forced) {
            //强制实名认证，关闭时，相当于切换账号
            closeButton.setImageResource(ResourceUtils.getDrawableId("rsdk_user_switch", mContext));
        } else {
            closeButton.setImageResource(ResourceUtils.getDrawableId("rsdk_common_close_icon", mContext));
        }
        //设置监听
        if (forced) {
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reports the logout click, dismisses, then asks LoginManager to broadcast
                    // logout; the callback is deliberately not invoked here.
                    TrackReporter.report(mContext, ActivityUtils.getUserId(mContext), "sdkDot", "sdkDot", "ball_real_button_logout_new", "", SdkConfig.appId, true,
                            DotConfig.dotMap.get("ball_real_button_logout_new"));
                    dismiss();
                    LoginManager.getInstance().notifyLogout();
                }
            });
        } else {
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Optional mode: the callback is told before dismissing, so a listener sees
                    // the close while the dialog is still showing.
                    TrackReporter.report(mContext, ActivityUtils.getUserId(mContext), "sdkDot", "sdkDot", "ball_real_button_close_new", "", SdkConfig.appId, true,
                            DotConfig.dotMap.get("ball_real_button_close_new"));
                    if (callback != null) {
                        callback.onClosed();
                    }
                    dismiss();
                }
            });
        }
        //姓名
        nameInput.setInputType(InputType.TYPE_CLASS_TEXT);
        // Fields are cleared each time the UI is set up, so reopening the dialog starts empty.
        nameInput.getText().clear();
        nameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    nameIcon.setImageResource(ResourceUtils.getDrawableId("rsdk_fw_user_select", mContext));
                    nameClearButton.setVisibility(View.VISIBLE);
                } else {
                    nameIcon.setImageResource(ResourceUtils.getDrawableId("rsdk_fw_user", mContext));
                    nameClearButton.setVisibility(View.GONE);
                }
            }
        });
        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The verify button is enabled only when every required field is non-empty; in
                // mode "2" that is all four fields, otherwise just name and ID. Example: name "A",
                // ID "1", empty phone in mode 2 leaves it disabled.
                if (SdkConfig.verifyMode.equals("2")) {
                    if (nameInput.getText().length() == 0 || idInput.getText().length() == 0 || phoneInput.getText().length() == 0 || authcodeInput.getText().length() == 0) {
                        verifyButton.setEnabled(false);
                    } else {
                        verifyButton.setEnabled(true);
                    }
                } else {
                    if (nameInput.getText().length() == 0 || idInput.getText().length() == 0) {
                        verifyButton.setEnabled(false);
                    } else {
                        verifyButton.setEnabled(true);
                    }
                }
                // The clear button reappears on every edit, including one that empties the field,
                // so it stays visible while typing even if focus logic hid it.
                nameClearButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // Starts hidden; the focus listener shows it when the field gains focus.
        nameClearButton.setVisibility(View.GONE);
        nameClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing triggers onTextChanged, which disables the verify button again;
                // refocusing keeps the clear button visible via the focus listener.
                nameInput.getText().clear();
                nameInput.requestFocus();
            }
        });
        //身份证号
        idInput.getText().clear();
        // Same focus and clear-button behaviour as the name field, with ID-specific icons.
        idInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    idIcon.setImageResource(ResourceUtils.getDrawableId("rsdk_fw_verify_id_select", mContext));
                    idClearButton.setVisibility(View.VISIBLE);
                } else {
                    idIcon.setImageResource(ResourceUtils.getDrawableId("rsdk_fw_verify_id", mContext));
                    idClearButton.setVisibility(View.GONE);
                }
            }
        });
        idInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Duplicates the name watcher's enable rule so that editing either field
                // re-evaluates the button state.
                if (SdkConfig.verifyMode.equals("2")) {
                    if (nameInput.getText().length() == 0 || idInput.getText().length() == 0 || phoneInput.getText().length() == 0 || authcodeInput.getText().length() == 0) {
                        verifyButton.setEnabled(false);
                    } else {
                        verifyButton.setEnabled(true);
                    }
                } else {
                    if (nameInput.getText().length() == 0 || idInput.getText().length() == 0) {
                        verifyButton.setEnabled(false);
                    } else {
                        verifyButton.setEnabled(true);
                    }
                }
                idClearButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        idClearButton.setVisibility(View.GONE);
        idClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                idInput.getText().clear();
                idInput.requestFocus();
            }
        });
        //认证按钮
        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Inputs are trimmed before checking, so whitespace-only entries count as empty
                // even though the text watchers treat them as filled and enabled the button.
                String name = nameInput.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    showToast("请输入您的姓名！");
                    return;
                }
                String id = idInput.getText().toString().trim();
                if (TextUtils.isEmpty(id)) {
                    showToast("请输入您的身份证号！");
                    return;
                }
                // Mode "2" requires phone and SMS code; every other mode submits name and ID only.
                if (SdkConfig.verifyMode.equals("2")){
                    String phone = phoneInput.getText().toString().trim();
                    if (TextUtils.isEmpty(phone)) {
                        showToast("请输入您的手机！");
                        return;
                    }
                    String authcode = authcodeInput.getText().toString().trim();
                    if (TextUtils.isEmpty(authcode)) {
                        showToast("请输入您的手机验证码！");
                        return;
                    }
                    verifyIdentityWithPhone(name, id, SdkConfig.verifyMode, phone, authcode);
                }else {
                    // Non-phone modes pass null for phone and SMS code; the mode string is sent
                    // as-is to the server.
                    verifyIdentityWithPhone(name, id, SdkConfig.verifyMode, null, null);
                }
                // The submit event is reported once the request has been started, before its
                // result is known, so it counts attempts rather than successes.
                TrackReporter.report(mContext, ActivityUtils.getUserId(mContext), "sdkDot", "sdkDot", "ball_real_button_submit_new", "", SdkConfig.appId, true,
                        DotConfig.dotMap.get("ball_real_button_submit_new"));
            }
        });

        // Orientation is read once at setup; a rotation while the dialog is open does not re-run
        // this.
        int orientation = mContext.getResources().getConfiguration().orientation;
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            // IME_FLAG_NO_EXTRACT_UI keeps the keyboard from switching to a full-screen text
            // editor; setImeOptions replaces any options previously set on the field.
            nameInput.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
            idInput.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        }

        //默认没有手机号和验证码输入，仅在控制开启时展示
        phoneLayout.setVisibility(View.GONE);
        authcodeLayout.setVisibility(View.GONE);
        if (SdkConfig.verifyMode.equals("2")){
            //手机号
            phoneLayout.setVisibility(View.VISIBLE);
            authcodeLayout.setVisibility(View.VISIBLE);
            // setRawInputType shows a numeric keyboard without installing a digit-only key
            // listener, so the field itself does not filter characters.
            phoneInput.setRawInputType(InputType.TYPE_CLASS_NUMBER);
            phoneInput.getText().clear();
            phoneInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (hasFocus) {
                        phoneIcon.setImageResource(ResourceUtils.getDrawableId("rsdk_user_phone_select", mContext));
                        phoneClearButton.setVisibility(View.VISIBLE);
                    } else {
                        phoneIcon.setImageResource(ResourceUtils.getDrawableId("rsdk_user_phone", mContext));
                        phoneClearButton.setVisibility(View.GONE);
                    }
                }
            });
            phoneInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // In this block mode 2 is already known, so the four-field rule is applied
                    // without rechecking verifyMode.
                    if (nameInput.getText().length() == 0 || idInput.getText().length() == 0 || phoneInput.getText().length() == 0 || authcodeInput.getText().length() == 0) {
                        verifyButton.setEnabled(false);
                    } else {
                        verifyButton.setEnabled(true);
                    }
                    phoneClearButton.setVisibility(View.VISIBLE);
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
            phoneClearButton.setVisibility(View.GONE);
            phoneClearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    phoneInput.getText().clear();
                    phoneInput.requestFocus();
                }
            });

            if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                phoneInput.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
                authcodeInput.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
            }
            //验证码
            authcodeInput.setRawInputType(InputType.TYPE_CLASS_NUMBER);
            authcodeInput.getText().clear();
            // The code field swaps its icon on focus but has no clear button.
            authcodeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (hasFocus) {
                        authcodeIcon.setImageResource(ResourceUtils.getDrawableId("rsdk_fw_verify_select", mContext));
                    } else {
                        authcodeIcon.setImageResource(ResourceUtils.getDrawableId("rsdk_fw_verify", mContext));
                    }
                }
            });
            authcodeInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    if (nameInput.getText().length() == 0 || idInput.getText().length() == 0 || phoneInput.getText().length() == 0 || authcodeInput.getText().length() == 0) {
                        verifyButton.setEnabled(false);
                    } else {
                        verifyButton.setEnabled(true);
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });

            // Requesting a code first validates name, ID and phone locally, then checks them with
            // the server; the SMS is sent only if that check succeeds.
            authcodeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String name = nameInput.getText().toString().trim();
                    if (TextUtils.isEmpty(name)) {
                        showToast("请输入您的姓名！");
                        return;
                    }

                    String id = idInput.getText().toString().trim();
                    if (TextUtils.isEmpty(id)) {
                        showToast("请输入您的身份证号！");
                        return;
                    }

                    String phone = phoneInput.getText().toString().trim();
                    if (TextUtils.isEmpty(phone)) {
                        showToast("请输入您的手机号！");
                        return;
                    }

                    // The phone number is carried through verifyIdentity to requestSmsCode, which
                    // uses it for the actual SMS send.
                    verifyIdentity(name, id, phone);
                }
            });
        }
    }

    @Override
    public void show() {
        super.show();
        // The page-view event is reported after super.show(), so it is sent only once the dialog
        // has been asked to display.
        TrackReporter.report(mContext, ActivityUtils.getUserId(mContext), "sdkDot", "sdkDot", "ball_real_new_index",
                "", SdkConfig.appId, true, DotConfig.dotMap.get("ball_real_new_index"));
    }

    /**
     * 获取验证码倒计时
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
        // Counts down 60 seconds in one-second steps; onTick posts the label update through the
        // main-looper handler.
        @Override
        public void onTick(long millisUntilFinished) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Integer division truncates, e.g. 59,400 ms remaining shows "59 S" and 999 ms
                    // shows "0 S".
                    authcodeButton.setText(String.valueOf(millisUntilFinished / 1000) + " S");
                }
            });
        }

        @Override
        public void onFinish() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // When the countdown ends the button is re-enabled, recoloured red and given
                    // its original label; setText receives a string-resource id here.
                    authcodeButton.setEnabled(true);
                    authcodeButton.setTextColor(mContext.getResources().getColor(ResourceUtils.getColorId("rsdk_red", mContext)));
                    authcodeButton.setText(ResourceUtils.getStringId("rsdk_fw_get_verify_code", mContext));
                }
            });
        }
    };

    private void requestSmsCode(String phone) {
        // Asks the server to send an SMS code to the phone with purpose "verify" and the SDK app
        // key; failures only show the server's message.
        AccountApi.sendVerifyCode(mContext, new JsonCallback() {
            @Override
            public void handleFail(final int errorCode, final String errorMessage) {

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showToast(errorMessage);
                    }
                });
            }

            @Override
            public void onBusinessSuccess(final ApiResponse response) {

                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        showToast(response.message);

                        // The button is greyed and disabled and the timer started only after the
                        // server accepts the send, so a failed request leaves it clickable.
                        authcodeButton.setTextColor(mContext.getResources().getColor(ResourceUtils.getColorId("rsdk_text_gray", mContext)));
                        authcodeButton.setEnabled(false);
                        countDownTimer.start();
                    }
                });

            }
        }, phone, "verify", SdkConfig.appKey);
    }

    private void showToast(String msg) {
        ToastUtils.showShort(mContext, msg);
    }

    /**
     * 校验实名信息，成功后获取短信验证码
     */
    private void verifyIdentity(String name, String id, final String phone) {
        // Server-side pre-check of name, ID and phone for the current channel; any failure is
        // shown as a toast and no SMS is requested.
        UnfreezeApi.checkRealName(mContext, SdkConfig.channelId, name, id, phone, new JsonCallback() {
            @Override
            public void handleFail(final int errorCode, final String errorMessage) {

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showToast(errorMessage);
                    }
                });
            }

            @Override
            public void onBusinessSuccess(ApiResponse response) {
                // Success leads straight into requesting the SMS code for the same phone number.
                requestSmsCode(phone);
            }
        });
    }

    /**
     * 提交实名认证
     */
    private void verifyIdentityWithPhone(String name, String id, String mode, String phone, String sms) {
        // Submits the final verification; phone and sms are null unless mode is "2".
        UnfreezeApi.submitRealName(mContext, SdkConfig.channelId, name, id, mode, phone, sms, new JsonCallback() {
            @Override
            public void handleFail(int errorCode, String errorMessage) {
                // The server's error message is shown and the dialog stays open so the user can
                // correct input.
                showToast(errorMessage);
            }

            @Override
            public void onBusinessSuccess(ApiResponse response) {
                TrackReporter.report(mContext, ActivityUtils.getUserId(mContext), "sdkDot", "sdkDot", "ball_real_done_new", "", SdkConfig.appId, true,
                        DotConfig.dotMap.get("ball_real_done_new"));
                // Marks the user as verified in shared SdkConfig state so other code no longer
                // requires real-name verification.
                if (SdkConfig.needRealName) {
                    SdkConfig.needRealName = false;
                }
                SdkConfig.realNameVerified = true;
                // Closes the floating-window dialog as well as this one before any follow-up
                // dialogs are shown.
                FloatWindowManager.dismissDialog();
                IdVerifyDialog.this.dismiss();
                // The age check is started before the login-denied check and runs whether or not
                // the user is then logged out.
                checkMinorAge();
                // response.data is optional; an empty value or invalid JSON skips the login-denied
                // check and falls through to the normal success path.
                if (!TextUtils.isEmpty(response.data)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.data);
                        String login_denied = com.dalterio.framework.utils.JsonUtils.getString(jsonObject, "login_denied");
                        // When the server returns login_denied "1", the user is logged out and the
                        // method returns early, so neither the callback nor the success toast
                        // happens.
                        if (login_denied.equals("1")) {
                            LoginManager.getInstance().notifyLogout();
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Normal success: the callback is told verification finished, then a success toast
                // is shown.
                if (callback != null) {
                    callback.onClosed();
                }
                showToast("认证成功！");
            }
        });
    }

    /**
     * 获取是否需要展示未成年人弹窗
     */
    private void checkMinorAge() {
        try {
            // Fetches the verified identity's age; the outer try only covers starting the request,
            // not work done later in the callbacks.
            AccountApi.getRealNameInfo(mContext, new JsonCallback() {
                @Override
                public void onBusinessSuccess(ApiResponse response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.data);
                        if (SdkConfig.checkAge && jsonObject.has("age")) {
                            int age = JsonUtils.getInt(jsonObject, "age");
                            // Only ages 1 to 17 show the minor dialog, and only when
                            // SdkConfig.checkAge is on. Example: age 17 shows it, 18 does not, and
                            // 0 is treated as unknown.
                            if (age > 0 && age < 18) {
                                //展示弹窗
                                new MinorDialog(mContext).show();
                            }
                        }
                        // Independently of checkAge, any present age is forwarded to the online
                        // service, but only while it reports a live connection.
                        if (jsonObject.has("age")){
                            if (OnLineManager.getInstance().isConnected()) {
                                OnLineManager.getInstance().sendMessage(mContext, OnLineManager.getInstance().buildRealNameMessage(jsonObject.getString("age"), mContext));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void handleFail(int errorCode, String errorMessage) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

/*
 * Shows a real-name verification form that collects a name and an ID number, plus a phone number
 * and SMS code when SdkConfig.verifyMode is "2". It hands the entries to an IdentityPresenter and
 * reacts to the presenter's callbacks: showVerifiedInfo switches to a read-only verified view,
 * onVerifySuccess closes the host, and onVerifyFailed marks the bad field. createContentView must
 * run before loadData, because loadData uses every view field it binds. In mode "2" the send-code
 * button first runs a pre-check request, then requests an SMS code, then starts a 60-second
 * countdown. Network and timer callbacks post their UI work through mainHandler.
 */
package com.dalterio.module.account.ui2;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalterio.framework.http.ApiResponse;
import com.dalterio.framework.http.JsonCallback;
import com.dalterio.framework.config.ActivityUtils;
import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.module.login.api.AccountApi;
import com.dalterio.module.account.bean.IdentityInfo;
import com.dalterio.module.account.contract.identity.IdentityPresenter;
import com.dalterio.module.account.contract.identity.IdentityView;
import com.dalterio.module.c.pages.BasePage;
import com.dalterio.module.c.pages.PageRouter;
import com.dalterio.module.account.presenter.IdentityPresenterImpl;
import com.dalterio.module.ui.base.BaseView;
import com.dalterio.module.common.api.BeforeRealNameVerifyApi;
import com.dalterio.module.login.LoginManager;
import com.dalterio.module.login.config.SdkConfig;
import com.dalterio.module.track.TrackReporter;
import com.dalterio.module.track.DotConstants.DotConfig;

import org.json.JSONException;

/**
 * Implements IdentityView so the presenter can push load, success and failure results back into
 * this page; the inherited presenter field is the hosting BasePage, used for popping the page and
 * dismissing the host.
 */
public class RealNameVerifyPage extends BaseView implements IdentityView{

    private TextView titleText;
    private RelativeLayout backLayout;
    /**
     * The unverified form and the verified summary are toggled as a pair, so exactly one of them
     * is visible after loadData or showVerifiedInfo.
     */
    private RelativeLayout unverifiedLayout;
    private LinearLayout verifiedLayout;
    private ImageView nameIcon;
    private EditText nameEdit;
    private ImageButton nameClearButton;
    private ImageView idIcon;
    private EditText idEdit;
    private ImageButton idClearButton;
    private Button submitButton;
    private TextView verifiedNameText;
    private TextView verifiedIdText;
    /**
     * Set once from the constructor through setPresenter; attached in loadData and detached in
     * onDestroy.
     */
    private IdentityPresenter identityPresenter;
    /**
     * The name icon, hint and text are shown together by onVerifyFailed and hidden together on any
     * focus change, edit or icon tap of the name field.
     */
    private ImageView nameErrorIcon;
    private TextView nameErrorHint;
    private TextView nameErrorText;
    private ImageView idErrorIcon;
    private TextView idErrorHint;
    private TextView idErrorText;

    /**
     * Phone and code widgets stay hidden and unwired unless verifyMode is "2".
     */
    private RelativeLayout phoneLayout;
    private ImageView phoneIcon;
    private ImageButton phoneClearButton;
    private EditText phoneEdit;
    private RelativeLayout authCodeLayout;
    private ImageView authCodeIcon;
    private EditText authCodeEdit;
    private Button sendCodeButton;

    private TextView noticeText;

    /**
     * Bound to the main looper so network callbacks and timer ticks can touch views from whatever
     * thread they run on.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * activity is read right after super returns, so the base constructor must have set it before
     * the presenter is built here.
     */
    public RealNameVerifyPage(BasePage presenter) {
        super(presenter);
        setPresenter(new IdentityPresenterImpl(activity, this));
    }

    /**
     * Wires every listener, sets the initial visibility state and then asks the presenter for any
     * saved identity; all view fields must already be bound by createContentView.
     */
    @Override
    protected void loadData() {
        // Attached before loadIdentity at the end of this method, so the presenter is ready when
        // the load result comes back.
        identityPresenter.attach();

        backLayout.setVisibility(View.VISIBLE);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.popPage(true);
            }
        });

        titleText.setText(ResourceUtils.f("rsdk_fw_id_verify", activity));
        titleText.getPaint().setFakeBoldText(true);
        // Checks fields in order name, ID, then phone and code in mode "2"; the first empty one
        // shows a toast and stops, so no request or tracking event is sent.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Values are trimmed, so input of only spaces counts as empty.
                String name = nameEdit.getText().toString().trim();
                String idNumber = idEdit.getText().toString().trim();
                if(TextUtils.isEmpty(name)){
                    showErrorToast("请输入您的姓名！");
                    return;
                }

                if(TextUtils.isEmpty(idNumber)){
                    showErrorToast("请输入您的身份证号！");
                    return;
                }

                // Only mode "2" passes phone and code; any other mode passes null for both.
                if(SdkConfig.verifyMode.equals("2")){
                    String phone = phoneEdit.getText().toString().trim();
                    if(TextUtils.isEmpty(phone)){
                        showErrorToast("请输入您的手机！");
                        return;
                    }

                    String authCode = authCodeEdit.getText().toString().trim();
                    if(TextUtils.isEmpty(authCode)){
                        showErrorToast("请输入您的手机验证码！");
                        return;
                    }

                    identityPresenter.verifyIdentity(name, idNumber, SdkConfig.verifyMode,
                            phone, authCode);
                }else{
                    identityPresenter.verifyIdentity(name, idNumber, SdkConfig.verifyMode,
                            null, null);
                }

                // Fires after verifyIdentity returns, whatever the eventual outcome, but never
                // when a field check returned early.
                TrackReporter.trackSessionNode(activity, ActivityUtils.getTrackingId(activity),
                        "sdkDot",
                        "sdkDot", "account_real_button", "", SdkConfig.gameCode,
                        true, DotConfig.eventIds.get("account_real_button"));
            }
        });

        // Starts in the unverified state; showVerifiedInfo may switch to the summary once the load
        // finishes.
        unverifiedLayout.setVisibility(View.VISIBLE);
        verifiedLayout.setVisibility(View.GONE);

        // Clear buttons stay hidden until the field gains focus or its text changes.
        nameClearButton.setVisibility(View.GONE);
        idClearButton.setVisibility(View.GONE);
        nameClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nameEdit.getText().clear();
            }
        });

        idClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                idEdit.getText().clear();
            }
        });

        nameEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        // Text class with a URI variation rather than a number class, so characters other than
        // digits can be typed into the ID field.
        idEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        // Any focus change, gained or lost, hides the name error views; the icon and clear button
        // then follow the focus state.
        nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                nameErrorIcon.setVisibility(View.GONE);
                nameErrorHint.setVisibility(View.GONE);
                nameErrorText.setVisibility(View.GONE);

                if(hasFocus){
                    nameIcon.setImageResource(ResourceUtils.c("rsdk_fw_user_select", activity));
                    nameClearButton.setVisibility(View.VISIBLE);
                }else{
                    nameIcon.setImageResource(ResourceUtils.c("rsdk_fw_user", activity));
                    nameClearButton.setVisibility(View.GONE);
                }
            }
        });
        idEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                idErrorIcon.setVisibility(View.GONE);
                idErrorHint.setVisibility(View.GONE);
                idErrorText.setVisibility(View.GONE);

                if(hasFocus){
                    idIcon.setImageResource(ResourceUtils.c("rsdk_fw_verify_id_select", activity));
                    idClearButton.setVisibility(View.VISIBLE);
                }else{
                    idIcon.setImageResource(ResourceUtils.c("rsdk_fw_verify_id", activity));
                    idClearButton.setVisibility(View.GONE);
                }
            }
        });
        nameErrorIcon.setVisibility(View.GONE);
        nameErrorHint.setVisibility(View.GONE);
        nameErrorText.setVisibility(View.GONE);
        // Keeps the submit button enabled only when every required field is non-empty: name and ID
        // in most modes, all four in mode "2". For example, in a mode other than "2", name "A"
        // with an empty ID disables it.
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(SdkConfig.verifyMode.equals("2")){
                    if(nameEdit.getText().length()!=0 && idEdit.getText().length()!=0
                            && phoneEdit.getText().length()!=0 && authCodeEdit.getText().length()!=0){
                        submitButton.setEnabled(true);
                    }else{
                        submitButton.setEnabled(false);
                    }
                }else{
                    if(nameEdit.getText().length()!=0 && idEdit.getText().length()!=0){
                        submitButton.setEnabled(true);
                    }else{
                        submitButton.setEnabled(false);
                    }
                }

                // Shown on every change, even when the field becomes empty after a clear.
                nameClearButton.setVisibility(View.VISIBLE);

                nameErrorIcon.setVisibility(View.GONE);
                nameErrorHint.setVisibility(View.GONE);
                nameErrorText.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Tapping the error icon resets the field: empties it, refocuses it and swaps the error
        // views for the clear button.
        nameErrorIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nameEdit.getText().clear();
                nameEdit.requestFocus();
                nameClearButton.setVisibility(View.VISIBLE);

                nameErrorIcon.setVisibility(View.GONE);
                nameErrorHint.setVisibility(View.GONE);
                nameErrorText.setVisibility(View.GONE);
            }
        });

        idErrorIcon.setVisibility(View.GONE);
        idErrorHint.setVisibility(View.GONE);
        idErrorText.setVisibility(View.GONE);
        // Same enable rule as the name watcher, so typing in either field re-evaluates both.
        idEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(SdkConfig.verifyMode.equals("2")){
                    if(nameEdit.getText().length()!=0 && idEdit.getText().length()!=0
                    && phoneEdit.getText().length()!=0 && authCodeEdit.getText().length()!=0){
                        submitButton.setEnabled(true);
                    }else{
                        submitButton.setEnabled(false);
                    }
                }else{
                    if(nameEdit.getText().length()!=0 && idEdit.getText().length()!=0){
                        submitButton.setEnabled(true);
                    }else{
                        submitButton.setEnabled(false);
                    }
                }
                idClearButton.setVisibility(View.VISIBLE);

                idErrorIcon.setVisibility(View.GONE);
                idErrorHint.setVisibility(View.GONE);
                idErrorText.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Mirrors the name error icon: clears and refocuses the ID field and hides its error
        // views.
        idErrorIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                idEdit.getText().clear();
                idEdit.requestFocus();
                idClearButton.setVisibility(View.VISIBLE);

                idErrorIcon.setVisibility(View.GONE);
                idErrorHint.setVisibility(View.GONE);
                idErrorText.setVisibility(View.GONE);
            }
        });

        //手机号与短信验证码仅在模式2下显示
        phoneLayout.setVisibility(View.GONE);
        authCodeLayout.setVisibility(View.GONE);
        // Listeners below are added only in mode "2", so the phone and code watchers can assume
        // all four fields are required.
        if(SdkConfig.verifyMode.equals("2")){
            phoneLayout.setVisibility(View.VISIBLE);
            authCodeLayout.setVisibility(View.VISIBLE);

            // setRawInputType changes the keyboard to numbers without replacing the field's
            // existing text transformation.
            phoneEdit.setRawInputType(InputType.TYPE_CLASS_NUMBER);
            phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if(hasFocus){
                        phoneIcon.setImageResource(ResourceUtils.c("rsdk_fw_phone_select", activity));
                        phoneClearButton.setVisibility(View.VISIBLE);
                    }else{
                        phoneIcon.setImageResource(ResourceUtils.c("rsdk_fw_phone", activity));
                        phoneClearButton.setVisibility(View.GONE);
                    }
                }
            });
            // Re-evaluates the four-field rule and shows the clear button on every phone edit.
            phoneEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if(nameEdit.getText().length()!=0 && idEdit.getText().length()!=0
                            && phoneEdit.getText().length()!=0 && authCodeEdit.getText().length()!=0){
                        submitButton.setEnabled(true);
                    }else{
                        submitButton.setEnabled(false);
                    }

                    phoneClearButton.setVisibility(View.VISIBLE);
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            phoneClearButton.setVisibility(View.GONE);
            phoneClearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    phoneEdit.getText().clear();
                    phoneEdit.requestFocus();
                }
            });
            // Stops the keyboard from opening a full-screen extract editor, such as in landscape;
            // this call replaces any IME options set earlier.
            phoneEdit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);


            authCodeEdit.setRawInputType(InputType.TYPE_CLASS_NUMBER);
            // Starts the code field empty each time the page loads.
            authCodeEdit.getText().clear();
            authCodeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if(hasFocus){
                        authCodeIcon.setImageResource(ResourceUtils.c("rsdk_fw_verify_select", activity));
                    }else{
                        authCodeIcon.setImageResource(ResourceUtils.c("rsdk_fw_verify", activity));
                    }
                }
            });
            authCodeEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if(nameEdit.getText().length()!=0 && idEdit.getText().length()!=0
                            && phoneEdit.getText().length()!=0 && authCodeEdit.getText().length()!=0){
                        submitButton.setEnabled(true);
                    }else{
                        submitButton.setEnabled(false);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            authCodeEdit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
            // Requires name, ID and phone, but not the code, before the pre-check in
            // submitVerification; a passing pre-check then leads to sendVerifyCode.
            sendCodeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String name = nameEdit.getText().toString().trim();
                    if(TextUtils.isEmpty(name)){
                        showErrorToast("请输入您的姓名！");
                        return;
                    }

                    String idNumber = idEdit.getText().toString().trim();
                    if(TextUtils.isEmpty(idNumber)){
                        showErrorToast("请输入您的身份证号！");
                        return;
                    }

                    String phone = phoneEdit.getText().toString().trim();
                    if(TextUtils.isEmpty(phone)){
                        showErrorToast("请输入您的手机号！");
                        return;
                    }
                    submitVerification(name, idNumber, phone);
                }
            });
        }
        // The loading indicator shown here is hidden only in showVerifiedInfo, so it stays up
        // until the presenter delivers the identity result.
        identityPresenter.loadIdentity();
        showLoading();
    }

    /**
     * Requests an SMS code for the phone; both callbacks post to mainHandler because they touch
     * views.
     */
    private void sendVerifyCode(String phone) {
        AccountApi.sendVerificationCode(activity, new JsonCallback() {
            @Override
            public void handleFail(int resultCode, String resultMsg) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showErrorToast(resultMsg);
                    }
                });
            }

            @Override
            public void onBusinessSuccess(ApiResponse apiResp) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The server message is shown through the same toast helper used for
                        // errors.
                        showErrorToast(apiResp.message);
                        // The button stays disabled until the countdown's onFinish re-enables it,
                        // which blocks repeat requests for 60 seconds.
                        sendCodeButton.setTextColor(Color.parseColor("#31A6D2"));
                        sendCodeButton.setEnabled(false);
                        countDownTimer.start();
                    }
                });
            }
        }, phone, "verify", SdkConfig.channelId);
    }

    /**
     * Runs for 60,000 ms, ticking every 1,000 ms; the label uses integer seconds, so 42,350 ms
     * remaining shows "42 S".
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(final long millisUntilFinished) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    sendCodeButton.setText(String.valueOf(millisUntilFinished/1000) + " S");
                }
            });
        }

        // Restores the button's enabled state, its colour and its original label.
        @Override
        public void onFinish() {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    sendCodeButton.setEnabled(true);
                    sendCodeButton.setTextColor(Color.parseColor("#666666"));
                    sendCodeButton.setText(ResourceUtils.f("rsdk_fw_get_verify_code", activity));
                }
            });
        }

    };

    /**
     * Cancelling the timer stops any further ticks from posting updates to views after the page is
     * gone.
     */
    @Override
    public void onDestroy() {
        identityPresenter.detach();
        countDownTimer.cancel();
    }

    @Override
    public void setPresenter(IdentityPresenter presenter) {
        identityPresenter = presenter;
    }

    /**
     * The cast throws ClassCastException if the host page is not a PageRouter.
     */
    private void dispatchMessage(String msg){
        PageRouter pageRouter = (PageRouter) presenter;
        pageRouter.showMessage(msg);
    }

    /**
     * Inflates the form without a parent, so the root's layout params from XML are not applied
     * here, then binds every view field used by loadData and the callbacks.
     */
    @Override
    protected View createContentView() {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View contentView = inflater.inflate(ResourceUtils.d("rsdk_fw_id_verify_layout", activity), null);
        backLayout = (RelativeLayout) contentView.findViewById(ResourceUtils.j("rsdk_fw_header_back_rl", activity));
        titleText = (TextView) contentView.findViewById(ResourceUtils.j("rsdk_fw_header_title_tv", activity));

        unverifiedLayout = (RelativeLayout) contentView.findViewById(ResourceUtils.j("rsdk_fw_iv_v_rl", activity));
        verifiedLayout = (LinearLayout) contentView.findViewById(ResourceUtils.j("rsdk_fw_iv_s_ll", activity));

        nameEdit = (EditText) contentView.findViewById(ResourceUtils.j("rsdk_fw_iv_name_et", activity));
        nameIcon = (ImageView) contentView.findViewById(ResourceUtils.j("rsdk_fw_iv_name_img", activity));
        verifiedNameText = (TextView) contentView.findViewById(ResourceUtils.j("rsdk_fw_iv_s_name_tv", activity));
        nameClearButton = (ImageButton) contentView.findViewById(ResourceUtils.j("rsdk_fw_iv_name_clear_ibtn", activity));
        nameErrorIcon = (ImageView) contentView.findViewById(ResourceUtils.j("rsdk_fw_iv_name_error_img", activity));
        nameErrorHint = (TextView) contentView.findViewById(ResourceUtils.j("rsdk_fw_iv_name_error_wye_tv", activity));
        nameErrorText = (TextView) contentView.findViewById(ResourceUtils.j("rsdk_fw_iv_name_error_tv", activity));

        idEdit = (EditText) contentView.findViewById(ResourceUtils.j("rsdk_fw_iv_id_et", activity));
        idIcon = (ImageView) contentView.findViewById(ResourceUtils.j("rsdk_fw_iv_id_img", activity));
        verifiedIdText = (TextView) contentView.findViewById(ResourceUtils.j("rsdk_fw_iv_s_id_tv", activity));
        idClearButton = (ImageButton) contentView.findViewById(ResourceUtils.j("rsdk_fw_iv_id_clear_ibtn", activity));
        idErrorIcon = (ImageView) contentView.findViewById(ResourceUtils.j("rsdk_fw_iv_id_error_img", activity));
        idErrorHint = (TextView) contentView.findViewById(ResourceUtils.j("rsdk_fw_iv_id_error_wye_tv", activity));
        idErrorText = (TextView) contentView.findViewById(ResourceUtils.j("rsdk_fw_iv_id_error_tv", activity));

        submitButton = (Button) contentView.findViewById(ResourceUtils.j("rsdk_fw_iv_now_btn", activity));

        phoneLayout = (RelativeLayout) contentView.findViewById(ResourceUtils.j("rsdk_fw_iv_phone_rl", activity));
        phoneIcon = (ImageView) contentView.findViewById(ResourceUtils.j("rsdk_fw_iv_phone_img", activity));
        phoneEdit = (EditText) contentView.findViewById(ResourceUtils.j("rsdk_fw_iv_phone_et", activity));
        phoneClearButton = (ImageButton) contentView.findViewById(ResourceUtils.j("rsdk_fw_iv_phone_clear_ibtn", activity));

        authCodeLayout = (RelativeLayout) contentView.findViewById(ResourceUtils.j("rsdk_fw_iv_authcode_rl", activity));
        authCodeIcon = (ImageView) contentView.findViewById(ResourceUtils.j("rsdk_fw_iv_authcode_img", activity));
        authCodeEdit = (EditText) contentView.findViewById(ResourceUtils.j("rsdk_fw_iv_authcode_et", activity));
        sendCodeButton = (Button) contentView.findViewById(ResourceUtils.j("rsdk_fw_authcode_btn", activity));

        noticeText = (TextView) contentView.findViewById(ResourceUtils.j("rsdk_fw_iv_notice_tv", activity));

        // Colours the notification phrase red inside the layout's notice text. For example, with
        // text "abcXYZ" and notice "XYZ" the span covers 3 to 6. If the phrase is absent, indexOf
        // returns -1 and setSpan throws; the catch then leaves the text shown uncoloured.
        CharSequence text = noticeText.getText();
        SpannableStringBuilder spanBuilder = new SpannableStringBuilder();
        spanBuilder.append(text);
        try{
            String notice = activity.getResources().getString(ResourceUtils.f("rsdk_common_id_verify_notice_notification", activity));
            ForegroundColorSpan span = new ForegroundColorSpan(Color.RED);
            spanBuilder.setSpan(span, spanBuilder.toString().indexOf(notice), spanBuilder.toString().indexOf(notice)+notice.length(),
                    SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        }catch (Exception e){
            e.printStackTrace();
        }

        // Lets any clickable spans in the notice text respond to taps.
        noticeText.setMovementMethod(LinkMovementMethod.getInstance());
        noticeText.setText(spanBuilder);

        return contentView;
    }

    /**
     * Sends the app id, name, card number and phone to a pre-check; only a business success goes
     * on to request the SMS code.
     */
    private void submitVerification(final String name, final String cardNo,
                                       final String phoneNumber) {
        BeforeRealNameVerifyApi.check(activity, SdkConfig.appId,
                name, cardNo, phoneNumber, new JsonCallback() {
                    @Override
                    public void handleFail(int resultCode, String resultMsg) {
                        // Failure is posted to the main thread before the toast is shown.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                showErrorToast(resultMsg);
                            }
                        });
                    }

                    @Override
                    public void onBusinessSuccess(ApiResponse apiResp) throws JSONException {
                        // Called straight from the callback; sendVerifyCode posts its own UI work,
                        // so no posting is needed here.
                        sendVerifyCode(phoneNumber);
                    }
                });
    }

    /**
     * Order is tracking event, toast, dismissing the host, setting the global verified flag and
     * then notifying LoginManager.
     */
    @Override
    public void onVerifySuccess(String msg) {
        TrackReporter.trackSessionNode(activity, ActivityUtils.getTrackingId(activity),
                "sdkDot",
                "sdkDot", "account_real_done", "", SdkConfig.gameCode,
                true, DotConfig.eventIds.get("account_real_done"));
        showErrorToast(msg);
        presenter.host.dismiss();
        SdkConfig.realNameVerified = true;
        LoginManager.getInstance().showRealNameSuccess();
    }

    /**
     * Shows the verified summary when the info is non-null, has a non-empty name and ID, and a
     * status of "1" or null; both branches do the same thing. Any other status, such as "0", shows
     * the empty form. hideLoading runs in every case.
     */
    @Override
    public void showVerifiedInfo(IdentityInfo identityInfo) {
        if(identityInfo!=null && "1".equals(identityInfo.status)
                &&!TextUtils.isEmpty(identityInfo.name)&&!TextUtils.isEmpty(identityInfo.idNumber)){
            SdkConfig.realNameVerified = true;
            unverifiedLayout.setVisibility(View.GONE);
            verifiedLayout.setVisibility(View.VISIBLE);
            verifiedNameText.setText(activity.getString(ResourceUtils.f("rsdk_fw_name", activity)) + identityInfo.name);
            verifiedIdText.setText(activity.getString(ResourceUtils.f("rsdk_fw_id_card", activity)) + identityInfo.idNumber);

        }else if(identityInfo!=null && identityInfo.status==null
                &&!TextUtils.isEmpty(identityInfo.name)&&!TextUtils.isEmpty(identityInfo.idNumber)){
            SdkConfig.realNameVerified = true;
            unverifiedLayout.setVisibility(View.GONE);
            verifiedLayout.setVisibility(View.VISIBLE);
            verifiedNameText.setText(activity.getString(ResourceUtils.f("rsdk_fw_name", activity)) + identityInfo.name);
            verifiedIdText.setText(activity.getString(ResourceUtils.f("rsdk_fw_id_card", activity)) + identityInfo.idNumber);
        } else{
            unverifiedLayout.setVisibility(View.VISIBLE);
            verifiedLayout.setVisibility(View.GONE);
        }

        hideLoading();
    }

    /**
     * Only two codes mark a field: 4022 flags the name and 4015 flags the ID; every other code
     * falls through to a toast with the server message.
     */
    @Override
    public void onVerifyFailed(int errorCode, String msg) {
        if(errorCode == 4022){
            nameErrorText.setText("请输入正确的姓名");
            // A pre-draw listener waits until layout has run, so the error text has a real width
            // to copy into the hint.
            nameErrorText.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    ViewGroup.LayoutParams hintParams = nameErrorHint.getLayoutParams();
                    // Sizes the hint to the text's laid-out width; the ID branch below uses the
                    // measured width instead.
                    hintParams.width = nameErrorText.getWidth();
                    nameErrorHint.setLayoutParams(hintParams);

                    nameClearButton.setVisibility(View.GONE);
                    nameErrorIcon.setVisibility(View.VISIBLE);
                    nameErrorHint.setVisibility(View.VISIBLE);
                    nameErrorText.setVisibility(View.VISIBLE);

                    // The listener keeps running on every frame until the width is non-zero, then
                    // removes itself; returning true lets each draw go ahead.
                    if(nameErrorText.getWidth()!=0){
                        nameErrorText.getViewTreeObserver().removeOnPreDrawListener(this);
                    }
                    return true;
                }
            });
        }else if(errorCode == 4015){
            idErrorText.setText("请输入正确的身份证号码");
            idErrorText.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    ViewGroup.LayoutParams hintParams = idErrorHint.getLayoutParams();
                    // Copies the error text's measured width into the hint's layout params.
                    hintParams.width = idErrorText.getMeasuredWidth();
                    idErrorHint.setLayoutParams(hintParams);

                    idClearButton.setVisibility(View.GONE);
                    idErrorIcon.setVisibility(View.VISIBLE);
                    idErrorHint.setVisibility(View.VISIBLE);
                    idErrorText.setVisibility(View.VISIBLE);

                    // Removes this listener once the ID error text has a non-zero width; until
                    // then it repeats each frame.
                    if(idErrorText.getWidth()!=0){
                        idErrorText.getViewTreeObserver().removeOnPreDrawListener(this);
                    }
                    return true;
                }
            });
        }else{
            showErrorToast(msg);
        }
    }
}

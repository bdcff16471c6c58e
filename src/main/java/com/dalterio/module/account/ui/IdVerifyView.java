/*
 * Runs the real-name identity form against an IdentityPresenter, which reports back through the
 * IdentityView methods here. loadData wires every field, shows the unverified form, asks the
 * presenter for stored identity and shows a loading state until showVerifiedInfo hides it. When
 * SdkConfig.loginType is "2", phone and SMS-code rows are shown as well. The get-code button first
 * calls the real-name API and only sends a code after that call succeeds, and a sent code starts a
 * 60-second countdown that locks the button. Network callbacks post their view updates through
 * mainHandler. onDestroy detaches the presenter and cancels the countdown.
 */
package com.dalterio.module.account.ui;

import android.graphics.Color;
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
import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.module.common.api.UnfreezeApi;
import com.dalterio.module.login.LoginManager;
import com.dalterio.module.login.config.SdkConfig;
import com.dalterio.module.login.api.AccountApi;
import com.dalterio.module.account.bean.IdentityInfo;
import com.dalterio.module.floatwindow.model.MenuItem;
import com.dalterio.module.account.contract.identity.IdentityPresenter;
import com.dalterio.module.account.contract.identity.IdentityView;
import com.dalterio.module.c.pages.BasePage;
import com.dalterio.module.c.pages.FloatPage;
import com.dalterio.module.c.pages.FloatPageCompact;
import com.dalterio.module.c.pages.MainPage;
import com.dalterio.module.account.presenter.IdentityPresenterImpl;
import com.dalterio.module.ui.base.BaseView;

import org.json.JSONException;

public class IdVerifyView extends BaseView implements IdentityView {
    /**
     * Bound to the main looper so that JsonCallback results, whatever thread they arrive on, touch
     * views only on the UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private EditText nameInput, idInput, phoneInput, authCodeInput;
    private ImageView nameIcon, idIcon, nameErrorIcon, idErrorIcon, phoneIcon, authCodeIcon;
    private TextView titleText, nameErrorWye, nameErrorText, idErrorWye, idErrorText, idLabel, nameLabel, noticeText;
    private Button submitButton, getCodeButton;
    private LinearLayout verifiedLayout;
    private ImageButton nameClearButton, idClearButton, phoneClearButton;
    private RelativeLayout headerBackLayout, unverifiedLayout;
    private RelativeLayout phoneLayout, authCodeLayout;
    /**
     * Installed through setPresenter in the constructor, then used by loadData, the submit button
     * and onDestroy.
     */
    private IdentityPresenter identityPresenter;

    public IdVerifyView(BasePage presenter) {
        super(presenter);
        // identityPresenter must be non-null before loadData, which calls attach and loadIdentity
        // on it.
        setPresenter(new IdentityPresenterImpl(activity, this));
    }

    @Override
    public void setPresenter(IdentityPresenter presenter) {
        // Every later attach, loadIdentity, verifyIdentity and detach call goes to the presenter
        // stored here.
        identityPresenter = presenter;
    }

    /**
     * 为 true 时显示返回按钮
     */
    public static boolean showVerify = false;

    @Override
    protected View createContentView() {
        View root = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId("rsdk_fw_id_verify_layout", activity), null);

        headerBackLayout = root.findViewById(ResourceUtils.getViewId("rsdk_fw_header_back_rl", activity));
        titleText = root.findViewById(ResourceUtils.getViewId("rsdk_fw_header_title_tv", activity));
        unverifiedLayout = root.findViewById(ResourceUtils.getViewId("rsdk_fw_iv_v_rl", activity));
        verifiedLayout = root.findViewById(ResourceUtils.getViewId("rsdk_fw_iv_s_ll", activity));
        nameInput = root.findViewById(ResourceUtils.getViewId("rsdk_fw_iv_name_et", activity));
        nameIcon = root.findViewById(ResourceUtils.getViewId("rsdk_fw_iv_name_img", activity));
        nameLabel = root.findViewById(ResourceUtils.getViewId("rsdk_fw_iv_s_name_tv", activity));
        nameClearButton = root.findViewById(ResourceUtils.getViewId("rsdk_fw_iv_name_clear_ibtn", activity));
        nameErrorIcon = root.findViewById(ResourceUtils.getViewId("rsdk_fw_iv_name_error_img", activity));
        nameErrorWye = root.findViewById(ResourceUtils.getViewId("rsdk_fw_iv_name_error_wye_tv", activity));
        nameErrorText = root.findViewById(ResourceUtils.getViewId("rsdk_fw_iv_name_error_tv", activity));
        idInput = root.findViewById(ResourceUtils.getViewId("rsdk_fw_iv_id_et", activity));
        // The visible-password variation shows the typed characters in plain text.
        idInput.setInputType(InputType.TYPE_CLASS_TEXT |
                InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        // A visible-password input type makes TextView use a monospace font, so the default
        // typeface is put back after it.
        idInput.setTypeface(Typeface.DEFAULT);
        idIcon = root.findViewById(ResourceUtils.getViewId("rsdk_fw_iv_id_img", activity));
        idLabel = root.findViewById(ResourceUtils.getViewId("rsdk_fw_iv_s_id_tv", activity));
        idClearButton = root.findViewById(ResourceUtils.getViewId("rsdk_fw_iv_id_clear_ibtn", activity));
        idErrorIcon = root.findViewById(ResourceUtils.getViewId("rsdk_fw_iv_id_error_img", activity));
        idErrorWye = root.findViewById(ResourceUtils.getViewId("rsdk_fw_iv_id_error_wye_tv", activity));
        idErrorText = root.findViewById(ResourceUtils.getViewId("rsdk_fw_iv_id_error_tv", activity));
        submitButton = root.findViewById(ResourceUtils.getViewId("rsdk_fw_iv_now_btn", activity));

        phoneLayout = root.findViewById(ResourceUtils.getViewId("rsdk_fw_iv_phone_rl", activity));
        phoneIcon = root.findViewById(ResourceUtils.getViewId("rsdk_fw_iv_phone_img", activity));
        phoneInput = root.findViewById(ResourceUtils.getViewId("rsdk_fw_iv_phone_et", activity));
        phoneClearButton = root.findViewById(ResourceUtils.getViewId("rsdk_fw_iv_phone_clear_ibtn", activity));

        authCodeLayout = root.findViewById(ResourceUtils.getViewId("rsdk_fw_iv_authcode_rl", activity));
        authCodeIcon = root.findViewById(ResourceUtils.getViewId("rsdk_fw_iv_authcode_img", activity));
        authCodeInput = root.findViewById(ResourceUtils.getViewId("rsdk_fw_iv_authcode_et", activity));
        getCodeButton = root.findViewById(ResourceUtils.getViewId("rsdk_fw_authcode_btn", activity));

        noticeText = root.findViewById(ResourceUtils.getViewId("rsdk_fw_iv_notice_tv", activity));
        // Colors the first place where the notification string appears inside the layout's notice
        // text. For example, if the text is "abcXYZ" and the notification is "XYZ", the span
        // covers 3 to 6. If the string is absent, indexOf returns -1, setSpan throws, and the
        // catch leaves the text uncolored.
        CharSequence noticeTextStr = noticeText.getText();
        SpannableStringBuilder style = new SpannableStringBuilder();
        style.append(noticeTextStr);
        try {
            String notification = activity.getResources().getString(ResourceUtils.getStringId("rsdk_common_id_verify_notice_notification", activity));
            style.setSpan(new ForegroundColorSpan(Color.RED),
                    style.toString().indexOf(notification),
                    style.toString().indexOf(notification) +
                            notification.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
        // LinkMovementMethod lets clickable spans in the notice text react to taps.
        noticeText.setMovementMethod(LinkMovementMethod.getInstance());

        noticeText.setText(style);
        return root;
    }


    @Override
    protected void loadData() {
        // attach comes before any other presenter call. loadIdentity is only called near the end
        // of this method, after every listener is set.
        identityPresenter.attach();

        if (showVerify) {
            headerBackLayout.setVisibility(View.VISIBLE);
        } else {
            headerBackLayout.setVisibility(View.GONE);
        }

        headerBackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.popPage(true);
            }
        });

        titleText.setText(ResourceUtils.getStringId("rsdk_fw_id_verify", activity));
        titleText.getPaint().setFakeBoldText(true);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values are trimmed, so input made only of spaces is treated as empty and
                // produces a toast. The button's enabled state, by contrast, is computed from
                // untrimmed lengths.
                String name = nameInput.getText().toString().trim();
                String id = idInput.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    showErrorToast("请输入您的姓名！");
                    return;
                }
                if (TextUtils.isEmpty(id)) {
                    showErrorToast("请输入您的身份证号！");
                    return;
                }
                // With loginType "2", phone and SMS code are required and passed on. Otherwise
                // verifyIdentity receives null for both.
                if (SdkConfig.loginType.equals("2")) {
                    String phone = phoneInput.getText().toString().trim();
                    if (TextUtils.isEmpty(phone)) {
                        showErrorToast("请输入您的手机！");
                        return;
                    }
                    String authCode = authCodeInput.getText().toString().trim();
                    if (TextUtils.isEmpty(authCode)) {
                        showErrorToast("请输入您的手机验证码！");
                        return;
                    }
                    identityPresenter.verifyIdentity(name, id, SdkConfig.loginType, phone, authCode);
                } else {
                    identityPresenter.verifyIdentity(name, id, SdkConfig.loginType, null, null);
                }


            }
        });
        // Starts on the unverified form. showVerifiedInfo may switch to the verified layout once
        // the presenter answers.
        unverifiedLayout.setVisibility(View.VISIBLE);
        verifiedLayout.setVisibility(View.GONE);
        nameClearButton.setVisibility(View.GONE);
        idClearButton.setVisibility(View.GONE);
        nameClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nameInput.getText().clear();
            }
        });
        idClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                idInput.getText().clear();
            }
        });
        nameInput.setInputType(InputType.TYPE_CLASS_TEXT);
        // Any focus change hides the name error widgets. The clear button and the highlighted icon
        // show only while the field has focus.
        nameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                nameErrorIcon.setVisibility(View.GONE);
                nameErrorWye.setVisibility(View.GONE);
                nameErrorText.setVisibility(View.GONE);
                if (hasFocus) {
                    nameIcon.setImageResource(ResourceUtils.getDrawableId("rsdk_fw_user_select", activity));
                    nameClearButton.setVisibility(View.VISIBLE);
                } else {
                    nameIcon.setImageResource(ResourceUtils.getDrawableId("rsdk_fw_user", activity));
                    nameClearButton.setVisibility(View.GONE);
                }
            }
        });
        idInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                idErrorIcon.setVisibility(View.GONE);
                idErrorWye.setVisibility(View.GONE);
                idErrorText.setVisibility(View.GONE);
                if (hasFocus) {
                    idIcon.setImageResource(ResourceUtils.getDrawableId("rsdk_fw_verify_id_select", activity));
                    idClearButton.setVisibility(View.VISIBLE);
                } else {
                    idIcon.setImageResource(ResourceUtils.getDrawableId("rsdk_fw_verify_id", activity));
                    idClearButton.setVisibility(View.GONE);
                }
            }
        });
        nameErrorIcon.setVisibility(View.GONE);
        nameErrorWye.setVisibility(View.GONE);
        nameErrorText.setVisibility(View.GONE);
        // Every edit recomputes whether submit is allowed from all required fields. With loginType
        // "2", name "A", ID "B" and an empty phone, the button is disabled. The same rule is
        // repeated in the ID, phone and code watchers, so a change to it must be made in all four.
        // Because the state is only recomputed on edits, the button starts in whatever state the
        // layout sets.
        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (SdkConfig.loginType.equals("2")) {
                    if (nameInput.getText().length() == 0 || idInput.getText().length() == 0 || phoneInput.getText().length() == 0 || authCodeInput.getText().length() == 0) {
                        submitButton.setEnabled(false);
                    } else {
                        submitButton.setEnabled(true);
                    }
                } else {
                    if (nameInput.getText().length() == 0 || idInput.getText().length() == 0) {
                        submitButton.setEnabled(false);
                    } else {
                        submitButton.setEnabled(true);
                    }
                }
                // Any edit, including one that empties the field, shows the clear button and hides
                // a name error left by onVerifyError.
                nameClearButton.setVisibility(View.VISIBLE);
                nameErrorIcon.setVisibility(View.GONE);
                nameErrorWye.setVisibility(View.GONE);
                nameErrorText.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Clearing the text fires the watcher above, and requestFocus fires the focus listener, so
        // both run as well.
        nameErrorIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nameInput.getText().clear();
                nameInput.requestFocus();
                nameClearButton.setVisibility(View.VISIBLE);
                nameErrorIcon.setVisibility(View.GONE);
                nameErrorWye.setVisibility(View.GONE);
                nameErrorText.setVisibility(View.GONE);
            }
        });

        idErrorIcon.setVisibility(View.GONE);
        idErrorWye.setVisibility(View.GONE);
        idErrorText.setVisibility(View.GONE);
        // The ID field follows the same rules as the name watcher: the required-field check, then
        // the clear button is shown and the ID error widgets are hidden.
        idInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (SdkConfig.loginType.equals("2")) {
                    if (nameInput.getText().length() == 0 || idInput.getText().length() == 0 || phoneInput.getText().length() == 0 || authCodeInput.getText().length() == 0) {
                        submitButton.setEnabled(false);
                    } else {
                        submitButton.setEnabled(true);
                    }
                } else {
                    if (nameInput.getText().length() == 0 || idInput.getText().length() == 0) {
                        submitButton.setEnabled(false);
                    } else {
                        submitButton.setEnabled(true);
                    }
                }
                idClearButton.setVisibility(View.VISIBLE);
                idErrorIcon.setVisibility(View.GONE);
                idErrorWye.setVisibility(View.GONE);
                idErrorText.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        idErrorIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                idInput.getText().clear();
                idInput.requestFocus();
                idClearButton.setVisibility(View.VISIBLE);
                idErrorIcon.setVisibility(View.GONE);
                idErrorWye.setVisibility(View.GONE);
                idErrorText.setVisibility(View.GONE);
            }
        });

        // The phone and code rows are hidden by default. Their listeners are registered only
        // inside this branch, so with any other loginType those fields stay inert.
        phoneLayout.setVisibility(View.GONE);
        authCodeLayout.setVisibility(View.GONE);
        if (SdkConfig.loginType.equals("2")) {
            phoneLayout.setVisibility(View.VISIBLE);
            authCodeLayout.setVisibility(View.VISIBLE);
            // setRawInputType asks for a numeric keyboard while leaving the field's other state
            // untouched.
            phoneInput.setRawInputType(InputType.TYPE_CLASS_NUMBER);
            phoneInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        phoneIcon.setImageResource(ResourceUtils.getDrawableId("rsdk_fw_phone_select", activity));
                        phoneClearButton.setVisibility(View.VISIBLE);
                    } else {
                        phoneIcon.setImageResource(ResourceUtils.getDrawableId("rsdk_fw_phone", activity));
                        phoneClearButton.setVisibility(View.GONE);
                    }
                }
            });

            phoneInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (nameInput.getText().length() == 0 || idInput.getText().length() == 0 || phoneInput.getText().length() == 0 || authCodeInput.getText().length() == 0) {
                        submitButton.setEnabled(false);
                    } else {
                        submitButton.setEnabled(true);
                    }
                    // The phone row has no error widgets, so unlike the name and ID watchers only
                    // the clear button is updated here.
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
                    phoneInput.getText().clear();
                    phoneInput.requestFocus();
                }
            });

            // IME_FLAG_NO_EXTRACT_UI stops the keyboard from opening its full-screen extract
            // editor, which it would otherwise do in landscape.
            phoneInput.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

            authCodeInput.setRawInputType(InputType.TYPE_CLASS_NUMBER);
            // The code field is emptied each time loadData runs.
            authCodeInput.getText().clear();
            authCodeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        authCodeIcon.setImageResource(ResourceUtils.getDrawableId("rsdk_fw_verify_select", activity));
                    } else {
                        authCodeIcon.setImageResource(ResourceUtils.getDrawableId("rsdk_fw_verify", activity));
                    }
                }
            });

            authCodeInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (nameInput.getText().length() == 0 || idInput.getText().length() == 0 || phoneInput.getText().length() == 0 || authCodeInput.getText().length() == 0) {
                        submitButton.setEnabled(false);
                    } else {
                        submitButton.setEnabled(true);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            authCodeInput.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

            // Checks name, ID and phone in that order, after trimming, and shows a toast for the
            // first empty one. No code is requested until the real-name call in
            // requestRealNameVerify succeeds.
            getCodeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String name = nameInput.getText().toString().trim();
                    if (TextUtils.isEmpty(name)) {
                        showErrorToast("请输入您的姓名！");
                        return;
                    }
                    String id = idInput.getText().toString().trim();
                    if (TextUtils.isEmpty(id)) {
                        showErrorToast("请输入您的身份证号！");
                        return;
                    }
                    String phone = phoneInput.getText().toString().trim();
                    if (TextUtils.isEmpty(phone)) {
                        showErrorToast("请输入您的手机号！");
                        return;
                    }
                    requestRealNameVerify(name, id, phone);
                }
            });

        }
        // showLoading is called after the request is made. The loading state stays until the
        // presenter calls showVerifiedInfo, which hides it.
        identityPresenter.loadIdentity();

        showLoading();
    }

    /**
     * 发送手机验证码
     */
    private void sendVerifyCode(final String phoneInput) {
        AccountApi.sendCode(activity,
                new JsonCallback() {
                    @Override
                    public void handleFail(int errCode, final String errMsg) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                showErrorToast(errMsg);
                            }
                        });
                    }

                    @Override
                    public void onBusinessSuccess(final ApiResponse response) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                showErrorToast(response.message);
                                getCodeButton.setTextColor(Color.parseColor("#31A6D2"));
                                getCodeButton.setEnabled(false);
                                codeCountDown.start();
                            }
                        });
                    }
                }, phoneInput, "verify", SdkConfig.bizCode);


    }

    /**
     * 倒计时
     */
    private CountDownTimer codeCountDown = new CountDownTimer(1000 * 60, 1000) {
        @Override
        public void onTick(final long millisUntilFinished) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    getCodeButton.setText(String.valueOf(millisUntilFinished / 1000) + " S");
                }
            });
        }

        @Override
        public void onFinish() {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    getCodeButton.setEnabled(true);
                    getCodeButton.setTextColor(Color.parseColor("#666666"));
                    getCodeButton.setText(ResourceUtils.getStringId("rsdk_fw_get_verify_code", activity));
                }
            });

        }
    };

    @Override
    public void onDestroy() {
        // Cancelling here keeps ticks from updating the button after the view is destroyed.
        identityPresenter.detach();
        codeCountDown.cancel();
    }

    /**
     * 实名认证之前发送实名认证的接口，成功后发送验证码
     */
    private void requestRealNameVerify(String userName, String userIdNum, final String cellPhone) {
        UnfreezeApi.verifyRealName(activity, SdkConfig.appId, userName, userIdNum, cellPhone,
                new JsonCallback() {
                    @Override
                    public void handleFail(int errCode, final String errMsg) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                showErrorToast(errMsg);
                            }
                        });
                    }

                    @Override
                    public void onBusinessSuccess(ApiResponse response) throws JSONException {

                        sendVerifyCode(cellPhone);
                    }
                });
    }

    /**
     * 实名认证成功
     */
    @Override
    public void onVerifySuccess(String result) {
        // Closes the host first, then sets the global realNameVerified flag, then lets
        // LoginManager show its success notice.
        showErrorToast(result);
        presenter.host.dismiss();
        SdkConfig.realNameVerified = true;
        LoginManager.getInstance().showRealNameSuccess();
    }

    @Override
    public void showVerifiedInfo(IdentityInfo info) {
        // Treats identity as verified when info is non-null, name and idNumber are both non-empty,
        // and status is "1" or null. Both branches produce the same verified layout. Any other
        // status, such as "0", shows the unverified form. realNameVerified is only ever set to
        // true here and is not cleared in the else branch. hideLoading runs in every case.
        if(info != null && info.status !=null && info.status.equals("1") && !TextUtils.isEmpty(info.name) && !TextUtils.isEmpty(info.idNumber)) {
            SdkConfig.realNameVerified = true;
            unverifiedLayout.setVisibility(View.GONE);
            verifiedLayout.setVisibility(View.VISIBLE);
            nameLabel.setText(activity.getString(ResourceUtils.getStringId("rsdk_fw_name", activity)) + info.name);
            idLabel.setText(activity.getString(ResourceUtils.getStringId("rsdk_fw_id_card", activity)) + info.idNumber);
        } else if (info !=null && info.status == null && !TextUtils.isEmpty(info.name) && !TextUtils.isEmpty(info.idNumber)){
            SdkConfig.realNameVerified = true;
            unverifiedLayout.setVisibility(View.GONE);
            verifiedLayout.setVisibility(View.VISIBLE);
            nameLabel.setText(activity.getString(ResourceUtils.getStringId("rsdk_fw_name", activity)) + info.name);
            idLabel.setText(activity.getString(ResourceUtils.getStringId("rsdk_fw_id_card", activity)) + info.idNumber);
        } else {
            unverifiedLayout.setVisibility(View.VISIBLE);
            verifiedLayout.setVisibility(View.GONE);
        }

        hideLoading();
    }

    /**
     * 用户身份信息验证的失败
     */
    @Override
    public void onVerifyError(int errCode, final String errMsg) {
        // Code 4022 marks the name field, 4015 marks the ID field, and any other code is shown as
        // a toast with the server message.
        if (errCode == 4022) {//用户名字错误
            nameErrorText.setText("请输入正确的姓名");

            ViewTreeObserver observer = nameErrorText.getViewTreeObserver();
            // The error text's width is known only after layout, so the sizing happens in a
            // pre-draw callback. It sets nameErrorWye to the text's width and reveals the error
            // widgets. It stays registered while that width is still 0 and removes itself on the
            // first pass where the width is non-zero. Returning true lets the frame draw. Each
            // call of onVerifyError adds a new listener.
            observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                @Override
                public boolean onPreDraw() {
                    ViewGroup.LayoutParams params = nameErrorWye.getLayoutParams();
                    params.width = nameErrorText.getWidth();
                    nameErrorWye.setLayoutParams(params);
                    nameClearButton.setVisibility(View.GONE);
                    nameErrorIcon.setVisibility(View.VISIBLE);
                    nameErrorWye.setVisibility(View.VISIBLE);
                    nameErrorText.setVisibility(View.VISIBLE);
                    if (nameErrorText.getWidth() != 0) {
                        nameErrorText.getViewTreeObserver().removeOnPreDrawListener(this);
                    }
                    return true;
                }
            });
        } else if (errCode == 4015) {//用户身份证错误
            idErrorText.setText("请输入正确的身份证号码");
            ViewTreeObserver observer = idErrorText.getViewTreeObserver();
            observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                @Override
                public boolean onPreDraw() {
                    ViewGroup.LayoutParams params = idErrorWye.getLayoutParams();
                    // The ID branch takes the measured width, while the name branch above reads
                    // getWidth. Both still wait for a non-zero getWidth before removing
                    // themselves.
                    params.width = idErrorText.getMeasuredWidth();
                    idErrorWye.setLayoutParams(params);
                    idClearButton.setVisibility(View.GONE);
                    idErrorIcon.setVisibility(View.VISIBLE);
                    idErrorWye.setVisibility(View.VISIBLE);
                    idErrorText.setVisibility(View.VISIBLE);
                    if (idErrorText.getWidth() != 0) {
                        idErrorText.getViewTreeObserver().removeOnPreDrawListener(this);
                    }
                    return true;
                }
            });
        } else {//其他状态弹窗提示
            showErrorToast(errMsg);
        }
    }


    /**
     * Wraps the title and url in a MenuItem and opens it as a "web" page through whichever page
     * type the presenter is. For a MainPage it calls openPage, for FloatPage and FloatPageCompact
     * it calls openTarget, and for any other type nothing opens.
     */
    private void sendWebEvent(String title, String url) {
        MenuItem item = new MenuItem();
        item.title = title;
        item.url = url;
        if (presenter instanceof MainPage) {
            ((MainPage) presenter).openPage("web", item);
        }
        if (presenter instanceof FloatPage) {
            ((FloatPage) presenter).openTarget("web", item);
        }
        if (presenter instanceof FloatPageCompact) {
            ((FloatPageCompact) presenter).openTarget("web", item);
        }
    }
}

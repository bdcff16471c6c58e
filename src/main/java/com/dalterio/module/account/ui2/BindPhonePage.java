/*
 * Collects the phone number to bind, asks the bind presenter whether that number is already
 * registered, and routes to one of two follow-up pages based on the answer. createContentView
 * looks up every view by resource name, and loadData then resets the input and wires the
 * listeners, so the views must exist before loadData runs. The Next button stores the trimmed
 * number in the phone field and calls checkAccount. The answer arrives in onCheckResult, which
 * hands the number to the next page through that page's static phone field before navigating.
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

import com.dalterio.framework.utils.KeyboardUtils;
import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.module.account.contract.bind.BindPresenter;
import com.dalterio.module.account.contract.bind.BindView;
import com.dalterio.module.c.pages.BasePage;
import com.dalterio.module.c.pages.PageRouter;
import com.dalterio.module.account.presenter.AccountBindPresenterImpl;
import com.dalterio.module.ui.base.BaseView;

/**
 * 输入手机号页面
 */
public class BindPhonePage extends BaseView implements BindView {

    /**
     * Created in the constructor with this page as its view, so callbacks such as onCheckResult
     * and onInfo come back here. It is separate from the inherited presenter field, which is used
     * for page navigation.
     */
    private BindPresenter bindPresenter;
    private RelativeLayout backLayout;
    private TextView titleView;
    private TextView tipsView;
    private ImageView phoneIcon;
    private EditText phoneInput;
    private ImageButton clearButton;
    private TextView bindAccountView;

    // 下一步按钮
    private Button nextButton;

    /**
     * Number last submitted with Next, kept so onCheckResult can pass it on, since that callback
     * does not receive the number.
     */
    private String phone;

    public BindPhonePage(BasePage host) {
        super(host);
        // Passes this page to the presenter as its BindView, so results land in the callbacks
        // below.
        setPresenter(new AccountBindPresenterImpl(this.activity, this));
    }

    @Override
    protected void loadData() {
        // Started before any listener is wired; onDestroy stops it again.
        bindPresenter.start();

        backLayout.setVisibility(View.VISIBLE);
        // Back pops this page through the inherited page presenter rather than through
        // bindPresenter.
        backLayout.setOnClickListener(v -> presenter.popPage(false));

        titleView.setText(ResourceUtils.getString("rsdk_fw_bind_phone", activity));
        tipsView.setText(ResourceUtils.getString("rsdk_fw_bind_phone_tips", activity));

        // Sets only the keyboard type; unlike setInputType it leaves the field's key listener
        // unchanged.
        phoneInput.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        // Each load starts with an empty field and a hidden clear button, whatever was typed
        // before.
        phoneInput.getText().clear();
        clearButton.setVisibility(View.GONE);

        phoneInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The clear button is shown only while the field has focus, even when the field is
                // empty.
                if (hasFocus) {
                    phoneIcon.setImageResource(ResourceUtils.getDrawableId("rsdk_fw_phone_select", activity));
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    phoneIcon.setImageResource(ResourceUtils.getDrawableId("rsdk_fw_phone", activity));
                    clearButton.setVisibility(View.GONE);
                }
            }
        });
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Next is enabled once the untrimmed text reaches 11 characters: 10 characters
                // keeps it disabled, and 11 or more enable it. No upper limit is checked here.
                if (s.length() < 11) {
                    nextButton.setEnabled(false);// 禁用
                } else {
                    nextButton.setEnabled(true);// 可用
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneInput.getText().clear();
            }
        });
        // Offers binding an existing account instead; navigation goes through the inherited
        // presenter cast to PageRouter.
        bindAccountView.setOnClickListener(v -> {
            ((PageRouter) presenter).navigateTo("visitor_bind_account");
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden first, whether or not the input turns out to be valid.
                if (KeyboardUtils.isSoftInputShowing(activity)) {
                    KeyboardUtils.hideSoftInputFrom(activity, phoneInput);
                }
                // Trims before the empty check, so a field of only spaces, which still counts
                // toward the 11-character rule above, is rejected here.
                String phone = phoneInput.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    showErrorToast("请输入您的手机号！");
                    return;
                }
                // Stored on the page, not only in the local, because onCheckResult needs it later.
                BindPhonePage.this.phone = phone;
                // The answer comes back through onCheckResult; the second argument names the kind
                // of account being checked.
                bindPresenter.checkAccount(phone, "mobile");
            }
        });
    }

    @Override
    public void onDestroy() {
        this.bindPresenter.stop();
    }

    @Override
    public void setPresenter(BindPresenter presenter) {
        this.bindPresenter = presenter;
    }

    @Override
    protected View createContentView() {
        View rootView = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId("rsdk_fw_bind_phone", activity), null);

        backLayout = rootView.findViewById(ResourceUtils.getViewId("rsdk_fw_header_back_rl", activity));
        titleView = rootView.findViewById(ResourceUtils.getViewId("rsdk_fw_header_title_tv", activity));
        tipsView = rootView.findViewById(ResourceUtils.getViewId("rsdk_fw_ba_p_p_tips", activity));
        phoneIcon = rootView.findViewById(ResourceUtils.getViewId("rsdk_fw_ba_p_p_img", activity));
        phoneInput = rootView.findViewById(ResourceUtils.getViewId("rsdk_fw_ba_p_p_et", activity));
        clearButton = rootView.findViewById(ResourceUtils.getViewId("rsdk_fw_ba_p_p_clear_ibtn", activity));

        nextButton = rootView.findViewById(ResourceUtils.getViewId("rsdk_fw_ba_a_next_btn", activity));
        bindAccountView = rootView.findViewById(ResourceUtils.getViewId("rsdk_fw_ba_a_bind_account_tv", activity));

        return rootView;
    }

    /**
     * When isTrue is set, checkRet is only shown as a toast and nothing else happens. Otherwise
     * isRegistered picks the password page for a known number or the verification-code page for a
     * new one.
     */
    @Override
    public void onCheckResult(boolean isTrue, boolean isRegistered, String checkRet) {
        if (isTrue) {
            showErrorToast(checkRet);
        } else {
            String phone = this.phone;
            if (isRegistered) {
                // The static field is set before navigateTo, so the number is in place when the
                // target page reads it in loadData.
                BindPhoneRegisteredPage.phone = phone;
                ((PageRouter)presenter).navigateTo("visitor_bind_phone_registered");
            } else {
                BindPhoneUnregisteredPage.phone = phone;
                ((PageRouter)presenter).navigateTo("visitor_bind_phone_unregistered");
            }
        }
    }

    @Override
    public void onInfo(String action) {
        showErrorToast(action);
    }

    /**
     * This page only checks the number; the remaining BindView callbacks are left empty.
     */
    @Override
    public void onBindSuccess(String phone, String password) {
    }

    @Override
    public void onCodeSent(String action) {
    }

    @Override
    public void showError(String action, String message) {
    }

    @Override
    public void onError(String action) {
    }
}

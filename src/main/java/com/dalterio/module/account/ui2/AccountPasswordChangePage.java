/*
 * Runs a three-step password change screen: check the current password, enter and confirm a new
 * one, then show success. loadData wires every listener and picks the starting step. The buttons
 * pass input to the PasswordChangePresenter, which answers through showPasswordStep, showSuccess
 * or showError. Each step change shows one of the three content layouts and calls updateStep to
 * redraw the progress bar. The static verifyCode carries the value from the check into the save
 * request, and the static sourceFlag lets a caller open the page directly at step two.
 * createContentView must fill the view fields before loadData runs, because loadData uses all of
 * them.
 */
package com.dalterio.module.account.ui2;

import android.content.res.Configuration;
import android.graphics.Color;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalterio.framework.config.ActivityUtils;
import com.dalterio.framework.utils.DensityUtils;
import com.dalterio.framework.utils.KeyboardUtils;
import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.module.account.contract.password.PasswordChangePresenter;
import com.dalterio.module.account.contract.password.PasswordChangeView;
import com.dalterio.module.c.pages.BasePage;
import com.dalterio.module.c.pages.PageRouter;
import com.dalterio.module.account.presenter.PasswordPresenter;
import com.dalterio.module.ui.base.BaseView;
import com.dalterio.module.login.LoginManager;
import com.dalterio.module.login.config.SdkConfig;
import com.dalterio.module.track.TrackReporter;
import com.dalterio.module.track.DotConstants.DotConfig;

public class AccountPasswordChangePage extends BaseView implements PasswordChangeView {

    /**
     * Page-specific presenter, set by setPresenter from the constructor; it is separate from the
     * inherited presenter field, which the back and done buttons use for navigation.
     */
    private PasswordChangePresenter passwordPresenter;
    private RelativeLayout backLayout;
    private TextView titleText;
    private TextView stepOneText;
    private TextView stepTwoText;
    private TextView stepThreeText;
    private LinearLayout stepOneProcess;
    private LinearLayout stepTwoProcess;
    private View stepOneLine;
    private View stepTwoLine;
    private TextView checkText;
    private TextView modifyText;
    private TextView successText;
    private LinearLayout verifyLayout;
    private EditText oldPasswordEdit;
    private ImageView oldPasswordIcon;
    private ImageButton oldClearButton;
    private Button nextButton;
    private LinearLayout changeLayout;
    private EditText newPasswordEdit;
    private ImageView newPasswordIcon;
    private ImageButton newClearButton;
    private EditText confirmPasswordEdit;
    private ImageView confirmPasswordIcon;
    private ImageButton confirmClearButton;
    private Button saveButton;
    private LinearLayout successLayout;
    private Button doneButton;
    private LinearLayout processLayout;

    /**
     * Current step, 1 to 3; updateStep treats any other value as no change.
     */
    private int step = 1;
    /**
     * Set only by the save button, so it holds the last new password sent to changePassword;
     * showSuccess stores it through LoginManager.
     */
    private String pendingPassword;
    /**
     * Static, so it is shared by every instance: set by showPasswordStep, sent with
     * changePassword, and cleared on the normal load path, on success and in onDestroy.
     */
    public static String verifyCode;
    /**
     * Static flag read once by loadData; the value "Third" starts the page at step two.
     */
    public static String sourceFlag;

    public AccountPasswordChangePage(BasePage page) {
        super(page);
        // setPresenter is overridden here, so this fills passwordPresenter before loadData can
        // call start on it.
        this.setPresenter(new PasswordPresenter(activity, this));
    }

    @Override
    protected void loadData() {
        // Starts the presenter before any listener is attached, so no click can reach it before
        // start.
        passwordPresenter.start();

        backLayout.setVisibility(View.VISIBLE);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.popPage(false);
            }
        });
        titleText.setText(ResourceUtils.getString("rsdk_fw_pwd_change", activity));

        // Opened from a third-party flow: skip the verification step
        if ("Third".equals(sourceFlag)) {
            // Cleared at once, so only this one opening skips verification; a later opening with
            // the flag unset starts at step one again.
            sourceFlag = null;
            step = 2;
            updateStep(step);
            verifyLayout.setVisibility(View.GONE);
            successLayout.setVisibility(View.GONE);
            changeLayout.setVisibility(View.VISIBLE);
        } else {
            step = 1;
            updateStep(step);
            // Drops any code left from an earlier flow, so a new verification must succeed before
            // the save button sends a code. On the skip path above, verifyCode keeps whatever was
            // stored before opening, and the save button sends that value.
            verifyCode = null;
            verifyLayout.setVisibility(View.VISIBLE);
            changeLayout.setVisibility(View.GONE);
            successLayout.setVisibility(View.GONE);
        }

        // Empties all three fields so text from an earlier visit of the page is not shown or
        // resubmitted.
        newPasswordEdit.getText().clear();
        confirmPasswordEdit.getText().clear();
        oldPasswordEdit.getText().clear();
        // Hidden until a field gains focus; the focus listeners below then show and hide each
        // clear button.
        oldClearButton.setVisibility(View.GONE);
        newClearButton.setVisibility(View.GONE);
        confirmClearButton.setVisibility(View.GONE);

        oldClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                oldPasswordEdit.getText().clear();
            }
        });
        newClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newPasswordEdit.getText().clear();
            }
        });
        confirmClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmPasswordEdit.getText().clear();
            }
        });

        // Masks all three fields as password text.
        oldPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        newPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        confirmPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        // While a field has focus, its icon switches to the selected drawable and its clear button
        // is shown. Losing focus restores the plain icon and hides the button. The same pattern
        // repeats for the new and confirm fields.
        oldPasswordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    oldPasswordIcon.setImageResource(ResourceUtils.getDrawableId("rsdk_fw_pwd_select", activity));
                    oldClearButton.setVisibility(View.VISIBLE);
                } else {
                    oldPasswordIcon.setImageResource(ResourceUtils.getDrawableId("rsdk_fw_pwd", activity));
                    oldClearButton.setVisibility(View.GONE);
                }
            }
        });
        newPasswordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    newPasswordIcon.setImageResource(ResourceUtils.getDrawableId("rsdk_fw_pwd_select", activity));
                    newClearButton.setVisibility(View.VISIBLE);
                } else {
                    newPasswordIcon.setImageResource(ResourceUtils.getDrawableId("rsdk_fw_pwd", activity));
                    newClearButton.setVisibility(View.GONE);
                }
            }
        });

        confirmPasswordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    confirmPasswordIcon.setImageResource(ResourceUtils.getDrawableId("rsdk_fw_pwd_select", activity));
                    confirmClearButton.setVisibility(View.VISIBLE);
                } else {
                    confirmPasswordIcon.setImageResource(ResourceUtils.getDrawableId("rsdk_fw_pwd", activity));
                    confirmClearButton.setVisibility(View.GONE);
                }
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the keyboard before validation, so the toast or loading view is not
                // covered.
                if (KeyboardUtils.isKeyboardShown(activity)) {
                    KeyboardUtils.hideKeyboard(activity, oldPasswordEdit);
                }

                // Trimmed, so input made only of spaces counts as empty and is rejected below.
                String oldPassword = oldPasswordEdit.getText().toString().trim();

                if (TextUtils.isEmpty(oldPassword)) {
                    // Returns before the tracking event and the request, so empty input sends
                    // nothing.
                    showErrorToast("\u8bf7\u8f93\u5165\u5f53\u524d\u8d26\u53f7\u5bc6\u7801\uff01");
                    return;
                }
                // The tracking event is sent only after the input passes the check, just before
                // the request.
                TrackReporter.trackSessionNode(activity, ActivityUtils.getPageName(activity),
                        "sdkDot", "sdkDot", "account_pw_button_next",
                        "", SdkConfig.channelCode, true, DotConfig.dotMap.get("account_pw_button_next"));
                // The result comes back asynchronously through showPasswordStep on success or
                // showError on failure.
                passwordPresenter.verifyPassword(oldPassword);
                showLoading();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (KeyboardUtils.isKeyboardShown(activity)) {
                    KeyboardUtils.hideKeyboard(activity, newPasswordEdit);
                    KeyboardUtils.hideKeyboard(activity, confirmPasswordEdit);
                }

                // Both values are trimmed, so "abc " and "abc" both become "abc"; they are
                // accepted as matching and "abc" is what is sent.
                String newPassword = newPasswordEdit.getText().toString().trim();
                String confirmPassword = confirmPasswordEdit.getText().toString().trim();

                // Checks run in order: new password empty, confirm empty, then mismatch. Only the
                // first failing check shows its toast.
                if (TextUtils.isEmpty(newPassword)) {
                    showErrorToast("\u8bf7\u8f93\u5165\u60a8\u7684\u65b0\u5bc6\u7801\uff01");
                    return;
                }
                if (TextUtils.isEmpty(confirmPassword)) {
                    showErrorToast("\u8bf7\u518d\u6b21\u786e\u8ba4\u60a8\u7684\u5bc6\u7801\uff01");
                    return;
                }

                if (!newPassword.equals(confirmPassword)) {
                    showErrorToast("\u4e24\u6b21\u8f93\u5165\u7684\u5bc6\u7801\u4e0d\u4e00\u81f4\uff01");
                    return;
                }

                TrackReporter.trackSessionNode(activity, ActivityUtils.getPageName(activity),
                        "sdkDot", "sdkDot", "account_pw_button_save",
                        "", SdkConfig.channelCode, true, DotConfig.dotMap.get("account_pw_button_save"));
                // Stored before the request, so showSuccess can save the same value that was
                // submitted.
                pendingPassword = newPassword;
                // Sends the code kept from the verification step; the presenter answers through
                // showSuccess or showError.
                passwordPresenter.changePassword(newPassword, verifyCode);
                showLoading();
            }
        });

        // Clear the page stack and go back to the user main page
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This requires the inherited presenter to be a PageRouter, or the cast throws
                // ClassCastException. The stack is emptied before navigating so that back cannot
                // return into this flow.
                if (((PageRouter) presenter).pageStack != null) {
                    while (!((PageRouter) presenter).pageStack.empty()) {
                        ((PageRouter) presenter).pageStack.pop();
                    }
                }
                ((PageRouter) presenter).navigateTo("user_main");
            }
        });
    }

    @Override
    public void showError(String message) {
        showErrorToast(message);
    }

    @Override
    public void onDestroy() {
        // Resets both statics so the next instance does not inherit a code or a skip flag, then
        // detaches the presenter.
        verifyCode = null;
        sourceFlag = null;
        passwordPresenter.detach();
    }

    /**
     * Redraws the progress bar for the given step. The current circle gets the larger size, and
     * earlier circles keep the selected background at the normal size. The connectors and labels
     * show the progress so far.
     */
    private void updateStep(int step) {
        int normalSize;
        int selectedSize;

        // Sizes are in dp and converted to pixels: portrait uses 18 normal and 23 selected,
        // landscape uses 13 and 16.
        boolean isPortrait = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        if (isPortrait) {
            normalSize = DensityUtils.dp2px(activity, 18.0F);
            selectedSize = DensityUtils.dp2px(activity, 23.0F);
        } else {
            normalSize = DensityUtils.dp2px(activity, 13.0F);
            selectedSize = DensityUtils.dp2px(activity, 16.0F);
        }

        // Step 1: only circle one is selected, and only the first label uses the highlight colour;
        // the stepOneProcess indicator is shown and both connector lines are hidden.
        if (step == 1) {
            stepOneText.setBackgroundResource(ResourceUtils.getDrawableId("rsdk_fw_as_process_select_bg", activity));
            ViewGroup.LayoutParams stepOneTextLayoutParams = stepOneText.getLayoutParams();
            stepOneTextLayoutParams.height = selectedSize;
            stepOneTextLayoutParams.width = selectedSize;
            stepTwoText.setBackgroundResource(ResourceUtils.getDrawableId("rsdk_fw_as_process_normal_bg", activity));
            ViewGroup.LayoutParams stepTwoTextLayoutParams = stepTwoText.getLayoutParams();
            stepTwoTextLayoutParams.height = normalSize;
            stepTwoTextLayoutParams.width = normalSize;
            stepThreeText.setBackgroundResource(ResourceUtils.getDrawableId("rsdk_fw_as_process_normal_bg", activity));
            ViewGroup.LayoutParams stepThreeTextLayoutParams = stepThreeText.getLayoutParams();
            stepThreeTextLayoutParams.height = normalSize;
            stepThreeTextLayoutParams.width = normalSize;
            checkText.setTextColor(Color.parseColor("#D61318"));
            modifyText.setTextColor(Color.parseColor("#999999"));
            successText.setTextColor(Color.parseColor("#999999"));
            stepOneProcess.setVisibility(View.VISIBLE);
            stepOneLine.setVisibility(View.GONE);
            stepTwoProcess.setVisibility(View.GONE);
            stepTwoLine.setVisibility(View.GONE);
        } else if (step == 2) {
            stepOneText.setBackgroundResource(ResourceUtils.getDrawableId("rsdk_fw_as_process_select_bg", activity));
            ViewGroup.LayoutParams stepOneTextLayoutParams = stepOneText.getLayoutParams();
            stepOneTextLayoutParams.height = normalSize;
            stepOneTextLayoutParams.width = normalSize;
            stepTwoText.setBackgroundResource(ResourceUtils.getDrawableId("rsdk_fw_as_process_select_bg", activity));
            ViewGroup.LayoutParams stepTwoTextLayoutParams = stepTwoText.getLayoutParams();
            stepTwoTextLayoutParams.height = selectedSize;
            stepTwoTextLayoutParams.width = selectedSize;
            stepThreeText.setBackgroundResource(ResourceUtils.getDrawableId("rsdk_fw_as_process_normal_bg", activity));
            ViewGroup.LayoutParams stepThreeTextLayoutParams = stepThreeText.getLayoutParams();
            stepThreeTextLayoutParams.height = normalSize;
            stepThreeTextLayoutParams.width = normalSize;
            checkText.setTextColor(Color.parseColor("#D61318"));
            modifyText.setTextColor(Color.parseColor("#D61318"));
            successText.setTextColor(Color.parseColor("#999999"));
            stepOneProcess.setVisibility(View.GONE);
            stepOneLine.setVisibility(View.VISIBLE);
            stepTwoProcess.setVisibility(View.VISIBLE);
            stepTwoLine.setVisibility(View.GONE);
        } else if (step == 3) {
            stepOneText.setBackgroundResource(ResourceUtils.getDrawableId("rsdk_fw_as_process_select_bg", activity));
            ViewGroup.LayoutParams stepOneTextLayoutParams = stepOneText.getLayoutParams();
            stepOneTextLayoutParams.height = normalSize;
            stepOneTextLayoutParams.width = normalSize;
            stepTwoText.setBackgroundResource(ResourceUtils.getDrawableId("rsdk_fw_as_process_select_bg", activity));
            ViewGroup.LayoutParams stepTwoTextLayoutParams = stepTwoText.getLayoutParams();
            stepTwoTextLayoutParams.height = normalSize;
            stepTwoTextLayoutParams.width = normalSize;
            stepThreeText.setBackgroundResource(ResourceUtils.getDrawableId("rsdk_fw_as_process_select_bg", activity));
            ViewGroup.LayoutParams stepThreeTextLayoutParams = stepThreeText.getLayoutParams();
            stepThreeTextLayoutParams.height = selectedSize;
            stepThreeTextLayoutParams.width = selectedSize;
            checkText.setTextColor(Color.parseColor("#D61318"));
            modifyText.setTextColor(Color.parseColor("#D61318"));
            successText.setTextColor(Color.parseColor("#D61318"));
            stepOneProcess.setVisibility(View.GONE);
            stepOneLine.setVisibility(View.VISIBLE);
            stepTwoProcess.setVisibility(View.GONE);
            stepTwoLine.setVisibility(View.VISIBLE);
        }

        // The layout params above are changed in place, and no setLayoutParams call is made, so
        // this request is what applies the new circle sizes.
        processLayout.requestLayout();
    }

    @Override
    public void setPresenter(PasswordChangePresenter presenter) {
        passwordPresenter = presenter;
    }

    @Override
    protected View createContentView() {
        // Inflated with no parent. Layout and view ids are looked up by resource name through
        // ResourceUtils, so each name must exist in the host resources.
        View contentView = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId("rsdk_fw_pwd_change_layout", activity), null);
        backLayout = (RelativeLayout) contentView.findViewById(ResourceUtils.getViewId("rsdk_fw_header_back_rl", activity));
        titleText = (TextView) contentView.findViewById(ResourceUtils.getViewId("rsdk_fw_header_title_tv", activity));
        stepOneText = (TextView) contentView.findViewById(ResourceUtils.getViewId("rsdk_fw_pc_step_one_tap_tv", activity));
        stepTwoText = (TextView) contentView.findViewById(ResourceUtils.getViewId("rsdk_fw_pc_step_two_tap_tv", activity));
        stepThreeText = (TextView) contentView.findViewById(ResourceUtils.getViewId("rsdk_fw_pc_step_three_tap_tv", activity));
        stepOneProcess = (LinearLayout) contentView.findViewById(ResourceUtils.getViewId("rsdk_fw_pc_step_one_process_ll", activity));
        stepTwoProcess = (LinearLayout) contentView.findViewById(ResourceUtils.getViewId("rsdk_fw_pc_step_two_process_ll", activity));
        stepOneLine = contentView.findViewById(ResourceUtils.getViewId("rsdk_fw_pc_step_one_process_view", activity));
        stepTwoLine = contentView.findViewById(ResourceUtils.getViewId("rsdk_fw_pc_step_two_process_view", activity));
        checkText = (TextView) contentView.findViewById(ResourceUtils.getViewId("rsdk_fw_pc_check_tv", activity));
        modifyText = (TextView) contentView.findViewById(ResourceUtils.getViewId("rsdk_fw_pc_modify_tv", activity));
        successText = (TextView) contentView.findViewById(ResourceUtils.getViewId("rsdk_fw_pc_success_tv", activity));
        verifyLayout = (LinearLayout) contentView.findViewById(ResourceUtils.getViewId("rsdk_fw_pc_v_ll", activity));
        oldPasswordEdit = (EditText) contentView.findViewById(ResourceUtils.getViewId("rsdk_fw_pc_v_tv", activity));
        nextButton = (Button) contentView.findViewById(ResourceUtils.getViewId("rsdk_fw_pc_v_next_btn", activity));
        oldPasswordIcon = (ImageView) contentView.findViewById(ResourceUtils.getViewId("rsdk_fw_pc_v_img", activity));
        changeLayout = (LinearLayout) contentView.findViewById(ResourceUtils.getViewId("rsdk_fw_cp_c_ll", activity));
        newPasswordEdit = (EditText) contentView.findViewById(ResourceUtils.getViewId("rsdk_fw_cp_c_p_et", activity));
        confirmPasswordEdit = (EditText) contentView.findViewById(ResourceUtils.getViewId("rsdk_fw_cp_c_pa_et", activity));
        saveButton = (Button) contentView.findViewById(ResourceUtils.getViewId("rsdk_fw_cp_c_save_btn", activity));
        newPasswordIcon = (ImageView) contentView.findViewById(ResourceUtils.getViewId("rsdk_fw_pc_c_p_img", activity));
        confirmPasswordIcon = (ImageView) contentView.findViewById(ResourceUtils.getViewId("rsdk_fw_pc_c_pa_img", activity));
        successLayout = (LinearLayout) contentView.findViewById(ResourceUtils.getViewId("rsdk_fw_cp_s_ll", activity));
        doneButton = (Button) contentView.findViewById(ResourceUtils.getViewId("rsdk_fw_cp_s_confirm_btn", activity));
        processLayout = (LinearLayout) contentView.findViewById(ResourceUtils.getViewId("rsdk_fw_pc_process_ll", activity));
        oldClearButton = (ImageButton) contentView.findViewById(ResourceUtils.getViewId("rsdk_fw_pc_v_clear_ibtn", activity));
        newClearButton = (ImageButton) contentView.findViewById(ResourceUtils.getViewId("rsdk_fw_cp_c_p_clear_ibtn", activity));
        confirmClearButton = (ImageButton) contentView.findViewById(ResourceUtils.getViewId("rsdk_fw_cp_c_pa_clear_ibtn", activity));
        return contentView;
    }

    @Override
    public void showPasswordStep(String verifyCode, String message) {
        TrackReporter.trackSessionNode(activity, ActivityUtils.getPageName(activity),
                "sdkDot", "sdkDot", "account_pw_change_index",
                "", SdkConfig.channelCode, true, DotConfig.dotMap.get("account_pw_change_index"));
        // verifyCode is static, so this assignment is seen by every instance, not only this one.
        this.verifyCode = verifyCode;
        this.step = 2;
        updateStep(step);
        verifyLayout.setVisibility(View.GONE);
        successLayout.setVisibility(View.GONE);
        changeLayout.setVisibility(View.VISIBLE);
        showErrorToast(message);
    }

    @Override
    public void showSuccess(String message) {
        TrackReporter.trackSessionNode(activity, ActivityUtils.getPageName(activity),
                "sdkDot", "sdkDot", "account_pw_done",
                "", SdkConfig.channelCode, true, DotConfig.dotMap.get("account_pw_done"));
        verifyCode = null;
        step = 3;
        updateStep(step);
        // The back button is hidden, so from this point the done button is the way to leave the
        // page.
        backLayout.setVisibility(View.GONE);
        verifyLayout.setVisibility(View.GONE);
        changeLayout.setVisibility(View.GONE);
        successLayout.setVisibility(View.VISIBLE);
        // Saves the new password only after success, so a failed request leaves the stored
        // password as it was.
        LoginManager.getInstance().savePassword(pendingPassword);
        showErrorToast(message);
    }
}

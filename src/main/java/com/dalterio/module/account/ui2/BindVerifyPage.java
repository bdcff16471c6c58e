/*
 * Drives a three-step screen for binding a new phone or email to the account, or replacing the
 * bound one: verify the current contact with a code, enter the new contact and its code, then show
 * success. createContentView inflates the layout and looks up every widget, and loadData fills in
 * texts, icons and click handlers from the static action, contactKind, contact and accountType
 * fields. Each button hands its input to the BoundPresenter, which answers through the BoundView
 * callbacks. Those callbacks choose which of the three panels is visible and call updateStep to
 * redraw the step indicator. Two 60-second CountDownTimers lock the two get-code buttons after
 * each successful send; they are cancelled on confirm and on destroy.
 */
package com.dalterio.module.account.ui2;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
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

import org.json.JSONException;
import org.json.JSONObject;

import com.dalterio.framework.utils.KeyboardUtils;
import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.framework.utils.DensityUtils;
import com.dalterio.module.account.presenter.MobileSecurityPresenter;
import com.dalterio.module.account.contract.bound.BoundPresenter;
import com.dalterio.module.account.contract.bound.BoundView;
import com.dalterio.module.login.AccountStorage;
import com.dalterio.module.login.config.SdkConfig;
import com.dalterio.module.c.pages.PageRouter;
import com.dalterio.module.ui.base.BaseView;

/**
 * 账号绑定或变更验证
 */

public class BindVerifyPage extends BaseView implements BoundView {

    /**
     * Created in the constructor; loadData starts it, onDestroy detaches it, and every network
     * action on this page goes through it.
     */
    private BoundPresenter presenter;
    /**
     * Parent of the step indicator; updateStep calls requestLayout on it after resizing the step
     * circles.
     */
    private LinearLayout processLayout;
    /**
     * Step circles: updateStep draws the current step at the larger size and the others at the
     * smaller one.
     */
    private TextView stepOneText, stepTwoText, stepThreeText;
    private LinearLayout stepOneProcessLayout, stepTwoProcessLayout;
    private View stepOneProcessView, stepTwoProcessView;
    private TextView checkText, modifyText, successStepText;
    /**
     * First panel, for the code check against the existing contact. After each state change on
     * this page exactly one of verifyLayout, newContactLayout and successLayout is visible.
     */
    private LinearLayout verifyLayout;
    private TextView maskedContactText;
    private EditText verifyCodeInput;
    private Button nextButton, getCodeButton;
    private ImageView verifyCodeIcon, typeIcon;
    /**
     * Each clear button is visible only while its own field has focus.
     */
    private ImageButton clearVerifyButton, clearNewContactButton, clearNewCodeButton;
    private LinearLayout newContactLayout, successLayout;
    private EditText newContactInput, newCodeInput;
    private ImageView newContactIcon, newCodeIcon;
    /**
     * newCodeButton serves both the bind and the change code requests.
     */
    private Button newCodeButton, saveButton, successConfirmButton;
    private RelativeLayout backLayout;
    private TextView titleText, successText;

    /**
     * Static inputs read by loadData: action picks bind or change, contactKind and contact
     * describe the existing contact, and accountType the kind being added. action, contactKind and
     * accountType must be non-null before loadData, because equals is called on each of them
     * directly. Any action other than "bind" is treated as a change.
     */
    public static String action;
    public static String contactKind;
    public static String contact;
    public static String accountType;
    /**
     * Scene token sent with bind or changeBound; it starts as "1" and is replaced by the scene
     * passed to onOldVerified.
     */
    private String verifyScene = "1";
    /**
     * Assigned only by the new-code button click, so onBindSuccess caches the contact for which
     * the code was requested, not the value the save button reads.
     */
    private String newContact;
    /**
     * Bound to the main looper so that timer ticks update buttons on the UI thread.
     */
    private Handler mainHandler;


    public BindVerifyPage(PageRouter router) {
        super(router);
        // Assigned after the field initializers have built both timers; the timers use mainHandler
        // only inside callbacks, and those run only after start, so it is set in time.
        mainHandler = new Handler(Looper.getMainLooper());
        setPresenter(new MobileSecurityPresenter(activity, this));
    }

    @Override
    protected void loadData() {
        // Every widget used below is assigned in createContentView, so that method must have run
        // before this one.
        presenter.start();
        backLayout.setVisibility(View.VISIBLE);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the success confirm button, this back handler does not cancel the timers.
                router.back(true);
            }
        });
        // Starting state: only the verification panel shows, the indicator is on step 1, and the
        // clear buttons stay hidden until their field gains focus.
        verifyLayout.setVisibility(View.VISIBLE);
        newContactLayout.setVisibility(View.GONE);
        successLayout.setVisibility(View.GONE);
        updateStep(1);
        clearVerifyButton.setVisibility(View.GONE);
        clearNewContactButton.setVisibility(View.GONE);
        clearNewCodeButton.setVisibility(View.GONE);
        // setRawInputType brings up a numeric keyboard without changing the field's key listener.
        verifyCodeInput.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        newCodeInput.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        // contactKind sets how the existing contact is masked and which icon it gets; accountType
        // separately governs the new contact.
        if (contactKind.equals("email")) {
            String hideEmail = contact;
            try {
                hideEmail = hideEmail.replaceAll("(\\w{3})(\\w+)(@\\w+)", "$1***$3");
            } catch (Exception e) {
                e.printStackTrace();
            }
            typeIcon.setImageResource(ResourceUtils.getDrawableId("rsdk_fw_email", activity));
            verifyCodeInput.setHint("请输入验证码");
            maskedContactText.setText(hideEmail);
        } else {
            String hidePhone = contact;
            try {
                // Hides the middle four of eleven digits, so 13812345678 becomes 138****5678; a
                // number with fewer than eleven digits is shown unchanged.
                hidePhone = hidePhone.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
            } catch (Exception e) {
                e.printStackTrace();
            }
            typeIcon.setImageResource(ResourceUtils.getDrawableId("rsdk_fw_phone", activity));
            verifyCodeInput.setHint("请输入验证码");
            maskedContactText.setText(hidePhone);
        }

        // 设置不同的文字显示
        if (action.equals("bind")) {
            // The title, the step-two label and the success text depend on both action and
            // accountType; phone and email share the same success text when binding.
            if (accountType.equals("email")) {
                titleText.setText(ResourceUtils.getString("rsdk_fw_bind_email", activity));
                modifyText.setText(ResourceUtils.getString("rsdk_fw_bind_email", activity));
                successText.setText(ResourceUtils.getString("rsdk_fw_bound_success", activity));
            } else {
                titleText.setText(ResourceUtils.getString("rsdk_fw_bind_phone", activity));
                modifyText.setText(ResourceUtils.getString("rsdk_fw_bind_phone", activity));
                successText.setText(ResourceUtils.getString("rsdk_fw_bound_success", activity));
            }
        } else {
            if (accountType.equals("email")) {
                titleText.setText(ResourceUtils.getString("rsdk_fw_change_bound_email", activity));
                modifyText.setText(ResourceUtils.getString("rsdk_fw_change_bound_email", activity));
                successText.setText(ResourceUtils.getString("rsdk_fw_email_change_bound_success", activity));
            } else {
                titleText.setText(ResourceUtils.getString("rsdk_fw_change_bound_phone", activity));
                modifyText.setText(ResourceUtils.getString("rsdk_fw_change_bound_phone", activity));
                successText.setText(ResourceUtils.getString("rsdk_fw_phone_change_bound_success", activity));
            }
        }

        if (accountType.equals("email")) {
            verifyCodeIcon.setImageResource(ResourceUtils.getDrawableId("rsdk_fw_verify", activity));
            newContactIcon.setImageResource(ResourceUtils.getDrawableId("rsdk_fw_email", activity));
            newCodeIcon.setImageResource(ResourceUtils.getDrawableId("rsdk_fw_verify", activity));
            newContactInput.setHint("请输入邮箱地址");
            newCodeInput.setHint("请输入验证码");
            // Email entry uses a text keyboard with the URI variation; phone entry below uses the
            // numeric raw type, like the code fields.
            newContactInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        } else {
            verifyCodeIcon.setImageResource(ResourceUtils.getDrawableId("rsdk_fw_verify", activity));
            newContactIcon.setImageResource(ResourceUtils.getDrawableId("rsdk_fw_phone", activity));
            newCodeIcon.setImageResource(ResourceUtils.getDrawableId("rsdk_fw_verify", activity));
            newContactInput.setHint("请输入手机号");
            newCodeInput.setHint("请输入验证码");
            newContactInput.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        }

        // Each clear button empties only its own field.
        clearVerifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyCodeInput.getText().clear();
            }
        });

        clearNewContactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newContactInput.getText().clear();
            }
        });

        clearNewCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newCodeInput.getText().clear();
            }
        });

        // Gaining focus swaps the icon to its _select drawable and shows the clear button; losing
        // focus restores both.
        verifyCodeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    verifyCodeIcon.setImageResource(ResourceUtils.getDrawableId("rsdk_fw_verify_select", activity));
                    clearVerifyButton.setVisibility(View.VISIBLE);
                } else {
                    verifyCodeIcon.setImageResource(ResourceUtils.getDrawableId("rsdk_fw_verify", activity));
                    clearVerifyButton.setVisibility(View.GONE);
                }
            }
        });

        // The new-contact icon follows accountType, so focus swaps either the email pair or the
        // phone pair of drawables.
        newContactInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    clearNewContactButton.setVisibility(View.VISIBLE);
                    if (accountType.equals("email")) {
                        newContactIcon.setImageResource(ResourceUtils.getDrawableId("rsdk_fw_email_select", activity));
                    } else {
                        newContactIcon.setImageResource(ResourceUtils.getDrawableId("rsdk_fw_phone_select", activity));
                    }
                } else {
                    clearNewContactButton.setVisibility(View.GONE);
                    if (accountType.equals("email")) {
                        newContactIcon.setImageResource(ResourceUtils.getDrawableId("rsdk_fw_email", activity));
                    } else {
                        newContactIcon.setImageResource(ResourceUtils.getDrawableId("rsdk_fw_phone", activity));
                    }
                }
            }
        });

        newCodeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    newCodeIcon.setImageResource(ResourceUtils.getDrawableId("rsdk_fw_verify_select", activity));
                    clearNewCodeButton.setVisibility(View.VISIBLE);
                } else {
                    newCodeIcon.setImageResource(ResourceUtils.getDrawableId("rsdk_fw_verify", activity));
                    clearNewCodeButton.setVisibility(View.GONE);
                }
            }
        });

        // Requests a code for the existing contact. The button is disabled only once onOldCodeSent
        // starts verifyCodeTimer, so each tap before that sends another request.
        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.sendVerifyCode(contact, contactKind);
                showLoading();
            }
        });

        // Hides the keyboard and rejects an empty trimmed code with a toast; otherwise it asks the
        // presenter to check the code, and the outcome arrives through the BoundView callbacks.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (KeyboardUtils.isSoftInputShowing(activity)) {
                    KeyboardUtils.hideSoftInput(activity, verifyCodeInput);
                }
                String verifyCode = verifyCodeInput.getText().toString().trim();
                if (TextUtils.isEmpty(verifyCode)) {
                    showErrorToast("请输入您的验证码！");
                    return;
                }
                presenter.checkVerifyCode(contact, verifyCode, contactKind);
                showLoading();
            }
        });

        newCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the trimmed entry in the newContact field, which onBindSuccess later
                // writes to the cache; an empty value stops here with a message worded for
                // accountType.
                newContact = newContactInput.getText().toString().trim();
                if (TextUtils.isEmpty(newContact)) {
                    if (accountType.equals("email")) {
                        showErrorToast("请输入您的邮箱地址！");
                    } else {
                        showErrorToast("请输入您的手机号！");
                    }
                    return;
                }
                // Bind and change use separate send calls; onBindCodeSent and onChangeCodeSent
                // both start newCodeTimer.
                if (action.equals("bind")) {
                    presenter.sendBindCode(newContact, accountType);
                } else {
                    presenter.sendChangeBoundCode(newContact, accountType);
                }
                showLoading();
            }
        });

        // Re-reads both fields instead of using the newContact field, checks that each is
        // non-empty in turn, then submits with the verifyScene from step one.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (KeyboardUtils.isSoftInputShowing(activity)) {
                    KeyboardUtils.hideSoftInput(activity, newContactInput);
                    KeyboardUtils.hideSoftInput(activity, newCodeInput);
                }
                // This local variable shadows the newContact field, so the field keeps its value
                // from the last code request.
                String newContact = newContactInput.getText().toString().trim();
                if (TextUtils.isEmpty(newContact)) {
                    if (accountType.equals("email")) {
                        showErrorToast("请输入您的邮箱地址！");
                    } else {
                        showErrorToast("请输入您的手机号！");
                    }
                    return;
                }
                // The code is checked only after the contact, so an empty contact shows the
                // contact message first.
                String newCode = newCodeInput.getText().toString().trim();
                if (TextUtils.isEmpty(newCode)) {
                    showErrorToast("请输入您的验证码！");
                    return;
                }
                if (action.equals("bind")) {
                    presenter.bind(newContact, newCode, verifyScene, accountType);
                } else {
                    presenter.changeBound(newContact, newCode, verifyScene, accountType);
                }
                showLoading();
            }
        });

        // Stops both countdowns before leaving, so no further ticks post to the buttons.
        successConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (verifyCodeTimer != null) {
                    verifyCodeTimer.cancel();
                }
                if (newCodeTimer != null) {
                    newCodeTimer.cancel();
                }
                router.back(true);
            }
        });

    }

    @Override
    public void onVerifyError(String title, String msg) {
        // Only the message is shown; the title is ignored and the visible panel stays as it is.
        showErrorToast(msg);
    }

    @Override
    public void onOldVerified(String scene, String title) {
        // Keeps the scene for the later bind or changeBound call, then moves to the second panel
        // and step 2.
        verifyScene = scene;
        showErrorToast(title);
        verifyLayout.setVisibility(View.GONE);
        newContactLayout.setVisibility(View.VISIBLE);
        successLayout.setVisibility(View.GONE);
        updateStep(2);
    }

    @Override
    public void onBindSuccess(String title) {
        showErrorToast(title);
        verifyLayout.setVisibility(View.GONE);
        newContactLayout.setVisibility(View.GONE);
        successLayout.setVisibility(View.VISIBLE);
        updateStep(3);
        // 标记绑定状态已变更
        router.boundChanged = true;
        // 绑定成功后更新手机号状态缓存
        if ("phone".equals(accountType)) {
            // Phone only: sets vname in the saved account JSON to the new number, writes it back,
            // and copies the number to SdkConfig.bindPhone and userPhone. If there is no saved
            // account, all of this is skipped. A parse failure is logged and also skips the
            // SdkConfig updates and the save, which come after the parse.
            String vkey = AccountStorage.readSavedAccount(activity);
            if (vkey != null) {
                try {
                    JSONObject vkeyJson = new JSONObject(vkey);
                    vkeyJson.put("vname", newContact);
                    SdkConfig.bindPhone = newContact;
                    SdkConfig.userPhone = newContact;
                    AccountStorage.saveAccountJson(activity, vkeyJson.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onChangeSuccess(String title) {
        // Same screen change as onBindSuccess, but it neither sets router.boundChanged nor updates
        // the saved account.
        showErrorToast(title);
        verifyLayout.setVisibility(View.GONE);
        newContactLayout.setVisibility(View.GONE);
        successLayout.setVisibility(View.VISIBLE);
        updateStep(3);
    }

    @Override
    public void onOldCodeSent(String msg) {
        showErrorToast(msg);
        // Locks the get-code button in the highlight color until verifyCodeTimer's onFinish
        // re-enables it and restores gray. Calling start again after cancel or finish restarts the
        // full 60 seconds.
        getCodeButton.setTextColor(Color.parseColor("#31A6D2"));
        getCodeButton.setEnabled(false);
        verifyCodeTimer.start();
    }

    @Override
    public void onBindCodeSent(String msg) {
        showErrorToast(msg);
        // Shares newCodeTimer and newCodeButton with onChangeCodeSent.
        newCodeButton.setTextColor(Color.parseColor("#31A6D2"));
        newCodeButton.setEnabled(false);
        newCodeTimer.start();
    }

    @Override
    public void onChangeCodeSent(String msg) {
        showErrorToast(msg);
        newCodeButton.setTextColor(Color.parseColor("#31A6D2"));
        newCodeButton.setEnabled(false);
        newCodeTimer.start();
    }

    @Override
    public void setPresenter(BoundPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected View createContentView() {
        // Inflated with no parent; the layout and each id are looked up by name at runtime through
        // ResourceUtils.
        View view = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId("rsdk_fw_as_change_bound_layout", activity), null);
        backLayout = (RelativeLayout) view.findViewById(ResourceUtils.getId("rsdk_fw_header_back_rl", activity));
        titleText = (TextView) view.findViewById(ResourceUtils.getId("rsdk_fw_header_title_tv", activity));

        processLayout = (LinearLayout) view.findViewById(ResourceUtils.getId("rsdk_fw_as_b_process_ll", activity));
        stepOneText = (TextView) view.findViewById(ResourceUtils.getId("rsdk_fw_as_b_step_one_tap_tv", activity));
        stepTwoText = (TextView) view.findViewById(ResourceUtils.getId("rsdk_fw_as_b_step_two_tap_tv", activity));
        stepThreeText = (TextView) view.findViewById(ResourceUtils.getId("rsdk_fw_as_b_step_three_tap_tv", activity));
        stepOneProcessLayout = (LinearLayout) view.findViewById(ResourceUtils.getId("rsdk_fw_as_b_step_one_process_ll", activity));
        stepTwoProcessLayout = (LinearLayout) view.findViewById(ResourceUtils.getId("rsdk_fw_as_b_step_two_process_ll", activity));
        stepOneProcessView = view.findViewById(ResourceUtils.getId("rsdk_fw_as_b_step_one_process_view", activity));
        stepTwoProcessView = view.findViewById(ResourceUtils.getId("rsdk_fw_as_b_step_two_process_view", activity));
        checkText = (TextView) view.findViewById(ResourceUtils.getId("rsdk_fw_as_b_check_tv", activity));
        modifyText = (TextView) view.findViewById(ResourceUtils.getId("rsdk_fw_as_b_modify_tv", activity));
        successStepText = (TextView) view.findViewById(ResourceUtils.getId("rsdk_fw_as_b_success_tv", activity));

        verifyLayout = (LinearLayout) view.findViewById(ResourceUtils.getId("rsdk_fw_as_cb_v_ll", activity));
        maskedContactText = (TextView) view.findViewById(ResourceUtils.getId("rsdk_fw_as_cb_v_p_tv", activity));
        verifyCodeInput = (EditText) view.findViewById(ResourceUtils.getId("rsdk_fw_as_cb_v_c_tv", activity));
        nextButton = (Button) view.findViewById(ResourceUtils.getId("rsdk_fw_as_cb_v_next_btn", activity));
        verifyCodeIcon = (ImageView) view.findViewById(ResourceUtils.getId("rsdk_fw_as_cb_v_c_img", activity));
        typeIcon = (ImageView) view.findViewById(ResourceUtils.getId("rsdk_fw_as_cb_v_type_img", activity));
        clearVerifyButton = (ImageButton) view.findViewById(ResourceUtils.getId("rsdk_fw_as_cb_v_clear_ibtn", activity));
        getCodeButton = (Button) view.findViewById(ResourceUtils.getId("rsdk_fw_as_cb_v_c_btn", activity));

        newContactLayout = (LinearLayout) view.findViewById(ResourceUtils.getId("rsdk_fw_as_cb_c_ll", activity));
        newContactInput = (EditText) view.findViewById(ResourceUtils.getId("rsdk_fw_as_cb_c_p_et", activity));
        newCodeInput = (EditText) view.findViewById(ResourceUtils.getId("rsdk_fw_as_cb_c_c_tv", activity));
        newContactIcon = (ImageView) view.findViewById(ResourceUtils.getId("rsdk_fw_as_cb_c_type_img", activity));
        newCodeIcon = (ImageView) view.findViewById(ResourceUtils.getId("rsdk_fw_as_cb_c_c_img", activity));
        newCodeButton = (Button) view.findViewById(ResourceUtils.getId("rsdk_fw_as_cb_c_c_btn", activity));
        saveButton = (Button) view.findViewById(ResourceUtils.getId("rsdk_fw_as_cb_v_save_btn", activity));
        clearNewContactButton = (ImageButton) view.findViewById(ResourceUtils.getId("rsdk_fw_as_cb_c_p_clear_ibtn", activity));
        clearNewCodeButton = (ImageButton) view.findViewById(ResourceUtils.getId("rsdk_fw_as_cb_c_c_clear_ibtn", activity));

        successLayout = (LinearLayout) view.findViewById(ResourceUtils.getId("rsdk_fw_as_cb_s_ll", activity));
        successText = (TextView) view.findViewById(ResourceUtils.getId("rsdk_fw_as_cb_s_tv", activity));
        successConfirmButton = (Button) view.findViewById(ResourceUtils.getId("rsdk_fw_as_cb_s_confirm_btn", activity));
        return view;
    }

    /**
     * Counts down 60 seconds in 1-second ticks for the new-contact code button; it is built once
     * as a field and reused for every send.
     */
    private CountDownTimer newCodeTimer = new CountDownTimer(60 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division floors the remaining time, so 59400 ms shows as "59 S".
            final long secondsUntilFinish = millisUntilFinished / 1000;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    newCodeButton.setText(String.valueOf(secondsUntilFinish) + " S");
                }
            });
        }

        @Override
        public void onFinish() {
            // Re-enables the button and restores the gray text and the default label.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    newCodeButton.setEnabled(true);
                    newCodeButton.setTextColor(Color.parseColor("#666666"));
                    newCodeButton.setText(ResourceUtils.getString("rsdk_fw_get_verify_code", activity));
                }
            });
        }
    };

    /**
     * The same countdown for the old-contact code button; its posted runnables check getCodeButton
     * for null before using it.
     */
    private CountDownTimer verifyCodeTimer = new CountDownTimer(60 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            final long secondsUntilFinish = millisUntilFinished / 1000;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (getCodeButton != null){
                        getCodeButton.setText(String.valueOf(secondsUntilFinish) + " S");
                    }
                }
            });
        }

        @Override
        public void onFinish() {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (getCodeButton != null){
                        getCodeButton.setEnabled(true);
                        getCodeButton.setTextColor(Color.parseColor("#666666"));
                        getCodeButton.setText(ResourceUtils.getString("rsdk_fw_get_verify_code", activity));
                    }
                }
            });
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the presenter and cancels both timers so that neither posts to the widgets of a
        // destroyed page.
        presenter.detach();
        if (verifyCodeTimer != null) {
            verifyCodeTimer.cancel();
        }
        if (newCodeTimer != null) {
            newCodeTimer.cancel();
        }
    }

    /**
     * Redraws the step indicator for step 1, 2 or 3; any other value only requests a layout.
     * Reached steps get the select background and a red label, later steps the normal background
     * and a gray label, and the current step's circle is drawn at the larger size.
     */
    private void updateStep(int step) {
        int width, weight;
        // In portrait the sizes are 18 dp for other steps and 23 dp for the current one; in
        // landscape they are 13 and 15. dip2px converts them to pixels for the screen density.
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            width = DensityUtils.dip2px(activity, 18);
            weight = DensityUtils.dip2px(activity, 23);
        } else {
            width = DensityUtils.dip2px(activity, 13);
            weight = DensityUtils.dip2px(activity, 15);
        }
        if (step == 1) {
            stepOneText.setBackgroundResource(ResourceUtils.getDrawableId("rsdk_fw_as_process_select_bg", activity));
            // The LayoutParams are changed in place, which does not trigger a relayout by itself;
            // the requestLayout at the end applies the new sizes.
            ViewGroup.LayoutParams oneParam = stepOneText.getLayoutParams();
            oneParam.height = weight;
            oneParam.width = weight;
            stepTwoText.setBackgroundResource(ResourceUtils.getDrawableId("rsdk_fw_as_process_normal_bg", activity));
            ViewGroup.LayoutParams twoParam = stepTwoText.getLayoutParams();
            twoParam.height = width;
            twoParam.width = width;
            stepThreeText.setBackgroundResource(ResourceUtils.getDrawableId("rsdk_fw_as_process_normal_bg", activity));
            ViewGroup.LayoutParams threeParam = stepThreeText.getLayoutParams();
            threeParam.height = width;
            threeParam.width = width;
            checkText.setTextColor(Color.parseColor("#D61318"));
            modifyText.setTextColor(Color.parseColor("#999999"));
            successStepText.setTextColor(Color.parseColor("#999999"));
            // Step 1 shows the first process layout. Step 2 swaps it for the first process view
            // plus the second layout. Step 3 shows both process views.
            stepOneProcessLayout.setVisibility(View.VISIBLE);
            stepOneProcessView.setVisibility(View.GONE);
            stepTwoProcessLayout.setVisibility(View.GONE);
            stepTwoProcessView.setVisibility(View.GONE);
        } else if (step == 2) {
            stepOneText.setBackgroundResource(ResourceUtils.getDrawableId("rsdk_fw_as_process_select_bg", activity));
            ViewGroup.LayoutParams oneParam = stepOneText.getLayoutParams();
            oneParam.height = width;
            oneParam.width = width;
            stepTwoText.setBackgroundResource(ResourceUtils.getDrawableId("rsdk_fw_as_process_select_bg", activity));
            ViewGroup.LayoutParams twoParam = stepTwoText.getLayoutParams();
            twoParam.height = weight;
            twoParam.width = weight;
            stepThreeText.setBackgroundResource(ResourceUtils.getDrawableId("rsdk_fw_as_process_normal_bg", activity));
            ViewGroup.LayoutParams threeParam = stepThreeText.getLayoutParams();
            threeParam.height = width;
            threeParam.width = width;
            checkText.setTextColor(Color.parseColor("#D61318"));
            modifyText.setTextColor(Color.parseColor("#D61318"));
            successStepText.setTextColor(Color.parseColor("#999999"));
            stepOneProcessLayout.setVisibility(View.GONE);
            stepOneProcessView.setVisibility(View.VISIBLE);
            stepTwoProcessLayout.setVisibility(View.VISIBLE);
            stepTwoProcessView.setVisibility(View.GONE);
        } else if (step == 3) {
            stepOneText.setBackgroundResource(ResourceUtils.getDrawableId("rsdk_fw_as_process_select_bg", activity));
            ViewGroup.LayoutParams oneParam = stepOneText.getLayoutParams();
            oneParam.height = width;
            oneParam.width = width;
            stepTwoText.setBackgroundResource(ResourceUtils.getDrawableId("rsdk_fw_as_process_select_bg", activity));
            ViewGroup.LayoutParams twoParam = stepTwoText.getLayoutParams();
            twoParam.height = width;
            twoParam.width = width;
            stepThreeText.setBackgroundResource(ResourceUtils.getDrawableId("rsdk_fw_as_process_select_bg", activity));
            ViewGroup.LayoutParams threeParam = stepThreeText.getLayoutParams();
            threeParam.height = weight;
            threeParam.width = weight;
            checkText.setTextColor(Color.parseColor("#D61318"));
            modifyText.setTextColor(Color.parseColor("#D61318"));
            successStepText.setTextColor(Color.parseColor("#D61318"));
            stepOneProcessLayout.setVisibility(View.GONE);
            stepOneProcessView.setVisibility(View.VISIBLE);
            stepTwoProcessLayout.setVisibility(View.GONE);
            stepTwoProcessView.setVisibility(View.VISIBLE);
        }
        processLayout.requestLayout();
    }

}

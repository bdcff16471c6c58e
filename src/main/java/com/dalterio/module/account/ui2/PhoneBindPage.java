/*
 * Runs a three-step phone binding screen: a password check, a phone-and-code form, and a success
 * panel. createContentView looks up the views, and loadData wires the listeners and picks the
 * first step from the static loginType. The button handlers validate input, pass it to the
 * PhoneBindContract presenter and show a loading state. The presenter answers through the
 * PhoneBindView callbacks, which swap the visible panel and call showStep to redraw the progress
 * bar. The static ticket carries the password-check result into bindPhone, and a 60-second
 * countdown locks the send-code button after each code is sent.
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
import com.dalterio.framework.config.ActivityUtils;
import com.dalterio.framework.utils.DensityUtils;
import com.dalterio.framework.utils.KeyboardUtils;
import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.module.account.contract.bind.PhoneBindContract;
import com.dalterio.module.account.contract.bind.PhoneBindView;
import com.dalterio.module.c.pages.BasePage;
import com.dalterio.module.c.pages.PageRouter;
import com.dalterio.module.account.presenter.PhoneBindPresenter;
import com.dalterio.module.ui.base.BaseView;
import com.dalterio.module.login.config.SdkConfig;
import com.dalterio.module.track.TrackReporter;
import com.dalterio.module.track.DotConstants.DotConfig;

/**
 * Acts as the PhoneBindView for its own presenter; the activity and presenter fields used
 * throughout are inherited from BaseView, not declared here.
 */
public class PhoneBindPage extends BaseView implements PhoneBindView {

    //header title
    private TextView headerTitle;
    private RelativeLayout headerBackLayout;

    //bind process
    private LinearLayout processLayout;
    private TextView stepOneTab;
    private TextView stepTwoTab;
    private TextView stepThreeTab;
    private LinearLayout stepOneLayout;
    private LinearLayout stepTwoLayout;
    private View stepOneLine;
    private View stepTwoLine;
    private TextView checkLabel;
    private TextView modifyLabel;
    private TextView successLabel;

    //验证登录的用户的所在布局
    private LinearLayout verifyPanel;
    private EditText passwordInput;
    private ImageView passwordIcon;
    private ImageButton passwordClearButton;
    private Button verifyNextButton;

    //绑定手机号码所在的布局
    private LinearLayout bindPanel;
    private EditText phoneInput;
    private ImageView phoneIcon;
    private ImageButton phoneClearButton;
    private EditText codeInput;
    private ImageView codeIcon;
    private ImageButton codeClearButton;
    private Button bindNextButton;
    private Button sendCodeButton;

    //成功的布局
    private LinearLayout successPanel;
    private Button confirmButton;

    /**
     * Kept apart from the inherited presenter field: this one sends the password, code and bind
     * requests, while the inherited one handles navigation through popPage and is cast to
     * PageRouter on success.
     */
    private PhoneBindContract bindPresenter;
    /**
     * Bound to the main looper, so the countdown callbacks post their button updates to the UI
     * thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * One timer is reused for every code sent: 60,000 ms in total with a tick every 1,000 ms.
     * Calling start() again restarts it from the full minute, and onDestroy cancels it.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60*1000, 1000) {
        @Override
        public void onTick(final long l) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Integer division drops the remainder, so 59,400 ms left shows as "59 S".
                    sendCodeButton.setText(String.valueOf(l/1000) + " S");
                }
            });
        }

        @Override
        public void onFinish() {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Re-enables the button disabled in onCodeSent and restores the localized
                    // get-code label.
                    sendCodeButton.setEnabled(true);
                    sendCodeButton.setTextColor(Color.parseColor("#666666"));
                    sendCodeButton.setText(ResourceUtils.getString("rsdk_fw_get_verify_code", activity));
                }
            });
        }
    };

    /**
     * Static, so the value outlives this page and is shared by every instance. It is set from the
     * second argument of onPasswordChecked(String, String), sent with bindPhone, and reset to null
     * on entry to step one, after the final success and in onDestroy.
     */
    public static String ticket = null;//第一步验证通过后得到的ticket
    /**
     * Only the exact value "Third" changes behavior: loadData then skips the password step and
     * sets this field back to null, so the skip lasts for one page load.
     */
    public static String loginType = null;//用户Account是第三方登录还是其他登录方式

    /**
     * The presenter is built with the activity held by BaseView, after the superclass constructor
     * has run; setPresenter stores it in bindPresenter.
     */
    public PhoneBindPage(BasePage pageRouter) {
        super(pageRouter);

        setPresenter(new PhoneBindPresenter(activity, this));
    }

    @Override
    protected View createContentView() {
        // The layout is inflated with a null parent, so its root gets no layout params from a
        // container. Every id is resolved by name through ResourceUtils, and findViewById returns
        // null for a name the layout lacks, which would then fail when loadData uses that view.
        View view = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId("rsdk_fw_as_bind_layout", activity), null);

        headerBackLayout = (RelativeLayout) view.findViewById(ResourceUtils.getId("rsdk_fw_header_back_rl", activity));
        headerTitle = (TextView) view.findViewById(ResourceUtils.getId("rsdk_fw_header_title_tv", activity));
        processLayout = (LinearLayout) view.findViewById(ResourceUtils.getId("rsdk_fw_as_b_process_ll", activity));
        stepOneTab = (TextView) view.findViewById(ResourceUtils.getId("rsdk_fw_as_b_step_one_tap_tv", activity));
        stepTwoTab = (TextView) view.findViewById(ResourceUtils.getId("rsdk_fw_as_b_step_two_tap_tv", activity));
        stepThreeTab = (TextView) view.findViewById(ResourceUtils.getId("rsdk_fw_as_b_step_three_tap_tv", activity));
        stepOneLayout = (LinearLayout) view.findViewById(ResourceUtils.getId("rsdk_fw_as_b_step_one_process_ll", activity));
        stepTwoLayout = (LinearLayout) view.findViewById(ResourceUtils.getId("rsdk_fw_as_b_step_two_process_ll", activity));
        stepOneLine = (View) view.findViewById(ResourceUtils.getId("rsdk_fw_as_b_step_one_process_view", activity));
        stepTwoLine = (View) view.findViewById(ResourceUtils.getId("rsdk_fw_as_b_step_two_process_view", activity));
        checkLabel = (TextView) view.findViewById(ResourceUtils.getId("rsdk_fw_as_b_check_tv", activity));
        modifyLabel = (TextView) view.findViewById(ResourceUtils.getId("rsdk_fw_as_b_modify_tv", activity));
        successLabel = (TextView) view.findViewById(ResourceUtils.getId("rsdk_fw_as_b_success_tv", activity));
        verifyPanel = (LinearLayout) view.findViewById(ResourceUtils.getId("rsdk_fw_as_b_v_ll", activity));
        passwordInput = (EditText) view.findViewById(ResourceUtils.getId("rsdk_fw_as_b_v_tv", activity));
        verifyNextButton = (Button) view.findViewById(ResourceUtils.getId("rsdk_fw_as_b_v_next_btn", activity));
        passwordIcon = (ImageView) view.findViewById(ResourceUtils.getId("rsdk_fw_as_b_v_img", activity));
        passwordClearButton = (ImageButton) view.findViewById(ResourceUtils.getId("rsdk_fw_as_b_v_clear_ibtn", activity));
        bindPanel = (LinearLayout) view.findViewById(ResourceUtils.getId("rsdk_fw_as_b_b_ll", activity));
        phoneInput = (EditText) view.findViewById(ResourceUtils.getId("rsdk_fw_as_b_b_p_et", activity));
        codeInput = (EditText) view.findViewById(ResourceUtils.getId("rsdk_fw_fw_as_b_b_c_tv", activity));
        bindNextButton = (Button) view.findViewById(ResourceUtils.getId("rsdk_fw_as_b_b_c_next_btn", activity));
        phoneIcon = (ImageView) view.findViewById(ResourceUtils.getId("rsdk_fw_as_b_b_p_img", activity));
        codeIcon = (ImageView) view.findViewById(ResourceUtils.getId("rsdk_fw_as_b_b_c_img", activity));
        phoneClearButton = (ImageButton) view.findViewById(ResourceUtils.getId("rsdk_fw_as_b_b_p_clear_ibtn", activity));
        codeClearButton = (ImageButton) view.findViewById(ResourceUtils.getId("rsdk_fw_as_b_b_c_clear_ibtn", activity));
        sendCodeButton = (Button) view.findViewById(ResourceUtils.getId("rsdk_fw_as_b_b_c_btn", activity));
        successPanel = (LinearLayout) view.findViewById(ResourceUtils.getId("rsdk_fw_as_b_s_ll", activity));
        confirmButton = (Button) view.findViewById(ResourceUtils.getId("rsdk_fw_as_b_s_confirm_btn", activity));

        return view;
    }

    @Override
    protected void loadData() {
        // The presenter is started before any listener is attached, so it is running before a
        // button can send a request.
        bindPresenter.start();

        headerBackLayout.setVisibility(View.VISIBLE);

        //处理返回事件
        headerBackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.popPage(true);
            }
        });

        //添加密码的type
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT| InputType.TYPE_TEXT_VARIATION_PASSWORD);

        //判断是第三方登录还是本地登录
        if("Third".equals(loginType)){

            // On the "Third" path the page opens at step two and ticket is not reset here, so
            // bindPhone sends whatever ticket currently holds. loginType is cleared at once, so
            // the next load starts at step one unless it is set again.
            loginType = null;

            verifyPanel.setVisibility(View.GONE);
            bindPanel.setVisibility(View.VISIBLE);
            successPanel.setVisibility(View.GONE);
            showStep(2);
        }else{

            // Starting at step one drops any ticket left from an earlier check, so step two needs
            // a fresh onPasswordChecked.
            if(ticket != null){
                ticket = null;
            }

            verifyPanel.setVisibility(View.VISIBLE);
            bindPanel.setVisibility(View.GONE);
            successPanel.setVisibility(View.GONE);
            showStep(1);
        }
        // All three clear buttons start hidden; the focus listeners below show each one only while
        // its own field has focus.
        passwordClearButton.setVisibility(View.GONE);
        phoneClearButton.setVisibility(View.GONE);
        codeClearButton.setVisibility(View.GONE);

        // setRawInputType selects a numeric keyboard without changing the key listener, so it sets
        // the keyboard type but adds no digit filter.
        codeInput.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        phoneInput.setRawInputType(InputType.TYPE_CLASS_NUMBER);

        headerTitle.setText(ResourceUtils.getString("rsdk_fw_bind_phone", activity));
        modifyLabel.setText(ResourceUtils.getString("rsdk_fw_bind_phone", activity));

        phoneIcon.setImageResource(ResourceUtils.getDrawableId("rsdk_fw_phone", activity));

        phoneInput.setHint("请输入手机号");
        codeInput.setHint("请输入验证码");


        passwordClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordInput.getText().clear();
            }
        });
        phoneClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneInput.getText().clear();
            }
        });
        codeClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                codeInput.getText().clear();
            }
        });

        // Each of the three fields swaps to its selected icon and shows its clear button on focus,
        // then reverses both when focus leaves.
        passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    passwordIcon.setImageResource(ResourceUtils.getDrawableId("rsdk_fw_pwd_select", activity));
                    passwordClearButton.setVisibility(View.VISIBLE);
                }else{
                    passwordIcon.setImageResource(ResourceUtils.getDrawableId("rsdk_fw_pwd", activity));
                    passwordClearButton.setVisibility(View.GONE);
                }
            }
        });

        phoneInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    phoneClearButton.setVisibility(View.VISIBLE);
                    phoneIcon.setImageResource(ResourceUtils.getDrawableId("rsdk_fw_phone_select", activity));
                }else{
                    phoneIcon.setImageResource(ResourceUtils.getDrawableId("rsdk_fw_phone", activity));
                    phoneClearButton.setVisibility(View.GONE);
                }
            }
        });
        codeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    codeIcon.setImageResource(ResourceUtils.getDrawableId("rsdk_fw_verify_select", activity));
                    codeClearButton.setVisibility(View.VISIBLE);
                }else{
                    codeIcon.setImageResource(ResourceUtils.getDrawableId("rsdk_fw_verify", activity));
                    codeClearButton.setVisibility(View.GONE);
                }
            }
        });

        verifyNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden first, even when validation then fails.
                if(KeyboardUtils.isKeyboardShown(activity)){
                    KeyboardUtils.hideKeyboard(activity, passwordInput);
                }

                // Input made only of whitespace trims to empty and is rejected with a toast before
                // the presenter is called; the reply comes back through the PhoneBindView
                // callbacks.
                String password = passwordInput.getText().toString().trim();
                if(TextUtils.isEmpty(password)){
                    showErrorToast("请输入您的密码！");
                    return;
                }

                bindPresenter.verifyPassword(password);
                showLoading();
            }
        });

        bindNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //收起键盘
                if(KeyboardUtils.isKeyboardShown(activity)){
                    // Both fields are passed in turn because either one may hold focus.
                    KeyboardUtils.hideKeyboard(activity, phoneInput);
                    KeyboardUtils.hideKeyboard(activity, codeInput);
                }

                // The phone is checked before the code, so with both empty only the phone message
                // appears. Nothing is tracked or sent until both checks pass.
                String phone = phoneInput.getText().toString().trim();
                if(TextUtils.isEmpty(phone)){
                    showErrorToast("请输入您的手机号！");
                    return;
                }

                String code = codeInput.getText().toString().trim();
                if(TextUtils.isEmpty(code)){
                    showErrorToast("请输入您的手机验证码");
                    return;
                }

                // The click is recorded only after validation passes, just before the request goes
                // out.
                TrackReporter.trackSessionNode(activity, ActivityUtils.getSessionId(activity), "sdkDot", "sdkDot", "account_phone_button_bang", "", SdkConfig.dotTag, true, DotConfig.eventMap.get("account_phone_button_bang"));

                // The argument order is code, phone, ticket, bindType. ticket is null unless a
                // password check has succeeded since the last reset, and bindType is a static
                // field that this class reads but never assigns.
                bindPresenter.bindPhone(code, phone, ticket, bindType);

                showLoading();
            }
        });

        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a phone number is needed to request a code; success arrives in onCodeSent,
                // which starts the countdown.
                String phone = phoneInput.getText().toString().trim();
                if(TextUtils.isEmpty(phone)){
                    showErrorToast("请输入您的手机号！");
                    return;
                }

                bindPresenter.sendCode(phone, bindType);

                showLoading();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves the page the same way as the header back button.
                presenter.popPage(true);
            }
        });
    }

    //绑定类型
    public static String bindType;

    @Override
    public void onBindError(String code, String tip) {
        // Only shows the tip. The panels and the current step stay as they are, so the user can
        // correct the input and try again.
        showErrorToast(tip);
    }

    /**
     * Handles a passed password check. It stores the ticket for bindPhone and moves from step one
     * to step two.
     */
    @Override
    public void onPasswordChecked(String tip, String ticket) {

        showErrorToast(tip);

        // The parameter has the same name as the static field, so the class name is needed to
        // store it.
        PhoneBindPage.ticket = ticket;

        verifyPanel.setVisibility(View.GONE);
        bindPanel.setVisibility(View.VISIBLE);
        successPanel.setVisibility(View.GONE);

        showStep(2);
    }

    /**
     * Runs the superclass teardown first, then clears both statics so a later instance does not
     * start with this one's values. It stops the presenter and cancels the timer so no tick posts
     * to this page's button after it is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        ticket = null;
        loginType = null;

        bindPresenter.stop();
        countDownTimer.cancel();
    }

    @Override
    public void onCodeSent(String tip) {
        showErrorToast(tip);

        // The button stays disabled until the countdown's onFinish. A second successful send
        // restarts the timer at 60 seconds.
        sendCodeButton.setTextColor(Color.parseColor("#31A6D2"));
        sendCodeButton.setEnabled(false);

        countDownTimer.start();
    }

    @Override
    public void onBindSuccess(String tip) {
        // A common completion event is always tracked first.
        TrackReporter.trackSessionNode(activity, ActivityUtils.getSessionId(activity), "sdkDot", "sdkDot", "account_phone_done", "", SdkConfig.dotTag, true, DotConfig.eventMap.get("account_phone_done"));

        // bindType must equal "phone" exactly for the phone event; any other value, null included,
        // records the email completion event instead.
        if("phone".equals(bindType)){
            TrackReporter.trackSessionNode(activity, ActivityUtils.getSessionId(activity), "sdkDot", "sdkDot", "account_safe_phone_done_index", "", SdkConfig.dotTag, true, DotConfig.eventMap.get("account_safe_phone_done_index"));
        }else{
            TrackReporter.trackSessionNode(activity, ActivityUtils.getSessionId(activity), "sdkDot", "sdkDot", "account_safe_email_done_index", "", SdkConfig.dotTag, true, DotConfig.eventMap.get("account_safe_email_done_index"));
        }

        hideLoading();

        verifyPanel.setVisibility(View.GONE);
        bindPanel.setVisibility(View.GONE);
        successPanel.setVisibility(View.VISIBLE);
        // After the success panel is shown, the ticket is cleared so the next bind needs a new
        // one. The inherited presenter is then cast to PageRouter to set bindCompleted, which
        // would throw ClassCastException if that presenter were of another type.
        showStep(3);

        //最终操作成功以后，需要将ticket清空
        ticket = null;

        ((PageRouter)presenter).bindCompleted = true;
    }

    /**
     * Redraws the progress bar for step 1, 2 or 3; any other index changes nothing but still
     * requests layout. Tabs before the current one keep the selected background at the normal
     * size, the current tab is selected and enlarged, and later tabs use the normal background and
     * size.
     */
    private void showStep(int index){
        int screen = activity.getResources().getConfiguration().orientation;

        int normal;
        int select;

        // Portrait uses 18 dp for the normal size and 23 dp for the selected one; landscape and
        // any other orientation use 13 and 16 dp. For index 2 in landscape, step one is a selected
        // tab at 13 dp, step two a selected tab at 16 dp, and step three a normal tab at 13 dp.
        if (screen == Configuration.ORIENTATION_PORTRAIT) {

            normal = DensityUtils.dip2px(activity, 18);
            select = DensityUtils.dip2px(activity, 23);
        } else {
            normal = DensityUtils.dip2px(activity, 13);
            select = DensityUtils.dip2px(activity, 16);
        }

        // Each tab's existing LayoutParams object is edited in place rather than passed back to
        // setLayoutParams, which is why requestLayout is called at the end.
        if(index == 1){
            stepOneTab.setBackgroundResource(ResourceUtils.getDrawableId("rsdk_fw_as_process_select_bg", activity));
            ViewGroup.LayoutParams stepOneParams = stepOneTab.getLayoutParams();
            stepOneParams.height = select;
            stepOneParams.width = select;

            stepTwoTab.setBackgroundResource(ResourceUtils.getDrawableId("rsdk_fw_as_process_normal_bg", activity));
            ViewGroup.LayoutParams stepTwoParams = stepTwoTab.getLayoutParams();
            stepTwoParams.height = normal;
            stepTwoParams.width = normal;

            stepThreeTab.setBackgroundResource(ResourceUtils.getDrawableId("rsdk_fw_as_process_normal_bg", activity));
            ViewGroup.LayoutParams stepThreeParams = stepThreeTab.getLayoutParams();
            stepThreeParams.height = normal;
            stepThreeParams.width = normal;

            checkLabel.setTextColor(Color.parseColor("#D61318"));
            modifyLabel.setTextColor(Color.parseColor("#999999"));
            successLabel.setTextColor(Color.parseColor("#999999"));

            // Step one shows only its own process layout. Later steps hide it and show the
            // connecting lines of the steps already finished.
            stepOneLayout.setVisibility(View.VISIBLE);
            stepOneLine.setVisibility(View.GONE);
            stepTwoLayout.setVisibility(View.GONE);
            stepTwoLine.setVisibility(View.GONE);

        }else if(index == 2){
            stepOneTab.setBackgroundResource(ResourceUtils.getDrawableId("rsdk_fw_as_process_select_bg", activity));
            ViewGroup.LayoutParams stepOneParams = stepOneTab.getLayoutParams();
            stepOneParams.height = normal;
            stepOneParams.width = normal;

            stepTwoTab.setBackgroundResource(ResourceUtils.getDrawableId("rsdk_fw_as_process_select_bg", activity));
            ViewGroup.LayoutParams stepTwoParams = stepTwoTab.getLayoutParams();
            stepTwoParams.height = select;
            stepTwoParams.width = select;

            stepThreeTab.setBackgroundResource(ResourceUtils.getDrawableId("rsdk_fw_as_process_normal_bg", activity));
            ViewGroup.LayoutParams stepThreeParams = stepThreeTab.getLayoutParams();
            stepThreeParams.height = normal;
            stepThreeParams.width = normal;

            checkLabel.setTextColor(Color.parseColor("#D61318"));
            modifyLabel.setTextColor(Color.parseColor("#D61318"));
            successLabel.setTextColor(Color.parseColor("#999999"));

            stepOneLayout.setVisibility(View.GONE);
            stepOneLine.setVisibility(View.VISIBLE);
            stepTwoLayout.setVisibility(View.VISIBLE);
            stepTwoLine.setVisibility(View.GONE);
        }else if(index == 3){
            stepOneTab.setBackgroundResource(ResourceUtils.getDrawableId("rsdk_fw_as_process_select_bg", activity));
            ViewGroup.LayoutParams stepOneParams = stepOneTab.getLayoutParams();
            stepOneParams.height = normal;
            stepOneParams.width = normal;

            stepTwoTab.setBackgroundResource(ResourceUtils.getDrawableId("rsdk_fw_as_process_select_bg", activity));
            ViewGroup.LayoutParams stepTwoParams = stepTwoTab.getLayoutParams();
            stepTwoParams.height = normal;
            stepTwoParams.width = normal;

            stepThreeTab.setBackgroundResource(ResourceUtils.getDrawableId("rsdk_fw_as_process_select_bg", activity));
            ViewGroup.LayoutParams stepThreeParams = stepThreeTab.getLayoutParams();
            stepThreeParams.height = select;
            stepThreeParams.width = select;

            checkLabel.setTextColor(Color.parseColor("#D61318"));
            modifyLabel.setTextColor(Color.parseColor("#D61318"));
            successLabel.setTextColor(Color.parseColor("#D61318"));

            stepOneLayout.setVisibility(View.GONE);
            stepOneLine.setVisibility(View.VISIBLE);
            stepTwoLayout.setVisibility(View.GONE);
            stepTwoLine.setVisibility(View.VISIBLE);
        }
        // This call is required because changing LayoutParams fields does not by itself start a
        // new measure and layout pass.
        processLayout.requestLayout();
    }

    @Override
    public void setPresenter(PhoneBindContract presenter) {
        // This runs from the constructor. If the presenter is replaced later, onDestroy stops only
        // the last one set.
        this.bindPresenter = presenter;
    }
}

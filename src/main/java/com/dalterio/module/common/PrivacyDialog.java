/*
 * Asks the user to accept the user agreement and privacy policy before login or registration. The
 * constructor prepares a transparent, dimmed, full-screen window. onCreate inflates the layout,
 * labels the agree button from the register flag and calls setupPolicyLinks. setupPolicyLinks
 * turns two resource strings inside the content text into links to ApiConfig URLs and wires both
 * buttons. Each button reports a tracking event chosen by loginTag and then dismisses; only agree
 * also calls the listener. setRegister must be called before the dialog is first created, while
 * loginTag is read only at click time.
 */
package com.dalterio.module.common;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalterio.framework.config.ActivityUtils;
import com.dalterio.framework.config.ApiConfig;
import com.dalterio.framework.utils.InputUtils;
import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.module.track.DotConstants;
import com.dalterio.module.track.TrackReporter;

/**
 * 用户协议、隐私政策弹框
 */

public class PrivacyDialog extends Dialog {

    /**
     * Used for resources, tracking and opening links; PolicyLinkSpan opens links through this
     * outer field.
     */
    private Context context;

    /**
     * Notified only on agree; disagree and back-cancel close the dialog without a callback.
     */
    private OnPrivacyActionListener listener;

    /**
     * Internal tags that tell a PolicyLinkSpan which of the two URLs to open.
     */
    private static final String DEFAULT_USE_TAG = "default_use";
    private static final String DEFAULT_POLICY_TAG = "default_policy";
    /**
     * Values for setLoginTag that pick which tracking event each button reports. Any other value,
     * including the default "", reports nothing.
     */
    public static final String MAIN_LOGIN_TAG = "main_login_tag";
    public static final String ACCOUNT_REG_TAG = "accountreg_tag";
    public static final String WEIXIN_LOGIN_TAG = "weixin_login_tag";
    public static final String TAPTAP_LOGIN_TAG = "taptap_login_tag";
    public static final String QQ_LOGIN_TAG = "qq_login_tag";
    public static final String AUTHSDK_LOGIN_TAG = "authsdk_login_tag";

    private TextView titleText, contentText;
    private RelativeLayout type1Layout;
    private Button disagreeButton, agreeButton;

    /**
     * Read only in onCreate, so later changes do not relabel an already created dialog.
     */
    private boolean register = false;
    private String loginTag = "";

    public PrivacyDialog(Context context, OnPrivacyActionListener listener) {
        super(context);
        this.context = context;
        // Runs in the constructor because requestWindowFeature must come before any content view
        // is set.
        initWindow();
        this.listener = listener;
    }

    private void initWindow(){
        Window win = getWindow();
        if(win != null){
            try{
                // An exception here is ignored so the rest of the window setup still runs.
                requestWindowFeature(Window.FEATURE_NO_TITLE);
            }catch (Exception e){

            }
            // A transparent window background plus the dim flag means only the layout's own shapes
            // are drawn over the dimmed screen behind.
            win.setBackgroundDrawable(new ColorDrawable(0x00000000));
            win.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            win.getDecorView().setPadding(0, 0, 0, 0);
            win.getDecorView().setBackgroundColor(Color.TRANSPARENT);//设置window背景
            WindowManager.LayoutParams lp = win.getAttributes();
            // From Android P the layout may extend into a short-edge cutout, and the navigation
            // bar is hidden with sticky immersive mode. Below P only FLAG_FULLSCREEN applies.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) { // 针对 Android 9.0 刘海屏
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                win.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION// hide nav bar
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
            // The attributes object is edited in place, so it must be written back for the cutout
            // mode to take effect.
            win.setAttributes(lp);
            //动画的匹配
            win.setWindowAnimations(ResourceUtils.getStyleId("rsdk_custom_dialog2", getContext()));
        }
    }

    /**
     * Needs contentText and both buttons bound, so it only works after onCreate's view lookups.
     */
    public void setupPolicyLinks(){
        CharSequence originText = contentText.getText(); //原始的文本数据
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(); //可变文本对象
        spannableStringBuilder.append(originText);
        try{
            PolicyLinkSpan clickSpan_1 = new PolicyLinkSpan(context, DEFAULT_USE_TAG); //span对象1
            PolicyLinkSpan clickSpan_2 = new PolicyLinkSpan(context, DEFAULT_POLICY_TAG); //span对象2
            String key_1 = context.getResources().getString(ResourceUtils.getStringId("rsdk_common_user_protocol_dialog_default_use",context));
            // Only the first occurrence of each key is linked. For example, a key starting at
            // index 5 with length 6 covers [5, 11). If a key is absent, indexOf gives -1 and
            // setSpan throws. That skips this span and any later one.
            spannableStringBuilder.setSpan(clickSpan_1,
                    spannableStringBuilder.toString().indexOf(key_1),
                    spannableStringBuilder.toString().indexOf(key_1) + key_1.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); //监听点击

            String key_2 = context.getResources().getString(ResourceUtils.getStringId("rsdk_common_user_protocol_dialog_default_policy",context));
            spannableStringBuilder.setSpan(clickSpan_2,
                    spannableStringBuilder.toString().indexOf(key_2),
                    spannableStringBuilder.toString().indexOf(key_2) + key_2.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); //监听点击

        }catch (Exception e){
            // The text is still set below, with whatever spans were added before the failure.
            e.printStackTrace();
        }
        // ClickableSpan receives taps only when the TextView uses LinkMovementMethod.
        contentText.setMovementMethod(LinkMovementMethod.getInstance()); //使超链接可以点击
        contentText.setText(spannableStringBuilder);

        disagreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                 // A string switch throws on null, so setLoginTag must not be given null.
                 switch (loginTag){
                     case MAIN_LOGIN_TAG:
                         // Each report passes the event name and also the eventMap entry looked up
                         // by that same name.
                         TrackReporter.report(context, ActivityUtils.getTrackInfo(context),"sdkDot","sdkDot","click_login_home_policy_no"
                                ,"","",true, DotConstants.DotConfig.eventMap.get("click_login_home_policy_no")
                        );break;
                    case ACCOUNT_REG_TAG:
                        TrackReporter.report(context, ActivityUtils.getTrackInfo(context),"sdkDot","sdkDot","click_accountreg_policy_NO"
                                ,"","",true, DotConstants.DotConfig.eventMap.get("click_accountreg_policy_NO")
                        );break;
                     case WEIXIN_LOGIN_TAG:
                         TrackReporter.report(context, ActivityUtils.getTrackInfo(context),"sdkDot","sdkDot","click_polymerization_weixin_no"
                                 ,"","",true, DotConstants.DotConfig.eventMap.get("click_polymerization_weixin_no")
                         );break;
                     case TAPTAP_LOGIN_TAG:
                         TrackReporter.report(context, ActivityUtils.getTrackInfo(context),"sdkDot","sdkDot","click_polymerization_taptap_no"
                                 ,"","",true, DotConstants.DotConfig.eventMap.get("click_polymerization_taptap_no")
                         );break;
                     case QQ_LOGIN_TAG:
                         TrackReporter.report(context, ActivityUtils.getTrackInfo(context),"sdkDot","sdkDot","click_polymerization_qq_no"
                                 ,"","",true, DotConstants.DotConfig.eventMap.get("click_polymerization_qq_no")
                         );break;
                     case AUTHSDK_LOGIN_TAG:
                         TrackReporter.report(context, ActivityUtils.getTrackInfo(context),"sdkDot","sdkDot","click_prefetch_pagenumber_policy_no"
                                 ,"","",true, DotConstants.DotConfig.eventMap.get("click_prefetch_pagenumber_policy_no")
                         );break;
                 }
                // Disagree only closes the dialog; no listener method is called for it.
                dismiss();
            }
        });

        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (loginTag){
                    case MAIN_LOGIN_TAG:
                        TrackReporter.report(context, ActivityUtils.getTrackInfo(context),"sdkDot","sdkDot","click_login_home_policy_yes"
                                ,"","",true, DotConstants.DotConfig.eventMap.get("click_login_home_policy_yes")

                        );break;
                    case ACCOUNT_REG_TAG:
                        TrackReporter.report(context, ActivityUtils.getTrackInfo(context),"sdkDot","sdkDot","click_accountreg_policy_yes"
                                ,"","",true, DotConstants.DotConfig.eventMap.get("click_accountreg_policy_yes")
                        );break;
                    case WEIXIN_LOGIN_TAG:
                        TrackReporter.report(context, ActivityUtils.getTrackInfo(context),"sdkDot","sdkDot","click_polymerization_weixin_yes"
                                ,"","",true, DotConstants.DotConfig.eventMap.get("click_polymerization_weixin_yes")
                        );break;
                    case TAPTAP_LOGIN_TAG:
                        TrackReporter.report(context, ActivityUtils.getTrackInfo(context),"sdkDot","sdkDot","click_polymerization_taptap_yes"
                                ,"","",true, DotConstants.DotConfig.eventMap.get("click_polymerization_taptap_yes")
                        );break;
                    case QQ_LOGIN_TAG:
                        TrackReporter.report(context, ActivityUtils.getTrackInfo(context),"sdkDot","sdkDot","click_polymerization_qq_yes"
                                ,"","",true, DotConstants.DotConfig.eventMap.get("click_polymerization_qq_yes")
                        );break;
                    case AUTHSDK_LOGIN_TAG:
                        TrackReporter.report(context, ActivityUtils.getTrackInfo(context),"sdkDot","sdkDot","click_prefetch_pagenumber_policy_yes"
                                ,"","",true, DotConstants.DotConfig.eventMap.get("click_prefetch_pagenumber_policy_yes")
                        );break;
                }
                // The listener runs before dismiss, while the dialog is still showing.
                if(listener != null){
                    listener.onAgree();
                }
                dismiss();
            }
        });
    }

    /**
     * 隐私协议超链接
     */
    public class PolicyLinkSpan extends ClickableSpan {

        /**
         * Any value other than the two default tags makes onClick do nothing.
         */
        private String linkType = ""; //链接的类型
        private final Context context; //上下文

        /**
         * 构造函数
         * @param context 上下文
         * @param type 超链接的类型
         */
        public PolicyLinkSpan(Context context, String type){
            this.context = context;
            this.linkType = type;
        }

        @Override
        public void onClick(View view) {
            if(linkType.equals(DEFAULT_USE_TAG)){
                // PrivacyDialog.this.context is used here; it is the same object passed to this
                // span in setupPolicyLinks.
                InputUtils.openLink(PrivacyDialog.this.context, ApiConfig.USER_AGREEMENT_LINK);
            }else if(linkType.equals(DEFAULT_POLICY_TAG)){
                InputUtils.openLink(PrivacyDialog.this.context, ApiConfig.PRIVACY_POLICY_LINK);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Overrides the default link color and drops the underline for both policy links.
            ds.setColor(Color.parseColor("#E60013")); //设置文字的颜色
            ds.setUnderlineText(false); //去掉下划线
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayoutId("rsdk_privacy_dialog", getContext()));
        titleText = findViewById(ResourceUtils.getId("rsdk_common_tl_title_tv", getContext()));
        contentText = findViewById(ResourceUtils.getId("rsdk_privacy_content_tv", getContext()));
        type1Layout = findViewById(ResourceUtils.getId("rsdk_privacy_type1_ll", getContext()));
        disagreeButton = findViewById(ResourceUtils.getId("rsdk_privacy_disagree", getContext()));
        agreeButton = findViewById(ResourceUtils.getId("rsdk_privacy_confirm", getContext()));

        // Chooses the register or login wording for the agree button from the flag set before
        // creation.
        if(register){
            agreeButton.setText(ResourceUtils.getStringId("rsdk_user_privacy_agree_register_btn", getContext()));
        }else{
            agreeButton.setText(ResourceUtils.getStringId("rsdk_user_privacy_agree_login_btn", getContext()));
        }


        // Back cancels but outside taps do not; a cancel neither reports tracking nor calls the
        // listener.
        setCanceledOnTouchOutside(false);
        setCancelable(true);
       // Called last, once every view above has been bound.
       setupPolicyLinks();
    }

    /**
     * Returns this so it can be chained with setLoginTag before show.
     */
    public PrivacyDialog setRegister(boolean register){
        this.register = register;
        return this;
    }

    public PrivacyDialog setLoginTag(String loginTag){
        this.loginTag = loginTag;
        return this;
    }

    /**
     * Called only from the agree button, just before the dialog dismisses.
     */
    public interface OnPrivacyActionListener{
        void onAgree();
    }

}

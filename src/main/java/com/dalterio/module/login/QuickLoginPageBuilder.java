/*
 * Sets up the carrier one-tap login page, shown through PhoneNumberAuthHelper, for the given
 * Activity. configureAuthPage first drops any custom layouts registered before. It then registers
 * a header layout whose close button leaves the page and reports a cancel, and a custom privacy
 * dialog layout whose disagree button closes only that dialog. Last, it applies one AuthUIConfig
 * with sizes, colours, strings and links taken from app resources. The header's tips TextView is
 * captured when the SDK inflates that layout and is handed out through getBubbleTips, and both
 * button handlers log a click event through TrackReporter before acting.
 */
package com.dalterio.module.login;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mobile.auth.gatewayauth.AuthRegisterXmlConfig;
import com.mobile.auth.gatewayauth.AuthUIConfig;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.ui.AbstractPnsViewDelegate;
import com.dalterio.framework.config.ActivityUtils;
import com.dalterio.framework.config.ApiConfig;
import com.dalterio.framework.utils.DensityUtils;
import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.module.track.DotConstants.DotConfig;
import com.dalterio.module.track.TrackReporter;

/**
 * The listeners read both public fields when they fire, not when they are registered. Replacing
 * authHelper or activity after configureAuthPage therefore changes which helper and Activity those
 * listeners use.
 */
public class QuickLoginPageBuilder {

    /**
     * This class only registers configuration and listeners on the helper. From the close button,
     * it also quits the page and clears the helper's auth listener.
     */
    public PhoneNumberAuthHelper authHelper;
    /**
     * Stays null until the SDK calls onViewCreated for the header layout, and is overwritten each
     * time that layout is created again.
     */
    private TextView bubbleTips;
    /**
     * Every resource lookup, the package name, the orientation check and each tracking call go
     * through this Activity.
     */
    public Activity activity;

    /**
     * Only stores the two references; nothing is shown or registered until configureAuthPage is
     * called.
     */
    public QuickLoginPageBuilder(PhoneNumberAuthHelper authHelper, Activity activity) {
        this.authHelper = authHelper;
        this.activity = activity;
    }

    /**
     * Order matters here: the four remove calls run first, then the two XML layouts are added, and
     * setAuthUIConfig comes last with the dialog width chosen below. The page is laid out as a
     * dialog that is not pinned to the bottom, and its orientation follows the Activity's
     * orientation at call time. The two app agreements link to ApiConfig.userProtocolUrl and
     * ApiConfig.privacyPolicyUrl, and the carrier agreement name is wrapped in 《 and 》. A later
     * call reads the orientation again and rebuilds every registration.
     */
    public void configureAuthPage() {
        // Dialog width in dp, fixed by the branch below and passed to setDialogWidth at the end of
        // the builder chain.
        int dialogWidth;
        // 清除之前注册的自定义布局配置
        authHelper.removeAuthRegisterXmlConfig();
        // All four kinds of custom registration are cleared, so layouts from an earlier call are
        // not kept next to the ones added below.
        authHelper.removeAuthRegisterViewConfig();
        authHelper.removePrivacyAuthRegisterViewConfig();
        authHelper.removePrivacyRegisterXmlConfig();
        // Portrait uses a fixed 330 dp, so a phone held upright gets 330 whatever its screen size.
        // Any other orientation value, landscape included, takes the else branch.
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            dialogWidth = 330;
        } else {
            // The landscape width is stored as a dimen resource, read in pixels and turned into dp
            // by DensityUtils.px2dipWidth before use.
            dialogWidth = DensityUtils.px2dipWidth(activity, activity.getResources().getDimensionPixelOffset(ResourceUtils.getDimenId("rsdk_user_quicklogin_dialog_width", activity)));
        }
        // 自定义授权页面布局
        authHelper.addAuthRegisterXmlConfig(new AuthRegisterXmlConfig.Builder()
                .setLayout(ResourceUtils.getIdentifier("rsdk_user_login_logo", "layout", activity), new AbstractPnsViewDelegate() {
                    // Runs when the SDK inflates the header layout, so the views looked up below
                    // exist only from this point on.
                    @Override
                    public void onViewCreated(final View view) {
                        // Captured here so getBubbleTips can return it later; the cast assumes the
                        // id names a TextView.
                        bubbleTips = (TextView) view.findViewById(ResourceUtils.getId("rsdk_user_main_login_bubble_tips", activity));
                        ((ImageButton)view.findViewById(ResourceUtils.getId("rsdk_user_fpm_back_ibtn", activity))).setVisibility(View.GONE);
                        ((ImageButton)view.findViewById(ResourceUtils.getId("rsdk_user_fpm_close_ibtn", activity))).setOnClickListener(new View.OnClickListener() {
                            // Closing runs in this order: log the click, close the login page,
                            // detach the auth listener, then report the cancel to whichever flow
                            // is active.
                            @Override
                            public void onClick(View v) {
                                // The same key string is used as the event name and to look up its
                                // id in DotConfig.eventIds, so the two must stay in step.
                                TrackReporter.trackSessionNode(activity, ActivityUtils.getUserId(activity), "sdkDot", "sdkDot", "click_prefetch_pagenumber_close", "", "", true, DotConfig.eventIds.get("click_prefetch_pagenumber_close"));
                                authHelper.quitLoginPage();
                                // Done after quitting, so the helper no longer holds the listener
                                // that was set before the user closed the page.
                                authHelper.setAuthListener(null);
                                // 关闭快速登录页，按当前流程回调取消
                                if (!LoginManager.getInstance().isSwitchFlow()) {
                                    // In the normal login flow the cancel goes to the login
                                    // callback, with the same message text used on both branches.
                                    LoginManager.getInstance().getLoginCallback().onCancel("用户取消操作");
                                } else {
                                    // In the switch-account flow the cancel goes to the switch
                                    // callback instead, so exactly one of the two callbacks hears
                                    // about the close.
                                    LoginManager.getInstance().getSwitchCallback().onCancel("用户取消操作");
                                }
                            }
                        });
                    }
                }).build());
        // 自定义授权协议弹窗页面布局
        authHelper.addPrivacyRegisterXmlConfig(new AuthRegisterXmlConfig.Builder()
                .setLayout(ResourceUtils.getLayoutId("rsdk_custom_privacy_dialog", activity), new AbstractPnsViewDelegate() {
                    // Runs when the SDK builds the privacy dialog from the custom layout; only the
                    // disagree button is wired here.
                    @Override
                    public void onViewCreated(View view) {
                        // This findViewById is the delegate's own lookup, not a call on the view
                        // argument.
                        findViewById(ResourceUtils.getId("rsdk_privacy_disagree", activity))
                                .setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Logs the refusal under its own event key before closing,
                                        // using the same name-and-id pattern as the close button.
                                        TrackReporter.trackSessionNode(activity, ActivityUtils.getUserId(activity), "sdkDot", "sdkDot", "click_prefetch_pagenumber_policy_no", "", "", true, DotConfig.eventIds.get("click_prefetch_pagenumber_policy_no"));
                                        // Only the privacy dialog is closed. Unlike the close
                                        // button, this sends no cancel callback, leaves the auth
                                        // listener in place and does not quit the login page.
                                        authHelper.quitPrivacyPage();
                                    }
                                });
                    }
                }).build());
        // Most sizes come from dimen resources read in pixels and are converted with px2dip,
        // because these setters take dp. The privacy alert button margins 20 and 15 are given
        // directly in dp. The checkbox starts
        // unchecked. With the alert shown and auto-login on, pressing login without agreeing opens
        // the alert, and the alert's button continues the login. Mask taps and the close button
        // are both disabled, so the alert is left only through its own buttons. The protocol
        // action is built from the host package name, so each app gets its own action string.
        authHelper.setAuthUIConfig(new AuthUIConfig.Builder()
                // 隐藏导航栏
                .setNavHidden(true)
                // 隐藏状态栏
                .setStatusBarHidden(true)
                .setStatusBarUIFlag(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
                // H5页面状态栏颜色
                .setWebViewStatusBarColor(Color.TRANSPARENT)
                .setProtocolAction(activity.getPackageName() + ".protocolWeb")
                // 授权页背景图片
                .setPageBackgroundPath("rsdk_dialog_bg_bind_phone")
                .setPackageName(activity.getPackageName())
                // 隐藏自带的logo
                .setLogoHidden(true)
                // 隐藏自带的slogan
                .setSloganHidden(true)
                // 电话号码字体颜色
                .setNumberColor(Color.parseColor("#1D1D1D"))
                // 电话号码字号
                .setNumberSizeDp(DensityUtils.px2dip(activity, activity.getResources().getDimensionPixelOffset(ResourceUtils.getDimenId("rsdk_user_quicklogin_number_size", activity))))
                // 电话号码的Y轴偏移量
                .setNumFieldOffsetY(DensityUtils.px2dip(activity, activity.getResources().getDimensionPixelOffset(ResourceUtils.getDimenId("rsdk_user_quicklogin_number_offsety", activity))))
                // 登录按钮文字
                .setLogBtnText(activity.getResources().getString(ResourceUtils.getStringId("rsdk_user_quicklogin_btn_text", activity)))
                // 登录按钮文字颜色
                .setLogBtnTextColor(Color.WHITE)
                // 登录按钮文字字号
                .setLogBtnTextSizeDp(DensityUtils.px2dip(activity, activity.getResources().getDimensionPixelOffset(ResourceUtils.getDimenId("rsdk_user_quicklogin_logbtn_size", activity))))
                // 登录按钮高度与左右边距
                .setLogBtnHeight(DensityUtils.px2dip(activity, activity.getResources().getDimensionPixelOffset(ResourceUtils.getDimenId("rsdk_user_quicklogin_logbtn_height", activity))))
                .setLogBtnMarginLeftAndRight(DensityUtils.px2dip(activity, activity.getResources().getDimensionPixelOffset(ResourceUtils.getDimenId("rsdk_user_quicklogin_logbtn_margin_leftandright", activity))))
                // 登录按钮背景图
                .setLogBtnBackgroundPath("rsdk_btn_bg_red")
                // 登录按钮的Y轴偏移量
                .setLogBtnOffsetY(DensityUtils.px2dip(activity, activity.getResources().getDimensionPixelOffset(ResourceUtils.getDimenId("rsdk_user_quicklogin_logbtn_offsety", activity))))
                .setLogBtnLayoutGravity(1)
                // 切换其他登录方式的按钮
                .setSwitchAccHidden(false)
                .setSwitchAccText(activity.getResources().getString(ResourceUtils.getStringId("rsdk_user_quicklogin_other", activity)))
                .setSwitchAccTextColor(Color.parseColor("#E21626"))
                // 切换其他登录方式的按钮字号
                .setSwitchAccTextSizeDp(DensityUtils.px2dip(activity, activity.getResources().getDimensionPixelOffset(ResourceUtils.getDimenId("rsdk_user_quicklogin_switchacc_size", activity))))
                // 切换其他登录方式按钮的Y轴偏移量
                .setSwitchOffsetY(DensityUtils.px2dip(activity, activity.getResources().getDimensionPixelOffset(ResourceUtils.getDimenId("rsdk_user_quicklogin_switchacc_offsety", activity))))
                // 隐私栏中的服务协议名称
                .setAppPrivacyOne(activity.getResources().getString(ResourceUtils.getStringId("rsdk_user_quicklogin_privacy_protocols_text", activity)), ApiConfig.userProtocolUrl)
                .setAppPrivacyTwo(activity.getResources().getString(ResourceUtils.getStringId("rsdk_user_quicklogin_privacy_text", activity)), ApiConfig.privacyPolicyUrl)
                .setPrivacyConectTexts(new String[]{
                        activity.getResources().getString(ResourceUtils.getStringId("rsdk_user_quicklogin_privacy_conect_text_one", activity)),
                        activity.getResources().getString(ResourceUtils.getStringId("rsdk_user_quicklogin_privacy_conect_text_two", activity))
                })
                // 隐私栏中的服务协议颜色
                .setAppPrivacyColor(activity.getResources().getColor(ResourceUtils.getColorId("rsdk_text_gray", activity)), activity.getResources().getColor(ResourceUtils.getColorId("rsdk_red", activity)))
                .setPrivacyBefore(activity.getResources().getString(ResourceUtils.getStringId("rsdk_user_quicklogin_privacybefore", activity)))
                // 隐私栏的Y轴偏移量
                .setPrivacyOffsetY(DensityUtils.px2dip(activity, activity.getResources().getDimensionPixelOffset(ResourceUtils.getDimenId("rsdk_user_quicklogin_privacy_offsety", activity))))
                // 协议勾选框默认不选中
                .setPrivacyState(false)
                .setPrivacyTextSize(10)
                // 协议勾选框样式
                .setUncheckedImgPath("rsdk_user_onekeylogin_no_agree")
                .setCheckedImgPath("rsdk_user_onekeylogin_agree")
                // 勾选框宽度
                .setCheckBoxWidth(14)
                .setScreenOrientation(activity.getResources().getConfiguration()
                        .orientation == Configuration.ORIENTATION_PORTRAIT ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
                .setPrivacyMargin(DensityUtils.px2dip(activity, activity.getResources().getDimensionPixelOffset(ResourceUtils.getDimenId("rsdk_user_quicklogin_privacy_margin", activity))))
                // checkbox的高度
                .setCheckBoxHeight(14)
                .setCheckboxHidden(false)
                // 设置协议二名称前字段
                .setVendorPrivacyPrefix("《")
                // 设置协议二名称后字段
                .setVendorPrivacySuffix("》")
                .setLogBtnToastHidden(true)
                .setDialogWidth(dialogWidth)
                .setDialogHeight(DensityUtils.px2dip(activity, activity.getResources().getDimensionPixelOffset(ResourceUtils.getDimenId("rsdk_user_quicklogin_dialog_height", activity))))
                .setDialogBottom(false)
                .setProtocolGravity(Gravity.CENTER)
                .setProtocolLayoutGravity(Gravity.LEFT)
                .setPrivacyAlertIsNeedShow(true)   //展示授权弹窗
                .setPrivacyAlertIsNeedAutoLogin(true)   //授权弹窗一键登录按钮点击后自动执行登录流程
                .setPrivacyAlertAlignment(Gravity.CENTER)   //授权弹窗居中
                .setPrivacyAlertBackgroundColor(Color.parseColor("#F9F9F9"))   //授权弹窗的背景颜色
                .setPrivacyAlertMaskAlpha(0.6f)  //授权弹窗背景的透明度
                .setPrivacyAlertWidth(DensityUtils.px2dip(activity, activity.getResources().getDimensionPixelOffset(ResourceUtils.getDimenId("rsdk_user_phone_bind_width", activity))))  //授权弹窗的宽度
                .setPrivacyAlertHeight(160)   //授权弹窗的高度
                .setPrivacyAlertCornerRadiusArray(new int[]{5, 5, 5, 5})   //授权弹窗窗口的圆角值
                .setPrivacyAlertTitleTextSize(15)   //授权弹窗标题文字的大小
                .setPrivacyAlertTitleColor(Color.BLACK)   //授权弹窗标题文字的颜色
                .setPrivacyAlertTitleOffsetY(10)   //授权弹窗标题的垂直偏移量
                .setPrivacyAlertTitleContent(activity.getResources().getString(ResourceUtils.getStringId("rsdk_user_privacy_title_tx", activity)))   //授权弹窗的标题内容
                .setPrivacyAlertContentHorizontalMargin(26)   //授权弹窗协议框的左右边距
                .setPrivacyAlertContentVerticalMargin(5)   //授权弹窗协议框的上下边距
                .setPrivacyAlertContentTextSize(14)   //授权弹窗协议框的文字大小
                .setPrivacyAlertContentColor(activity.getResources().getColor(ResourceUtils.getColorId("rsdk_red", activity)))   //授权弹窗协议文字的颜色
                .setPrivacyAlertContentBaseColor(Color.BLACK)   //授权弹窗非协议文字的颜色
                .setPrivacyAlertContentAlignment(Gravity.CENTER)   //协议框的文字居中
                .setPrivacyAlertBefore(activity.getResources().getString(ResourceUtils.getStringId("rsdk_user_privacy_content_before", activity)))   //设置授权弹窗前的字样
                .setPrivacyAlertCloseBtnShow(false)    //不展示关闭按钮
                .setPrivacyAlertTitleBackgroundColor(Color.parseColor("#F9F9F9"))   //设置授权弹窗的标题控件背景色
                .setPrivacyAlertContentBackgroundColor(Color.parseColor("#F9F9F9"))   //设置协议框的背景颜色
                .setPrivacyAlertBtnTextColor(Color.WHITE) //授权弹窗点击一键登录按钮的文字颜色
                .setPrivacyAlertBtnTextSize(13)    //授权弹窗点击一键登录按钮的文字大小
                .setPrivacyAlertBtnContent(activity.getResources().getString(ResourceUtils.getStringId("rsdk_user_privacy_agree_login_btn", activity)))  //授权弹窗一键登录按钮的文字内容
                .setPrivacyAlertBtnGrivaty(new int[]{RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.ALIGN_PARENT_RIGHT})
                .setTapPrivacyAlertMaskCloseAlert(false)     //点击蒙版区域不关闭弹窗
                .setPrivacyAlertBtnHorizontalMargin(20)    //授权弹窗登录按钮的水平margin
                .setPrivacyAlertBtnBackgroundImgPath("rsdk_btn_bg_red")   //授权弹窗登录按钮的背景图
                .setPrivacyAlertBtnWidth(109)   //授权弹窗登录按钮的宽度
                .setPrivacyAlertBtnHeigth(32)   //授权弹窗登录按钮的高度
                .setPrivacyAlertBtnVerticalMargin(15)    //授权弹窗登录按钮的垂直margin
                .setPrivacyAlertTitleTypeface(Typeface.DEFAULT_BOLD)    //授权弹窗标题加粗
                .create());
    }

    /**
     * Returns null if the header layout has not been created yet, and otherwise the view from its
     * latest creation.
     */
    public TextView getBubbleTips() {
        return bubbleTips;
    }
}

/*
 * Shows the settings screen. createContentView binds the header, rows and labels, and loadData
 * sets the version and auto-login text and attaches a click handler to each row. A row tap either
 * flips the stored auto-login flag, shows a dialog, launches a web activity directly, or passes a
 * named action to the presenter. openByPresenter forwards that action according to the presenter's
 * concrete type. The static backVisible flag, shared by every instance, decides on each loadData
 * whether the header back control is shown.
 */
package com.dalterio.module.account.ui;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalterio.framework.config.ActivityUtils;
import com.dalterio.framework.config.ApiConfig;
import com.dalterio.framework.http.UrlBuilder;
import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.module.floatwindow.model.MenuItem;
import com.dalterio.module.c.pages.BasePage;
import com.dalterio.module.c.pages.FloatPage;
import com.dalterio.module.c.pages.FloatPageCompact;
import com.dalterio.module.c.pages.MainPage;
import com.dalterio.module.common.CommonDialogs;
import com.dalterio.module.common.CommonWebActivity;
import com.dalterio.module.login.config.SdkConfig;
import com.dalterio.module.login.LoginManager;
import com.dalterio.module.track.DotConstants;
import com.dalterio.module.track.TrackReporter;
import com.dalterio.module.ui.base.BaseView;

public class SettingPage extends BaseView {

    private TextView titleText;
    private TextView versionText;
    private TextView privacyText;
    private RelativeLayout systemPermissionLayout;
    private RelativeLayout userPolicyLayout;
    private RelativeLayout autoLoginLayout;
    private RelativeLayout backLayout;
    private RelativeLayout correctionLayout;
    private RelativeLayout switchAccountLayout;
    private TextView autoLoginText;
    private RelativeLayout privacyLayout;
    private TextView userPolicyText;

    public SettingPage(BasePage presenter) {
        super(presenter);
    }

    /**
     * Static, so one value covers every SettingPage. It is read only inside loadData, so it must
     * be set before the page loads to take effect.
     */
    public static boolean backVisible;

    @Override
    protected void loadData() {
        if (backVisible) {
            backLayout.setVisibility(View.VISIBLE);
        } else {
            backLayout.setVisibility(View.GONE);
        }
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is attached even when the back control is hidden; a tap asks the
                // presenter to pop a page, passing true.
                presenter.popPage(true);
            }
        });
        // For example, a version name of 2.1.0 gives the label "Ver 2.1.0".
        String version = "Ver " + ActivityUtils.getVersionName(activity);
        versionText.setText(version);
        // The label is set from the stored preference each time the page loads, so it matches the
        // flag as it stands at load time.
        if (ActivityUtils.isAutoLogin(activity)) {
            autoLoginText.setText(activity.getString(ResourceUtils.getStringId("rsdk_fw_content_autologin_button_on_tv",activity)));
        } else {
            autoLoginText.setText(activity.getString(ResourceUtils.getStringId("rsdk_fw_content_autologin_button_off_tv",activity)));
        }
        titleText.setText(activity.getString(ResourceUtils.getStringId("rsdk_fw_setting",activity)));
        systemPermissionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openByPresenter("system_permission", null);
            }
        });
        userPolicyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MenuItem menuItem = new MenuItem();
                menuItem.key = "sdk_client_protocol";
                // The page title is the text currently shown in the policy row, and the item
                // carries the fixed key "sdk_client_protocol".
                menuItem.title = userPolicyText.getText().toString();
                openByPresenter("web", menuItem);
            }
        });
        correctionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirm callback is empty, so the dialog only displays the correction tips;
                // setCancelOutside(true) is applied before show.
                CommonDialogs dialog = new CommonDialogs(activity, false, activity.getString(ResourceUtils.getStringId("rsdk_fw_content_correction_information_tips",activity)), new CommonDialogs.DialogCallback() {
                    @Override
                    public void onConfirm() {
                    }
                });
                dialog.setCancelOutside(true);
                dialog.show();
            }
        });
        autoLoginLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the stored flag, writes its inverse and sets the matching label, so
                // repeated taps alternate between on and off.
                if (ActivityUtils.isAutoLogin(activity)) {
                    ActivityUtils.setAutoLogin(activity,false);
                    autoLoginText.setText(activity.getString(ResourceUtils.getStringId("rsdk_fw_content_autologin_button_off_tv",activity)));
                } else {
                    ActivityUtils.setAutoLogin(activity,true);
                    autoLoginText.setText(activity.getString(ResourceUtils.getStringId("rsdk_fw_content_autologin_button_on_tv",activity)));
                }
            }
        });
        privacyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns without launching anything when activity is null.
                if (activity == null) return;
                Intent intent = new Intent();
                // The URL is built from INFO_COLLECTION_URL and passed as "webUrl" with type
                // "web_type_common". The page opens as a separate CommonWebActivity rather than
                // through the presenter.
                intent.putExtra("webUrl", UrlBuilder.buildUrl(activity, ApiConfig.INFO_COLLECTION_URL));
                intent.putExtra("web_type", "web_type_common");
                intent.setClass(activity, CommonWebActivity.class);
                activity.startActivity(intent);
            }
        });
        switchAccountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When a warning is due, only the switch_warning page is opened. Otherwise the
                // host is dismissed, the tap is tracked and logout is notified, in that order.
                // presenter.host is used here without a null check.
                if (ActivityUtils.shouldShowSwitchWarning(activity)) {
                    openByPresenter("switch_warning", null);
                } else {
                    presenter.host.dismiss();
                    TrackReporter.trackSessionNode(activity, ActivityUtils.getDeviceId(activity),"sdkDot",
                            "sdkDot","more_set_loginout_button","",
                            SdkConfig.SDK_NAME,true,
                            DotConstants.dotCodes.get("more_set_loginout_button"));
                    LoginManager.getInstance().notifyLogout();
                }
            }
        });
    }

    /**
     * FloatPage and FloatPageCompact receive openTarget, and MainPage receives openPage. Any other
     * presenter type leaves the tap with no effect.
     */
    private void openByPresenter(String action, MenuItem item) {
        if (presenter instanceof FloatPage) {
            ((FloatPage)presenter).openTarget(action,item);
        } else if (presenter instanceof FloatPageCompact) {
            ((FloatPageCompact) presenter).openTarget(action,item);
        } else if (presenter instanceof MainPage) {
            ((MainPage)presenter).openPage(action,item);
        }
    }

    @Override
    protected View createContentView() {
        // Inflated without a parent. loadData dereferences every field bound here, so this must
        // run before it.
        View view = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId("rsdk_fw_setting_layout",activity),null);
        backLayout = (RelativeLayout) view.findViewById(ResourceUtils.getViewId("rsdk_fw_header_back_rl",activity));
        titleText = (TextView) view.findViewById(ResourceUtils.getViewId("rsdk_fw_header_title_tv",activity));
        systemPermissionLayout = (RelativeLayout) view.findViewById(ResourceUtils.getViewId("rsdk_fw_setting_content_system_permission",activity));
        userPolicyLayout = (RelativeLayout) view.findViewById(ResourceUtils.getViewId("rsdk_fw_setting_content_user_policy",activity));
        autoLoginLayout = (RelativeLayout) view.findViewById(ResourceUtils.getViewId("rsdk_fw_autologin_account_rl",activity));
        correctionLayout = (RelativeLayout) view.findViewById(ResourceUtils.getViewId("rsdk_fw_setting_content_correction_information",activity));
        autoLoginText = (TextView) view.findViewById(ResourceUtils.getViewId("rsdk_fw_autologin_account_tv",activity));
        userPolicyText = (TextView) view.findViewById(ResourceUtils.getViewId("rsdk_fw_setting_content_user_policy_tv",activity));
        switchAccountLayout = (RelativeLayout) view.findViewById(ResourceUtils.getViewId("rsdk_fw_switch_account_rl",activity));
        versionText = (TextView) view.findViewById(ResourceUtils.getViewId("rsdk_fw_setting_version",activity));
        privacyLayout = (RelativeLayout) view.findViewById(ResourceUtils.getViewId("rsdk_fw_setting_content_info_collection_and_use",activity));
        privacyText = (TextView) view.findViewById(ResourceUtils.getViewId("rsdk_fw_setting_content_info_collection_and_use_tv",activity));
        return view;
    }


}

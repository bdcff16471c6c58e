/*
 * Shows a warning with two choices and wires each to a different exit. The bind button clears the
 * host's icon selection, opens the "user" panel and then routes the current side-menu panel to
 * "visitor_bind_phone". The switch button dismisses the host, reports a tracking event and then
 * tells LoginManager to log out. createContentView inflates the layout and looks views up by
 * resource name. loadData sets listeners on the buttons that createContentView assigned, so it
 * relies on that method having run first.
 */
package com.dalterio.module.account.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalterio.framework.config.ActivityUtils;
import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.module.login.LoginManager;
import com.dalterio.module.login.config.SdkConfig;
import com.dalterio.module.c.pages.BasePage;
import com.dalterio.module.c.pages.PageRouter;
import com.dalterio.module.c.pages.SideMenuDialog;
import com.dalterio.module.ui.base.BaseView;
import com.dalterio.module.track.TrackReporter;
import com.dalterio.module.track.DotConstants;

/**
 * 游客切换账号时未绑定账号的提示
 */
public class BindWarningView extends BaseView {
    private TextView tipsText;
    private ImageView warningIcon;
    private Button bindButton, switchButton;

    public BindWarningView(BasePage presenter) {
        super(presenter);
    }

    @Override
    protected void loadData() {
        bindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.host.setIconsSelected(false);
                // The route call runs after showPanel and acts on whatever
                // SideMenuDialog.currentPanel holds at that moment, cast to PageRouter.
                presenter.host.showPanel("user", "user", null);
                ((PageRouter) SideMenuDialog.currentPanel).route("visitor_bind_phone");
            }
        });
        switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.host.dismiss();
                // The same key, "more_set_loginout_button", names the event and selects its value
                // from DotConstants.dotValues. The host is dismissed before this report and before
                // the logout notice.
                TrackReporter.trackSessionNode(activity, ActivityUtils.getChannelId(activity),
                        "sdkDot", "sdkDot",
                        "more_set_loginout_button", "", SdkConfig.appKey, true, DotConstants.dotValues.get("more_set_loginout_button"));
                LoginManager.getInstance().notifyLogout();
            }
        });
    }

    @Override
    protected View createContentView() {
        // The layout is inflated with no parent, and BaseView receives the root to attach it.
        View root = LayoutInflater.from(activity)
                .inflate(ResourceUtils.getLayoutId("rsdk_fw_switch_warning", activity), null);
        warningIcon = root.findViewById(ResourceUtils.getViewId("rsdk_fw_ba_p_p_warning_iv", activity));
        tipsText = root.findViewById(ResourceUtils.getViewId("rsdk_fw_ba_p_p_tips_tv", activity));
        bindButton = root.findViewById(ResourceUtils.getViewId("rsdk_fw_ba_a_bind_btn", activity));
        switchButton = root.findViewById(ResourceUtils.getViewId("rsdk_fw_ba_a_switch_btn", activity));
        return root;
    }
}

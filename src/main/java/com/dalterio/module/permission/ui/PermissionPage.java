/*
 * Shows the app's own requested permissions at the dangerous level, each row with its current
 * grant state. createContentView inflates the layout and keeps the four views, and loadData, which
 * relies on those views, wires the back and settings buttons and refills the list. Each requested
 * permission is looked up in PackageManager, filtered by its base protection level, checked
 * against this app, and added as one inflated row.
 */
package com.dalterio.module.permission.ui;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.net.Uri;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.module.c.pages.BasePage;
import com.dalterio.module.ui.base.BaseView;

/**
 * 系统权限：列出应用申请的危险权限及是否已授予，可跳转到系统的应用设置页修改。
 */
public class PermissionPage extends BaseView {

    private RelativeLayout backLayout;
    private TextView titleView;
    private LinearLayout listLayout;
    private Button settingButton;

    public PermissionPage(BasePage presenter) {
        super(presenter);
    }

    @Override
    protected View createContentView() {
        View rootView = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId("rsdk_fw_permission_layout", activity), null);
        backLayout = (RelativeLayout) rootView.findViewById(ResourceUtils.getViewId("rsdk_fw_header_back_rl", activity));
        titleView = (TextView) rootView.findViewById(ResourceUtils.getViewId("rsdk_fw_header_title_tv", activity));
        listLayout = (LinearLayout) rootView.findViewById(ResourceUtils.getViewId("rsdk_fw_permission_list_ll", activity));
        settingButton = (Button) rootView.findViewById(ResourceUtils.getViewId("rsdk_fw_permission_setting_btn", activity));
        return rootView;
    }

    @Override
    protected void loadData() {
        backLayout.setVisibility(View.VISIBLE);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back hands navigation to the presenter instead of closing anything here.
                presenter.popPage(true);
            }
        });
        // This is the resource-id overload of setText, so the title follows the device language.
        titleView.setText(ResourceUtils.getStringId("rsdk_fw_system_permission", activity));
        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the system details page for this package; the rows show grants only as of
                // the last loadData run.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", activity.getPackageName(), null));
                activity.startActivity(intent);
            }
        });
        // Clearing first keeps rows from doubling when loadData runs more than once.
        listLayout.removeAllViews();
        PackageManager pm = activity.getPackageManager();
        String[] permissions = null;
        try {
            PackageInfo info = pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
            permissions = info.requestedPermissions;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Null when the package lookup failed or the app requests no permissions; the list then
        // stays empty.
        if (permissions == null) {
            return;
        }
        for (String permission : permissions) {
            PermissionInfo permissionInfo;
            try {
                // A name the system does not know throws here and is skipped, so it gets no row.
                permissionInfo = pm.getPermissionInfo(permission, 0);
            } catch (PackageManager.NameNotFoundException e) {
                continue;
            }
            // 只列出需要用户授予的权限
            if ((permissionInfo.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE) != PermissionInfo.PROTECTION_DANGEROUS) {
                // The mask keeps only the base level, so a dangerous permission that also carries
                // flag bits still passes; normal and signature levels are skipped.
                continue;
            }
            // Outside an incoming IPC call this checks the app's own process, so the state is the
            // app's current grant.
            boolean granted = activity.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
            View row = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId("rsdk_fw_permission_item_layout", activity), null);
            TextView nameView = (TextView) row.findViewById(ResourceUtils.getViewId("rsdk_fw_permission_name_tv", activity));
            TextView stateView = (TextView) row.findViewById(ResourceUtils.getViewId("rsdk_fw_permission_state_tv", activity));
            CharSequence label = permissionInfo.loadLabel(pm);
            // If the label is null, the raw permission name is shown instead.
            nameView.setText(label == null ? permission : label);
            stateView.setText(ResourceUtils.getStringId(granted ? "rsdk_fw_permission_granted" : "rsdk_fw_permission_denied", activity));
            // Rows follow the order of requestedPermissions.
            listLayout.addView(row);
        }
    }
}

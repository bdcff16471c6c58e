/*
 * Asks whether to exit, with continue and confirm buttons that report onCancel or onConfirm to the
 * ExitCallback and then dismiss. Any cancel of the dialog also reports onCancel. The width is set
 * as a share of the screen that depends on orientation.
 */
package com.dalterio.module.common;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.framework.utils.ScreenUtils;
import com.dalterio.framework.view.dialog.BaseDialog;
import com.dalterio.module.exit.ExitController.ExitCallback;

public class ExitDialog extends BaseDialog<ExitDialog> {

    private ExitCallback listener;

    /**
     * Leaves listener null, so both buttons only dismiss and a cancel reports nothing.
     */
    public ExitDialog(Context context, boolean cancelable) {
        super(context, cancelable);
    }

    public ExitDialog(Context context, ExitCallback cb) {
        super(context, true);
        listener = cb;
    }

    @Override
    public View onCreateView() {
        View contentView = LayoutInflater.from(mContext).inflate(ResourceUtils.getLayoutId("rsdk_exit_platform_default_layout", mContext), null);
        Button continueButton = contentView.findViewById(ResourceUtils.getViewId("rsdk_btn_exit_continue_game", mContext));
        Button confirmButton = contentView.findViewById(ResourceUtils.getViewId("rsdk_btn_exit_confirm_exit", mContext));
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel();
                }
                // dismiss does not fire the cancel listener, so onCancel is reported once per tap.
                dismiss();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onConfirm();
                }
                dismiss();
            }
        });
        setCanceledOnTouchOutside(false);
        // Covers cancels that bypass the buttons, such as the back key when the dialog is
        // cancelable; the line above excludes outside taps.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        return contentView;
    }

    @Override
    public void setUiBeforeShow() {
        if (ScreenUtils.isLandscape(mContext)) {
            // 横屏，弹框占屏幕0.45
            widthScale(0.45f);
        } else {
            // 竖屏，弹框占屏幕0.85
            widthScale(0.85f);
        }
    }
}

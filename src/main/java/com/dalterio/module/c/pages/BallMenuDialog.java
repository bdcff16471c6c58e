/*
 * Two-button confirmation dialog built from layout, view and string resources looked up by name.
 * onCreateView fills the view fields that setUiBeforeShow then sizes and wires, so the latter
 * depends on the former having run. Either button dismisses the dialog before reporting to the
 * listener.
 */
package com.dalterio.module.c.pages;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.framework.utils.ScreenUtils;
import com.dalterio.framework.view.dialog.BaseDialog;

/**
 * 隐藏悬浮球的确认弹窗：取消则重新显示悬浮球，确定则关闭悬浮球。
 */
public class BallMenuDialog extends BaseDialog<BallMenuDialog> {

    /**
     * 确认结果
     */
    public interface BallMenuListener {
        void onCancel();

        void onConfirm();
    }

    private final BallMenuListener listener;
    private TextView contentText;
    private Button cancelButton;
    private Button confirmButton;

    public BallMenuDialog(Activity activity, BallMenuListener listener) {
        super(activity, false);
        this.listener = listener;
    }

    @Override
    public View onCreateView() {
        // IDs come from resource names through ResourceUtils, so these strings must match the
        // resource names exactly.
        View view = LayoutInflater.from(mContext).inflate(ResourceUtils.getLayoutId("rsdk_fw_ball_hide_dialog", mContext), null);
        contentText = view.findViewById(ResourceUtils.getViewId("rsdk_fw_bhd_content_tv", mContext));
        cancelButton = view.findViewById(ResourceUtils.getViewId("rsdk_fw_bhd_cancel_btn", mContext));
        confirmButton = view.findViewById(ResourceUtils.getViewId("rsdk_fw_bhd_confirm_btn", mContext));
        return view;
    }

    @Override
    public void setUiBeforeShow() {
        // Landscape screens get the narrower 0.5 scale, and every other orientation gets 0.8.
        widthScale(ScreenUtils.isLandscape(mContext) ? 0.5f : 0.8f);
        contentText.setText(ResourceUtils.getStringId("rsdk_fw_ball_hide_tips", mContext));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the callback, so anything the listener shows
                // appears with this dialog already closing.
                dismiss();
                listener.onCancel();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onConfirm();
            }
        });
    }
}

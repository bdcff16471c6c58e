/*
 * Shows a debug text with cancel and confirm buttons; each button reports to an optional listener
 * and then dismisses. The text and listener are stored when the dialog is built or through
 * setData. setUiBeforeShow uses the views bound in onCreateView to put the text on screen and wire
 * the buttons.
 */
package com.dalterio.module.common;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.framework.view.dialog.BaseDialog;

/**
 * debug弹框
 */
public class DebugDialog extends BaseDialog<DebugDialog> {

    private TextView debugText;
    private Button cancelButton;
    private Button confirmButton;

    private DebugListener listener;
    private String content;

    /**
     * content may be null. listener may also be null, in which case the buttons only dismiss.
     */
    public DebugDialog(Context context,String content, DebugListener listener) {
        super(context, true);
        this.listener = listener;
        this.content = content;
    }

    /**
     * The listener is read at each click, so a new one applies at once. The text is put on screen
     * only in setUiBeforeShow.
     */
    public void setData(String content,DebugListener listener) {
        this.content = content;
        this.listener = listener;
    }

    @Override
    public View onCreateView() {
        View contentView = LayoutInflater.from(mContext).inflate(ResourceUtils.getLayoutId("rsdk_common_debug_layout", mContext), null);
        debugText = contentView.findViewById(ResourceUtils.getViewId("rsdk_common_dl_debug_tv", mContext));
        cancelButton = contentView.findViewById(ResourceUtils.getViewId("rsdk_common_dl_cancel", mContext));
        confirmButton = contentView.findViewById(ResourceUtils.getViewId("rsdk_common_dl_confirm", mContext));
        //不允许点击外部，且不允许返回
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        return contentView;
    }

    @Override
    public void setUiBeforeShow() {
        // Null or empty content keeps whatever text the layout already holds.
        if (!TextUtils.isEmpty(content)) {
            debugText.setText(content);
        }
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel();
                }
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
    }

    public interface DebugListener {
        void onConfirm();

        void onCancel();
    }
}

/*
 * Builds the unfreeze prompt on BaseDialog. onCreateView inflates the confirm layout, stores its
 * views and sets the cancel rules. setUiBeforeShow then fills in the message and relabels and
 * wires the buttons. The cancel button and a back-key cancel both end in callback.onCancel, and
 * only the confirm button reaches onConfirm.
 */
package com.dalterio.module.common;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.framework.utils.ScreenUtils;
import com.dalterio.framework.view.dialog.BaseDialog;

/**
 * Frozen-account prompt: shows the server's message with "unfreeze" and "cancel". Outside taps
 * do not close it; the back key counts as cancel.
 */
public class ConfirmDialog2 extends BaseDialog<ConfirmDialog2> {

    private TextView messageText;
    private Button cancelButton;
    private Button confirmButton;

    /**
     * Null until setMessage is called; in that case the layout's default text stays.
     */
    private String message;
    /**
     * May be null; each place that reports a result checks it first.
     */
    private ConfirmCallback callback;

    /**
     * The callback is fixed here and has no setter.
     */
    public ConfirmDialog2(Context context, ConfirmCallback callback) {
        super(context, true);
        this.callback = callback;
    }

    /**
     * Read in setUiBeforeShow, so it must be set before show(). An empty message keeps the
     * layout's default text.
     */
    public ConfirmDialog2 setMessage(String message) {
        this.message = message;
        return this;
    }

    @Override
    public View onCreateView() {
        View view = LayoutInflater.from(mContext).inflate(ResourceUtils.getLayoutId("rsdk_common_confirm_layout", mContext), null);
        messageText = view.findViewById(ResourceUtils.getViewId("rsdk_common_cl_content_tv2", mContext));
        cancelButton = view.findViewById(ResourceUtils.getViewId("rsdk_common_cl_cancel", mContext));
        confirmButton = view.findViewById(ResourceUtils.getViewId("rsdk_common_cl_confirm", mContext));
        // The back key cancels and so triggers the cancel listener below; outside taps are
        // ignored.
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        // Routes a back-key cancel to the same onCancel that the cancel button reports.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });
        return view;
    }

    @Override
    public void setUiBeforeShow() {
        widthScale(ScreenUtils.isLandscape(mContext) ? 0.45f : 0.85f);
        if (!TextUtils.isEmpty(message)) {
            messageText.setText(message);
        }
        // A resource id is passed, so TextView.setText(int) loads the unfreeze label instead of
        // showing a number.
        confirmButton.setText(ResourceUtils.getStringId("rsdk_common_unfreeze_confirm", mContext));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss() does not fire the cancel listener, so onCancel is reported once.
                dismiss();
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss comes first, so the dialog is closing before onConfirm runs.
                dismiss();
                if (callback != null) {
                    callback.onConfirm();
                }
            }
        });
    }

    /**
     * Each close by the user maps to one call: onConfirm for the confirm button, onCancel for the
     * cancel button or the back key.
     */
    public interface ConfirmCallback {
        void onConfirm();

        void onCancel();
    }
}

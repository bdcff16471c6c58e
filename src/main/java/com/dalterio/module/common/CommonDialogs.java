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
 * 通用提示弹框：一个按钮的提示（DialogCallback），或两个按钮的确认（ConfirmCallback）。
 * The back key follows the cancelable flag given to the constructor; outside taps close it only
 * after setCancelOutside(true), which lets the back key close it as well.
 */
public class CommonDialogs extends BaseDialog<CommonDialogs> {

    private TextView contentText;
    private Button cancelButton;
    private Button confirmButton;

    private final boolean cancelable;
    private boolean cancelOutside = false;
    private final String message;
    private String cancelText;
    private String confirmText;
    private DialogCallback dialogCallback;
    private ConfirmCallback confirmCallback;

    /**
     * One-button tip. The callback hears onConfirm when the button is tapped.
     */
    public CommonDialogs(Context context, boolean cancelable, String message, DialogCallback callback) {
        this(context, cancelable, "", message, callback);
    }

    /**
     * One-button tip whose tag names the flow it belongs to.
     */
    public CommonDialogs(Context context, boolean cancelable, String tag, String message, DialogCallback callback) {
        super(context, false, tag);
        this.cancelable = cancelable;
        this.message = message;
        this.dialogCallback = callback;
    }

    /**
     * Two-button confirmation. Empty button texts keep the layout's own texts.
     */
    public CommonDialogs(Context context, boolean cancelable, String message, String cancelText,
                         String confirmText, ConfirmCallback callback) {
        super(context, false);
        this.cancelable = cancelable;
        this.message = message;
        this.cancelText = cancelText;
        this.confirmText = confirmText;
        this.confirmCallback = callback;
    }

    public CommonDialogs setCancelOutside(boolean cancelOutside) {
        this.cancelOutside = cancelOutside;
        return this;
    }

    @Override
    public View onCreateView() {
        View view = LayoutInflater.from(mContext).inflate(ResourceUtils.getLayoutId("rsdk_common_tips_layout", mContext), null);
        contentText = view.findViewById(ResourceUtils.getViewId("rsdk_common_tl_content_tv", mContext));
        cancelButton = view.findViewById(ResourceUtils.getViewId("rsdk_common_tl_cancel_btn", mContext));
        confirmButton = view.findViewById(ResourceUtils.getViewId("rsdk_common_tl_confirm_btn", mContext));
        setCancelable(cancelable);
        // An outside tap that closes the dialog makes the back key close it too.
        setCanceledOnTouchOutside(cancelOutside);
        // A cancel (back key or outside tap) counts as the cancel button in the two-button form.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (confirmCallback != null) {
                    confirmCallback.onCancel();
                }
            }
        });
        return view;
    }

    @Override
    public void setUiBeforeShow() {
        widthScale(ScreenUtils.isLandscape(mContext) ? 0.45f : 0.85f);
        contentText.setText(message);
        if (!TextUtils.isEmpty(confirmText)) {
            confirmButton.setText(confirmText);
        }
        if (confirmCallback == null) {
            cancelButton.setVisibility(View.GONE);
        } else {
            cancelButton.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(cancelText)) {
                cancelButton.setText(cancelText);
            }
        }
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss() does not fire the cancel listener, so onCancel is reported once.
                dismiss();
                if (confirmCallback != null) {
                    confirmCallback.onCancel();
                }
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (confirmCallback != null) {
                    confirmCallback.onConfirm();
                }
                if (dialogCallback != null) {
                    dialogCallback.onConfirm();
                }
            }
        });
    }

    /**
     * 单按钮提示的回调
     */
    public interface DialogCallback {
        void onConfirm();
    }

    /**
     * 确认/取消两个按钮的回调
     */
    public interface ConfirmCallback {
        void onConfirm();

        void onCancel();
    }
}

/*
 * Builds the bind-phone prompt on BaseDialog. onCreateView inflates the layout and stores the two
 * buttons, and setUiBeforeShow sizes the dialog and wires them. Each button dismisses the dialog
 * and then tells the optional callback. A back-key close reaches no callback, so the caller may
 * hear nothing.
 */
package com.dalterio.module.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.framework.utils.ScreenUtils;
import com.dalterio.framework.view.dialog.BaseDialog;

/**
 * 绑定手机提示：after login, asks the player to bind a phone. "Yes" and "no" both close it; the
 * back key closes it without a callback.
 */
public class MobileBindDialog extends BaseDialog<MobileBindDialog> {

    private Button noButton;
    private Button yesButton;
    /**
     * Optional and read at tap time, so setCallback works before or after show().
     */
    private Callback callback;

    public MobileBindDialog(Context context) {
        super(context, true);
    }

    public MobileBindDialog setCallback(Callback callback) {
        this.callback = callback;
        return this;
    }

    @Override
    public View onCreateView() {
        View view = LayoutInflater.from(mContext).inflate(ResourceUtils.getLayoutId("rsdk_common_mobile_bind_layout", mContext), null);
        noButton = view.findViewById(ResourceUtils.getViewId("rsdk_common_mb_no_btn", mContext));
        yesButton = view.findViewById(ResourceUtils.getViewId("rsdk_common_mb_yes_btn", mContext));
        // Only outside taps are turned off; setCancelable is not called here.
        setCanceledOnTouchOutside(false);
        return view;
    }

    @Override
    public void setUiBeforeShow() {
        widthScale(ScreenUtils.isLandscape(mContext) ? 0.45f : 0.85f);
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (callback != null) {
                    callback.onNo();
                }
            }
        });
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (callback != null) {
                    callback.onYes();
                }
            }
        });
    }

    /**
     * onNo and onYes each belong to one button; no method covers the back key.
     */
    public interface Callback {
        void onNo();

        void onYes();
    }
}

/*
 * Shows a notice on BaseDialog. onCreateView inflates the layout and blocks both kinds of cancel.
 * setUiBeforeShow sizes the dialog and wires its single button to dismiss it. It takes no
 * callback.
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
 * 未成年人提示：real-name verification found the player under 18. It tells the play-time
 * rules for minors and closes only with its button.
 */
public class MinorDialog extends BaseDialog<MinorDialog> {

    private Button confirmButton;

    public MinorDialog(Context context) {
        super(context, true);
    }

    @Override
    public View onCreateView() {
        View view = LayoutInflater.from(mContext).inflate(ResourceUtils.getLayoutId("rsdk_common_minor_layout", mContext), null);
        confirmButton = view.findViewById(ResourceUtils.getViewId("rsdk_common_ml_confirm_btn", mContext));
        // With both kinds of cancel turned off, the button is the user's only way out.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        return view;
    }

    @Override
    public void setUiBeforeShow() {
        // Width scale 0.45 in landscape and 0.85 in portrait, the same values as the confirm and
        // tips dialogs.
        widthScale(ScreenUtils.isLandscape(mContext) ? 0.45f : 0.85f);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}

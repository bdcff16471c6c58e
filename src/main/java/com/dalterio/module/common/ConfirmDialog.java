/*
 * Builds a full-screen, dimmed, borderless confirmation window with a cancel button and a confirm
 * button. The constructor styles the window through initWindow before onCreate sets the content.
 * onCreate binds the buttons and then calls bindListeners, which needs those button fields set.
 * Each button calls the matching listener method and then dismisses, while a back-key cancel
 * reaches onCancel through the cancel listener.
 */
package com.dalterio.module.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.dalterio.framework.utils.ResourceUtils;

/**
 * Two-button confirmation. The back key cancels and reports the listener's onCancel, but outside
 * taps do not close it.
 */
public class ConfirmDialog extends Dialog {

    private ConfirmListener listener;
    private Button cancelButton;
    private Button confirmButton;

    /**
     * initWindow runs here, ahead of onCreate, because a window feature such as no title must be
     * requested before content is set.
     */
    public ConfirmDialog(Context context, ConfirmListener listener) {
        super(context);
        initWindow();
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayoutId("rsdk_common_dialog_confirm", getContext()));
        cancelButton = findViewById(ResourceUtils.getViewId("rsdk_common_delete_cancel", getContext()));
        confirmButton = findViewById(ResourceUtils.getViewId("rsdk_common_delete_confirm", getContext()));
        setCanceledOnTouchOutside(false);
        setCancelable(true);
        // Must follow the findViewById calls above, because bindListeners dereferences both
        // buttons and throws if either is null.
        bindListeners();
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
    }

    private void initWindow() {
        Window window = getWindow();
        if (window != null) {
            try {
                // requestWindowFeature throws once content has been added; the exception is
                // ignored so the rest of the styling still runs.
                requestWindowFeature(Window.FEATURE_NO_TITLE);
            } catch (Exception ignore) {

            }
            // The transparent window background, together with the transparent, unpadded decor
            // view below, leaves only the layout's own drawing visible.
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.getDecorView().setPadding(0, 0, 0, 0);
            window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
            WindowManager.LayoutParams lp = window.getAttributes();
            // On Android 9 and later the dialog may draw into the display cutout. It also runs
            // immersive, hiding the navigation bar until the user swipes.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                window.getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                );
            }
            // Writes the attributes back so the cutout mode set above takes effect.
            window.setAttributes(lp);
            window.setWindowAnimations( ResourceUtils.getStyleId("rsdk_custom_dialog2", getContext()));
        }
    }

    public void bindListeners() {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss() does not fire the OnCancelListener, so the listener's onCancel is
                // reported only once per button tap.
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

    public interface ConfirmListener {
        void onConfirm();

        void onCancel();
    }
}

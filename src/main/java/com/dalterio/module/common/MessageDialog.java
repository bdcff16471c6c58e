/*
 * Shows a bold message with cancel and confirm buttons over a dimmed, full-screen window.
 * setMessage and enableCancel only store values, and onCreate reads them once when the dialog is
 * first created, so they must be called before then. By default the back key is disabled.
 * setupViews puts the message on screen and wires the buttons, and each button reports to the
 * optional listener before dismissing.
 */
package com.dalterio.module.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalterio.framework.utils.ResourceUtils;

public class MessageDialog extends Dialog {

    private Button cancelButton;
    private Button confirmButton;
    private TextView messageText;
    private RelativeLayout typeLayout;

    private String message;
    /**
     * Defaults to false and is read only in onCreate, so calling enableCancel after the dialog is
     * created does not change it.
     */
    private boolean cancelable = false;
    private MessageListener listener;


    public MessageDialog(Context context, MessageListener listener) {
        super(context);
        // Window setup is done here because requestWindowFeature must come before setContentView
        // in onCreate.
        initWindow();
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayoutId("rsdk_common_confirm_layout", getContext()));
        messageText = findViewById(ResourceUtils.getViewId("rsdk_common_cl_content_tv2", getContext()));
        typeLayout = findViewById(ResourceUtils.getViewId("rsdk_common_cl_type1_ll", getContext()));
        cancelButton = findViewById(ResourceUtils.getViewId("rsdk_common_cl_cancel", getContext()));
        confirmButton = findViewById(ResourceUtils.getViewId("rsdk_common_cl_confirm", getContext()));
        setCancelable(cancelable);
        setCanceledOnTouchOutside(false);
        setupViews();
        // Reports onCancel for the back key when enableCancel(true) was set before creation;
        // outside taps never cancel.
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
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setWindowAnimations(ResourceUtils.getStyleId("rsdk_custom_dialog2", getContext()));
    }

    /**
     * Needs the views found in onCreate; if called earlier, messageText is null and this throws.
     * An empty or null message keeps the layout's text.
     */
    public void setupViews() {
        messageText.setVisibility(View.VISIBLE);
        // Fake bold thickens the text through its paint rather than through a bold typeface.
        messageText.getPaint().setFakeBoldText(true);
        // Both the message and its container row are forced visible, whatever the layout's
        // default.
        typeLayout.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(message)) {
            messageText.setText(message);
        }
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss() does not trigger the cancel listener, so the listener's onCancel fires
                // only once here. The back key, when enabled, reaches it through the cancel
                // listener set in onCreate.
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

    /**
     * Returns this so calls can be chained before show.
     */
    public MessageDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public MessageDialog enableCancel(boolean cancel) {
        this.cancelable = cancel;
        return this;
    }

    public interface MessageListener {
        void onConfirm();

        void onCancel();
    }
}

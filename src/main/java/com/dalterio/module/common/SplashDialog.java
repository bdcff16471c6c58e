package com.dalterio.module.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.dalterio.framework.utils.ResourceUtils;

/**
 * 闪屏：a full-screen logo shown while init runs. It cannot be cancelled; whoever started init
 * dismisses it, and the listener runs once it has gone.
 */
public class SplashDialog extends Dialog {

    private final SplashListener listener;

    public SplashDialog(Context context, SplashListener listener) {
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayoutId("rsdk_common_splash_layout", getContext()));
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listener != null) {
                    listener.onSplashEnd();
                }
            }
        });
    }

    public interface SplashListener {
        void onSplashEnd();
    }
}

package com.dalterio.framework.view.dialog;

import android.animation.Animator;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.dalterio.framework.view.dialog.animation.BaseAnimatorSet;

/**
 * Base of the SDK's dialogs. A subclass builds its content in {@link #onCreateView()} and sizes
 * and fills it in {@link #setUiBeforeShow()}, which runs each time the window is attached. The
 * content sits in {@link #mLlControlHeight}, on which the show and dismiss animations play.
 *
 * @param <T> the subclass, returned by the fluent setters
 */
public abstract class BaseDialog<T extends BaseDialog<T>> extends Dialog {

    protected Context mContext;
    /**
     * Names the flow the dialog belongs to ("login", "fw" …); empty when none was given.
     */
    protected String mTag;
    /**
     * Holds the view made by onCreateView; the animations play on it.
     */
    protected LinearLayout mLlControlHeight;

    private BaseAnimatorSet mShowAnim;
    private BaseAnimatorSet mDismissAnim;
    private float mWidthScale;
    private boolean mDismissing;

    /**
     * @param cancelOutside whether a touch outside the dialog closes it
     */
    public BaseDialog(Context context, boolean cancelOutside) {
        this(context, cancelOutside, "");
    }

    public BaseDialog(Context context, boolean cancelOutside, String tag) {
        super(context);
        mContext = context;
        mTag = tag;
        // Asked here, before a subclass's constructor can reach the decor view (setFullScreenTheme).
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(cancelOutside);
    }

    /**
     * Builds the dialog's content view. Runs once, from onCreate.
     */
    public abstract View onCreateView();

    /**
     * Sets sizes, texts and listeners before the dialog appears.
     */
    public abstract void setUiBeforeShow();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        mLlControlHeight = new LinearLayout(mContext);
        mLlControlHeight.setOrientation(LinearLayout.VERTICAL);
        // The floating window's menu ("fw") is a full-screen overlay: its window and content fill the screen.
        boolean fill = "fw".equals(mTag);
        mLlControlHeight.addView(onCreateView(), new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, fill ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(mLlControlHeight);
        if (fill && window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        setUiBeforeShow();
        Window window = getWindow();
        if (window != null && mWidthScale > 0) {
            // Only the width is set; a height set by the subclass stays as it is.
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = (int) (mContext.getResources().getDisplayMetrics().widthPixels * mWidthScale);
            window.setAttributes(params);
        }
        if (mShowAnim != null) {
            mShowAnim.playOn(mLlControlHeight);
        }
    }

    /**
     * Plays the dismiss animation first when one is set, then closes the window.
     */
    @Override
    public void dismiss() {
        if (mDismissAnim == null || mLlControlHeight == null || !isShowing()) {
            super.dismiss();
            return;
        }
        if (mDismissing) {
            return;
        }
        mDismissing = true;
        mDismissAnim.listener(new BaseAnimatorSet.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                closeWindow();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                closeWindow();
            }
        }).playOn(mLlControlHeight);
    }

    private void closeWindow() {
        mDismissing = false;
        super.dismiss();
    }

    /**
     * Lets the window cover the status bar and hides the system bars.
     */
    protected void setFullScreenTheme() {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public T showAnim(BaseAnimatorSet showAnim) {
        mShowAnim = showAnim;
        return self();
    }

    public T dismissAnim(BaseAnimatorSet dismissAnim) {
        mDismissAnim = dismissAnim;
        return self();
    }

    /**
     * Whether the screen behind the dialog is dimmed.
     */
    public T dimEnabled(boolean dimEnabled) {
        Window window = getWindow();
        if (window != null) {
            if (dimEnabled) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
        }
        return self();
    }

    /**
     * Dialog width as a share of the screen width (0.85f = 85 %). Applied when the window is
     * attached, right after setUiBeforeShow.
     */
    public T widthScale(float widthScale) {
        mWidthScale = widthScale;
        return self();
    }

    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }
}

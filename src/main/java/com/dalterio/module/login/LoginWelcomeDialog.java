/*
 * Shows a full-width welcome banner at the top of the screen that slides in, waits, slides out and
 * dismisses itself. When it closes, it tells OnDismissCallback whether the switch-account icon was
 * tapped. The window is set up in the constructor: transparent, not dimmed, top-aligned, and
 * pushed below a display cutout. longDelay picks both the wait time (1500 or 1000 ms) and whether
 * the switch icon is visible. The text and icon depend on whether the account looks like an
 * 11-digit phone number.
 */
package com.dalterio.module.login;

import android.animation.Animator;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalterio.framework.config.ActivityUtils;
import com.dalterio.framework.utils.FileUtils;
import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.framework.utils.ScreenUtils;
import com.dalterio.framework.view.dialog.BaseDialog;
import com.dalterio.framework.view.dialog.SlideEnter.SlideTopEnter;
import com.dalterio.framework.view.dialog.SlideExit.SlideTopExit;
import com.dalterio.framework.view.dialog.animation.BaseAnimatorSet;
import com.dalterio.module.track.DotConstants.DotConfig;
import com.dalterio.module.track.TrackReporter;

public class LoginWelcomeDialog extends BaseDialog<LoginWelcomeDialog> {

    /**
     * switchClicked becomes true only in the switch icon's click listener, and its value is handed
     * to the dismiss callback.
     */
    private boolean longDelay = false, switchClicked = false;
    private String account;
    private View rootView;
    private ImageView logoView, switchView;
    private TextView messageView;
    /**
     * Bound to the main looper, so the delayed exit animation always starts on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Both slides take 500 ms. The total on-screen time is therefore about 500 + 1500 + 500 = 2500
     * ms with longDelay, and 2000 ms without.
     */
    private final BaseAnimatorSet enterAnimator = new SlideTopEnter()
            .duration(500L);
    private final BaseAnimatorSet exitAnimator = new SlideTopExit()
            .duration(500L);
    private OnDismissCallback dismissCallback;

    public LoginWelcomeDialog(Context context, boolean longDelay, String account, OnDismissCallback callback) {
        super(context, true);
        this.longDelay = longDelay;
        this.account = account;
        this.dismissCallback = callback;
        // Runs in the constructor, so the window is configured before onCreateView supplies the
        // content.
        initWindow();
    }

    private void initWindow() {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        // Android requires window features to be requested before content is set, which is why
        // this runs in initWindow rather than at show time.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A ColorDrawable of 0 is fully transparent, and clearing FLAG_DIM_BEHIND leaves the
        // screen behind the banner undarkened.
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.getDecorView().setBackgroundColor(0);
        final WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Full width and wrap height here; setUiBeforeShow narrows the width to a fraction of the
        // screen.
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // From Android P on, the window may extend into the cutout area along the short edges;
            // the insets listener below then moves it back down.
            layoutParams.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        // 窗口置顶显示
        window.setGravity(Gravity.TOP);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                // 刘海屏时把窗口下移到安全区域
                window.getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                    @Override
                    public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                        // If the cutout's safe top inset is over 10 px, the window's y offset
                        // becomes that inset. Example: an inset of 80 gives y = 80, so the banner
                        // sits just below the notch; an inset of 8 leaves y unchanged. The insets
                        // are returned as-is on Android R and later, and consumed on older
                        // versions.
                        DisplayCutout cutout = insets.getDisplayCutout();
                        if (cutout != null) {
                            if (cutout.getSafeInsetTop() > 0) {
                                int safeInsetTop = cutout.getSafeInsetTop();
                                if (safeInsetTop > 10) {
                                    layoutParams.y = safeInsetTop;
                                    window.setAttributes(layoutParams);
                                }
                            }
                        }
                        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? insets : insets.consumeSystemWindowInsets();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Applies the initial attributes. The listener later changes the same captured
        // layoutParams object and reapplies it when insets arrive.
        window.setAttributes(layoutParams);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Plays the slide-in on mLlControlHeight, then posts the exit animation 1500 ms
        // (longDelay) or 1000 ms after the slide-in ends.
        enterAnimator.listener(new BaseAnimatorSet.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (longDelay) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startExitAnimation();
                        }
                    }, 1500);
                } else {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startExitAnimation();
                        }
                    }, 1000);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }).playOn(mLlControlHeight);
    }

    @Override
    public View onCreateView() {
        // The layout and view ids are looked up by resource name at runtime.
        rootView = LayoutInflater.from(mContext).inflate(
                ResourceUtils.getLayoutId("rsdk_user_welcome_layout", mContext), null);
        logoView = rootView.findViewById(ResourceUtils.getViewId("rsdk_user_wl_logo", mContext));
        messageView = rootView.findViewById(ResourceUtils.getViewId("rsdk_user_wl_user_msg", mContext));
        switchView = rootView.findViewById(ResourceUtils.getViewId("rsdk_user_wl_user_switch", mContext));
        // The dialog can't be cancelled with back or an outside touch, so inside this class it
        // closes only through the switch tap or the end of the exit animation.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Reports switchClicked: false after the timed exit, true after a switch tap.
                if(dismissCallback != null){
                    dismissCallback.onResult(switchClicked);
                }
            }
        });
        return rootView;
    }

    @Override
    public void setUiBeforeShow() {
        // The banner's width is 45% of the screen in landscape and 85% in portrait.
        if (ScreenUtils.isLandscape(mContext)) {
            widthScale(0.45f);
        } else {
            widthScale(0.85f);
        }
        if (longDelay) {
            switchView.setVisibility(View.VISIBLE);
        } else {
            switchView.setVisibility(View.GONE);
        }
        // Only an all-digit string exactly 11 characters long gets the masked text and the phone
        // icon. Any other account, such as a 10-digit or alphanumeric one, is shown unchanged with
        // the person icon.
        if (FileUtils.isNumeric(account) && account.length() == 11) {
            messageView.setText(FileUtils.maskPhone(account));
            logoView.setImageResource(ResourceUtils.getDrawableId("rsdk_user_welcome_red_phone", mContext));
        } else {
            messageView.setText(account);
            logoView.setImageResource(ResourceUtils.getDrawableId("rsdk_user_red_people", mContext));
        }
        switchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the tap, then sets the flag before dismiss so the dismiss listener
                // passes true.
                TrackReporter.trackSessionNode(mContext, ActivityUtils.getSessionId(mContext), "sdkDot", "sdkDot", "autologin_button_new", "", "", true, DotConfig.eventMap.get("autologin_button_new"));
                switchClicked = true;
                dismiss();
            }
        });
    }

    @Override
    public void show() {
        super.show();
        // The show event is reported after super.show, so it is logged each time the dialog is
        // displayed.
        TrackReporter.trackSessionNode(mContext, ActivityUtils.getSessionId(mContext), "sdkDot", "sdkDot", "autologin_new_index", "", "", true, DotConfig.eventMap.get("autologin_new_index"));
    }

    /**
     * Plays the slide-out on the same view as the slide-in and dismisses only when the slide-out
     * ends. Each call attaches a fresh listener to the shared exitAnimator.
     */
    public void startExitAnimation() {
        exitAnimator.listener(new BaseAnimatorSet.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                dismiss();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }).playOn(mLlControlHeight);
    }
    /**
     * onResult receives true when the user tapped the switch icon and false when the banner closed
     * on its timer.
     */
    public interface OnDismissCallback{
        void onResult(boolean bool);
    }
}

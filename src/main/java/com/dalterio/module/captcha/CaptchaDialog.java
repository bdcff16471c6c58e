/*
 * Shows one image-captcha dialog at a time and passes its result to a CaptchaCallback. show()
 * dismisses any dialog still showing, creates a new one and shows it. The constructor attaches an
 * ImageCaptchaPresenter as the CaptchaHandler, with this dialog as the presenter's result
 * listener. onCreateView binds the views, and setUiBeforeShow sizes the window, wires the buttons
 * and starts the first loadCaptcha. The presenter answers through onCaptchaReady or onError after
 * a load, and through onVerifyFailed or onSuccess after checkCaptcha. The static userClosed flag
 * is set by the close button and cleared by show(); for the auto_login action it decides whether a
 * cancel reaches the callback.
 */
package com.dalterio.module.captcha;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalterio.framework.config.ActivityUtils;
import com.dalterio.framework.config.BallImageConfig;
import com.dalterio.framework.log.LogUtils;
import com.dalterio.framework.utils.DensityUtils;
import com.dalterio.framework.utils.InputUtils;
import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.framework.utils.ScreenUtils;
import com.dalterio.framework.utils.ToastUtils;
import com.dalterio.framework.view.dialog.BaseDialog;
import com.dalterio.module.captcha.CaptchaCallback;
import com.dalterio.module.captcha.contract.image.CaptchaHandler;
import com.dalterio.module.captcha.contract.image.CaptchaResultListener;
import com.dalterio.module.captcha.presenter.ImageCaptchaPresenter;
import com.dalterio.module.login.LoginManager;
import com.dalterio.module.track.DotConstants;
import com.dalterio.module.track.TrackReporter;

public class CaptchaDialog extends BaseDialog<CaptchaDialog> implements CaptchaResultListener {

    /**
     * Dialog shared across calls to show(). A new call dismisses it if it is showing, then
     * replaces it.
     */
    private static CaptchaDialog instance;
    /**
     * Runs the delayed follow-ups on the main thread: the reload after a failed check and the
     * delivery of a success.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());


    private CaptchaHandler captchaHandler;
    private RelativeLayout noticeLayout; //通知内容
    private View backButton; //返回按钮
    private View closeButton; //关闭按钮
    private View captchaContainer; //验证码图片容器
    private ImageView captchaImage; //验证码图片
    private View loadingView; //验证码正在加载视图
    private View progressView; //验证码加载视图
    private TextView loadingTips; //验证码加载提示
    private ImageButton refreshButton; //刷新按钮
    private EditText captchaInput; //验证码输入,
    private Button confirmButton; //验证按钮

    private String captchaKey; //验证码Key
    private String action; //动作标识
    /**
     * Static so that the cancel listener built in show() can read it. Android delivers the cancel
     * callback through a posted message, so setting this right after cancel() in the close handler
     * still takes effect.
     */
    private static boolean userClosed; //是否是用户手动关闭

    private CaptchaCallback listener;
    /**
     * Read only by the log line in onSuccess.
     */
    private float elapsedSeconds;

    /**
     * Private, so dialogs are created only through show(). The presenter is built last, once the
     * callback, action and key are stored.
     */
    private CaptchaDialog(
            Context context,
            String action,
            String captchaKey,
            int type,
            String protocol,
            CaptchaCallback listener
    ) {
        super(context, false, "login");

        this.listener = listener;
        this.action = action;
        this.captchaKey = captchaKey;

        setCaptchaHandler(new ImageCaptchaPresenter(this, action, type, protocol));
    }

    @Override
    public View onCreateView() {
        // The layout and every view id are looked up by name at runtime through ResourceUtils, not
        // through generated R constants.
        int layoutId = ResourceUtils.getLayoutRes("rsdk_captcha_graphic_dialog", mContext);
        View view = LayoutInflater.from(mContext).inflate(layoutId, null);
        backButton = view.findViewById(ResourceUtils.getIdRes("rsdk_ibtn_captcha_graphic_back", mContext));
        closeButton = view.findViewById(ResourceUtils.getIdRes("rsdk_ibtn_captcha_graphic_close", mContext));
        noticeLayout = view.findViewById(ResourceUtils.getIdRes("rsdk_captchauser_dialog_notice_rl", mContext));
        captchaContainer = view.findViewById(ResourceUtils.getIdRes("rsdk_fl_captcha_graphic_image_content", mContext));
        captchaImage = view.findViewById(ResourceUtils.getIdRes("rsdk_iv_captch_graphic_image", mContext));
        loadingView = view.findViewById(ResourceUtils.getIdRes("rsdk_ll_captcha_graphic_loading_view", mContext));
        progressView = view.findViewById(ResourceUtils.getIdRes("rsdk_captcha_graphic_progress_view", mContext));
        loadingTips = view.findViewById(ResourceUtils.getIdRes("rsdk_tv_captcha_graphic_loading_tips", mContext));
        refreshButton = view.findViewById(ResourceUtils.getIdRes("rsdk_ibtn_captcha_graphic_refresh", mContext));
        captchaInput = view.findViewById(ResourceUtils.getIdRes("rsdk_captcha_graphic_et", mContext));
        confirmButton = view.findViewById(ResourceUtils.getIdRes("rsdk_captcha_graphic_confirm_btn", mContext));

        return view;
    }

    @Override
    public void setUiBeforeShow() {
        //设置对话框宽度
        if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // The width is a fraction of the screen width: 330dp in portrait and 345dp in
            // landscape. For example, 330dp at density 3 is 990px, which on a 1080px-wide screen
            // gives a scale of about 0.92.
            widthScale((float) DensityUtils.dp2px(mContext, 330f) / ScreenUtils.getScreenWidth(mContext));
        } else {
            widthScale((float) DensityUtils.dp2px(mContext, 345f) / ScreenUtils.getScreenWidth(mContext));
        }

        //是否显示登录浮点通知
        if (!TextUtils.isEmpty(BallImageConfig.noticeTitle) && !TextUtils.isEmpty(BallImageConfig.noticeContent)) {
            noticeLayout.setVisibility(View.VISIBLE);
            ((TextView) noticeLayout.findViewById(ResourceUtils.getIdRes("rsdk_captchauser_dialog_notice_tv", mContext))).setText(BallImageConfig.noticeContent);
        } else {
            noticeLayout.setVisibility(View.GONE);
        }

        //是否显示关闭按钮
        if (LoginManager.getInstance().getLoginDialog() == null || !LoginManager.getInstance().getLoginDialog().isShowing()) {
            if (action.equals("auto_login")) {
                closeButton.setVisibility(View.VISIBLE);
            } else {
                closeButton.setVisibility(View.GONE);
            }
        } else {
            closeButton.setVisibility(View.VISIBLE);
        }

        // For auto_login, closing reports the cancel straight to the login callback with an empty
        // message. For other actions it also cancels the login dialog. userClosed lets the cancel
        // listener skip a second report.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackReporter.trackSessionNode(mContext, ActivityUtils.getAppId(mContext), "sdkDot", "sdkDot", "click_graph_close", "", "", true, DotConstants.DotConfig.eventMap.get("click_graph_close"));
                cancel();
                userClosed = true;
                if (action.equals("auto_login")) {
                    LoginManager.getInstance().getLoginCallback().onCancel("");
                } else {
                    LoginManager.getInstance().getLoginDialog().cancel();
                }
            }
        });
        // Reloads with both flags true: the typed value is reset and progress is shown.
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackReporter.trackSessionNode(mContext, ActivityUtils.getAppId(mContext), "sdkDot", "sdkDot", "click_graph_refresh", "", "", true, DotConstants.DotConfig.eventMap.get("click_graph_refresh"));
                //按钮置灰
                loadCaptcha(true, true);
            }
        });
        // Back only cancels. userClosed stays false, so the cancel listener still forwards
        // onCancel to the listener.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TrackReporter.trackSessionNode(mContext, ActivityUtils.getAppId(mContext), "sdkDot", "sdkDot", "click_graph_return", "", "", true, DotConstants.DotConfig.eventMap.get("click_graph_return"));
                cancel();
            }
        });
        captchaInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Confirm follows whether the input is empty. Typing one character enables it, and
                // deleting that character disables it again.
                int len = captchaInput.getText().length();
                if (len == 0) {
                    confirmButton.setEnabled(false);
                } else {
                    confirmButton.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TrackReporter.trackSessionNode(mContext, ActivityUtils.getAppId(mContext), "sdkDot", "sdkDot", "click_graph_sure", "", "", true, DotConstants.DotConfig.eventMap.get("click_graph_sure"));
                // The trimmed answer goes to the presenter. Close stays disabled while the check
                // is pending; onVerifyFailed or the delayed task in onSuccess enables it again.
                String value = captchaInput.getText().toString().trim();
                captchaHandler.checkCaptcha(mContext, value);
                closeButton.setEnabled(false);
            }
        });
        // The first load keeps the value and passes false for progress, unlike a refresh.
        loadCaptcha(false, false);
    }

    /**
     * Replaces any earlier dialog, resets userClosed so that a close from a previous dialog cannot
     * suppress this one's cancel, then shows the new dialog and records a display event.
     */
    public static void show(Context context, String action, String captchaKey, int type, String protocol, CaptchaCallback listener) {
        if (instance != null && instance.isShowing()) {
            instance.dismiss();
            instance = null;
        }
        // Drops the reference to a previous dialog that is no longer showing.
        if (null != instance) {
            instance = null;
        }
        userClosed = false;
        instance = new CaptchaDialog(context, action, captchaKey, type, protocol, listener);
        instance.setCanceledOnTouchOutside(false);

        // If the dialog is cancelled for auto_login after the close button, the listener is
        // skipped, because the close handler already reported to the login callback. Every other
        // cancel calls listener.onCancel when a listener exists.
        instance.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                //自动登录时用户手动关闭则不回调
                if (action.equals("auto_login") && userClosed) {

                } else {
                    if (listener != null) {
                        listener.onCancel();
                    }
                }
            }
        });
        instance.show();

        TrackReporter.trackSessionNode(context, ActivityUtils.getAppId(context), "sdkDot", "sdkDot", "show_graph_index", "", "", true, DotConstants.DotConfig.eventMap.get("show_graph_index"));
    }

    @Override
    public void setCaptchaHandler(CaptchaHandler captchaHandler) {
        this.captchaHandler = captchaHandler;
    }

    @Override
    public void onImageLoaded(ImageView view, Bitmap bitmap, String url) {
        view.setImageBitmap(bitmap);
    }

    @Override
    public void onCaptchaReady(int type, String hint) {
        loadingView.setVisibility(View.GONE);
        captchaInput.setHint(TextUtils.isEmpty(hint) ? "" : hint);
        InputUtils.setInputLimit(captchaInput, 11, TextUtils.isEmpty(hint) ? "" : hint);
        captchaInput.getText().clear();
        refreshButton.setEnabled(true);
    }

    @Override
    public void onError(int errCode, String errMsg) {
        captchaInput.getText().clear();
        // Codes 26001 through 26200, and 500, end the flow: listener.onError, then dismiss. Any
        // other code keeps the dialog open with an error tip, and the loading view becomes
        // tappable to retry. For example, 26050 dismisses the dialog, while 404 shows the retry
        // view.
        if ((errCode >= 26001 && errCode <= 26200) || errCode == 500) {
            if (listener != null) {
                listener.onError(errCode, errMsg);
            }
            this.dismiss();
        } else {
            loadingView.setVisibility(View.VISIBLE);
            progressView.setVisibility(View.GONE);
            loadingTips.setText(ResourceUtils.getStringRes("rsdk_captcha_load_error", mContext));
            refreshButton.setEnabled(true);
            loadingView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadCaptcha(true, false);
                    // The tap listener is removed after the first tap, so repeated taps during the
                    // reload start no further requests. The next error installs it again.
                    loadingView.setOnClickListener(null);
                }
            });
        }
    }

    @Override
    public void onVerifyFailed(int code, final String errMsg) {
        TrackReporter.trackSessionNode(mContext, ActivityUtils.getAppId(mContext), "sdkDot", "sdkDot", "click_graph_fail", "", "", true, DotConstants.DotConfig.eventMap.get("click_graph_fail"));

        if (closeButton != null) {
            closeButton.setEnabled(true);
        }
        if ((code >= 26001 && code <= 26200) || code == 500) {
            if (listener != null) {
                listener.onError(code, errMsg);
            }
            this.dismiss();
        } else if (code == -2) {
            if (listener != null) {
                listener.onCancel();
            }
            this.dismiss();
        } else if (code == -3) {
            if (listener != null) {
                listener.onError(code, errMsg);
            }
            this.dismiss();
        } else {
            refreshButton.setEnabled(true);
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The dialog may have been dismissed during the delay. In that case the toast
                    // and the reload are skipped.
                    if (!isShowing()) {
                        return;
                    }
                    ToastUtils.showShort(mContext, errMsg);
                    loadCaptcha(true, false);
                }
            }, 300);
        }
    }

    @Override
    public void onSuccess(final String action, final String token) {
        TrackReporter.trackSessionNode(mContext, ActivityUtils.getAppId(mContext), "sdkDot", "sdkDot", "click_graph_success", "", "", true, DotConstants.DotConfig.eventMap.get("click_graph_success"));

        refreshButton.setEnabled(true);
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("action", action);
                    bundle.putString("capt_token", token);
                    listener.onSuccess(bundle);
                }
                if (closeButton != null) {
                    closeButton.setEnabled(true);
                }
                CaptchaDialog.this.dismiss();
            }
        }, 200);
        LogUtils.log(String.format("验证成功，用时 %.1f s", elapsedSeconds));
    }

    //是否重置 是否显示进度
    private void loadCaptcha(boolean clearValue, boolean showProgress) {
        loadingView.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.VISIBLE);
        loadingTips.setText(ResourceUtils.getStringRes("rsdk_captcha_loading", mContext));
        captchaImage.setImageBitmap(null);
        refreshButton.setEnabled(false);
        captchaHandler.requestCaptcha(mContext, clearValue, showProgress, captchaKey, captchaImage);
    }
}

/*
 * Shows a slider-puzzle captcha dialog and drives it through a SliderCaptchaPresenter. The static
 * show method replaces any earlier instance. setUiBeforeShow wires the buttons and the drag
 * handler, then starts the first load through loadCaptcha. The presenter answers through the
 * SliderView callbacks: onSliderReady, onLoadError, onVerifySuccess and onVerifyFail. Dragging
 * moves the puzzle piece together with the slider block, and on release submitSlide locks input
 * and sends the position for checking. The caller's CaptchaCallback receives onSuccess with a
 * Bundle, onError or onCancel, and the static instance and cancelled fields are shared across show
 * calls.
 */
package com.dalterio.module.captcha;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalterio.framework.config.ActivityUtils;
import com.dalterio.framework.config.BallImageConfig;
import com.dalterio.framework.log.LogUtils;
import com.dalterio.framework.utils.DensityUtils;
import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.framework.utils.ScreenUtils;
import com.dalterio.framework.view.dialog.BaseDialog;
import com.dalterio.module.captcha.CaptchaCallback;
import com.dalterio.module.captcha.contract.slider.SliderPresenter;
import com.dalterio.module.captcha.contract.slider.SliderView;
import com.dalterio.module.captcha.presenter.SliderCaptchaPresenter;
import com.dalterio.module.login.LoginManager;
import com.dalterio.module.track.DotConstants;
import com.dalterio.module.track.TrackReporter;

public class SliderCaptchaDialog extends BaseDialog<SliderCaptchaDialog> implements SliderView {

  /**
   * Most recently created dialog; show dismisses it if it is still on screen before replacing it.
   */
  private static SliderCaptchaDialog instance;
  /**
   * Main-looper handler that delays the success callback by 200 ms and the failure reset by 300
   * ms, so the success or error drawables stay visible for that long.
   */
  private final Handler handler = new Handler(Looper.getMainLooper());
  private String type;
  private String scene;
  private CaptchaCallback callback;
  /**
   * Static flag that the close button sets and the cancel listener installed in show reads. With
   * auto_login it stops a second onCancel, because the close handler already told the login
   * callback. show resets it to false for each new dialog.
   */
  private static boolean cancelled = false;

  private View backButton;
  private View closeButton;
  /**
   * 验证码背景图allView
   */
  private View imageContainer;
  /**
   * 验证码图片
   */
  private ImageView captchaImage;
  /**
   * 验证码遮挡的图片
   */
  private ImageView blockImage;

  /**
   * 滑动拼图轨道
   */
  private View sliderTrack;
  private View sliderProgress;
  /**
   * 滑动拼图的按钮
   */
  private ImageView sliderBlock;
  /**
   * 滑动提示语
   */
  private TextView tipsText;
  /**
   * 刷新/重试
   */

  private View loadingView;
  private View progressView;
  private TextView loadingText;

  private ImageButton refreshButton;

  /**
   * 开始时间
   */
  private long startTime;
  private SliderPresenter presenter;
  /**
   * Seconds from the last ACTION_DOWN to release, computed in submitSlide and used only in the
   * success log; a press at 1000 ms and a release at 3500 ms give 2.5 s.
   */
  private float elapsedSeconds;
  private RelativeLayout noticeLayout;

  /**
   * 根据布局创建一个弹窗实例
   */
  private SliderCaptchaDialog(Context context, String type, String scene, int captType,
                              String token, CaptchaCallback callback) {
    // Passes false and "login" to BaseDialog and creates the presenter here, so it exists before
    // setUiBeforeShow calls loadCaptcha. The dialog's type goes into the presenter's scene
    // parameter, while this dialog's scene is later sent as the action of each captcha request.
    super(context, false, "login");
    this.type = type;
    this.callback = callback;
    this.scene = scene;
    setPresenter(new SliderCaptchaPresenter(this, type, captType, token));
  }

  @Override
  public View onCreateView() {
    // Looks up the layout and every view id by name at run time through ResourceUtils; the cached
    // view fields stay null until this method has run.
    View view = LayoutInflater.from(mContext)
        .inflate(ResourceUtils.getLayoutId("rsdk_captcha_dialog", mContext), null);
    backButton = view.findViewById(ResourceUtils.getViewId("rsdk_ibtn_captcha_back", mContext));
    closeButton = view.findViewById(ResourceUtils.getViewId("rsdk_ibtn_captcha_close", mContext));
    noticeLayout = view.findViewById(ResourceUtils.getViewId("rsdk_captchauser_dialog_notice_rl", mContext));
    imageContainer =
        view.findViewById(ResourceUtils.getViewId("rsdk_fl_captcha_image_content", mContext));
    captchaImage =
        (ImageView) view.findViewById(ResourceUtils.getViewId("rsdk_iv_captch_image", mContext));
    blockImage = (ImageView) view
        .findViewById(ResourceUtils.getViewId("rsdk_iv_captcha_image_block", mContext));
    sliderTrack =
        view.findViewById(ResourceUtils.getViewId("rsdk_rl_captcha_slider_content", mContext));
    sliderProgress =
        view.findViewById(ResourceUtils.getViewId("rsdk_view_captcha_slider_state", mContext));
    sliderBlock =
        (ImageView) view
            .findViewById(ResourceUtils.getViewId("rsdk_iv_captcha_slide_block", mContext));
    tipsText = (TextView) view.findViewById(ResourceUtils.getViewId("rsdk_tv_captcha_tips", mContext));
    loadingView =
        view.findViewById(ResourceUtils.getViewId("rsdk_ll_captcha_loading_view", mContext));
    progressView =
        view.findViewById(ResourceUtils.getViewId("rsdk_captcha_progress_view", mContext));
    loadingText =
        view.findViewById(ResourceUtils.getViewId("rsdk_tv_captcha_loading_tips", mContext));
    refreshButton =
        (ImageButton) view
            .findViewById(ResourceUtils.getViewId("rsdk_ibtn_captcha_refresh", mContext));
    return view;
  }

  @Override
  public void setUiBeforeShow() {
    // The dialog width is a share of the screen width: 330 dp in portrait and 345 dp in landscape.
    // For example, 330 dp at density 3 is 990 px, so on a 1080 px wide screen widthScale receives
    // about 0.917.
    int orientation = mContext.getResources().getConfiguration().orientation;
    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
      widthScale(
          (float) DensityUtils.dpToPx(mContext, 330.0F) / ScreenUtils.getScreenWidth(mContext));
    } else {
      widthScale(
          (float) DensityUtils.dpToPx(mContext, 345.0F) / ScreenUtils.getScreenWidth(mContext));
    }
    // The notice bar shows only when both the notice title and the notice content are non-empty,
    // but only the content is put into its text view.
    if (!TextUtils.isEmpty(BallImageConfig.noticeTitle) &&  !TextUtils.isEmpty(BallImageConfig.noticeContent)){
      noticeLayout.setVisibility(View.VISIBLE);
      ((TextView) noticeLayout.findViewById(ResourceUtils.getViewId("rsdk_captchauser_dialog_notice_tv", mContext))).setText(BallImageConfig.noticeContent);
    }else {
      noticeLayout.setVisibility(View.GONE);
    }
    // Close is visible only when a login dialog is showing or the type is auto_login, which are
    // the two cases the close handler below reports cancellation to.
    if ((LoginManager.getInstance().getLoginDialog() != null && LoginManager.getInstance().getLoginDialog().isShowing()) || type.equals("auto_login")) {
      closeButton.setVisibility(View.VISIBLE);
    } else {
      closeButton.setVisibility(View.GONE);
    }
    closeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        TrackReporter.trackSessionNode(mContext, ActivityUtils.getAppId(mContext), "sdkDot", "sdkDot", "click_slider_close", "", "", true, DotConstants.DotConfig.eventCodes.get("click_slider_close"));
        cancel();
        cancelled = true;
        // For auto_login the login callback receives the cancel; otherwise the showing login
        // dialog is cancelled as well.
        if (type.equals("auto_login")){
          LoginManager.getInstance().getLoginCallback().onCancel("");
        }else {
          LoginManager.getInstance().getLoginDialog().cancel();
        }
      }
    });
    sliderBlock.setOnTouchListener(new View.OnTouchListener() {
      // startX holds the raw X of the previous touch event, so each move applies only the finger
      // delta since that event.
      float startX = 0f;
      float currentX = 0f;
      // Both drawing rects are filled on ACTION_DOWN and reused for every move and for the release
      // to bound the slide.
      final Rect trackRect = new Rect();
      final Rect blockRect = new Rect();

      @Override
      public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
          case MotionEvent.ACTION_DOWN: {
            TrackReporter.trackSessionNode(mContext, ActivityUtils.getAppId(mContext), "sdkDot", "sdkDot", "click_slider", "", "", true, DotConstants.DotConfig.eventCodes.get("click_slider"));
            sliderTrack.getDrawingRect(trackRect);
            sliderBlock.getDrawingRect(blockRect);
            sliderProgress
                .setBackgroundResource(
                    ResourceUtils.getDrawableId(
                        "rsdk_captcha_slider_state_moving",
                        mContext
                    ));
            sliderProgress.setVisibility(View.VISIBLE);
            sliderBlock
                .setBackgroundResource(ResourceUtils
                    .getDrawableId("rsdk_ic_captcha_arrow_sliding_right", mContext));
            // Sets the drag origin and restarts the timer on every press, so elapsedSeconds covers
            // only the last drag.
            startX = event.getRawX();
            //记录本次拖动开始时的时间
            recordStartTime();
            break;
          }
          case MotionEvent.ACTION_MOVE: {
            // The new X is the current view X plus the finger delta, clamped to the range 0 to
            // trackRect.right minus blockRect.right. For a 300 px track and a 50 px block, X can
            // never pass 250.
            currentX = view.getX() + (event.getRawX() - startX);
            if (currentX < 0) {
              currentX = 0;
            }
            float maxX = trackRect.right - blockRect.right;
            if (currentX > maxX) {
              currentX = maxX;
            }
            view.setX(currentX);
            // The progress bar runs from the track start to the block's right edge; at X = 100
            // with a 50 px block it is 150 px wide. Because the width includes the block width,
            // the tip text hides on the first move.
            sliderProgress.getLayoutParams().width = (int) (currentX + blockRect.width());
            sliderProgress.requestLayout();
            if (sliderProgress.getLayoutParams().width > 0) {
              tipsText.setVisibility(View.GONE);
            }
            startX = event.getRawX();
            // Moves the puzzle piece over the background to the same X as the slider block.
            blockImage.setX(currentX);
            onSlideMove(view, view.getX(), trackRect.width() - blockRect.width());
            break;
          }
          case MotionEvent.ACTION_UP: {
            // On release, submitSlide receives the block's X, its maximum travel (track width
            // minus block width) and the track width.
            submitSlide(view, view.getX(), trackRect.width() - blockRect.width(), trackRect.width());
            break;
          }
        }
        // Returning true consumes the gesture, so the MOVE and UP events keep arriving at this
        // listener.
        return true;
      }
    });
    refreshButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        TrackReporter.trackSessionNode(mContext, ActivityUtils.getAppId(mContext), "sdkDot", "sdkDot", "click_slider_refresh", "", "", true, DotConstants.DotConfig.eventCodes.get("click_slider_refresh"));
        // Refresh checks the captcha status in non-strict mode, so a status reply with vcaptcha 0
        // ends as a cancel (-2) instead of a failure (-3).
        loadCaptcha(true, true);
      }
    });
    backButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        TrackReporter.trackSessionNode(mContext, ActivityUtils.getAppId(mContext), "sdkDot", "sdkDot", "click_slider_return", "", "", true, DotConstants.DotConfig.eventCodes.get("click_slider_return"));
        // Back only cancels this dialog, so the cancel listener set in show reports onCancel to
        // the caller.
        cancel();
      }
    });
    // The first load skips the status check and fetches the images directly.
    loadCaptcha(false, false);
  }

  @Override
  public void onVerifyFail(int code, String msg) {
    TrackReporter.trackSessionNode(mContext, ActivityUtils.getAppId(mContext), "sdkDot", "sdkDot", "click_slider_fail", "", "", true, DotConstants.DotConfig.eventCodes.get("click_slider_fail"));
    // Codes 26001 to 26200 and 500 end the dialog with onError, as onLoadError also does. Codes -2
    // and -3 come from the presenter's status check and end it as a cancel or an error.
    if ((code >= 26001 && code <= 26200) || code == 500) {
      if (callback != null) {
        callback.onError(code, msg);
      }
      dismiss();
      return;
    }
    if (-2 == code) {
      if (callback != null) {
        callback.onCancel();
      }
      dismiss();
      return;
    }
    if (-3 == code) {
      if (callback != null) {
        callback.onError(code, msg);
      }
      dismiss();
      return;
    }
    // Any other code is treated as a wrong slide: the bar and the block switch to error drawables
    // before the delayed reset below.
    sliderProgress
        .setBackgroundResource(ResourceUtils.getDrawableId("rsdk_captcha_slider_block_error_bg",mContext));
    sliderBlock.setBackgroundResource(ResourceUtils
        .getDrawableId("rsdk_ic_captcha_failed",mContext));
    // Input is re-enabled during the 300 ms pause, but loadCaptcha disables it again when the
    // reset runs.
    sliderBlock.setEnabled(true);
    refreshButton.setEnabled(true);
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        // Skips the reset and the reload if the dialog was dismissed during the delay.
        if (!isShowing()) {
          return;
        }
        // Animates the slider block back to X 0 over 100 ms; the puzzle piece is not animated,
        // because loadCaptcha puts it back at X 0.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(sliderBlock, "x", sliderBlock.getX(), 0f);
        objectAnimator.setDuration(100);
        objectAnimator.addListener(new Animator.AnimatorListener() {
          @Override
          public void onAnimationStart(Animator animation) {
            // At the start of the animation the progress bar is hidden and shrunk to width 0, and
            // both drawables return to their idle state.
            sliderProgress.setVisibility(View.GONE);
            sliderProgress.getLayoutParams().width = 0;
            sliderProgress.requestLayout();
            sliderProgress
                .setBackgroundResource(ResourceUtils
                    .getDrawableId("rsdk_captcha_slider_state_moving", mContext));
            sliderBlock.setBackgroundResource(ResourceUtils
                .getDrawableId("rsdk_ic_captcha_arrow_right", mContext));
          }

          @Override
          public void onAnimationEnd(Animator animation) {
            tipsText.setTextColor(
                mContext.getResources().getColor(ResourceUtils
                    .getColorId("rsdk_captcha_text_color_primary", mContext)));
            tipsText.setVisibility(View.VISIBLE);
          }

          @Override
          public void onAnimationCancel(Animator animation) {

          }

          @Override
          public void onAnimationRepeat(Animator animation) {

          }
        });
        objectAnimator.start();
        // The reload starts right away instead of after the animation, with a strict status check,
        // so a vcaptcha of 0 turns into -3 and closes the dialog with onError.
        loadCaptcha(true, false);
      }
    }, 300);
  }

  public static void show(Context context, String type, String scene, int captType, String token, final CaptchaCallback callback) {

    // Only one dialog is tracked: a previous instance that is still showing is dismissed before
    // the static field points to the new one.
    if (instance != null && instance.isShowing()) {
      instance.dismiss();
      instance = null;
    }

    if (instance != null) {
      instance = null;
    }
    cancelled = false;
    instance = new SliderCaptchaDialog(context, type, scene, captType, token, callback);
    instance.setCanceledOnTouchOutside(false);
    instance.setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialog) {
        // Reports onCancel unless the type is auto_login and the close button set cancelled. Back,
        // or close in other flows, still reaches the caller's onCancel.
        if (!type.equals("auto_login") || !cancelled){
          if (callback != null) {
            callback.onCancel();
          }
        }
      }
    });
    instance.show();
    // The show_slider_index event is sent right after show, using the caller's context instead of
    // the dialog's.
    TrackReporter.trackSessionNode(context, ActivityUtils.getAppId(context), "sdkDot", "sdkDot", "show_slider_index", "", "", true, DotConstants.DotConfig.eventCodes.get("show_slider_index"));
  }

  @Override
  public void setPresenter(SliderPresenter presenter) {
    this.presenter = presenter;
  }


  @Override
  public void showImage(ImageView imageView, Bitmap bitmap, String uri) {
    // Sets the bitmap the presenter loaded; the uri is not used here.
    imageView.setImageBitmap(bitmap);
  }

  @Override
  public void onSliderReady(int captType) {
    // Runs once both images are shown: hides the loading overlay and re-enables the slider and
    // refresh that loadCaptcha turned off. captType is not used.
    tipsText.setText(ResourceUtils.getStringId("rsdk_captcha_slide_right_to_move" , mContext));
    loadingView.setVisibility(View.GONE);
    sliderBlock.setEnabled(true);
    refreshButton.setEnabled(true);
  }

  @Override
  public void onLoadError(int code, String msg) {
    // The same terminal code range as in onVerifyFail closes the dialog and passes the error on.
    if ((code >= 26001 && code <= 26200) || code == 500) {
      if (callback != null) {
        callback.onError(code, msg);
      }
      dismiss();
      return;
    }

    // Other load errors keep the overlay up, replace the spinner with an error text and leave the
    // slider disabled. The user can retry with refresh or with a tap on the overlay.
    loadingView.setVisibility(View.VISIBLE);
    progressView.setVisibility(View.GONE);
    loadingText.setText(ResourceUtils.getStringId("rsdk_captcha_load_error",mContext));
    tipsText.setText("");
    sliderBlock.setEnabled(false);
    refreshButton.setEnabled(true);
    loadingView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        loadCaptcha(true, false);
        // The overlay's click listener removes itself, so repeated taps start only one reload.
        loadingView.setOnClickListener(null);
      }
    });
  }

  /**
   * 记录已开始滑动图片的时间，上传结果的时候计算用时
   */
  private void recordStartTime() {
    // Wall-clock milliseconds at ACTION_DOWN, read in submitSlide.
    startTime = System.currentTimeMillis();
  }

  @Override
  public void onVerifySuccess(final String action, final String captcha) {
    TrackReporter.trackSessionNode(mContext, ActivityUtils.getAppId(mContext), "sdkDot", "sdkDot", "click_slider_success", "", "", true, DotConstants.DotConfig.eventCodes.get("click_slider_success"));
    // Shows the success drawables at once; the caller is only notified after the 200 ms delay
    // below.
    sliderProgress.setBackgroundResource(ResourceUtils.getDrawableId("rsdk_captcha_slider_state_success", mContext));
    sliderBlock
        .setBackgroundResource(ResourceUtils.getDrawableId("rsdk_ic_captcha_success", mContext));
    sliderBlock.setEnabled(true);
    refreshButton.setEnabled(true);
    // After 200 ms the caller receives action and capt_token in a Bundle, and the dialog then
    // dismisses itself.
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        if (callback != null) {
          Bundle data = new Bundle();
          data.putString("action", action);
          data.putString("capt_token", captcha);
          callback.onSuccess(data);
        }
        dismiss();
      }
    }, 200);
    // The log runs right away with the time from the last drag, before the delayed callback.
    LogUtils.log(String.format("验证成功，用时 %.1f s", elapsedSeconds));
  }

  /**
   * 提交滑动的距离数据给服务器以验证
   *
   * @param x             滑块控件当前位置 x 坐标（以控件左上角为基点）
   * @param rightMoveable 滑块最大可滑动位置 x 坐标（以控件左上角为基点）
   * @param trackWidth    滑动轨道宽度
   */
  private void submitSlide(View view, float x, float rightMoveable, float trackWidth) {
    // Slide and refresh stay disabled until the presenter answers through onVerifySuccess or
    // onVerifyFail.
    sliderBlock.setEnabled(false);
    refreshButton.setEnabled(false);
    elapsedSeconds = (System.currentTimeMillis() - startTime) / 1000.0F;
    // x is sent as the offset; rightMoveable reaches the presenter as trackLength, which the
    // presenter does not pass to the API.
    presenter.verifySlide(mContext, x, rightMoveable, trackWidth);
  }

  private void loadCaptcha(boolean checkCaptStatus, boolean isNonstrict) {

    // Every request first resets the view to a loading state: both images are cleared, the piece
    // goes back to X 0, and slide and refresh are disabled until onSliderReady or onLoadError.
    loadingView.setVisibility(View.VISIBLE);
    progressView.setVisibility(View.VISIBLE);
    loadingText.setText(ResourceUtils.getStringId("rsdk_captcha_loading",mContext));
    tipsText.setText("");
    captchaImage.setImageBitmap(null);
    blockImage.setImageBitmap(null);
    blockImage.setX(0);
    sliderBlock.setEnabled(false);
    refreshButton.setEnabled(false);
    // This dialog's scene is passed as the action, and the presenter loads the images straight
    // into captchaImage and blockImage.
    presenter.requestCaptcha(mContext, checkCaptStatus, isNonstrict, scene, captchaImage, blockImage);
  }

  /**
   * 滑块拖动过程中调用，目前不做处理
   */
  private void onSlideMove(View view, float x, float rightMoveable) {
  }


}

/*
 * Shows a draggable floating ball over an activity through WindowManager, along with a drop-target
 * mask that is added at the bottom of the screen while the ball is dragged. The constructor
 * inflates both views and builds their layout params. showBall adds the ball window, snaps it to
 * the nearer side edge and starts one of two CountDownTimers. The touch listener moves the ball
 * and shows the mask. On release it either snaps the ball back to an edge or, if the ball was
 * dropped on the mask, removes it and opens a confirmation dialog. setEdgeMode switches between
 * the full logo and a tucked edge tab, and the ball position is saved through ActivityUtils on
 * moves, hides and refreshes so the next showBall can restore it.
 */
package com.dalterio.module.c.pages;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalterio.framework.config.ActivityUtils;
import com.dalterio.framework.config.BallImageConfig;
import com.dalterio.framework.image.ImageLoadCallback;
import com.dalterio.framework.image.ImageLoaderManager;
import com.dalterio.framework.utils.DensityUtils;
import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.framework.utils.ScreenUtils;
import com.dalterio.framework.utils.VibrateUtils;
import com.dalterio.framework.view.dialog.Attention.ShakeVertical;
import com.dalterio.framework.view.dialog.ZoomExit.ZoomOutExit;
import com.dalterio.module.floating.StateManager;
import com.dalterio.module.login.config.SdkConfig;
import com.dalterio.module.track.TrackReporter;
import com.dalterio.module.track.DotConstants.DotConfig;

import java.util.List;

/**
 * 游戏悬浮球
 */

public class FloatingBall {

    // 隐藏布局大小
    private final int hideWidthDp = 130;
    /**
     * Height and bottom margin, like the width above, are dp values converted with
     * DensityUtils.dip2px in two places: when maybeShowHideView sizes the mask box and when
     * isInHideArea hit-tests a release point. Change them together so the drawn box and the drop
     * area stay aligned.
     */
    private final int hideHeightDp = 90;
    private final int hideMarginDp = 30;
    /**
     * Cleared by resetStaticState; nothing else in this class reads or writes it.
     */
    public static boolean keepStateFlag = false;

    /**
     * Static, so every instance shares it. When true, showBall starts msgTimer and leaves
     * autoHideTimer to be armed when msgTimer finishes, drags are ignored while hasNewMessage is
     * set, and setEdgeMode and refreshBall show message bubbles.
     */
    public static boolean isAutoHideEnabled = false;//小球自动贴边隐藏开关
    public static boolean hasNormalMessage = false;//消息 默认
    public static boolean hasGiftMessage = false;//消息 礼物
    public static boolean hasKefuMessage = false;//消息 客服
    /**
     * One-shot flag. setEdgeMode(false) and refreshBall clear it at the moment they show a bubble.
     * The three kind flags above then pick the bubble image, with kefu checked first, then gift,
     * then normal.
     */
    public static boolean hasNewMessage = false;//有新消息
    /**
     * Taken from the activity in initViews and reused for every add, update and remove of both the
     * ball and the mask.
     */
    private WindowManager windowManager;
    /**
     * Root of the ball window. The touch and click listeners are set on it, and showBall, hideBall
     * and dismissBall add and remove it.
     */
    View ballView;//内容布局
    private RelativeLayout contentLayout;//内容布局

    /**
     * These statics are written only by the insets listener installed in initViews on API 28 and
     * above. autoHideTimer reads the left and right insets to keep the ball out of edge mode on
     * the cutout side. Being static, the values outlive any single instance.
     */
    public static boolean hasDisplayCutout = false; //机型是否存在刘海
    public static int cutoutSafeInsetLeft;   // 刘海区域x坐标偏移量大小
    public static int cutoutSafeInsetRight;  // 刘海区域右边距
    public static int cutoutSafeInsetTop;    // 刘海区域y坐标偏移量大小
    public static int cutoutSafeInsetBottom; // 刘海区域底边距

    private ImageView logoView;//游戏logo
    private ImageView outView;//收起按钮
    private ImageView leftView;//收起按钮--左
    private ImageView rightView;//收起按钮--右
    private ImageView pointView;//未读消息红点
    ImageView msgLeftView;//顶部-左右消息提醒按钮
    ImageView msgRightView;//顶部-左右消息提醒按钮

    private View hideView;//隐藏mask布局
    private RelativeLayout hideContentLayout;//隐藏mask布局
    private ImageView hideIconView;//隐藏mask按钮图片
    private TextView hideTextView;//隐藏tips
    /**
     * x and y are pixel offsets from the top-left corner because gravity is LEFT|TOP. Outside a
     * drag, x is snapped to 0 or to the screen width, which puts the ball against the left or
     * right edge.
     */
    WindowManager.LayoutParams ballLayoutParams;//悬浮球布局参数
    private WindowManager.LayoutParams hideLayoutParams;//隐藏蒙层布局参数
    /**
     * Refreshed in initViews and again on each showBall. Most other methods query ScreenUtils
     * directly instead of reading this field.
     */
    public int screenWidth;
    private int screenHeight;
    Activity activity;
    /**
     * Captured once in initViews. maybeShowHideView reads the live configuration instead of this
     * field.
     */
    public int orientation = Configuration.ORIENTATION_PORTRAIT;
    /**
     * Set only after addView succeeds in showBall. The insets listener checks it so refreshLayout
     * runs only while the ball window exists.
     */
    private boolean isAttached = false;//悬浮球是否已添加到窗口
    /**
     * True while the edge tab replaces the logo. A click in this state goes through restoreBall
     * instead of collapsing directly.
     */
    private boolean isHidden = false;//吸边状态
    /**
     * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL. setEdgeMode(false) and refreshLayout
     * use it to show the pressed out image, and setEdgeMode(false) also skips message bubbles
     * while it is set.
     */
    private boolean isPressing = false;//按压中状态，处于按压过程中，不吸边隐藏

    /**
     * Set before addView and reset if addView throws. It stops showBall from adding the view twice
     * and lets hideBall and dismissBall skip removal when nothing was shown.
     */
    private boolean isShown = false;//是否显示了小球
    /**
     * Ensures the mask is added at most once per drag and that removeHideView only removes a mask
     * that was added.
     */
    private boolean isHideViewShown = false;//隐藏蒙层是否已显示
    /**
     * Limits vibration to one pulse each time the finger enters the drop area. updateHideViewState
     * rearms it when the finger leaves.
     */
    private boolean canVibrate = true;//是否可以执行震动效果
    /**
     * Created lazily on the first drop inside the drop area and reused by later drops.
     */
    private BallMenuDialog confirmDialog;//删除确认提示
    private BallListener listener;

    /**
     * Both timers post their onFinish work here so view and window updates run on the main thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    /**
     * initViews must run before initLayoutParams because initLayoutParams reads screenWidth, which
     * initViews sets at its end. The ball stays off screen until showBall is called.
     */
    public FloatingBall(Activity activity, BallListener listener) {
        this.activity = activity;
        this.listener = listener;
        initViews();
        initLayoutParams();
    }

    /**
     * 消息提示展示时间控制定时器
     */
    private CountDownTimer msgTimer = new CountDownTimer(3000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (isAutoHideEnabled) {//小球贴边隐藏已开启
                        //刷新贴边定时器
                        autoHideTimer.cancel();
                        autoHideTimer.start();

                        // Side is decided by the midline. With a 1080 px screen, x = 1080 is
                        // greater than 540, so the ball is on the right edge and its bubble is
                        // msgLeftView, which is the one hidden.
                        int ballX = ballLayoutParams.x;
                        int ballY = ballLayoutParams.y;
                        int halfWidth = ScreenUtils.getScreenWidth(activity) / 2;
                        if (ballX > halfWidth) {//吸右边
                            msgLeftView.setVisibility(View.GONE);
                        } else {//吸左边
                            msgRightView.setVisibility(View.GONE);
                        }
                        ActivityUtils.saveBallX(activity, ballX);
                        ActivityUtils.saveBallY(activity, ballY);
                        // Guards the case where the ball window was removed before the timer
                        // fired, because WindowManager rejects updates for views it does not hold.
                        try {
                            windowManager.updateViewLayout(ballView, ballLayoutParams);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    };

    /**
     * 悬浮球贴边隐藏时间控制定时器
     */
    CountDownTimer autoHideTimer = new CountDownTimer(2000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    //适配刘海屏
                    if (hasDisplayCutout) {//如果屏幕存在刘海
                        // Example: a left cutout with a nonzero inset and the ball at x = 0 on a
                        // 1080 px screen gives 0 < 540, so the ball stays full and the method
                        // returns. A ball at x = 1080 falls through to the right-side check.
                        if (cutoutSafeInsetLeft != 0) {//如果刘海在左边
                            if (ballLayoutParams.x < ScreenUtils.getScreenWidth(activity) / 2) {//球在左边，不隐藏
                                setEdgeMode(false);
                                return;
                            }
                        }
                        if (cutoutSafeInsetRight != 0) {//如果刘海在右边
                            if (ballLayoutParams.x > ScreenUtils.getScreenWidth(activity) / 2) {//球在右边，不隐藏
                                setEdgeMode(false);
                                return;
                            }
                        }
                    }
                    // Reached when there is no cutout, or when the cutout is on the edge opposite
                    // the ball.
                    setEdgeMode(true);
                }
            });
        }
    };

    /**
     * 悬浮球触屏监听
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        // Finger offset inside the view at ACTION_DOWN. Subtracting it from the raw coordinates
        // keeps the touched point under the finger: a press 20 px into the view at raw x 500
        // places the window at x 480.
        float touchStartX, touchStartY;
        float lastRawX, lastRawY;
        // Raw position at ACTION_DOWN. It is the reference for both the 12 px tap threshold and
        // the mask trigger in maybeShowHideView.
        float downRawX, downRawY;

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Pressing leaves edge mode and cancels the edge countdown, so the ball cannot
                    // tuck away under the finger.
                    isPressing = true;
                    touchStartX = motionEvent.getX();
                    touchStartY = motionEvent.getY();
                    lastRawX = motionEvent.getRawX();
                    lastRawY = motionEvent.getRawY();
                    downRawX = motionEvent.getRawX();
                    downRawY = motionEvent.getRawY();
                    //按压状态，不吸边
                    setEdgeMode(false);
                    //同时取消定时器任务
                    autoHideTimer.cancel();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // When auto-hide is enabled and a new message is pending, move events are
                    // ignored, so the ball stays where it is but the gesture still ends in
                    // ACTION_UP.
                    if (isAutoHideEnabled && hasNewMessage) {
                        //有新消息时不允许移动
                    } else {
                        lastRawX = motionEvent.getRawX();
                        lastRawY = motionEvent.getRawY();
                        // Each move writes the new position through updatePosition, then may add
                        // the mask and recolor it.
                        updatePosition(lastRawX - touchStartX, lastRawY - touchStartY);
                        //拖拽显示隐藏区域
                        maybeShowHideView(downRawX, lastRawX, downRawY, lastRawY);
                        //更新删除蒙层状态
                        updateHideViewState(lastRawX, lastRawY);
                    }
                    break;
                // A release within 12 px of the down point on both axes counts as a tap. For
                // example, a move of 8 px by 5 px calls performClick and reaches the click
                // listener, while a move of 30 px goes to onBallReleased.
                case MotionEvent.ACTION_UP:
                    isPressing = false;
                    //移动距离不超过12像素视为点击
                    if (Math.abs(motionEvent.getRawX() - downRawX) <= 12.0F
                            && Math.abs(motionEvent.getRawY() - downRawY) <= 12.0F) {
                        //按压处理
                        ballView.performClick();
                    } else {//松手处理
                        onBallReleased(motionEvent.getRawX(), motionEvent.getRawY());
                        setEdgeMode(false);
                    }
                    // Puts back the normal out image in place of the pressed image that
                    // setEdgeMode(false) may have set during the press.
                    outView.setImageResource(ResourceUtils.getDrawableId("rsdk_fw_ball_game_out", activity));
                    break;
                // A cancelled gesture removes the mask, snaps the ball to the nearer edge and
                // restarts the edge countdown, without any drop-area check.
                case MotionEvent.ACTION_CANCEL:
                    isPressing = false;
                    removeHideView();
                    // Example: x = 700 on a 1080 px screen is past 540, so x becomes 1080 and y is
                    // kept.
                    updatePosition(ballLayoutParams.x > ScreenUtils.getScreenWidth(activity) / 2 ? ScreenUtils.getScreenWidth(activity) : 0, ballLayoutParams.y);
                    autoHideTimer.start();
                    setEdgeMode(false);
                    outView.setImageResource(ResourceUtils.getDrawableId("rsdk_fw_ball_game_out", activity));
                    break;
            }
            // Consuming every event keeps the full gesture on this view, which is why taps must be
            // forwarded through performClick.
            return true;
        }
    };

    /**
     * 更新悬浮球位置
     */
    private void updatePosition(float x, float y) {
        // Casting truncates toward zero. Both coordinates are persisted on every call, so a drag
        // writes to storage on each move event.
        ballLayoutParams.x = (int) x;
        ballLayoutParams.y = (int) y;
        ActivityUtils.saveBallX(activity, ballLayoutParams.x);
        ActivityUtils.saveBallY(activity, ballLayoutParams.y);
        try {
            windowManager.updateViewLayout(ballView, ballLayoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 重置悬浮球静态状态
     */
    public static void resetStaticState() {
        // Clears the message-kind flags and keepStateFlag. It leaves hasNewMessage,
        // isAutoHideEnabled and the cutout fields untouched.
        hasNormalMessage = false;
        hasGiftMessage = false;
        hasKefuMessage = false;
        keepStateFlag = false;
    }

    /**
     * 初始化各种控件
     */
    private void initViews() {
        //创建悬浮球view
        windowManager = windowManager == null ? (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE) : windowManager;

        //创建悬浮球布局
        ballView = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId("rsdk_fw_ball_layout", activity), null);
        // Every child of both layouts is looked up by resource name through ResourceUtils.
        contentLayout = (RelativeLayout) ballView.findViewById(ResourceUtils.getViewId("rsdk_fw_bl_content_rl", activity));
        logoView = (ImageView) ballView.findViewById(ResourceUtils.getViewId("rsdk_fw_bl_logo_img", activity));
        outView = (ImageView) ballView.findViewById(ResourceUtils.getViewId("rsdk_fw_bl_out_img", activity));
        leftView = (ImageView) ballView.findViewById(ResourceUtils.getViewId("rsdk_fw_bl_left_img", activity));
        rightView = (ImageView) ballView.findViewById(ResourceUtils.getViewId("rsdk_fw_bl_right_img", activity));
        pointView = (ImageView) ballView.findViewById(ResourceUtils.getViewId("rsdk_fw_msg_point", activity));
        msgLeftView = (ImageView) ballView.findViewById(ResourceUtils.getViewId("rsdk_fw_msg_left_img", activity));
        msgRightView = (ImageView) ballView.findViewById(ResourceUtils.getViewId("rsdk_fw_msg_right_img", activity));

        //创建隐藏蒙层布局
        hideView = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId("rsdk_fw_ball_hide_layout", activity), null);
        hideContentLayout = (RelativeLayout) hideView.findViewById(ResourceUtils.getViewId("rsdk_fw_bh_content_rl", activity));
        hideIconView = (ImageView) hideView.findViewById(ResourceUtils.getViewId("rsdk_fw_bh_img", activity));
        hideTextView = (TextView) hideView.findViewById(ResourceUtils.getViewId("rsdk_fw_bh_tv", activity));
        // Full width with wrapped height, combined with hideLayoutParams gravity BOTTOM, puts the
        // mask strip along the bottom of the screen.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        hideView.setLayoutParams(layoutParams);

        //Android 9以下机型此回调不回来
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // A view holds a single insets listener, so this one replaces any listener already set
            // on the decor view. It records cutout insets whenever bounding rects exist and
            // redraws the ball if it is attached.
            activity.getWindow().getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                    try {
                        DisplayCutout displayCutout = insets.getDisplayCutout();
                        // A null cutout leaves the previously recorded cutout fields unchanged. An
                        // empty rect list clears hasDisplayCutout but keeps the old inset values.
                        if (displayCutout != null) {
                            List<Rect> boundingRects = displayCutout.getBoundingRects();
                            if (boundingRects != null && boundingRects.size() != 0) {
                                hasDisplayCutout = true;
                                cutoutSafeInsetLeft = displayCutout.getSafeInsetLeft();
                                cutoutSafeInsetRight = displayCutout.getSafeInsetRight();
                                cutoutSafeInsetTop = displayCutout.getSafeInsetTop();
                                cutoutSafeInsetBottom = displayCutout.getSafeInsetBottom();
                                if (isAttached) {
                                    try {
                                        refreshLayout();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                hasDisplayCutout = false;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        hasDisplayCutout = false;
                    }
                    // Returns the insets with the system window insets consumed.
                    return insets.consumeSystemWindowInsets();
                }
            });
        }

        //悬浮球触摸监听
        ballView.setOnTouchListener(touchListener);
        //悬浮球点击监听
        ballView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //取消定时器任务
                autoHideTimer.cancel();
                // Both timers are stopped so neither edge mode nor bubble hiding fires while the
                // collapse runs. Both branches end in playCollapseAnimation and therefore in
                // hideBall.
                msgTimer.cancel();

                if (isHidden) {//如果吸边隐藏了，显示出来
                    restoreBall();
                    return;
                }
                playCollapseAnimation();//播放收起动画
            }
        });
        //加载悬浮球图片
        loadImages();
        //横竖屏
        orientation = activity.getResources().getConfiguration().orientation;
        screenWidth = ScreenUtils.getScreenWidth(activity);
        screenHeight = ScreenUtils.getScreenHeight(activity);
    }

    /**
     * 初始化悬浮球及蒙层LayoutParam
     */
    private void initLayoutParams() {
        // An application sub-panel attached through the activity's WindowManager, so the ball
        // lives with that activity's window. Not focusable keeps key input with the game, and not
        // touch-modal lets touches outside the ball reach the activity.
        ballLayoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.RGBA_8888);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Allows the window into the cutout area on short edges, so x = 0 can fall under a
            // cutout. This is why autoHideTimer checks the cutout insets.
            ballLayoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            ballLayoutParams.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        }
        ballLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        int xPost = 0;
        int newX = 0;
        int newY = 0;
        // Unless the position mode is "1", x snaps by the saved x against the midline. For
        // example, a saved x of 900 on a 1080 px screen gives 1080. In mode "1", x stays 0 and
        // only y is restored.
        if (!ActivityUtils.getBallPositionMode(activity).equals("1")) {
            xPost = ActivityUtils.getBallX(activity) > screenWidth / 2 ? screenWidth : 0;
            newX = xPost;
            newY = ActivityUtils.getBallY(activity);
        } else {
            ActivityUtils.getBallX(activity);
            newY = ActivityUtils.getBallY(activity);
        }
        ballLayoutParams.x = newX;
        ballLayoutParams.y = newY;

        // The mask is a separate panel window, kept apart from the ball window so it can be added
        // and removed during a drag.
        hideLayoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.RGBA_8888);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            hideLayoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            hideLayoutParams.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        }
        hideLayoutParams.gravity = Gravity.BOTTOM;
    }

    /**
     * 执行收起动画
     */
    private void playCollapseAnimation() {
        // Fades the logo from opaque to clear while scaling it to 80% over 100 ms. onCollapse is
        // reported at the start, and hideBall removes the window at the end.
        AnimationSet as = new AnimationSet(true);
        AlphaAnimation mAlphaAnimation = new AlphaAnimation(1, 0);//渐变动画
        as.setDuration(100);
        as.setFillAfter(true);//设置保持动画结束时的状态

        // The pivot at 80% of the view's own width and height makes the logo shrink toward its
        // lower-right area.
        Animation anim = new ScaleAnimation(1.0f, 0.8f, 1.0f, 0.8f,
                Animation.RELATIVE_TO_SELF, 0.8f, Animation.RELATIVE_TO_SELF, 0.8f);
        anim.setDuration(100);
        anim.setFillAfter(true);//设置保持动画结束时的状态
        as.addAnimation(mAlphaAnimation);
        as.addAnimation(anim);

        as.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                if (listener != null) {
                    listener.onCollapse();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                hideBall();
            }
        });

        // Only the logo is animated; the out button disappears immediately.
        outView.setVisibility(View.GONE);
        logoView.startAnimation(as);
    }

    /**
     * Brings back the full ball from the edge tab and then collapses it, so a tap on the tab also
     * ends with the ball window removed.
     */
    private void restoreBall() {
        leftView.setVisibility(View.GONE);
        rightView.setVisibility(View.GONE);
        logoView.setVisibility(View.VISIBLE);
        outView.setVisibility(View.VISIBLE);
        playCollapseAnimation();
    }

    private void removeHideView() {
        // The flag is cleared even if removeView throws, so the next drag can add the mask again.
        if (hideLayoutParams != null && isHideViewShown) {
            try {
                windowManager.removeView(hideView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            isHideViewShown = false;
        }
    }

    /**
     * Bundled drawables are set first. A configured URL replaces one only after its bitmap loads,
     * and on an error the bundled image stays. showBall calls this whenever red-packet mode is
     * off.
     */
    private void loadImages() {
        logoView.setImageResource(ResourceUtils.getDrawableId("rsdk_fw_ball_game", activity));
        leftView.setImageResource(ResourceUtils.getDrawableId("rsdk_fw_ball_game_left", activity));
        rightView.setImageResource(ResourceUtils.getDrawableId("rsdk_fw_ball_game_right", activity));
        if (!TextUtils.isEmpty(BallImageConfig.ballLogoUrl)) {
            // The callback draws on the ImageView it is handed rather than on the captured field.
            ImageLoaderManager.getInstance(activity).display(BallImageConfig.ballLogoUrl, logoView, new ImageLoadCallback() {
                @Override
                public void onError(ImageView imageView, String imageUrl, String savePath) {
                }

                @Override
                public void onLoaded(ImageView imageView, Bitmap bitmap, String newSize) {
                    if (imageView != null) {
                        imageView.setImageBitmap(bitmap);
                    }
                }
            });
        }
        if (!TextUtils.isEmpty(BallImageConfig.ballLeftUrl)) {
            ImageLoaderManager.getInstance(activity).display(BallImageConfig.ballLeftUrl, leftView, new ImageLoadCallback() {
                @Override
                public void onError(ImageView imageView, String imageUrl, String savePath) {
                }

                @Override
                public void onLoaded(ImageView imageView, Bitmap bitmap, String newSize) {
                    if (imageView != null) {
                        imageView.setImageBitmap(bitmap);
                    }
                }
            });
        }
        if (!TextUtils.isEmpty(BallImageConfig.ballRightUrl)) {
            ImageLoaderManager.getInstance(activity).display(BallImageConfig.ballRightUrl, rightView, new ImageLoadCallback() {
                @Override
                public void onError(ImageView imageView, String imageUrl, String savePath) {
                }

                @Override
                public void onLoaded(ImageView imageView, Bitmap bitmap, String newSize) {
                    if (imageView != null) {
                        imageView.setImageBitmap(bitmap);
                    }
                }
            });
        }
    }

    /**
     * 更新悬浮球布局，用于适配全面屏布局
     */
    private void refreshLayout() {
        // Called from the insets listener. It forces full mode and reapplies the layout, and
        // leaves the timers and message bubbles as they are.
        logoView.setVisibility(View.VISIBLE);
        outView.setVisibility(View.VISIBLE);
        if (isPressing) {
            outView.setImageResource(ResourceUtils.getDrawableId("rsdk_fw_ball_game_out_press", activity));
        }
        if (StateManager.isAnyDisplayed()) {
            updateMessagePoint(false);
            pointView.setVisibility(View.VISIBLE);
        } else {
            pointView.setVisibility(View.GONE);
        }
        leftView.setVisibility(View.GONE);
        rightView.setVisibility(View.GONE);
        isHidden = false;

        try {
            windowManager.updateViewLayout(ballView, ballLayoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 刷新悬浮球位置及消息提示
     */
    public void refreshBall() {
        // Stops both timers and saves the position first. The rest runs only when the ball is
        // shown, enabled in ActivityUtils and auto-hide is on.
        autoHideTimer.cancel();
        msgTimer.cancel();
        ActivityUtils.saveBallX(activity, ballLayoutParams.x);
        ActivityUtils.saveBallY(activity, ballLayoutParams.y);
        if (isShown && ActivityUtils.isBallEnabled(activity) && isAutoHideEnabled) {
            // Snaps x by the saved x. For example, 300 on a 1080 px screen gives 0, which is the
            // left edge.
            int newposx = ActivityUtils.getBallX(activity) > screenWidth / 2 ? screenWidth : 0;
            int newposy = ActivityUtils.getBallY(activity);
            // The reset request is consumed once: y moves to half the screen height and the flag
            // is cleared just below.
            if (ActivityUtils.isBallPositionReset(activity)) {//需要重置到屏幕中间
                newposy = ScreenUtils.getScreenHeight(activity) / 2;
            }

            ActivityUtils.setBallPositionReset(activity, false);
            ballLayoutParams.x = newposx;
            ballLayoutParams.y = newposy;
            logoView.setVisibility(View.VISIBLE);
            outView.setVisibility(View.VISIBLE);
            leftView.setVisibility(View.GONE);
            rightView.setVisibility(View.GONE);

            if (StateManager.isAnyDisplayed()) {
                updateMessagePoint(false);
                pointView.setVisibility(View.VISIBLE);
            } else {
                pointView.setVisibility(View.GONE);
            }

            int ballX = ballLayoutParams.x;

            // The bubble goes on the side facing the screen. A right-edge ball uses msgLeftView
            // with the right-style images, and a left-edge ball uses msgRightView.
            if (hasNewMessage) {//更新消息提示
                hasNewMessage = false;
                if (ballX > ScreenUtils.getScreenWidth(activity) / 2) {//吸右边
                    msgLeftView.setVisibility(View.VISIBLE);
                    if (hasKefuMessage) {
                        msgLeftView.setImageResource(ResourceUtils.getDrawableId("rsdk_fw_msg_kefu_right", activity));
                    } else if (hasGiftMessage) {
                        msgLeftView.setImageResource(ResourceUtils.getDrawableId("rsdk_fw_msg_gift_right", activity));
                    } else if (hasNormalMessage) {
                        msgLeftView.setImageResource(ResourceUtils.getDrawableId("rsdk_fw_msg_normal_right", activity));
                    }
                } else {//吸左边
                    msgRightView.setVisibility(View.VISIBLE);
                    if (hasKefuMessage) {
                        msgRightView.setImageResource(ResourceUtils.getDrawableId("rsdk_fw_msg_kefu_left", activity));
                    } else if (hasGiftMessage) {
                        msgRightView.setImageResource(ResourceUtils.getDrawableId("rsdk_fw_msg_gift_left", activity));
                    } else if (hasNormalMessage) {
                        msgRightView.setImageResource(ResourceUtils.getDrawableId("rsdk_fw_msg_normal_left", activity));
                    }
                }
            } else {
                msgLeftView.setVisibility(View.GONE);
                msgRightView.setVisibility(View.GONE);
            }

            isHidden = false;
            // After 3 seconds msgTimer hides the bubble and arms autoHideTimer.
            msgTimer.start();

            try {
                windowManager.updateViewLayout(ballView, ballLayoutParams);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Reports the same ball_index event that showBall sends.
            TrackReporter.trackSessionNode(activity, ActivityUtils.getTrackSession(activity), "sdkDot", "sdkDot", "ball_index",
                    "", SdkConfig.reportTag, true, DotConfig.dotDescMap.get("ball_index"));
        }
    }

    /**
     * 隱藏悬浮球
     */
    public void hideBall() {
        // Saves the position before removing the window so the next showBall can restore it.
        // dismissBall does the same removal without saving.
        autoHideTimer.cancel();
        msgTimer.cancel();
        ActivityUtils.saveBallX(activity, ballLayoutParams.x);
        ActivityUtils.saveBallY(activity, ballLayoutParams.y);
        if (isShown) {
            isShown = false;
            try {
                if (ballView != null && ballView.getParent() != null) {
                    windowManager.removeView(ballView);
                }
            } catch (IllegalArgumentException e) {
            }
            isAttached = false;
        }
    }

    /**
     * 销毁小球
     */
    public void dismissBall() {
        // Removes the window without persisting the position, so a later showBall uses whatever
        // position was last saved.
        autoHideTimer.cancel();
        msgTimer.cancel();
        if (isShown) {
            isShown = false;
            try {
                if (ballView != null && ballView.getParent() != null) {
                    windowManager.removeView(ballView);
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            isAttached = false;
        }
    }

    /**
     * 红包图片设置
     */
    public void loadRedPacketImages() {
        // Same load pattern as loadImages, using the red-packet drawables and URLs. showBall calls
        // it when SdkConfig.redPacketEnabled is set.
        logoView.setImageResource(ResourceUtils.getDrawableId("rsdk_fw_ball_game_redpacket", activity));
        leftView.setImageResource(ResourceUtils.getDrawableId("rsdk_fw_ball_game_left_redpacket", activity));
        rightView.setImageResource(ResourceUtils.getDrawableId("rsdk_fw_ball_game_right_redpacket", activity));
        if (!TextUtils.isEmpty(BallImageConfig.redPacketLogoUrl)) {
            ImageLoaderManager.getInstance(activity).display(BallImageConfig.redPacketLogoUrl, logoView, new ImageLoadCallback() {
                @Override
                public void onError(ImageView imageView, String imageUrl, String savePath) {
                }

                @Override
                public void onLoaded(ImageView imageView, Bitmap bitmap, String newSize) {
                    if (imageView != null) {
                        imageView.setImageBitmap(bitmap);
                    }
                }
            });
        }
        if (!TextUtils.isEmpty(BallImageConfig.redPacketLeftUrl)) {
            ImageLoaderManager.getInstance(activity).display(BallImageConfig.redPacketLeftUrl, leftView, new ImageLoadCallback() {
                @Override
                public void onError(ImageView imageView, String imageUrl, String savePath) {
                }

                @Override
                public void onLoaded(ImageView imageView, Bitmap bitmap, String newSize) {
                    if (imageView != null) {
                        imageView.setImageBitmap(bitmap);
                    }
                }
            });
        }
        if (!TextUtils.isEmpty(BallImageConfig.redPacketRightUrl)) {
            ImageLoaderManager.getInstance(activity).display(BallImageConfig.redPacketRightUrl, rightView, new ImageLoadCallback() {
                @Override
                public void onError(ImageView imageView, String imageUrl, String savePath) {
                }

                @Override
                public void onLoaded(ImageView imageView, Bitmap bitmap, String newSize) {
                    if (imageView != null) {
                        imageView.setImageBitmap(bitmap);
                    }
                }
            });
        }
    }

    /**
     * 显示小球
     */
    public void showBall() {
        //显示悬浮球时，切换图片资源
        if (SdkConfig.redPacketEnabled) {
            // Images are reapplied on every call, even when the ball is already shown and the
            // method returns just below.
            loadRedPacketImages();
        } else {
            loadImages();
        }
        if (isShown) {
            return;
        }

        // A disabled ball, for example after the delete dialog was confirmed, is never added here.
        if (!ActivityUtils.isBallEnabled(activity)) {//显示悬浮球
            return;
        }

        isShown = true;

        int xPost = 0;
        int newX = 0;
        int newY = 0;
        // Only the side is taken from the saved x. For example, a saved x of 700 with a 1080 px
        // width gives x = 1080.
        int initXPos = ActivityUtils.getBallX(activity);
        int initYPos = ActivityUtils.getBallY(activity);
        screenWidth = ScreenUtils.getScreenWidth(activity);
        xPost = initXPos > screenWidth / 2 ? screenWidth : 0;//以中线判断显示位置
        newX = xPost;
        //需要重置时坐标回到屏幕中间
        if (ActivityUtils.isBallPositionReset(activity)) {
            newY = ScreenUtils.getScreenHeight(activity) / 2;
        } else {
            //不是的话默认使用上一次保存的值
            newY = initYPos;
        }
        // Clears the reset flag so the centered y is used only once.
        ActivityUtils.setBallPositionReset(activity, false);

        ballLayoutParams.x = newX;
        ballLayoutParams.y = newY;

        //未读消息红点
        if (StateManager.isAnyDisplayed()) {
            // Places the unread dot for full mode. updateMessagePoint reads ballLayoutParams.x, so
            // it must run after x is set above.
            updateMessagePoint(false);
            pointView.setVisibility(View.VISIBLE);
        } else {
            pointView.setVisibility(View.GONE);
        }
        //消息提醒按钮不显示
        msgLeftView.setVisibility(View.GONE);
        msgRightView.setVisibility(View.GONE);

        try {
            // If addView fails, isShown is reverted and the method returns before any timer starts
            // or isAttached is set.
            windowManager.addView(ballView, ballLayoutParams);
        } catch (Exception e) {
            e.printStackTrace();
            isShown = false;
            return;
        }
        // With auto-hide on, msgTimer runs first and arms autoHideTimer when it finishes.
        // Otherwise autoHideTimer starts at once, and edge mode follows after 2 seconds.
        if (isAutoHideEnabled) {
            //开启消息提示定时器
            msgTimer.start();
            setEdgeMode(false);
            //取消贴边隐藏定时任务
            autoHideTimer.cancel();
        } else {
            //开启贴边隐藏定时器
            autoHideTimer.start();
            setEdgeMode(false);
        }
        isAttached = true;

        //展示上报
        TrackReporter.trackSessionNode(activity, ActivityUtils.getTrackSession(activity), "sdkDot", "sdkDot", "ball_index",
                "", SdkConfig.reportTag, true, DotConfig.dotDescMap.get("ball_index"));
    }

    /**
     * 判断处于松手位置的区域
     */
    private boolean isInHideArea(float x, float y) {
        // Builds the drop box in raw screen pixels, horizontally centered with its bottom sitting
        // hideMargin above the screen bottom. With density 3 on a 1080x2340 screen, the box spans
        // x 345 to 735 and y 1980 to 2250, with strict bounds.
        int hideWidth = DensityUtils.dip2px(activity, hideWidthDp);
        int hideHeight = DensityUtils.dip2px(activity, hideHeightDp);
        int hideMargin = DensityUtils.dip2px(activity, hideMarginDp);
        int hideTop = ScreenUtils.getScreenHeight(activity) - hideHeight - hideMargin;
        return x > ScreenUtils.getScreenWidth(activity) / 2 - hideWidth / 2
                && x < ScreenUtils.getScreenWidth(activity) / 2 + hideWidth / 2
                && y > hideTop
                && y < hideTop + hideHeight;
    }

    /**
     * 松手处理
     */
    private void onBallReleased(float x, float y) {
        // 在删除区域，提示删除
        if (isInHideArea(x, y)) {
            // 移除删除蒙层
            removeHideView();
            // 隐藏悬浮球
            hideBall();

            // Dropping inside the box hides the ball and asks for confirmation. Cancel shows the
            // ball again. Confirm disables the ball and requests a reset, so the next showBall
            // after re-enabling centers it vertically.
            if (confirmDialog == null) {//初始化弹窗
                confirmDialog = new BallMenuDialog(activity, new BallMenuDialog.BallMenuListener() {
                    @Override
                    public void onCancel() {
                        //重新显示悬浮球
                        showBall();
                    }

                    @Override
                    public void onConfirm() {
                        ActivityUtils.setBallEnabled(activity, false);
                        ActivityUtils.setBallPositionReset(activity, true);
                    }
                })
                        .showAnim(new ShakeVertical())
                        .dismissAnim(new ZoomOutExit())
                        .dimEnabled(true);
            }
            // A dialog that is already showing is dismissed first, so show is always called on a
            // closed dialog.
            if (confirmDialog.isShowing()) {
                confirmDialog.dismiss();
            }
            confirmDialog.show();
        } else {
            // 移除删除蒙层
            removeHideView();
            // Outside the box, the ball snaps to the nearer edge at its current y. For example, x
            // = 400 on a 1080 px screen gives 0.
            int x1 = ballLayoutParams.x > ScreenUtils.getScreenWidth(activity) / 2 ? ScreenUtils.getScreenWidth(activity) : 0;
            int y1 = ballLayoutParams.y;
            updatePosition(x1, y1);
            // Restarts the 2-second edge countdown that the press cancelled.
            autoHideTimer.start();
        }
    }

    /**
     * 更新消息红点
     */
    private void updateMessagePoint(boolean isHide) {
        int newX = 0;
        // Builds a new 8 dp square dot on each call. The dot sits on the ball's inner side,
        // aligned to the parent's left edge when the ball is on the right edge.
        RelativeLayout.LayoutParams pointLayoutParams = new RelativeLayout.LayoutParams(DensityUtils.dip2px(activity, 8), DensityUtils.dip2px(activity, 8));
        newX = ballLayoutParams.x;
        if (newX > ScreenUtils.getScreenWidth(activity) / 2) {//吸右边
            pointLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            // In edge mode the margin grows from 2 dp to 30 dp so the dot stays next to the
            // narrower visible tab.
            if (isHide) {//吸边状态，小球有x负方向外扩
                pointLayoutParams.leftMargin = DensityUtils.dip2px(activity, 30);
            } else {
                pointLayoutParams.leftMargin = DensityUtils.dip2px(activity, 2);
            }
        } else {//吸左边
            pointLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            if (isHide) {//吸边状态，小球有x正方向外扩
                pointLayoutParams.rightMargin = DensityUtils.dip2px(activity, 30);
            } else {
                pointLayoutParams.rightMargin = DensityUtils.dip2px(activity, 2);
            }
        }
        pointView.setLayoutParams(pointLayoutParams);
    }

    /**
     * 设置吸边模式
     */
    private void setEdgeMode(boolean show) {
        int newX = 0;
        // true shows the edge tab and false shows the full ball. Either way the window layout is
        // refreshed at the end.
        if (show) {
            logoView.setVisibility(View.GONE);
            outView.setVisibility(View.GONE);
            if (StateManager.isAnyDisplayed()) {
                updateMessagePoint(true);
                pointView.setVisibility(View.VISIBLE);
            } else {
                pointView.setVisibility(View.GONE);
            }
            newX = ballLayoutParams.x;
            // A right-edge ball shows leftView and a left-edge ball shows rightView, using the
            // same midline test as everywhere else.
            if (newX > ScreenUtils.getScreenWidth(activity) / 2) {//吸右边
                leftView.setVisibility(View.VISIBLE);
                rightView.setVisibility(View.GONE);
            } else {//吸左边
                leftView.setVisibility(View.GONE);
                rightView.setVisibility(View.VISIBLE);
            }
            isHidden = true;
            // Once tucked, the countdown that led here is no longer needed.
            autoHideTimer.cancel();
        } else {
            logoView.setVisibility(View.VISIBLE);
            outView.setVisibility(View.VISIBLE);
            // During a press the out button shows its pressed image until the touch listener
            // restores it on ACTION_UP or ACTION_CANCEL.
            if (isPressing) {
                outView.setImageResource(ResourceUtils.getDrawableId("rsdk_fw_ball_game_out_press", activity));
            }
            if (StateManager.isAnyDisplayed()) {
                updateMessagePoint(false);
                pointView.setVisibility(View.VISIBLE);
            } else {
                pointView.setVisibility(View.GONE);
            }
            this.leftView.setVisibility(View.GONE);
            rightView.setVisibility(View.GONE);
            isHidden = false;
            // Bubbles are handled only with auto-hide on and no finger down. When both hold and no
            // message is pending, any visible bubble is hidden.
            if (isAutoHideEnabled&&!isPressing) {
                //显示消息提示，优先级：客服 > 礼包 > 普通消息
                if (hasNewMessage) {
                    hasNewMessage = false;
                    // Same side rule and kefu, gift, normal priority as in refreshBall.
                    // hasNewMessage is cleared first, so each pending message shows a bubble at
                    // most once.
                    if (ballLayoutParams.x > ScreenUtils.getScreenWidth(activity) / 2) {//吸右边
                        msgLeftView.setVisibility(View.VISIBLE);
                        if (hasKefuMessage) {
                            msgLeftView.setImageResource(ResourceUtils.getDrawableId("rsdk_fw_msg_kefu_right", activity));
                        } else if (hasGiftMessage) {
                            msgLeftView.setImageResource(ResourceUtils.getDrawableId("rsdk_fw_msg_gift_right", activity));
                        } else if (hasNormalMessage) {
                            msgLeftView.setImageResource(ResourceUtils.getDrawableId("rsdk_fw_msg_normal_right", activity));
                        }
                    } else {//吸左边
                        msgRightView.setVisibility(View.VISIBLE);
                        if (hasKefuMessage) {
                            msgRightView.setImageResource(ResourceUtils.getDrawableId("rsdk_fw_msg_kefu_left", activity));
                        } else if (hasGiftMessage) {
                            msgRightView.setImageResource(ResourceUtils.getDrawableId("rsdk_fw_msg_gift_left", activity));
                        } else if (hasNormalMessage) {
                            msgRightView.setImageResource(ResourceUtils.getDrawableId("rsdk_fw_msg_normal_left", activity));
                        }
                    }
                } else {
                    msgLeftView.setVisibility(View.GONE);
                    msgRightView.setVisibility(View.GONE);
                }
            }
        }

        // Visibility changes alone do not resize the wrap-content window, so the layout params are
        // reapplied.
        try {
            windowManager.updateViewLayout(ballView, ballLayoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示隐藏区域
     */
    private void maybeShowHideView(float downRawX, float lastRawX, float downRawY, float lastRawY) {
        // Returns early if the mask is already up, so repeated move events do not add it again.
        if (isHideViewShown || hideLayoutParams == null || activity == null) {
            return;
        }

        // 靠近屏幕边缘35dp内且沿边缘移动不超过10dp时，不显示隐藏蒙层
        int screenWidth = ScreenUtils.getScreenWidth(activity);
        int screenHeight = ScreenUtils.getScreenHeight(activity);
        // The mask appears only after the finger has moved more than 12 px on some axis, which
        // matches the tap threshold in the touch listener.
        if (Math.abs(downRawX - lastRawX) > 12.0F
                || Math.abs(downRawY - lastRawY) > 12.0F) {
            if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // Landscape example at density 3: moving from x 200 to x 60 with 20 px of vertical
                // change stays within 30 px vertically, and 60 is inside the 105 px edge band, so
                // no mask appears.
                if (Math.abs(downRawY - lastRawY) <= DensityUtils.dip2px(activity, 10)) {
                    if (lastRawX < DensityUtils.dip2px(activity, 35) || lastRawX > screenWidth - DensityUtils.dip2px(activity, 35)) {
                        return;
                    }
                }
            } else {
                // Portrait applies the same rule to the top and bottom bands, using horizontal
                // drift of 10 dp or less.
                if (Math.abs(downRawX - lastRawX) <= DensityUtils.dip2px(activity, 10)) {
                    if (lastRawY < DensityUtils.dip2px(activity, 35) || lastRawY > screenHeight - DensityUtils.dip2px(activity, 35)) {
                        return;
                    }
                }
            }
        } else {
            return;
        }

        // Sizes the content box with the same dp constants that isInHideArea tests, so the visible
        // box matches the drop area.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) hideContentLayout.getLayoutParams();
        layoutParams.width = DensityUtils.dip2px(activity, hideWidthDp);
        layoutParams.height = DensityUtils.dip2px(activity, hideHeightDp);
        layoutParams.setMargins(0, 0, 0, DensityUtils.dip2px(activity, hideMarginDp));

        try {
            windowManager.addView(hideView, hideLayoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
        isHideViewShown = true;

    }

    /**
     * 更新隐藏区域
     */
    private void updateHideViewState(float lastRawX, float lastRawY) {
        // Acts only while the mask is up, which maybeShowHideView arranges on the same move event
        // just before this call.
        if (!isHideViewShown || hideLayoutParams == null || activity == null) {
            return;
        }

        // 进入删除区域，显示松开删除
        if (isInHideArea(lastRawX, lastRawY)) {
            // Entering the box switches to the closing icon and the highlight text color, and
            // vibrates for 50 ms only on the first entry.
            hideIconView.setImageResource(ResourceUtils.getDrawableId("rsdk_fw_hide_closing", activity));
            hideTextView.setTextColor(Color.parseColor("#EC6B62"));
            if (canVibrate) {
                VibrateUtils.vibrate(activity, 50L);
                canVibrate = false;
            }
        } else {
            // Leaving the box restores the normal icon and white text, and rearms the vibration
            // for the next entry.
            hideIconView.setImageResource(ResourceUtils.getDrawableId("rsdk_fw_hide_close", activity));
            hideTextView.setTextColor(Color.WHITE);
            canVibrate = true;
        }

        try {
            // Pushes the recolored mask to its window.
            windowManager.updateViewLayout(hideView, hideLayoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * onCollapse is called when the collapse animation starts, which is before hideBall removes
     * the ball window.
     */
    public interface BallListener {
        public void onCollapse();
    }

}

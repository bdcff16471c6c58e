/*
 * Manages a draggable floating ball over one Activity and a side-menu dialog that opens when the
 * ball is tapped. The dialog lives in a static field shared by every instance, so the static
 * dismiss and hide calls close whichever dialog any instance opened. Each panel entry point sets a
 * static PageRouter flag and then shows the dialog. loadUserInfo chains account requests that set
 * AccountSafeState flags, then shows the ball again after a delay. The host forwards its
 * lifecycle, display-change and activity-result calls here, and calls release last because it
 * nulls the ball controller.
 */
package com.dalterio.module.floatwindow;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dalterio.framework.config.ActivityUtils;
import com.dalterio.framework.config.ApiUrlHolder;
import com.dalterio.framework.config.BallImageConfig;
import com.dalterio.framework.http.ApiResponse;
import com.dalterio.framework.http.JsonCallback;
import com.dalterio.framework.log.LogUtils;
import com.dalterio.framework.utils.JsonUtils;
import com.dalterio.framework.utils.ScreenUtils;
import com.dalterio.framework.utils.emulator.EmulatorDetector;
import com.dalterio.framework.view.dialog.SlideEnter.SlideLeftEnter;
import com.dalterio.framework.view.dialog.SlideExit.SlideLeftExit;
import com.dalterio.module.coupon.state.CouponDisplayState;
import com.dalterio.module.account.ui2.PhoneBindPage;
import com.dalterio.module.login.api.AccountApi;
import com.dalterio.module.floating.AccountSafeState;
import com.dalterio.module.floating.GiftDisplayState;
import com.dalterio.module.floating.MessageDisplayState;
import com.dalterio.module.c.pages.FloatingBall;
import com.dalterio.module.c.pages.PageRouter;
import com.dalterio.module.c.pages.SideMenuDialog;
import com.dalterio.module.login.LoginManager;
import com.dalterio.module.login.config.SdkConfig;
import com.dalterio.module.track.DotConstants;
import com.dalterio.module.track.TrackReporter;

import org.json.JSONException;
import org.json.JSONObject;

public class FloatWindowManager {

    private static final String TAG = "FWManager";
    Activity activity;
    private FloatingBall ballController;
    /**
     * Shared by all instances; every show path either reuses or replaces it, and both dismiss
     * helpers set it back to null.
     */
    private static SideMenuDialog dialog;

    /**
     * One of the four conditions that gate showing the ball. Because it is static, setEnabled
     * affects every manager.
     */
    private static boolean enabled = true;
    /**
     * Orientation when the current dialog was built; showDialog compares it with the live
     * configuration to decide whether to rebuild.
     */
    private static int orientation = Configuration.ORIENTATION_PORTRAIT;

    public FloatWindowManager(Activity activity) {
        this.activity = activity;
        // Because the field is static, building a new manager resets the cached orientation for
        // every instance.
        orientation = activity.getResources().getConfiguration().orientation;
        // The listener field initializer runs before this constructor body, so the listener passed
        // here is already set.
        ballController = new FloatingBall(activity, listener);
    }

    private FloatingBall.BallListener listener = new FloatingBall.BallListener() {

        @Override
        public void onCollapse() {
            TrackReporter.trackSessionNode(activity, ActivityUtils.getUid(activity), "sdkDot",
                    "sdkDot", "ball_button",
                    "", SdkConfig.baseInfo, true, DotConstants.DotConfig.dotConfigMap.get("ball_button"));
            // When auto-hide is set, only the first matching flag is used: support message, then
            // gift, then normal message, then kept state. If auto-hide is set and no other flag
            // is, nothing opens. When auto-hide is not set, the general dialog opens.
            if (FloatingBall.isAutoHideEnabled){
                if (FloatingBall.hasKefuMessage){
                    showPanelH();
                }else if (FloatingBall.hasGiftMessage){
                    GiftDisplayState.prepare();
                    showPanelG();
                }else if (FloatingBall.hasNormalMessage){
                    MessageDisplayState.prepare();
                    showPanelF();
                }else if (FloatingBall.keepStateFlag){
                    CouponDisplayState.prepare();
                    showPanelM();
                }
            } else {
                showDialog();
            }
            // All five static flags are cleared after every tap, so the next tap starts from the
            // default unless something sets them again.
            FloatingBall.hasNormalMessage = false;
            FloatingBall.hasGiftMessage = false;
            FloatingBall.hasKefuMessage = false;
            FloatingBall.isAutoHideEnabled = false;
            FloatingBall.keepStateFlag = false;
        }

    };

    /**
     * Unlike hideDialog, this also calls SideMenuDialog.release() even when no dialog is held.
     */
    public static void dismissDialog() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
        SideMenuDialog.release();
    }

    public static void hideDialog() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }

    /**
     * When the device is marked real (checkDevice sets this) and a dialog exists, that dialog is
     * released and rebuilt. Otherwise an existing dialog is reused unless the orientation changed.
     */
    private void showDialog() {
        if (dialog != null && SdkConfig.isRealDevice){
            dismissDialog();
        }
        if (activity != null) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            // 屏幕方向变化后重新创建面板
            if (orientation != activity.getResources().getConfiguration().orientation) {
                orientation = activity.getResources().getConfiguration().orientation;
                dismissDialog();
                dialog = new SideMenuDialog(activity)
                        .showAnim(new SlideLeftEnter())
                        .dismissAnim(new SlideLeftExit());
            } else {
                if (dialog == null) {
                    dialog = new SideMenuDialog(activity)
                            .showAnim(new SlideLeftEnter())
                            .dismissAnim(new SlideLeftExit());
                }
            }
            dialog.show();
        }
    }


    /**
     * 显示可拖动的浮窗
     *
     */
    public void showBallIfAllowed() {
        // Any exception in the checks or in showBall is caught and printed, so a call from
        // onResume never throws.
        try {
            if (LoginManager.getInstance().isLoggedIn()
                    && enabled
                    && BallImageConfig.ballSwitch.equals("1")
                    && !LoginManager.getInstance().isLoginInProgress()) {
                if (ballController != null) {
                    ballController.showBall();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 隐藏浮窗
     */
    public void hideBall() {
        if (ballController != null) {
            ballController.hideBall();
        }
    }

    public void onResume() {
        this.showBallIfAllowed();
    }

    public void onPause() {
        this.hideBall();
    }

    /**
     * Acts only when the screen orientation differs from the one the ball recorded. It hides the
     * ball, drops the dialog, and shows the ball again if still allowed.
     */
    public void onDisplayChanged() {
        if (ballController == null) {
            return;
        }
        if (ScreenUtils.getOrientation(activity) != ballController.orientation) {
            hideBall();

            dismissDialog();

            showBallIfAllowed();
        }
    }

    public void release() {
        dismissDialog();
        // The controller is used without a null check here.
        ballController.dismissBall();
        ballController = null;
        dialog = null;
    }

    /**
     * 显示D面板
     */
    public void showPanelD() {
        // Goes through showDialog, so an existing dialog may be reused; F, G, H and M always build
        // a new one.
        PageRouter.D = true;
        showDialog();
    }

    /**
     * 显示E面板
     */
    public void showPanelE() {
        PageRouter.E = true;
        showDialog();
    }

    /**
     * 显示F面板
     */
    public void showPanelF() {
        // Any existing dialog is dismissed and released, then a new dialog is built and shown, so
        // the flag set above applies to a fresh dialog.
        PageRouter.F = true;

        if (dialog != null) {
            dismissDialog();
        }
        if (activity != null) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = new SideMenuDialog(activity)
                    .showAnim(new SlideLeftEnter())
                    .dismissAnim(new SlideLeftExit());
            dialog.show();
        }
    }

    /**
     * 显示H面板
     */
    public void showPanelH() {
        PageRouter.H = true;
        if (dialog != null) {
            dismissDialog();
        }
        if (activity != null) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = new SideMenuDialog(activity)
                    .showAnim(new SlideLeftEnter())
                    .dismissAnim(new SlideLeftExit());
            dialog.show();
        }
    }

    /**
     * Same steps as showPanelF and showPanelH, with the G flag.
     */
    public void showPanelG() {
        PageRouter.G = true;
        if (dialog != null) {
            dismissDialog();
        }
        if (activity != null) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = new SideMenuDialog(activity)
                    .showAnim(new SlideLeftEnter())
                    .dismissAnim(new SlideLeftExit());
            dialog.show();
        }
    }


    /**
     * Uses the same four conditions as showBallIfAllowed but calls refreshBall, with no catch
     * around it.
     */
    public void showBallAfterLogin() {
        if (LoginManager.getInstance().isLoggedIn()
                && enabled
                && BallImageConfig.ballSwitch.equals("1")
                && !LoginManager.getInstance().isLoginInProgress()) {
            if (ballController != null) {
                ballController.refreshBall();
            }
        }
    }

    /**
     * Acts only while the dialog is showing. bindType is set before switching to the user panel
     * and navigating; the cast assumes the current panel is a PageRouter.
     */
    public void bindSafe() {
        if (activity != null) {
            if (dialog != null && dialog.isShowing()) {
                PhoneBindPage.bindType = "phone";
                dialog.showPanel("user", "user", null);
                ((PageRouter) SideMenuDialog.currentPanel).navigateTo("safe_bind");
            }
        }
    }

    /**
     * Same steps as bindSafe, navigating to the ID page without setting bindType.
     */
    public void bindId() {
        if (activity != null) {
            if (dialog != null && dialog.isShowing()) {
                dialog.showPanel("user", "user", null);
                ((PageRouter) SideMenuDialog.currentPanel).navigateTo("id");
            }
        }
    }

    public void bindVisitorPhone() {
        if (activity != null) {
            if (dialog != null && dialog.isShowing()) {
                dialog.showPanel("user", "user", null);
                ((PageRouter) SideMenuDialog.currentPanel).navigateTo("visitor_bind_phone");
            }
        }
    }

    public boolean isDialogShowing() {
        if (dialog != null && dialog.isShowing()) {
            return true;
        }
        return false;
    }

    /**
     * 显示M面板
     */
    public void showPanelM() {
        PageRouter.M = true;
        if (dialog != null) {
            dismissDialog();
        }
        if (activity != null) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = new SideMenuDialog(activity)
                    .showAnim(new SlideLeftEnter())
                    .dismissAnim(new SlideLeftExit());
            dialog.show();
        }
    }

    /**
     * Starts two independent requests. The bind-info result only updates the safety flags. The
     * player-info result decides whether the delayed ball re-check runs.
     */
    public void loadUserInfo(final boolean dismissFirst) {
        try {
            AccountApi.getBindInfo(activity, new JsonCallback() {
                @Override
                public void onBusinessSuccess(ApiResponse r) {
                    try {
                        JSONObject object = new JSONObject(r.c);
                        String phone = "";
                        String sfz = "";
                        // A flag is set when its key is present, even with an empty value.
                        // Example: {"mobile":"x","id":""} gives phoneBound and idBound true but
                        // safeComplete false, unless the locally stored verification is set.
                        if (object.has("mobile")) {
                            phone = object.getString("mobile");
                            AccountSafeState.phoneBound = true;
                        }
                        if (object.has("id")) {
                            sfz = object.getString("id");
                            AccountSafeState.idBound = true;
                        }
                        if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(sfz)) {
                            AccountSafeState.safeComplete = true;
                        }
                        if (ActivityUtils.isSafeVerified(activity)) {
                            AccountSafeState.safeComplete = true;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        TrackReporter.reportResponseFormatError(activity, ApiUrlHolder.userBindUrl);
                    }
                }

                @Override
                public void handleFail(int s, String msg) {
                    // On a failed request, the locally stored verification still marks the account
                    // as safe.
                    if (ActivityUtils.isSafeVerified(activity)) {
                        AccountSafeState.safeComplete = true;
                    }
                }
            });

            AccountApi.getPlayerInfo(activity, new JsonCallback() {
                @Override
                public void onBusinessSuccess(ApiResponse r) {
                    // For any other code nothing follows, not even the delayed ball re-check.
                    if (r.a == 200) {
                        try {
                            JSONObject object = new JSONObject(r.c);
                            // getString throws when a key is missing; the catch below then reports
                            // a format error and skips the delayed re-check.
                            String sex = object.getString("sex");
                            String birth = object.getString("birthday");
                            String country = object.getString("country");
                            String prov = object.getString("province");
                            String city = object.getString("city");
                            boolean b = isInfoComplete(sex, birth, country, prov, city);
                            if (b) {
                                AccountSafeState.infoComplete = true;
                            }
                            // With no device-check URL configured, the re-check runs right away
                            // without classifying the device.
                            if (!TextUtils.isEmpty(ApiUrlHolder.deviceCheckUrl)) {
                                AccountApi.checkDevice(activity, new JsonCallback() {
                                    @Override
                                    public void onBusinessSuccess(ApiResponse response) throws JSONException {
                                        if (response.a == 200 && !TextUtils.isEmpty(response.c)) {
                                            try {
                                                JSONObject json = new JSONObject(response.c);
                                                boolean state = JsonUtils.getBoolean(json, "state");
                                                // A false state only schedules the re-check; a true
                                                // state first classifies the device.
                                                if (!state){
                                                    checkAfterDelay(dismissFirst);
                                                }else {
                                                    // The stored type is computed once with
                                                    // EmulatorDetector and then reused on later calls.
                                                    // Only "device" sets isRealDevice, and nothing here
                                                    // sets it back to false.
                                                    String isSimulator = ActivityUtils.getDeviceType(activity.getApplicationContext());
                                                    // 未缓存时检测并保存设备类型
                                                    if (TextUtils.isEmpty(isSimulator)){
                                                        if (EmulatorDetector.getInstance().isEmulator(activity.getApplicationContext())){
                                                            isSimulator = "emulator";
                                                        }else {
                                                            isSimulator = "device";
                                                        }
                                                        ActivityUtils.setDeviceType(activity.getApplicationContext(), isSimulator);
                                                    }
                                                    if (isSimulator.equals("device")){
                                                        SdkConfig.isRealDevice = true;
                                                    }
                                                    checkAfterDelay(dismissFirst);
                                                }
                                            }catch (JSONException e){
                                                LogUtils.log(TAG, "Failed to parse JSON: " + e.getMessage());
                                                checkAfterDelay(dismissFirst);
                                            }
                                        }else {
                                            checkAfterDelay(dismissFirst);
                                        }
                                    }

                                    @Override
                                    public void handleFail(int s, String msg) {
                                        // Each failure path in the device check still schedules
                                        // the re-check, so the ball comes back either way.
                                        checkAfterDelay(dismissFirst);
                                    }
                                });
                            }else {
                                checkAfterDelay(dismissFirst);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            TrackReporter.reportResponseFormatError(activity, ApiUrlHolder.playerInfoUrl);

                        }
                    }
                }

                @Override
                public void handleFail(int s, String msg) {
                    checkAfterDelay(dismissFirst);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes effect on the next show attempt; it does not hide a ball that is already visible.
     */
    public static void setEnabled(boolean enabled) {
        FloatWindowManager.enabled = enabled;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive while no dialog is showing are dropped.
        if (dialog != null && dialog.isShowing()) {
            dialog.dispatchActivityResult(requestCode, resultCode, data);
        }
    }

    // 性别、生日、国家、省份、城市均已填写
    final boolean isInfoComplete(String sex, String birth, String country, String prov, String city) {
        // Each field must be non-empty and must not be its placeholder: "0" for sex, and the
        // shared placeholder literal for the others. Example: sex "1" with city equal to the
        // placeholder returns false.
        return !TextUtils.isEmpty(sex) && !sex.equals("0")
                && !TextUtils.isEmpty(birth) && !birth.equals("未设置")
                && !TextUtils.isEmpty(country) && !country.equals("未设置")
                && !TextUtils.isEmpty(prov) && !prov.equals("未设置")
                && !TextUtils.isEmpty(city) && !city.equals("未设置");
    }

    // 延迟500ms后按条件重新显示浮球
    final void checkAfterDelay(final boolean dismissFirst) {
        // The task is posted to the main looper, so the dialog and ball are touched on the UI
        // thread whatever thread the callback ran on. dismissFirst closes the dialog first, and
        // the ball then appears only under the same four conditions as showBallIfAllowed.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (dismissFirst) {
                    dismissDialog();
                }
                if (LoginManager.getInstance().isLoggedIn()
                        && enabled && BallImageConfig.ballSwitch.equals("1")
                        && !LoginManager.getInstance().isLoginInProgress()) {
                    if (ballController != null) {
                        ballController.showBall();
                    }
                }

            }
        }, 500);
    }

}

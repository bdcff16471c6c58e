package com.dalterio.testing;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dalterio.example.GameActivity;
import com.dalterio.framework.config.ActivityUtils;
import com.dalterio.framework.utils.ResourceUtils;
import com.dalterio.stubserver.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The example game hosting the SDK under Robolectric, against the stand-in server in-process.
 * Each test class runs in a JVM of its own (surefire); between the tests of one class
 * {@link #start} clears the SDK's process-wide state, as a new process of the game would have.
 */
public class GameHarness {

    public static final String APP_ID = "1001";
    public static final String APP_KEY = "example-app-key";
    private static final long TIMEOUT_MS = 20000;

    public final StubServer server;
    public ActivityController<GameActivity> controller;
    public GameActivity game;

    private GameHarness(StubServer server) {
        this.server = server;
    }

    /** Starts the server and clears the SDK's state; the privacy policy counts as agreed. */
    public static GameHarness start() throws Exception {
        return start(true);
    }

    public static GameHarness start(boolean policyAgreed) throws Exception {
        resetStatics();
        GameHarness harness = new GameHarness(StubServer.startAndPoint().app(APP_ID, APP_KEY));
        ActivityUtils.setPolicyAgreed(RuntimeEnvironment.getApplication(), policyAgreed);
        return harness;
    }

    /** Launches the game (which inits on create) without logging in after init. */
    public GameActivity launch() {
        GameActivity.loginAfterInit = false;
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        game = controller.get();
        return game;
    }

    /** Launches the game and waits for onInitSuccess. */
    public GameActivity launchAndInit() {
        launch();
        awaitEvent("onInitSuccess");
        return game;
    }

    /** Sets the exit panel that the server's init config names: "1" normal, "2" games, else none. */
    public void exitType(String type) throws Exception {
        initPart().exitType = type;
    }

    /** Makes the server's init config offer an update: "1" forced or "2" optional, with its description. */
    public void offerUpdate(String state, String desc) throws Exception {
        initPart().updateState = state;
        initPart().updateDesc = desc;
    }

    /** The server's init part (Parts.ALL holds one for every server of the process). */
    private static com.dalterio.stubserver.InitPart initPart() throws Exception {
        Field all = Class.forName("com.dalterio.stubserver.Parts").getDeclaredField("ALL");
        all.setAccessible(true);
        for (Object part : (Object[]) all.get(null)) {
            if (part instanceof com.dalterio.stubserver.InitPart) {
                return (com.dalterio.stubserver.InitPart) part;
            }
        }
        throw new IllegalStateException("no init part");
    }

    /**
     * A game that offers QQ and WeChat: its manifest meta-data for Umeng, QQ and WeChat, and the
     * platform ids set as the game sets them (the SDK sets Umeng up itself only in official
     * packages, MsdkManager.initUmeng; the example is a channel package). Call before launching.
     */
    public void qqPlatform() {
        com.umeng.socialize.UMShareAPI.reset();
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        android.os.Bundle meta = new android.os.Bundle();
        for (String key : new String[] {"RS_UM_APPKEY", "RS_UM_CHANNEL", "RS_QQ_APPID", "RS_QQ_APPKEY", "RS_WEIXIN_APPID", "RS_WEIXIN_APPKEY"}) {
            meta.putString(key, key.toLowerCase() + "-1");
        }
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(pkg).applicationInfo.metaData = meta;
        com.umeng.socialize.PlatformConfig.setQQZone("rs_qq_appid-1", "rs_qq_appkey-1");
        com.umeng.socialize.PlatformConfig.setWeixin("rs_weixin_appid-1", "rs_weixin_appkey-1");
    }

    public void stop() throws Exception {
        System.clearProperty(StubServer.SERVER_PROPERTY);
        try {
            server.shutdown();
        } catch (java.io.IOException e) {
            // A socket that the SDK still holds open keeps one server thread busy; the JVM ends it.
        }
    }

    /** Runs the main looper and waits until the condition holds. */
    public static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Lets the main looper and the network run for a while. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** Waits for a game callback that starts with the prefix, and returns it. */
    public String awaitEvent(String prefix) {
        final String[] found = new String[1];
        await("the game's callback " + prefix + " (had " + game.events + ")", () -> {
            for (String event : game.events) {
                if (event.startsWith(prefix)) {
                    found[0] = event;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Waits for a showing dialog of the given class (or a subclass), and returns it. */
    public static <T extends Dialog> T awaitDialog(Class<T> type) {
        final Dialog[] found = new Dialog[1];
        await("a showing " + type.getSimpleName(), () -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (type.isInstance(dialog) && dialog.isShowing()) {
                    found[0] = dialog;
                    return true;
                }
            }
            return false;
        });
        return type.cast(found[0]);
    }

    /** The view of the dialog with the given id name, e.g. "rsdk_common_ag_agree_btn". */
    public static View view(Dialog dialog, String idName) {
        View view = dialog.findViewById(ResourceUtils.getViewId(idName, dialog.getContext()));
        if (view == null) {
            fail("no view " + idName + " in " + dialog);
        }
        return view;
    }

    public static void click(Dialog dialog, String idName) {
        view(dialog, idName).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void type(Dialog dialog, String idName, String text) {
        ((TextView) view(dialog, idName)).setText(text);
    }

    /** The floating ball's window, as the SDK added it to the game's window manager; fails if none. */
    public View floatingBall() {
        org.robolectric.shadows.ShadowWindowManagerImpl windows = org.robolectric.shadow.api.Shadow.extract(
                game.getSystemService(android.content.Context.WINDOW_SERVICE));
        int id = ResourceUtils.getViewId("rsdk_fw_msg_right_img", game);
        for (View window : windows.getViews()) {
            if (window.findViewById(id) != null) {
                return window;
            }
        }
        fail("the floating ball is not showing");
        return null;
    }

    /** Whether the ball shows a message bubble (on whichever side it sits). */
    public boolean ballShowsMessage() {
        View ball = floatingBall();
        for (String idName : new String[] {"rsdk_fw_msg_right_img", "rsdk_fw_msg_left_img"}) {
            if (ball.findViewById(ResourceUtils.getViewId(idName, game)).getVisibility() == View.VISIBLE) {
                return true;
            }
        }
        return false;
    }

    /** An adult's id number (born 1990-03-07) with a valid check character, for verified players. */
    public static final String ADULT_ID = "110101199003070011";

    /**
     * A logged-in player, through the SDK's own login: creates an account with a verified real
     * name on the server, launches the game, inits, calls userLogin, leaves the one-click page for
     * the login dialog and logs in on its account page; waits for onLoginSuccess and returns the uid.
     */
    public String loggedIn() {
        return loggedIn("player01", "pass1234");
    }

    public String loggedIn(String account, String password) {
        String uid = com.dalterio.stubserver.Accounts.of(server).createVerified(account, password, "张三", ADULT_ID).uid;
        logIn(account, password);
        String event = awaitEvent("onLoginSuccess");
        if (!event.equals("onLoginSuccess uid=" + uid)) {
            fail("logged in as " + event + ", not " + uid);
        }
        return uid;
    }

    /** The game (launched and inited if it is not yet) calls userLogin; the player logs in with the account. */
    public com.dalterio.module.login.LoginDialog logIn(String account, String password) {
        if (game == null) {
            launchAndInit();
        }
        com.dalterio.msdk.SJoyMSDK.getInstance().userLogin(game);
        return accountLogin(account, password);
    }

    /** Types the account and password on the login dialog's account page, taps login and passes the captcha. */
    public com.dalterio.module.login.LoginDialog accountLogin(String account, String password) {
        com.dalterio.module.login.LoginDialog dialog = toAccountLoginPage();
        type(dialog, "rsdk_user_login_user_name_et", account);
        type(dialog, "rsdk_user_login_user_pwd_et", password);
        click(dialog, "rsdk_user_login_login_btn");
        passCaptcha();
        return dialog;
    }

    /** From the one-click page (when it shows) to the login dialog's account page ("other login"). */
    public com.dalterio.module.login.LoginDialog toAccountLoginPage() {
        leaveOneClickPage();
        com.dalterio.module.login.LoginDialog dialog = awaitDialog(com.dalterio.module.login.LoginDialog.class);
        for (String id : new String[] {"rsdk_user_main_login_btn3_n3", "rsdk_user_main_login_rastar_btn", "rsdk_user_main_login_btn2_n2"}) {
            View entry = dialog.findViewById(ResourceUtils.getViewId(id, dialog.getContext()));
            if (entry != null && entry.isShown()) {
                entry.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                break;
            }
        }
        await("the account login page", () -> {
            View name = dialog.findViewById(ResourceUtils.getViewId("rsdk_user_login_user_name_et", dialog.getContext()));
            return name != null && name.isShown();
        });
        return dialog;
    }

    /** On the one-click auth page (the number-auth stand-in's dialog), taps "other login method". */
    public void leaveOneClickPage() {
        String other = game.getString(ResourceUtils.getStringId("rsdk_user_quicklogin_other", game));
        final View[] link = new View[1];
        await("the one-click page or the login dialog", () -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing() && dialog instanceof com.dalterio.module.login.LoginDialog) {
                    return true;
                }
                if (dialog.isShowing() && dialog.getWindow() != null) {
                    link[0] = withText(dialog.getWindow().getDecorView(), other);
                    if (link[0] != null) {
                        return true;
                    }
                }
            }
            return false;
        });
        if (link[0] != null) {
            link[0].performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Taps the shown control that reads the text, as a player finds it: the word itself, or the row it sits in. */
    public static void tapText(Dialog dialog, String text) {
        View view = withText(dialog.getWindow().getDecorView(), text);
        while (view != null && !view.hasOnClickListeners()) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        if (view == null) {
            fail("nothing to tap reads " + text);
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The shown view under root whose text is the given one, or null. */
    public static View withText(View root, String text) {
        if (root instanceof TextView && root.isShown() && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = withText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Passes the captcha that shows (slider or image) as a player does, with the answer the
     * server holds for the captcha last fetched.
     */
    public void passCaptcha() {
        final Dialog[] shown = new Dialog[1];
        await("a captcha", () -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing() && (dialog instanceof com.dalterio.module.captcha.SliderCaptchaDialog
                        || dialog instanceof com.dalterio.module.captcha.CaptchaDialog)) {
                    shown[0] = dialog;
                    return true;
                }
            }
            return false;
        });
        Dialog dialog = shown[0];
        if (dialog instanceof com.dalterio.module.captcha.CaptchaDialog) {
            View loading = view(dialog, "rsdk_ll_captcha_graphic_loading_view");
            await("the image captcha", () -> lastCaptchaToken() != null && loading.getVisibility() == View.GONE);
            type(dialog, "rsdk_captcha_graphic_et", com.dalterio.stubserver.CaptchaPart.imageAnswer(lastCaptchaToken()));
            click(dialog, "rsdk_captcha_graphic_confirm_btn");
            return;
        }
        android.widget.ImageView piece = (android.widget.ImageView) view(dialog, "rsdk_iv_captcha_image_block");
        View block = view(dialog, "rsdk_iv_captcha_slide_block");
        View track = view(dialog, "rsdk_rl_captcha_slider_content");
        await("the slider captcha", () -> lastCaptchaToken() != null && piece.getDrawable() != null && block.isEnabled());
        float x = (float) com.dalterio.stubserver.CaptchaPart.holeX(lastCaptchaToken()) * track.getWidth() / 300;
        long now = android.os.SystemClock.uptimeMillis();
        block.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0));
        block.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 300, android.view.MotionEvent.ACTION_MOVE, x, 0, 0));
        block.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 400, android.view.MotionEvent.ACTION_UP, x, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The token of the captcha last fetched from the server, or null. */
    public String lastCaptchaToken() {
        String token = null;
        for (StubServer.Req req : server.received()) {
            if (req.path.endsWith("capt_token")) {
                token = req.param("capt_token");
            }
        }
        return token;
    }

    /** Clears the SDK's singletons and flags, as a new process would have them. */
    public static void resetStatics() throws Exception {
        set("com.dalterio.msdk.SJoyMSDK", "instance", null);
        set("com.dalterio.framework.config.ActivityUtils", "appConfig", null);
        set("com.dalterio.msdk.SJoyMSDK", "platform", null);
        set("com.dalterio.msdk.bridge.MsdkBridge", "mPlatform", null);
        for (String flag : new String[] {"initialized", "loggedIn", "loggedOut", "resumed", "pendingLogin", "pendingSwitch"}) {
            set("com.dalterio.msdk.bridge.MsdkManager", flag, false);
        }
        set("com.dalterio.msdk.bridge.MsdkManager", "appContext", null);
        set("com.dalterio.msdk.init.SdkInitHandle", "initStarted", false);
        set("com.dalterio.sdk.SdkFacade", "instance", null);
        set("com.dalterio.module.login.LoginManager", "instance", null);
        // The online and VIP sockets: one client a process, built on the first server's address.
        set("com.dalterio.module.online.OnLineManager", "instance", null);
        set("com.dalterio.module.online.WebSocketClient", "instance", null);
        set("com.dalterio.module.online.WebSocketClient", "webSocket", null);
        set("com.dalterio.module.online.WebSocketClient", "state", -1);
        set("com.dalterio.module.online.WebSocketClient", "paused", false);
        set("com.dalterio.module.vip.VipSocketManager", "instance", null);
        set("com.dalterio.module.vip.VipSocketManager", "connected", false);
        set("com.dalterio.module.vip.VipSocketManager", "connecting", false);
    }

    private static void set(String className, String fieldName, Object value) throws Exception {
        Field field = Class.forName(className).getDeclaredField(fieldName);
        field.setAccessible(true);
        field.set(null, value);
    }
}
